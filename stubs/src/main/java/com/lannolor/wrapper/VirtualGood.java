/*
 * Stand-in for the operator portal and premium-SMS billing service: a gem pack offered for SMS.
 */
package com.lannolor.wrapper;

public class VirtualGood {
	private String _id;
	private int _quantity;

	public VirtualGood(String id, int quantity) {
		_id = id;
		_quantity = quantity;
	}

	public String getId() {
		return _id;
	}

	public int getQuantity() {
		return _quantity;
	}
}
