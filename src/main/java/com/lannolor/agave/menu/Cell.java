package com.lannolor.agave.menu;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a Row. The row gives it percentageWidth percent of its own width and the height of
 * its tallest cell, and places it; x and y are absolute screen coordinates of the unscrolled
 * layout.
 */
public abstract class Cell {
	private int _x, _y;
	private int _width, _height;
	private int _percentageWidth;
	private int _anchor;
	private boolean _active;
	private boolean _focused;
	private Row _row;

	public Cell(int percentageWidth) {
		_percentageWidth = percentageWidth;
	}

	public abstract void think();

	public abstract void onAction(int actionType);

	/**
	 * Draws at getX(), getY(). Implementations restore the caller's clip.
	 */
	public abstract void draw(Graphics g);

	/**
	 * Takes a new content, e.g. a String for text cells, and calls onContentChange.
	 */
	public abstract void replaceContent(Object content);

	public void setAnchor(int anchor) {
		_anchor = anchor;
	}

	public int getAnchorType() {
		return _anchor;
	}

	/**
	 * -1 keeps that dimension.
	 */
	public void setSize(int width, int height) {
		if (width != -1)
			_width = width;
		if (height != -1)
			_height = height;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public boolean isActive() {
		return _active;
	}

	/**
	 * Lets the row, and the container holding it, lay out again after the content changed.
	 */
	protected void onContentChange() {
		if (_row != null)
			_row.onContentChange();
	}

	// package helpers for Row and Container

	void setPosition(int x, int y) {
		_x = x;
		_y = y;
	}

	int getPercentageWidth() {
		return _percentageWidth;
	}

	void setActive(boolean active) {
		_active = active;
	}

	/**
	 * Set by the container, while drawing, on the cells of the selected row of a selectable list.
	 */
	void setFocused(boolean focused) {
		_focused = focused;
	}

	boolean isFocused() {
		return _focused;
	}

	void setRow(Row row) {
		_row = row;
	}
}
