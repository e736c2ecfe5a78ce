/*
 * Draws and measures text either with a system Font or with a bitmap font cut from one or two
 * sprite-sheet images. In bitmap mode each sheet has a descriptor listing character codes and
 * glyph rectangles. initFontWrapper loads both and builds _codesToIndex, which maps a char to
 * +(index+1) in the basic tables, -(index+1) in the extended ones, or 0 for no glyph. charsWidth,
 * getWidth, getHeight and drawString branch on _mode and read these tables, and reloadFont picks
 * the sheets for a language code or falls back to a system font.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.Main;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class FontWrapper{

		public static final int FONT_SYSTEM = 1;
		public static final int FONT_GRAPHIC = 2;
		
		private static final String resPath = "drawable/";

		private Image _gFont = null;
		private Image _gDFont = null;
		
		private int _fontFrames = 0;
		private int _dfontFrames = 0;
		
		private short[] _fontCodes;
		private short[] _dfontCodes;
		/**
		 * Four ints per glyph in descriptor order: x, y, width and height within the sheet image,
		 * so glyph n occupies entries n*4 to n*4+3.
		 */
		private int[] _fontCoords;
		private int[] _dfontCoords;
		private byte[] _codesToIndex;
		
		private Font _font;
		private int _mode;
		private int _spacing;
		
		/**
		 * use this constructor for system fonts
		 */
		public FontWrapper( Font font ) 
		{
			// Clears the bitmap images and coordinate tables so that only the system font is used.
			deinitialize();
			_font = font;
			_mode = FONT_SYSTEM;
		}
		
		public FontWrapper(String fontFileName, String dfontFileName, String fontFileDesc, String dfontFilDesc, int spacing) 
		{
			initFontWrapper(fontFileName, dfontFileName, fontFileDesc, dfontFilDesc, spacing);
		}
		
		/**
		 * use this constructor for the font matching the given language
		 */
		public FontWrapper( String langSignature ) 
		{
			reloadFont(langSignature);
		}
		
		private void initFontWrapper(String fontFileName, String dfontFileName, String fontFileDesc, String dfontFilDesc, int spacing) 
		{
			deinitialize();
			try 
			{
				System.out.println( fontFileName + "/" + ((dfontFileName != null) ? dfontFileName : "") );
				_gFont = Image.createImage( resPath + fontFileName );
				loadFontSettings(resPath + fontFileDesc, 0);
				// Four ints per glyph, so a table of 40 ints means 10 glyphs.
				_fontFrames = _fontCoords.length/4;
				
				if( dfontFileName != null )
				{
					_gDFont = Image.createImage(resPath + dfontFileName );
					loadFontSettings(resPath + dfontFilDesc, 1);
					_dfontFrames = _dfontCoords.length/4;
				} else {
					_gDFont = null;
					_dfontCoords = null;
					_dfontCodes = null;
				}
				try {
					// Extended codes are written after basic ones, so a char present in both
					// sheets is drawn from the extended sheet. Example: the basic code at index 0
					// stores 1, and the extended code at index 2 stores -3.
					_codesToIndex = new byte[500];
					for(int i=0;i< _fontCodes.length;i++){
						_codesToIndex[_fontCodes[i]] = (byte)(i+1);
					}
					if( dfontFileName != null )
					{
						for(int i=0;i< _dfontCodes.length;i++){
							_codesToIndex[_dfontCodes[i]] = (byte)(-i-1);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
								
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			_mode = FONT_GRAPHIC;
			_spacing = spacing;
		}
		
		/**
		 * loads a font description (character codes and glyph rectangles) into the basic (id 0) or extended font
		 * @param fileName
		 * @param id
		 */
		private void loadFontSettings(String fileName, int id) 
		{
			try 
			{
			    // Turns "drawable/g_fontbasic.ch" into the resource name "g_fontbasic". split
			    // takes a regular expression, so ".ch" matches any character followed by "ch".
			    int resid = Main.getResId(fileName.split("/")[1].split(".ch")[0]);
				DataInputStream dis = new DataInputStream( Main.resources.openRawResource(resid) );
				// The descriptor is read as big-endian shorts through DataInputStream: a glyph
				// count, then for each glyph its code, x, y, width and height.
				int size = dis.readShort();
				int[] tab = new int[size*4];
				short[] codes = new short[size];
				for(int i=0;i<size;i++)
				{
				    codes[i] = dis.readShort();
				    tab[i*4] = dis.readShort();
				    tab[i*4+1] = dis.readShort();
				    tab[i*4+2] = dis.readShort();
				    tab[i*4+3] = dis.readShort();
				}
				dis.close();
				
				// id 0 fills the basic tables; any other id fills the extended ones.
				switch(id)
				{
					case 0:
						_fontCoords = tab;
						_fontCodes = codes;
						break;
					default:
						_dfontCoords = tab;
						_dfontCodes = codes;
						break;
				}
				
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * deinitialization, cleanup
		 */
		public void deinitialize() 
		{
			_gFont = null;
			_fontCoords = null;
			_gDFont = null;
			_dfontCoords = null;
		}
		
		public int stringWidth(String txt) {
			// Passes 0 and the length, which serve both as the end index the graphic branch loops
			// to and as the count Font.charsWidth takes.
			return charsWidth(txt.toCharArray(), 0, txt.length());
		}
		
		public int charsWidth(char[] txt, int start, int endPos) {
			int width = 0;
			
			switch(_mode){
			case FONT_SYSTEM:
				width = _font.charsWidth(txt, start, endPos);
				break;
			case FONT_GRAPHIC:
				// Spacing is added after every char, including the last; glyph widths 8 and 9 with
				// spacing 1 give 19 for two chars.
				for(int i=start;i<endPos;i++)
				{
					width += getGFontCharWidth(txt[i]) + _spacing;
				}
				break;
			}

			return  (width);
		}
		
		private int getGFontCharWidth(char c) {
			// Newline and unmapped chars measure 0. Otherwise the width is the third entry of the
			// glyph's rectangle, in whichever table the sign selects.
			return (c == '\n' || _codesToIndex[c] == 0) ? 0 : (_codesToIndex[c] > 0) ? _fontCoords[(_codesToIndex[c] - 1) * 4 + 2] : _dfontCoords[(-_codesToIndex[c] - 1) * 4 + 2];
		}
		
		public int getWidth(char c) {
			int charWidth = 0;
			switch(_mode){
			case FONT_SYSTEM:
				charWidth = _font.charWidth(c);
				break;
			case FONT_GRAPHIC:
				charWidth = getGFontCharWidth(c);
				break;
			}
			return  (charWidth);
		}

		public int getHeight() {
			int height = 0;
			switch(_mode){
			case FONT_SYSTEM:
				height = _font.getHeight();
				break;
			case FONT_GRAPHIC:
				// Uses the height of the first basic glyph for every line, so all glyphs are taken
				// to share one height.
				height = _fontCoords[3];
				break;
			}
			return  (height);
		}
		
		public void drawString(Graphics g, String text, int x, int y, int hAnchor) {
			if( _mode == FONT_GRAPHIC) {
				// Measuring happens after upper-casing and trimming, so the alignment below uses
				// the width of the text actually drawn.
				text = text.toUpperCase();
			}
			text = text.trim();
			int stringWidth = stringWidth(text);

			if( (hAnchor & Graphics.VCENTER) != 0 ) {
				// Example: height 10 drawn at y 50 with VCENTER starts at y 45. The flag is
				// swapped for TOP so the later checks treat the text as top-anchored.
				y = y - (getHeight()>>1);
				hAnchor = (hAnchor & (~Graphics.VCENTER)) | Graphics.TOP;
			}
						
			switch(_mode){
			case FONT_SYSTEM:
				g.setFont(_font);
				g.setColor(0xFF8F4400);
				g.drawString(text, x, y, hAnchor);
				break;
			case FONT_GRAPHIC:
				// Bottom and baseline anchors both move the glyph tops up by one full height.
				if( (hAnchor & Graphics.BASELINE) != 0 || (hAnchor & Graphics.BOTTOM) != 0 ) {
					y -= getHeight();
				}
				
				// LEFT wins over the other flags. HCENTER moves x back by half the width (width 40
				// at x 100 starts at 80), and RIGHT moves it back by the full width.
				if( (hAnchor & Graphics.LEFT) == 0 ) {
					if( (hAnchor & Graphics.HCENTER) != 0 ) {
						x -= stringWidth>>1;
					} else if( (hAnchor & Graphics.RIGHT) != 0 ) {
						x -= stringWidth;
					}
				}

				
				
				for (int i = 0; i < text.length(); i++) 
				{
					int id = _codesToIndex[text.charAt(i)];
					// An unmapped char (0) has no glyph and no width; only the spacing follows it.
					if (id != 0) {
						Image s = (id > 0) ? _gFont : _gDFont;
						int[] is = (id > 0) ? _fontCoords : _dfontCoords;
						id = Math.abs(id) - 1;
						// Anchor 0 places the region's top-left corner at x, y.
						g.drawRegion(s, is[id * 4], is[id * 4 + 1], is[id * 4 + 2], is[id * 4 + 3], Sprite.TRANS_NONE, x, y, 0);
					}
					// Advances by the same width plus spacing that stringWidth summed, so right
					// and centred alignment land where they were measured.
					x += getWidth(text.charAt(i)) + _spacing;
				}
				break;
			}
		}
		
		public void reloadFont(String langSignature) {
			String fontFileName = null;
			String fontFileDesc = null;
			String dFontFileName = null;
			String dFontFileDesc = null;
			
			fontFileDesc = "g_fontbasic.ch";
			fontFileName = "g_fontbasic_219x93.png";
			// English uses only the basic sheet; each of the other listed codes adds a second
			// sheet with its own descriptor.
			if( langSignature.equals("en") ) {
			} else if( langSignature.equals("de") ) {
				dFontFileDesc = "g_fontde.ch";
				dFontFileName = "g_fontde_70x31.png";
			} else if( langSignature.equals("es") ) {
				dFontFileDesc = "g_fontes.ch";
				dFontFileName = "g_fontes_121x31.png";
			} else if( langSignature.equals("fr") ) {
				dFontFileDesc = "g_fontfr.ch";
				dFontFileName = "g_fontfr_210x31.png";
			} else if( langSignature.equals("it") ) {
				dFontFileDesc = "g_fontit.ch";
				dFontFileName = "g_fontit_131x31.png";
			} else if( langSignature.equals("pt") ) {
				dFontFileDesc = "g_fontpt.ch";
				dFontFileName = "g_fontpt_168x31.png";
			} else {	
				// Any other code switches to a system font built from
				// GameLogic.getDefaultFontParams(), whose first two entries are passed as face and
				// style.
				deinitialize();
				_font = null;
				int[] fontData = GameLogic.getDefaultFontParams();
				_font = Font.getFont(fontData[0], fontData[1], Font.SIZE_LARGE);
				_mode = FONT_SYSTEM;
				return;
			}
			
			
			// Language fonts are loaded with zero spacing.
			initFontWrapper(fontFileName, dFontFileName, fontFileDesc, dFontFileDesc, 0);
		}
	}
