/*
 * Runs a seven-day daily login reward screen: days 1 to 6 reveal a fixed cash or elixir reward
 * behind shutters, and day 7 spins a strip of six shuffled prizes that slows down and stops a
 * randomly chosen one under a center pointer. isDailyReward compares the stored last-play date
 * with the calendar dates of now and of 24 hours ago to advance, keep or reset the day counter.
 * init then persists that counter, picks the reward, loads sprites and lays them out, in that
 * order, because layout and the lottery physics read the loaded sprites' sizes and positions.
 * After that, draw, keyPressed and updatePhysics share currStage, rewardGranted and the granted
 * type and value to render frames, change stages and run the spin. Elixirs and gems are handed out
 * through markReward before the screen returns to the campaign menu, cash through grantReward, and
 * deinit frees the images picked by the same day number used at load time.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.GraphicNumbers;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DailyReward {
	/**
	 * 24 * 60 * 60 * 1000 ms; isDailyReward subtracts it from the current time to find yesterday's
	 * calendar date.
	 */
	private static final long DAY_IN_MILLIS = 86400000L;
	/**
	 * Sentinel for lotteryRewardOutOfBoundaryIndex meaning no lottery icon currently sticks out
	 * past the right edge of the strip.
	 */
	private static final int NO_OUT_OF_RANGE_LOTTERY_SPRITE = -1;
	/**
	 * Number of shutters drawn on each side of the screen in lottery stages 2 to 4; also fixes the
	 * x of the stage-2 shutter piece (3 shutter widths).
	 */
	private static final int LOTTERY_SHUTTER_AMOUNT = 3;
	/**
	 * Drives the zabki counts: stage 1 draws 2 * (8 - 1) + 1 = 15 across the screen, and stages 2
	 * to 4 draw 8 - 3 = 5 per side.
	 */
	private static final int WALL_PLANK_AMOUNT = 8;
	private static final int POINTER_WIDTH = 2;
	/**
	 * Reward days and lottery day share currStage, so their stage numbers overlap (both start at
	 * 1) and are read according to lastPlayDayNumberRMS.
	 */
	private static final int REWARD_STAGE_1 = 1;
	private static final int REWARD_STAGE_2 = 2;
	private static final int LOTTERY_STAGE_1 = 1;
	private static final int LOTTERY_STAGE_2 = 2;
	private static final int LOTTERY_STAGE_3 = 3;
	private static final int LOTTERY_STAGE_4 = 4;
	/**
	 * Day numbers run 1 to 7 and wrap back to 1 after the lottery day in isDailyReward.
	 */
	private static final int REWARD_DAY_1 = 1;
	private static final int REWARD_DAY_2 = 2;
	private static final int REWARD_DAY_3 = 3;
	private static final int REWARD_DAY_4 = 4;
	private static final int REWARD_DAY_5 = 5;
	private static final int REWARD_DAY_6 = 6;
	private static final int LOTTERY_REWARD_DAY = 7;
	/**
	 * Stored in slot 0 of every reward row; the meaning of slot 1 depends on it (an amount for
	 * cash and gems, an elixir id for elixirs).
	 */
	private static final int REWARD_TYPE_CASH = 1;
	private static final int REWARD_TYPE_GEMS = 2;
	private static final int REWARD_TYPE_SMALL_ELIXIR = 3;
	private static final int REWARD_TYPE_BIG_ELIXIR = 4;
	private static final int REWARD_DAY_1_VALUE_CASH = 20;
	/**
	 * For elixir days this value is only paid, as cash, when initElixirReward finds no inactive
	 * elixir to give.
	 */
	private static final int REWARD_DAY_2_VALUE_CASH_BY_ELIXIR = 40;
	private static final int REWARD_DAY_3_VALUE_CASH = 40;
	private static final int REWARD_DAY_4_VALUE_CASH_BY_ELIXIR = 60;
	private static final int REWARD_DAY_5_VALUE_CASH = 60;
	private static final int REWARD_DAY_6_VALUE_CASH_BY_ELIXIR = 60;
	private static final int LOTTERY_REWARD_DAY_VALUE_CASH_1 = 75;
	private static final int LOTTERY_REWARD_DAY_VALUE_GEMS_1 = 75;
	/**
	 * Used as slot 2 of a big-elixir lottery row: the cash amount that replaces the elixir once
	 * that elixir is already active.
	 */
	private static final int LOTTERY_REWARD_DAY_VALUE_CASH_BY_ELIXIR_1 = 75;
	private static final int LOTTERY_REWARD_DAY_VALUE_CASH_BY_ELIXIR_2 = 75;
	private static final int LOTTERY_REWARD_DAY_VALUE_CASH_BY_ELIXIR_3 = 75;
	private static final int LOTTERY_REWARD_DAY_VALUE_CASH_BY_ELIXIR_4 = 75;
	private static final int MULTIPLIER = 10;
	private static final int INITIAL_VELOCITY = 298;
	/**
	 * Integer arithmetic: 10 / 10 * 3 = 3, so the spin slows by 3 tenths of a pixel per tick, per
	 * tick.
	 */
	private static final int ACCELERATION = MULTIPLIER / 10 * 3;
	/**
	 * Stage 2 of the lottery lasts this many draw calls before drawLotteryShutterStage2 advances
	 * to stage 3.
	 */
	private static final int ANIM_FRAME_DELAY = 8;
	/**
	 * Gap after each lottery icon; static and set from the spin-light width in setSpritesPositions
	 * before the lottery layout reads it.
	 */
	private static int LOTTERY_ICONS_SPACE;
	private int currLotteryStageAnimFrame;
	private int lastPlayDayNumberRMS;
	/**
	 * Current stage within the reward or lottery flow; changed by keyPressed and, from lottery
	 * stage 2 to 3, by drawing.
	 */
	private int currStage;
	private FramedPaper lotteryFramedPaper;
	private int grantedRewardType;
	/**
	 * Cash or gem amount, or for elixir types the elixir id used to index secretElixirs.
	 */
	private int grantedRewardValue;
	private Sprite rewardWindowSprite;
	private Sprite rewardBackgroundSprite;
	private Sprite rewardLeftSprite;
	private Sprite rewardRightSprite;
	private Sprite rewardShutterSprite;
	private Sprite rewardSashSprite;
	private Sprite shutterSprite;
	private Sprite zabkiSprite;
	/**
	 * Set when the reward is revealed or the spin stops; it stops updatePhysics and gates
	 * markReward and grantReward, which clear it once paid.
	 */
	private boolean rewardGranted;
	private Sprite rewardHillSprite;
	private long lastPlayDateInMillisRMS;
	private GameLogic gameLogic;
	private Sprite grantedRewardSprite;
	private Sprite gradientReward;
	private Sprite lotteryBoardSprite;
	private Sprite lotteryFrontBoardSprite;
	private Sprite lotteryWallSprite;
	private GraphicNumbers graphNumber;
	private int shutterSpriteY;
	private int lotteryRewardBoundaryHeight;
	private int lotteryRewardBoundaryY;
	private int lotteryStage1ZabkiX;
	private int lotteryStage1ZabkiHSpace;
	private int lotteryStage2ZabkiHSpace;
	private int lotteryStageRestZabkiHSpace;
	private int questionMarkSpriteY;
	private int titleY;
	private int titleVSpace;
	private int zabkiSpriteY;
	private int questionMarkSpriteYShift;
	private int[] rewardDay1;
	private int[] rewardDay2;
	private int[] rewardDay3;
	private int[] rewardDay4;
	private int[] rewardDay5;
	private int[] rewardDay6;
	/**
	 * Template rows {type, value} or, for big elixirs, {type, elixirId, fallbackCash};
	 * initLotteryParams copies it so each lottery starts from the same six rows.
	 */
	private int[][] lotteryRewardDayInitial;
	/**
	 * Shuffled copies of the template rows; index i matches lotteryRewardSprites[i].
	 */
	private int[][] lotteryRewardDayFinal;
	
	private int rewardStage1ZabkiHSpace;
	private int rewardStage2ZabkiHSpace;
	private int rewardStage1ZabkiX;
	private int rewardShutterX;
	private int rewardShutterY;
	private Sprite lotteryShutterStage2Sprite;
	private Sprite lotterySpinLightSprite;
	private Sprite lotteryQuestionMarkSprite;
	private Sprite lotterySpinShelfSprite;
	private Sprite lotterySpinPointerSprite;
	private Sprite[] lotteryRewardSprites;
	private int lotteryRewardBoundaryWidth;
	private int lotteryRewardBoundaryLeftX;
	private int lotteryRewardBoundaryRightX;
	private Sprite graphNumberSprite;
	private int lotteryRewardFrameHeight;
	private int lotteryRewardFrameY;
	private int lotteryRewardFrameLeftX;
	private int lotteryRewardFrameWidth;
	/**
	 * Index of the first icon whose right edge passes lotteryRewardBoundaryRightX, so
	 * drawLotteryItems can draw its overflow again at the left edge.
	 */
	private int lotteryRewardOutOfBoundaryIndex;
	/**
	 * Set only when the player confirms lottery stage 3; until then updatePhysics leaves the strip
	 * still.
	 */
	private boolean startLottery;
	private int currentTime; // t
	/**
	 * Distance at the previous tick, so getCurrShift can return per-tick movement instead of total
	 * distance.
	 */
	private int previousDistance;
	private int totalTime; // t_total
	private int totalDistance; // S_total
	private int grantedLotteryRewardIndex;
	private Random random;
	private SecretItemsManager itemsManager;
	private SecretElixir[] secretElixirs;
	private Container desc;
	
	/**
	 * Must run after loadSprites because every position is derived from sprite sizes. For days 1
	 * to 5 the hint shows days left until the lottery, for example day 3 gives 7 - 3 = 4.
	 */
	private void setSpritesPositions() {
		setCommonSpritesPositions();
		switch (lastPlayDayNumberRMS) {
			case REWARD_DAY_1:
			case REWARD_DAY_2:
			case REWARD_DAY_3:
			case REWARD_DAY_4:
			case REWARD_DAY_5:
				setRewardSpritesPositions();
				updateDescText(MainLogic.replaceKeyString(MainLogic.strings[313], "[x]", Integer.toString(LOTTERY_REWARD_DAY - lastPlayDayNumberRMS)) + " " + MainLogic.strings[312]);
				break;
			case REWARD_DAY_6:
				setRewardSpritesPositions();
				updateDescText(MainLogic.strings[314] + " " + MainLogic.strings[312]);
				break;
			case LOTTERY_REWARD_DAY:
				// Set before setLotterySpritesPositions, which uses this gap for the strip width
				// and the frame size.
				LOTTERY_ICONS_SPACE = lotterySpinLightSprite.getWidth();
				setLotterySpritesPositions();
				updateDescText(MainLogic.strings[315]);
				break;
		}
	}

	private void setRewardSpritesPositions() {
		// Background is centered; the window sits 9/40 of the screen height from the top.
		rewardBackgroundSprite.setPosition((MainLogic.width - rewardBackgroundSprite.getWidth()) / 2, (MainLogic.height - rewardBackgroundSprite.getHeight()) / 2);
		gameLogic.setSashSpritePosition(rewardSashSprite);
		rewardWindowSprite.setPosition((MainLogic.width - rewardWindowSprite.getWidth()) / 2, MainLogic.height * 9 / 40);
		gameLogic.setHillSpritePosition(rewardHillSprite);
		rewardLeftSprite.setPosition(0, MainLogic.height - rewardLeftSprite.getHeight());
		rewardRightSprite.setPosition(MainLogic.width - rewardRightSprite.getWidth(), MainLogic.height - rewardRightSprite.getHeight());
		// Granted reward is centered horizontally in the window with its bottom at 19/22 of the
		// window height.
		grantedRewardSprite.setPosition(rewardWindowSprite.getX() + (rewardWindowSprite.getWidth() - grantedRewardSprite.getWidth()) / 2 
				, rewardWindowSprite.getY()
				+ (rewardWindowSprite.getHeight() * 19 / (22)) - grantedRewardSprite.getHeight());
		// Day title goes below the window with a gap of 1/26 of the screen height, and the
		// description box goes under the title.
		titleY = rewardWindowSprite.getY() + rewardWindowSprite.getHeight() + (MainLogic.height / 26);
		desc.setSize(MainLogic.width * 17 / 24, MainLogic.height * 3 / 16);
		desc.setPosition((MainLogic.width - desc.getWidth()) / 2, titleY + gameLogic.getFontWrapper().getHeight() + titleVSpace);
		// Six shutter widths are centered in the window; drawRewardStage1 draws exactly six there.
		rewardShutterX = rewardWindowSprite.getX() + (rewardWindowSprite.getWidth() - shutterSprite.getWidth() * 6) / 2;
		rewardShutterY = rewardWindowSprite.getY() + rewardWindowSprite.getHeight() / 8;
		int rewardStageAmountOf2ZabkiSpaces = 6;
		// With 6 zabki and 6 gaps across 6 shutter widths, the gap works out to shutter width
		// minus zabki width.
		rewardStage1ZabkiHSpace = getZabkiSpace(shutterSprite.getWidth() * 6, rewardStageAmountOf2ZabkiSpaces, rewardStageAmountOf2ZabkiSpaces);
		// Starts the first left zabki half a gap and one zabki width left of the window center, so
		// drawRewardStage1 can mirror the row around that center.
		rewardStage1ZabkiX = rewardWindowSprite.getX() + (rewardWindowSprite.getWidth()) / 2 - rewardStage1ZabkiHSpace / 2 - zabkiSprite.getWidth();
		zabkiSpriteY = getZabkiSpriteY(rewardShutterY);
		// Three zabki with four gaps across one stage-2 shutter, for example (120 - 3 * 20) / 4 =
		// 15.
		rewardStage2ZabkiHSpace = getZabkiSpace(rewardShutterSprite.getWidth(), 3, 4);
	}

	/**
	 * Gap left when zabkiAmount zabki are spread over width with spacesAmount gaps; integer
	 * division drops the remainder, and a negative result means they do not fit.
	 */
	private int getZabkiSpace(int width, int zabkiAmount, int spacesAmount) {
		return (width - zabkiSprite.getWidth() * zabkiAmount) / spacesAmount;
	}

	/**
	 * Puts the zabki above the shutter so its bottom overlaps the shutter top by 2/13 of the zabki
	 * height.
	 */
	private int getZabkiSpriteY(int shutterY) {
		return shutterY - zabkiSprite.getHeight() + (zabkiSprite.getHeight() * 2 / 13);
	}

	private void setLotterySpritesPositions() {
		// Strip width counts every icon plus one gap each, trailing gap included, so an icon
		// wrapped from the right edge keeps the same spacing at the left edge. For example, six
		// 30-px icons with 10-px gaps give 240.
		lotteryRewardBoundaryWidth = 0;
		for (int i = 0; i < lotteryRewardSprites.length; i++) {
			lotteryRewardBoundaryWidth += lotteryRewardSprites[i].getWidth() + LOTTERY_ICONS_SPACE;
		}
		lotteryRewardBoundaryLeftX = (MainLogic.width - lotteryRewardBoundaryWidth) / 2;
		lotteryRewardOutOfBoundaryIndex = NO_OUT_OF_RANGE_LOTTERY_SPRITE;
		// Shutter row top at 160/282 of the shelf height.
		shutterSpriteY = lotterySpinShelfSprite.getHeight() * 160 / ( 200 + 82);
		lotteryRewardBoundaryHeight = getMaxLotteryRewardSpriteHeight();
		// Aligns the bottom of the icon band with the bottom of the shutter row.
		lotteryRewardBoundaryY = shutterSpriteY + shutterSprite.getHeight() - lotteryRewardBoundaryHeight;
		int lotteryRewardX = lotteryRewardBoundaryLeftX;
		for (int i = 0; i < lotteryRewardSprites.length; i++) {
			// Icons are bottom-aligned in the band; gems are lifted by 3/14 of their own height.
			int lotteryRewardY = lotteryRewardBoundaryY + lotteryRewardBoundaryHeight - lotteryRewardSprites[i].getHeight();
			if (lotteryRewardDayFinal[i][0] == REWARD_TYPE_GEMS) {
				lotteryRewardY -= lotteryRewardSprites[i].getHeight() * 3 / 14;
			}
			lotteryRewardSprites[i].setPosition(lotteryRewardX, lotteryRewardY);
			lotteryRewardX += lotteryRewardSprites[i].getWidth() + LOTTERY_ICONS_SPACE;
		}
		// Last pixel of the strip, inclusive; updateLotteryItemsPositions wraps any x past it back
		// to the left edge.
		lotteryRewardBoundaryRightX = lotteryRewardX - 1;
		// The frame reaches 2 gaps above and 2 gaps below the icon band. It is half the screen
		// wide and centered, and its center is the stop point used by getSToPointerCenter.
		lotteryRewardFrameY = lotteryRewardBoundaryY - LOTTERY_ICONS_SPACE * 2;
		lotteryRewardFrameHeight = lotteryRewardBoundaryHeight + LOTTERY_ICONS_SPACE * 4;
		lotteryRewardFrameWidth = MainLogic.width / 2;
		lotteryRewardFrameLeftX = (MainLogic.width - lotteryRewardFrameWidth) / 2;
		// Pointer hangs from the shelf bottom, overlapping it by 17/36 of its own height.
		final int spinPointerYDiff = lotterySpinPointerSprite.getHeight() * 17 / 36;
		lotterySpinPointerSprite.setPosition( (MainLogic.width - lotterySpinPointerSprite.getWidth() ) / 2, lotterySpinShelfSprite.getHeight() - spinPointerYDiff );
		lotteryFramedPaper.setFramePosition((MainLogic.width - lotteryFramedPaper.getWideFrameWidth()) / 2, lotterySpinShelfSprite.getHeight());
		lotteryBoardSprite.setPosition(0,  lotteryFramedPaper.getY() + lotteryFramedPaper.getLowFrameHeight());
		// Anchors the board to the screen bottom and recenters the paper between shelf and board,
		// replacing the two positions set just above.
		fitLotteryBoardPositionToTheBottom();
		
		// The question mark is centered in the icon band; drawLotteryQuestionMark moves it up by
		// 1/19 of its height every other 4 frames.
		questionMarkSpriteY = lotteryRewardBoundaryY + (lotteryRewardBoundaryHeight - lotteryQuestionMarkSprite.getHeight()) / 2;
		questionMarkSpriteYShift = lotteryQuestionMarkSprite.getHeight() / 19;
		lotteryQuestionMarkSprite.setPosition((MainLogic.width - lotteryQuestionMarkSprite.getWidth()) / 2, questionMarkSpriteY);
		zabkiSpriteY = getZabkiSpriteY(shutterSpriteY);
		final int titleSpaceUpY = lotterySpinShelfSprite.getHeight() * 38 / 248;
		final int titleSpaceDownY = lotterySpinShelfSprite.getHeight() * 121 / 248;
		final int titleSpaceHeight = titleSpaceDownY - titleSpaceUpY;
		// Centers two title lines (font height, gap, font height) between 38/248 and 121/248 of
		// the shelf height, the layout drawLotteryTitle uses.
		titleY = titleSpaceUpY + (titleSpaceHeight - (2 * gameLogic.getFontWrapper().getHeight() + titleVSpace)) / 2;
		// Description box fills the paper inside its margins.
		desc.setSize(lotteryFramedPaper.getWidePaperWidth() - lotteryFramedPaper.getHorizontalPaperMargin() * 2, lotteryFramedPaper.getLowPaperHeight() - lotteryFramedPaper.getVerticalPaperMargin() * 2);
		desc.setPosition(lotteryFramedPaper.getPaperX() + lotteryFramedPaper.getHorizontalPaperMargin(), lotteryFramedPaper.getPaperY() + lotteryFramedPaper.getVerticalPaperMargin());
		int zabkiAmount = 2 * (WALL_PLANK_AMOUNT - 1) + 1;
		// 15 zabki and 16 gaps spread across the full screen width for stage 1.
		lotteryStage1ZabkiHSpace = getZabkiSpace(MainLogic.width, zabkiAmount, zabkiAmount + 1);
		lotteryStage1ZabkiX = (MainLogic.width - zabkiSprite.getWidth()) / 2;
		int shutterAmount = 2 * LOTTERY_SHUTTER_AMOUNT - 1;
		// 5 zabki per side with 4 gaps across 5 shutter widths for stage 2; the later stages use
		// the same 5 zabki across only 3 shutter widths, so their gaps are tighter.
		lotteryStage2ZabkiHSpace = getZabkiSpace(shutterSprite.getWidth() * shutterAmount, shutterAmount, 4);
		lotteryStageRestZabkiHSpace = getZabkiSpace(shutterSprite.getWidth() * LOTTERY_SHUTTER_AMOUNT, shutterAmount, 4);
	}

	private void fitLotteryBoardPositionToTheBottom() {
		// The board's bottom meets the front board, which drawLottery tiles at board.y +
		// board.height, so the pair ends at the screen bottom. The paper is then centered in the
		// gap, for example shelf 100, board y 300, paper 120 gives 100 + (300 - 100 - 120) / 2 =
		// 140.
		lotteryBoardSprite.setPosition( 0, MainLogic.height - lotteryFrontBoardSprite.getHeight() - lotteryBoardSprite.getHeight() );
		lotteryFramedPaper.setFramePosition( (MainLogic.width - lotteryFramedPaper.getWideFrameWidth()) / 2, lotterySpinShelfSprite.getHeight() + (lotteryBoardSprite.getY() - lotterySpinShelfSprite.getHeight() - lotteryFramedPaper.getLowFrameHeight())/2);		
	}

	private void setCommonSpritesPositions() {
		titleVSpace = gameLogic.getFontWrapper().getHeight() / 3;
	}
	
	/**
	 * Height of the icon band: the tallest icon. If the question mark is taller than all icons,
	 * the big elixir with id 4 sets the height, loaded only to measure it and freed right away.
	 */
	private int getMaxLotteryRewardSpriteHeight() {
		int maxHeight = 0;
		for (int i = 0; i < lotteryRewardSprites.length; i++) {
			if (maxHeight < lotteryRewardSprites[i].getHeight()) {
				maxHeight = lotteryRewardSprites[i].getHeight();
			}
		}
		if (maxHeight < lotteryQuestionMarkSprite.getHeight()) {
			// wysokosc duzego elixiru jako wysokosc obszaru nagrod
			maxHeight = loadSpriteByRewardType(REWARD_TYPE_BIG_ELIXIR, 4).getHeight();
			disposeSpriteByRewardType(REWARD_TYPE_BIG_ELIXIR, 4);
		}
		
		return maxHeight;
	}
	
	/**
	 * Builds only what lasts across showings; sprites are loaded per showing by init. The sprite
	 * array is sized from the template, so it has one slot per lottery row.
	 */
	public DailyReward(GameLogic gameLogic) {
			this.gameLogic = gameLogic;
			
			random = new Random();
			lotteryFramedPaper = new FramedPaper();
			itemsManager = SecretItemsManager.getInstance();
			secretElixirs = itemsManager.getElixirs();
			
			initRewardArrays();
			lotteryRewardSprites = new Sprite[lotteryRewardDayInitial.length];
	
			desc = new Container( MainLogic.width, MainLogic.height, 154 );
			FramedPaper.setContainerParams( desc );

			graphNumber = new GraphicNumbers();
			// The numbers sprite is attached later, in loadCommonSprites.
			graphNumber.unLoadGraphicNumbers();
	}
	
	/**
	 * Fixed day 1 to 6 rewards as {type, value}; elixir days keep a cash value only as a fallback.
	 * The lottery rows are the template copied by initLotteryParams.
	 */
	private void initRewardArrays() {
		rewardDay1 = new int[] {REWARD_TYPE_CASH, REWARD_DAY_1_VALUE_CASH};
		rewardDay2 = new int[] {REWARD_TYPE_SMALL_ELIXIR, REWARD_DAY_2_VALUE_CASH_BY_ELIXIR};
		rewardDay3 = new int[] {REWARD_TYPE_CASH, REWARD_DAY_3_VALUE_CASH};
		rewardDay4 = new int[] {REWARD_TYPE_SMALL_ELIXIR, REWARD_DAY_4_VALUE_CASH_BY_ELIXIR};
		rewardDay5 = new int[] {REWARD_TYPE_CASH, REWARD_DAY_5_VALUE_CASH};
		rewardDay6 = new int[] {REWARD_TYPE_BIG_ELIXIR, REWARD_DAY_6_VALUE_CASH_BY_ELIXIR};
		lotteryRewardDayInitial = new int[][] { {REWARD_TYPE_GEMS, LOTTERY_REWARD_DAY_VALUE_GEMS_1},
																						{REWARD_TYPE_CASH, LOTTERY_REWARD_DAY_VALUE_CASH_1},
																						{REWARD_TYPE_BIG_ELIXIR, 0, LOTTERY_REWARD_DAY_VALUE_CASH_BY_ELIXIR_1},
																						{REWARD_TYPE_BIG_ELIXIR, 6, LOTTERY_REWARD_DAY_VALUE_CASH_BY_ELIXIR_2},
																						{REWARD_TYPE_BIG_ELIXIR, 2, LOTTERY_REWARD_DAY_VALUE_CASH_BY_ELIXIR_3},
																						{REWARD_TYPE_BIG_ELIXIR, 4, LOTTERY_REWARD_DAY_VALUE_CASH_BY_ELIXIR_4}};
		lotteryRewardDayFinal = new int[lotteryRewardDayInitial.length][];
	}

	public static String getDefaultDateToRMS() {
		// Two days back, so isDailyReward finds neither yesterday nor today and resets to day 1
		// with a reward.
		final long defaultDateInMillis = System.currentTimeMillis() - 2 * DAY_IN_MILLIS;
		return Long.toString(defaultDateInMillis);
	}
	
	private void saveDateToRMS() {
		gameLogic.getGData().save( Long.toString(lastPlayDateInMillisRMS), GameLogic.RMS_LAST_PLAY_DATE);
	}
	
	public void loadDateFromRMS() {
		// Long.parseLong throws NumberFormatException if the stored text is not a decimal number.
		lastPlayDateInMillisRMS = Long.parseLong(gameLogic.getGData().loadAsString(GameLogic.RMS_LAST_PLAY_DATE));
	}
	
	public static int getDefaultDayNumberToRMS() {
		return REWARD_DAY_1;
	}
	
	private void saveDayNumberToRMS() {
		gameLogic.getGData().save(lastPlayDayNumberRMS, GameLogic.RMS_LAST_PLAY_DAY_NUMBER);
	}

	public void loadDayNumberFromRMS() {
		// odczytanie z RMS numeru dnia, w ktorym ostatni raz pobrano nagrode
		lastPlayDayNumberRMS = gameLogic.getGData().loadAsInt(GameLogic.RMS_LAST_PLAY_DAY_NUMBER);
	}

	public void init() {
		// Persists the counter and date worked out by isDailyReward or setReward before showing
		// anything, so a later isDailyReward on the same calendar day returns false. initReward
		// must come before loadSprites because the sprites chosen depend on the granted reward and
		// the shuffled lottery rows.
		saveDateToRMS();
		saveDayNumberToRMS();
		
		initReward();
		
		loadSprites();
		setSpritesPositions();
		if (lastPlayDayNumberRMS == LOTTERY_REWARD_DAY) {
			// Runs last: it reads icon x positions and the strip width set by setSpritesPositions.
			initPhysicsVariables();
		}
	}

	/**
	 * Chooses the reward for lastPlayDayNumberRMS and resets rewardGranted; any day outside 1 to 7
	 * picks nothing.
	 */
	private void initReward() {
		rewardGranted = false;
		if (lastPlayDayNumberRMS != LOTTERY_REWARD_DAY) {
			currStage = REWARD_STAGE_1;
		}
		switch (lastPlayDayNumberRMS) {
		case REWARD_DAY_1:
			initRewardParams(rewardDay1);
			break;
		case REWARD_DAY_2:
			initRewardParams(rewardDay2);
			break;
		case REWARD_DAY_3:
			initRewardParams(rewardDay3);
			break;
		case REWARD_DAY_4:
			initRewardParams(rewardDay4);
			break;
		case REWARD_DAY_5:
			initRewardParams(rewardDay5);
			break;
		case REWARD_DAY_6:
			initRewardParams(rewardDay6);
			break;
		case LOTTERY_REWARD_DAY:
			currStage = LOTTERY_STAGE_1;
			// Starts at 1, so the first stage-2 frame is not a multiple of 8 and stage 2 lasts 8
			// draw calls.
			currLotteryStageAnimFrame = 1;
			initLotteryParams();
			break;
		}
	}
	
	/**
	 * Cash rows give their amount directly; elixir rows give a random elixir that is still
	 * inactive.
	 */
	private void initRewardParams(final int[] rewardByDay) {
		grantedRewardType = rewardByDay[0];
		if (grantedRewardType == REWARD_TYPE_SMALL_ELIXIR) {
			initElixirReward(itemsManager.getInactiveSmallElixirsIds(), rewardByDay);
		} else if (grantedRewardType == REWARD_TYPE_BIG_ELIXIR) {
			initElixirReward(itemsManager.getInactiveBigElixirsIds(), rewardByDay);
		} else {
			grantedRewardValue = rewardByDay[1];
		}
	}
	
	private void initElixirReward(final int[] elixirsIdsReward, final int[] rewardByDay) {
		// No inactive elixir left: the reward turns into cash of the day's value, for example day
		// 4 pays 60.
		if (elixirsIdsReward.length == 0) {
			grantedRewardType = REWARD_TYPE_CASH;
			grantedRewardValue = rewardByDay[1];
		} else {
			// The absolute value of a remainder by n is always between 0 and n - 1, so the index
			// stays in bounds even for negative nextInt results.
			grantedRewardValue = elixirsIdsReward[Math.abs(random.nextInt() % elixirsIdsReward.length)];
		}
	}
	
	private void initLotteryParams() {
		// Works on copies so the template rows stay unchanged for the next lottery.
		int[][] rewardDay7Temp = new int[lotteryRewardDayInitial.length][];
		int i;
		for (i = 0; i < rewardDay7Temp.length; i++) {
			rewardDay7Temp[i] = new int[lotteryRewardDayInitial[i].length];
			System.arraycopy(lotteryRewardDayInitial[i], 0, rewardDay7Temp[i], 0, lotteryRewardDayInitial[i].length);
		}
		
		for (i = 0; i < rewardDay7Temp.length; i++) {
			if (rewardDay7Temp[i][0] == REWARD_TYPE_BIG_ELIXIR) {
				// Slot 1 of a big-elixir row is the elixir id; an already active elixir becomes
				// cash, for example {BIG_ELIXIR, 6, 75} turns into {CASH, 75, 75}.
				if (secretElixirs[rewardDay7Temp[i][1]].isActive()) {
					// aktywny wielki eliksir zamieniany na nagrode pieniezna
					rewardDay7Temp[i][0] = REWARD_TYPE_CASH;
					rewardDay7Temp[i][1] = rewardDay7Temp[i][2];
				}
			}
		}
		
		Vector rewardDay7Vector = new Vector( lotteryRewardDayInitial.length );
		for (i = 0; i < rewardDay7Temp.length; i++) {
			rewardDay7Vector.addElement(rewardDay7Temp[i]);
		}

		// Random permutation: each pass takes one random remaining row and removes it, so every
		// row lands in lotteryRewardDayFinal exactly once.
		for (i = 0; i < lotteryRewardDayFinal.length; i++) {
			int r = Math.abs(random.nextInt() % rewardDay7Vector.size());
			lotteryRewardDayFinal[i] = (int[]) rewardDay7Vector.elementAt(r);
			rewardDay7Vector.removeElementAt( r );
		}
		startLottery = false;
	}
	
	private void loadSprites() {
		switch (lastPlayDayNumberRMS) {
			case REWARD_DAY_1:
			case REWARD_DAY_2:
			case REWARD_DAY_3:
			case REWARD_DAY_4:
			case REWARD_DAY_5:
			case REWARD_DAY_6:
				loadRewardSprites();
				break;
			case LOTTERY_REWARD_DAY:
				loadLotterySprites();
				break;
		}
		loadCommonSprites();
	}
	
	/**
	 * Loads the icon for a reward: cash uses frame 2, every other type frame 0. Only small elixir
	 * ids 1, 3, 5, 7 and big elixir ids 0, 2, 4, 6 are mapped; any other value returns null.
	 */
	private Sprite loadSpriteByRewardType(final int rewardType, final int rewardValue) {
		Sprite result = null;
		switch (rewardType) {
			case REWARD_TYPE_CASH:
				result = GameLogic.loadSprite( 244 );
				result.setFrame( 2 );
				break;
			case REWARD_TYPE_GEMS:
				result = GameLogic.loadSprite( 151 );
				result.setFrame(0);
				break;
			case REWARD_TYPE_SMALL_ELIXIR:
				switch (rewardValue) {
					case 1:
						result = GameLogic.loadSprite( 92 );
						result.setFrame(0);
						break;
					case 3:
						result = GameLogic.loadSprite( 89 );
						result.setFrame(0);
						break;
					case 5:
						result = GameLogic.loadSprite( 86 );
						result.setFrame(0);
						break;
					case 7:
						result = GameLogic.loadSprite( 95 );
						result.setFrame(0);
						break;
				}
				break;
			case REWARD_TYPE_BIG_ELIXIR:
				switch (rewardValue) {
					case 0:
						result = GameLogic.loadSprite( 75 );
						result.setFrame(0);
						break;
					case 2:
						result = GameLogic.loadSprite( 71 );
						result.setFrame(0);
						break;
					case 4:
						result = GameLogic.loadSprite( 67 );
						result.setFrame(0);
						break;
					case 6:
						result = GameLogic.loadSprite( 79 );
						result.setFrame(0);
						break;
				}
				break;
		}
		return result;
	}

	private void loadRewardSprites() {
		rewardWindowSprite = GameLogic.loadSprite( 30 );
		rewardBackgroundSprite = GameLogic.loadSprite( 1 );
		rewardLeftSprite = GameLogic.loadSprite( 31 );
		rewardRightSprite = GameLogic.loadSprite( 28 );
		rewardShutterSprite = GameLogic.loadSprite( 94 );
		rewardSashSprite = GameLogic.loadSprite( 12 );
		rewardHillSprite = GameLogic.loadSprite( 23 );
		// Depends on initReward having set the granted type and value.
		grantedRewardSprite = loadSpriteByRewardType(grantedRewardType, grantedRewardValue);
	}
	
	private void loadLotterySprites() {
		lotteryFramedPaper.loadSprites();

		lotteryBoardSprite = GameLogic.loadSprite( 13 );
		lotteryFrontBoardSprite = GameLogic.loadSprite( 61 );
		lotteryWallSprite = GameLogic.loadSprite( 45 );
		lotterySpinShelfSprite = GameLogic.loadSprite( 9 );
		lotterySpinPointerSprite = GameLogic.loadSprite( 85 );
		
		lotteryShutterStage2Sprite = GameLogic.loadSprite( 56 );
		lotterySpinLightSprite = GameLogic.loadSprite( 84 );
		lotteryQuestionMarkSprite = GameLogic.loadSprite( 115 );
		// One icon per shuffled row, at the same index.
		for (int i = 0; i < lotteryRewardDayFinal.length; i++) {
			lotteryRewardSprites[i] = loadSpriteByRewardType(lotteryRewardDayFinal[i][0], lotteryRewardDayFinal[i][1]);
		}
	}

	private void loadCommonSprites() {
		shutterSprite = GameLogic.loadSprite( 114 );
		zabkiSprite = GameLogic.loadSprite( 152 );
		graphNumberSprite = GameLogic.loadSprite( 242 );
		// GraphicNumbers draws the +amount labels with this sprite.
		graphNumber.numbersSprite = graphNumberSprite;
		gradientReward = GameLogic.loadSprite( 18 );
	}
	
	public void deinit() {
		disposeSprites();
	}
	
	/**
	 * Frees the set of images loaded for the current lastPlayDayNumberRMS, so the day number must
	 * not change between init and deinit. Images 114, 152 and 242 are loaded as common sprites but
	 * freed in both branches here.
	 */
	private void disposeSprites() {
		MainLogic.disposeImage( 18 );
		gradientReward = null;
		switch (lastPlayDayNumberRMS) {
			case REWARD_DAY_1:
			case REWARD_DAY_2:
			case REWARD_DAY_3:
			case REWARD_DAY_4:
			case REWARD_DAY_5:
			case REWARD_DAY_6:
				MainLogic.disposeImage( 30 );
				MainLogic.disposeImage( 1 );
				MainLogic.disposeImage( 31 );
				MainLogic.disposeImage( 28 );
				MainLogic.disposeImage( 94 );
				MainLogic.disposeImage( 12 );
				MainLogic.disposeImage( 114 );				
				MainLogic.disposeImage( 152 );
				MainLogic.disposeImage( 23 );
				MainLogic.disposeImage( 242 );
				rewardWindowSprite = null;
				rewardBackgroundSprite = null;
				rewardLeftSprite = null;
				rewardRightSprite = null;
				rewardShutterSprite = null;
				rewardSashSprite = null;
				shutterSprite = null;
				zabkiSprite = null;
				rewardHillSprite = null;
				graphNumberSprite = null;
				graphNumber.numbersSprite = null;
				disposeSpriteByRewardType(grantedRewardType, grantedRewardValue);
				grantedRewardSprite = null;
				break;
			case LOTTERY_REWARD_DAY:
				lotteryFramedPaper.disposeSprites();
				MainLogic.disposeImage( 13 );
				MainLogic.disposeImage( 61 );				
				MainLogic.disposeImage( 45 );
				MainLogic.disposeImage( 9 );
				MainLogic.disposeImage( 85 );
				MainLogic.disposeImage( 114 );
				MainLogic.disposeImage( 152 );
				MainLogic.disposeImage( 84 );
				MainLogic.disposeImage( 56 );
				MainLogic.disposeImage( 115 );
				MainLogic.disposeImage( 242 );
				
				lotteryBoardSprite = null;
				lotteryFrontBoardSprite = null;
				lotteryWallSprite = null;
				lotterySpinShelfSprite = null;
				lotterySpinPointerSprite = null;
				shutterSprite = null;
				lotteryShutterStage2Sprite = null;
				zabkiSprite = null;
				lotterySpinLightSprite = null;
				lotteryQuestionMarkSprite = null;
				graphNumberSprite = null;
				graphNumber.numbersSprite = null;
				for (int i = 0; i < lotteryRewardDayFinal.length; i++) {
					disposeSpriteByRewardType(lotteryRewardDayFinal[i][0], lotteryRewardDayFinal[i][1]);
					lotteryRewardSprites[i] = null;
				}
				break;
		}
	}
	
	/**
	 * Frees the same image ids that loadSpriteByRewardType loads for the same type and value.
	 */
	private void disposeSpriteByRewardType(final int rewardType, final int rewardValue) {
		switch (rewardType) {
		case REWARD_TYPE_CASH:
			MainLogic.disposeImage( 244 );
			break;
		case REWARD_TYPE_GEMS:
			MainLogic.disposeImage( 151 );
			break;
		case REWARD_TYPE_SMALL_ELIXIR:
			switch (rewardValue) {
				case 1:
					MainLogic.disposeImage( 92 );
					break;
				case 3:
					MainLogic.disposeImage( 89 );
					break;
				case 5:
					MainLogic.disposeImage( 86 );
					break;
				case 7:
					MainLogic.disposeImage( 95 );
					break;
			}
			break;
		case REWARD_TYPE_BIG_ELIXIR:
			switch (rewardValue) {
				case 0:
					MainLogic.disposeImage( 75 );
					break;
				case 2:
					MainLogic.disposeImage( 71 );
					break;
				case 4:
					MainLogic.disposeImage( 67 );
					break;
				case 6:
					MainLogic.disposeImage( 79 );
					break;
			}
			break;
		}
	}

	private void updateDescText(final String text) {
		desc.setText(text, null, 1, gameLogic.getSystemFont(), null, 3);		
	}

	public void setReward(final int day) {
		// Backdates the last play to 24 hours ago without saving; init then persists it. A
		// following isDailyReward would see yesterday and move the counter on, for example
		// setReward(6) gives day 7.
		lastPlayDateInMillisRMS = System.currentTimeMillis() - DAY_IN_MILLIS;
		lastPlayDayNumberRMS = day;
	}

	/**
	 * Uses the calendar dates of now and now minus 24 hours. Last play yesterday advances the
	 * cycle, last play today gives no reward, and any other date restarts at day 1 with a reward.
	 * Changes stay in memory until init saves them.
	 */
	public boolean isDailyReward() {
		//sprawdzenie, czy dzien roznica miedzy daty w RMS a teraz jest jednym bedym dniem
		final Calendar calendar = Calendar.getInstance();
		long currDateInMillis = System.currentTimeMillis();
		final Date currDateMinusOneDayDate = new Date(currDateInMillis - DAY_IN_MILLIS);
		final Date lastPlayDate = new Date(lastPlayDateInMillisRMS);
		calendar.setTime(currDateMinusOneDayDate);
		int cDay = calendar.get(Calendar.DATE);
		int cMonth = calendar.get(Calendar.MONTH);
		int cYear = calendar.get(Calendar.YEAR);
		calendar.setTime(lastPlayDate);
		int lDay = calendar.get(Calendar.DATE);
		int lMonth = calendar.get(Calendar.MONTH);
		int lYear = calendar.get(Calendar.YEAR);
		boolean result;
		if( (cDay == lDay) && (cMonth == lMonth) && (cYear == lYear) ){
			lastPlayDateInMillisRMS = currDateInMillis;
			// Wraps 7 to 1; otherwise adds one, for example 3 becomes 4.
			lastPlayDayNumberRMS = (lastPlayDayNumberRMS % LOTTERY_REWARD_DAY) + 1;
			result = true;
		} else {
			final Date currDate = new Date(currDateInMillis);
			calendar.setTime(currDate);
			cDay = calendar.get(Calendar.DATE);
			cMonth = calendar.get(Calendar.MONTH);
			cYear = calendar.get(Calendar.YEAR);
			if( (cDay == lDay) && (cMonth == lMonth) && (cYear == lYear) ){
				result = false;
			} else {
				// w takim przypadku analizy kolejnosci dni powinnismy zresetowac 
				lastPlayDateInMillisRMS = currDateInMillis;
				// A gap of two or more days, or a stored date that matches neither day, breaks the
				// streak.
				lastPlayDayNumberRMS = REWARD_DAY_1;
				result = true;			
			}
		}
		return result;
	}

	public void keyPressed(final int key) {
		switch (key) {
			// These keys only scroll or move within the description box.
			case 9:
			case 15:
			case MainScreen.KEY_UP:
			case MainScreen.KEY_DOWN:
				desc.keyPressed( key );
				break;
				
			case 12:
			case MainScreen.KEY_SOFT1:
			case MainScreen.KEY_FIRE:
				// Lottery flow: stage 1 goes to 2 on a key press, stage 2 moves to 3 by itself
				// while drawing, stage 3 starts the spin, and stage 4 collects. Stage 2 ignores
				// the key.
				if (lastPlayDayNumberRMS == LOTTERY_REWARD_DAY) {
					switch (currStage) {
						case LOTTERY_STAGE_1:
							++currStage;
							updateDescText(MainLogic.strings[316]);
							break;
						case LOTTERY_STAGE_3:
							++currStage;
							startLottery = true;
							updateDescText(MainLogic.strings[319]);
							break;
						case LOTTERY_STAGE_4:
							// Does nothing until the spin has ended and set rewardGranted.
							markReward();
							break;
					}
					break;
				}
				switch (currStage) {
					case REWARD_STAGE_1:
						// First press reveals the reward and arms rewardGranted; the second press
						// collects it through markReward. Day rewards are never gems, so there is
						// no gem text here.
						++currStage;
						rewardGranted = true;
						switch (grantedRewardType) {
						case REWARD_TYPE_CASH:
							updateDescText(MainLogic.replaceKeyString(MainLogic.strings[309], "[X]", Integer.toString(grantedRewardValue)));
							break;
						case REWARD_TYPE_SMALL_ELIXIR:
							updateDescText(MainLogic.strings[310]);
							break;
						case REWARD_TYPE_BIG_ELIXIR:
							updateDescText(MainLogic.strings[311]);
							break;
						}
						break;
					case REWARD_STAGE_2:
						markReward();
						break;
				}
				break;
		}
	}
	
	public void pointerPressed( final int x, final int y ) {
		// Only the description box takes pointer input; stages advance only through keys.
		desc.pointerPressed( x, y );
	}
	
	public void pointerReleased( final int x, final int y ) {
		desc.pointerReleased( x, y );
	}
	
	public void pointerDragged( final int x, final int y ) {
		desc.pointerDragged( x, y );
	}
	
	/**
	 * Builds the hint about the next lottery: on day 6 it uses string 314, otherwise the days
	 * left, for example day 2 gives 5.
	 */
	private String getAdditionalDescText() {
		return (lastPlayDayNumberRMS + 1) == LOTTERY_REWARD_DAY 
				? (" " + MainLogic.strings[314])
				: (" " + MainLogic.replaceKeyString(MainLogic.strings[313], "[x]", Integer.toString(LOTTERY_REWARD_DAY - lastPlayDayNumberRMS)));
	}
	
	private void markReward() {
		// Guards against collecting before a reward exists, for example a lottery key press during
		// the spin.
		if (rewardGranted) {
			onGrantReward();
		}
	}
	
	private void onGrantReward() {
		// Only elixirs and gems are paid here and their flag cleared. For cash, rewardGranted
		// stays true so grantReward can pay the money later.
		if (grantedRewardType == REWARD_TYPE_SMALL_ELIXIR || grantedRewardType == REWARD_TYPE_BIG_ELIXIR) {
			secretElixirs[grantedRewardValue].grantElixirAsReward();
			rewardGranted = false;
		} else if (grantedRewardType == REWARD_TYPE_GEMS){
			SecretGems.grantGemsAsReward(grantedRewardValue);
			rewardGranted = false;
		}
		//przejscie na poziom menu glownego
		gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_CAMPAIGN, 1, false);
	}
	
	public void draw(final Graphics g) {
		switch (lastPlayDayNumberRMS) {
			case REWARD_DAY_1:
			case REWARD_DAY_2:
			case REWARD_DAY_3:
			case REWARD_DAY_4:
			case REWARD_DAY_5:
			case REWARD_DAY_6:
				drawReward(g);
				break;
				
			case LOTTERY_REWARD_DAY:
				drawLottery(g);
				break;
		}
	}
	
	/**
	 * The stage layer draws first so the hill, side pieces and sash cover it; the title text and
	 * description are painted last.
	 */
	private void drawReward(final Graphics g) {
		switch (currStage) {
		case REWARD_STAGE_1:
			drawRewardStage1(g);
			break;
		case REWARD_STAGE_2:
			drawRewardStage2(g);
			break;
		}
		
		rewardHillSprite.paint(g);
		rewardLeftSprite.paint(g);
		rewardRightSprite.paint(g);
		rewardSashSprite.paint(g);
		gameLogic.drawMenuTitle(g, MainLogic.strings[317], rewardSashSprite.getY(), rewardSashSprite.getHeight());
		
		gameLogic.getFontWrapper().drawString(g, MainLogic.strings[320] + " " + lastPlayDayNumberRMS, MainLogic.width / 2, titleY, Graphics.HCENTER | Graphics.TOP);
		//ustalam, jakiego koloru ma byc obwiednia scrolla
		GameLogic.setMenuScrollbarColor();
		desc.setPosition( desc.getX(), desc.getY() );
		desc.draw( g );
	}

	private void drawRewardStage1(final Graphics g) {
		// Tiles the gradient horizontally across the screen, centered vertically.
		for (int i = 0; i < GameLogic.width; i += gradientReward.getWidth()) {
			gradientReward.setPosition(i, (GameLogic.height - gradientReward.getHeight()) / 2);
			gradientReward.paint( g );
		}
		
		rewardWindowSprite.paint(g);
		// Closed state: six shutters side by side from rewardShutterX.
		for (int i = 0, currShutterX = rewardShutterX; i < 6; i++) {
			shutterSprite.setTransform( 0 );
			shutterSprite.setPosition(currShutterX, rewardShutterY);
			shutterSprite.paint(g);
			currShutterX +=  shutterSprite.getWidth();
		}
		for( int i = 0; i < 3; ++i ) {
			zabkiSprite.setFrame( 0 );
			zabkiSprite.setTransform( 0 );
			// Zabki pairs mirrored around the window center, for example start 100, width 10, gap
			// 20 gives left x 100, 70, 40 and right x 130, 160, 190.
			zabkiSprite.setPosition( rewardStage1ZabkiX - i * zabkiSprite.getWidth() - i * rewardStage1ZabkiHSpace, zabkiSpriteY );
			zabkiSprite.paint(g);
			zabkiSprite.setFrame( 0 );
			zabkiSprite.setTransform( 2 );
			zabkiSprite.setPosition( rewardStage1ZabkiX + ( i + 1 ) * zabkiSprite.getWidth() + ( i + 1 ) * rewardStage1ZabkiHSpace, zabkiSpriteY );
			zabkiSprite.paint(g);
		}
	}

	private void drawRewardStage2(final Graphics g) {
		rewardBackgroundSprite.paint(g);
		rewardWindowSprite.paint(g);
		rewardShutterSprite.setTransform( 0 );
		rewardShutterSprite.setPosition(rewardShutterX, rewardShutterY);
		rewardShutterSprite.paint(g);
		// Three zabki spread across the left shutter from its left edge.
		for( int i = 0, currZabkiX = ( rewardShutterSprite.getX() + rewardStage2ZabkiHSpace ); i < 3; ++i ) {
			zabkiSprite.setFrame( 0 );
			zabkiSprite.setTransform( 0 );
			zabkiSprite.setPosition( currZabkiX + i * zabkiSprite.getWidth() + i * rewardStage2ZabkiHSpace, zabkiSpriteY );
			zabkiSprite.paint(g);
		}
		rewardShutterSprite.setTransform( 2 );
		// Right shutter sits as far from the window's right edge as the left one sits from its
		// left edge.
		rewardShutterSprite.setPosition( rewardWindowSprite.getX() + rewardWindowSprite.getWidth() - ( rewardShutterX - rewardWindowSprite.getX() ) - rewardShutterSprite.getWidth(), rewardShutterY );
		rewardShutterSprite.paint(g);
		// Three zabki from the right shutter's right edge moving inward.
		for( int i = 0, currZabkiX = ( rewardShutterSprite.getX() + rewardShutterSprite.getWidth() - zabkiSprite.getWidth() - rewardStage2ZabkiHSpace ); i < 3; ++i ) {
			zabkiSprite.setFrame( 0 );
			zabkiSprite.setTransform( 2 );
			zabkiSprite.setPosition( currZabkiX - i * zabkiSprite.getWidth() - i * rewardStage2ZabkiHSpace, zabkiSpriteY );
			zabkiSprite.paint(g);
		}
		drawGrantedReward(g, grantedRewardSprite);
	}
	
	/**
	 * Cash and gems get a +amount label; elixirs show only the icon.
	 */
	private void drawGrantedReward(final Graphics g, final Sprite grantedRewardSprite) {
		switch (grantedRewardType) {
		case REWARD_TYPE_GEMS:
			drawRewardWithValue(g, grantedRewardSprite, grantedRewardValue);
			break;
		case REWARD_TYPE_CASH:
			drawRewardWithValue(g, grantedRewardSprite, grantedRewardValue);
			break;
			
		case REWARD_TYPE_SMALL_ELIXIR:
		case REWARD_TYPE_BIG_ELIXIR:
			grantedRewardSprite.paint(g);
			break;
		}
	}
	
	/**
	 * Label y depends on the screen and not on the icon, so every lottery label shares one y.
	 */
	private int getRewardWithValueStringY() {
		final int stringY;
		switch (lastPlayDayNumberRMS) {
		case LOTTERY_REWARD_DAY:
			stringY = lotterySpinShelfSprite.getY() + lotterySpinShelfSprite.getHeight() * 104 / 163;
			break;
			
		default:
			stringY = rewardWindowSprite.getY() + rewardWindowSprite.getHeight() * 34 / 88;
			break;
		}
		return stringY;
	}

	private void drawRewardWithValue(final Graphics g, final Sprite rewardSprite, final int rewardValue) {
		rewardSprite.paint(g);
		// Label is centered on the icon's horizontal center.
		final int stringX = rewardSprite.getX() + rewardSprite.getWidth() / 2;
		final int STRING_Y;
		STRING_Y = getRewardWithValueStringY();
		graphNumber.drawNumber(g, "+" + rewardValue, stringX, STRING_Y, Graphics.HCENTER | Graphics.TOP);
	}
	
	private void drawLottery(final Graphics g) {
		lotterySpinShelfSprite.setTransform(2);
		// Two shelf copies: the first ends exactly at the screen center ((W - 2w) / 2 + w = W /
		// 2), the second starts there.
		lotterySpinShelfSprite.setPosition((MainLogic.width - lotterySpinShelfSprite.getWidth() *2) / 2, 0);
		lotterySpinShelfSprite.paint(g);
		lotterySpinShelfSprite.setTransform(0);
		lotterySpinShelfSprite.setPosition(MainLogic.width / 2, 0);
		lotterySpinShelfSprite.paint(g);
		drawLotteryTitle(g);
		// Tiles the wall down from the shelf; the last tile may go past the board top, but the
		// board painted later covers it.
		for (int wallSpriteY = lotterySpinShelfSprite.getHeight(); (wallSpriteY - lotteryWallSprite.getHeight()) < lotteryBoardSprite.getY() ; wallSpriteY += lotteryWallSprite.getHeight()) {
			lotteryWallSprite.setPosition(0, wallSpriteY);
			lotteryWallSprite.paint(g);
		}
		lotteryFramedPaper.drawWideLowFramedPaper( g );
		lotterySpinPointerSprite.paint(g);
		lotteryBoardSprite.paint(g);
		for (int x = 0; x < MainLogic.width; x += lotteryFrontBoardSprite.getWidth()) {
			lotteryFrontBoardSprite.setPosition(x, lotteryBoardSprite.getY() + lotteryBoardSprite.getHeight());
			lotteryFrontBoardSprite.paint( g );
		}
		// Stages draw over the backdrop; in stage 4 the icons draw before the side shutters so the
		// shutters cover the strip ends.
		switch (currStage) {
			case LOTTERY_STAGE_1:
				drawLotteryShutterStage1(g);
				break;
			
			case LOTTERY_STAGE_2:
				drawLotteryQuestionMark(g);
				drawLotteryShutterStage2(g);
				break;
				
			case LOTTERY_STAGE_3:
				drawLotteryQuestionMark(g);
				drawLotteryStage3(g);
				break;

			case LOTTERY_STAGE_4:
				if (rewardGranted) {
					lotterySpinLightSprite.setTransform( 2 );
					lotterySpinLightSprite.setPosition( (MainLogic.width - lotterySpinLightSprite.getWidth() *2) / 2 , shutterSpriteY );
					lotterySpinLightSprite.paint(g);
					lotterySpinLightSprite.setTransform( 0 );
					lotterySpinLightSprite.setPosition( MainLogic.width / 2, shutterSpriteY );
					lotterySpinLightSprite.paint(g);
				}
				drawLotteryItems(g);
				drawLotteryStage4(g);
				break;
		}
		
		//ustalam, jakiego koloru ma byc obwiednia scrolla
		GameLogic.setMenuScrollbarColor();
		desc.setPosition( desc.getX(), desc.getY() );
		desc.draw( g );
	}
	
	private void drawLotteryTitle(final Graphics g) {
		gameLogic.getFontWrapper().drawString(g, MainLogic.strings[320] + " " + lastPlayDayNumberRMS, MainLogic.width / 2, titleY, Graphics.HCENTER | Graphics.TOP);
		// Second line sits one font height plus titleVSpace lower, matching the centering done in
		// setLotterySpritesPositions.
		gameLogic.getFontWrapper().drawString( g, MainLogic.strings[318], MainLogic.width / 2, titleY + gameLogic.getFontWrapper().getHeight() + titleVSpace, Graphics.HCENTER | Graphics.TOP);
	}
	
	private void drawLotteryShutterStage1(final Graphics g) {
		// Any exception while drawing this stage is caught and its message drawn at the top left
		// instead of being passed on.
		try{
		for (int x = 0; x < MainLogic.width; x += shutterSprite.getWidth() ) {
			shutterSprite.setTransform( 0 );
			shutterSprite.setPosition(x, shutterSpriteY);
			shutterSprite.paint(g);
		}
		// Center zabki uses frame 1; the seven pairs on each side use frame 0.
		zabkiSprite.setFrame(1);
		zabkiSprite.setPosition( lotteryStage1ZabkiX, zabkiSpriteY );
		zabkiSprite.paint(g);
		for( int i = 0; i < WALL_PLANK_AMOUNT - 1; ++i ) {
			zabkiSprite.setTransform( 0 );
			zabkiSprite.setFrame(0);
			zabkiSprite.setPosition( lotteryStage1ZabkiX - ( i + 1 ) * zabkiSprite.getWidth() - ( i + 1 ) * lotteryStage1ZabkiHSpace, zabkiSpriteY );
			zabkiSprite.paint(g);
			zabkiSprite.setTransform( 2 );
			zabkiSprite.setFrame(0);
			zabkiSprite.setPosition( lotteryStage1ZabkiX + ( i + 1 ) * zabkiSprite.getWidth() + ( i + 1 ) * lotteryStage1ZabkiHSpace, zabkiSpriteY );
			zabkiSprite.paint(g);
		}
		} catch (Exception e) {
			g.setColor(0xff000000);
			g.drawString(e.getMessage(), 0, 20, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private void drawLotteryQuestionMark(final Graphics g) {
		// Bobs every 4 frames: counter values 0 to 3 mod 8 draw at the base y, 4 to 7 draw raised.
		if (MainLogic.counter % 8 < 4) {
			lotteryQuestionMarkSprite.setPosition(lotteryQuestionMarkSprite.getX(), questionMarkSpriteY);
		} else {
			lotteryQuestionMarkSprite.setPosition(lotteryQuestionMarkSprite.getX(), questionMarkSpriteY - questionMarkSpriteYShift);
		}
		lotteryQuestionMarkSprite.paint(g);
	}
	
	private void drawLotteryShutterStage2(final Graphics g) {
		for( int i = 0; i < LOTTERY_SHUTTER_AMOUNT; ++i ) {
			shutterSprite.setTransform( 0 );
			shutterSprite.setPosition( shutterSprite.getWidth() * i, shutterSpriteY );
			shutterSprite.paint(g);
			shutterSprite.setTransform( 2 );
			shutterSprite.setPosition( MainLogic.width - ( i + 1 ) * shutterSprite.getWidth(), shutterSpriteY );
			shutterSprite.paint(g);
		}
		// The stage-2 shutter piece follows the three side shutters on each side.
		lotteryShutterStage2Sprite.setTransform( 0 );
		lotteryShutterStage2Sprite.setPosition( shutterSprite.getWidth() * 3, shutterSpriteY );
		lotteryShutterStage2Sprite.paint(g);
		lotteryShutterStage2Sprite.setTransform( 2 );
		lotteryShutterStage2Sprite.setPosition( MainLogic.width - shutterSprite.getWidth() * 3 - lotteryShutterStage2Sprite.getWidth(), shutterSpriteY );
		lotteryShutterStage2Sprite.paint(g);
		for( int i = 0; i < WALL_PLANK_AMOUNT - 3; ++i ) {
			zabkiSprite.setTransform( 0 );
			zabkiSprite.setFrame(0);
			zabkiSprite.setPosition( zabkiSprite.getWidth() * i + lotteryStage2ZabkiHSpace * i, zabkiSpriteY );
			zabkiSprite.paint(g);
			zabkiSprite.setTransform( 2 );
			zabkiSprite.setFrame(0);
			zabkiSprite.setPosition( MainLogic.width - ( i + 1 ) * zabkiSprite.getWidth() - lotteryStage2ZabkiHSpace * i, zabkiSpriteY );
			zabkiSprite.paint(g);
		}

		// Drawing moves the stage on: after 8 draw calls stage 3 begins and the prompt text is
		// refreshed.
		if( currLotteryStageAnimFrame % ANIM_FRAME_DELAY == 0 ) {
			++currStage;
			updateDescText(MainLogic.strings[316]);
		}
		++currLotteryStageAnimFrame;
	}
	
	private void drawLotteryStage3(final Graphics g) {
		drawLotteryExposedShutters( g );
	}

	private void drawLotteryStage4(final Graphics g) {
		drawLotteryExposedShutters( g );
	}

	/**
	 * Shared by stages 3 and 4: only the three side shutters per side, with the tighter zabki
	 * spacing.
	 */
	private void drawLotteryExposedShutters( final Graphics g ) {
		for( int i = 0; i < LOTTERY_SHUTTER_AMOUNT; ++i ) {
			shutterSprite.setTransform( 0 );
			shutterSprite.setPosition( shutterSprite.getWidth() * i, shutterSpriteY );
			shutterSprite.paint(g);
			shutterSprite.setTransform( 2 );
			shutterSprite.setPosition( MainLogic.width - ( i + 1 ) * shutterSprite.getWidth(), shutterSpriteY );
			shutterSprite.paint(g);
		}
		for( int i = 0; i < WALL_PLANK_AMOUNT - 3; ++i ) {
			zabkiSprite.setTransform( 0 );
			zabkiSprite.setFrame(0);
			zabkiSprite.setPosition( zabkiSprite.getWidth() * i + lotteryStageRestZabkiHSpace * i, zabkiSpriteY );
			zabkiSprite.paint(g);
			zabkiSprite.setTransform( 2 );
			zabkiSprite.setFrame(0);
			zabkiSprite.setPosition( MainLogic.width - ( i + 1 ) * zabkiSprite.getWidth() - lotteryStageRestZabkiHSpace * i, zabkiSpriteY );
			zabkiSprite.paint(g);
		}
	}

	private void drawLotteryItems(final Graphics g) {
		
		// ustawiam obszar, poza ktory nie bedziemy rysowac
		int clipX, clipY, clipWidth, clipHeight;
		// Saves the caller's clip so it can be restored after drawing inside the icon band.
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight  = g.getClipHeight();
		// robie, by za wzgorze i belkowanie nic (chocby taki elixir) nie wykraczalo
		g.setClip(0, lotteryRewardBoundaryY, MainLogic.width, lotteryRewardBoundaryHeight);
		for (int i = 0; i < lotteryRewardDayFinal.length; i++) {
			if (lotteryRewardDayFinal[i][0] == REWARD_TYPE_CASH) {
				drawRewardWithValue(g, lotteryRewardSprites[i], lotteryRewardDayFinal[i][1]);
			} else if (lotteryRewardDayFinal[i][0] == REWARD_TYPE_GEMS) {
				drawRewardWithValue(g, lotteryRewardSprites[i], lotteryRewardDayFinal[i][1]);
			} else {
				lotteryRewardSprites[i].paint(g);
			}
		}
		// sprite wystajacy poza prawa granice rysowany ponownie od lewej granicy
		if( lotteryRewardOutOfBoundaryIndex != NO_OUT_OF_RANGE_LOTTERY_SPRITE ) {
			Sprite lotterySprite = lotteryRewardSprites[lotteryRewardOutOfBoundaryIndex];
			final int x = lotterySprite.getX();
			final int y = lotterySprite.getY();
			final int outOfRangeWidth = getOutOfRangeWidth( lotterySprite );
			lotterySprite.setPosition(lotteryRewardBoundaryLeftX - lotterySprite.getWidth() + outOfRangeWidth, y);
			lotterySprite.paint(g);
			// Restores the real x so the physics keeps moving the original position.
			lotterySprite.setPosition(x, y);
		}
		g.setClip( clipX, clipY, clipWidth, clipHeight );
	}
	
	private int getOutOfRangeWidth(final Sprite lotterySprite) {
		// Pixels by which the sprite passes the right boundary; both edges are inclusive.
		return getSpriteRightX(lotterySprite) - lotteryRewardBoundaryRightX;
	}

	private int getSpriteRightX(final Sprite lotterySprite) {
		return lotterySprite.getX() + lotterySprite.getWidth() - 1;
	}
	
	/**
	 * Outlines the icon band in red and the frame in black (setColor uses only the low 24 bits),
	 * and fills a 2-px bar at the frame center where the winning icon stops.
	 */
	private void drawLotteryBoundaryAndFrame(final Graphics g) {
		g.setColor(0xffff0000);
		g.drawRect(lotteryRewardBoundaryLeftX, lotteryRewardBoundaryY, lotteryRewardBoundaryWidth - 1, lotteryRewardBoundaryHeight - 1);
		g.setColor(0xff000000);
		g.drawRect(lotteryRewardFrameLeftX, lotteryRewardFrameY, lotteryRewardFrameWidth - 1, lotteryRewardFrameHeight - 1);
		g.fillRect(lotteryRewardFrameLeftX + lotteryRewardFrameWidth / 2 - POINTER_WIDTH/2, lotteryRewardFrameY, POINTER_WIDTH, lotteryRewardFrameHeight);
	}
	
	public void grantReward() {
		// Only cash is credited here; elixirs and gems were already paid in onGrantReward. Any
		// pending flag is cleared.
		if( rewardGranted ) {
			switch (grantedRewardType) {
			case REWARD_TYPE_CASH:
				GameTemplate.grantMoneyAsReward(grantedRewardValue);
				break;
				
			case REWARD_TYPE_SMALL_ELIXIR:
			case REWARD_TYPE_BIG_ELIXIR:
				break;
			}
			rewardGranted = false;
		}
	}

	public void resetDailyRewardParams() {
		// Writes the defaults to memory and storage: date two days back and day 1, so the next
		// isDailyReward restarts the cycle with a reward.
		final String lastPlayDateInMillisRMSString = getDefaultDateToRMS();
		lastPlayDateInMillisRMS = Long.parseLong(lastPlayDateInMillisRMSString);
		lastPlayDayNumberRMS = getDefaultDayNumberToRMS(); 
		gameLogic.getGData().save(lastPlayDateInMillisRMSString, GameLogic.RMS_LAST_PLAY_DATE);
		gameLogic.getGData().save(lastPlayDayNumberRMS, GameLogic.RMS_LAST_PLAY_DAY_NUMBER);
	}
	
	//////////////////////////////////////////////////////////////
	//Lottery physics
	//////////////////////////////////////////////////////////////

	private void initPhysicsVariables() {
		// Pre-shifts the strip so that after the full spin the winner's center stops at the
		// pointer. s(100) = 1480; with a 240-px strip, rest = 1480 % 240 = 40. If the winner is 30
		// px left of the pointer, diff = 30 - 40 = -10, plus 240 = 230. Then 230 + 1480 = 1710 = 7
		// * 240 + 30, which brings it to the pointer.
		Sprite lotteryRewardSprite = randomizeLotteryReward();
		System.out.println("initPhysicsVariables()");
		System.out.println("granted lottery reward, type=" + lotteryRewardDayFinal[grantedLotteryRewardIndex][0] + ", value=" + lotteryRewardDayFinal[grantedLotteryRewardIndex][1]);
		currentTime = 0; // t
		previousDistance = 0;
		totalTime = 100; // t_total
		totalDistance = getCurrentDistance(totalTime); // s_total
		System.out.println("totalT=" + totalTime + ", totalS=" + totalDistance);
		int diff = getSToPointerCenter(lotteryRewardSprite.getX() + lotteryRewardSprite.getWidth() / 2) - getRestS();
		// Keeps the pre-shift within one strip width, which is the most the single wrap in
		// updateLotteryItemsPositions can handle.
		if (diff < 0) {
			diff += lotteryRewardBoundaryWidth;
		}
		System.out.println("diff=" + diff);
		updateLotteryItemsPositions( diff ); // teraz sa w tym miejscu lottery rewardy
	}

	private Sprite randomizeLotteryReward() {
		// Each shuffled row has the same chance; for the winner, the row's slot 1 becomes the
		// amount or elixir id.
		grantedLotteryRewardIndex  = Math.abs(random.nextInt() % lotteryRewardDayFinal.length);
		grantedRewardType = lotteryRewardDayFinal[grantedLotteryRewardIndex][0];
		grantedRewardValue = lotteryRewardDayFinal[grantedLotteryRewardIndex][1];
		return lotteryRewardSprites[grantedLotteryRewardIndex];
	}

	private int getRestS() {
		// Net move of the spin once whole turns of the strip are removed.
		return totalDistance % lotteryRewardBoundaryWidth;
	}

	private int getSToPointerCenter(final int spriteCenterX) {
		final int pointerCenterX = lotteryRewardFrameLeftX + lotteryRewardFrameWidth / 2;
		// Distance moving right from the icon center to the pointer, going around the strip when
		// needed. For example, with width 240, pointer 160 and center 180, the result is 240 - 20
		// = 220.
		return spriteCenterX > pointerCenterX
												? (lotteryRewardBoundaryWidth - (spriteCenterX - pointerCenterX))
												: (pointerCenterX - spriteCenterX);
	}
	
	public void updatePhysics() {
		// One tick per call while spinning; stops once the spin has set rewardGranted.
		if (!rewardGranted && startLottery) {
			final int currShift = getCurrShift();
			updateLotteryItemsPositions(currShift);
		}
	}
	
	private void updateLotteryItemsPositions(final int currShift) {
		lotteryRewardOutOfBoundaryIndex = NO_OUT_OF_RANGE_LOTTERY_SPRITE;
		// getCurrShift has already advanced the time, so this becomes true on the tick that
		// samples t = 100. That shift is s(100) - s(99) = 0, so the strip has moved exactly
		// totalDistance when it stops.
		if (currentTime > totalTime) {
			rewardGranted = true;
			switch (grantedRewardType) {
			case REWARD_TYPE_CASH:
				updateDescText(MainLogic.replaceKeyString(MainLogic.strings[354], "[x]", Integer.toString(grantedRewardValue)));
				break;
			case REWARD_TYPE_GEMS:
				updateDescText(MainLogic.replaceKeyString(MainLogic.strings[353], "[x]", Integer.toString(grantedRewardValue)));
				break;
				
			case REWARD_TYPE_SMALL_ELIXIR:
				// nie ma takiej nagrody tutaj
				break;
				
			case REWARD_TYPE_BIG_ELIXIR:
				updateDescText(MainLogic.strings[355]);
				break;
			}			
		} else {
			for (int i = 0; i < lotteryRewardSprites.length; i++) {
				int lotterySpriteX = lotteryRewardSprites[i].getX();
				lotterySpriteX += currShift;
				// Wraps once per step, for example right edge 299 and left edge 60 send x 310 to
				// 60 + 10 = 70. Steps are at most about 29 px, or at most one strip width for the
				// pre-shift.
				if( lotterySpriteX > lotteryRewardBoundaryRightX ) {
					lotterySpriteX = lotteryRewardBoundaryLeftX + ( lotterySpriteX - lotteryRewardBoundaryRightX - 1 );
				}
				lotteryRewardSprites[i].setPosition(lotterySpriteX, lotteryRewardSprites[i].getY());
				// Only the first overflowing icon is recorded for drawing again at the left edge.
				if (lotteryRewardOutOfBoundaryIndex == NO_OUT_OF_RANGE_LOTTERY_SPRITE && getSpriteRightX(lotteryRewardSprites[i]) > lotteryRewardBoundaryRightX) {
					lotteryRewardOutOfBoundaryIndex = i;
				}
			}
		}
	}
	
	private int getCurrShift() {
		final int currentDistance = getCurrentDistance(currentTime);
		// Per-tick movement, for example s(1) - s(0) = 29 px at the start and 0 near t = 100 as
		// the speed reaches zero.
		final int currShift = currentDistance - previousDistance;
		previousDistance = currentDistance;
		System.out.println("currT=" + currentTime + ", currS=" + currentDistance + ", currShift=" + currShift);
		++currentTime;
		return currShift;
	}
	
	private int getCurrentDistance(final int time) {
		// s(t) = (298 t - 3 t² / 2) / 10 in integers, for example s(50) = (14900 - 3750) / 10 =
		// 1115. Speed falls to zero near t = 99, where s reaches 1480.
		return (time * INITIAL_VELOCITY - (time * time * ACCELERATION) / 2) / 10;
	}
}
