/*
 * A menu cell that shows a string as wrapped lines drawn with a FontWrapper, clipped to the cell's
 * bounds. setSize re-wraps the text to the new width and grows the cell when the lines do not fit,
 * then calls setAnchor. setAnchor turns the anchor into pixel margins from the line count and cell
 * size. draw places each line at those margins, one font height plus _interLine apart, and
 * replaceContent swaps in new text and reruns the sizing.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.menu.Cell;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class FontWrapperTextLabel extends Cell
{

	private FontWrapper _font;
	/**
	 * Holds the wrapped lines. Wrapping keeps every character, so joining the lines gives back the
	 * original string.
	 */
	private String[] _text;
	private int _interLine;
	private int _hMargin, _vMargin;
	private int _textX, _textY;
	
	public FontWrapperTextLabel( String text, FontWrapper font, int percentageWidth) {
		super(percentageWidth);
		_text = new String[] {text};
		_font = font;
		_textX = 0;
		_textY = 0;
		_interLine = 1;
	}
	
	@Override
	public void think() {
	}

	@Override
	public void onAction(int actionType) {

	}
	
	public void draw( Graphics g ) 
	{
		// The previous clip is saved here and restored at the end, so drawing after this cell is
		// not limited to its bounds.
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();
		
		g.clipRect(getX(), getY(), getWidth(), getHeight());
		
		int tmpX = getX() + _hMargin + _textX;
		int tmpY = getY() + _vMargin + _textY;
		
		for(int i=0; i<_text.length; i++) {
			// Only the horizontal anchor bits are passed, together with TOP, since vertical
			// placement is already in _vMargin.
			_font.drawString(g, _text[i].trim(), tmpX, tmpY, (getAnchorType() & (Graphics.HCENTER|Graphics.LEFT|Graphics.RIGHT)) | Graphics.TOP );
			tmpY += getFontHeight() + _interLine; 
		}
		
		g.setClip( clipX, clipY, clipW, clipH );
	}
	
	public void setAnchor( int newAnchor ) 
	{

		super.setAnchor(newAnchor);
		_vMargin = 1;
		_hMargin = 1;
		if( (getAnchorType() & Graphics.HCENTER) != 0 ) 
		{
			// With HCENTER, the x passed to drawString is the cell's middle, and FontWrapper
			// shifts each line left by half its width. RIGHT puts x at the last column.
			_hMargin = getWidth() >> 1;
		} else if( (getAnchorType() & Graphics.RIGHT) != 0 ) 
		{
			_hMargin = getWidth() - 1;
		} 
		
		if( (getAnchorType() & Graphics.VCENTER) != 0 ) 
		{
			// Example: height 40 and two lines of font height 10 with _interLine 1 give (40 - 22)
			// >> 1 = 9.
			_vMargin = (getHeight()-_text.length*(getFontHeight()+_interLine))>>1;
		} else if( (getAnchorType() & Graphics.BASELINE) != 0 ) 
		{
			// Places the block so that its last line ends just above the bottom edge.
			_vMargin = getHeight()-1-_text.length*(getFontHeight()+_interLine);
		}
	}
	
	public void setSize(int newWidth, int newHeight) 
	{
		int oldWidth = getWidth();
		int oldHeight = getHeight();
		super.setSize(newWidth, newHeight);
		String text = rollIntoString(_text);
		// Rewraps when the width changes, when the height shrinks, or when the joined text is as
		// wide as the cell or wider.
		if( oldWidth != getWidth() || oldHeight > getHeight() || getTextWidth(text) >= getWidth() ) 
		{
			_text = wrapText( text, getWidth() );
			// If the smaller of the old and new heights cannot hold the lines, the height becomes
			// lines*(font height+_interLine)+2, with -1 passed as the width. Three lines of height
			// 10 with spacing 1 give 35.
			if( Math.min(oldHeight, getHeight()) < _text.length*(getFontHeight()+_interLine) ) {
				super.setSize( -1, _text.length*(getFontHeight()+_interLine)+2);
			}
		}
		// Runs last so the margins use the final size and line count.
		setAnchor(getAnchorType());
	}
	
	private int getTextWidth( String t ) {
		return _font.stringWidth(t);
	}
	
	private int getFontHeight() {
		return _font.getHeight();
	}
	
	private String[] wrapText( String text, int len ) 
	{
		String[] ret;
		
		if ( text == null ) {
			ret = new String[0];
		} else if ( len <= 0 ) {
			ret = new String[]{ text };
		} else if ( _font.stringWidth(text) <= len &&  text.indexOf('\n') < 0 ) {
			ret = new String[]{ text };
		} else {
			char[] chars = text.toCharArray();
			Vector lines = new Vector();
			StringBuffer line = new StringBuffer();
			StringBuffer word = new StringBuffer();
			
			for ( int i = 0; i < chars.length; i++ ) {
				word.append(chars[i]);
				
				// A word ends at a space or newline and carries that char with it. The current
				// line is emitted first if adding the word would exceed len, and a newline emits
				// the line right after the word joins it.
				if (chars[i]==' ' || chars[i]=='\n') {
					if ( line.length() > 0 && _font.stringWidth(line.toString()) + _font.stringWidth(word.toString() ) > len ) {
						lines.addElement(line.toString());
						line.delete(0, line.length());
					}
					line.append(word);
					word.delete(0, word.length());
					if ( chars[i]=='\n' ) {
						lines.addElement(line.toString());
						line.delete(0, line.length());
					}
				} else if ( _font.stringWidth(word.toString()) > len ) {
					if( line.length() > 0 ) {
						lines.addElement(line.toString());
						line.delete(0, line.length());
					}
					final char lastChar = word.charAt(word.length()-1);
					word.deleteCharAt(word.length()-1);
					lines.addElement(word.toString());
					word.delete(0, word.length());
					word.append(lastChar);
				}
			}
			
			// The last word goes on the current line unless that would overflow, in which case the
			// line is emitted first.
			if( word.length() > 0 ) {
				if( _font.stringWidth(line.toString()) + _font.stringWidth(word.toString() ) > len ) 
				{
					lines.addElement(line.toString());
					line.delete(0, line.length());
				}
				line.append(word);
			}
			if ( line.length() > 0 ) {
				lines.addElement(line.toString());
			}
			ret = new String[lines.size()];
			
			int c = 0;
			final Enumeration e = lines.elements();
			while ( e.hasMoreElements() ) {
				ret[c] = (String) e.nextElement();
				c++;
			}
		}
		
		return (ret);
	}
	
	private String rollIntoString(String[] t) 
	{
		StringBuffer buff = new StringBuffer("");
		for(int i=0;i<t.length;i++)
		{
			buff.append(t[i]);
		}
		return buff.toString();
	}
	
	public void replaceContent( Object content ) {
		// Replaces all lines with the new string. It then passes the current width and -1 as the
		// height to setSize, which rewraps the text when its conditions hold, before
		// onContentChange runs.
		_text = new String[]{(String)content};
		setSize(getWidth(), -1);
		onContentChange();
	}
	
	public String toString() 
	{
		return rollIntoString(_text);
	}

}
