/*
 * Reads the engine's resources by path: language strings, sprite and font-map data, raw bytes and
 * buffered images; exists checks a path first.
 */
package com.lannolor.agave;

import java.io.IOException;
import java.util.Hashtable;

public interface IReader {
	public boolean exists(String filePath);

	public String[] readLanguage(String filePath) throws IOException;

	public String[] readRawLanguage(String filePath) throws IOException;

	public int[] readExtendedSpriteData(String filePath) throws IOException, Exception;

	public Hashtable readFontMapData(String filePath) throws IOException;

	public byte[] readFromJar(String filePath, String rawFilePath) throws IOException;

	public byte[] readFromRaw(String filePath, String rawFilePath) throws IOException;

	public byte[][] bufferImagesFromRaw(String rawFilePath) throws IOException;
}
