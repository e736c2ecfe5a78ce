package javax.microedition.lcdui;

/**
 * Drawing operations of the graphics context. Graphics implements them on an Android canvas.
 */
public interface IGraphicsJ2ME {

	public void drawArc(int x, int y, int width, int height,
			int startAngle, int arcAngle);

	public void drawLine(int x1, int y1, int x2, int y2);

	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight);
	
	public void drawRect(int x, int y, int width, int height);
	
	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	/**
	 * transform picks one of eight orientations, with 0 meaning none. In Graphics, codes 4 to 7
	 * swap the region's width and height on screen.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width,
			int height, int transform, int x_dest, int y_dest, int anchor);

	public void drawChar(char ch, int x, int y, int anchor);

	
	/**
	 * anchor combines one horizontal and one vertical Graphics constant, e.g. TOP|LEFT.
	 */
	public void drawString(String str, int x, int y, int anchor);

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public void fillRect(int x, int y, int width, int height);

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public int getClipHeight();

	/**
	 * Gets the width of the current clipping area.
	 * 
	 * @return the width of the clipping area.
	 */
	public int getClipWidth();

	public int getClipX();
	public int getClipY();

	/**
	 * 
	 * @return distance between origin (0,0) and x-coordinate of the current
	 *         graphics context.
	 */
	public int getTranslateX();

	/**
	 * 
	 * @return distance between origin (0,0) and y-coordinate of the current
	 *         graphics context.
	 */
	public int getTranslateY();

	/**
	 * Narrows the current clip to its intersection with this rectangle.
	 */
	public void clipRect(int x, int y, int width, int height);

	/**
	 * Replaces the current clip outright, unlike clipRect.
	 */
	public void setClip(int x, int y, int width, int height);

	public void setColor(int color);

	/**
	 * Each component runs from 0 to 255, and the result is opaque in Graphics.
	 */
	public void setColor(int red, int green, int blue);

	public void setFont(Font f);

	/**
	 * Not used.
	 * 
	 * @param style
	 *            new stroke style
	 */
	public void setStrokeStyle(int style);

	/**
	 * Translate the origin of the graphics context.
	 * 
	 * @param x
	 *            horizontal offset of the origin.
	 * @param y
	 *            vertical offset of the origin.
	 */
	public void translate(int x, int y);

	public void setAntiAlias(boolean antialias);
}
