package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import javax.microedition.lcdui.game.Sprite;

/**
 * A class designed to mimic the J2ME Graphics class.
 * 
 */

public class Graphics implements IGraphicsJ2ME {

    /**
     * Anchor bits are combined with OR, e.g. TOP|LEFT is 20. correctX and correctY test them in a
     * fixed priority.
     */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;
    public static final int SOLID = 0;
    public static final int DOTTED = 1;

    /**
     * There is one instance per process. getGraphics reuses it and only swaps the canvas, so font,
     * colors and paints persist across frames.
     */
    private static Graphics graphics;
    private android.graphics.Canvas canvas;
    private Rect clip;
    private int translateX;
    private int translateY;
    private Matrix rotateMatrix;
    private Path path;
    private RectF rectf;

    /**
     * Both are created once, with the shared instance.
     */
    public static Paint paint;
    public static Paint fontPaint;
    /**
     * Null until setFont is called. drawString dereferences it, so a font must be set first.
     */
    private Font font;
    
    private Graphics(android.graphics.Canvas canvas) {
        setCanvas(canvas);

        paint = new Paint();
        fontPaint = new Paint();
        fontPaint.setLinearText(false);
        fontPaint.setSubpixelText(false);
        fontPaint.setTextAlign(Paint.Align.LEFT);
        fontPaint.setAntiAlias(true);
        
        rotateMatrix = new Matrix();
        path = new Path();
        rectf = new RectF();
    }

    
    /**
     * A new canvas starts with no translation and its own clip bounds.
     */
    private void setCanvas(android.graphics.Canvas canvas) {
        this.canvas = canvas;
        clip = canvas.getClipBounds();
        translateX = 0;
        translateY = 0;
    }

    public static Graphics getGraphics(android.graphics.Canvas c) {
	if (graphics == null)
	    graphics = new Graphics(c);
	else
	    graphics.setCanvas(c);
	return graphics;
    }

    public Font getFont() {
	return font;
    }
 
    
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	// Fill and outline variants share one Paint, so each sets its style before drawing.
	paint.setStyle(Paint.Style.STROKE);
	canvasDrawArc(x, y, width, height, startAngle, arcAngle);
    }

    
    public void drawLine(int x1, int y1, int x2, int y2) {
	canvas.drawLine(x1, y1, x2, y2, paint);
    }

    
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth,
	    int arcHeight) {
	paint.setStyle(Paint.Style.STROKE);
	// rectf is reused across calls rather than allocated per draw. J2ME arc sizes are diameters,
	// Android takes radii.
	rectf.set(x, y, x + width, y + height);
	canvas.drawRoundRect(rectf, arcWidth / 2f, arcHeight / 2f, paint);
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
	paint.setStyle(Paint.Style.STROKE);
	canvasDrawRect(x, y, width, height);
    }

    @Override
    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
	paint.setStyle(Paint.Style.STROKE);
	canvasDrawTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void drawImage(Image src, int x_dest, int y_dest, int anchor) {
	drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_NONE, x_dest, y_dest,
		anchor);
    }

    public void drawRegion(Image src, int x_src, int y_src, int width,
	    int height, int transform, int x_dest, int y_dest, int anchor) {

	// Rotated transforms swap width and height on screen. The anchor names the point of the drawn
	// region at the destination, e.g. RIGHT|BOTTOM puts its bottom-right corner there.
	boolean upright = transform == Sprite.TRANS_NONE || transform == Sprite.TRANS_ROT180
		|| transform == Sprite.TRANS_MIRROR_ROT180
		|| transform == Sprite.TRANS_MIRROR;
	x_dest = correctX(x_dest, upright ? width : height, anchor);
	if ((anchor & BOTTOM) != 0)
	    y_dest -= upright ? height : width;
	else if ((anchor & VCENTER) != 0)
	    y_dest -= (upright ? height : width) / 2;

	// save and restore keep the clip and matrix changes below from affecting later draws.
	canvas.save();
	// clip region to avoid overlapping around image
	if (upright)
	    canvas.clipRect(x_dest, y_dest, x_dest + width, y_dest + height);
	else
	    canvas.clipRect(x_dest, y_dest, x_dest + height, y_dest + width);

	// Shifts the bitmap so the source corner lands at the destination, e.g. x_src 10 and x_dest 50
	// draw the bitmap at 40.
	if (transform == Sprite.TRANS_NONE)
	    canvas.drawBitmap(src.getBitmap(), x_dest - x_src, y_dest - y_src,
		    null);
	else {
		int degrees = 0;
		int sign = 1;
	    int xShift = 0;
	    int yShift = 0;
	    rotateMatrix.reset();

	    // sign -1 mirrors horizontally, degrees rotates about the bitmap origin, and xShift/yShift
	    // move the result so the source region lands at the destination. Values outside 0 to 7
	    // leave all three at their defaults, so the whole bitmap is drawn at the destination with
	    // no source offset.
	    switch (transform) {
	    case Sprite.TRANS_MIRROR_ROT180:
		sign = -1;
		degrees = 180;
		xShift = -x_src;
		yShift = height + y_src;
		break;
	    case Sprite.TRANS_MIRROR:
		sign = -1;
		xShift = x_src + width;
		yShift = -y_src;
		break;
	    case Sprite.TRANS_ROT180:
		degrees = 180;
		xShift = x_src + width;
		yShift = y_src + height;
		break;
	    case Sprite.TRANS_MIRROR_ROT270:
		sign = -1;
		degrees = 90;
		xShift = -y_src;
		yShift = -x_src;
		break;
	    case Sprite.TRANS_ROT90:
		degrees = 90;
		xShift = y_src + height;
		yShift = -x_src;
		break;
	    case Sprite.TRANS_ROT270:
		degrees = 270;
		xShift = -y_src;
		yShift = x_src + width;
		break;
	    case Sprite.TRANS_MIRROR_ROT90:
		sign = -1;
		degrees = 270;
		xShift = y_src + height;
		yShift = x_src + width;
		break;
	    }
	    // The pre calls make each point rotate first, then mirror, then translate. For example,
	    // with transform 3 the source x_src maps to x_dest + width and x_src + width maps to
	    // x_dest, reversing the region inside the clip.
	    rotateMatrix.preTranslate(x_dest + xShift, y_dest + yShift);
	    rotateMatrix.preScale(sign * 1, 1);
	    rotateMatrix.preRotate(degrees, 0, 0);
	    canvas.drawBitmap(src.getBitmap(), rotateMatrix, null);

	}
	canvas.restore();
    }

    public void drawChar(char ch, int x, int y, int anchor) {
	drawString(String.valueOf(ch), x, y, anchor);
    }

    public void drawString(String str, int x, int y, int anchor) {

	// Width comes from the font's own paint, height from its mapped size.
	int correctX = correctX(x, font.stringWidth(str), anchor);
	int correctY = correctY(y, font.getHeight(), anchor);
	canvas.drawText(str, correctX, correctY, fontPaint);

    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	paint.setStyle(Paint.Style.FILL);
	canvasDrawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillRect(int x, int y, int width, int height) {
	paint.setStyle(Paint.Style.FILL);
	canvasDrawRect(x, y, width, height);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
	paint.setStyle(Paint.Style.FILL);
	canvasDrawTriangle(x1, y1, x2, y2, x3, y3);
    }

    
    /**
     * Clip getters return the bounds cached at the last clip, translate or canvas change, in the
     * current translated coordinates.
     */
    public int getClipHeight() {
	return clip.bottom - clip.top;
    }

    /**
     * Gets the width of the current clipping area.
     * 
     * @return the width of the clipping area.
     */
    @Override
    public int getClipWidth() {
	return clip.right - clip.left;
    }

    @Override
    public int getClipX() {
        return clip.left;
    }

    @Override
    public int getClipY() {
        return clip.top;
    }

    /**
     * 
     * @return distance between origin (0,0) and x-coordinate of the current
     *         graphics context.
     */
    public int getTranslateX() {
	return translateX;
    }

    /**
     * 
     * @return distance between origin (0,0) and y-coordinate of the current
     *         graphics context.
     */
    public int getTranslateY() {
	return translateY;
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
	// INTERSECT can only shrink the clip. The bounds are re-read so the getters stay in step.
	canvas.clipRect(x, y, x + width, y + height, Region.Op.INTERSECT);
	clip = canvas.getClipBounds();
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
	// REPLACE discards the previous clip instead of narrowing it.
	canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
	clip = canvas.getClipBounds();
    }

    /**
     * As in J2ME the int is 0xRRGGBB and its top byte is ignored: 0x00FF0000 and 0xFFFF0000 are both
     * opaque red.
     */
    public void setColor(int color) {
		
    	paint.setColor(0xFF000000 | color);
    	fontPaint.setColor(0xFF000000 | color);
    	
	}

 

    @Override
    public void setColor(int red, int green, int blue) {
	
		// Alpha is fixed at 255, so colors set here are always opaque.
		paint.setARGB(255, red, green, blue);
		fontPaint.setARGB(255, red, green, blue);
    }

    public void setFont(Font font) {
	// A null argument falls back to the default font, so this.font is never null after this call.
	if (font == null)
	    this.font = Font.getDefaultFont();
	else
	    this.font = font;

	fontPaint.setTypeface(this.font.getTypeface());
	// Text size is the mapped pixel size, e.g. SIZE_LARGE gives 24.
	fontPaint.setTextSize(this.font.getFontSize());
	
    }  

	/**
	 * Not used.
	 * 
	 * @param style
	 *            new stroke style
	 */
    @Override
	public void setStrokeStyle(int style) {
	}


    @Override
    public void setAntiAlias(boolean antialias) 
    {
      paint.setAntiAlias(antialias);
    }    
	/**
	 * Translate the origin of the graphics context.
	 * 
	 * @param x
	 *            horizontal offset of the origin.
	 * @param y
	 *            vertical offset of the origin.
	 */
    @Override
	public void translate(int x, int y) {
		// Offsets accumulate: translate(5,0) twice gives getTranslateX 10. The clip is re-read
		// because its bounds shift into the new coordinates.
		translateX += x;
		translateY += y;
		canvas.translate(x, y);
		clip = canvas.getClipBounds();
    }	

    private void canvasDrawArc(int x, int y, int width, int height,
	    int startAngle, int arcAngle) {
	rectf.set(x, y, x + width, y + height);
	// J2ME angles run counter-clockwise, Android's clockwise, so both are negated. Only fills
	// take the centre (a wedge); drawArc outlines just the curve.
	canvas.drawArc(rectf, -startAngle, -arcAngle, paint.getStyle() == Paint.Style.FILL, paint);
    }

    private void canvasDrawRect(int x, int y, int width, int height) {
	canvas.drawRect(x, y, x + width, y + height, paint);
    }

    private void canvasDrawTriangle(int x1, int y1, int x2, int y2, int x3,
	    int y3) {
	// The path is shared and reset each time. The last lineTo and close both return to the first
	// point.
	path.reset();
	path.moveTo(x1, y1);
	path.lineTo(x2, y2);
	path.lineTo(x3, y3);
	path.lineTo(x1, y1);
	path.close();
	canvas.drawPath(path, paint);
    }

    /**
     * Priority is LEFT, then RIGHT, then HCENTER, and no horizontal bit acts as LEFT. HCENTER with
     * width 15 gives x - 7.
     */
    private int correctX(int x, int width, int anchor) {
	if ((anchor & LEFT) != 0)
	    return x; // default nothing to do

	if ((anchor & RIGHT) != 0)
	    return x - width;

	if ((anchor & HCENTER) != 0)
	    return x -= width / 2;

	return x;
    }

	/**
	 * Converts an anchored y to the baseline drawText expects, with d as the descent rounded down
	 * plus 1. With height 20 and descent 4.3, d is 5: TOP gives y + 15, VCENTER y + 7, BOTTOM
	 * y - 5, and BASELINE y itself. No vertical bit acts as TOP.
	 */
	private int correctY(int y, int height, int anchor) {
		int d = (int)fontPaint.descent()+1;
		if ((anchor & TOP) != 0) {
			return y + height - d;
		}

		if ((anchor & BOTTOM) != 0) {
			return y - d;
		}

		if ((anchor & BASELINE) != 0)
			return y;

		if ((anchor & VCENTER) != 0)
			return y + (height - d) / 2;
	
	
		return  y + height - d;
	}

}
