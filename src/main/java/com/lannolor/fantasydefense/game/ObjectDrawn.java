/*
 * Represents one scenery object on the tile map. The constructor turns tile coordinates into a
 * pixel position on a grid where each row is shifted left, reads the sprite size for the active
 * theme and marks ground-level decorations as floor. draw() positions and paints that theme's
 * shared sprite from GameTemplate.objects and adds animated bubbles for the lava lake. visible()
 * lets ObjectsGroup skip objects outside the screen.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.agave.system.log.Logger;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;

import javax.microedition.lcdui.Graphics;

public class ObjectDrawn extends Unit
{
	public static final int THEME_NONE 	= 0;
	public static final int THEME_GRASS 		= 15;
	public static final int THEME_ICE 		= 16;
	public static final int THEME_LAVA 		= 17;
	
	public static final int 	TYPE_ROCK1		= 30, //object indices
	TYPE_ROCK2		= 31,
	TYPE_STONE1		= 32,
	TYPE_SKULL_STONE1	= 33,
	TYPE_TREE1		= 34,
	TYPE_ROSE1		= 35,
	TYPE_ROSE2 		= 36, 	
	TYPE_FLOWERSW1	= 37,
	TYPE_FLOWERSW2	= 38,
	TYPE_FLOWERSW3	= 39,
	TYPE_FLOWERSW4	= 40,
	TYPE_CASTLE 	= 41,
	TYPE_LEAVESBIG	= 50,
	TYPE_PLANT1		= 51,
	TYPE_MUSHROOM2	= 52,
	TYPE_PLANT2		= 53,
	TYPE_MUSHROOM1	= 54,
	TYPE_PEBBLES	= 55,
	TYPE_LEAVESSMALL= 56,
	TYPE_DOTS1		= 57,
	TYPE_DOTS2		= 58,
	TYPE_DOTS3		= 59,
	TYPE_DOTS4		= 60,

	TYPE_CASTLE_THEME2 	= 61,

	TYPE_ROCK3_THEME3 		= 70,
	TYPE_ROCK4_THEME3 		= 71,
	TYPE_GRAVESTONE_THEME3 	= 72,
	TYPE_LAVALAKE_THEME3   	= 73,
	TYPE_TREE3_THEME3 		= 74,
	TYPE_SKULL_THEME3 		= 75,
	TYPE_PLANT3_THEME3 		= 76,
	TYPE_LAVA1_THEME3		= 77,
	TYPE_LAVA2_THEME3		= 78, 	
	TYPE_LAVA3_THEME3		= 79,
	TYPE_LAVA4_THEME3		= 80,
	
	TYPE_CASTLE_THEME3 	= 81;

	private static final transient Logger log = Logger.getLogger("Object");
	private boolean _isFloor;

	/**
	 * Scratch offsets shared by all instances; draw() resets both at the start of every call.
	 */
	private static int drawBiasX, drawBiasY;
	public int _tileX, _tileY;

	public ObjectDrawn(int tileX, int tileY, int type)
	{
		_tileX = tileX;
		_tileY = tileY;

		// Each row down shifts the object left by TILE_OFFSET, so tile (2,1) lands at x =
		// 2*TILE_WIDTH - TILE_OFFSET.
		_x = tileX * GameTemplate.TILE_WIDTH - tileY * GameTemplate.TILE_OFFSET;
		_y = tileY * GameTemplate.TILE_HEIGHT;

		_type = type;

		// A sprite's index is its type minus the first type of the theme's block, e.g. TYPE_ROSE1
		// gives 35 - 30 = 5 under grass and TYPE_PEBBLES gives 55 - 50 = 5 under ice; under any
		// other theme, width and height are not set here.
		if (GameTemplate._theme == THEME_GRASS)
		{
			_width = GameTemplate.objects[type - TYPE_ROCK1].getWidth();
			_height = GameTemplate.objects[type - TYPE_ROCK1].getHeight();
		}
		else if (GameTemplate._theme == THEME_ICE)
		{
			_width = GameTemplate.objects[type - TYPE_LEAVESBIG].getWidth();
			_height = GameTemplate.objects[type - TYPE_LEAVESBIG].getHeight();
		}
		else if (GameTemplate._theme == THEME_LAVA)
		{
			_width = GameTemplate.objects[type - TYPE_ROCK3_THEME3].getWidth();
			_height = GameTemplate.objects[type - TYPE_ROCK3_THEME3].getHeight();
		}

		// Flowers, dots and lava patches are floor objects, which ObjectsGroup paints directly
		// instead of adding them to the unit pipeline.
		if (type == TYPE_FLOWERSW1 || type == TYPE_FLOWERSW2 || type == TYPE_FLOWERSW3 || type == TYPE_FLOWERSW4
			|| type == TYPE_LAVA1_THEME3 || type == TYPE_LAVA2_THEME3 || type == TYPE_LAVA3_THEME3 || type == TYPE_LAVA4_THEME3 
			|| type == TYPE_DOTS1 || type == TYPE_DOTS2 || type == TYPE_DOTS3 || type == TYPE_DOTS4)
			_isFloor = true;
		else
			_isFloor = false;
	}

	public void draw(Graphics g)
	{
		drawBiasX = 0;
		drawBiasY = 0;

		// Every type except the two roses and TREE1 is drawn 24 pixels lower.
		if (_type != TYPE_ROSE1 && _type != TYPE_ROSE2 && _type != TYPE_TREE1)
			drawBiasY = 24;
		
		// These sprites move left by 30% of their width, so a 40-pixel sprite moves 12 left;
		// PLANT2 below moves right by 20%, which is 8 pixels at the same width.
		if (_type == TYPE_TREE3_THEME3 || _type == TYPE_MUSHROOM1 || _type == TYPE_MUSHROOM2 || _type == TYPE_LEAVESSMALL || _type == TYPE_PLANT3_THEME3)
			drawBiasX -= (_width * 3) / 10;
		
		if (_type == TYPE_PLANT2)
			drawBiasX += (_width * 2) / 10;

		if (GameTemplate._theme == THEME_GRASS)
		{
			// The sprite's top sits _height above the tile's y plus the biases and 24, which keeps
			// its lower edge at a fixed offset from the tile; the 12 and 24 match the margins in
			// visible().
			GameTemplate.objects[_type - TYPE_ROCK1].setPosition(_x + drawBiasX + GameTemplate.viewX + 12,
				_y + drawBiasY + GameTemplate.viewY - _height + 24);
			GameTemplate.objects[_type - TYPE_ROCK1].setFrame(0);
			GameTemplate.objects[_type - TYPE_ROCK1].paint(g);
		}
		else if (GameTemplate._theme == THEME_ICE)
		{
			GameTemplate.objects[_type - TYPE_LEAVESBIG].setPosition(_x + drawBiasX + GameTemplate.viewX + 12,
				_y + drawBiasY + GameTemplate.viewY - _height + 24);
			GameTemplate.objects[_type - TYPE_LEAVESBIG].setFrame(0);
			GameTemplate.objects[_type - TYPE_LEAVESBIG].paint(g);
		}
		else if (GameTemplate._theme == THEME_LAVA)
		{
			GameTemplate.objects[_type - TYPE_ROCK3_THEME3].setPosition(_x + drawBiasX + GameTemplate.viewX + 12,
				_y + drawBiasY + GameTemplate.viewY - _height + 24);
			GameTemplate.objects[_type - TYPE_ROCK3_THEME3].setFrame(0);
			GameTemplate.objects[_type - TYPE_ROCK3_THEME3].paint(g);
		}
		
			if (_type == TYPE_LAVALAKE_THEME3)
				drawBubbles(g);
	}

	public void drawBubbles(Graphics g)
	{
		// A 16-step cycle of the global iteration counter drives three bubbles, each shifted in
		// phase (by 4, then by a further 6) and rising as its step grows.
		int frame = GameTemplate.getIter() % 16;

		// Steps 0 to 6 show animation frame 0, steps 7 to 10 show frame 1, steps 11 to 14 show
		// frame 2 and step 15 shows frame 3.
		GameTemplate.bubblesAnim.setFrame(Math.max(0, (frame - 3) / 4));
		// This bubble starts at three quarters of the width and drifts up by height*step/5 and
		// left by height*step/12 as the step grows.
		GameTemplate.bubblesAnim.setPosition(_x + GameTemplate.viewX + 12 + (_width* 3) / 4 - GameTemplate.bubblesAnim.getHeight() * frame / 12,
											 _y + GameTemplate.viewY + 24 - GameTemplate.bubblesAnim.getHeight() * frame / 5);
		GameTemplate.bubblesAnim.paint(g);

		frame = (frame + 4) % 16;
		GameTemplate.bubblesAnim.setFrame(Math.max(0, (frame - 3) / 4));
		GameTemplate.bubblesAnim.setPosition(_x + GameTemplate.viewX + 12 + _width / 2,
											 _y + GameTemplate.viewY + 24 - GameTemplate.bubblesAnim.getHeight() * frame / 6);
		GameTemplate.bubblesAnim.paint(g);

		frame = (frame + 6) % 16;
		GameTemplate.bubblesAnim.setFrame(Math.max(0, (frame - 3) / 4));
		GameTemplate.bubblesAnim.setPosition(_x + GameTemplate.viewX + 12 + _width / 4 + GameTemplate.bubblesAnim.getHeight() * frame / 16,
											 _y + GameTemplate.viewY + 24 - GameTemplate.bubblesAnim.getHeight() * frame / 7);
		GameTemplate.bubblesAnim.paint(g);
	}

	public boolean isFloor()
	{
		return _isFloor;
	}

	/**
	 * Screen-bounds test that uses the same 12 and 24 offsets as draw() and lets the object reach
	 * 48 pixels below its tile's y.
	 */
	public boolean visible()
	{
		return (_x + GameTemplate.viewX + _width + 12 >= 0 &&
			_y + GameTemplate.viewY + 48 >= 0 &&
			_x + GameTemplate.viewX + 12 <= GameLogic.width &&
			_y + GameTemplate.viewY - _height + 24 <= GameLogic.height);
	}
}
