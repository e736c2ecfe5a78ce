/*
 * Stand-in for the operator portal and premium-SMS billing service: the menus the local
 * WrapperController asks the game to show.
 */
package com.lannolor.wrapper;

public interface WrapperMenuProvider {
	public void createTabs(TabControl[] tabs);

	public void createMainMenu(String[] strings, ButtonControl[] bcs, WCommand[] wcs);

	public void createTextMenu(String title, ButtonControl bc, WCommand[] wcs);

	public void createListMenu(String title, int[] iconsID, String[] labels, boolean forceNativeMenu, WCommand[] wcs);

	public void createLeaderboard(String title, int size, String[] ranks, String[] nicknames, String[] scores,
			WCommand[] wcs);

	public void createUserForm(String title, String[] fieldNames, String[] fieldValues, int[] fieldTypes,
			WCommand[] wcs, String[] extras);

	public void createRecommendMenu(String titleString, String numberFieldLabel, String smsText, WCommand[] wcs,
			String param);

	public void createProgressBar(String message, WCommand[] wcs);

	public void showPopup(String title, String message, WCommand[] wcs);
}
