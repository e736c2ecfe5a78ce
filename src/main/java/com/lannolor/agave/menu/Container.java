package com.lannolor.agave.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A viewport of rows that scrolls vertically. Rows are laid out top to bottom with _rowSpace
 * between them, at absolute screen coordinates of the unscrolled content; they are drawn moved by
 * getTransY(), which is 0 at the top and negative when scrolled down. Content shorter than the
 * viewport is placed by the vertical anchor and does not scroll.
 *
 * In mode 2 (MODE_SELECT) the rows are a menu: keys and taps move the selection and drawFocus
 * marks the selected row. In mode 3 (MODE_SCROLL) rows are only read: keys and drags scroll.
 *
 * When the content is taller than the viewport a scrollbar is drawn to the right of it, at
 * x + width + the scrollbar space: the arrow sprite (frame 0 up, frame 1 down) at both ends, a
 * track line between them and a thumb. Sprites are fetched through the loader on every draw, so
 * images disposed by other screens are loaded again.
 */
public class Container {
	private static final int MODE_SELECT = 2;
	private static final int MODE_SCROLL = 3;
	/** Font type of a GraphicFont; any other type draws with the Font. */
	static final int FONT_GRAPHIC = 2;

	/**
	 * Colour of the scrollbar track, or of the thumb when no thumb sprite is set.
	 */
	public static int scrollbarColor = 0xFF000000;

	private int _x, _y;
	private int _width, _height;
	private int _arrowsSpriteId;
	private Row[] _rows;
	private int _mode;
	private int _selected;
	private int _transY;
	private int _rowSpace;
	private int _vAnchor;
	private int _contentHeight;
	private int _textColor1, _textColor2;

	private int _fixedThumbId;
	private int _thumbTopId, _thumbMiddleId, _thumbBottomId;
	private int _trackStrokeStyle;
	private int _trackWidth;
	private int _scrollBarSpace;

	private boolean _dragging;
	private int _lastPointerY;

	/**
	 * @param arrowsSpriteId image id of the scrollbar arrows, frame 0 up and frame 1 down
	 */
	public Container(int width, int height, int arrowsSpriteId) {
		_width = width;
		_height = height;
		_arrowsSpriteId = arrowsSpriteId;
		_rows = new Row[0];
		_mode = MODE_SCROLL;
		_rowSpace = 5;
		_vAnchor = Graphics.VCENTER;
		_textColor1 = 0xFF000000;
		_textColor2 = 0xFF000000;
		_fixedThumbId = -1;
		_thumbTopId = -1;
		_trackStrokeStyle = Graphics.SOLID;
		_trackWidth = 1;
	}

	// size and position

	/**
	 * A new width lays the rows out again at that width, rewrapping their text.
	 */
	public void setSize(int width, int height) {
		if (width != _width) {
			_width = width;
			for (int i = 0; i < _rows.length; i++)
				_rows[i].fit(_width);
		}
		_height = height;
		layout();
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	/**
	 * Moves the viewport and lays the rows out; the scroll is kept.
	 */
	public void setPosition(int x, int y) {
		_x = x;
		_y = y;
		layout();
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	/**
	 * Width of the widest row.
	 */
	public int getMenuWidth() {
		int w = 0;
		for (int i = 0; i < _rows.length; i++)
			w = Math.max(w, _rows[i].getWidth());
		return w;
	}

	/**
	 * Height of all rows with the space between them.
	 */
	public int getMenuHeight() {
		return _contentHeight;
	}

	public void setRowSpace(int rowSpace) {
		_rowSpace = rowSpace;
		layout();
	}

	/**
	 * Graphics.TOP, VCENTER or BOTTOM: where content shorter than the viewport is placed.
	 */
	public void setVAnchor(int anchor) {
		_vAnchor = anchor;
		layout();
	}

	// content

	/**
	 * Replaces the rows; the scroll and the selection go back to the top. TextLabel cells take
	 * the container's text colours.
	 *
	 * @param mode 2 selectable rows, 3 rows that are only scrolled
	 */
	public void setRows(Row[] rows, int mode) {
		_rows = rows;
		_mode = mode;
		for (int i = 0; i < _rows.length; i++)
			_rows[i].setContainer(this);
		applyTextColors();
		_selected = 0;
		_transY = 0;
		layout();
	}

	public Row[] getRows() {
		return _rows;
	}

	public Row getRowAt(int i) {
		return _rows[i];
	}

	/**
	 * One selectable row per item, each a TextLabel over the whole width. The title is not used.
	 */
	public void setMenu(String[] items, String title, int fontType, Font font, GraphicFont graphicFont, int anchor) {
		Row[] rows = new Row[items.length];
		for (int i = 0; i < items.length; i++)
			rows[i] = new Row(_width, new Cell[] {createLabel(items[i], fontType, font, graphicFont, anchor)});
		setRows(rows, MODE_SELECT);
	}

	/**
	 * The text as one wrapped TextLabel row, after a title row of its own when title is not
	 * null. Both use the anchor; the rows are only scrolled.
	 */
	public void setText(String text, String title, int fontType, Font font, GraphicFont graphicFont, int anchor) {
		Row textRow = new Row(_width, new Cell[] {createLabel(text, fontType, font, graphicFont, anchor)});
		if (title == null) {
			setRows(new Row[] {textRow}, MODE_SCROLL);
		} else {
			Row titleRow = new Row(_width, new Cell[] {createLabel(title, fontType, font, graphicFont, anchor)});
			setRows(new Row[] {titleRow, textRow}, MODE_SCROLL);
		}
	}

	/**
	 * Colours 1 and 2 of every TextLabel, kept for the rows set later.
	 */
	public void setTextColors(int color1, int color2) {
		_textColor1 = color1;
		_textColor2 = color2;
		applyTextColors();
	}

	/**
	 * Gives the cell new content; selection and scroll are kept.
	 */
	public void replaceContentAt(int row, int cell, String content) {
		_rows[row].getCellAt(cell).replaceContent(content);
	}

	// selection and scrolling

	public void setSelected(int i) {
		_selected = Math.max(0, Math.min(i, _rows.length - 1));
	}

	public int getSelectedIndex() {
		return _selected;
	}

	/**
	 * Text of the first cell of the selected row.
	 */
	public String getSelectedItemName() {
		return _rows[_selected].getCellAt(0).toString();
	}

	/**
	 * Index of the row at screen y, with the scroll; -1 outside the viewport or between rows.
	 */
	public int getRowIndex(int y) {
		if (y < _y || y >= _y + _height)
			return -1;
		for (int i = 0; i < _rows.length; i++) {
			int top = _rows[i].getY() + _transY;
			if (y >= top && y < top + _rows[i].getHeight())
				return i;
		}
		return -1;
	}

	public int getTransY() {
		return _transY;
	}

	/**
	 * Scrolls the content up by pixels, showing what lies below.
	 */
	public void next(int pixels) {
		_transY -= pixels;
		clampScroll();
	}

	/**
	 * Mode 2: selects the next row, stopping at the last. Otherwise scrolls down one line.
	 */
	public void next() {
		if (_mode == MODE_SELECT) {
			if (_selected < _rows.length - 1) {
				_selected++;
				updateNext();
			}
		} else {
			next(getScrollStep());
		}
	}

	/**
	 * Mode 2: selects the previous row, stopping at the first. Otherwise scrolls up one line.
	 */
	public void prev() {
		if (_mode == MODE_SELECT) {
			if (_selected > 0) {
				_selected--;
				updatePrev();
			}
		} else {
			next(-getScrollStep());
		}
	}

	/**
	 * Scrolls the selected row into view, its bottom on the viewport's bottom when it lies below.
	 */
	public void updateNext() {
		if (_rows.length == 0)
			return;
		int top = _rows[_selected].getY() + _transY;
		int bottom = top + _rows[_selected].getHeight();
		if (bottom > _y + _height)
			_transY -= bottom - (_y + _height);
		else if (top < _y)
			_transY += _y - top;
		clampScroll();
	}

	/**
	 * Scrolls the selected row into view, its top on the viewport's top when it lies above.
	 */
	public void updatePrev() {
		if (_rows.length == 0)
			return;
		int top = _rows[_selected].getY() + _transY;
		int bottom = top + _rows[_selected].getHeight();
		if (top < _y)
			_transY += _y - top;
		else if (bottom > _y + _height)
			_transY -= bottom - (_y + _height);
		clampScroll();
	}

	// input

	/**
	 * KEY_UP and 9 (the 2 key) go up, KEY_DOWN and 15 (the 8 key) down.
	 */
	public void keyPressed(int keyCode) {
		switch (keyCode) {
		case 9:
		case MainScreen.KEY_UP:
			prev();
			break;
		case 15:
		case MainScreen.KEY_DOWN:
			next();
			break;
		}
	}

	public void keyReleased(int keyCode) {
	}

	/**
	 * A press inside the viewport starts a drag and, in mode 2, selects the row under it.
	 * Presses outside are ignored.
	 */
	public void pointerPressed(int x, int y) {
		_dragging = x >= _x && x < _x + _width && y >= _y && y < _y + _height;
		if (_dragging) {
			_lastPointerY = y;
			if (_mode == MODE_SELECT) {
				int i = getRowIndex(y);
				if (i != -1)
					_selected = i;
			}
		}
	}

	public void pointerDragged(int x, int y) {
		if (_dragging) {
			next(_lastPointerY - y);
			_lastPointerY = y;
		}
	}

	/**
	 * Ends the drag; the selection is not changed.
	 */
	public void pointerReleased(int x, int y) {
		if (_dragging) {
			next(_lastPointerY - y);
			_dragging = false;
		}
	}

	public void think() {
	}

	// drawing

	/**
	 * Draws the scrollbar, then the visible rows clipped to the viewport, then in mode 2 the
	 * focus. The caller's clip is restored.
	 */
	public void draw(Graphics g) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();

		if (_contentHeight > _height)
			drawScrollBar(g);

		g.clipRect(_x, _y, _width, _height);
		g.translate(0, _transY);
		for (int i = 0; i < _rows.length; i++) {
			int top = _rows[i].getY() + _transY;
			if (top < _y + _height && top + _rows[i].getHeight() > _y) {
				_rows[i].setFocused(_mode == MODE_SELECT && i == _selected);
				_rows[i].draw(g);
			}
		}
		g.translate(0, -_transY);
		g.setClip(clipX, clipY, clipW, clipH);

		if (_mode == MODE_SELECT && _rows.length > 0) {
			// Clipped to the viewport's height only, so marks beside the rows stay visible.
			g.clipRect(clipX, _y, clipW, _height);
			drawFocus(g);
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	/**
	 * Marks the selected row: a frame in text colour 2. Called untranslated, so the row is at
	 * getY() + getTransY().
	 */
	public void drawFocus(Graphics g) {
		Row row = _rows[_selected];
		g.setColor(_textColor2);
		g.drawRect(row.getX(), row.getY() + _transY, row.getWidth() - 1, row.getHeight() - 1);
	}

	// scrollbar

	/**
	 * A thumb drawn from one sprite.
	 */
	public void setFixedScroolBarSprite(int id) {
		_fixedThumbId = id;
	}

	/**
	 * A thumb as long as the visible share of the content, from a top piece, middle pieces and a
	 * bottom piece.
	 */
	public void setAdjustableScrollBarParts(int topId, int middleId, int bottomId) {
		_thumbTopId = topId;
		_thumbMiddleId = middleId;
		_thumbBottomId = bottomId;
	}

	public void setScrollBarTrackStrokeStyle(int style) {
		_trackStrokeStyle = style;
	}

	public void setScrollBarTrackWidth(int width) {
		_trackWidth = width;
	}

	/**
	 * Gap between the viewport's right edge and the scrollbar.
	 */
	public void setScrollBarSpace(int space) {
		_scrollBarSpace = space;
	}

	private void drawScrollBar(Graphics g) {
		Sprite arrows = MainLogic.loadTqmSprite(_arrowsSpriteId);
		final int barX = _x + _width + _scrollBarSpace;
		final int trackTop = _y + arrows.getHeight();
		final int trackBottom = _y + _height - arrows.getHeight();
		final int trackLength = trackBottom - trackTop;
		final int lineX = barX + arrows.getWidth() / 2;

		g.setColor(scrollbarColor);
		g.setStrokeStyle(_trackStrokeStyle);
		for (int i = 0; i < _trackWidth; i++)
			g.drawLine(lineX - _trackWidth / 2 + i, trackTop, lineX - _trackWidth / 2 + i, trackBottom);
		g.setStrokeStyle(Graphics.SOLID);

		arrows.setFrame(0);
		arrows.setPosition(barX, _y);
		arrows.paint(g);
		arrows.setFrame(1);
		arrows.setPosition(barX, trackBottom);
		arrows.paint(g);

		if (_fixedThumbId != -1) {
			Sprite thumb = MainLogic.loadTqmSprite(_fixedThumbId);
			thumb.setPosition(lineX - thumb.getWidth() / 2, getThumbY(trackTop, trackLength, thumb.getHeight()));
			thumb.paint(g);
		} else if (_thumbTopId != -1) {
			Sprite top = MainLogic.loadTqmSprite(_thumbTopId);
			Sprite middle = MainLogic.loadTqmSprite(_thumbMiddleId);
			Sprite bottom = MainLogic.loadTqmSprite(_thumbBottomId);
			final int caps = top.getHeight() + bottom.getHeight();
			int thumbHeight = Math.max(caps, trackLength * _height / _contentHeight);
			// The part between the caps is made a whole number of middle pieces.
			int rest = (thumbHeight - caps) % middle.getHeight();
			if (rest > 0)
				thumbHeight += middle.getHeight() - rest;
			final int thumbY = getThumbY(trackTop, trackLength, thumbHeight);

			top.setPosition(lineX - top.getWidth() / 2, thumbY);
			top.paint(g);
			for (int y = thumbY + top.getHeight(); y < thumbY + thumbHeight - bottom.getHeight(); y += middle.getHeight()) {
				middle.setPosition(lineX - middle.getWidth() / 2, y);
				middle.paint(g);
			}
			bottom.setPosition(lineX - bottom.getWidth() / 2, thumbY + thumbHeight - bottom.getHeight());
			bottom.paint(g);
		} else {
			final int thumbWidth = Math.max(1, arrows.getWidth() / 2);
			final int thumbHeight = Math.max(thumbWidth, trackLength * _height / _contentHeight);
			g.fillRect(lineX - thumbWidth / 2, getThumbY(trackTop, trackLength, thumbHeight), thumbWidth, thumbHeight);
		}
	}

	/**
	 * The thumb runs from the top of the track at scroll 0 to its bottom at the largest scroll.
	 */
	private int getThumbY(int trackTop, int trackLength, int thumbHeight) {
		return trackTop + (trackLength - thumbHeight) * -_transY / (_contentHeight - _height);
	}

	// layout

	/**
	 * Places the rows from the top of the viewport, or by the vertical anchor when they are
	 * shorter than it, and keeps the scroll within the content.
	 */
	void layout() {
		_contentHeight = 0;
		for (int i = 0; i < _rows.length; i++) {
			if (i > 0)
				_contentHeight += _rowSpace;
			_contentHeight += _rows[i].getHeight();
		}

		int rowY = _y;
		if (_contentHeight < _height) {
			if ((_vAnchor & Graphics.VCENTER) != 0)
				rowY += (_height - _contentHeight) / 2;
			else if ((_vAnchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
				rowY += _height - _contentHeight;
		}
		for (int i = 0; i < _rows.length; i++) {
			_rows[i].setPosition(_x, rowY);
			rowY += _rows[i].getHeight() + _rowSpace;
		}
		clampScroll();
	}

	private void clampScroll() {
		if (_transY < _height - _contentHeight)
			_transY = _height - _contentHeight;
		if (_transY > 0)
			_transY = 0;
	}

	/**
	 * A key scrolls by the line height of the first TextLabel, or else by the first row.
	 */
	private int getScrollStep() {
		for (int i = 0; i < _rows.length; i++) {
			Cell[] cells = _rows[i].getCells();
			for (int j = 0; j < cells.length; j++) {
				if (cells[j] instanceof TextLabel)
					return ((TextLabel) cells[j]).getLineHeight();
			}
		}
		if (_rows.length > 0)
			return _rows[0].getHeight() + _rowSpace;
		return 0;
	}

	private void applyTextColors() {
		for (int i = 0; i < _rows.length; i++) {
			Cell[] cells = _rows[i].getCells();
			for (int j = 0; j < cells.length; j++) {
				if (cells[j] instanceof TextLabel) {
					((TextLabel) cells[j]).setColor(_textColor1, 1);
					((TextLabel) cells[j]).setColor(_textColor2, 2);
				}
			}
		}
	}

	private TextLabel createLabel(String text, int fontType, Font font, GraphicFont graphicFont, int anchor) {
		TextLabel label = new TextLabel(text, fontType, font, graphicFont, 100);
		label.setAnchor(anchor);
		return label;
	}

	// text

	/**
	 * Splits the text into lines no wider than width: breaks after spaces and newlines, and
	 * splits words wider than a line. Lines keep their trailing space or newline.
	 */
	public static String[] wrapText(String text, int width, Font font) {
		return wrap(text, width, font, null);
	}

	/**
	 * Height of the GraphicFont when one is given, otherwise of the Font.
	 */
	static int fontHeight(Font font, GraphicFont graphicFont) {
		return graphicFont != null ? graphicFont.getHeight() : font.getHeight();
	}

	/**
	 * Width of s in the GraphicFont when one is given, otherwise in the Font.
	 */
	static int stringWidth(String s, Font font, GraphicFont graphicFont) {
		return graphicFont != null ? graphicFont.stringWidth(s) : font.stringWidth(s);
	}

	/**
	 * Returns an empty array for null and a single line when len <= 0 or the text fits with no
	 * newline.
	 */
	static String[] wrap(String text, int len, Font font, GraphicFont graphicFont) {
		String[] ret;

		if (text == null) {
			ret = new String[0];
		} else if (len <= 0) {
			ret = new String[] {text};
		} else if (stringWidth(text, font, graphicFont) <= len && text.indexOf('\n') < 0) {
			ret = new String[] {text};
		} else {
			char[] chars = text.toCharArray();
			Vector lines = new Vector();
			StringBuffer line = new StringBuffer();
			StringBuffer word = new StringBuffer();

			for (int i = 0; i < chars.length; i++) {
				word.append(chars[i]);

				if (chars[i] == ' ' || chars[i] == '\n') {
					if (line.length() > 0 && stringWidth(line.toString(), font, graphicFont) + stringWidth(word.toString(), font, graphicFont) > len) {
						lines.addElement(line.toString());
						line.delete(0, line.length());
					}
					line.append(word);
					word.delete(0, word.length());
					if (chars[i] == '\n') {
						lines.addElement(line.toString());
						line.delete(0, line.length());
					}
				} else if (stringWidth(word.toString(), font, graphicFont) > len) {
					if (line.length() > 0) {
						lines.addElement(line.toString());
						line.delete(0, line.length());
					}
					// A word wider than len is split: all but its last char becomes a line, and
					// that last char starts the next piece.
					final char lastChar = word.charAt(word.length() - 1);
					word.deleteCharAt(word.length() - 1);
					lines.addElement(word.toString());
					word.delete(0, word.length());
					word.append(lastChar);
				}
			}

			// The final word has no trailing delimiter, so it is placed here.
			if (word.length() > 0) {
				if (stringWidth(line.toString(), font, graphicFont) + stringWidth(word.toString(), font, graphicFont) > len) {
					lines.addElement(line.toString());
					line.delete(0, line.length());
				}
				line.append(word);
			}
			if (line.length() > 0) {
				lines.addElement(line.toString());
			}
			ret = new String[lines.size()];

			int c = 0;
			final Enumeration e = lines.elements();
			while (e.hasMoreElements()) {
				ret[c] = (String) e.nextElement();
				c++;
			}
		}

		return ret;
	}
}
