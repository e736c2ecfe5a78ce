/*
 * Draws a filled paper rectangle framed by tiles from three sprites: a horizontal tile whose
 * frames give the corners and edges, and two vertical strips stacked to set the height. Width is a
 * tile count (14 for narrow, or the screen-fitted count kept in the static frameHorizontalWide for
 * wide), and height is one of four vertical types. Every size and position is derived from the
 * sprite dimensions and the top-left x, y. The static initMargin must run first, because
 * frameHorizontalWide is 0 until it does. An instance needs loadSprites before any draw or size
 * getter, a position from setFramePosition or setMenuFramePosition, and disposeSprites when
 * finished.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.ui.Sprite;

import javax.microedition.lcdui.Graphics;

public class FramedPaper {
	/**
	 * Pixels the paper is shifted left in getPaperX; in initMargin the same 2 counts the two
	 * corner tiles in the width check.
	 */
	private static final int PAPER_MARGIN = 2;
	/**
	 * Vertical types 1 to 4 choose how many strips are stacked and which ones; see
	 * getVerticalFrameHeight.
	 */
	private static final int FRAME_VERTICAL_LOW = 1;
	private static final int FRAME_VERTICAL_MEDIUM = 2;
	private static final int FRAME_VERTICAL_HIGH = 3;
	private static final int FRAME_VERTICAL_MENU = 4;
	/**
	 * Horizontal types are tile counts, except 1, which drawFramedPaper turns into a 14-tile frame
	 * whose left corners use the wide corner art. Its value equals FRAME_VERTICAL_LOW, so the two
	 * sets are told apart only by which parameter they are passed in.
	 */
	private static final int FRAME_HORIZONTAL_NARROW_WITH_SPIKES = 1;
	private static final int FRAME_HORIZONTAL_NARROW = 14;
	private static final int FRAME_HORIZONTAL_WIDE = 22;
	/**
	 * Tile count for wide frames. Only initMargin sets it, and it stays 0 until then.
	 */
	private static int frameHorizontalWide;
	public static final int LINE_COLOR = 0xFFC8BC7A;
	/**
	 * Top-left of the whole frame, where the left upper corner tile is drawn.
	 */
	private int x;
	private int y;
	private Sprite frameVertical1;
	private Sprite frameVertical2;
	private Sprite frameHorizontal;
	/**
	 * Set by initMargin: margin is a fourteenth of the wide paper width, and menuLineX1 and
	 * menuLineX2 bound a line inset by that margin on the wide menu paper.
	 */
	public static int margin;
	public static int menuLineX1;
	public static int menuLineX2;
	
	/**
	 * Uses a throwaway instance so that sizes can be read from the real sprites, then releases
	 * them.
	 */
	public static void initMargin(){
		FramedPaper fp = new FramedPaper();
		fp.loadSprites();
		// Shrinks the wide frame when the screen is narrower than 24 tiles (22 and the two
		// corners). Example: tile width 10, screen 215 gives difference 25, rounded up to 3 tiles,
		// so 19 tiles.
		if(MainLogic.width < fp.frameHorizontal.getWidth() * (FRAME_HORIZONTAL_WIDE + PAPER_MARGIN)){
			int difference = fp.frameHorizontal.getWidth() * (FRAME_HORIZONTAL_WIDE + PAPER_MARGIN) - MainLogic.width;
			frameHorizontalWide = FRAME_HORIZONTAL_WIDE - (difference % fp.frameHorizontal.getWidth() == 0 ? (difference / fp.frameHorizontal.getWidth()) : (difference / fp.frameHorizontal.getWidth() + 1) );
		}else{
			frameHorizontalWide = FRAME_HORIZONTAL_WIDE;
		}
		// Must come after frameHorizontalWide is set, because the menu position centers
		// getWideFrameWidth, which reads it.
		fp.setMenuFramePosition();
		// Example: tiles 10 wide, 22 tiles and strips 6 wide give paper 220 - 12 + 4 = 212, so
		// margin is 15 and menuLineX2 is paperX + 196.
		margin = fp.getWidePaperWidth() / 14;
		menuLineX1 = fp.getPaperX() + margin;
		menuLineX2 = fp.getPaperX() + fp.getWidePaperWidth() - margin - 1;
		fp.disposeSprites();
	}
	public void loadSprites(){
		frameVertical1 = GameLogic.loadSprite(127);
		frameVertical2 = GameLogic.loadSprite(128);
		frameHorizontal = GameLogic.loadSprite(142);
	}
	
	public void setFramePosition(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Centers the wide frame horizontally, and centers the menu-height frame within the screen
	 * height less the icon sprite's height. Example: height 320, icons 40 and menu frame 200 give
	 * y 40.
	 */
	public void setMenuFramePosition(){
		setFramePosition((MainLogic.width - getWideFrameWidth()) / 2, (MainLogic.height - MainLogic.icons.getHeight() - getMenuFrameHeight()) / 2);
	}
	
	/**
	 * Releases the three images by the ids loadSprites used and drops the references. Any later
	 * draw or getter then meets null sprites until loadSprites runs again.
	 */
	public void disposeSprites() {
		MainLogic.disposeImage(142);
		MainLogic.disposeImage(128);
		MainLogic.disposeImage(127);
		frameVertical1 = null;
		frameVertical2 = null;
		frameHorizontal = null;
		
	}
	
	/**
	 * Each public draw pairs a width with a height. Wide ones get the screen-fitted tile count
	 * through getFrameHorizontalWide.
	 */
	public void drawMenuFramedPaper(Graphics g){
		drawFramedPaper(g, FRAME_HORIZONTAL_WIDE, FRAME_VERTICAL_MENU);
	}
	public void drawWideHighFramedPaper(Graphics g){
		drawFramedPaper(g, FRAME_HORIZONTAL_WIDE, FRAME_VERTICAL_HIGH);
	}
	
	public void drawWideMediumFramedPaper(Graphics g){
		drawFramedPaper(g, FRAME_HORIZONTAL_WIDE, FRAME_VERTICAL_MEDIUM);
	}
	
	public void drawWideLowFramedPaper(Graphics g){
		drawFramedPaper(g, FRAME_HORIZONTAL_WIDE, FRAME_VERTICAL_LOW);
	}
	
	public void drawNarrowMediumFramedPaper(Graphics g){
		drawFramedPaper(g, FRAME_HORIZONTAL_NARROW, FRAME_VERTICAL_MEDIUM);
	}
	
	public void drawNarrowMediumWithSpikesFramedPaper(Graphics g){
		drawFramedPaper(g, FRAME_HORIZONTAL_NARROW_WITH_SPIKES, FRAME_VERTICAL_MEDIUM);
	}
	
	public void drawNarrowLowFramedPaper(Graphics g){
		drawFramedPaper(g, FRAME_HORIZONTAL_NARROW, FRAME_VERTICAL_LOW);
	}
	
	/**
	 * Paints the paper first so the frame tiles overlap its edges, then the upper row, the side
	 * strips and the lower row. The spikes type is replaced by the narrow count for every size
	 * calculation and is kept only to choose the left corner art.
	 */
	private void drawFramedPaper(Graphics g, int frameHorizontalType, int frameVerticalType){
		boolean narrowWithSpikes = false;
		if(frameHorizontalType == FRAME_HORIZONTAL_NARROW_WITH_SPIKES){
			frameHorizontalType = FRAME_HORIZONTAL_NARROW;
			narrowWithSpikes = true;
		}
		
		drawPaper(g, getFrameHorizontalWide(frameHorizontalType), frameVerticalType);
		drawLeftUpperCorner(g, narrowWithSpikes? FRAME_HORIZONTAL_NARROW_WITH_SPIKES : frameHorizontalType);
		drawUpperFrame(g, getFrameHorizontalWide(frameHorizontalType));
		drawRightUpperCorner(g, getFrameHorizontalWide(frameHorizontalType));
		
		drawLeftFrame(g, frameVerticalType);
		drawRightFrame(g, frameHorizontalType, frameVerticalType);

		drawLeftLowerCorner(g, narrowWithSpikes? FRAME_HORIZONTAL_NARROW_WITH_SPIKES : frameHorizontalType, frameVerticalType);
		drawLowerFrame(g, getFrameHorizontalWide(frameHorizontalType), frameVerticalType);
		drawRightLowerCorner(g, getFrameHorizontalWide(frameHorizontalType), frameVerticalType);
	}
	
	/**
	 * The width parameter is a tile count already resolved by getFrameHorizontalWide.
	 */
	private void drawPaper(Graphics g, int frameHorizontalType, int frameVerticalType){
		g.setColor(0xFFFAF4BF);
		g.fillRect(getPaperX(), getPaperY(), getPaperWidth(frameHorizontalType), getPaperHeight(frameVerticalType));
	}
	
	/**
	 * Narrow frames use frame 0 untransformed. Wide and spikes frames reuse frame 2, the right
	 * corner's frame, drawn with transform 2.
	 */
	private void drawLeftUpperCorner(Graphics g, int frameHorizontalType){
		switch(frameHorizontalType){
			case FRAME_HORIZONTAL_NARROW:
				frameHorizontal.setTransform(0);
				frameHorizontal.setFrame(0);
				frameHorizontal.setPosition(x, y);
				frameHorizontal.paint(g);
				break;
			case FRAME_HORIZONTAL_WIDE:
			case FRAME_HORIZONTAL_NARROW_WITH_SPIKES:
				frameHorizontal.setTransform(2);
				frameHorizontal.setFrame(2);
				frameHorizontal.setPosition(x, y);
				frameHorizontal.paint(g);
				break;
		}
	}
	
	/**
	 * Right corners always use frame 2. The corner sits right after the last edge tile, at
	 * getRightCornerX.
	 */
	private void drawRightUpperCorner(Graphics g, int frameHorizontalType){
		frameHorizontal.setTransform(0);
		frameHorizontal.setFrame(2);
		frameHorizontal.setPosition(getRightCornerX(frameHorizontalType), y);
		frameHorizontal.paint(g);
	}
	
	/**
	 * Lower corners follow the upper ones, using transforms 1 and 3, at the y just below the side
	 * strips.
	 */
	private void drawLeftLowerCorner(Graphics g, int frameHorizontalType, int frameVerticalType){
		switch(frameHorizontalType){
			case FRAME_HORIZONTAL_NARROW:
				frameHorizontal.setTransform(1);
				frameHorizontal.setFrame(0);
				frameHorizontal.setPosition(x, getLowerCornerY(frameVerticalType));
				frameHorizontal.paint(g);
				break;
			case FRAME_HORIZONTAL_WIDE:
			case FRAME_HORIZONTAL_NARROW_WITH_SPIKES:
				frameHorizontal.setTransform(3);
				frameHorizontal.setFrame(2);
				frameHorizontal.setPosition(x, getLowerCornerY(frameVerticalType));
				frameHorizontal.paint(g);
				break;
		}
	}

	private void drawRightLowerCorner(Graphics g, int frameHorizontalType, int frameVerticalType){
		frameHorizontal.setTransform(1);
		frameHorizontal.setFrame(2);
		frameHorizontal.setPosition(getRightCornerX(frameHorizontalType), getLowerCornerY(frameVerticalType));
		frameHorizontal.paint(g);
	}

	/**
	 * The strip starts 2 pixels before the end of the corner tile. With frameVertical1, its right
	 * edge then lands exactly on getPaperX. Low draws frameVertical2 alone, medium draws
	 * frameVertical1, high draws frameVertical1 with frameVertical2 below it, and menu draws
	 * frameVertical1 twice, matching getVerticalFrameHeight.
	 */
	private void drawLeftFrame(Graphics g, int frameVerticalType){
		int currX = x - 2;
		switch(frameVerticalType){
			case FRAME_VERTICAL_LOW:
				frameVertical2.setTransform(0);
				frameVertical2.setPosition(frameHorizontal.getWidth() + currX, getVerticalFrameY());
				frameVertical2.paint(g);
				break;
			case FRAME_VERTICAL_MEDIUM:
				frameVertical1.setTransform(0);
				frameVertical1.setPosition(frameHorizontal.getWidth() + currX, getVerticalFrameY());
				frameVertical1.paint(g);
				break;
			case FRAME_VERTICAL_HIGH:
				frameVertical1.setTransform(0);
				frameVertical1.setPosition(frameHorizontal.getWidth() + currX, getVerticalFrameY());
				frameVertical1.paint(g);
				
				frameVertical2.setTransform(0);
				frameVertical2.setPosition(frameHorizontal.getWidth() + currX, getVerticalFrameY() + frameVertical1.getHeight());
				frameVertical2.paint(g);
				break;
			case FRAME_VERTICAL_MENU:
				frameVertical1.setTransform(0);
				frameVertical1.setPosition(frameHorizontal.getWidth() + currX, getVerticalFrameY());
				frameVertical1.paint(g);
				
				frameVertical1.setTransform(0);
				frameVertical1.setPosition(frameHorizontal.getWidth() + currX, getVerticalFrameY() + frameVertical1.getHeight());
				frameVertical1.paint(g);
				break;
		}
	}
	
	/**
	 * currX is 2 pixels past the right corner's left edge, and each strip is placed to end there.
	 * With frameVertical1, that is exactly where the paper ends, since getPaperWidth subtracts two
	 * strip widths and adds back 4.
	 */
	private void drawRightFrame(Graphics g, int frameHorizontalType, int frameVerticalType){
		// The caller passes 22 or 14, so the wide marker is resolved again here.
		int currX = getRightCornerX(getFrameHorizontalWide(frameHorizontalType)) + 2;
		switch(frameVerticalType){
			case FRAME_VERTICAL_LOW:
				frameVertical2.setTransform(2);
				frameVertical2.setPosition(currX - frameVertical2.getWidth(), getVerticalFrameY());
				frameVertical2.paint(g);
				break;
			case FRAME_VERTICAL_MEDIUM:
				frameVertical1.setTransform(2);
				frameVertical1.setPosition(currX - frameVertical1.getWidth(), getVerticalFrameY());
				frameVertical1.paint(g);
				break;
			case FRAME_VERTICAL_HIGH:
				frameVertical1.setTransform(2);
				frameVertical1.setPosition(currX - frameVertical1.getWidth(), getVerticalFrameY());
				frameVertical1.paint(g);
				
				frameVertical2.setTransform(2);
				frameVertical2.setPosition(currX - frameVertical2.getWidth(), getVerticalFrameY() + frameVertical1.getHeight());
				frameVertical2.paint(g);
				break;
			case FRAME_VERTICAL_MENU:
				frameVertical1.setTransform(2);
				frameVertical1.setPosition(currX - frameVertical1.getWidth(), getVerticalFrameY());
				frameVertical1.paint(g);
				
				frameVertical1.setTransform(2);
				frameVertical1.setPosition(currX - frameVertical1.getWidth(), getVerticalFrameY() + frameVertical1.getHeight());
				frameVertical1.paint(g);
				break;
		}
	}
	
	/**
	 * The count parameter is a number of tiles. Tile i goes at getHorizontalFrameX plus i tile
	 * widths, so the right corner follows the last tile.
	 */
	private void drawLowerFrame(Graphics g, int frameHorizontalType, int frameVerticalType){
		frameHorizontal.setTransform(1);
		frameHorizontal.setFrame(1);
		for(int i=0; i < frameHorizontalType; i++){
			frameHorizontal.setPosition(getHorizontalFrameX() + (frameHorizontal.getWidth()*i), getLowerCornerY(frameVerticalType));
			frameHorizontal.paint(g);
		}
	}
	
	/**
	 * Same tile row as drawLowerFrame, untransformed, along the frame's top y.
	 */
	private void drawUpperFrame(Graphics g, int frameHorizontalType){
		frameHorizontal.setTransform(0);
		frameHorizontal.setFrame(1);
		for(int i=0; i < frameHorizontalType; i++){
			frameHorizontal.setPosition(getHorizontalFrameX() + (frameHorizontal.getWidth()*i), y);
			frameHorizontal.paint(g);
		}
	}
	
	private int getHorizontalFrameX(){
		return x + frameHorizontal.getWidth();
	}
	
	private int getVerticalFrameY(){
		return y + frameHorizontal.getHeight();
	}
	
	/**
	 * Multiplies before dividing so the fraction is not lost. Example: tile height 20 gives 220 /
	 * 17 = 12.
	 */
	public int getVMargin(){
		return frameHorizontal.getHeight() * 11 / 17;
	}
	
	
	private int getHorizonstalFrameWidth(int frameHorizontalType){
		return frameHorizontal.getWidth() * frameHorizontalType;
	}
	
	/**
	 * Tile row width minus both side strips, plus 4 for the 2 pixels each strip is shifted past
	 * its corner. Example: 14 tiles of 10 with 6-wide strips gives 140 - 12 + 4 = 132.
	 */
	private int getPaperWidth(int frameHorizontalType){
		return getHorizonstalFrameWidth(frameHorizontalType) - frameVertical1.getWidth() * 2 + 4;
	}
	
	/**
	 * An unknown type gives 0, which leaves the paper empty and puts the lower row directly under
	 * the upper one.
	 */
	private int getVerticalFrameHeight(int frameVerticalType){
		int height = 0;
		
		switch(frameVerticalType){
			case FRAME_VERTICAL_LOW:
				height = frameVertical2.getHeight();
				break;
			case FRAME_VERTICAL_MEDIUM:
				height = frameVertical1.getHeight();
				break;
			case FRAME_VERTICAL_HIGH:
				height = frameVertical1.getHeight() + frameVertical2.getHeight();
				break;
			case FRAME_VERTICAL_MENU:
				height = frameVertical1.getHeight()*2;
				break;
		}
		return height;
	}
	
	private int getPaperHeight(int frameVerticalType){
		return getVerticalFrameHeight(frameVerticalType);
	}
	
	/**
	 * Left corner tile plus the edge tiles. Expects a resolved tile count, not the wide marker.
	 */
	private int getRightCornerX(int frameHorizontalType){
		return getHorizontalFrameX() + getHorizonstalFrameWidth(frameHorizontalType);
	}
	
	private int getLowerCornerY(int frameVerticalType){
		return getVerticalFrameY() + getVerticalFrameHeight(frameVerticalType);
	}
	
	public int getX(){
		return x;
	}
	
	public int getY(){
		return y;
	}
	
	public int getPaperX(){
		return getHorizontalFrameX() + frameVertical1.getWidth() - PAPER_MARGIN;
	}
	
	public int getPaperY(){
		return getVerticalFrameY();
	}
	
	/**
	 * Two corner tiles plus the fitted wide row. Example: 19 tiles of 10 give 210.
	 */
	public int getWideFrameWidth(){
		return frameHorizontal.getWidth() * 2 + getHorizonstalFrameWidth(getFrameHorizontalWide(FRAME_HORIZONTAL_WIDE));
	}
	
	public int getNarrowFrameWidth(){
		return frameHorizontal.getWidth() * 2 + getHorizonstalFrameWidth(FRAME_HORIZONTAL_NARROW);
	}
	
	public int getWidePaperWidth(){
		return getPaperWidth(getFrameHorizontalWide(FRAME_HORIZONTAL_WIDE));
	}
	
	public int getNarrowPaperWidth(){
		return getPaperWidth(FRAME_HORIZONTAL_NARROW);
	}
	
	/**
	 * Each frame height adds one tile height above and one below the paper height.
	 */
	public int getMenuFrameHeight(){
		return frameHorizontal.getHeight()*2 + getMenuPaperHeight();
	}
	
	public int getHighFrameHeight(){
		return frameHorizontal.getHeight()*2 + getHighPaperHeight();
	}
	
	public int getMediumFrameHeight(){
		return frameHorizontal.getHeight()*2 + getMediumPaperHeight();
	}
	
	public int getLowFrameHeight(){
		return frameHorizontal.getHeight()*2 + getLowPaperHeight();
	}
	
	public int getMenuPaperHeight(){
		return getPaperHeight(FRAME_VERTICAL_MENU);
	}
	
	public int getHighPaperHeight(){
		return getPaperHeight(FRAME_VERTICAL_HIGH);
	}
	
	public int getMediumPaperHeight(){
		return getPaperHeight(FRAME_VERTICAL_MEDIUM);
	}
	
	public int getLowPaperHeight(){
		return getPaperHeight(FRAME_VERTICAL_LOW);
	}
	
	public int getVerticalPaperMargin(){
		return frameHorizontal.getHeight();
	}
	
	public int getHorizontalPaperMargin(){
		return frameVertical1.getWidth();
	}
	
	/**
	 * Applies the paper style to a Container: scrollbar images by id, a solid track stroke and one
	 * color for both text colors. Needs no instance and no loaded sprites.
	 */
	public static void setContainerParams(Container container){
		container.setAdjustableScrollBarParts(159, 158, 160);
		container.setScrollBarTrackStrokeStyle(Graphics.SOLID);
		container.setTextColors(0xFF8F4400, 0xFF8F4400);
	}
	
	/**
	 * Swaps the wide marker 22 for the screen-fitted count. Other counts, such as 14, pass through
	 * unchanged.
	 */
	private int getFrameHorizontalWide(int frameHorizontalType){
		return (frameHorizontalType == FRAME_HORIZONTAL_WIDE)? frameHorizontalWide : frameHorizontalType;
	}
}
