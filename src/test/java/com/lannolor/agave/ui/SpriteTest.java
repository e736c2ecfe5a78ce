package com.lannolor.agave.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.SandboxRunner;
import com.lannolor.agave.system.image.AndroidImage;
import com.lannolor.fantasydefense.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class SpriteTest {

	/** Frames lie on the sheet row by row; transform 2 mirrors the frame in place. */
	@Test
	public void framesAreTakenRowByRowAndTransformTwoMirrors() {
		// a 4x4 sheet of four 2x2 frames, each frame a left and a right column of its own colours
		int[] left = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00 };
		int[] right = { 0xFF800000, 0xFF008000, 0xFF000080, 0xFF808000 };
		int[] rgb = new int[16];
		for (int f = 0; f < 4; f++) {
			for (int y = 0; y < 2; y++) {
				int at = ((f / 2) * 2 + y) * 4 + (f % 2) * 2;
				rgb[at] = left[f];
				rgb[at + 1] = right[f];
			}
		}
		Image sheet = Image.createRGBImage(rgb, 4, 4, true);
		Sprite sprite = new Sprite(new AndroidImage(sheet, 4, 4), 2, 2, 4);
		sprite.setPosition(3, 5);
		for (int f = 0; f < 4; f++) {
			sprite.setFrame(f);
			Bitmap b = paint(sprite);
			assertEquals("frame " + f, left[f], b.getPixel(3, 6));
			assertEquals("frame " + f, right[f], b.getPixel(4, 6));
			assertEquals("frame " + f, 0, b.getPixel(5, 6));
		}
		sprite.setTransform(2);
		Bitmap b = paint(sprite);
		assertEquals(right[3], b.getPixel(3, 5));
		assertEquals(left[3], b.getPixel(4, 5));
		assertEquals(0, b.getPixel(2, 5));
	}

	private static Bitmap paint(Sprite sprite) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		sprite.paint(Graphics.getGraphics(new Canvas(b)));
		return b;
	}

	/**
	 * Sprites take their frames from the game's tables, or the whole image when it has none; an
	 * image is read once until disposed.
	 */
	@Test
	public void spritesComeFromTheTablesAndImagesAreReadAgainAfterDisposal() throws IOException {
		Robolectric.buildActivity(com.lannolor.fantasydefense.Main.class).setup();
		MainLogic.setResourceData(Resources.imgNames, Resources.imgData, Resources.imgStateLength, Resources.objectIdMap);
		Sprite icons = MainLogic.loadTqmSprite(10);
		assertEquals(Resources.imgData[10][0], icons.getWidth());
		assertEquals(Resources.imgData[10][1], icons.getHeight());
		assertEquals(Resources.imgStateLength[10], icons.getRawFrameCount());

		Image logo = Image.createImage("/" + Resources.imgNames[0] + ".png");
		assertEquals(logo.getWidth(), MainLogic.loadTqmSprite(0).getWidth());
		assertEquals(logo.getHeight(), MainLogic.loadTqmSprite(0).getHeight());

		// a buffered image for id 0 is read only when the image is loaded anew
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		MainLogic.bufferedImageData = new byte[Resources.IMAGE_COUNT][];
		MainLogic.bufferedImageData[0] = png.toByteArray();
		try {
			assertEquals(logo.getWidth(), MainLogic.loadTqmSprite(0).getWidth());
			MainLogic.disposeImage(0);
			Sprite fresh = MainLogic.loadTqmSprite(0);
			assertEquals(3, fresh.getWidth());
			assertEquals(2, fresh.getHeight());
		} finally {
			MainLogic.bufferedImageData = null;
		}
	}
}
