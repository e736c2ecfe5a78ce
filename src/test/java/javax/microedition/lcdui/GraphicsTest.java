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

    private static final int A = 0xFFFF0000, B = 0xFF00FF00, C = 0xFF0000FF, D = 0xFFFFFF00;

    /** Frame 1 of a two-frame strip (A B / C D), drawn with each transform the sprites use. */
    @Test
    public void drawRegionPutsTheFrameWhereEachTransformSays() {
        int[] strip = {0, 0, A, B, 0, 0, C, D};
        Image img = Image.createRGBImage(strip, 4, 2, true);
        int[][] expected = {{A, B, C, D}, {C, D, A, B}, {B, A, D, C}, {D, C, B, A}};
        for (int t = 0; t < 4; t++) {
            Bitmap screen = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            Graphics g = Graphics.getGraphics(new Canvas(screen));
            g.drawRegion(img, 2, 0, 2, 2, t, 3, 4, Graphics.TOP | Graphics.LEFT);
            int[] got = {screen.getPixel(3, 4), screen.getPixel(4, 4), screen.getPixel(3, 5), screen.getPixel(4, 5)};
            for (int i = 0; i < 4; i++)
                assertEquals("transform " + t + " pixel " + i, Integer.toHexString(expected[t][i]), Integer.toHexString(got[i]));
            assertEquals("nothing outside the frame, transform " + t, 0, screen.getPixel(5, 4));
        }
    }
}
