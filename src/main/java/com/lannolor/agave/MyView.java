package com.lannolor.agave;

/**
 * A view that Main.showDialog and hideDialog show or hide on the UI thread.
 */
public interface MyView {
	public void showMe();

	public void hideMe();
}
