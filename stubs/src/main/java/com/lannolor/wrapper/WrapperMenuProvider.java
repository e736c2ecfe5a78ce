/*
 * Stand-in for the operator portal and premium-SMS billing service: the menus the local
 * WrapperController asks the game to show.
 */
package com.lannolor.wrapper;

public interface WrapperMenuProvider {
	public void createTabs(TabControl[] tabs);

	public void createMainMenu(String[] strings, ButtonControl[] bcs, WCommand[] wcs);

	public void createTextMenu(String title, ButtonControl bc, WCommand[] wcs);
}
