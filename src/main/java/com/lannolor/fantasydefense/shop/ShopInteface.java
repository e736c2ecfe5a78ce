/*
 * Contract for a shop screen: loading and releasing sprites, per-frame draw and think, and key and
 * pointer input.
 */
package com.lannolor.fantasydefense.shop;

import javax.microedition.lcdui.Graphics;

public interface ShopInteface {

	public void initSprites();
	public void disposeSprites();
	
	public void draw(Graphics g);
	public void think();
	
	// input handling
	public void keyPressed(int keyCode);
	public void pointerPressed(int x , int y);
	public void pointerReleased(int x , int y);
	public void pointerDragged(int x , int y);
}
