/*
 * Stand-in for the operator portal and premium-SMS billing service: a menu command (id and label).
 */
package com.lannolor.wrapper;

import java.io.Serializable;

public class WCommand implements Serializable {
	public int id;
	public String name;

	public WCommand(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
