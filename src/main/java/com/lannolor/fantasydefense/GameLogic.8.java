package com.lannolor.fantasydefense;
import com.lannolor.agave.IData;
import com.lannolor.agave.ISound;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.ProgressBarItem;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.log.ILoggerListener;
import com.lannolor.agave.system.sound.ISoundListener;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.game.AchivementStats;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.Cheat;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.ButtonControl;
import com.lannolor.wrapper.TabControl;
import com.lannolor.wrapper.VirtualGood;
import com.lannolor.wrapper.WCommand;
import com.lannolor.wrapper.WrapperController;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameLogic extends MainLogic implements ISoundListener, ISMSListener, IHttpListener, ILoggerListener, WrapperEventListener, WrapperMenuProvider {

	public static int GAME_GRASS_TILE_COLOR = 0xffb7c800;
	public static int GAME_ICE_TILE_COLOR = 0xff71cdc1;
	public static int GAME_LAVA_TILE_COLOR = 0xff50364e;

	private static ISound _player;

	public static Font _sFont;

	public static AchivementStats achivementStats;

	public static int languageCount;

	public static WorldMap worldMap;

	private Sprite _tqmLogo;

	private int _logoEffectPercent;

	private Container menu;
	private Container windowMenu;

	private Container helpContainer;

	private FontWrapper fontWrapper;

	private int _menuPos;
	private ProgressBarItem waiter;

	int _gamesPlayed;
	private IGame game;

	private int gameMode;

	private Sprite splashSprite;

	private boolean _showPressAnyKey;

	private Highscores highscores;

	private Achievements achievements;

	private DailyReward dailyReward;

	private ShopManager shopManager;

	WrapperController wc;

	WCommand[] wCommands;

	private String _message;
	private int currAudio;

	private Cheat cheat;

	private SecretItemsManager itemsManager;

	private FramedPaper framedPaper;

	private Sprite menuCursorSprite;

	private Nick nick;

	private IData _gdata;

	private Sprite castleSprite;
	private String castleString;
	private int castleStringY;
	private String levelHighscore;
	private Sprite starSprite;

	private int highscoresLine1Y;
	private int highscoresLine2Y;

	private int survivalLine1Y;
	private int survivalLine2Y;

	private Sprite world1Sprite;
	private Sprite world2Sprite;
	private Sprite world3Sprite;
	private int worldSpriteHeight;
	private int worldSpriteSpace;
	private int worldSpriteWidth;
	private int worldSpriteX;
	private int worldSpriteY;

	public int getSurvivalWorld1SpriteY() {
		return worldSpriteY;
	}

	public int getSurvivalWorld2SpriteY() {
		// Each survival row is one sprite height plus one spacing below the previous row. For
		// example, y 40, height 30 and space 5 give 40, 75 and 110.
		return worldSpriteY + worldSpriteHeight + worldSpriteSpace;
	}

	public int getSurvivalWorld3SpriteY() {
		return worldSpriteY + worldSpriteHeight * 2 + worldSpriteSpace * 2;
	}

	private Tutorial tutorial;

	/**
	 * Progress advances in steps of 2 from 2 to 16 while each subsystem resets. resetRMSSettings
	 * runs last.
	 */
	public void resetRMSSettingsByNew() {
		incProgress(2);
		achievements.resetAchievementsParams();
		incProgress(4);
		dailyReward.resetDailyRewardParams();
		incProgress(6);
		worldMap.resetWorldMapParams();
		incProgress(8);
		tutorial.resetTutorialParams();
		incProgress(10);
		shopManager.resetShopParams();
		incProgress(12);
		SecretItemsManager.getInstance().resetSecretItemsParams();
		incProgress(14);
		achivementStats.resetAchievementsToDraw();
		// Counters are zeroed in memory first so the values written next match what the game
		// holds.
		achivementStats.killedOrks = 0;
		achivementStats.killedSkeletons = 0;
		achivementStats.killedElementals = 0;
		achivementStats.killedWiches = 0;
		achivementStats.killedGhosts = 0;
		achivementStats.killedDrakes = 0;
		achivementStats.killedEnemies = 0;
		achivementStats.finishedOnNormal = 0;
		_gdata.save(achivementStats.killedOrks, 50);
		_gdata.save(achivementStats.killedElementals, 51);
		_gdata.save(achivementStats.killedElementals, 52);
		_gdata.save(achivementStats.killedWiches, 53);
		_gdata.save(achivementStats.killedGhosts, 54);
		_gdata.save(achivementStats.killedDrakes, 55);
		_gdata.save(achivementStats.killedEnemies, 56);
		_gdata.save(achivementStats.finishedOnNormal, 61);
		incProgress(16);
		resetRMSSettings();
	}

	/**
	 * Action 0 sets the exit prompt text, and action 1 moves the menu position.
	 */
	private void doSubStateQuestionExit(int action, int trans) {
		switch (action) {
		case 0:
			_message = strings[35];
			break;

		case 1:
			_menuPos = getIndexMenu(45);

			break;
		}
	}

	private void drawEffect(Graphics g, int trans, int parts, int per, int color) {
		g.setColor(color);
		int tmp, i;
		switch (trans) {
		case 0:
			// The screen is cut into strips of height/parts rows, and each strip is filled to per
			// percent of its size. The loop runs parts+1 times so an extra strip covers the rows
			// lost to integer division. For example, height 230 and parts 20 give 11-row strips;
			// 20 strips reach row 220, and the 21st covers the rest. At per 50 each strip fills 5
			// rows; at 0 nothing is drawn.
			tmp = height / parts;
			for (i = 0; i < parts + 1; ++i) {
				g.fillRect(0, i * tmp, width, (tmp * per) / 100);
			}
			break;

		case 1:
			tmp = width / parts;
			for (i = 0; i < parts + 1; ++i) {
				g.fillRect(i * tmp, 0, (tmp * per) / 100, height);
			}
			break;
		}
	}

	@Override
	public void drawGame(Graphics g) {
		switch (getSystemState()) {
		case 2:
			// clear the screen
			g.setColor(0xffffffff);
			g.fillRect(0, 0, width, height);
			// print the string
			g.setColor(0xff000000);
			drawString(g, strings[10], halfWidth, height / 3, Graphics.HCENTER | Graphics.TOP, _sFont);
			icons.setFrame(0);
			icons.setPosition(1, height - icons.getHeight() - 1);
			icons.paint(g);
			break;

		case 3:
			// clear the screen
			g.setColor(0xffffffff);
			g.fillRect(0, 0, tmpWidth, tmpHeight);
			int size = 25;
			int gap = 25;
			g.setColor(0xffff0000);
			g.fillRect(gap, gap, tmpWidth - size * 2, tmpHeight - gap * 2);
			// print the string
			g.setColor(0xff000000);
			drawString(g, strings[102], tmpHalfWidth, tmpHeight / 3, Graphics.HCENTER | Graphics.TOP, _sFont);
			break;
		case 22: {
			// clear the screen
			g.setColor(0xffffffff);
			g.fillRect(0, 0, width, height);

			windowMenu.setPosition(getStdMenuX(), getStdMenuY());
			windowMenu.draw(g);
			icons.setFrame(0);
			icons.setPosition(0, height - icons.getHeight());
			icons.paint(g);
		}
			break;
		default: // draw the game
			switch (getGameState()) {
			case 0:
				g.setColor(0xffffffe3);
				g.fillRect(0, 0, width, height);
				drawLoadingSprites(g);
				break;
			case 11:
			case 12:
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);
				break;
			case 13:
				drawMenu(g);
				icons.setFrame(0);
				icons.setPosition(0, height - icons.getHeight());
				icons.paint(g);
				break;
			case 14:
				switch (getGameSubState()) {
				case 81:
				case 82:
				case 83:
				case 86:
					g.setColor(0xffffffff);
					g.fillRect(0, 0, width, height);
					g.setColor(0xff000000);
					break;
				}
				drawString(g, _message, halfWidth, height / 3, Graphics.HCENTER | Graphics.TOP, _sFont);
				icons.setFrame(0);
				icons.setPosition(0, height - icons.getHeight());
				icons.paint(g);
				icons.setFrame(1);
				icons.setPosition(width - icons.getWidth(), height - icons.getHeight());
				icons.paint(g);
				break;
			case 15:
				switch (getGameSubState()) {
				case 91:
					g.setColor(0xffffffff);
					g.fillRect(0, 0, width, height);
					_tqmLogo.paint(g);
					drawEffect(g, 0, 20, _logoEffectPercent, 0xffffffff);
					break;
				}
				break;
			case 16: { // draw the bg
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);

				splashSprite.paint(g);

				if (_showPressAnyKey)
					g.setColor(0xFFFF8501);
				else
					g.setColor(0xff000000);

				// the text block sits at the bottom of the screen
				String[] warpText = Container.wrapText(strings[365], width, _sFont);
				// This is the wrapped block's height: all line heights plus a quarter-line gap
				// between lines. Three lines of a 16 px font give 48 + 2*16/4 = 56. Subtracting it
				// from height puts the block's bottom on the screen's bottom edge.
				int height2 = warpText.length * _sFont.getHeight() + (warpText.length - 1) * _sFont.getHeight() / 4;
				int startY = height - (height2);
				drawString(g, strings[365], width / 2, startY, Graphics.HCENTER | Graphics.TOP, _sFont);
			}
				break;
			case 17:

				// These branches return, which skips the outer cheat.draw and the enter and back
				// icons below, so each one draws the cheat itself before leaving.
				if (isCampaignMenu()) {
					worldMap.draw(g);
					cheat.draw(g);
					return;
				} else if (isShopMenu()) {
					shopManager.draw(g);
					cheat.draw(g);
					return;
				} else if (isHighscoresContent()) {
					drawMenuSpritesWithoutTitleAndCharacters(g);
					highscores.draw(g);
				} else if (isRewardMenu()) {
					dailyReward.draw(g);
				} else if (isAchievementsMenu()) {
					drawMenuSpritesWithoutTitleAndCharacters(g);
					achievements.draw(g);
					cheat.draw(g);
					return;
				} else if (isLevelDifficultyMenu()) {
					if (gameMode == 0) {
						worldMap.draw(g);
					} else {
						drawMenuSpritesWithoutTitleAndCharacters(g);
					}
					framedPaper.drawMenuFramedPaper(g);
					castleSprite.paint(g);
					g.setColor(0xffc8bc7a);
					g.drawLine(FramedPaper.menuLineX1, highscoresLine1Y, FramedPaper.menuLineX2, highscoresLine1Y);

					fontWrapper.drawString(g, castleString, width / 2, castleStringY, Graphics.HCENTER | Graphics.TOP);

					g.setColor(0xffc8bc7a);
					g.drawLine(FramedPaper.menuLineX1, highscoresLine2Y, FramedPaper.menuLineX2, highscoresLine2Y);

					// The star plus a half-star gap (1.5 star widths) and the text are centred as
					// one unit. With width 240, a 16 px star (24) and 100 px of text, the star
					// starts at x 58 and the text at 82.
					int stringStartX = (width - (starSprite.getWidth() * 3 / 2) - _sFont.stringWidth(levelHighscore)) / 2;
					int starX = stringStartX + (starSprite.getWidth() * 3 / 2);
					// The text row sits below the second line, offset by half of the space left
					// between the two lines after one fontWrapper line.
					int starY = highscoresLine2Y + (highscoresLine2Y - highscoresLine1Y - fontWrapper.getHeight()) / 2;
					g.setFont(_sFont);
					g.setColor(0xff8f4400);
					g.drawString(levelHighscore, starX, starY, Graphics.TOP | Graphics.LEFT);
					// The star is centred vertically on the _sFont text row.
					starSprite.setPosition(stringStartX, (_sFont.getHeight() - starSprite.getHeight()) / 2 + starY);
					starSprite.paint(g);

					if (gameMode == 1) {
						menu.setPosition(menu.getX(), menu.getY());
						menu.draw(g);
					} else {
						drawGemsToWin(g);
					}
				} else if (isSurvivalMenu()) {
					menu.setPosition(menu.getX(), menu.getY());
					menu.draw(g);
					drawMenuSpritesWithoutTitleAndCharacters(g);
					framedPaper.drawMenuFramedPaper(g);
					drawMenuTitle(g, getMenuFramedPaperTitleY(framedPaper));
					g.setColor(0xffc8bc7a);
					g.drawLine(FramedPaper.menuLineX1, survivalLine1Y, FramedPaper.menuLineX2, survivalLine1Y);
					// The clip is saved because each world sprite is clipped to its own slot. It
					// must be restored before the line and cursors below, or they would be clipped
					// away.
					int saveClipX = g.getClipX();
					int saveClipY = g.getClipY();
					int saveClipW = g.getClipWidth();
					int saveClipH = g.getClipHeight();

					g.setClip(worldSpriteX, getSurvivalWorld1SpriteY(), worldSpriteWidth, worldSpriteHeight);
					world1Sprite.paint(g);
					g.setClip(worldSpriteX, getSurvivalWorld2SpriteY(), worldSpriteWidth, worldSpriteHeight);
					world2Sprite.paint(g);
					g.setClip(worldSpriteX, getSurvivalWorld3SpriteY(), worldSpriteWidth, worldSpriteHeight);
					world3Sprite.paint(g);
					g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);

					g.drawLine(FramedPaper.menuLineX1, survivalLine2Y, FramedPaper.menuLineX2, survivalLine2Y);
					int selectedIndex = menu.getSelectedIndex();
					int leftX = 0;
					int centerY = 0;
					int rightX = 0;
					// cursor arrows on both sides of the selected world
					switch (selectedIndex) {
					case 0:
						leftX = world1Sprite.getX();
						rightX = world1Sprite.getX() + world1Sprite.getWidth() - menuCursorSprite.getWidth();
						centerY = world1Sprite.getY() + (world1Sprite.getHeight() - menuCursorSprite.getHeight()) / 2;
						break;
					case 1:
						leftX = world2Sprite.getX();
						rightX = world2Sprite.getX() + world2Sprite.getWidth() - menuCursorSprite.getWidth();
						centerY = world2Sprite.getY() + (world2Sprite.getHeight() - menuCursorSprite.getHeight()) / 2;
						break;
					case 2:
						leftX = world3Sprite.getX();
						rightX = world3Sprite.getX() + world3Sprite.getWidth() - menuCursorSprite.getWidth();
						centerY = world3Sprite.getY() + (world3Sprite.getHeight() - menuCursorSprite.getHeight()) / 2;
						break;
					}
					// The transform is reset every frame because the sprite still holds the
					// mirrored transform 2 from the right arrow's last paint.
					menuCursorSprite.setTransform(0);
					menuCursorSprite.setPosition(leftX - getCursorShift(), centerY);
					menuCursorSprite.paint(g);
					menuCursorSprite.setTransform(2);
					// The mirrored right arrow sits inside the sprite's right edge, pushed out by
					// the same shift as the left one.
					menuCursorSprite.setPosition(rightX + getCursorShift(), centerY);
					menuCursorSprite.paint(g);
				} else if (isHelpMenu()) {
					setMenuScrollbarColor();
					drawMenuSpritesWithoutTitleAndCharacters(g);
					framedPaper.drawMenuFramedPaper(g);
					drawMenuTitle(g, getMenuFramedPaperTitleY(framedPaper));
					helpContainer.setPosition(helpContainer.getX(), helpContainer.getY());
					helpContainer.draw(g);
				} else if (isNewMenu()) {
					drawMenuSprites(g);
					g.setColor(0xff8f4400);
					g.drawString(strings[368], MainLogic.width / 2, Main.getNickEditTextVMargin(), Graphics.HCENTER | Graphics.BOTTOM);
				} else {
					if (nick.isConfirmationWindow()) {
						drawMenu(g);
						nick.drawConfirmationWindow(g);
					} else {
						drawMenu(g);
					}
				}
				switch (getGameSubState()) {
				case 31:
				case 32:
				case 44:
				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 212:
				case 213:
				case 214:
				case 215:
				case 251:
				case 255:
				case 261:
					drawEnterIcon(g);
					break;
				case 34:
				case 41:
				case 42:
				case 47:
					drawEnterIcon(g);
					break;
				}
				// Substates 31 and 255 show no back icon.
				if (getGameSubState() != 31 && getGameSubState() != 255) {
					drawBackIcon(g);
				}
				break;

			case 18:
				// This fill is the tile colour for the current theme, and it shows wherever
				// game.draw leaves pixels untouched.
				if (GameTemplate._theme == 15) {
					g.setColor(GAME_GRASS_TILE_COLOR);
				} else if (GameTemplate._theme == 16) {
					g.setColor(GAME_ICE_TILE_COLOR);
				} else {
					g.setColor(GAME_LAVA_TILE_COLOR);
				}
				g.fillRect(0, 0, width, height);
				game.draw(g);

				// While text window state 296 shows a text window or summary, no icons or menus
				// are drawn over the game.
				if (GameTemplate._textWindowState == 296 && (GameTemplate._showTextWindow || GameTemplate._showSummary))
					break;
				switch (getGameSubState()) {
				case 71:
					if (!game.isTutorialActive() && !GameTemplate._showUiBar) {
						icons.setPosition(0, height - icons.getHeight());
						icons.setFrame(0);
						icons.paint(g);
					}
					// The right icon is hidden while the UI bar is up, or while text window 289 or
					// 290 is showing.
					if (GameTemplate._showUnitSelectionMenu || GameTemplate._showUnitUpgradeMenu || GameTemplate._placeUnit) {
						if (!GameTemplate._showUiBar
								&& !((GameTemplate._textWindowState == 290 || GameTemplate._textWindowState == 289)
										&& GameTemplate._showTextWindow)) {
							icons.setFrame(1);
							icons.setPosition(width - icons.getWidth(), height - icons.getHeight());
							icons.paint(g);
						}
					}
					break;

				case 72:
					((GameTemplate) game).drawQuickMenu(g, menu);
					icons.setPosition(0, height - icons.getHeight());
					icons.setFrame(0);
					icons.paint(g);
					break;
				case 73: {
					drawWrapperMenu(g);
				}
					break;
				}
				break;

			case 19:
				// clear the screen
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);
				break;

			case 20:
				// clear the screen
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);
				waiter.draw(g);
				break;

			case 21: {
				// clear the screen
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);

				windowMenu.setPosition(getStdMenuX(), getStdMenuY());
				windowMenu.draw(g);

				icons.setFrame(0);
				icons.setPosition(0, height - icons.getHeight());
				icons.paint(g);
			}
				break;
			case 23:
				// clear the screen
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);
				waiter.draw(g);
				break;
			case 26:
				drawWrapperMenu(g);
				break;
			}

			if (cheat != null)
				cheat.draw(g);

		}
	}

	@Override
	protected void pause(boolean pause) {
		// Before the first game exists, game is null and only the base pause runs.
		super.pause(pause);
		if (game != null) {
			game.pauseGame(pause);
		}
	}

	/**
	 * Enabling resumes the current track, currAudio; disabling switches to -1.
	 */
	private void setAudio(boolean on, int idx) {
		_player.enable(on);
		if (on) {
			_player.change(currAudio, -1, false);
		} else {
			_player.change(-1, -1, false);
		}
		// The label is upper-cased for the graphic font, except in substate 72, where the plain
		// label is used.
		if (isGraphicFont() && getGameSubState() != 72) {
			menu.replaceContentAt(idx, 0, getMenuAudioOptionName(on).toUpperCase());
		} else {
			menu.replaceContentAt(idx, 0, getMenuAudioOptionName(on));
		}
	}

	/**
	 * The root font is added first, each language is registered before its diacritical font, and
	 * bindFonts runs only after all are added.
	 */
	private void createLanguages() {
		languageCount = 0;

		addRootFont(new int[] { 0xe9 });
		languageCount++;

		addLanguage(7);

		addDiacriticalFont(7, new int[] { 0xe9 });
		languageCount++;

		addLanguage(1);
		addDiacriticalFont(1, new int[] { 0x00FB });
		languageCount++;

		addLanguage(9);
		addDiacriticalFont(9, new int[] { 0xde });
		languageCount++;

		addLanguage(5);
		addDiacriticalFont(5, new int[] { 0xed });
		languageCount++;

		addLanguage(4);
		addDiacriticalFont(4, new int[] { 0xeb });
		languageCount++;

		addLanguage(8);
		addDiacriticalFont(8, new int[] { 0xe9 });
		languageCount++;

		addLanguage(11);
		addDiacriticalFont(11, new int[] { 0xe9 });
		languageCount++;

		addLanguage(0);
		addDiacriticalFont(0, new int[] { 0x0109 });
		languageCount++;

		addLanguage(14);
		addDiacriticalFont(14, new int[] { 0xe9 });

		bindFonts();

	}

	/**
	 * The method falls back to "en-US" when the property is null or reading it throws.
	 */
	private String getLocale() {
		String locale = "en-US";
		try {
			String loc = System.getProperty("microedition.locale");
			if (loc != null) {
				locale = loc;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locale;
	}

	public String getNick() {
		return nick.getNickString();
	}

	@Override
	public void rewardForAuthorization() {
	}

	public void requestQuit() {
		changeState(19, -1, 1, false);
	}

	private VirtualGood[] currVirtualGoods;

	public VirtualGood[] getCurrVirtualGoods() {
		return currVirtualGoods;
	}

	/**
	 * Only states 18 and 26 react; all other states ignore the request.
	 */
	public void requestContinue() {
		switch (getGameState()) {
		case 18:
			changeState(18, 71, 0, false);
			break;
		case 26:
            // The wrapper menu is hidden, and goods and gem counts are refreshed, before returning
            // to the menu, so the menu shows current quantities.
            Main.hideWrapperMenu();

			currVirtualGoods = wc.getVirtualGoods();
			sortVirtualGoodsByQuantity(currVirtualGoods);
			itemsManager.updateGemsQuantity();
			changeState(17, 31, 1, true);
			break;
		}
	}

	@Override
	public int gamesPlayed() {
		return _gamesPlayed;
	}

	public void resetGamesPlayed() {
		// The count is written to slot 60 on every change, so it survives a restart.
		_gamesPlayed = 0;
		_gdata.save(_gamesPlayed, 60);
	}

	public void incGamesPlayed() {
		_gamesPlayed++;
		_gdata.save(_gamesPlayed, 60);
	}

	public boolean downloadImages() {
		return true;
	}

	public WrapperController getWrapperController() {
		return wc;
	}

	public void createTabs(TabControl[] tabs) {
		Main.createTabs(tabs);
	}

	public void createMainMenu(String[] strings, ButtonControl[] bcs, WCommand[] wcs) {
		// The commands are kept so they can be used after the main menu is shown.
		wCommands = wcs;
		Main.showMainMenu(strings, bcs, wcs);
	}

}
