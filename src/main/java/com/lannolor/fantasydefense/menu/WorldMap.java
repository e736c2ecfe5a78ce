/*
 * Runs the campaign world-map screen: three maps of seven castles, 21 castles in all, each
 * addressed by a global index of map * 7 + castle. It loads and positions shared and map-specific
 * sprites. Each frame it draws drifting clouds, castles with lock, flag and shield state, a
 * marker, cursor and bobbing arrows, then any overlay on top. Keys and taps move the selection
 * between castles, maps and the shop, or confirm it. Overlays (tutorial, shop transition
 * animation, map purchase question, locked-castle notice) take input ahead of normal navigation.
 * Castle locks and best shields live in two arrays saved to storage as one character per castle;
 * initSprites must run before draw or input.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.Tutorial;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.SecretCampaign;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Graphics;

public class WorldMap {

	// maps and castles per map
	public static final int MAP_1_NUMBER = 0;
	public static final int MAP_2_NUMBER = 1;
	public static final int MAP_3_NUMBER = 2;
	private static final int MAX_MAP_INDEX = MAP_3_NUMBER;
	private static final int MAX_MAP_CASTLE_INDEX = 6;
	private static final int MAPS_AMOUNT = MAX_MAP_INDEX + 1;
	public static final int MAP_CASTLES_AMOUNT = MAX_MAP_CASTLE_INDEX + 1;
	/**
	 * Castle indices within a map run 0..6, so MAP_CASTLES_AMOUNT is 7 and CASTLES_AMOUNT is 3 * 7
	 * = 21; for example map index 1, castle 3 has global index 1 * 7 + 3 = 10.
	 */
	public static final int CASTLES_AMOUNT = MAPS_AMOUNT * MAP_CASTLES_AMOUNT;

	// difficulty levels
	public static final int SHIELD_NONE = 0;
	/**
	 * A lower non-zero value is a better result: gainCastle keeps the smallest value won, and
	 * drawShield uses value minus one as the frame, so GOLD shows frame 0.
	 */
	public static final int SHIELD_GOLD = 1;
	public static final int SHIELD_SILVER = 2;
	public static final int SHIELD_BRONZE = 3;

	// CONSTANTS
	private static final int SMALL_CLOUDS_AMOUNT = 3;
	private static final int BIG_CLOUDS_AMOUNT = 2;
	private static final int COORDINATE_SYSTEM_DIMENSION = 2;
	/**
	 * Arrows bob by (currArrowAnimFrame / 2) % 5, giving pixel offsets 0 to 4, each held for two
	 * draws.
	 */
	private static final int MAX_ARROW_ANIM_FRAME_AMOUNT = 5;
	private static final int ARROWS_UP_AMOUNT = 1;
	private static final int ARROWS_DOWN_AMOUNT = ARROWS_UP_AMOUNT;
	private static final int ARROWS_SHOP_AMOUNT = 1;
	private static final int FLAG_BASE_AMOUNT = 1;
	private static final int SHIELD_BASE_AMOUNT = 1;
	/**
	 * Both stages are measured by think from the same start time: the shop is selected after 1000
	 * ms and the state changes after 2000 ms, one second later.
	 */
	private static final long GOTO_SHOP_ANIM_STAGE_1 = 1000;
	private static final long GOTO_SHOP_ANIM_STAGE_2 = 2000;
	/**
	 * drawFlag divides the global counter by this, so each flag frame lasts two counter ticks.
	 */
	private static final int ANIM_FRAME_DELAY = 2;

	/**
	 * Top-left screen position of each of the seven castles on the current map, indexed by
	 * castle-within-map; element 0 is x and element 1 is y, as getX and setX use them.
	 */
	private int[][] mapCastlesPostions = new int[MAP_CASTLES_AMOUNT][COORDINATE_SYSTEM_DIMENSION];
	private int[][] bigCloudsPositions = new int[BIG_CLOUDS_AMOUNT][COORDINATE_SYSTEM_DIMENSION];
	private int[][] smallCloudsPositions = new int[SMALL_CLOUDS_AMOUNT][COORDINATE_SYSTEM_DIMENSION];
	private int currArrowAnimFrame = 0;
	private int[][] mapArrowUpPosition = new int[ARROWS_UP_AMOUNT][COORDINATE_SYSTEM_DIMENSION];
	private int[][] mapArrowDownPosition = new int[ARROWS_DOWN_AMOUNT][COORDINATE_SYSTEM_DIMENSION];
	private int[][] mapArrowShopPosition = new int[ARROWS_SHOP_AMOUNT][COORDINATE_SYSTEM_DIMENSION];
	/**
	 * Single offsets shared by every castle: x from the castle's left edge, y counted upward from
	 * its bottom edge.
	 */
	private int[][] shieldByCastlePosition = new int[SHIELD_BASE_AMOUNT][COORDINATE_SYSTEM_DIMENSION];
	private int[][] flagByCastlePosition = new int[FLAG_BASE_AMOUNT][COORDINATE_SYSTEM_DIMENSION];

	// INSTANCES
	private GameLogic gameLogic;
	private Tutorial tutorial;

	// Sprites
	private Sprite sashSprite;
	private Sprite shopSprite;
	private Sprite backgroundSprite;
	private Sprite markerSprite;
	private Sprite castleSprite;
	private Sprite cloudBigSprite;
	private Sprite cloudSmallSprite;
	private Sprite arrowDownSprite;
	private Sprite arrowDownShadowSprite;
	private Sprite shieldSprite;
	private Sprite flagSprite;
	private Sprite padlockSprite;
	private Sprite stoneLeftSprite;
	private Sprite stoneRightSprite;
	private Sprite gradientSprite;
	private Sprite cursorSprite;
	private Sprite arrowUpSprite;
	private Sprite arrowShopSprite;
	private Sprite crystalIconSprite;
	private Sprite moneyWindowSprite;

	// Others
	private int currMapIndex;
	private int currMapCastleIndex;
	/**
	 * When true the shop, not a castle, has focus; drawing, key handling and
	 * getCurrMenuOptionIndex all branch on it.
	 */
	private boolean shopSelected;
	private String worldMapPrice;

	// Locked castle rows
	private int lockedCastleInfoLine1Y;
	private int lockedCastleInfoCastleStringY;
	private int lockedCastleInfoLine2Y;
	private String lockedCastleInfoCastleString;
	
	private int questionLine1Y;
	private int questionLine2Y;
	private int questionStringY;

	// RMS Params
	private boolean[] rmsCastlesLocks;
	/**
	 * Both arrays are indexed by global castle index 0..20: a lock entry is true when the castle
	 * may be played, a difficulty entry holds SHIELD_NONE or the best shield won there.
	 */
	private int[] rmsCastlesDifficultyLevels;

	// Campaign params
	private SecretCampaign[] campaigns;

	// Go to shop animation
	private boolean goToShopAnim;
	private boolean stage1Achieved;
	private long goToShopAnimStartTime;

	// World map locks
	private int nextCastleToUnlock;
	/**
	 * unlockingMapQuestion shows the purchase overlay for a locked map;
	 * unlockingMapQuestionNotEnoughGems switches it to the not-enough-gems text after a failed
	 * buy, where only the confirm key acts.
	 */
	private boolean unlockingMapQuestion;
	private boolean unlockingMapQuestionNotEnoughGems;
	
	private Sprite worldMapIconsSprite;
	
	private FramedPaper framedPaper;
	/**
	 * Shared by both overlays: the purchase question and the locked-castle notice each resize,
	 * move and refill it when they open.
	 */
	private Container mapInfoContainer;

	/**
	 * Starts on the first castle of map 1 with empty lock and shield arrays, which the storage
	 * load methods or resetWorldMapParams fill later. Campaign 0 gates map 2 and campaign 1 gates
	 * map 3.
	 */
	public WorldMap(GameLogic gameLogic, Tutorial tutorial) {
		this.gameLogic = gameLogic;
		this.tutorial = tutorial;

		currMapIndex = MAP_1_NUMBER;
		currMapCastleIndex = 0;
		shopSelected = false;

		rmsCastlesLocks = new boolean[CASTLES_AMOUNT];
		rmsCastlesDifficultyLevels = new int[CASTLES_AMOUNT];

		campaigns = SecretItemsManager.getInstance().getCampaigns();
		
		framedPaper = new FramedPaper();
		mapInfoContainer = new Container(MainLogic.width, MainLogic.height, 154);
		FramedPaper.setContainerParams(mapInfoContainer);
	}

	public void initSprites() {
		doInitSprites();
	}

	/**
	 * Order matters: menu images are freed first, positions need the loaded sprites' sizes, and
	 * the overlay setup in doCommonInitSprites reads castleSprite, so it must follow loading.
	 */
	private void doInitSprites() {
		gameLogic.disposeMenuSprites();

		loadSprites();

		setCloudsPositions();
		setSpritesPositions();

		doCommonInitSprites();

		loadMenu();
	}

	private void doCommonInitSprites() {
		if (tutorial.isWorldMapTutorial()) {
			tutorial.initWorldMapTutorial();
		}

		// If the question flag is already set, as through setUnlockingMapQuestion or when sprites
		// were released with the question open, its images and layout are rebuilt now.
		if (unlockingMapQuestion) {
			initUnlockingMapQuestionParams();
		}
	}

	// LOAD sprites
	private void loadSprites() {
		loadSpritesByMapNumber();
		loadCommonSprites();
	}

	private void loadCommonSprites() {
		sashSprite = GameLogic.loadSprite(12);
		shopSprite = GameLogic.loadSprite(22);
		castleSprite = GameLogic.loadSprite(53);
		arrowDownSprite = GameLogic.loadSprite(81);
		shieldSprite = GameLogic.loadSprite(96);
		flagSprite = GameLogic.loadSprite(102);
		cursorSprite = GameLogic.loadSprite(129);
		arrowUpSprite = GameLogic.loadSprite(137);
		arrowShopSprite = GameLogic.loadSprite(134);
	}

	/**
	 * Only maps 2 and 3 load the padlock, matching isCurrMapUnlocked, which returns true for map
	 * 1, so drawPadlock never runs there. Only map 3 loads the down-arrow shadow. The ids here
	 * must stay in step with disposeSpritesByMapNumber.
	 */
	private void loadSpritesByMapNumber() {
		switch (currMapIndex) {
		case MAP_1_NUMBER:
			markerSprite = GameLogic.loadSprite(64);
			backgroundSprite = GameLogic.loadSprite(4);
			stoneLeftSprite = GameLogic.loadSprite(48);
			stoneRightSprite = GameLogic.loadSprite(51);
			gradientSprite = GameLogic.loadSprite(16);
			break;
		case MAP_2_NUMBER:
			markerSprite = GameLogic.loadSprite(63);
			backgroundSprite = GameLogic.loadSprite(3);
			padlockSprite = GameLogic.loadSprite(130);
			stoneLeftSprite = GameLogic.loadSprite(47);
			stoneRightSprite = GameLogic.loadSprite(50);
			gradientSprite = GameLogic.loadSprite(15);
			break;
		case MAP_3_NUMBER:
			arrowDownShadowSprite = GameLogic.loadSprite(117);
			markerSprite = GameLogic.loadSprite(62);
			backgroundSprite = GameLogic.loadSprite(2);
			padlockSprite = GameLogic.loadSprite(130);
			stoneLeftSprite = GameLogic.loadSprite(46);
			stoneRightSprite = GameLogic.loadSprite(49);
			gradientSprite = GameLogic.loadSprite(14);
			break;
		}

		cloudBigSprite = GameLogic.loadSprite(126);
		cloudSmallSprite = GameLogic.loadSprite(139);
	}

	// - - - - - - - - - - --
	// SPRITES POSITIONS

	private void setCloudsPositions() {
		// Positions are screen fractions; on a 240-wide screen the first big cloud starts at x =
		// 240 * 15 / 48 = 75. Map 2 sets nothing, so its cloud arrays keep their current values,
		// zero at first.
		switch (currMapIndex) {
		case MAP_1_NUMBER:
		case MAP_3_NUMBER:
			// THE SAME SETTINGS FOR MAP 1 AND 3
			setX(bigCloudsPositions[0], MainLogic.width * 15 / 48);
			setY(bigCloudsPositions[0], MainLogic.height * 5 / 32);
			setX(bigCloudsPositions[1], MainLogic.width * 33 / 48);
			setY(bigCloudsPositions[1], MainLogic.height * 13 / 64);
			setX(smallCloudsPositions[0], MainLogic.width / 30);
			setY(smallCloudsPositions[0], MainLogic.height * 15 / 64);
			setX(smallCloudsPositions[1], MainLogic.width * 5 / 12);
			setY(smallCloudsPositions[1], MainLogic.height / 4);
			setX(smallCloudsPositions[2], MainLogic.width * 5 / 6);
			setY(smallCloudsPositions[2], MainLogic.height * 9 / 32);
			break;

		case MAP_2_NUMBER:
			break;
		}
	}

	private void setSpritesPositions() {
		gameLogic.setSashSpritePosition(sashSprite);
		setX(mapArrowUpPosition[0], (MainLogic.width * 41 / 48));
		setY(mapArrowUpPosition[0], MainLogic.height * 17 / 62);
		// The down arrow is centred horizontally with its bottom 5 pixels above the screen bottom.
		setX(mapArrowDownPosition[0], (MainLogic.width - arrowDownSprite.getWidth()) / 2);
		setY(mapArrowDownPosition[0], MainLogic.height - arrowDownSprite.getHeight() - 5);
		setX(mapArrowShopPosition[0], (MainLogic.width * 9 / 24 + 5));
		setY(mapArrowShopPosition[0], MainLogic.height * 45 / 64);
		// Restarts the bob so arrows begin at offset 0.
		currArrowAnimFrame = 0;

		// MAP SPRITES
		setSpritesMapPositions();
		setFlagsAndShieldsPositions();

		if (MainLogic.height < 480) {
			setX(mapArrowUpPosition[0], MainLogic.width - arrowUpSprite.getWidth() * 11 / 10);
			setY(mapArrowUpPosition[0], MainLogic.height * 15 / 62);
		}

		setX(mapArrowUpPosition[0], MainLogic.width - arrowUpSprite.getWidth() * 11 / 10);
		setY(mapArrowUpPosition[0], MainLogic.height * 2 / 5);
	}

	/**
	 * Heights are fractions of the background height measured up from the screen bottom, because
	 * the background is bottom-aligned. With a 320-high screen and 214-high background the shop
	 * centre sits 214 * 51 / 107 = 102 px above the bottom, at y 218.
	 */
	private void setSpritesMapPositions() {
		shopSprite.setPosition(MainLogic.width * 5 / 24 - shopSprite.getWidth() / 2,
				MainLogic.height - (backgroundSprite.getHeight() * 51 / 107) - shopSprite.getHeight() / 2);
		backgroundSprite.setPosition((MainLogic.width - backgroundSprite.getWidth()) / 2, MainLogic.height
				- backgroundSprite.getHeight());
		stoneLeftSprite.setPosition(0, MainLogic.height - stoneLeftSprite.getHeight());
		stoneRightSprite.setPosition(MainLogic.width - stoneRightSprite.getWidth(), MainLogic.height - stoneRightSprite.getHeight());

		setCastlesMapPositions();
	}

	/**
	 * Each castle is centred on a point at a fraction of screen width and a fraction of background
	 * height above the bottom; fractions over 107/107 put castle 4 above the background's top. On
	 * a 480-wide screen castle 0's centre x is 480 * 31 / 48 = 310, its left edge half a castle
	 * width less.
	 */
	private void setCastlesMapPositions() {
		setX(mapCastlesPostions[0], MainLogic.width * 31 / 48 - castleSprite.getWidth() / 2);
		setY(mapCastlesPostions[0], MainLogic.height - (backgroundSprite.getHeight() * 50 / 107) - castleSprite.getHeight() / 2);

		setX(mapCastlesPostions[1], MainLogic.width * 21 / 24 - castleSprite.getWidth() / 2);
		setY(mapCastlesPostions[1], MainLogic.height - (backgroundSprite.getHeight() * 27 / 43) - castleSprite.getHeight() / 2);

		setX(mapCastlesPostions[2], MainLogic.width * 23 / 48 - castleSprite.getWidth() / 2);
		setY(mapCastlesPostions[2], MainLogic.height - (backgroundSprite.getHeight() * 81 / 107) - castleSprite.getHeight() / 2);

		setX(mapCastlesPostions[3], MainLogic.width * 1 / 9 - castleSprite.getWidth() / 2);
		setY(mapCastlesPostions[3], MainLogic.height - (backgroundSprite.getHeight() * 90 / 107) - castleSprite.getHeight() / 2);

		setX(mapCastlesPostions[4], MainLogic.width * 4 / 15 - castleSprite.getWidth() / 2);
		setY(mapCastlesPostions[4], MainLogic.height - (backgroundSprite.getHeight() * 112 / 107) - castleSprite.getHeight() / 2);

		setX(mapCastlesPostions[5], MainLogic.width * 27 / 48 - castleSprite.getWidth() / 2);
		setY(mapCastlesPostions[5], MainLogic.height - (backgroundSprite.getHeight() * 107 / 107) - castleSprite.getHeight() / 2);

		setX(mapCastlesPostions[6], MainLogic.width * 38 / 48 - castleSprite.getWidth() / 2);
		setY(mapCastlesPostions[6], MainLogic.height - (backgroundSprite.getHeight() * 94 / 107) - castleSprite.getHeight() / 2);
	}

	/**
	 * flags and shields settings
	 */
	private void setFlagsAndShieldsPositions() {
		// drawFlag subtracts the flag width from the x offset, so this offset marks the flag's
		// right edge; the negative y puts the flag's bottom a sixth of a castle height below the
		// castle's bottom.
		setX(flagByCastlePosition[0], (castleSprite.getWidth() * 13 / 48));
		setY(flagByCastlePosition[0], -(castleSprite.getHeight() / 6));

		setX(shieldByCastlePosition[0], (castleSprite.getWidth() * 7 / 12));
		setY(shieldByCastlePosition[0], (castleSprite.getHeight() * 11 / 40));
	}

	// UNLOAD sprites
	public void deinitSprites() {
		doDeinitSprites();
	}

	private void doDeinitSprites() {
		// Map images are released only when leaving for MENU_CONTINUE or for
		// MENU_SHOP_TYPE_SELECTION, the shop state goToShop enters. Other transitions keep them
		// loaded.
		if (MainLogic.getGameNextSubState() == GameLogic.MENU_CONTINUE
				|| MainLogic.getGameNextSubState() == GameLogic.MENU_SHOP_TYPE_SELECTION) {
			disposeSprites();
		}

		// next state is Main Menu
		if (MainLogic.getGameNextSubState() == GameLogic.MENU_CONTINUE) {
			// init menu sprites
			gameLogic.initMenuSprites();
		}
	}

	public void disposeSprites() {
		doDisposeSprites();
	}

	/**
	 * An open purchase question also owns three images and the framed paper, released here while
	 * the flag stays set so the next init rebuilds it.
	 */
	private void doDisposeSprites() {
		disposeCommonSprites();
		disposeSpritesByMapNumber();

		if (unlockingMapQuestion) {
			deinitUnlockingMapQuestionParams();
		}
	}

	/**
	 * The fields are nulled along with their images; draw must not run again before initSprites.
	 */
	private void disposeCommonSprites() {
		MainLogic.disposeImage(134);
		MainLogic.disposeImage(137);
		MainLogic.disposeImage(129);
		MainLogic.disposeImage(102);
		MainLogic.disposeImage(96);
		MainLogic.disposeImage(81);
		MainLogic.disposeImage(53);
		MainLogic.disposeImage(22);
		MainLogic.disposeImage(12);
		sashSprite = null;
		shopSprite = null;
		castleSprite = null;
		arrowDownSprite = null;
		shieldSprite = null;
		flagSprite = null;
		cursorSprite = null;
		arrowUpSprite = null;
		arrowShopSprite = null;
	}

	/**
	 * Which ids are freed depends on currMapIndex, so callers must dispose before changing the
	 * index, as doLoadNextMap and doLoadPrevMap do.
	 */
	private void disposeSpritesByMapNumber() {
		switch (currMapIndex) {
		case MAP_1_NUMBER:
			MainLogic.disposeImage(64);
			MainLogic.disposeImage(4);
			MainLogic.disposeImage(48);
			MainLogic.disposeImage(51);
			MainLogic.disposeImage(16);

			break;
		case MAP_2_NUMBER:
			MainLogic.disposeImage(63);
			MainLogic.disposeImage(3);
			MainLogic.disposeImage(130);
			MainLogic.disposeImage(47);
			MainLogic.disposeImage(50);
			MainLogic.disposeImage(15);

			padlockSprite = null;
			break;
		case MAP_3_NUMBER:
			MainLogic.disposeImage(117);
			MainLogic.disposeImage(62);
			MainLogic.disposeImage(2);
			MainLogic.disposeImage(130);
			MainLogic.disposeImage(46);
			MainLogic.disposeImage(49);
			MainLogic.disposeImage(14);

			arrowDownShadowSprite = null;
			padlockSprite = null;
			break;
		}

		MainLogic.disposeImage(126);
		MainLogic.disposeImage(139);

		cloudSmallSprite = null;
		cloudBigSprite = null;

		markerSprite = null;
		backgroundSprite = null;
		stoneLeftSprite = null;
		stoneRightSprite = null;
		gradientSprite = null;
	}

	// DRAWING
	public void draw(Graphics g) {
		doDraw(g);
	}

	/**
	 * Paint order sets layering: sky, clouds and ground, then sash and title, shop and marker,
	 * castles, cursor and arrows, and the overlays from doCommonDraw last so they cover the map.
	 */
	private void doDraw(Graphics g) {
		drawMapBackground(g);
		sashSprite.paint(g);
		gameLogic.drawMenuTitle(g, sashSprite.getY(), sashSprite.getHeight());
		drawMarker(g);
		drawCastles(g);
		drawCursor(g);
		drawArrowShopSprite(g);

		switch (currMapIndex) {
		case MAP_1_NUMBER:
			drawMap1(g);
			break;
		case MAP_2_NUMBER:
			drawMap2(g);
			break;
		case MAP_3_NUMBER:
			drawMap3(g);
			break;
		}

		currArrowAnimFrame++;

		doCommonDraw(g);
	}

	private void doCommonDraw(Graphics g) {
		if (tutorial.isWorldMapTutorial()) {
			tutorial.draw(g);
		} else {
			GameLogic.drawEnterIcon(g);

			// The back icon is hidden where doCommonKeyPressed reacts only to the confirm key: the
			// not-enough-gems text and the locked-castle notice.
			if (!unlockingMapQuestionNotEnoughGems && !lockedCastleInfo) {
				GameLogic.drawBackIcon(g);
			}
		}

		if (unlockingMapQuestion) {
			drawUnlockingMapQuestion(g);
		}

		if (lockedCastleInfo) {
			drawLockedCastleInfo(g);
		}
	}

	private void drawMapBackground(Graphics g) {
		// Tiles the gradient across the full width, vertically centred; a 64-wide strip on a 240
		// screen is painted at x 0, 64, 128 and 192.
		for (int i = 0; i < GameLogic.width; i += gradientSprite.getWidth()) {
			gradientSprite.setPosition(i, (GameLogic.height - gradientSprite.getHeight()) / 2);
			gradientSprite.paint(g);
		}

		drawClouds(g);

		backgroundSprite.paint(g);
		stoneLeftSprite.paint(g);
		stoneRightSprite.paint(g);
	}

	private void drawClouds(Graphics g) {
		moveClouds(bigCloudsPositions, cloudBigSprite);
		moveClouds(smallCloudsPositions, cloudSmallSprite);
		drawClouds(g, bigCloudsPositions, cloudBigSprite);
		drawClouds(g, smallCloudsPositions, cloudSmallSprite);
	}

	/**
	 * Moves every cloud one pixel to the left.
	 */
	private void moveClouds(int[][] cloudsPositions, Sprite cloudSprite) {
		for (int i = 0; i < cloudsPositions.length; i++) {
			// Tests the position after the one-pixel step, so the cloud moves while any pixel
			// stays on screen. A 40-wide cloud at x -38 moves to -39; at -39, -39 - 1 + 40 = 0, so
			// it jumps to width - 1.
			if (cloudsPositions[i][0] - 1 + cloudSprite.getWidth() > 0) {
				setX(cloudsPositions[i], getX(cloudsPositions[i]) - 1);
			} else {
				// if the cloud left the LCD, than it will appear on RIGHT side
				setX(cloudsPositions[i], MainLogic.width - 1);
			}
		}
	}

	private void drawClouds(Graphics g, int[][] cloudsPositions, Sprite cloudSprite) {
		for (int i = 0; i < cloudsPositions.length; i++) {
			cloudSprite.setPosition(getX(cloudsPositions[i]), getY(cloudsPositions[i]));
			cloudSprite.paint(g);
		}
	}

	private void drawMarker(Graphics g) {
		if (shopSelected) {
			shopSprite.setFrame(0);
			shopSprite.paint(g);
		} else {
			shopSprite.setFrame(1);
			shopSprite.paint(g);

			// The marker is centred horizontally on the selected castle and vertically at five
			// eighths of its height.
			int markerX = getX(mapCastlesPostions[currMapCastleIndex]) + castleSprite.getWidth() / 2 - markerSprite.getWidth() / 2;
			int markerY = getY(mapCastlesPostions[currMapCastleIndex]) + castleSprite.getHeight() * 5 / 8 - markerSprite.getHeight() / 2;
			markerSprite.setPosition(markerX, markerY);
			markerSprite.paint(g);
		}
	}

	/**
	 * One castleSprite is moved to each castle in turn, frame 0 unlocked and 1 locked. Padlock,
	 * flag and shield read castleSprite's current position, so they must be drawn straight after
	 * it. On a locked map every castle gets a padlock.
	 */
	private void drawCastles(Graphics g) {
		for (int i = 0; i < mapCastlesPostions.length; i++) {
			castleSprite.setPosition(getX(mapCastlesPostions[i]), getY(mapCastlesPostions[i]));

			if (isCastleUnlocked(getCastleIndex(i))) {
				castleSprite.setFrame(0);
			} else {
				castleSprite.setFrame(1);
			}

			castleSprite.paint(g);

			if (!isCurrMapUnlocked()) {
				drawPadlock(g);
			}

			if (isCastleGained(getCastleIndex(i))) {
				drawFlag(g);
				drawShield(g, getCastleIndex(i));
			}
		}
	}

	private void drawPadlock(Graphics g) {
		padlockSprite.setPosition(castleSprite.getX() + (castleSprite.getWidth() - padlockSprite.getWidth()) / 2, castleSprite.getY()
				+ castleSprite.getHeight() - padlockSprite.getHeight());
		padlockSprite.paint(g);
	}

	private void drawFlag(Graphics g) {
		flagSprite.setFrame((int) ((MainLogic.counter / ANIM_FRAME_DELAY) % flagSprite.getRawFrameCount()));
		flagSprite.setPosition(castleSprite.getX() + getX(flagByCastlePosition[0]) - flagSprite.getWidth(), castleSprite.getY()
				+ castleSprite.getHeight() - getY(flagByCastlePosition[0]) - flagSprite.getHeight());

		flagSprite.paint(g);
	}

	private void drawShield(Graphics g, int castleIndex) {
		// Only reached for gained castles, whose level is 1..3, so the frame is 0..2.
		shieldSprite.setFrame(rmsCastlesDifficultyLevels[castleIndex] - 1);
		shieldSprite.setPosition(castleSprite.getX() + getX(shieldByCastlePosition[0]), castleSprite.getY() + castleSprite.getHeight()
				- getY(shieldByCastlePosition[0]));

		shieldSprite.paint(g);
	}

	/**
	 * Normally the cursor sits left of the marker with transform 0; if that puts it past the left
	 * edge it switches to transform 2 and overlaps the marker's right side. On the shop it always
	 * uses transform 2 at the shop's right edge.
	 */
	private void drawCursor(Graphics g) {
		if (!shopSelected) {
			cursorSprite.setTransform(0);
			cursorSprite.setPosition(markerSprite.getX() - cursorSprite.getWidth() * 2 / 3, markerSprite.getY()
					+ markerSprite.getHeight() / 10);

			if (cursorSprite.getX() < 0) {
				cursorSprite.setTransform(2);
				cursorSprite.setPosition(markerSprite.getX() + markerSprite.getWidth() - cursorSprite.getWidth() * 1 / 3, cursorSprite.getY());
				cursorSprite.paint(g);
			} else {
				cursorSprite.paint(g);
			}
		} else {
			cursorSprite.setTransform(2);
			cursorSprite.setPosition(shopSprite.getX() + shopSprite.getWidth() - cursorSprite.getWidth() / 2,
					shopSprite.getY() + cursorSprite.getHeight() / 2);
			cursorSprite.paint(g);
		}
	}

	/**
	 * map1 arrows draw
	 */
	private void drawMap1(Graphics g) {
		// Only the up arrow, since no map lies below map 1; all map arrows hide while the shop is
		// selected.
		if (!shopSelected) {
			drawArrowUpSprite(g);
		}
	}

	/**
	 * map2 arrows draw
	 */
	private void drawMap2(Graphics g) {
		if (!shopSelected) {
			drawArrowUpSprite(g);
			drawArrowDownSprite(g);
		}
	}

	/**
	 * map3 arrows draw
	 */
	private void drawMap3(Graphics g) {
		if (!shopSelected) {
			drawArrowDownSprite(g);
		}
	}

	private void drawArrowUpSprite(Graphics g) {
		// The up arrow rises by the 0..4 offset and drawArrowDownSprite lowers its arrow by the
		// same offset.
		arrowUpSprite.setPosition(getX(mapArrowUpPosition[0]), getY(mapArrowUpPosition[0]) - ((currArrowAnimFrame / 2) % MAX_ARROW_ANIM_FRAME_AMOUNT));
		arrowUpSprite.paint(g);
	}

	private void drawArrowDownSprite(Graphics g) {
		arrowDownSprite
				.setPosition(getX(mapArrowDownPosition[0]), getY(mapArrowDownPosition[0]) + ((currArrowAnimFrame / 2) % MAX_ARROW_ANIM_FRAME_AMOUNT));
		arrowDownSprite.paint(g);
		switch (currMapIndex) {
		case MAP_3_NUMBER:
			// The shadow is centred under the arrow and aligned to its bottom edge.
			arrowDownShadowSprite.setPosition(arrowDownSprite.getX() + (arrowDownSprite.getWidth() - arrowDownShadowSprite.getWidth()) / 2,
					arrowDownSprite.getY() + (arrowDownSprite.getHeight() - arrowDownShadowSprite.getHeight()));
			arrowDownShadowSprite.paint(g);
			break;
		}
	}

	private void drawArrowShopSprite(Graphics g) {
		if (shopSelected) {
			// arrow right
			arrowShopSprite.setTransform(0);
			// The offset is added when the arrow points right and subtracted when it points left,
			// so it always bobs in the direction it points.
			arrowShopSprite.setPosition(getX(mapArrowShopPosition[0]) + (currArrowAnimFrame / 2) % MAX_ARROW_ANIM_FRAME_AMOUNT,
					getY(mapArrowShopPosition[0]));
		} else {
			// arrow left
			arrowShopSprite.setTransform(2);
			arrowShopSprite.setPosition(getX(mapArrowShopPosition[0]) - (currArrowAnimFrame / 2) % MAX_ARROW_ANIM_FRAME_AMOUNT,
					getY(mapArrowShopPosition[0]));
		}
		arrowShopSprite.paint(g);
	}

	// keyPressed + pointerEvents

	public void keyPressed(int key, int selectedLevel, int prevMenu) {
		doKeyPressed(key, selectedLevel, prevMenu);
	}

	/**
	 * Navigation runs only when no overlay took the key. Numeric codes act like the named keys
	 * beside them. selectedLevel is the current menu option checked by isLevelUnlocked; prevMenu
	 * is the state restored by back.
	 */
	private void doKeyPressed(int key, int selectedLevel, int prevMenu) {
		if (!doCommonKeyPressed(key)) {
			switch (key) {
			case 9:
			case MainScreen.KEY_UP:
				if (!shopSelected) {
					// Up steps to the next castle; from castle 6 it moves to castle 0 of the next
					// map, and on map 3 it stops.
					if (currMapCastleIndex < MAX_MAP_CASTLE_INDEX) {
						currMapCastleIndex++;
						gameLogic.getMenu().setSelected(currMapCastleIndex);
					} else if (currMapCastleIndex == MAX_MAP_CASTLE_INDEX) {
						if (currMapIndex < MAX_MAP_INDEX) {
							loadNextMap();
						}
					}
				}
				break;
			case 11:
			case MainScreen.KEY_LEFT:
				shopSelected = true;
				break;
			case 12:
			case MainScreen.KEY_SOFT1:
			case MainScreen.KEY_FIRE:
				if (shopSelected) {
					goToShop();
				} else {
					// Three outcomes: a playable castle on an open map recomputes
					// nextCastleToUnlock for it, which unlockNextCastle compares after a win, and
					// opens the difficulty menu; a locked map opens the purchase question; an open
					// map with a locked castle opens the notice.
					if (isLevelUnlocked(selectedLevel) && isCurrMapUnlocked()) {
						initNextCastleToUnlock();
						gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_LEVEL_DIFFICULTY, 1, false);
					} else if (!isCurrMapUnlocked()) {
						unlockingMapQuestion = true;
						initUnlockingMapQuestionParams();
					} else if (!isLevelUnlocked(selectedLevel) && isCurrMapUnlocked()) {
						lockedCastleInfo = true;
						initLockedCastleInfo();
					}
				}
				break;
			case 13:
			case MainScreen.KEY_RIGHT:
				shopSelected = false;
				gameLogic.getMenu().setSelected(currMapCastleIndex);
				break;
			case 15:
			case MainScreen.KEY_DOWN:
				if (!shopSelected) {
					// Down mirrors up: from castle 0 it moves to castle 6 of the previous map, and
					// on map 1 it stops.
					if (currMapCastleIndex > 0) {
						currMapCastleIndex--;
						gameLogic.getMenu().setSelected(currMapCastleIndex);
					} else if (currMapCastleIndex == 0) {
						if (currMapIndex > 0) {
							loadPrevMap();
						}
					}
				}
				break;
			case MainScreen.KEY_SOFT2:
			case MainScreen.KEY_BACK:
				gameLogic.changeState(GameLogic.STATE_MENU, prevMenu, 2, false);
				break;
			}
		}
	}

	/**
	 * Returns true when an overlay consumes the key, so doKeyPressed skips navigation. Checked in
	 * priority order: tutorial, shop animation (every key ignored), purchase question,
	 * locked-castle notice.
	 */
	private boolean doCommonKeyPressed(int key) {
		boolean isUnderTutorial = false;

		if (tutorial.isWorldMapTutorial()) {
			tutorial.keyPressed(key);
			isUnderTutorial = true;
		} else if (goToShopAnim) {
			isUnderTutorial = true;
		} else if (unlockingMapQuestion) {
			
			if (unlockingMapQuestionNotEnoughGems) {
				switch (key) {
				case 12:
				case MainScreen.KEY_SOFT1:
				case MainScreen.KEY_FIRE:
					// Clears only the gems flag and hands over to the gem shop;
					// unlockingMapQuestion stays set.
					unlockingMapQuestionNotEnoughGems = false;
					gameLogic.getShopManager().goToShopGemsAfterGemsQuestion();
					break;
				}
			} else {
				
				// unlock world map
				switch (key) {
				case 15:
				case MainScreen.KEY_DOWN:
				case 9:
				case MainScreen.KEY_UP:
					// Up and down scroll the container text instead of moving the castle
					// selection.
					mapInfoContainer.keyPressed(key);
					break;
				case 12:
				case MainScreen.KEY_SOFT1:
				case MainScreen.KEY_FIRE:
					// Map index minus one picks the campaign: map 2 uses campaign 0, map 3
					// campaign 1. The question opens only on a locked map and map 1 is always
					// open, so the index here is at least 1. A failed buy swaps the text to the
					// gems message and keeps the overlay.
					SecretCampaign secretCampaign = SecretItemsManager.getInstance().getCampaigns()[currMapIndex - 1];
					boolean boughtSuccesfully = secretCampaign.buy(1);

					// if the item is not bought
					if (!boughtSuccesfully) {
						unlockingMapQuestionNotEnoughGems = true;
						mapInfoContainer.setText(MainLogic.strings[276], null, 
								1, gameLogic.getSystemFont(), null, 3);
						gameLogic.changeContainerTextColor(mapInfoContainer);
					} else {
						// unlock world map
						unlockFirstCastleInTheMap(currMapIndex);
						unlockingMapQuestion = false;
						deinitUnlockingMapQuestionParams();
					}
					break;
				case MainScreen.KEY_SOFT2:
				case MainScreen.KEY_BACK:
					unlockingMapQuestion = false;
					deinitUnlockingMapQuestionParams();
					break;
				}
			}
			isUnderTutorial = true;
		} else if (lockedCastleInfo) {
			switch (key) {
			case 12:
			case MainScreen.KEY_SOFT1:
			case MainScreen.KEY_FIRE:
				lockedCastleInfo = false;
				deinitLockedCastleInfo();
				break;
			}
			isUnderTutorial = true;
		}

		return isUnderTutorial;
	}

	private void loadNextMap() {
		doLoadNextMap();
	}

	/**
	 * Dispose comes first because disposeSpritesByMapNumber picks ids by the old currMapIndex;
	 * afterwards the selection resets to castle 0 and the new map's menu is loaded to match.
	 */
	private void doLoadNextMap() {
		disposeSpritesByMapNumber();
		currMapIndex++;
		reloadMap();
		shopSelected = false;
		currMapCastleIndex = 0;
		loadMenu();
	}

	private void loadPrevMap() {
		doLoadPrevMap();
	}

	/**
	 * Landing on castle 6 keeps the cursor next to the castle just left behind.
	 */
	private void doLoadPrevMap() {
		disposeSpritesByMapNumber();
		currMapIndex--;
		reloadMap();
		shopSelected = false;
		currMapCastleIndex = MAX_MAP_CASTLE_INDEX;
		loadMenu();
	}

	private void reloadMap() {
		// Loads the new map's images and repositions background, stones, shop and castles, which
		// depend on the new background height; shared sprites, clouds and flag offsets are
		// untouched.
		gameLogic.setMenuTitle(gameLogic.getNameMenu(GameLogic.MENU_WORLDMAP));
		loadSpritesByMapNumber();
		setSpritesMapPositions();
	}
	
	private void initUnlockingMapQuestionParams() {
		framedPaper.loadSprites();
		framedPaper.setMenuFramePosition();
		
		worldMapIconsSprite = GameLogic.loadSprite(11);
		worldMapIconsSprite.setPosition((MainLogic.width - worldMapIconsSprite.getWidth()) / 2, framedPaper.getPaperY() + worldMapIconsSprite.getHeight() / 10);
		
		int questionStringVMargin = castleSprite.getHeight() / 12;
		
		questionLine1Y = worldMapIconsSprite.getY() + worldMapIconsSprite.getHeight() + worldMapIconsSprite.getHeight() / 8;
		questionStringY = questionLine1Y + questionStringVMargin + 1;
		questionLine2Y = questionLine1Y + 
				gameLogic.getFontWrapper().getHeight() + 1 + questionStringVMargin * 2;
		
		// MONEY WINDOW
		moneyWindowSprite = GameLogic.loadSprite(220);

		// Needs currMapIndex 1 or 2, like the purchase itself.
		worldMapPrice = MainLogic.strings[343] + ": " + SecretItemsManager.getInstance().getCampaigns()[currMapIndex - 1].getPrice();
		
		crystalIconSprite = GameLogic.loadSprite(151);
		// Centres icon and price as one block, the icon plus a half-icon gap taking 1.5 widths:
		// screen 240, icon 20, text 60 give x = (240 - 30 - 60) / 2 = 75, and the price is drawn
		// at 75 + 30 = 105.
		int crystalIconSpriteX = (MainLogic.width - crystalIconSprite.getWidth() * 3 / 2 - gameLogic.getSystemFont().stringWidth(worldMapPrice)) / 2;
		crystalIconSprite.setPosition(crystalIconSpriteX, questionLine2Y + crystalIconSprite.getHeight() / 3);
		
		mapInfoContainer.setSize(FramedPaper.menuLineX2 - FramedPaper.menuLineX1 + 1, 
				framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() - crystalIconSprite.getY() - crystalIconSprite.getHeight()  * 3);
		mapInfoContainer.setPosition(FramedPaper.menuLineX1, crystalIconSprite.getY() + crystalIconSprite.getHeight() * 2);
		mapInfoContainer.setText(MainLogic.strings[341], null, 
				1, gameLogic.getSystemFont(), null, 3);
		gameLogic.changeContainerTextColor(mapInfoContainer);
	}

	/**
	 * Releases the three images loaded by initUnlockingMapQuestionParams and the framed paper; the
	 * container keeps its text until the next setText.
	 */
	private void deinitUnlockingMapQuestionParams() {
		framedPaper.disposeSprites();
		
		GameLogic.disposeImage(11);
		GameLogic.disposeImage(151);
		GameLogic.disposeImage(220);
		
		worldMapIconsSprite = null;
		crystalIconSprite = null;
		moneyWindowSprite = null;
	}
	
	private void drawUnlockingMapQuestion(Graphics g) {
		framedPaper.drawMenuFramedPaper(g);
		
		// world map icons
		worldMapIconsSprite.setFrame((currMapIndex - 1) * 2 + 1);
		worldMapIconsSprite.paint(g);
		
		// padlock
		padlockSprite.setPosition(
				worldMapIconsSprite.getX() + (worldMapIconsSprite.getWidth() - padlockSprite.getWidth()) / 2, 
				worldMapIconsSprite.getY() + worldMapIconsSprite.getHeight() - padlockSprite.getHeight() * 3 / 4);
		padlockSprite.paint(g);
		
		// line1
		g.setColor(0xFFC8BC7A);
		g.drawLine(FramedPaper.menuLineX1, questionLine1Y, 
				FramedPaper.menuLineX2, questionLine1Y);
		// text
		gameLogic.getFontWrapper().drawString(g, gameLogic.getMenuTitle(), 
				MainLogic.width / 2, questionStringY, Graphics.HCENTER | Graphics.TOP);
		// line2
		g.drawLine(FramedPaper.menuLineX1, 
				questionLine2Y, 
				FramedPaper.menuLineX2, 
				questionLine2Y);
		
		// crystal icon + price
		
		int crystalIconSpriteX = (MainLogic.width - crystalIconSprite.getWidth() * 3 / 2 - gameLogic.getSystemFont().stringWidth(worldMapPrice)) / 2;
		// The crystal sprite is passed to drawMoneyWindow at the end as well, so its row position
		// is set again right before painting it beside the price.
		crystalIconSprite.setPosition(crystalIconSpriteX, questionLine2Y + crystalIconSprite.getHeight() / 3);
		crystalIconSprite.paint(g);
		int priceStringX = crystalIconSprite.getX() + crystalIconSprite.getWidth() * 3 / 2;
		int priceStringY = crystalIconSprite.getY() + (crystalIconSprite.getHeight() - gameLogic.getSystemFont().getHeight()) / 2;

		g.setFont(gameLogic.getSystemFont());
		g.setColor(0xFF8F4400);
		g.drawString(worldMapPrice, priceStringX, priceStringY, Graphics.TOP | Graphics.LEFT);
		
		mapInfoContainer.setPosition(mapInfoContainer.getX(), mapInfoContainer.getY());
		mapInfoContainer.draw(g);
		
		ShopManager.drawMoneyWindow(g, moneyWindowSprite, crystalIconSprite);
	}
	

	// SET unlockingMapQuestion	
	public void setUnlockingMapQuestion(boolean unlockingMapQuestion) {
		this.unlockingMapQuestion = unlockingMapQuestion;
	}

	/**
	 * Entering MENU_SHOP_TYPE_SELECTION is one of the two transitions on which doDeinitSprites
	 * releases the map images.
	 */
	private void goToShop() {
		gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_TYPE_SELECTION, 1, false);
	}

	/**
	 * Map 1 is always open; maps 2 and 3 follow whether campaigns 0 and 1 are active.
	 */
	private boolean isCurrMapUnlocked() {
		boolean unlocked = true;

		switch (currMapIndex) {
		case MAP_1_NUMBER:
			unlocked = true;
			break;
		case MAP_2_NUMBER:
			unlocked = campaigns[0].isActive();
			break;
		case MAP_3_NUMBER:
			unlocked = campaigns[1].isActive();
			break;

		}

		return unlocked;
	}

	public int getCurrLevelNumber() {
		// One-based global number: map 2, castle 0 gives 7 + 1 = 8.
		return (getCurrCastleIndex() + 1);
	}

	public int getCurrMenuOptionIndex() {
		// 0 stands for the shop.
		return (shopSelected) ? 0 : getCurrLevelNumber();
	}

	public int getCurrCastleIndex() {
		return getCastleIndex(currMapCastleIndex);
	}

	public int getCastleIndex(int mapCastleIndex) {
		return currMapIndex * MAP_CASTLES_AMOUNT + mapCastleIndex;
	}

	public String getCurrMapNumber() {
		return Integer.toString(currMapIndex + 1);
	}

	// POINTER EVENTS
	public void pointerPressed(int x, int y) {
		doPointerPressed(x, y);
	}

	/**
	 * The nested calls run for their side effects: each helper acts on a hit and returns true,
	 * ending the chain, so castles are tested first, then the shop, then the up and down arrows.
	 * Taps are ignored while the shop animation or either overlay is active.
	 */
	private void doPointerPressed(int x, int y) {
		if (tutorial.isWorldMapTutorial()) {
			tutorial.pointerPressed(x, y);
		} else {
			if (!goToShopAnim && !unlockingMapQuestion && !lockedCastleInfo) {
				if (!isInsideCastleSprite(x, y)) {
					if (!isInsideShop(x, y)) {
						if (!isInsideArrowUp(x, y)) {
							if (!isInsideArrowDown(x, y)) {
							}
						}
					}
				}
			}
		}

	}

	public void pointerReleased(int x, int y) {
		doPointerReleased(x, y);
	}

	private void doPointerReleased(int x, int y) {
		if (tutorial.isWorldMapTutorial()) {
			tutorial.pointerReleased(x, y);
		} else {
			if (goToShopAnim) {

			}
		}
	}

	public void pointerDragged(int x, int y) {
		doPointerDragged(x, y);
	}

	private void doPointerDragged(int x, int y) {
		if (tutorial.isWorldMapTutorial()) {
			tutorial.pointerDragged(x, y);
		} else {
			if (goToShopAnim) {

			}
		}
	}

	// DETECT if INSIDE sprite
	private boolean isInsideSprite(int x, int y, int[] coordinates, Sprite sprite) {
		return isInsideSprite(x, y, getX(coordinates), getY(coordinates), sprite);
	}

	private boolean isInsideSprite(int x, int y, int spriteX, int spriteY, Sprite sprite) {
		// Bounds are inclusive: a sprite at x 10 with width 20 accepts x from 10 to 30.
		return ((x >= spriteX && x <= sprite.getWidth() + spriteX) && (y >= spriteY && y <= sprite.getHeight() + spriteY));
	}

	private boolean isInsideSprite(int x, int y, Sprite sprite) {
		return isInsideSprite(x, y, sprite.getX(), sprite.getY(), sprite);
	}

	private boolean isInsideCastleSprite(int x, int y) {
		boolean isInsideCastle = false;

		for (int i = 0; i < mapCastlesPostions.length; i++) {
			// The first castle in index order containing the point wins; the break stops later
			// checks.
			if (isInsideSprite(x, y, mapCastlesPostions[i], castleSprite)) {
				isInsideCastle = true;

				// A first tap selects the castle. A second tap on the already selected castle
				// sends KEY_SOFT1, which doKeyPressed treats as confirm.
				if (!shopSelected && currMapCastleIndex == i) {
					// fire key pressed
					gameLogic.onKeyEvent(MainScreen.KEY_SOFT1, 0);
				} else {
					shopSelected = false;
					currMapCastleIndex = i;
					gameLogic.getMenu().setSelected(currMapCastleIndex);
				}
				break;
			}
		}

		return isInsideCastle;
	}

	private boolean isInsideShop(int x, int y) {
		boolean isInsideShop = false;

		if (isInsideSprite(x, y, shopSprite.getX(), shopSprite.getY(), shopSprite)) {
			isInsideShop = true;

			// A first tap selects the shop, and a tap on the already selected shop confirms it
			// through KEY_SOFT1.
			if (!shopSelected) {
				shopSelected = true;
				gameLogic.getMenu().setSelected(0);
			} else {
				// fire key pressed
				gameLogic.onKeyEvent(MainScreen.KEY_SOFT1, 0);
			}
		}

		return isInsideShop;
	}

	private boolean isInsideArrowUp(int x, int y) {
		boolean inside = false;

		// Only below map 3 does the up arrow lead anywhere; the test uses the arrow's last painted
		// position.
		if (currMapIndex < MAP_3_NUMBER) {
			if (isInsideSprite(x, y, arrowUpSprite)) {
				loadNextMap();
				inside = true;
			}
		}

		return inside;
	}

	private boolean isInsideArrowDown(int x, int y) {
		boolean inside = false;

		if (currMapIndex > MAP_1_NUMBER) {
			if (isInsideSprite(x, y, arrowDownSprite)) {
				loadPrevMap();
				inside = true;
			}
		}

		return inside;
	}

	// AREA COORDINATES ------------------------------------------------------

	private int getX(int[] position) {
		return position[0];
	}

	private int getY(int[] position) {
		return position[1];
	}

	private void setX(int[] position, int value) {
		position[0] = value;
	}

	private void setY(int[] position, int value) {
		position[1] = value;
	}

	// RMS load + save + default values

	public void loadCastlesLocksFromRMS() {
		// One character per castle, '1' unlocked and anything else locked; the stored string needs
		// at least 21 characters or charAt throws.
		String castlesLocksString = gameLogic.getGData().loadAsString(GameLogic.RMS_CASTLES_LOCKS);

		for (int i = 0; i < rmsCastlesLocks.length; i++) {
			rmsCastlesLocks[i] = castlesLocksString.charAt(i) == '1';
		}
	}

	/**
	 * Loads the map with the current level
	 */
	public void initMapParams() {
		// Defaults to map 3, castle 6, then looks for the first locked castle following an
		// unlocked one and selects that unlocked castle. Locks 1111100... give i = 5, so map 0,
		// castle 4. paramsSetted keeps later pairs from overriding the first.
		boolean paramsSetted = false;

		shopSelected = false;
		currMapIndex = MAP_3_NUMBER;
		currMapCastleIndex = MAX_MAP_CASTLE_INDEX;

		for (int i = 0; i < rmsCastlesLocks.length; i++) {
			if (!paramsSetted) {
				if (!rmsCastlesLocks[i] && rmsCastlesLocks[i - 1]) {
					currMapIndex = (i - 1) / MAP_CASTLES_AMOUNT;
					currMapCastleIndex = (i - 1) % MAP_CASTLES_AMOUNT;

					paramsSetted = true;
				}
			}
		}

		initNextCastleToUnlock();
	}

	public void initMapParamsAfterGameVictory() {
		shopSelected = false;

		// One global step past the castle just played: map 0, castle 6 is index 6, and 7 becomes
		// map 1, castle 0. From index 20 the selection stays put.
		int nextMapCastleIndex = currMapIndex * MAP_CASTLES_AMOUNT + currMapCastleIndex + 1;

		if (nextMapCastleIndex < rmsCastlesLocks.length) {
			currMapIndex = nextMapCastleIndex / MAP_CASTLES_AMOUNT;
			currMapCastleIndex = nextMapCastleIndex % MAP_CASTLES_AMOUNT;
		}

		initNextCastleToUnlock();
	}

	/**
	 * The sentinel 21 means nothing is left to unlock. The scan starts after the current castle:
	 * current 3 with castles 0..4 unlocked and 5 locked sets 5.
	 */
	public void initNextCastleToUnlock() {
		setAsAllCastlesUnlocked();

		for (int i = getCurrCastleIndex() + 1; i < CASTLES_AMOUNT; i++) {
			if (!isCastleUnlocked(i)) {
				nextCastleToUnlock = i;
				break;
			}
		}
	}

	/**
	 * Clears all locks, reopens castle 0 and castle 0 of map 2 (index 7) or map 3 (index 14) when
	 * its campaign is unlocked, and saves; then every shield returns to SHIELD_NONE and the
	 * default difficulty string is saved.
	 */
	public void resetWorldMapParams() {
		for (int i = 0; i < rmsCastlesLocks.length; i++) {
			rmsCastlesLocks[i] = false;
		}

		// unlock first world map
		rmsCastlesLocks[0] = true;

		if (campaigns[0].isUnlocked()) {
			rmsCastlesLocks[MAP_CASTLES_AMOUNT] = true;
		}

		if (campaigns[1].isUnlocked()) {
			rmsCastlesLocks[MAP_CASTLES_AMOUNT * 2] = true;
		}

		saveCastlesLocksToRMS();

		for (int i = 0; i < rmsCastlesDifficultyLevels.length; i++) {
			rmsCastlesDifficultyLevels[i] = SHIELD_NONE;
		}

		gameLogic.getGData().save(getDefaultCastlesDifficultyLevelesToRMS(), GameLogic.RMS_CASTLES_DIFFICULTY_LEVELS);
	}

	/**
	 * Saving 0 or 1 for each rmsCastlesLock
	 */
	private void saveCastlesLocksToRMS() {
		// 21 characters of '1' or '0' in global index order, the format loadCastlesLocksFromRMS
		// reads.
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < rmsCastlesLocks.length; i++) {
			buffer.append(rmsCastlesLocks[i] ? "1" : "0");
		}

		gameLogic.getGData().save(buffer.toString(), GameLogic.RMS_CASTLES_LOCKS);
	}

	public void loadCastlesDifficultyLevelsFromRMS() {
		String castlesDifficultyLevelsString = gameLogic.getGData().loadAsString(GameLogic.RMS_CASTLES_DIFFICULTY_LEVELS);

		for (int i = 0; i < rmsCastlesDifficultyLevels.length; i++) {
			// Each value fits one character because shields stay within 0..3.
			rmsCastlesDifficultyLevels[i] = Integer.parseInt(String.valueOf(castlesDifficultyLevelsString.charAt(i)));
		}
	}

	/**
	 * Saving difficulty level for each rmsCastlesDifficulty
	 */
	private void saveCastlesDifficultyLevelsToRMS() {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < rmsCastlesDifficultyLevels.length; i++) {
			buffer.append(rmsCastlesDifficultyLevels[i]);
		}

		gameLogic.getGData().save(buffer.toString(), GameLogic.RMS_CASTLES_DIFFICULTY_LEVELS);
	}

	/*
	 * ON VICTORY ------------------------------------------------------------
	 */

	public void unlockFirstCastleInTheMap(int mapNumber) {
		// Map 1 is not handled here. For maps 2 and 3 index map * 7, that is 7 or 14, is unlocked
		// and saved only while still locked.
		switch (mapNumber) {
		case MAP_2_NUMBER:
		case MAP_3_NUMBER:
			int castleIndex = mapNumber * MAP_CASTLES_AMOUNT;

			if (!isCastleUnlocked(castleIndex)) {
				unlockCastle(castleIndex);
			}

			break;
		}
	}

	/**
	 * Method opens a castle under the given castleIndex and saves the locks.
	 */
	public void unlockCastle(int castleIndex) {
		rmsCastlesLocks[castleIndex] = true;
		saveCastlesLocksToRMS();
	}

	/**
	 * Unlocks only when the won castle, a global index, sits right before nextCastleToUnlock:
	 * winning 4 with next 5 unlocks 5, while replaying earlier castles unlocks nothing.
	 */
	public void unlockNextCastle(int currentLevel) {
		if (!isAllCastlesUnlocked()) {
			if (currentLevel + 1 == nextCastleToUnlock) {
				if (!isCastleUnlocked(nextCastleToUnlock)) {
					unlockCastle(nextCastleToUnlock);
				}
			}
		}
	}

	private void setAsAllCastlesUnlocked() {
		nextCastleToUnlock = MAP_CASTLES_AMOUNT * MAPS_AMOUNT;
	}

	private boolean isAllCastlesUnlocked() {
		return nextCastleToUnlock == MAP_CASTLES_AMOUNT * MAPS_AMOUNT;
	}

	public static String getDefaultCastlesLocksToRMS() {
		StringBuffer buffer = new StringBuffer();

		// Only castle 0 starts unlocked: "1" followed by 20 "0".
		buffer.append("1");
		for (int i = 1; i < WorldMap.CASTLES_AMOUNT; i++) {
			buffer.append("0");
		}

		return buffer.toString();
	}

	public static String getDefaultCastlesDifficultyLevelesToRMS() {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < WorldMap.CASTLES_AMOUNT; i++) {
			buffer.append(Integer.toString(WorldMap.SHIELD_NONE));
		}

		return buffer.toString();
	}

	/**
	 * Method checks is level is opened by reading RMS data. The menu option
	 * is shifted to 0 - based indexing.
	 */
	public boolean isLevelUnlocked(int menuLevelOption) {
		// Valid option ids run from 218 to 238, one per global castle.
		return rmsCastlesLocks[menuLevelOption - 218];
	}

	private boolean isCastleGained(int castleIndex) {
		return rmsCastlesDifficultyLevels[castleIndex] != SHIELD_NONE;
	}

	public boolean isCastleGainedOnDifficultyLevel(int castleIndex, int shieldID) {
		// Lower is better, so this checks the stored shield is at least as good: a stored SILVER
		// (2) passes for BRONZE (3) and SILVER but not GOLD (1).
		return isCastleGained(castleIndex) && rmsCastlesDifficultyLevels[castleIndex] <= shieldID;
	}

	public int[] getCastlesDifficultyLevels() {
		// Returns the array itself, so a caller's changes alter this state without being saved.
		return rmsCastlesDifficultyLevels;
	}

	/**
	 * Sets castle to be GAINED
	 * 
	 * @param castleIndex
	 * @param difficultyLevel
	 *            - GOLD, SILVER, BRONZE SHIELD.
	 */
	public void gainCastle(int castleIndex, int difficultyLevel) {
		// Locked castles are never marked. A result is stored only if none exists or the new
		// shield is lower: stored BRONZE 3 is replaced by SILVER 2, but GOLD 1 is kept when SILVER
		// is won.
		if (isCastleUnlocked(castleIndex)) {
			if (rmsCastlesDifficultyLevels[castleIndex] == SHIELD_NONE || rmsCastlesDifficultyLevels[castleIndex] > difficultyLevel) {

				rmsCastlesDifficultyLevels[castleIndex] = difficultyLevel;
				saveCastlesDifficultyLevelsToRMS();
			}
		}
	}

	public void winLevel(int currentLevel, int difficultyLevel) {
		// currentLevel is a global castle index, used both for unlocking the following castle and
		// for the shield.
		unlockNextCastle(currentLevel);
		gainCastle(currentLevel, difficultyLevel);
	}

	// THINK ___________________________________________________________________
	public String getWorldMapName() {
		// Empty string for an index outside 0..2.
		String s = "";

		switch (currMapIndex) {
		case MAP_1_NUMBER:
			s = MainLogic.strings[268];
			break;
		case MAP_2_NUMBER:
			s = MainLogic.strings[269];
			break;
		case MAP_3_NUMBER:
			s = MainLogic.strings[270];
			break;
		}

		return s;
	}

	/**
	 * Called repeatedly during the shop animation: after 1 s the shop becomes selected so cursor
	 * and arrow move to it, and after 2 s from the same start the flag clears and the state
	 * changes.
	 */
	public void think() {
		if (goToShopAnim) {
			long currTime = System.currentTimeMillis();
			long diff = currTime - goToShopAnimStartTime;

			if (!stage1Achieved) {
				if (diff > GOTO_SHOP_ANIM_STAGE_1) {
					setStage1Achieved(true);
					shopSelected = true;
				}
			} else {
				if (diff > GOTO_SHOP_ANIM_STAGE_2) {
					// change state to shop
					setGoToShopAnim(false);
					goToShop();
				}
			}
		}
	}

	public void startGoToShopAnim() {
		// While goToShopAnim is set, doCommonKeyPressed consumes every key and doPointerPressed
		// skips taps.
		setGoToShopAnim(true);
		setStage1Achieved(false);
		setGoToShopAnimStartTime();
	}

	// SET goToShopAnim
	private void setGoToShopAnim(boolean goToShopAnim) {
		this.goToShopAnim = goToShopAnim;
	}

	private void setStage1Achieved(boolean stage1Achieved) {
		this.stage1Achieved = stage1Achieved;
	}

	private void setGoToShopAnimStartTime() {
		this.goToShopAnimStartTime = System.currentTimeMillis();
	}

	// LOCKED CASTLE INFO
	private boolean lockedCastleInfo;

	private void initLockedCastleInfo() {
		framedPaper.loadSprites();
		framedPaper.setMenuFramePosition();
		
		castleSprite = GameLogic.loadSprite(53);
		setLockedCastleInfoCastlePosition();
		
		int castleStringVMargin = castleSprite.getHeight() / 12;
		
		lockedCastleInfoLine1Y = castleSprite.getY() + castleSprite.getHeight()  + castleSprite.getHeight() / 20;
		lockedCastleInfoCastleStringY = lockedCastleInfoLine1Y + castleStringVMargin + 1;
		lockedCastleInfoLine2Y = lockedCastleInfoLine1Y + 
				gameLogic.getFontWrapper().getHeight() + 1 + castleStringVMargin * 2;
		
		lockedCastleInfoCastleString = MainLogic.strings[271] + " " + (getCurrCastleIndex() + 1);
		
		mapInfoContainer.setSize(FramedPaper.menuLineX2 - FramedPaper.menuLineX1 + 1, 
				framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() - lockedCastleInfoLine2Y);
		mapInfoContainer.setPosition(FramedPaper.menuLineX1, lockedCastleInfoLine2Y);
		mapInfoContainer.setText(MainLogic.strings[358], 
				null, 1, gameLogic.getSystemFont(), null, 3);
		
		gameLogic.changeContainerTextColor(mapInfoContainer);
	}
	
	private void setLockedCastleInfoCastlePosition() {
		castleSprite.setPosition((MainLogic.width - castleSprite.getWidth()) / 2, 
				framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() / 11);
	}

	private void deinitLockedCastleInfo() {
		// Only the framed paper is released; castleSprite stays in use for the map.
		framedPaper.disposeSprites();
	}

	private void drawLockedCastleInfo(Graphics g) {
		framedPaper.drawMenuFramedPaper(g);
		// Repositioned each frame because drawCastles moves the same castleSprite across every map
		// castle earlier in the frame.
		setLockedCastleInfoCastlePosition();
		
		castleSprite.setFrame(0);
		castleSprite.paint(g);
		
		// line1
		g.setColor(0xFFC8BC7A);
		g.drawLine(FramedPaper.menuLineX1, lockedCastleInfoLine1Y, 
				FramedPaper.menuLineX2, lockedCastleInfoLine1Y);
		
		// text
		gameLogic.getFontWrapper().drawString(g, lockedCastleInfoCastleString, 
				MainLogic.width / 2, lockedCastleInfoCastleStringY, Graphics.HCENTER | Graphics.TOP);
		// line2
		g.drawLine(FramedPaper.menuLineX1, 
				lockedCastleInfoLine2Y, 
				FramedPaper.menuLineX2, 
				lockedCastleInfoLine2Y);
		
		mapInfoContainer.setPosition(mapInfoContainer.getX(), mapInfoContainer.getY());
		mapInfoContainer.draw(g);
	}
	
	public void loadMenu() {
		// The menu's selection mirrors the castle index, so the menu and map cursor agree after a
		// map change.
		gameLogic.loadMenu(getCurrMenu());
		gameLogic.getMenu().setSelected(currMapCastleIndex);
	}

	public int getCurrMenu() {
		// -1 only if currMapIndex leaves 0..2.
		int menuId;
		
		switch (currMapIndex) {
		case MAP_1_NUMBER:
			menuId = GameLogic.MENU_CAMPAIGN_WORLD_1;
			break;
		case MAP_2_NUMBER:
			menuId = GameLogic.MENU_CAMPAIGN_WORLD_2;
			break;
		case MAP_3_NUMBER:
			menuId = GameLogic.MENU_CAMPAIGN_WORLD_3;
			break;
		default:
			menuId = -1;
			break;
		}
		
		return menuId;
	}
	
	private boolean isCastleUnlocked(int castleIndex) {
		return rmsCastlesLocks[castleIndex];
	}
	
	public int getCurrMapIndex() {
		return currMapIndex;
	}
}
