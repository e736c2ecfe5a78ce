package com.lannolor.agave.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.GraphicFont;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A caption over a bar half the screen wide, in black. Type 1 fills the bar a step per think and
 * starts again when it is full; type 2 moves a block to and fro for an open-ended wait. The anchor
 * tells which point of the item (x, y) is, as for Graphics.drawString.
 */
public class ProgressBarItem {
	private static final int TYPE_WAIT = 2;
	private static final int STEPS = 20;
	private static final int COLOR = 0xFF000000;

	private int _x, _y;
	private int _type;
	private String _text;
	/** Only the font of the font type is kept; the other is null. */
	private Font _font;
	private GraphicFont _graphicFont;
	private int _anchor;
	private int _step;

	public ProgressBarItem(int x, int y, int type, String text, int fontType, Font font, GraphicFont graphicFont) {
		_x = x;
		_y = y;
		_type = type;
		_text = text;
		_font = fontType == Container.FONT_GRAPHIC ? null : font;
		_graphicFont = fontType == Container.FONT_GRAPHIC ? graphicFont : null;
		_anchor = Graphics.TOP | Graphics.LEFT;
	}

	/**
	 * 1 progress bar, 2 waiting animation.
	 */
	public void setType(int type) {
		_type = type;
	}

	public void setAnchor(int anchor) {
		_anchor = anchor;
	}

	public void setPosition(int x, int y) {
		_x = x;
		_y = y;
	}

	public void reset() {
		_step = 0;
	}

	public void think() {
		_step = (_step + 1) % STEPS;
	}

	public void draw(Graphics g) {
		final int fontHeight = Container.fontHeight(_font, _graphicFont);
		final int textWidth = Container.stringWidth(_text, _font, _graphicFont);
		final int barWidth = MainLogic.width / 2;
		final int barHeight = Math.max(4, fontHeight / 2);
		final int width = Math.max(textWidth, barWidth);
		final int height = fontHeight + fontHeight / 2 + barHeight;

		int left = _x;
		int top = _y;
		if ((_anchor & Graphics.HCENTER) != 0)
			left -= width / 2;
		else if ((_anchor & Graphics.RIGHT) != 0)
			left -= width;
		if ((_anchor & Graphics.VCENTER) != 0)
			top -= height / 2;
		else if ((_anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			top -= height;

		final int centerX = left + width / 2;
		g.setColor(COLOR);
		if (_graphicFont != null) {
			_graphicFont.drawString(g, _text, centerX, top, Graphics.HCENTER | Graphics.TOP);
		} else {
			g.setFont(_font);
			g.drawString(_text, centerX, top, Graphics.HCENTER | Graphics.TOP);
		}

		final int barX = centerX - barWidth / 2;
		final int barY = top + fontHeight + fontHeight / 2;
		g.drawRect(barX, barY, barWidth - 1, barHeight - 1);
		final int inner = barWidth - 4;
		if (_type == TYPE_WAIT) {
			// The block goes right in the first half of the steps and back in the second.
			final int blockWidth = inner / 4;
			final int half = STEPS / 2;
			final int pos = _step <= half ? _step : STEPS - _step;
			g.fillRect(barX + 2 + (inner - blockWidth) * pos / half, barY + 2, blockWidth, barHeight - 4);
		} else {
			g.fillRect(barX + 2, barY + 2, inner * (_step + 1) / STEPS, barHeight - 4);
		}
	}
}
