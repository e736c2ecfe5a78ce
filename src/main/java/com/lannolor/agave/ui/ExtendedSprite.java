package com.lannolor.agave.ui;

import com.lannolor.agave.IReader;

/**
 * Sprites whose frames have their own rectangles, read with IReader.readExtendedSpriteData. The
 * game's images are plain frame grids, so only the reader is handed over.
 */
public class ExtendedSprite {
	private static IReader _reader;

	public static void setReader(IReader reader) {
		_reader = reader;
	}
}
