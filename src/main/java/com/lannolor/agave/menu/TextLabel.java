package com.lannolor.agave.menu;

import com.lannolor.agave.ui.GraphicFont;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Cell that draws wrapped text with a system Font (font type 1) or a GraphicFont (font type 2).
 * _text holds the lines after wrapping; the height grows to fit them. Colour 1 is used normally,
 * colour 2 while the cell is in the selected row of a selectable container.
 */
public class TextLabel extends Cell {
	private String[] _text;
	/** Only the font of the font type is kept; the other is null. */
	private Font _font;
	private GraphicFont _graphicFont;
	private int _color1, _color2;
	private int _interLine;
	private int _hMargin, _vMargin;

	public TextLabel(String text, int fontType, Font font, GraphicFont graphicFont, int percentageWidth) {
		super(percentageWidth);
		_text = new String[] {text};
		_font = fontType == Container.FONT_GRAPHIC ? null : font;
		_graphicFont = fontType == Container.FONT_GRAPHIC ? graphicFont : null;
		_color1 = 0xFF000000;
		_color2 = 0xFF000000;
		_interLine = 1;
	}

	public void think() {
	}

	public void onAction(int actionType) {
	}

	/**
	 * @param slot 1 normal, 2 selected
	 */
	public void setColor(int color, int slot) {
		if (slot == 1)
			_color1 = color;
		else if (slot == 2)
			_color2 = color;
	}

	public void draw(Graphics g) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();

		g.clipRect(getX(), getY(), getWidth(), getHeight());
		g.setColor(isFocused() ? _color2 : _color1);
		if (_font != null)
			g.setFont(_font);

		int tmpX = getX() + _hMargin;
		int tmpY = getY() + _vMargin;
		// Vertical placement is already in _vMargin, so only the horizontal anchor bits are passed,
		// together with TOP.
		final int anchor = (getAnchorType() & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) | Graphics.TOP;

		for (int i = 0; i < _text.length; i++) {
			if (_graphicFont != null)
				_graphicFont.drawString(g, _text[i].trim(), tmpX, tmpY, anchor);
			else
				g.drawString(_text[i].trim(), tmpX, tmpY, anchor);
			tmpY += getFontHeight() + _interLine;
		}

		g.setClip(clipX, clipY, clipW, clipH);
	}

	public void setAnchor(int newAnchor) {
		super.setAnchor(newAnchor);
		_vMargin = 1;
		_hMargin = 1;
		if ((getAnchorType() & Graphics.HCENTER) != 0) {
			_hMargin = getWidth() >> 1;
		} else if ((getAnchorType() & Graphics.RIGHT) != 0) {
			_hMargin = getWidth() - 1;
		}

		if ((getAnchorType() & Graphics.VCENTER) != 0) {
			_vMargin = (getHeight() - _text.length * (getFontHeight() + _interLine)) >> 1;
		} else if ((getAnchorType() & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			_vMargin = getHeight() - 1 - _text.length * (getFontHeight() + _interLine);
		}
	}

	/**
	 * -1 keeps that dimension. Rewraps when the width changes, the height shrinks or the text no
	 * longer fits; the height then grows to fit all lines plus 2px.
	 */
	public void setSize(int newWidth, int newHeight) {
		int oldWidth = getWidth();
		int oldHeight = getHeight();
		super.setSize(newWidth, newHeight);
		// Lines keep their trailing space or newline, so joining them restores the text.
		String text = rollIntoString(_text);
		if (oldWidth != getWidth() || oldHeight > getHeight() || getTextWidth(text) >= getWidth()) {
			_text = Container.wrap(text, getWidth(), _font, _graphicFont);
			if (Math.min(oldHeight, getHeight()) < _text.length * (getFontHeight() + _interLine)) {
				super.setSize(-1, _text.length * (getFontHeight() + _interLine) + 2);
			}
		}
		// Margins depend on size and line count, so they are recomputed after every resize.
		setAnchor(getAnchorType());
	}

	public void replaceContent(Object content) {
		// Content must be a String, or the cast throws.
		_text = new String[] {(String) content};
		setSize(getWidth(), -1);
		onContentChange();
	}

	/**
	 * The whole text, lines joined without separators.
	 */
	public String toString() {
		return rollIntoString(_text);
	}

	/**
	 * Distance between the tops of two lines, the container's scroll step.
	 */
	int getLineHeight() {
		return getFontHeight() + _interLine;
	}

	private int getTextWidth(String t) {
		return Container.stringWidth(t, _font, _graphicFont);
	}

	private int getFontHeight() {
		return Container.fontHeight(_font, _graphicFont);
	}

	private String rollIntoString(String[] t) {
		StringBuffer buff = new StringBuffer("");
		for (int i = 0; i < t.length; i++) {
			buff.append(t[i]);
		}
		return buff.toString();
	}
}
