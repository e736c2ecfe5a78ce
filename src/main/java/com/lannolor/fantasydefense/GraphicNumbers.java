/*
 * Draws numbers from one sprite sheet of equal-width glyphs: frames 0 to 9 are digits, and frames
 * 10 to 12 are '+', '%' and ':'. The constructor loads the sheet and unLoadGraphicNumbers releases
 * it; after that, every method fails on the null sprite. Both drawNumber forms take a Graphics
 * anchor mask and shift the glyphs so that x, y is the left, center or right edge and the top,
 * middle or bottom.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.ui.Sprite;

import javax.microedition.lcdui.Graphics;

public class GraphicNumbers {
	public Sprite numbersSprite;
	
	public GraphicNumbers(){
		numbersSprite = GameLogic.loadSprite(241);
	}
	
	public void unLoadGraphicNumbers(){
		GameLogic.disposeImage(241);
		numbersSprite = null;
	}
	
	public int getHeight(){
		return numbersSprite.getHeight();
	}
	
	/**
	 * Counts the digits of the absolute value, with zero counting as one digit. Example: 305 gives
	 * 3 glyph widths. A minus sign is not counted.
	 */
	public int getWidth(int number){
		int no = Math.abs(number);
		int dlugosc = 0;
		
		while(no>0 || dlugosc == 0){
			no /= 10;
			dlugosc++;
		}
		
		return numbersSprite.getWidth()*dlugosc;
	}
	
	/**
	 * Draws characters left to right. Any character other than a digit, '+', '%' or ':' makes
	 * Integer.parseInt throw NumberFormatException. Without HCENTER, glyph i sits at x minus
	 * (length - 1) widths plus shiftX, so RIGHT ends the text at x and the default anchor starts
	 * it at x.
	 */
	public void drawNumber(Graphics g, String number, int x, int y, int hAnchor){
		int shiftX = 0;
		int shiftY = 0;
		
		shiftX = number.length();
		shiftX *= numbersSprite.getWidth();
		if((hAnchor & Graphics.HCENTER) != 0){
			shiftX = -shiftX/2;
		}else if((hAnchor & Graphics.RIGHT) != 0){
			shiftX = -numbersSprite.getWidth();
		}else{
			shiftX -= numbersSprite.getWidth();
		}
		
		if((hAnchor & Graphics.VCENTER) != 0){
			shiftY = -numbersSprite.getHeight()/2;
		}else if((hAnchor & Graphics.BOTTOM) != 0){
			shiftY = -numbersSprite.getHeight();
		}
		
		for(int i=0; i<number.length(); i++){
			if(number.charAt(i) == '+'){
				numbersSprite.setFrame(10);	
			}else if(number.charAt(i) == '%'){
				numbersSprite.setFrame(11);	
			}else if(number.charAt(i) == ':'){
				numbersSprite.setFrame(12);	
			}else{
				numbersSprite.setFrame(Integer.parseInt(String.valueOf(number.charAt(i))));
			}
			
			if((hAnchor & Graphics.HCENTER) != 0){
				numbersSprite.setPosition(((numbersSprite.getWidth()*i)+x)+shiftX, y+shiftY);
				numbersSprite.paint(g);
			}else{
				numbersSprite.setPosition((((numbersSprite.getWidth()*i)+x)-((number.length()-1)*numbersSprite.getWidth()))+shiftX, y+shiftY);
				numbersSprite.paint(g);
			}
			
			
		}
	}
	
	
	/**
	 * Draws digits from the last one leftwards: glyph i sits at x minus i widths plus shiftX.
	 * shiftX starts at (digits - 1) widths, so the default anchor puts the first digit at x, and
	 * the sign is dropped. Example: 305 left-anchored at x 50 with 8-wide glyphs gives shiftX 16,
	 * so 5 is drawn at 66, 0 at 58 and 3 at 50.
	 */
	public void drawNumber(Graphics g, int number, int x, int y, int hAnchor){
		int no = Math.abs(number);
		int dlugosc = 0;
		int shiftY = 0;
		int shiftX = 0;
		
		while(no>0 || dlugosc == 0){
			no /= 10;
			dlugosc++;
		}
		dlugosc--;
		
		shiftX = dlugosc*numbersSprite.getWidth();
		if((hAnchor & Graphics.HCENTER) != 0){
			shiftX = shiftX/2 - numbersSprite.getWidth()/2;
		}else if((hAnchor & Graphics.RIGHT) != 0){
			shiftX = -numbersSprite.getWidth();
		}
		
		if((hAnchor & Graphics.VCENTER) != 0){
			shiftY = -numbersSprite.getHeight()/2;
		}else if((hAnchor & Graphics.BOTTOM) != 0){
			shiftY = -numbersSprite.getHeight();
		}

		no = Math.abs(number);
		int i=0;
		
		// The i == 0 test makes a value of 0 draw a single 0 glyph.
		while(no>0 || i == 0){
			
			numbersSprite.setFrame( no % 10);
			numbersSprite.setPosition((x-(numbersSprite.getWidth()*i))+shiftX, y+shiftY);
			numbersSprite.paint(g);
			
			no /= 10;		//usuwamy ostatnia cyfre
			i++;
			
		}
		
	}
	

}
