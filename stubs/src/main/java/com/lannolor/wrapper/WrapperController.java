/*
 * Stand-in for the operator portal and premium-SMS billing service: a plain local controller with
 * no network and no SMS. It shows a few local pages, offers gem packs that are never paid and
 * keeps the nick and language on the device only.
 */
package com.lannolor.wrapper;

import java.util.Hashtable;

import android.content.Context;

public class WrapperController {
	private static final String NOT_AVAILABLE = "This service is not available offline.";
	// Any status other than 1 means the SMS was not sent.
	private static final int SMS_FAILED = 0;

	private static WrapperController _instance;

	private WrapperMenuProvider _menuProvider;
	private WrapperEventListener _eventListener;
	private TabControl[] _tabs;
	private VirtualGood[] _virtualGoods;
	private String _nick;
	private int _language;

	private WrapperController() {
		// Tab ids equal their index; tab 0 is the Play target, -1 stays free for home.
		_tabs = new TabControl[] { new TabControl(0, "Play"), new TabControl(1, "News"),
				new TabControl(2, "Scores"), new TabControl(3, "Settings"),
				new TabControl(4, "More games"), new TabControl(5, "Social") };
		// Ids "0".."n-1" in ascending quantity, as the game uses an id as an index.
		_virtualGoods = new VirtualGood[] { new VirtualGood("0", 10), new VirtualGood("1", 25),
				new VirtualGood("2", 50), new VirtualGood("3", 100) };
		_nick = "";
	}

	public static WrapperController getWrapperController(int id, Context context) {
		if (_instance == null) {
			_instance = new WrapperController();
		}
		return _instance;
	}

	public void setWrapperMenuProvider(WrapperMenuProvider menuProvider) {
		_menuProvider = menuProvider;
	}

	public void setWrapperEventListener(WrapperEventListener eventListener) {
		_eventListener = eventListener;
	}

	/**
	 * The tabs must reach the game before the first main menu.
	 */
	public void start() {
		_menuProvider.createTabs(_tabs);
		showMainMenu();
	}

	public void quit() {
	}

	public void setLanguage(int language) {
		_language = language;
	}

	public String getNick() {
		return _nick;
	}

	public void setNick(String nick) {
		_nick = nick;
	}

	/**
	 * Tab 0 leaves the portal, -1 is home, every other tab gets a plain text page.
	 */
	public void switchTab(int id) {
		if (id == _tabs[0].getID()) {
			_eventListener.requestContinue();
		} else if (id == -1) {
			showMainMenu();
		} else {
			_menuProvider.createTextMenu(_tabs[id].getLabel(), new ButtonControl(NOT_AVAILABLE),
					new WCommand[] { new WCommand(102, "Back") });
		}
	}

	/**
	 * OK, back and cancel return to the main menu; paging, links and sending do nothing.
	 */
	public void menuAction(int id) {
		switch (id) {
		case 101:
		case 102:
		case 103:
			showMainMenu();
			break;
		}
	}

	public void menuAction(int id, boolean[] selected) {
		menuAction(id);
	}

	public void menuAction(int id, Hashtable params) {
		menuAction(id);
	}

	public String getCurrency() {
		return "";
	}

	public String getTariffForVirtualGood(String vgId) {
		return "-";
	}

	public String getTariffForScore() {
		return "-";
	}

	public VirtualGood[] getVirtualGoods() {
		return _virtualGoods;
	}

	public void sendVirtualGoodSms(String vgId, String nick) {
		_eventListener.smsNotify(SMS_FAILED);
	}

	public void sendScoreSms(int score, int type, String nick) {
		_eventListener.smsNotify(SMS_FAILED);
	}

	public void logStartedGame(int gameType, int level) {
	}

	public void logChosenPayment(int source, int item) {
	}

	public void logBoughtItem(int source, int statsId) {
	}

	public void logNotEnoughTokens() {
	}

	public String getAchievementPostImageURL(int id) {
		return null;
	}

	public String getScorePostImageURL() {
		return null;
	}

	private void showMainMenu() {
		_menuProvider.createMainMenu(new String[] { "Welcome", "Offline" },
				new ButtonControl[] { new ButtonControl("Press Play to start the game."),
						new ButtonControl(NOT_AVAILABLE) }, new WCommand[0]);
	}
}
