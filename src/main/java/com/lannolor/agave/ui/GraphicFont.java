package com.lannolor.agave.ui;

import com.lannolor.agave.IReader;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.system.log.Logger;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font: glyph i of a sheet is frame i of the sheet's sprite, and the map read for the
 * sheet (its image name plus "_map") gives each character's glyph. Characters are looked up in
 * the current language's diacritical sheets first, then in the root sheets.
 */
public class GraphicFont {
	private static final Logger log = Logger.getLogger("GraphicFont");

	private static IReader _reader;

	private int[] _rootIds;
	private Hashtable _diacriticalIds;
	private int _spacing;
	private Sprite[] _sheets;
	private Hashtable[] _maps;

	private GraphicFont(int[] rootIds, Hashtable diacriticalIds, int spacing) {
		_rootIds = rootIds;
		_diacriticalIds = diacriticalIds;
		_spacing = spacing;
		load(new int[0]);
	}

	public static void setReader(IReader reader) {
		_reader = reader;
	}

	/**
	 * @param diacriticalIds sheet ids by language id
	 * @param spacing pixels added between glyphs
	 */
	public static GraphicFont getFont(int[] rootIds, Hashtable diacriticalIds, int spacing) {
		return new GraphicFont(rootIds, diacriticalIds, spacing);
	}

	/**
	 * Takes the diacritical sheets of the given language.
	 */
	public void reinitialize(int lang) {
		int[] ids = (int[]) _diacriticalIds.get(new Integer(lang));
		load(ids == null ? new int[0] : ids);
	}

	private void load(int[] diacriticalIds) {
		int n = diacriticalIds.length + _rootIds.length;
		_sheets = new Sprite[n];
		_maps = new Hashtable[n];
		for (int i = 0; i < n; i++) {
			int id = i < diacriticalIds.length ? diacriticalIds[i] : _rootIds[i - diacriticalIds.length];
			_sheets[i] = MainLogic.loadTqmSprite(id);
			try {
				_maps[i] = _reader.readFontMapData(MainLogic.imgNames[id] + "_map");
			} catch (IOException e) {
				log.error(e.toString());
				_maps[i] = new Hashtable();
			}
		}
	}

	public int getHeight() {
		return _sheets[_sheets.length - 1].getHeight();
	}

	private int charWidth(char c) {
		return _sheets[_sheets.length - 1].getWidth() + _spacing;
	}

	public int stringWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++)
			w += charWidth(s.charAt(i));
		return w;
	}

	/**
	 * Draws the string with its top left corner moved by the anchor, as Graphics.drawString does.
	 * Characters that no sheet maps are left blank.
	 */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(s);
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(s) / 2;
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			y -= getHeight();
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= getHeight() / 2;
		for (int i = 0; i < s.length(); i++) {
			Integer key = new Integer(s.charAt(i));
			for (int j = 0; j < _sheets.length; j++) {
				Integer glyph = (Integer) _maps[j].get(key);
				if (glyph != null) {
					_sheets[j].setFrame(glyph.intValue());
					_sheets[j].setPosition(x, y);
					_sheets[j].paint(g);
					break;
				}
			}
			x += charWidth(s.charAt(i));
		}
	}
}
