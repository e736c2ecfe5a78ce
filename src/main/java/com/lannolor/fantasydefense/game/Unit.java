/*
 * Abstract base for anything queued in UnitPipeline, holding its type, position and size.
 */
package com.lannolor.fantasydefense.game;

import javax.microedition.lcdui.Graphics;

public abstract class Unit{
	public int _type;
	public int _x, _y;	
	public int _width;
	public int _height;
	public abstract void draw(Graphics g);
	public abstract boolean visible();
}
