package com.lannolor.agave.menu;

import javax.microedition.lcdui.Graphics;

/**
 * Cells placed left to right, each width * percentageWidth / 100 wide. The row is as high as its
 * tallest cell, and every cell is given that height so its vertical anchor works. x and y are set
 * by the container's layout and are absolute screen coordinates of the unscrolled content.
 */
public class Row {
	private Cell[] _cells;
	private int _x, _y;
	private int _width, _height;
	private Container _container;

	public Row(int width, Cell[] cells) {
		_cells = cells;
		for (int i = 0; i < _cells.length; i++)
			_cells[i].setRow(this);
		fit(width);
	}

	public Cell[] getCells() {
		return _cells;
	}

	public Cell getCellAt(int i) {
		return _cells[i];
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

	/**
	 * Forces the size; -1 keeps that dimension. Cells are resized to their share of the width and
	 * to the whole height.
	 */
	public void setSize(int width, int height) {
		if (width != -1) {
			_width = width;
			for (int i = 0; i < _cells.length; i++)
				_cells[i].setSize(getCellWidth(_cells[i]), -1);
		}
		if (height != -1) {
			_height = height;
			for (int i = 0; i < _cells.length; i++)
				_cells[i].setSize(-1, _height);
		}
	}

	/**
	 * The check state of every cell, read back with Cell.isActive.
	 */
	public void setActive(boolean active) {
		for (int i = 0; i < _cells.length; i++)
			_cells[i].setActive(active);
	}

	// package helpers for Container and Cell

	/**
	 * Lays the cells out at the given width and takes the height of the tallest.
	 */
	void fit(int width) {
		_width = width;
		for (int i = 0; i < _cells.length; i++)
			_cells[i].setSize(getCellWidth(_cells[i]), -1);
		fitHeight();
	}

	private void fitHeight() {
		int h = 0;
		for (int i = 0; i < _cells.length; i++)
			h = Math.max(h, _cells[i].getHeight());
		_height = h;
		for (int i = 0; i < _cells.length; i++)
			_cells[i].setSize(-1, _height);
	}

	private int getCellWidth(Cell cell) {
		return _width * cell.getPercentageWidth() / 100;
	}

	void onContentChange() {
		fitHeight();
		if (_container != null)
			_container.layout();
	}

	void setContainer(Container container) {
		_container = container;
	}

	void setPosition(int x, int y) {
		_x = x;
		_y = y;
		for (int i = 0; i < _cells.length; i++) {
			_cells[i].setPosition(x, y);
			x += _cells[i].getWidth();
		}
	}

	void setFocused(boolean focused) {
		for (int i = 0; i < _cells.length; i++)
			_cells[i].setFocused(focused);
	}

	void draw(Graphics g) {
		for (int i = 0; i < _cells.length; i++)
			_cells[i].draw(g);
	}
}
