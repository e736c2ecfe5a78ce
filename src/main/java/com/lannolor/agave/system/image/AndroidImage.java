/*
 * Wraps an MIDP Image together with its width and height, which are captured once when the wrapper
 * is built. createImage looks for preloaded bytes in MainLogic.bufferedImageData, in the slot
 * whose index matches the name's position in MainLogic.imgNames. It decodes those bytes and clears
 * the slot; otherwise it loads the PNG resource from the path built from the name.
 */
package com.lannolor.agave.system.image;

import com.lannolor.agave.MainLogic;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AndroidImage {
    public Image image;
    private int width, height;
	
	
	public AndroidImage(Image image, int width, int height) {
		this.image = image;
        this.width = width;
        this.height = height;
	}

	public static AndroidImage createImage(String fileName) {
		
		// Builds the resource path from the bare name, so "hero" becomes "/hero.png".
		StringBuffer fullPathBuffer = new StringBuffer("/");
	    fullPathBuffer.append(fileName);
	    fullPathBuffer.append(".png");
	    
	    String fullPath = fullPathBuffer.toString();
	    Image image = null;
	    
	    int imageBufferIndex = -1;
	    // Takes the first matching name; the index stays -1 when the name is not listed.
	    for(int i = 0; i < MainLogic.imgNames.length; i++) {
	    	if(MainLogic.imgNames[i].equals(fileName)) {
	    		imageBufferIndex = i;
	    		break;
	    	}
	    }
	    
	    // All three checks are needed: the buffer may not exist, the name may be unlisted, or its
	    // slot may be empty or already consumed.
	    if(MainLogic.bufferedImageData != null && imageBufferIndex != -1 && MainLogic.bufferedImageData[imageBufferIndex] != null){
	    	//in buffer a nie null -> tzn, ze tu sa dane juz wszystkie obrazki
	    	image = Image.createImage(MainLogic.bufferedImageData[imageBufferIndex], 0, MainLogic.bufferedImageData[imageBufferIndex].length);
	    	//czyscimy bufor
	    	MainLogic.bufferedImageData[imageBufferIndex] = null;
	    }else{
	    	 try {
			// Used for unbuffered names and for any later request after a slot was cleared; an
			// IOException is only printed, which leaves image null.
			image = Image.createImage(fullPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	   
		return new AndroidImage(image, image.getWidth(), image.getHeight());

	}

	/**
	 * Delegates to the MIDP drawRegion, so transform and anchor follow that API's constants.
	 */
	public void drawRegion(Graphics g, int x_src, int y_src, int width_src, int height_src, int transform, int x_dest, int y_dest, int anchor) {
		g.drawRegion(image, x_src, y_src, width_src, height_src, transform, x_dest, y_dest, anchor);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
