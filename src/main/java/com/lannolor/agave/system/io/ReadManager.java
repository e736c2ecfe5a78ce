/*
 * Reads game data from Android raw resources that Main resolves by name, using DataInputStream's
 * big-endian formats. Language tables hold an int count followed by UTF strings, and sprite data
 * holds a short count followed by four shorts per entry. Font maps hold a short count, a skipped
 * UTF string and byte, and then two character codes per glyph. Archive resources hold a count
 * followed by entries of a UTF name, a long length and the raw bytes. readFromRaw extracts one
 * archive entry by name, and bufferImagesFromRaw loads every archived image into slots aligned
 * with MainLogic.imgNames, which AndroidImage.createImage later consumes.
 */
package com.lannolor.agave.system.io;

import android.content.res.Resources;

import com.lannolor.agave.IReader;
import com.lannolor.agave.Main;
import com.lannolor.agave.MainLogic;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ReadManager implements IReader {

	public boolean exists(String filePath) {
		// The lookup goes through the String class's resource loader, so it checks the classpath
		// rather than Android raw resources; a found stream is closed right away.
		InputStream is = filePath.getClass().getResourceAsStream(filePath);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
			return true;
		} else {
			return false;
		}
	}

	public String[] readLanguage(String filePath) throws IOException {
        int resid = Main.getResId(filePath);
        Resources resources = Main.context.getResources();
        InputStream is = resources.openRawResource(resid);
        
        DataInputStream dis = new DataInputStream(is);
        int len = dis.readInt();
        String strings[] = new String[len];
        for (int i = 0; i < len; i++) {
            strings[i] = dis.readUTF();
        }
        dis.close();
        return strings;
	}


	public String[] readRawLanguage(String filePath) throws IOException {
        // Same format as readLanguage; only the id lookup differs, using getRawResId.
        int resid = Main.getRawResId(filePath);
        Resources resources = Main.context.getResources();
        InputStream is = resources.openRawResource(resid);
        
        DataInputStream dis = new DataInputStream(is);
        int len = dis.readInt();
        String strings[] = new String[len];
        for (int i = 0; i < len; i++) {
            strings[i] = dis.readUTF();
        }
        dis.close();
        return strings;
	}
	
	public int[] readExtendedSpriteData(String filePath) throws IOException,
			Exception {
        int resid = Main.getResId(filePath);
        Resources resources = Main.context.getResources();
        InputStream is = resources.openRawResource(resid);
        
        if (is == null) {
            throw new IOException("File not found " + filePath);
        }
        
        DataInputStream dis = new DataInputStream(is);
        // The count is a signed short, so 0xFFFF reads as -1 and is rejected as a bad format.
        int size = dis.readShort();
        
        if (size == -1) {
            throw new Exception("Bad format (size = -1) in "+filePath);
        }
        
        // Each entry has four shorts; a count of 3 reads 12 values, and any single -1 aborts the
        // whole read.
        int[] data = new int[size * 4];
        for (int i = 0; i < data.length; i++) {
            int a = dis.readShort();
            if (a == -1) {
                throw new Exception("Bad format (data = -1) in "+filePath);
            }
            data[i] = a;
        }
        dis.close();
        return data;
	} 

	public Hashtable readFontMapData(String filePath) throws IOException {
		Hashtable ht = new Hashtable();
	    int resid;
	    
	    try {
	    	// Only here is a failed id lookup turned into an IOException naming the file.
	    	resid = Main.getResId(filePath);
	    } catch (IllegalArgumentException e) {
	    	throw new IOException("File not found " + filePath);
	    }
        Resources resources = Main.context.getResources();
        InputStream is = resources.openRawResource(resid);
        
        DataInputStream dis = new DataInputStream(is);
        int size = dis.readShort();
        // Skip the header fields that are not needed for the map
        dis.readUTF();
        dis.readByte();
        for (int i = 0; i < size; i++) {
            int c1 = dis.readShort();
            int c2 = dis.readShort();
            // Both codes map to glyph index i, and a second code of 0 means there is none; if the
            // file is read with entry 5 holding 65 and 97, both keys give 5, and a later entry
            // using the same code overwrites an earlier one.
            ht.put(new Integer(c1), new Integer(i));
            if (c2 != 0) {
                ht.put(new Integer(c2), new Integer(i));
            }
        }
        dis.close();
        return ht;
	}
	

	public byte[] readFromJar(String filePath, String rawFilePath) throws IOException {
		byte[] buf = null;
		
		//jak nie podamy pliku .jar to znaczy, ze szukamy pliku w RAW
		if(rawFilePath == null) {

	        // With no archive name, the whole resource is copied one byte at a time until end of
	        // stream.
	        int resid = Main.getResId(filePath);
	        Resources resources = Main.context.getResources();
	        InputStream is = resources.openRawResource(resid);
	        
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
	
			while(true) {
			int ch = is.read();
			
			if(ch == -1) {
			    break;
			}
			
				bos.write(ch);
			}
			is.close();
			
			buf = bos.toByteArray();
		}else {
			// The kept part starts at the slash, so "/img/a.png" passes "/a.png", which
			// readFromRaw trims to "a.png"; a path with no slash returns null without reading
			// anything.
			int lastSlash = filePath.lastIndexOf('/');
			
			if (lastSlash != -1)
				return readFromRaw(filePath.substring(lastSlash), rawFilePath);
			else
				return null;
		}
		
		return buf;
	}

	public byte[] readFromRaw(String filePath, String rawFilePath) throws IOException {
		byte[] buf = null;
		
		// Only the text after the last slash is matched against archive names, and the match is
		// exact and case-sensitive.
		int lastSlash = filePath.lastIndexOf('/');
		if (lastSlash != -1) {
			filePath = filePath.substring(lastSlash + 1);
		}
		
        int resid = Main.getResId(rawFilePath);
        Resources resources = Main.context.getResources();
        InputStream is = resources.openRawResource(resid);
        
        DataInputStream dis = new DataInputStream(is);
        // Here the count is an int, whereas bufferImagesFromRaw reads it as a single signed byte.
        int filesCount = dis.readInt();
        
        for (int i = 0; i < filesCount; i++) {
            String name = dis.readUTF();
            long length = dis.readLong();
            
            if (filePath.compareTo(name) == 0) {
                buf = new byte[(int) length];
                
                int offset = 0, bytes = 0;
                
                do {
                    // A read may return fewer bytes than asked for, so it repeats until the buffer
                    // is full or the stream ends.
                    bytes = dis.read(buf, offset, buf.length - offset);
                    offset += bytes;
                    
                } while (bytes != -1 && offset < buf.length);
                
                break;
            } else {
                // Non-matching entries are skipped by their stored length to reach the next
                // header; if no name matches, null is returned.
                dis.skip((int) length);
            }
        }
        
        dis.close();
        
		return buf;
	}

	public byte[][] bufferImagesFromRaw(String rawFilePath) throws IOException {
		byte[][] bufferedImages = new byte[MainLogic.imgNames.length][];
		
        int resid = Main.getResId(rawFilePath);
        Resources resources = Main.context.getResources();
        InputStream is = resources.openRawResource(resid);
        
        DataInputStream dis = new DataInputStream(is);
        // A signed byte caps the usable count at 127 entries.
        int filesCount = dis.readByte();
        
        while(filesCount > 0) {
            String name = dis.readUTF();
            long length = dis.readLong();
            
            byte[] buf = new byte[(int) length];
            int offset = 0, bytes = 0;
            
            do {
                // DataInputStream adds no buffering, so reading the underlying stream directly
                // continues at the same position as dis.
                bytes = is.read(buf, offset, buf.length - offset);
                offset += bytes;
                
            } while (bytes != -1 && offset < buf.length);

            // Entries are matched to slots by appending ".png" to each listed name; unmatched
            // entries are read and dropped, and names absent from the archive leave null slots,
            // which sends createImage to its file path.
            for(int i = 0; i < MainLogic.imgNames.length; i++) {
            	if((MainLogic.imgNames[i] + ".png").equals(name)) {
            		bufferedImages[i] = buf;
            	}
            }

            filesCount--;
        }
        
        dis.close();

        return bufferedImages;
	}

}
