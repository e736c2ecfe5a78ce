/*
 * Stand-in for the operator portal and premium-SMS billing service: one tab of the portal menu.
 */
package com.lannolor.wrapper;

import java.io.Serializable;

public class TabControl implements Serializable {
	private int _id;
	private String _label;

	public TabControl(int id, String label) {
		_id = id;
		_label = label;
	}

	public int getID() {
		return _id;
	}

	public String getLabel() {
		return _label;
	}
}
