package com.lannolor.fantasydefense;
import com.lannolor.agave.IData;
import com.lannolor.agave.ISound;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.log.ILoggerListener;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.agave.system.sound.ISoundListener;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.game.AchivementStats;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameLogic extends MainLogic implements ISoundListener, ISMSListener, IHttpListener, ILoggerListener, WrapperEventListener, WrapperMenuProvider
{
	private static final Logger log = Logger.getLogger("GameLogic");

	public static Font _sFont;
	private static ISound _player;
	private String _message;
	private IData _gdata;
	private FontWrapper fontWrapper;
	private IGame game;
	private ShopManager shopManager;
	private Highscores highscores;
	int _gamesPlayed;

	public static AchivementStats achivementStats;
	public static WorldMap worldMap;

	// sprites
	private FramedPaper framedPaper;
	private Sprite loadingCastleSprite, loadingFlag1Sprite, loadingFlag2Sprite,
			loadingSprite, loadingBarSprite, castleSprite, crystalIconSprite,
			starSprite;
	private Sprite gradientMain;

	// loading sprite parameters
	private int loadingBarWidth, loadingBarX1, loadingBarX2, loadingBarVSpace,
			loadingBarY, loadingX, loadingY, loadingSpriteParts;

	private String castleString, levelHighscore;
	private int castleStringY, highscoresLine1Y, highscoresLine2Y;

	private Container helpContainer;

	private int gameMode;

	// tutorial
	private Tutorial tutorial;

	// daily reward
	private DailyReward dailyReward;

	// achievements
	private Achievements achievements;

	// nick
	private Nick nick;

	// items manager
	private SecretItemsManager itemsManager;

	private Sprite menuLeftSprite, menuRightSprite, menuHillSprite,
			menuCastleSprite, menuPathfSprite, menuFrrycSprite,
			menuEnskeletonSprite, menuSashSprite, menuCursorSprite;

	private int _menuPos;
	private Container menu;

	// Menu drawing
	private void doSubStateLevelDifficulty(int state, int action) {
		switch (action) {
		case 0:			
			framedPaper.loadSprites();

			castleSprite = loadSprite(53);
			starSprite = loadSprite(275);
			crystalIconSprite = loadSprite(151);

			framedPaper.setMenuFramePosition();

			// Each Y below is derived from the one before it: castle, first highscore line, castle
			// caption, second line, stars.
			final int castleStringVMargin = castleSprite.getHeight() / 12;
			castleSprite.setPosition(
					(width - castleSprite.getWidth()) / 2,
					framedPaper.getPaperY() + framedPaper.getMenuPaperHeight()
							/ 11);
			highscoresLine1Y = castleSprite.getY() + castleSprite.getHeight()
					+ castleSprite.getHeight() / 20;
			castleStringY = highscoresLine1Y + castleStringVMargin + 1;
			highscoresLine2Y = highscoresLine1Y + fontWrapper.getHeight() + 1
					+ castleStringVMargin * 2;
			starSprite.setPosition(0, highscoresLine2Y
					+ starSprite.getHeight() / 3);
			starSprite.setFrame(2);

			loadMenu(state);
			menu.setSelected(1);
			// The menu goes to its standard position first so the row Ys read below are measured
			// from it.
			menu.setPosition(getStdMenuX(), getStdMenuY());

			int points;
			if (gameMode == 0) {
				castleString = strings[271] + " "
						+ (worldMap.getCurrCastleIndex() + 1);
				points = highscores.getCampaignPoints(worldMap.getCurrCastleIndex());
			} else {
				castleString = strings[105];
				points = highscores.getSurvivalPoints();
			}
			levelHighscore = strings[208] + ": " + points;

			// center the menu rows in the paper space below the stars
			final int firstRowY = menu.getRowAt(0).getY();
			final int lastRowY = menu.getRowAt(menu.getRows().length - 1).getY()
					+ menu.getRowAt(menu.getRows().length - 1).getHeight();
			final int menuHeight = lastRowY - firstRowY;

			final int menuSpaceHeight = (framedPaper.getPaperY() + framedPaper
					.getMenuPaperHeight())
					- (starSprite.getY() + starSprite.getHeight());
			// Target top of the menu is the stars' bottom plus half the free paper height left
			// under them.
			final int menuRowY = starSprite.getY() + starSprite.getHeight()
					+ (menuSpaceHeight - menuHeight) / 2;
			// Moves the whole menu by the gap between the target and the current first row.
			menu.setPosition(getStdMenuX(), getStdMenuY() + (menuRowY - firstRowY));
			break;
		case 1:
			// Restores the standard position, since the shift above would otherwise carry into the
			// next screen.
			menu.setPosition(getStdMenuX(), getStdMenuY());
			framedPaper.disposeSprites();
			disposeImage(53);
			disposeImage(275);
			disposeImage(151);
			castleSprite = null;
			starSprite = null;
			crystalIconSprite = null;
			// In game mode 1 the menu cursor returns to the entry for state 205.
			if (gameMode == 1) {
				_menuPos = getIndexMenu(205);
			}

			break;
		}
	}

	private void doSubStateShop(int state, int action) {
		switch (action) {
		case 0:
			setMenuScrollbarColor();
			loadMenu(state);
			// The visit is counted and the tip reset only when entering from state 204 or 261, not
			// on other returns to the shop.
			if (getGamePrevSubState() == 204
					|| getGamePrevSubState() == 261) {
				shopManager.visitShop();
				shopManager.setTipShown(false);
			}
			shopManager.initSprites(state);
			break;

		case 1:
			setDefaultScrollbarColor();
			shopManager.disposeSprites(state);
			break;
		}
	}

	private void doSubStateHelp(int state, int action) {
		// Menu and help text are set for both actions, on enter and on exit alike.
		loadMenu(state);
		switch (action) {
		case 0:
			framedPaper.loadSprites();
			framedPaper.setMenuFramePosition();

			final int helpContainerY = getMenuFramedPaperTitleY(framedPaper)
					+ fontWrapper.getHeight();
			// The help box fills the paper below the title line and spans the menu line width,
			// centred on the wide paper.
			int helpContainerHeight = framedPaper.getMenuPaperHeight()
					- (helpContainerY - framedPaper.getPaperY());
			helpContainer.setSize(
					FramedPaper.menuLineX2 - FramedPaper.menuLineX1,
					helpContainerHeight);
			helpContainer.setPosition(framedPaper.getPaperX()
					+ (framedPaper.getWidePaperWidth() - helpContainer.getWidth())
					/ 2, helpContainerY);

			break;
		case 1:
			framedPaper.disposeSprites();
			_menuPos = getIndexMenu(state);
			break;
		}

		switch (state) {
		case 35:
			helpContainer.setText(strings[34], null, 1,
					_sFont, null, 20);
			break;
		case 135:
			helpContainer.setText(strings[357], null, 1,
					_sFont, null, 20);
			break;
		case 208:
			helpContainer.setText(strings[295], null, 1,
					_sFont, null, 20);
			break;
		case 209:
			helpContainer.setText(strings[283], null, 1,
					_sFont, null, 20);
			break;
		}

		helpContainer.setVAnchor(Graphics.TOP);

		// Recolours the rows the container holds at this point, so it has to come after setText.
		changeContainerTextColor(helpContainer);

	}

	private void doSubStateMenuHighscores(int state, int action) {
		switch (action) {
		case 0:
			highscores.loadSprites();
			highscores.setSpritesPositions();
			highscores.updateContent(_sFont);
			loadMenu(state);
			break;
		case 1:
			highscores.disposeSprites();
			_menuPos = getIndexMenu(state);
			break;
		}
	}

	public void drawMenuBackground(Graphics g) {
		int shift = 0;
		// Tiles the gradient from x 0 until the width is covered, centred vertically; the last
		// tile may run past the right edge.
		for (; shift < width; shift += gradientMain.getWidth()) {
			gradientMain.setPosition(shift, (height - gradientMain.getHeight()) / 2);
			gradientMain.paint(g);
		}
	}

	public static void drawDoubleGradient(Graphics g, int topColor, int middleColor,
			int bottomColor, int height) {
		drawGradient(g, 0, 0, width, height / 2, topColor, middleColor, height / 2,
				height / 2, true);
		drawGradient(g, 0, height / 2, width, height / 2, middleColor, bottomColor,
				height / 2, height / 2, true);
	}

	public void drawMenuTitle(Graphics g, int sashSpriteY) {
		fontWrapper.drawString(g, getMenuTitle(), width / 2, sashSpriteY, Graphics.HCENTER
				| Graphics.TOP);
	}

	public void drawMenuTitle(Graphics g, int sashSpriteY, int sashSpriteHeight) {
		drawMenuTitle(g, getMenuTitle(), sashSpriteY, sashSpriteHeight);
	}

	public void drawMenuTitle(Graphics g, String menuTitle, int sashSpriteY,
			int sashSpriteHeight) {
		// The title is centred on a point one third down the sash, not at its middle.
		fontWrapper.drawString(g, menuTitle, width / 2, sashSpriteY
				+ sashSpriteHeight / 3, Graphics.HCENTER | Graphics.VCENTER);
	}

	public int getMenuFramedPaperTitleY(FramedPaper framedPaper) {
		return framedPaper.getPaperY() + fontWrapper.getHeight() / 4;
	}

	private void drawMenuSprites(Graphics g) {
		drawMenuSpritesWithoutTitle(g);
		menuSashSprite.paint(g);
		drawMenuTitle(g, menuSashSprite.getY(), menuSashSprite.getHeight());
	}

	public void drawMenuSpritesWithoutTitle(Graphics g) {
		// Paint order is back to front: background, scenery, characters, then the sash and the
		// title over them.
		drawMenuSpritesWithoutTitleAndCharacters(g);
		menuEnskeletonSprite.paint(g);
		menuFrrycSprite.paint(g);
	}

	private void drawMenuSpritesWithoutTitleAndCharacters(Graphics g) {
		drawMenuBackground(g);
		menuHillSprite.paint(g);
		menuLeftSprite.paint(g);
		menuRightSprite.paint(g);
		menuPathfSprite.paint(g);
		menuCastleSprite.paint(g);
	}

	public void drawMenuContent(Graphics g) {
		setDefaultScrollbarColor();
		// The menu is reset to the standard position on every draw, which overrides any shift left
		// from a sub-state.
		menu.setPosition(getStdMenuX(), getStdMenuY());
		menu.draw(g);
	}

	public void drawMenu(Graphics g) {
		drawMenuSprites(g);
		drawMenuContent(g);
	}

	private void drawGemsToWin(Graphics g) {
		menu.setPosition(menu.getX(), menu.getY());
		final int menuOptionWidth = framedPaper.getWidePaperWidth() * 2 / 3;
		final int menuOptionSpaceBeforeCrystal = (crystalIconSprite.getWidth()) / 4;
		final int menuOptionX = (MainLogic.width - menuOptionWidth) / 2;
		final Row[] rows = menu.getRows();
		int i;
		for (i = 0; i < rows.length; i++) {
			String menuOptionString = rows[i].getCellAt(0).toString();
			String gemsAmountString = "";

			// row 0 is difficulty level 3, row 1 is level 2, the rest level 1
			if (worldMap.isCastleGainedOnDifficultyLevel(
					worldMap.getCurrCastleIndex(), (i == 0 ? 3 : (i == 1 ? 2 : 1)))) {
			} else
				gemsAmountString += "+";
			gemsAmountString += GameTemplate.getGemsAdded(
					worldMap.getCurrCastleIndex(), i);
			final int rowY = rows[i].getY();
			final int rowHeight = rows[i].getHeight();
			final int menuOptionY = rowY + (rowHeight - fontWrapper.getHeight()) / 2;
			if (isGraphicFont()) {
				fontWrapper
						.drawString(g, menuOptionString, menuOptionX, menuOptionY, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawString(menuOptionString, menuOptionX, menuOptionY, Graphics.LEFT | Graphics.TOP);
			}
			crystalIconSprite.setPosition(menuOptionX + menuOptionWidth
					- crystalIconSprite.getWidth(), (rowHeight - crystalIconSprite.getHeight())
					/ 2 + rowY);
			crystalIconSprite.paint(g);

			final int gemsAmountX = crystalIconSprite.getX()
					- menuOptionSpaceBeforeCrystal;
			// The gem count is centred on _sFont's height, not the wrapper font's, because it is
			// drawn with _sFont.
			final int gemsAmountY = rowY + (rowHeight - _sFont.getHeight()) / 2;
			g.setFont(_sFont);
			g.setColor(0xFF8F4400);
			g.drawString(gemsAmountString, gemsAmountX, gemsAmountY, Graphics.RIGHT | Graphics.TOP);
		}

		final Row selectedRow = menu.getRowAt(menu.getSelectedIndex());
		// Translates by the menu's scroll offset so the cursor follows the scrolled rows; the
		// translate is undone after painting.
		g.translate(0, menu.getTransY());
		menuCursorSprite.setTransform(0);
		menuCursorSprite.setPosition(menuOptionX - (menuCursorSprite.getWidth() * 5)
				/ 4 - getCursorShift(), selectedRow.getY()
				+ (selectedRow.getHeight() - menuCursorSprite.getHeight()) / 2);
		menuCursorSprite.paint(g);
		// The right cursor is the left one mirrored, and it keeps the Y set for the left cursor.
		menuCursorSprite.setTransform(2);
		menuCursorSprite.setPosition(menuOptionX + menuOptionWidth
				+ menuCursorSprite.getWidth() / 4 + getCursorShift(),
				menuCursorSprite.getY());
		menuCursorSprite.paint(g);
		g.translate(0, -menu.getTransY());
		// Advances the cursor wobble by a quarter of its width each frame.
		changeCursorShift(menuCursorSprite.getWidth() / 4);
	}

	/**
	 * Every cell is cast to TextLabel; a cell of any other type throws ClassCastException.
	 */
	public void changeContainerTextColor(Container container) {
		final Row[] descRows = container.getRows();
		for (int i = 0; i < descRows.length; i++) {
			final Cell[] cells = descRows[i].getCells();
			for (int j = 0; j < cells.length; j++) {
				((TextLabel) cells[j]).setColor(0xFFA2531B, 1);
				((TextLabel) cells[j]).setColor(0xFFA2531B, 2);
			}
		}
	}

	public static void drawEnterIcon(Graphics g) {
		drawIcon(g, 0, getEnterIconX(), getEnterIconY());
	}

	public static int getEnterIconX() {
		return 0;
	}

	public static int getEnterIconY() {
		// Enter sits bottom-left, while back and exit share the bottom-right slot and differ only
		// in icon frame.
		return height - icons.getHeight();
	}

	public static void drawBackIcon(Graphics g) {
		drawIcon(g, 2, getBackIconX(), getBackIconY());
	}

	public static int getBackIconX() {
		return width - icons.getWidth();
	}

	public static int getBackIconY() {
		return getEnterIconY();
	}

	public static void drawExitIcon(Graphics g) {
		drawIcon(g, 1, getBackIconX(), getBackIconY());
	}

	private static void drawIcon(Graphics g, int frameNumber, int iconX, int iconY) {
		icons.setFrame(frameNumber);
		icons.setPosition(iconX, iconY);
		icons.paint(g);
	}

	public static int[] getDefaultFontParams() {
		final int fontFace = Font.FACE_SYSTEM;
		final int fontStyle = Font.STYLE_PLAIN;
		final int fontSize = Font.SIZE_MEDIUM;
		return new int[] { fontFace, fontStyle, fontSize };
	}

	/**
	 * Every manager used here has to exist before this runs; games played is read from data slot
	 * 60.
	 */
	private void loadRMSData() {

		worldMap.loadCastlesLocksFromRMS();
		worldMap.loadCastlesDifficultyLevelsFromRMS();
		highscores.loadHighscoresFromRMS();
		itemsManager.loadFromRMS();
		tutorial.loadWorldMapTutorialFromRMS();
		tutorial.loadGameTutorialFromRMS();
		tutorial.loadShopTutorialFromRMS();
		dailyReward.loadDateFromRMS();
		dailyReward.loadDayNumberFromRMS();
		achievements.loadAchvLocksFromRMS();
		shopManager.loadShopVisitCounterFromRMS();
		achivementStats.loadRms();
		nick.loadNickFromRMS();
		SecretGems.loadGemsBoughtAtLeastOnceFromRMS();
		shopManager.loadCurrShopTipNumberFromRMS();
		_gamesPlayed = _gdata.loadAsInt(60);
	}

	private void loadLoadingSprites() {
		loadingCastleSprite = loadSprite(105);
		loadingCastleSprite.setPosition((width - loadingCastleSprite.getWidth()) / 2,
				height / 3);
		loadingFlag1Sprite = loadSprite(144);
		// Flag positions are fixed fractions of the castle width, 13/59 and 48/59, and each flag's
		// bottom edge meets the castle top.
		final int flag1X = loadingCastleSprite.getX() + loadingCastleSprite.getWidth()
				* 13 / 59 - loadingFlag1Sprite.getWidth() / 16;
		final int flag1Y = loadingCastleSprite.getY() - loadingFlag1Sprite.getHeight();
		loadingFlag1Sprite.setFrame(0);
		loadingFlag1Sprite.setPosition(flag1X, flag1Y);
		loadingFlag2Sprite = loadSprite(143);
		final int flag2X = loadingCastleSprite.getX() + loadingCastleSprite.getWidth()
				* 48 / 59;
		final int flag2Y = loadingCastleSprite.getY() - loadingFlag2Sprite.getHeight();
		loadingFlag2Sprite.setFrame(0);
		loadingFlag2Sprite.setPosition(flag2X, flag2Y);
		loadingSprite = loadSprite(162);
		loadingBarSprite = loadSprite(161);
	}

	private void setLoadingSpritesPositions() {
		loadingBarWidth = width * 13 / 24;
		// Rounds the bar width down to a whole number of tiles, e.g. screen width 240 gives 130,
		// and with 8 px tiles that becomes 128.
		loadingBarWidth = loadingBarWidth % loadingBarSprite.getWidth() == 0
				? loadingBarWidth
				: loadingBarWidth - loadingBarWidth % (loadingBarSprite.getWidth());
		loadingBarX1 = (width - loadingBarWidth) / 2;
		// Start of the right end cap, which is as many tiles wide as the left one, so the caps sit
		// flush with both ends of the rounded width.
		loadingBarX2 = loadingBarX1
				+ loadingBarWidth
				- loadingBarSprite.getWidth()
				* (loadingBarSprite.getFrameSequenceLength());
		loadingBarVSpace = loadingCastleSprite.getHeight() * 5 / 47;
		loadingBarY = loadingCastleSprite.getY() + loadingCastleSprite.getHeight()
				+ loadingBarVSpace;
		loadingX = loadingBarX1 + loadingBarSprite.getWidth()
				* loadingBarSprite.getFrameSequenceLength();
		loadingY = loadingBarY + (loadingBarSprite.getHeight() - loadingSprite.getHeight())
				/ 2;
		// Filling starts one tile left of loadingX, inside the left cap, so loadingSpriteParts
		// counts pieces from there up to the end of the right cap.
		final int firstLoadingX = loadingX - loadingBarSprite.getWidth();
		loadingSpriteParts = (loadingBarX2 + loadingBarSprite.getWidth() - firstLoadingX)
				/ loadingSprite.getWidth();
	}

	private void drawLoadingSprites(Graphics g) {
		loadingCastleSprite.paint(g);
		// Each call advances the flags one frame and wraps at the end of the sequence, so the
		// flags animate once per repaint.
		loadingFlag1Sprite.setFrame((loadingFlag1Sprite.getFrame() + 1) % loadingFlag1Sprite.getFrameSequenceLength());
		loadingFlag1Sprite.paint(g);
		loadingFlag2Sprite.setFrame((loadingFlag2Sprite.getFrame() + 1) % loadingFlag2Sprite.getFrameSequenceLength());
		loadingFlag2Sprite.paint(g);

		int i;
		
		 // bar ends: left side as is, right side mirrored
		 for (i = 0; i < loadingBarSprite.getFrameSequenceLength(); i++) {
		 loadingBarSprite.setTransform(0);
		 loadingBarSprite.setFrame(i);
		 loadingBarSprite.setPosition(loadingBarX1 + loadingBarSprite.getWidth() *
		 i, loadingBarY);
		 loadingBarSprite.paint(g);
		 loadingBarSprite.setTransform(2);
		 loadingBarSprite.setFrame(loadingBarSprite.getFrameSequenceLength() - (i
		 + 1));
		 loadingBarSprite.setPosition(loadingBarX2 + loadingBarSprite.getWidth() *
		 i, loadingBarY);
		 loadingBarSprite.paint(g); }
		 // The cap loop leaves the sprite mirrored, so the transform is reset before the middle
		 // tiles use frame 2.
		 loadingBarSprite.setTransform(0);
		 loadingBarSprite.setFrame(2);
		 for (int currLoadingBarX = loadingBarX1 + loadingBarSprite.getWidth() *
		 loadingBarSprite.getFrameSequenceLength(); currLoadingBarX < loadingBarX2;
		 currLoadingBarX += loadingBarSprite.getWidth()) {
		 loadingBarSprite.setPosition(currLoadingBarX, loadingBarY);
		 loadingBarSprite.paint(g); }

		drawLoadingStatus(g, getProgress());
		g.setColor(0xFF8F4400);
		g.setFont(_sFont);
		g.drawString(strings[19], width / 2, loadingBarY
				+ loadingBarSprite.getHeight() + loadingBarVSpace * 2,
				Graphics.HCENTER | Graphics.TOP);
	}

	private void drawLoadingStatus(Graphics g, int currProgress) {
		// Progress above 100 is clamped so the fill never runs past loadingSpriteParts, e.g. 50%
		// of 12 parts draws 6 pieces.
		int maxProgress = 100;
		int i;
		if (currProgress > maxProgress)
			currProgress = maxProgress;
		int currLoadingX = loadingX - loadingBarSprite.getWidth();
		int currLoadingSpriteParts = currProgress * loadingSpriteParts
				/ maxProgress;
		// The first piece uses frame 0 as a rounded start and the following pieces use frame 1.
		if (currLoadingSpriteParts > 0) {
			loadingSprite.setTransform(0);
			loadingSprite.setFrame(0);
			loadingSprite.setPosition(currLoadingX, loadingY);
			loadingSprite.paint(g);
			currLoadingX += loadingSprite.getWidth();
			loadingSprite.setFrame(1);
			for (i = 1; i < currLoadingSpriteParts; i++) {
				// The mirrored end piece is drawn only when a piece lands exactly on loadingBarX2,
				// and it ends the fill.
				if (currLoadingX == loadingBarX2) {
					loadingSprite.setTransform(2);
					loadingSprite.setFrame(0);
					loadingSprite.setPosition(loadingBarX2, loadingY);
					loadingSprite.paint(g);
					return;
				}
				loadingSprite.setTransform(0);
				loadingSprite.setPosition(currLoadingX, loadingY);
				loadingSprite.paint(g);
				currLoadingX += loadingSprite.getWidth();
			}
		}
	}

	public Font getSystemFont() {
		return _sFont;
	}

	public ShopManager getShopManager() {
		return shopManager;
	}

	public IGame getGameTemplate() {
		return game;
	}

	public Highscores getHighscores() {
		return highscores;
	}

	public FontWrapper getFontWrapper() {
		return fontWrapper;
	}

	private void startGamePlay() {
		changeState(18, 71, 3, true);
	}

	private void switchToNextMenu(int next) {
		changeState(17, next, 1, false);
	}

	public String getNickName() {
		return nick.getNickString();
	}

	private int getDefaultFontOffset() {
		return 0;
	}

	public static Sprite loadSprite(int shortName) {
		return loadTqmSprite(shortName);
	}

	// various
	private void updateLanguage() {
	}

	// listener stubs
	@Override
	public void notifyMessage(String msg, Logger logger) {
	}

	@Override
	public void notifySound(int event) {
		 // Event 1 restarts the current audio; events 2 and 3 are handled as interruptions.
		 if (event == 1) {
		 _player.change(_player.getCurrAudio(), -1, true);
		 } else if (event == 2) {
			 notifyInterruption();
		 } else if (event == 3) {
			 notifyInterruption();
		 }
	}

	@Override
	public void notifyLandscapeMode(boolean landscape) {
	}

	@Override
	public void notifyInterruption() {
		// State 2 is pushed only when it is not already current, the nick entry is hidden, and
		// neither the current nor the next game state is excluded.
		if (getSystemState() != 2 
				&& getGameState() != 11
				&& getGameState() != 12 
				&& !nick.isVisible() 
				&& getGameState() != 26
				&& getGameNextState() != 26 ) {
			pushState( 2, -1 );
		}
	}

	@Override
	public void notifySmsSent(int state, String data) {
		log.debug("notifySmsSent: state=" + state + " data=" + data);

		// The message is kept before the state change so the next screen can show it.
		_message = "Status = " + state + ". " + data;

		changeState(21, 104, 0, false);
	}
}
