package com.lannolor.fantasydefense;
import com.lannolor.agave.ISound;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.log.ILoggerListener;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.agave.system.sound.ISoundListener;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.Cheat;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.WrapperController;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;
import javax.microedition.lcdui.Command;

public class GameLogic extends MainLogic implements ISoundListener, ISMSListener, IHttpListener, ILoggerListener,
		WrapperEventListener, WrapperMenuProvider {

	private static ISound _player;
	public static WorldMap worldMap;
	private static final Logger log = Logger.getLogger("GameLogic");
	public static int KEY_MARGIN = 10;

	private int _menuPos;

	private Achievements achievements;

	private Cheat cheat;

	int currSelected;

	private DailyReward dailyReward;

	int footerHeight;

	private IGame game;

	private int gameDifficulty;

	private int gameLevel;

	private int gameMode;

	int headerHeight;

	private Container helpContainer;

	private Highscores highscores;

	int iconHeight;

	int iconWidth;

	private SecretItemsManager itemsManager;

	private Container menu;

	int menuCols;

	int menuRows;

	boolean[] menuSelectionTab;

	private Nick nick;

	Container popupWindow;

	private ShopManager shopManager;

	boolean showPopup;

	private Tutorial tutorial;

	Sprite wIcons;

	Container wMenu;

	int wMenuType;

	WrapperController wc;

	private Container windowMenu;

	private boolean quickMenu;

	private void onPointerReleased(int x, int y) {
		if (cheat != null) {
			cheat.pointerReleased(x, y);
			if (cheat.isCheating()) {
				return;
			}
		}
		switch (getGameState()) {
		case 13:
		case 17:
			if (isCampaignMenu()) {
				worldMap.pointerReleased(x, y);
			} else if (isShopMenu(getGameSubState())) {
				shopManager.pointerReleased(x, y);
			} else if (isHelpMenu()) {
				helpContainer.pointerReleased(x, y);
			} else if (isAchievementsMenu()) {
				achievements.pointerReleased(x, y);
			} else if (isRewardMenu()) {
				dailyReward.pointerReleased(x, y);
			} else if (nick.isConfirmationWindow()) {
				nick.pointerReleased(x, y);
			} else if (!isSurvivalMenu()) {
				if (isNewMenu()) {
					nick.pointerReleased(x, y);
				} else {
					onPointerReleasedStateMenu(x, y);
				}
			}
			break;
		case 18:
			// Soft areas during play send event 1. onKeyEvent opens the pause menu only on event
			// 0, so these taps reach game.handleKey instead.
			if (!quickMenu) {
				if (isSoft1Area(x, y)) {
					onKeyEvent(89, 1);
				} else if (isSoft2Area(x, y)) {
					onKeyEvent(90, 1);
				} else {
					game.pointerReleased(x, y);
				}
			} else {
				if (isSelectedArea(menu, x, y)) {
					onKeyEvent(89, 0);
				} else if (isSoft2Area(x, y)) {
					onKeyEvent(90, 1);
				} else if (isSoft1Area(x, y)) {
					onKeyEvent(89, 1);
				}
			}
			break;
		case 26:
			// The content band between header and footer handles taps only while no popup is open.
			// A tap on the popup, or below the band, goes to the bottom strip checks instead.
			if (!showPopup && y >= headerHeight && y <= height - footerHeight) {
				switch (wMenuType) {
				case 0:
					// grid of icons: select only when the tapped icon is the current one
					int yOffset = (height - menuRows * iconHeight) / 2;
					int xOffset = (width - menuCols * iconWidth) / 2;
					int yend = yOffset + menuRows * iconHeight;
					int xend = xOffset + menuCols * iconWidth;
					if (y >= yOffset && y < yend && x >= xOffset && x < xend) {
						y = y - yOffset;
						x = x - xOffset;
						int col = x / iconWidth;
						int row = y / iconHeight;

						// Cells are numbered row by row. With 4 columns, row 1 and column 2 give
						// index 6.
						if (menuCols * row + col == currSelected) {
							keyPressed(89);
						}
					}
					break;
				case 1:
				case 2:
					// The comparison sees the selection from before this release, because
					// wMenu.pointerReleased only runs further down. So only a tap on the row that
					// was already selected sends key 91.
					if (wMenu.getRowIndex(y) == wMenu.getSelectedIndex()) {
						onKeyEvent(91, 0);
					}
					break;
				}
			} else if (y >= height - wIcons.getHeight() - KEY_MARGIN) {
				if (isSoft1Area(x, y)) {
					onKeyEvent(89, 0);
				} else if (isSoft2Area(x, y)) {
					onKeyEvent(90, 0);
				} else if (isSoft3Area(x, y) && (wMenuType == 2 || wMenuType == 6) && !showPopup) {
					onKeyEvent(91, 0);
				} else if (x >= width >> 2 && x <= (width >> 2) + wIcons.getWidth()) {
					onKeyEvent(88, 0);
				} else if (x >= (width * 3 >> 2) - wIcons.getWidth() && x <= width * 3 >> 2) {
					onKeyEvent(86, 0);
				}
			}
			// wMenu gets every release in this state once any key event above has been sent, popup
			// or not.
			if (wMenu != null) {
				wMenu.pointerReleased(x, y);
			}
			break;
		}

	}

	private void onPointerDragged(int x, int y) {
		if (cheat != null) {
			cheat.pointerDragged(x, y);
			if (cheat.isCheating()) {
				return;
			}
		}
		switch (getGameState()) {
		case 13:
			// Drags in state 13 always go to menu, unlike releases, which share the state 17
			// routing.
			menu.pointerDragged(x, y);
			break;
		case 17:
			if (isCampaignMenu()) {
				worldMap.pointerDragged(x, y);
			} else if (isShopMenu(getGameSubState())) {
				shopManager.pointerDragged(x, y);
			} else if (isHelpMenu()) {
				helpContainer.pointerDragged(x, y);
			} else if (isAchievementsMenu()) {
				achievements.pointerDragged(x, y);
			} else if (isRewardMenu()) {
				dailyReward.pointerDragged(x, y);
			} else if (nick.isConfirmationWindow()) {
				nick.pointerDragged(x, y);
			} else if (!isSurvivalMenu()) {
				if (isNewMenu()) {
					nick.pointerDragged(x, y);
				} else {
					onPointerDraggedStateMenu(x, y);
				}
			}
			break;
		case 18:
			if (!quickMenu) {
				// Drags over the soft key areas are not passed to the game.
				if (!isSoft1Area(x, y) && !isSoft2Area(x, y)) {
					game.pointerDragged(x, y);
				}
			} else {
				menu.pointerDragged(x, y);
			}
			break;
		case 26:
			if (showPopup) {
				popupWindow.pointerDragged(x, y);
			} else {
				switch (wMenuType) {
				case 0:
					// In the icon grid a drag is handled as a press, so the selection follows the
					// finger.
					onPointerPressed(x, y);
					break;
				case 1:
				case 2:
				case 4:
				case 5:
				case 6:
					wMenu.pointerDragged(x, y);
					break;
				}
			}
			break;
		}
	}

	@Override
	public void onSensorEvent(int aXdirection, int aYdirection, int aZdirection) {
		log.debug("onSensorEvent: x=" + aXdirection + " , y=" + aYdirection + " , z=" + aZdirection);
	}

	@Override
	public void onCommandAction(Command c) {
		// no commands supported
	}

	/**
	 * Both answers lead to the same state and sub-state. Only the third argument carries the
	 * choice.
	 */
	private void handleQuestionSound(boolean isYes) {
		if (isYes) {
			changeState(15, 91, 1, true);
		} else {
			changeState(15, 91, 2, true);
		}
	}

	/**
	 * System states 2 and 22 take precedence over any game state. The cheat only sees event 0
	 * keys, and only outside those system states.
	 */
	@Override
	public void onKeyEvent(int aKeyCode, int aEvent) {
		System.out.println("getGameState()=" + getGameState() + ", getGameSubState()=" + getGameSubState() + ", key="
				+ aKeyCode);
		int tmp = 0;
		switch (getSystemState()) {
		case 2:
			if (aEvent == 0) {
				switch (aKeyCode) {
				case 89:
					popState();
					break;
				default:
					break;
				}
			}
			break;
		case 22:
			if (aEvent == 0) {
				switch (aKeyCode) {
				case 9:
				case 15:
				case 85:
				case 87:
					windowMenu.keyPressed(aKeyCode);
					break;
				case 89:
					popState();
					break;
				}
			}
			break;
		default:
			if (aEvent == 0 && cheat != null) {
				cheat.keyPressed(aKeyCode);
				if (cheat.isCheating()) {
					return;
				}
			}
			switch (getGameState()) {
			case 11:
				if (aKeyCode == 91 || aKeyCode == 12) {
					finish();
				}
				break;
			case 13:
				// Every event except 1 gets through here, including 2.
				if (aEvent != 1) {
					switch (aKeyCode) {
					case 9:
					case 15:
					case 85:
					case 87:
						menu.keyPressed(aKeyCode);
						break;
					case 12:
					case 89:
					case 91:
						changeState(14, 81, 1, true);
						break;
					}
				}
				break;
			case 14:
				if (aEvent == 0) {
					switch (getGameSubState()) {
					case 81:
						switch (aKeyCode) {
						case 12:
						case 89:
						case 91:
							handleQuestionSound(true);
							break;
						case 90:
							handleQuestionSound(false);
							break;
						}
						break;
					case 82:
						switch (aKeyCode) {
						case 89:
							changeState(17, 44, 1, false);
							break;
						case 90:
							changeState(17, 44, 2, false);
							break;
						}
						break;
					case 83:
						switch (aKeyCode) {
						case 89:
							changeState(19, -1, 1, false);
							break;
						case 90:
							changeState(17, 31, 2, false);
							break;
						}
						break;
					case 86:
						switch (aKeyCode) {
						case 89:
							changeState(23, -1, 1, false);
							break;
						case 90:
							changeState(17, 31, 1, true);
							break;
						}
						break;
					}
				}
				break;
			case 16:
				// Key 10 is the only key that does not leave this state.
				if (aEvent == 0 && aKeyCode != 10) {
					changeState(26, -1, 1, true);
				}
				break;
			case 17:
				if (aEvent != 1) {
					// These screens take keys only on event 0. Other events fall through to the
					// generic menu handling below.
					if (isShopMenu() && aEvent == 0) {
						shopManager.keyPressed(aKeyCode);
					} else if (isCampaignMenu() && aEvent == 0) {
						worldMap.keyPressed(aKeyCode, getNextMenu(worldMap.getCurrMenu(), menu.getSelectedIndex()),
								getPrevMenu(getGameSubState()));
					} else if (isRewardMenu() && aEvent == 0) {
						dailyReward.keyPressed(aKeyCode);
					} else if (isAchievementsMenu() && aEvent == 0) {
						achievements.keyPressed(aKeyCode);
					} else {
						// The help container still falls into the generic key switch. The nick
						// confirmation window consumes the key.
						if (isHelpMenu()) {
							helpContainer.keyPressed(aKeyCode);
						} else if (nick.isConfirmationWindow()) {
							nick.keyPressed(aKeyCode);
							break;
						}
						switch (aKeyCode) {
						case 9:
						case 11:
						case 13:
						case 15:
						case 85:
						case 86:
						case 87:
						case 88:
							if (isHighscoresContent()) {
								highscores.keyPressed(aKeyCode);
							} else {
								menu.keyPressed(aKeyCode);
							}
							break;
						case 12:
						case 89:
						case 91:
							// Navigation keys also accept event 2, but confirm acts only on event
							// 0.
							if (aEvent == 0) {

								if (isNewMenu()) {
									nick.commandOkAction();
								}

								tmp = getNextMenu(getGameSubState(), menu.getSelectedIndex());
								// -1 means no next menu. Only then do the sub-state actions below
								// run, because every mapped target breaks out first.
								if (tmp != -1) {
									switch (tmp) {
									case 41:
										changeState(14, 86, 1, false);
										break;
									case 42:
										changeState(20, -1, 1, false);
										break;
									case 45:
										changeState(14, 83, 1, false);
										break;
									case 46:
										changeState(14, 82, 1, false);
										break;
									case 48:
										setAudio(!_player.isEnabled(), menu.getSelectedIndex());
										break;
									case 50:
										changeState(26, -1, 1, true);
										break;
									case 204:
										// gameMode decides what happens after the difficulty
										// choice and the back key on 251. It also decides which
										// menu the pause options come from.
										gameMode = 0;
										if (dailyReward.isDailyReward()) {
											changeState(17, 255, 1, false);
										} else {
											changeState(17, 204, 1, false);
										}
										break;
									case 205:
										gameMode = 1;
										changeState(17, 251, 1, false);
										break;
									case 206: {
										String[] strs = getOptionsMenu(32);
										// with exactly two options the confirmation window is shown
										// before the nick input field
										if (!nick.isConfirmationWindow() && strs.length == 2) {
											nick.setConfirmationWindow(true);
											nick.loadConfirmationWindowSprites();
											nick.setConfirmationWindowPositions();
										} else {
											nick.setVisible(true);
										}
										break;
									}
									case 252:
										gameDifficulty = 0;
										// The world map sprites are released before gameplay
										// starts or the next menu opens.
										worldMap.disposeSprites();
										if (gameMode == 0) {
											startGamePlay();
										} else {
											changeState(17, 205, 1, false);
										}
										break;
									case 253:
										gameDifficulty = 1;
										worldMap.disposeSprites();
										if (gameMode == 0) {
											startGamePlay();
										} else {
											changeState(17, 205, 1, false);
										}
										break;
									case 254:
										gameDifficulty = 2;
										worldMap.disposeSprites();
										if (gameMode == 0) {
											startGamePlay();
										} else {
											changeState(17, 205, 1, false);
										}
										break;

									case 257:
										gameLevel = 15;
										startGamePlay();

										break;

									case 258:
										gameLevel = 16;
										startGamePlay();

										break;

									case 259:
										gameLevel = 17;
										startGamePlay();

										break;

									default:
										switchToNextMenu(tmp);
										break;
									}
									break;
								}

								switch (getGameSubState()) {
								case 41:
									// only levels already unlocked can be started
									if (menu.getSelectedIndex() < game.getActiveLevel(2)) {
										changeState(18, 71, 3, true);
									}
									break;
								case 42:
									if (menu.getSelectedIndex() < game.getActiveLevel(3)) {
										changeState(18, 71, 3, true);
									}
									break;
								case 47:
									changeState(17, 44, 2, false);
									changeLanguageForSelected();
									break;
								}
							}
							break;
						case 90:
						case 95:
							if (aEvent == 0) {
								switch (getGameSubState()) {
								// Back from 205 returns at once and skips the previous-menu
								// lookup.
								case 205:
									changeState(17, 251, 1, false);
									return;
								case 206:
									// After the nick back action, the normal previous-menu lookup
									// still runs.
									nick.commandBackAction();
									break;
								}
								tmp = getPrevMenu(getGameSubState());
								if (tmp != -1) {
									changeState(17, tmp, 2, false);
								} else {
									switch (getGameSubState()) {
									case 251:
										if (gameMode == 0) {
											changeState(17, 204, 2, false);
										} else {
											changeState(17, 207, 2, false);
										}
										break;
									}
								}
							}
							break;
						}
					}
				}
				break;
			case 18:
				switch (getGameSubState()) {
				case 71:
					// When the quick menu can't be shown, every key goes to the game.
					if (game.canDisplayQuickMenu()) {
						switch (aKeyCode) {
						case 89:
						case 93:
							// open the pause menu unless a tutorial or an in-game menu is shown
							if (!tutorial.isGameTutorial() && aEvent == 0
									&& !GameTemplate._showUnitSelectionMenu && !GameTemplate._showUnitUpgradeMenu
									&& !GameTemplate._showSummary) {
								changeState(18, 72, 1, false);
							} else {
								game.handleKey(aKeyCode, aEvent);
							}
							break;

						default:
							game.handleKey(aKeyCode, aEvent);
							break;
						}
					} else {
						game.handleKey(aKeyCode, aEvent);
					}
					break;
				case 72:
					if (aEvent != 1) {
						switch (aKeyCode) {
						case 12:
						case 89:
						case 91:
							if (aEvent == 0) {
								if (gameMode == 0) {
									tmp = getNextMenu(201, menu.getSelectedIndex());
								} else {
									tmp = getNextMenu(203, menu.getSelectedIndex());
								}
								switch (tmp) {
								case 212:
									changeState(18, 71, 1, false);
									break;
								case 213:
									// Restart and quit reset elixirs only in mode 1 with elixirs
									// active. Resume leaves them.
									changeState(18, 71, 3, true);
									/* Reset Elixirs */
									if (GameTemplate._mode == 1 && GameTemplate._elixirsActive) {
										itemsManager.resetElixirs();
									}
									break;
								case 214:
									gameMode = 0;
									changeState(17, 204, 1, true);
									break;
								case 215:
									changeState(17, 31, 1, true);
									// A later menu entry starts from the first position.
									_menuPos = 0;
									if (GameTemplate._mode == 1 && GameTemplate._elixirsActive) {
										itemsManager.resetElixirs();
									}
									break;
								case 216:
									setAudio(!_player.isEnabled(), menu.getSelectedIndex());
									break;
								}
							}
							break;
						case 85:
						case 87:
							menu.keyPressed(aKeyCode);
							break;
						}
					}
					break;
				case 73:
					// Events 1 and 2 are ignored here.
					if (aEvent != 1 && aEvent != 2) {
						// While the popup is shown it consumes the key, and wMenu handling is
						// skipped.
						if (showPopup) {
							switch (aKeyCode) {
							case 9:
							case 15:
							case 85:
							case 87:
								popupWindow.keyPressed(aKeyCode);
								break;
							case 12:
							case 89:
							case 91:
								if (findCommand(101)) {
									wc.menuAction(101);
								}
								break;
							case 90:
								if (findCommand(102)) {
									wc.menuAction(102);
								}
								break;
							}
							break;
						}
						switch (aKeyCode) {
						case 9:
						case 15:
						case 85:
						case 87:
							wMenu.keyPressed(aKeyCode);
							break;
						case 12:
						case 89:
						case 91:
							switch (wMenuType) {
							case 1:
								// A selected entry is only ever set to true here, never cleared.
								// menuSelectionTab needs an entry for every wMenu row.
								menuSelectionTab[wMenu.getSelectedIndex()] = true;
								wc.menuAction(101, menuSelectionTab);
								break;
							case 2:
								// Keys 12 and 91 toggle the row. Key 89 submits the table, with
								// command 101 tried before 107.
								switch (aKeyCode) {
								case 12:
								case 91: {
									// toggle the selected row
									boolean active = wMenu.getRowAt(wMenu.getSelectedIndex()).getCellAt(0).isActive();
									menuSelectionTab[wMenu.getSelectedIndex()] = !active;
									wMenu.getRowAt(wMenu.getSelectedIndex()).setActive(!active);
									break;
								}
								case 89:
									if (findCommand(101)) {
										wc.menuAction(101, menuSelectionTab);
									} else if (findCommand(107)) {
										wc.menuAction(107, menuSelectionTab);
									}
									break;
								}
								break;
							case 4:
								if (findCommand(106)) {
									wc.menuAction(106);
								}
								break;
							}
							break;
						case 90:
							// Command 103 is tried before 102.
							if (findCommand(103)) {
								wc.menuAction(103);
							} else if (findCommand(102)) {
								wc.menuAction(102);
							}
							break;
						}
					}
					break;
				}
				break;
			case 21:
				if (aEvent == 0) {
					switch (aKeyCode) {
					case 9:
					case 15:
					case 85:
					case 87:
						windowMenu.keyPressed(aKeyCode);
						break;
					case 89:
						changeState(17, 31, 1, true);
						break;
					}
				}
				break;
			}
			break;
		}
	}
}
