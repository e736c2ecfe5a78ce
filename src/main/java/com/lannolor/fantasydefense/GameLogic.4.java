package com.lannolor.fantasydefense;

import com.lannolor.agave.IData;
import com.lannolor.agave.ISound;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.log.ILoggerListener;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.agave.system.sound.ISoundListener;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.Cheat;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;
import javax.microedition.lcdui.Image;

/**
 * Main controller: names states, builds and titles menus, writes the default records and routes
 * pointer input to the screen that is active.
 */
public class GameLogic extends MainLogic implements ISoundListener,
		ISMSListener, IHttpListener, ILoggerListener ,WrapperEventListener,WrapperMenuProvider{
	private static ISound _player;

	public static int languageCount;

	public static WorldMap worldMap;

	public static String version = "1.0.0";

	private static final Logger log = Logger.getLogger("GameLogic");

	public static int KEY_MARGIN = 10;

	private Achievements achievements;
	private Cheat cheat;
	int currSelected;
	private DailyReward dailyReward;
	private IGame game;
	private int gameMode;
	private Container helpContainer;
	private Highscores highscores;
	int iconHeight;
	int iconWidth;
	private Container menu;
	int menuCols;
	Image[] menuIconsImg;
	int menuRows;
	private Nick nick;
	private ShopManager shopManager;
	Container wMenu;
	int wMenuType;
	private Container windowMenu;
	private int worldSpriteHeight;
	private int worldSpriteWidth;
	private int worldSpriteX;

	@SuppressWarnings("unused")
	private String _message;

	private boolean quickMenu;

	private IData _gdata;

	@Override
	public void notifySmsReceived(String address, String data) {
		log.debug("notifySmsReceived: address=" + address + " data=" + data);
		_message = "Addres: " + address + ". " + data;
		// The sms text is kept in _message before the state is pushed.
		pushState(22, 125);
	}

	@Override
	public void notifyHttpResponse(int id, int responseCode, String responseString) {
		log
				.debug("notifyHttpResponse: status=" + id + " , code="
						+ responseCode + " , data=" + responseString);
		_message = "Code = " + responseCode;
		changeState(21, 105, 0, false);
	}

	@Override
	public void dataDownloaded(int dataLength, int currentStatus) {
	}

	@Override
	public String getStateName(int state) {

		String name;
		switch (state) {
		case 0:
			name = "STATE_LOADING";
			break;

		case 1:
			name = "APPLICATION RUN";
			break;
		case 2:
			name = "APPLICATION INTERRUPT";
			break;
		case 3:
			name = "APPLICATION LANDSCAPE";
			break;
		case 4:
			name = "APPLICATION DEBUG";
			break;

		case 11:
			name = "STATE_INIT";
			break;
		case 12:
			name = "STATE_START";
			break;
		case 13:
			name = "STATE LANGUAGE";
			break;
		case 14:
			name = "STATE_QUESTION";
			break;
		case 15:
			name = "STATE_LOGO";
			break;
		case 16:
			name = "STATE_SPLASH";
			break;
		case 17:
			name = "STATE_MENU";
			break;
		case 18:
			name = "STATE_GAME";
			break;
		default:
			// Unknown states fall back to their number, so the result is never null.
			name = String.valueOf(state);
			break;
		}
		return name;
	}

	private void initMenu() {
		makeMenu(31, new int[] { 32, 202, 44, 33, 45 });
		addMenuEntry(31, 50, 4);

		makeMenu(32, new int[] { 206 });
		makeMenu(207, new int[] { 204, 205, 256 });
		makeMenu(205, new int[] { 257, 258, 259 });
		makeMenu(204, buildCampaignMenu());

		makeMenu(262, buildCampaignWorld1Menu());
		makeMenu(263, buildCampaignWorld2Menu());
		makeMenu(264, buildCampaignWorld3Menu());

		makeMenu(202, new int[] { 208, 209, 135, 35 });
		makeMenu(251, new int[] { 252, 253, 254});
		makeMenu(201, new int[] { 212, 213, 216, 214, 215 });
		makeMenu(203, new int[] { 212, 213, 216, 215 });

		addMenuEntry(44, 46, -1);
		addMenuEntry(44, 48, -1);

		// The language entry appears only when there is more than one language to choose from.
		if (languageCount > 1) {
			addMenuEntry(44, 47, -1);
		}

	}

	/**
	 * Replace templates with variables. Like [Ver] with current version.
	 */
	@Override
	public void replaceTemplates() {
		log.debug("replace templates");
		// Replaces the [Ver] template in string 34 with version.
		strings[34] = replaceKeyString(
				strings[34], "[Ver]", version);
	}

	/**
	 * Menu 32 is built with only entry 206. While it still has one entry, 207 is added at index 0
	 * once a nick exists; otherwise 207 is removed when the nick is empty.
	 */
	public void addOrRemoveMenuEntryInCampaignMenu() {
		String[] campaignMenuOptions = getOptionsMenu(32);
		if (campaignMenuOptions.length == 1) {
			addMenuEntryToCampaignMenu(nick.isNickCreated());
		} else {
			removeMenuEntryFromCampaignMenu(nick.isNickEmpty());
		}
	}
		
	public void addMenuEntryToCampaignMenu(boolean conditional) {
		if (conditional) {
			// Menu 32 is reloaded so the visible options match the changed entry list.
			addMenuEntry(32, 207, 0);
			loadMenu(32);
		}
	}

	public void removeMenuEntryFromCampaignMenu(boolean conditional) {
		if (conditional) {
			delMenuEntry(207);
			loadMenu(32);
		}
	}

	@Override
	public String[] getOptionsMenu(int menu) {
		return super.getOptionsMenu(menu);
	}
	
	@Override
	public String getNameMenu(int menu) {
		// Ids not listed return null.
		String name = null;
		switch (menu) {
		case 31:
			name = strings[12];
			break;
		case 32:
			name = strings[0];
			break;
		case 33:
			name = strings[107];
			break;
		case 34:
			name = strings[5];
			break;
		case 35:
			name = strings[6];
			break;
		case 36:
			name = strings[47];
			break;
		case 37:
			name = strings[48];
			break;
		case 38:
			name = strings[32];
			break;
		case 40:
			name = strings[105];
			break;
		case 41:
			name = strings[47];
			break;
		case 42:
			name = strings[48];
			break;
		case 43:
			name = strings[50];
			break;
		case 44:
			name = strings[14];
			break;
		case 45:
			name = strings[7];
			break;
		case 46:
			name = strings[13];
			break;
		case 47:
			name = strings[4];
			break;
		case 48:
			// The label includes the current sound state, so the menu must be reloaded after sound
			// is toggled to show the new state.
			name = strings[3] + " "
					+ (_player.isEnabled() ? strings[16] : strings[17]);
			break;
		case 50:
			name = strings[116];
			break;
		case 61:
			name = strings[58];
			break;
		case 62:
			name = strings[10];
			break;
		case 63:
			name = strings[11];
			break;
		case 64:
			name = strings[3] + " "
					+ (_player.isEnabled() ? strings[16] : strings[17]);
			break;
		case 65:
			name = strings[12];
			break;
		case 135:
			name = strings[344];
			break;
		case 201:
		case 203:
			name = strings[103];
			break;
		case 202:
			name = strings[106];
			break;
		case 204:
			name = strings[104];
			break;
		case 205:
			name = strings[105];
			break;
		case 206:
			name = strings[108];
			break;
		case 207:
			name = strings[10];
			break;
		case 208:
			name = strings[109];
			break;
		case 209:
			name = strings[110];
			break;
		case 211: // world map menu
			name = worldMap.getWorldMapName();
			break;
		case 212:
			name = strings[113];
			break;
		case 213:
			name = strings[114];
			break;
		case 214:
			name = strings[115];
			break;
		case 215:
			name = strings[12];
			break;
		case 216:
			name = getMenuAudioOptionName(_player.isEnabled());
			break;
		case 217:
			name = strings[117];
			break;
		case 218:
		case 219:
		case 220:
		case 221:
		case 222:
		case 223:
		case 224:
		case 225:
		case 226:
		case 227:
		case 228:
		case 229:
		case 230:
		case 231:
		case 232:
		case 233:
		case 234:
		case 235:
		case 236:
		case 237:
		case 238:
			// levels are numbered from 1
			name = strings[271] + " " + Integer.toString(menu - 218 + 1);
			break;
		case 239:
			name = strings[118];
			break;
		case 240:
			name = strings[119];
			break;
		case 241:
			name = strings[120];
			break;
		case 242:
			name = strings[121];
			break;
		case 243:
			name = strings[122];
			break;
		case 244:
			name = strings[123];
			break;
		case 245:
			name = strings[124];
			break;
		case 246:
			name = strings[125];
			break;
		case 247:
			name = strings[369];
			break;
		case 248:
			name = strings[200];
			break;
		case 249: 
			name = strings[201];
			break;
		case 250: 
			name = strings[202];
			break;
		case 251:
			name = strings[204];
			break;
		case 252:
			name = strings[205];
			break;
		case 253:
			name = strings[206];
			break;
		case 254:
			name = strings[207];
			break;
		case 256:
			name = strings[209];
			break;
		case 257:
			name = strings[268];
			break;
		case 258:
			name = strings[269];
			break;
		case 259:
			name = strings[270];
			break;
		case 260:
			name = strings[272];
			break;
		default:
			break;
		}
		return name;
	}

	public void loadMenu(int idMenu) {
		switch (idMenu) {
		case 31:
		case 32:
		case 44:
		case 202:
		case 207:
		case 212:
		case 213:
		case 215:
		case 251:
			// Ids not listed in this switch leave the title and options untouched.
			setMenuTitle(getNameMenu(idMenu));
			initMenuOptions(getOptionsMenu(idMenu));
			break;
		case 33:
		case 35:
		case 135:
		case 208:
		case 209:
		case 217:
		case 239:
		case 240:
		case 241:
		case 242:
		case 243:
		case 244:
		case 245:
		case 246:
		case 256:
			setMenuTitle(getNameMenu(idMenu));
			// These menus set only a title; their content is drawn by other screens.
			break;
		case 34:
			setMenuTitle(getNameMenu(idMenu));
			initSystemFontMenuOptions(getOptionsMenu(idMenu));
			break;
		case 36:
			setMenuTitle(getNameMenu(idMenu));
			initMenuOptions(new String[] { strings[47] });
			break;
		case 37:
			setMenuTitle(getNameMenu(idMenu));
			initMenuOptions(new String[] { strings[49] });
			break;
		case 38:
			setMenuTitle(getNameMenu(idMenu));
			initMenuOptions(new String[] { strings[48] });
			break;
		case 47: {
			String[] options = buildLanguageMenu();
			setMenuTitle(getNameMenu(idMenu));
			initSystemFontMenuOptions(options);
			break;
		}
		case 61:
		case 201:
		case 203:
			setMenuTitle(getNameMenu(idMenu));
			initSystemFontMenuOptions(getOptionsMenu(idMenu));
			break;
		case 204:
		case 261:
			// Both ids take the world map name as their title and always show the options of menu
			// 204.
			setMenuTitle(getNameMenu(211));
			initMenuOptions(getOptionsMenu(204));
			break;
		case 205:
			// The title comes from id 260 rather than from 205 itself.
			setMenuTitle(getNameMenu(260));
			initMenuOptions(getOptionsMenu(idMenu));
			break;
		case 262:
		case 263:
		case 264:
			setMenuTitle(getNameMenu(211));
			initMenuOptions(getOptionsMenu(idMenu));
			break;
		default:
			break;
		}
	}

	private void loadDataFromText() {
		// Loads slots 1..6 in the same order and with the same progress steps as loadDataFromFile,
		// 10 units in total.
		log.debug("load default data");
		game.load(1, true);
		incProgress(1);
		game.load(2, true);
		incProgress(1);
		game.load(3, true);
		incProgress(2);
		game.load(4, true);
		incProgress(2);
		game.load(5, true);
		incProgress(2);
		game.load(6, true);
		incProgress(2);
	}

	private void loadDataFromFile() {
		game.load(1, false);
		incProgress(1);
		game.load(2, false);
		incProgress(1);
		game.load(3, false);
		incProgress(2);
		game.load(4, false);
		incProgress(2);
		game.load(5, false);
		incProgress(2);
		game.load(6, false);
		incProgress(2);
	}

	private void loadDefaultLanguage() {
		currLang = 7;
	}

	private void loadLanguageFromFile() {
		currLang = _gdata.loadAsInt(0);
	}

	public void saveDefault() {
		log.debug("save default data");

		// Language goes to record 0 first; loadLanguageFromFile reads it back from there.
		saveLanguage();

		game.save(1, true);
		incProgress(1);
		game.save(2, true);
		incProgress(1);
		game.save(3, true);
		incProgress(2);
		game.save(4, true);
		incProgress(2);
		game.save(5, true);
		incProgress(2);
		game.save(6, true);
		incProgress(2);
		_gdata.save(WorldMap.getDefaultCastlesLocksToRMS(), 7);
		incProgress(2);
		_gdata.save(WorldMap.getDefaultCastlesDifficultyLevelesToRMS(), 8);
		incProgress(2);
		
		Highscores.saveDefaultToRMS(_gdata);
		incProgress(2);
		
		SecretItemsManager.getInstance().saveDefaultToRMS();
		incProgress(2);
				
		_gdata.save(Tutorial.getDefaultWorldMapTutorialToRMS(), 43);
		incProgress(2);

		_gdata.save(Tutorial.getDefaultGameTutorialToRMS(), 44);
		incProgress(2);
		
		_gdata.save(Tutorial.getDefaultShopTutorialToRMS(), 45);
		incProgress(2);
		
		_gdata.save(DailyReward.getDefaultDateToRMS(), 46);
		incProgress(2);
		_gdata.save(DailyReward.getDefaultDayNumberToRMS(), 47);
		incProgress(2);
		
		_gdata.save(Achievements.getDefaultAchvLocksToRMS(), 48);
		incProgress(2);
		_gdata.save(ShopManager.getDefaultShopVisitCounterToRMS(), 49);
		
		// Records 50..56 and 60 start at zero.
		_gdata.save(0, 50);
		_gdata.save(0, 51);
		_gdata.save(0, 52);
		_gdata.save(0, 53);
		_gdata.save(0, 54);
		_gdata.save(0, 55);
		_gdata.save(0, 56);
		incProgress(2);
		
		_gdata.save(Nick.getDefaultNickToRMS(), 57);
		incProgress(2);
		
		_gdata.save(SecretGems.getDefaultGemsBoughtAtLeastOnceToRMS(), 58);
		incProgress(2);
		
		_gdata.save(ShopManager.getDefaultCurrShopTipNumberToRMS(), 59);
		incProgress(2);
		
		_gdata.save(0, 60);
		incProgress(2);
	}

	private void saveLanguage() {
		_gdata.save(currLang, 0);
		incProgress(1);
	}

	private void saveScore() {
		// Mode 2 saves to slot 5 and mode 3 to slot 6; any other mode saves nothing. The same
		// pairing is used for highscores (3 and 4) and the active level (1 and 2).
		switch (game.getMode()) {
		case 2:
			game.save(5, false);
			break;

		case 3:
			game.save(6, false);
			break;
		default:
			break;
		}
	}

	private void saveHighscore() {
		switch (game.getMode()) {
		case 2:
			game.save(3, false);
			break;

		case 3:
			game.save(4, false);
			break;
		default:
			break;
		}
	}

	private void saveActiveLevel() {
		switch (game.getMode()) {
		case 2:
			game.save(1, false);
			break;

		case 3:
			game.save(2, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Soft 1 maps to key 89 and soft 2 to key 90. Returns true when the press was consumed.
	 */
	private boolean onPointerPressedSoftArea(int x, int y) {
		if (isSoft1Area(x, y)) {
			onKeyEvent(89, 0);
			return true;
		} else if (isSoft2Area(x, y)) {
			onKeyEvent(90, 0);
			return true;
		}
		return false;
	}

	private void onPointerPressedStateMenu(int x, int y) {
		if (!this.onPointerPressedSoftArea(x, y)) {
			if (this.isHighscoresContent()) {
				highscores.pointerPressed(x, y);
			} else if ((this.isLevelDifficultyMenu() || this.isSurvivalMenu())
					&& isSelectedArea(menu, x, y)) {
				onKeyEvent(89, 0);
			} else {
				menu.pointerPressed(x, y);
			}
		}
	}

	private void onPointerReleasedStateMenu(int x, int y) {
		if (this.isHighscoresContent()) {
			highscores.pointerReleased(x, y);
		} else if (isSelectedArea(menu, x, y) && !this.isLevelDifficultyMenu()
				&& !this.isSurvivalMenu() && !this.isRewardMenu()) {
			onKeyEvent(89, 0);
		}
	}

	private void onPointerDraggedStateMenu(int x, int y) {
		if (this.isHighscoresContent()) {
			highscores.pointerDragged(x, y);
		} else if (!this.isLevelDifficultyMenu() || gameMode != 0) {
			menu.pointerDragged(x, y);
		}

	}

	@Override
	public void onPointerEvent(int x, int y, int event) {
		switch (event) {
		case 0:
			onPointerPressed(x, y);
			break;
		case 1:
			onPointerReleased(x, y);
			break;
		case 2:
			onPointerDragged(x, y);
			break;
		default:
			break;
		}
	}

	public static boolean isSoft1Area(int x, int y) {
		// Bottom-left corner, widened by KEY_MARGIN. For example, with a 20x20 icon and height
		// 320, it covers x 0..29 and y 301..320.
		return x >= 0 && x < GameLogic.icons.getWidth() + KEY_MARGIN
				&& y <= GameLogic.height
				&& y > GameLogic.height - GameLogic.icons.getHeight();
	}

	public static boolean isSoft2Area(int x, int y) {
		// Bottom-right corner. Unlike soft 1, this area is widened by KEY_MARGIN both horizontally
		// and vertically.
		return x > GameLogic.width - GameLogic.icons.getWidth() - KEY_MARGIN
				&& x <= GameLogic.width && y <= GameLogic.height
				&& y > GameLogic.height - GameLogic.icons.getHeight()
						- KEY_MARGIN;
	}

	public static boolean isSoft3Area(int x, int y) {
		// Horizontally centred band at the bottom, widened by KEY_MARGIN on every side but the
		// bottom.
		return x >= GameLogic.halfWidth - GameLogic.icons.getWidth() / 2
				- GameLogic.KEY_MARGIN
				&& x <= GameLogic.halfWidth + GameLogic.icons.getWidth() / 2
						+ GameLogic.KEY_MARGIN
				&& y >= GameLogic.height - GameLogic.icons.getHeight()
						- GameLogic.KEY_MARGIN && y <= GameLogic.height;
	}

	private boolean isMenuArea(Container menu, int x, int y) {
		return x >= menu.getX() && x <= menu.getX() + menu.getMenuWidth()
				&& y >= menu.getY() && y <= menu.getY() + menu.getMenuHeight();
	}

	private boolean isSelectedArea(Container menu, int x, int y) {
		return menu.getRowIndex(y) == menu.getSelectedIndex();
	}

	private void onPointerPressed(int x, int y) {
		// The cheat handler sees every press first. While it reports cheating, the press goes no
		// further.
		if (cheat != null) {
			cheat.pointerPressed(x, y);
			if (cheat.isCheating())
				return;
		}
		// System states 2 and 22 are checked before the game state is consulted at all.
		switch (getSystemState()) {
		case 2: {
			if (isSoft1Area(x, y)) {
				onKeyEvent(89, 0);
			}
			break;
		}

		case 22: {
			if (isSoft1Area(x, y)) {
				onKeyEvent(89, 0);
			} else {
				windowMenu.pointerPressed(x, y);
			}
			break;
		}

		default:

			switch (getGameState()) {
			case 13:
				if (isSoft1Area(x, y)) {
					onKeyEvent(89, 0);
				} else {
					menu.pointerPressed(x, y);
				}
				break;
			case 14:
				if (isSoft1Area(x, y)) {
					onKeyEvent(89, 0);
				} else if (isSoft2Area(x, y)) {
					onKeyEvent(90, 0);
				}
				break;
			case 16:
				onKeyEvent(89, 0);
				break;
			case 17:
				if (isCampaignMenu()) {
					if (!this.onPointerPressedSoftArea(x, y)) {
						worldMap.pointerPressed(x, y);
					}
					break;
				}
				if (this.isShopMenu(getGameSubState())) {
					shopManager.pointerPressed(x, y);
					break;
				}
				if (isHelpMenu()) {
					// The help container also receives presses that land in the soft 2 area, which
					// then also fire key 90.
					helpContainer.pointerPressed(x, y);
					if (isSoft2Area(x, y)) {
						onKeyEvent(90, 0);
					}
					break;
				}
				if (isRewardMenu()) {
					if (isSoft1Area(x, y)) {
						this.onKeyEvent(89, 0);
					} else {
						this.dailyReward.pointerPressed(x, y);
					}
					break;
				}
				if (isAchievementsMenu()) {
					this.achievements.pointerPressed(x, y);
					break;
				}
				// The order of these checks matters because the first match takes the press. The
				// nick confirmation window wins over the survival and new-game menus.
				if (nick.isConfirmationWindow()) {
					nick.pointerPressed(x, y);
				} else if (isSurvivalMenu()) {
					// a tap on a world sprite selects it, a second tap confirms
					if (x >= this.worldSpriteX
							&& x <= this.worldSpriteX + this.worldSpriteWidth - 1) {
						if (y >= this.getSurvivalWorld1SpriteY()
								&& y <= this.getSurvivalWorld1SpriteY()
										+ this.worldSpriteHeight - 1) {
							int i = menu.getSelectedIndex();
							if (i == 0) {
								onKeyEvent(89, 0);
							} else {
								menu.setSelected(0);
							}
						} else if (y >= this.getSurvivalWorld2SpriteY()
								&& y <= this.getSurvivalWorld2SpriteY()
										+ this.worldSpriteHeight - 1) {
							int i = menu.getSelectedIndex();
							if (i == 1) {
								onKeyEvent(89, 0);
							} else {
								menu.setSelected(1);
							}
						} else if (y >= this.getSurvivalWorld3SpriteY()
								&& y <= this.getSurvivalWorld3SpriteY()
										+ this.worldSpriteHeight - 1) {
							int i = menu.getSelectedIndex();
							if (i == 2) {
								onKeyEvent(89, 0);
							} else {
								menu.setSelected(2);
							}
						} else {
							onPointerPressedStateMenu(x, y);
						}
					} else {
						onPointerPressedStateMenu(x, y);
					}
				} else if (isNewMenu()) {
					nick.pointerPressed(x, y);
				} else {
					onPointerPressedStateMenu(x, y);
				}
				break;
				
			case 18:
				// With quickMenu set, presses outside the soft keys go to the menu rather than to
				// the game.
				if (quickMenu) {
					if (isSoft1Area(x, y)) {
						onKeyEvent(89, 0);
					} else if (isSoft2Area(x, y)) {
						onKeyEvent(90, 0);
					} else {
						menu.pointerPressed(x, y);
					}
				} else {
					if (isSoft1Area(x, y)) {
						onKeyEvent(89, 0);
					} else if (isSoft2Area(x, y)) {
						onKeyEvent(90, 0);
					} else {
						game.pointerPressed(x, y);
					}
				}
				break;
			case 21:
				if (isSoft1Area(x, y)) {
					onKeyEvent(89, 0);
				} else {
					windowMenu.pointerPressed(x, y);
				}
				break;
			case 26: {

				switch (wMenuType) {
				case 0: {
					// icon grid centered on the screen
					int xOff = (width - (menuCols * iconWidth)) / 2;
					int yOff = (height - (menuRows * iconHeight)) / 2;

					if ((y >= yOff) && (y < yOff + (menuRows * iconHeight))) {
						if ((x >= xOff)
								&& (x < xOff + (menuCols * iconWidth))) {
							int col = (x - xOff) / iconWidth;
							int row = (y - yOff) / iconHeight;
							// Cells past the last icon in a partly filled bottom row map to no
							// icon, so a tap there leaves the selection unchanged.
							if ((menuCols * row) + col < menuIconsImg.length) {
								currSelected = ((menuCols * row) + col);
							}
						}
					}

				}
					break;
				case 1:
				case 2:
				case 5: {
					wMenu.pointerPressed(x, y);
				}
					break;
				default:
					break;
				}
			}
				break;
			default:
				break;
			}
			break;
		}
	}

}
