package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DefenderGroup
{
	/**
	 * Shared by every DefenderGroup instance, so clear() on any instance empties the list for all
	 * of them.
	 */
	private static Vector defenders = new Vector();

	private Defender defender;

	public static boolean usedKnight = false;
	public static boolean usedArcher = false;
	public static boolean usedSorcerer = false;
	public static boolean usedPaladin = false;
	public static boolean usedElf = false;
	public static boolean usedWarlock = false;

	public void clear()
	{
		defenders.removeAllElements();
		
		usedKnight = false;
		usedArcher = false;
		usedSorcerer = false;
		usedPaladin = false;
		usedElf = false;
		usedWarlock = false;
	}

	/**
	 * Places a defender only on an EMPTY field the player can pay for. It takes price(1) from the
	 * money and marks the tile DEFENDER. If the field is taken or the money is short, it returns
	 * false and leaves money and tile unchanged.
	 */
	public boolean addDefender(int tileX, int tileY, int type, boolean useElixir)
	{
		boolean result = false;

		if (GameTemplate.roads.getRoadTile(tileX, tileY) == Roads.EMPTY)
		{
			defender = new Defender(tileX, tileY, type, useElixir);
			if (defender.price(1) <= GameTemplate._money)
			{
				GameTemplate._money -= defender.price(1);
				
				GameTemplate.roads.setRoadTile(tileX, tileY, Roads.DEFENDER);
				defenders.addElement(defender);
				
				result = true;
				
				// Only the six defender types set a used flag; any other type is placed without one.
				switch (type)
				{
					case Defender.TYPE_KNIGHT: 	 usedKnight = true; break;
					case Defender.TYPE_ARCHER: 	 usedArcher = true; break;
					case Defender.TYPE_SORCERER: 	 usedSorcerer = true; break;
					case Defender.TYPE_PALADIN: 	 usedPaladin = true; break;
					case Defender.TYPE_ELF: 	 usedElf = true; break;
					case Defender.TYPE_WARLOCK: 	 usedWarlock = true; break;
				}
			}
		}

		return result;
	}
	
	/**
	 * Checks money only; it does not look at whether the field is empty.
	 */
	public boolean canAffordDefender(int tileX, int tileY, int type, boolean useElixir)
	{
		boolean result = false;
		
		defender = new Defender(tileX, tileY, type, useElixir);
		
		if (defender.price(1) <= GameTemplate._money)
			result = true;
		
		defender = null;
		
		return result;
	}
	
	/**
	 * The defender is not added to the list, charged or written to the tile map.
	 */
	public Defender getNewDefender(int tileX, int tileY, int type, boolean useElixir)
	{
		defender = new Defender(tileX, tileY, type, useElixir);
		
		return defender;
	}

	public boolean fieldIsEmpty(int tileX, int tileY)
	{
		return (GameTemplate.roads.getRoadTile(tileX, tileY) == Roads.EMPTY);
	}

	/**
	 * Refunds sellPrice() and sets the tile back to EMPTY. It returns false if the tile is not
	 * DEFENDER or no listed defender sits on it.
	 */
	public boolean removeDefender(int tileX, int tileY)
	{
		boolean result = false;

		if (GameTemplate.roads.getRoadTile(tileX, tileY) == Roads.DEFENDER)
		{
			for (int i = 0; i < defenders.size(); i++)
			{
				defender = (Defender) defenders.elementAt(i);

				if (defender._tileX == tileX && defender._tileY == tileY)
				{
					GameTemplate._money += defender.sellPrice();
					defenders.removeElementAt(i);
					GameTemplate.roads.setRoadTile(tileX, tileY, Roads.EMPTY);
					result = true;
					// Ends the loop right after removeElementAt, so indices shifted by the removal
					// are never used.
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns null unless the tile is marked DEFENDER, even if a defender with these coordinates is
	 * listed.
	 */
	public Defender getDefender(int tileX, int tileY)
	{
		if (GameTemplate.roads.getRoadTile(tileX, tileY) == Roads.DEFENDER)
		{
			Enumeration e = defenders.elements();

			while (e.hasMoreElements())
			{
				defender = (Defender) e.nextElement();

				if (defender._tileX == tileX && defender._tileY == tileY)
				{
					return defender;
				}
			}
		}

		return null;
	}

	public int getDefenderRange(int tileX, int tileY)
	{
		defender = getDefender(tileX, tileY);

		// 0 when no defender stands on the tile.
		return (defender != null) ? defender._range : 0;
	}

	public int getDefenderSpecialRange(int tileX, int tileY)
	{
		defender = getDefender(tileX, tileY);

		return (defender != null) ? defender._rangeSpecial : 0;
	}

	public void think()
	{
		Enumeration d = defenders.elements();

		while (d.hasMoreElements())
		{
			defender = (Defender) d.nextElement();
			defender.think();
		}
	}

	public void draw()
	{
		Enumeration e = defenders.elements();

		while (e.hasMoreElements())
		{
			defender = (Defender) e.nextElement();
			if (defender.visible())
				GameTemplate.unitPipeline.addUnit(defender);
		}
	}
	
	public void drawShadows(Graphics g)
	{
		Enumeration e = defenders.elements();

		while (e.hasMoreElements())
		{
			defender = (Defender) e.nextElement();
			if (defender.shadowVisible())
				defender.drawShadow(g);
		}
	}
}
