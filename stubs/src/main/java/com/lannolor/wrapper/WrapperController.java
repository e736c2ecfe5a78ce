/*
 * Stand-in for the operator portal and premium-SMS billing service: a plain local controller with
 * no network and no SMS. It asks for one of a few local operators, whose currency prices the gem
 * packs and the score SMS, shows a few local pages, a leaderboard of the nicks it has kept, the
 * profile form and recommend-by-SMS, answers every SMS as unpaid and keeps the nick and language
 * on the device only.
 */
package com.lannolor.wrapper;

import java.util.Hashtable;
import java.util.Vector;

import android.content.Context;

public class WrapperController {
	private static final String NOT_AVAILABLE = "This service is not available offline.";
	// Any status other than 1 means the SMS was not sent.
	private static final int SMS_FAILED = 0;
	// The local operators, the currency of each and the price of one premium SMS in it.
	private static final String[] OPERATORS = { "Russia", "Ukraine", "Belarus", "Azerbaijan", "Kazakhstan" };
	private static final String[] CURRENCIES = { "RUB", "UAH", "BYN", "AZN", "KZT" };
	private static final int[] SMS_PRICES = { 30, 10, 3, 2, 150 };
	// One SMS pays for this many gems; the score SMS is one SMS.
	private static final int GEMS_PER_SMS = 10;
	// The More games list: a page for each game, and the last entry ends the game.
	private static final String[] GAMES = { "Puzzle", "Racing", "Cards", "Sports", "Arcade", "Exit" };
	private static final int[] GAME_ICONS = { 0x03, 0x04, 0x08, 0x09, 0x0a, 0x0b };
	private static final int ROWS_PER_PAGE = 5;
	// The keys of the profile form's mail, password, nick and newsletter, and of the phone number.
	private static final String[] PROFILE_KEYS = { "mail", "password", "nick", "newsletter" };
	private static final String NUMBER_KEY = "number";

	private static WrapperController _instance;

	private WrapperMenuProvider _menuProvider;
	private WrapperEventListener _eventListener;
	private TabControl[] _tabs;
	private VirtualGood[] _virtualGoods;
	private String _nick;
	private int _language;
	private int _operator = -1;
	private boolean _gamesShown;
	// The flags of the last pick and what they held then: the game's list keeps earlier picks set.
	private boolean[] _picks;
	private boolean[] _picked;
	private String[] _profile = { "", "", "", "false" };
	// {nick, games played} of each nick the portal has kept, most games first.
	private Vector _players = new Vector();
	private int _page;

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
	 * The tabs must reach the game before the first main menu; until an operator is chosen the
	 * operators dialog follows.
	 */
	public void start() {
		_menuProvider.createTabs(_tabs);
		showMainMenu();
		if (_operator < 0) {
			_menuProvider.createListMenu("Choose your operator", null, OPERATORS, true,
					new WCommand[] { new WCommand(101, "OK"), new WCommand(103, "Cancel") });
		}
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
		keepScore();
		_nick = nick;
	}

	/**
	 * Tab 0 leaves the portal, -1 is home; Scores, Settings, More games and Social have their
	 * pages, every other tab a plain text page.
	 */
	public void switchTab(int id) {
		_gamesShown = false;
		switch (id) {
		case 0:
			_eventListener.requestContinue();
			break;
		case -1:
			showMainMenu();
			break;
		case 2:
			_page = 0;
			showLeaderboard();
			break;
		case 3:
			_profile[2] = _nick;
			_menuProvider.createUserForm(_tabs[3].getLabel(),
					new String[] { "E-mail", "Password", "Nick", "Newsletter" }, _profile, null,
					new WCommand[] { new WCommand(107, "Save") }, PROFILE_KEYS);
			break;
		case 4:
			_gamesShown = true;
			_menuProvider.createListMenu(_tabs[4].getLabel(), GAME_ICONS, GAMES, false,
					new WCommand[] { new WCommand(101, "OK") });
			break;
		case 5:
			_menuProvider.createRecommendMenu(_tabs[5].getLabel(), "Phone number",
					"Try this game on your phone!", new WCommand[] { new WCommand(107, "Send") }, NUMBER_KEY);
			break;
		default:
			showTextPage(_tabs[id].getLabel());
		}
	}

	/**
	 * OK, back and cancel return to the main menu; next and previous page through the
	 * leaderboard; links do nothing.
	 */
	public void menuAction(int id) {
		switch (id) {
		case 101:
		case 102:
		case 103:
			showMainMenu();
			break;
		case 104:
		case 105:
			_page += id == 104 ? 1 : -1;
			showLeaderboard();
			break;
		}
	}

	/**
	 * A pick in the More games list opens its page or ends the game; any other pick is an
	 * operator.
	 */
	public void menuAction(int id, boolean[] selected) {
		int row = 0;
		while (row < selected.length - 1 && (!selected[row] || (selected == _picks && _picked[row]))) {
			row++;
		}
		_picks = selected;
		_picked = (boolean[]) selected.clone();
		if (!_gamesShown) {
			_operator = row;
		} else if (row == GAMES.length - 1) {
			_eventListener.requestQuit();
		} else {
			showTextPage(GAMES[row]);
		}
	}

	/**
	 * The recommend form's number is never sent: the SMS fails. The profile form keeps what was
	 * entered, its nick too.
	 */
	public void menuAction(int id, Hashtable params) {
		if (params.containsKey(NUMBER_KEY)) {
			_menuProvider.createProgressBar("Sending SMS...", new WCommand[0]);
			_eventListener.smsNotify(SMS_FAILED);
		} else {
			for (int i = 0; i < _profile.length; i++) {
				_profile[i] = params.get(PROFILE_KEYS[i]).toString();
			}
			setNick(_profile[2]);
			_menuProvider.showPopup(_tabs[3].getLabel(), "Your profile has been saved.",
					new WCommand[] { new WCommand(101, "OK") });
		}
	}

	/**
	 * Null until an operator is chosen.
	 */
	public String getCurrency() {
		return _operator < 0 ? null : CURRENCIES[_operator];
	}

	public String getTariffForVirtualGood(String vgId) {
		int quantity = _virtualGoods[Integer.parseInt(vgId)].getQuantity();
		return String.valueOf(SMS_PRICES[_operator] * quantity / GEMS_PER_SMS);
	}

	public String getTariffForScore() {
		return String.valueOf(SMS_PRICES[_operator]);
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
		_gamesShown = false;
		_menuProvider.createMainMenu(new String[] { "Welcome", "Offline" },
				new ButtonControl[] { new ButtonControl("Press Play to start the game."),
						new ButtonControl(NOT_AVAILABLE) }, new WCommand[0]);
	}

	private void showTextPage(String title) {
		_menuProvider.createTextMenu(title, new ButtonControl(NOT_AVAILABLE),
				new WCommand[] { new WCommand(102, "Back") });
	}

	/**
	 * The current nick's row gets the games played so far and moves up past the rows with fewer.
	 */
	private void keepScore() {
		if (_nick.length() == 0) {
			return;
		}
		for (int i = 0; i < _players.size(); i++) {
			if (((Object[]) _players.elementAt(i))[0].equals(_nick)) {
				_players.removeElementAt(i);
				break;
			}
		}
		int games = _eventListener.gamesPlayed();
		int i = 0;
		while (i < _players.size() && ((Integer) ((Object[]) _players.elementAt(i))[1]).intValue() >= games) {
			i++;
		}
		_players.insertElementAt(new Object[] { _nick, Integer.valueOf(games) }, i);
	}

	/**
	 * One page of rows; next and previous are offered where there is such a page.
	 */
	private void showLeaderboard() {
		keepScore();
		int from = _page * ROWS_PER_PAGE;
		int count = Math.min(ROWS_PER_PAGE, _players.size() - from);
		String[] ranks = new String[count];
		String[] nicks = new String[count];
		String[] scores = new String[count];
		for (int i = 0; i < count; i++) {
			Object[] row = (Object[]) _players.elementAt(from + i);
			ranks[i] = String.valueOf(from + i + 1);
			nicks[i] = (String) row[0];
			scores[i] = row[1].toString();
		}
		Vector commands = new Vector();
		if (from + count < _players.size()) {
			commands.addElement(new WCommand(104, "Next"));
		}
		if (_page > 0) {
			commands.addElement(new WCommand(105, "Previous"));
		}
		WCommand[] wcs = new WCommand[commands.size()];
		commands.copyInto(wcs);
		_menuProvider.createLeaderboard(_tabs[2].getLabel(), _players.size(), ranks, nicks, scores, wcs);
	}
}
