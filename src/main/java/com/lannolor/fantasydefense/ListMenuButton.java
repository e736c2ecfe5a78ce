/*
 * Pairs a menu list entry's label with its Android Bitmap image.
 */
package com.lannolor.fantasydefense;

import android.graphics.Bitmap;

public class ListMenuButton {
	String label;
	Bitmap image;
	
	public ListMenuButton(String label, Bitmap image){
		this.label = label;
		this.image = image;
	}
}
