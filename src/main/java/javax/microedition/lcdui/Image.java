package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannolor.agave.Main;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class designed to mimic the J2ME Image class: an immutable image over an Android Bitmap.
 */
public class Image {

    private Bitmap bitmap;

    private Image(Bitmap bitmap) {
	this.bitmap = bitmap;
    }

    /**
     * The path's folder and extension are dropped, so "/tower.png" and "drawable/tower.png" both
     * name the drawable resource "tower". The bitmap is decoded without density scaling.
     */
    public static Image createImage(String path) throws IOException {
	String name = path.substring(path.lastIndexOf('/') + 1);
	if (name.lastIndexOf('.') != -1)
	    name = name.substring(0, name.lastIndexOf('.'));
	int resid;
	try {
	    resid = Main.getResId(name);
	} catch (IllegalArgumentException e) {
	    throw new IOException(e.getMessage());
	}
	InputStream is = Main.resources.openRawResource(resid);
	try {
	    return createImage(is);
	} finally {
	    is.close();
	}
    }

    public static Image createImage(byte[] data, int offset, int length) {
	return new Image(BitmapFactory.decodeByteArray(data, offset, length));
    }

    public static Image createImage(InputStream is) throws IOException {
	Bitmap b = BitmapFactory.decodeStream(is);
	if (b == null)
	    throw new IOException("not an image");
	return new Image(b);
    }

    /**
     * Without processAlpha every pixel is made opaque.
     */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
	if (!processAlpha) {
	    int[] opaque = new int[width * height];
	    for (int i = 0; i < opaque.length; i++)
		opaque[i] = rgb[i] | 0xFF000000;
	    rgb = opaque;
	}
	return new Image(Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888));
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
	bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }

    public int getWidth() {
	return bitmap.getWidth();
    }

    public int getHeight() {
	return bitmap.getHeight();
    }

    public Bitmap getBitmap() {
	return bitmap;
    }
}
