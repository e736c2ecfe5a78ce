/*
 * Holds the level's scenery objects and marks their footprints in the road grid as OBJECT.
 * addObject checks the anchor tile before placing an object, while castle types are not stored and
 * only set the castle's tile. Floor objects are painted straight onto the Graphics, and all others
 * are handed to the unit pipeline.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ObjectsGroup
{
	private static Vector objects = new Vector();
	private ObjectDrawn object;

	public void clear()
	{
		objects.removeAllElements();
	}

	public boolean addObject(int type, int tileX, int tileY)
	{
		boolean result = false;

		// Castle types only record the castle tile, one row below the given one, and return true
		// without checking or marking the grid.
		if (type == ObjectDrawn.TYPE_CASTLE
		|| type == ObjectDrawn.TYPE_CASTLE_THEME2
		|| type == ObjectDrawn.TYPE_CASTLE_THEME3)
		{
			GameTemplate.myCastle._castleTileX = tileX;
			GameTemplate.myCastle._castleTileY = tileY + 1;
			result = true;
		}
		else
		{
			if (GameTemplate.roads.getRoadTile(tileX, tileY) == Roads.EMPTY)
			{
				object = new ObjectDrawn(tileX, tileY, type);

				// Floor types keep their tile EMPTY, so it stays free for building.
				if (!(type == ObjectDrawn.TYPE_FLOWERSW1
					|| type == ObjectDrawn.TYPE_FLOWERSW2
					|| type == ObjectDrawn.TYPE_FLOWERSW3
					|| type == ObjectDrawn.TYPE_FLOWERSW4
					|| type == ObjectDrawn.TYPE_LAVA1_THEME3
					|| type == ObjectDrawn.TYPE_LAVA2_THEME3
					|| type == ObjectDrawn.TYPE_LAVA3_THEME3
					|| type == ObjectDrawn.TYPE_LAVA4_THEME3
					|| type == ObjectDrawn.TYPE_DOTS1
					|| type == ObjectDrawn.TYPE_DOTS2
					|| type == ObjectDrawn.TYPE_DOTS3
					|| type == ObjectDrawn.TYPE_DOTS4))
					GameTemplate.roads.setRoadTile(tileX, tileY, Roads.OBJECT);

				//3x1 objects
				if (type == ObjectDrawn.TYPE_LEAVESBIG)
				{
					// Footprints extend to the right of the anchor. Only the anchor was checked
					// for EMPTY, so the extra tiles become OBJECT whatever they held before.
					for (int i = 0; i < 3; i++)
						GameTemplate.roads.setRoadTile(tileX + i, tileY, Roads.OBJECT);
				}

				//2x1 objects
				if (type == ObjectDrawn.TYPE_SKULL_STONE1 || type == ObjectDrawn.TYPE_ROCK2 || type == ObjectDrawn.TYPE_LAVALAKE_THEME3 || type == ObjectDrawn.TYPE_ROCK4_THEME3 || type == ObjectDrawn.TYPE_PLANT1 || type == ObjectDrawn.TYPE_PLANT2)
				{
					GameTemplate.roads.setRoadTile(tileX + 1, tileY, Roads.OBJECT);
				}

				//3x2 objects
				if (type == ObjectDrawn.TYPE_ROCK1 || type == ObjectDrawn.TYPE_ROCK3_THEME3)
				{
					// 3x2 objects cover columns tileX to tileX+2 in the anchor row and in the row
					// above it.
					for (int i = 0; i < 3; i++)
						for (int j = -1; j <= 0; j++)
							GameTemplate.roads.setRoadTile(tileX + i, tileY + j, Roads.OBJECT);
				}

				objects.addElement(object);

				result = true;
			}
		}

		return result;
	}

	public void drawFloorObjects(Graphics g)
	{
		Enumeration e = objects.elements();

		while (e.hasMoreElements())
		{
			object = (ObjectDrawn) e.nextElement();
			if (object.visible() && object.isFloor())
				object.draw(g);
		}
	}

	public void draw()
	{
		Enumeration e = objects.elements();

		while (e.hasMoreElements())
		{
			object = (ObjectDrawn) e.nextElement();
			if (object.visible() && !object.isFloor())
				GameTemplate.unitPipeline.addUnit(object);
		}
	}
}
