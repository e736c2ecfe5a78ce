/*
 * Queues Units for one frame and then draws them in screen order. The units vector is static, so
 * every UnitPipeline instance shares one list. draw sorts by y and then by x, draws each unit, and
 * empties the list, so callers must add units again every frame.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.agave.system.log.Logger;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class UnitPipeline {
	private static Vector units = new Vector();
	private static final Logger log = Logger.getLogger("UnitPipline");
	/**
	 * Scratch reference reused by switchElements and by draw.
	 */
	private Unit unit;

	public UnitPipeline() {}

	public void addUnit(Unit u) {
		units.addElement(u);
	}

	private void switchElements(int f, int s){
		unit =  (Unit) units.elementAt(f);
		
		units.setElementAt(units.elementAt(s), f);
		units.setElementAt(unit, s);
	}
	
	public void sortUnits() {
		// Exchange sort in O(n²): an element with a smaller y comes first, and ties on y are
		// broken by the smaller x. Units with equal x and y are not reordered against each other.
		for (int i = 0; i < units.size()-1; i++) {
			for (int j = i+1; j < units.size(); j++) {
				if (((Unit) units.elementAt(i))._y > ((Unit) units.elementAt(j))._y) {
					switchElements(i, j);
				}else if(((Unit) units.elementAt(i))._y == ((Unit) units.elementAt(j))._y){
					if (((Unit) units.elementAt(i))._x > ((Unit) units.elementAt(j))._x) { 
						switchElements(i, j);
					}
				}
			}
		}
	}

	public void draw(Graphics g) {
		sortUnits();
		Enumeration e = units.elements();
		while (e.hasMoreElements()) {

			unit = (Unit) e.nextElement();
			unit.draw(g);
		}
		// Emptying the list after drawing is why units must be added again before the next draw.
		clear();
	}

	public void clear() {
		units.removeAllElements();
	}
}
