/*
 * Checks the J2ME Graphics layer drawn onto an Android Canvas by drawing into a fresh ARGB_8888
 * bitmap and reading single pixels back. It covers region transforms and anchors, opaque colours,
 * arcs and font measuring.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lannolor.agave.SandboxRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

    /**
     * Fully opaque, so each can be compared exactly with getPixel; an untouched pixel of a new
     * bitmap reads 0.
     */
    private static final int A = 0xFFFF0000, B = 0xFF00FF00, C = 0xFF0000FF, D = 0xFFFFFF00;

    /** Frame 1 of a two-frame strip (A B / C D), drawn with each transform the sprites use. */
    @Test
    public void drawRegionPutsTheFrameWhereEachTransformSays() {
        // A 4x2 image holding two 2x2 frames: frame 0 is transparent, and frame 1 (x 2 to 3) holds
        // A B over C D.
        int[] strip = {0, 0, A, B, 0, 0, C, D};
        Image img = Image.createRGBImage(strip, 4, 2, true);
        // Rows follow the MIDP transform values: 0 none, 1 mirror turned 180 (a vertical flip), 2
        // mirror, 3 turned 180.
        int[][] expected = {{A, B, C, D}, {C, D, A, B}, {B, A, D, C}, {D, C, B, A}};
        for (int t = 0; t < 4; t++) {
            Bitmap screen = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            Graphics g = Graphics.getGraphics(new Canvas(screen));
            // TOP | LEFT at (3, 4) puts the frame's corner there, so it covers pixels (3..4,
            // 4..5).
            g.drawRegion(img, 2, 0, 2, 2, t, 3, 4, Graphics.TOP | Graphics.LEFT);
            int[] got = {screen.getPixel(3, 4), screen.getPixel(4, 4), screen.getPixel(3, 5), screen.getPixel(4, 5)};
            for (int i = 0; i < 4; i++)
                assertEquals("transform " + t + " pixel " + i, Integer.toHexString(expected[t][i]), Integer.toHexString(got[i]));
            assertEquals("nothing outside the frame, transform " + t, 0, screen.getPixel(5, 4));
        }
    }

    /** J2ME colours are 0xRRGGBB; arcs run counter-clockwise from 3 o'clock, and drawArc draws only the curve. */
    @Test
    public void colorsWithoutAlphaAndArcsDrawAsInJ2me() {
        Bitmap screen = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Graphics g = Graphics.getGraphics(new Canvas(screen));
        // No alpha byte is given, yet B (0xFF00FF00) is expected, so the colour must be drawn
        // opaque.
        g.setColor(0x00FF00);
        // From 3 o'clock through 90 degrees counter-clockwise: the top-right quarter of the circle
        // centred at (10, 10).
        g.fillArc(0, 0, 20, 20, 0, 90);
        g.drawArc(20, 0, 20, 20, 0, 90);
        assertEquals("top-right quarter", Integer.toHexString(B), Integer.toHexString(screen.getPixel(15, 5)));
        assertEquals("bottom-right quarter", 0, screen.getPixel(15, 15));
        // A radius would run from the centre (30, 10) to (40, 10).
        for (int x = 31; x < 38; x++)
            assertEquals("no radius at x " + x, 0, screen.getPixel(x, 9) | screen.getPixel(x, 10));
    }

    /** The anchor names the point of the drawn region at the destination; turned regions swap width and height. */
    @Test
    public void drawRegionAndDrawImageFollowTheAnchor() {
        Image img = Image.createRGBImage(new int[] {A, B}, 2, 1, true);
        Bitmap screen = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Graphics g = Graphics.getGraphics(new Canvas(screen));
        // RIGHT | BOTTOM at (4, 4) places the 2x1 image at x 2 to 3, y 3.
        g.drawImage(img, 4, 4, Graphics.RIGHT | Graphics.BOTTOM);
        // Transform 5 turns the region 90 degrees into a 1x2 column, A above B. Centring gives x =
        // 6 - 1/2 = 6 and y = 6 - 2/2 = 5.
        g.drawRegion(img, 0, 0, 2, 1, 5, 6, 6, Graphics.HCENTER | Graphics.VCENTER);
        int[] got = {screen.getPixel(2, 3), screen.getPixel(3, 3), screen.getPixel(6, 5), screen.getPixel(6, 6)};
        int[] expected = {A, B, A, B};
        for (int i = 0; i < 4; i++)
            assertEquals("pixel " + i, Integer.toHexString(expected[i]), Integer.toHexString(got[i]));
    }

    /** Each font measures with its own face and size, whatever font the Graphics last had. */
    @Test
    public void fontsMeasureWithTheirOwnFaceAndSize() {
        Graphics g = Graphics.getGraphics(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Font mono = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font large = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        g.setFont(large);
        int width = large.stringWidth("iiii");
        g.setFont(mono);
        // The large font's width is unchanged after the Graphics switches to mono.
        assertEquals(width, large.stringWidth("iiii"));
        // In the monospace face a narrow letter measures as wide as a broad one.
        assertEquals(mono.stringWidth("MMMM"), mono.stringWidth("iiii"));
    }
}
