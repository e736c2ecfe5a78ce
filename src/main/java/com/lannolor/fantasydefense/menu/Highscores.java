/*
 * Keeps five ten-row highscore tables (campaign total, three campaign worlds and survival), plus
 * the player's row in each campaign table and the best points for each of 21 levels, and shows one
 * table at a time on a framed paper with left and right arrows. Tables are stored through the
 * game's IData as "nick:points;" strings and position or level lists as "value;" strings, and the
 * same record ids are used to save and read back. setNick must come before any update or reset.
 * loadSprites must come before setSpritesPositions and updateContent, and loadHighscoresFromRMS
 * before updateContent, because they read the sprites and the filled arrays. Keys, taps on the
 * arrows and horizontal swipes cycle through the tables.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.IData;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Highscores {
	/**
	 * Shown in place of a stored nick that is an empty string.
	 */
	private static final String PLAYER_NAME_AFTER_RESET = "Player";
	// indexes for using switch syntax
	public static final int HIGHSCORE_TOTAL = 0;
	public static final int HIGHSCORE_WORLD1 = 1;
	public static final int HIGHSCORE_WORLD2 = 2;
	public static final int HIGHSCORE_WORLD3 = 3;
	/**
	 * The highest index and the wrap point when cycling tables; indexes 0 to 3 also index
	 * campaignWorldsPositions, and the world number computed from a level index (1 to 3) matches
	 * WORLD1 to WORLD3.
	 */
	public static final int HIGHSCORE_SURVIVAL = 4;
	/**
	 * The 48 characters that generateNick picks from at random.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPRSTUWXYZ" +
			"abcdefghijklmnoprstuwxyz";
	private static final int HIGHSCORES_POSITIONS_AMOUNT = 10;
	/**
	 * Size of campaignWorldsPositions: the total table plus three worlds; survival keeps no stored
	 * position.
	 */
	private static final int HIGHSCORES_TYPES_AMOUNT = 4;
	private static final int DEFAULT_LEVEL_POINT = 0;
	/**
	 * Index 9, the bottom row, where a reset places the player in each campaign table.
	 */
	private static final int DEFAULT_HIGHSCORES_POSITION =
			HIGHSCORES_POSITIONS_AMOUNT - 1;
	private Nick nick;
	private FramedPaper framedPaper;
	private GameLogic gameLogic;
	private int line1Y;
	private int line2Y;
	private Container content;
	private Sprite arrowSprite;
	private Sprite starSprite;
	private String subtitleString;
	private int subtitleX;
	private int subtitleY;
	private int arrowLeftX;
	private int arrowRightX;
	/**
	 * Index of the table on screen, kept within HIGHSCORE_TOTAL..HIGHSCORE_SURVIVAL by moveLeft
	 * and moveRight.
	 */
	private int currHighscore;
	/**
	 * Row that gets the star and highlight in draw; -1 when survival has no row for the player.
	 */
	private int currResult;
	/**
	 * Shared by generateNick and generateNumber.
	 */
	private static Random r = new Random();
	private String[] survivalNicks;
	private int[] survivalPoints;
	private String[] campaignTotalNicks;
	private int[] campaignTotalPoints;
	private String[] campaignWorld1Nicks;
	private int[] campaignWorld1Points;
	private String[] campaignWorld2Nicks;
	private int[] campaignWorld2Points;
	private String[] campaignWorld3Nicks;
	private int[] campaignWorld3Points;
	/**
	 * For each campaign table, the row that holds the player; kept in step with the tables as
	 * updateCampaignHighscores moves the player's row up.
	 */
	private int[] campaignWorldsPositions;
	/**
	 * Best points per level; level index / 7 gives seven levels to each of the three worlds.
	 */
	private int[] campaignLevelsPoints;
	// for swype
	private int pointerPressedX;
	private int pointerPressedY;
	private int pointerDraggedX;
	/**
	 * Set when the pointer is pressed and cleared once a drag leaves the allowed vertical
	 * deviation, which turns the release into a tap check.
	 */
	private boolean swype;
	/**
	 * Built once in the static block; read only when default records are written.
	 */
	private static final String[] initialSurvivalNicks = new String[HIGHSCORES_POSITIONS_AMOUNT];
	private static final int[] initialSurvivalPoints = new int[HIGHSCORES_POSITIONS_AMOUNT];
	private static final String[] initialCampaignNicks = new String[HIGHSCORES_POSITIONS_AMOUNT];
	private static final int[] initialCampaignWorld1Points = new int[HIGHSCORES_POSITIONS_AMOUNT];
	private static final int[] initialCampaignWorld2Points = new int[HIGHSCORES_POSITIONS_AMOUNT];
	private static final int[] initialCampaignWorld3Points = new int[HIGHSCORES_POSITIONS_AMOUNT];

	static {
		initInitialHighscoresNicks(initialSurvivalNicks);
		initInitialSurvivalHighscoresPoints(initialSurvivalPoints);
		initInitialHighscoresNicks(initialCampaignNicks);
		initInitialCampaignWorld1HighscoresPoints(initialCampaignWorld1Points);
		initInitialCampaignWorld2HighscoresPoints(initialCampaignWorld2Points);
		initInitialCampaignWorld3HighscoresPoints(initialCampaignWorld3Points);
	}

	private static void initInitialHighscoresNicks(String[] nicks) {
		nicks[0] = "King Arthur";
		nicks[1] = "Joan of Arc";
		nicks[2] = "Sir Wallace";
		nicks[3] = "Don Quixote";
		nicks[4] = "Sir Lancelot";
		nicks[5] = "Sir Galahad";
		nicks[6] = "Merlin";
		nicks[7] = "Roland";
		nicks[8] = "Zawisza Czarny";
		nicks[9] = "Robin Hood";
	}

	/**
	 * Fills a falling sequence 25 points apart, e.g. bestResult 1000 gives 1000, 975, ... 775 over
	 * ten rows.
	 */
	private static void initInitialHighscoresPoints(int[] points, int bestResult) {
		for (int i = 0; i < points.length; i++) {
			points[i] = bestResult - i * 25;
		}
	}
	private static void initInitialSurvivalHighscoresPoints(int[] points) {
		points[0] = 15000;
		points[1] = 14000;
		points[2] = 12500;
		points[3] = 11000;
		points[4] = 9500;
		points[5] = 8000;
		points[6] = 6500;
		points[7] = 5000;
		points[8] = 3500;
		points[9] = 2000;
	}
	private static void initInitialCampaignWorld1HighscoresPoints(int[] points) {
		points[0] = 27000;
		points[1] = 23500;
		points[2] = 20000;
		points[3] = 17500;
		points[4] = 15000;
		points[5] = 12500;
		points[6] = 10000;
		points[7] = 7500;
		points[8] = 5000;
		points[9] = 2500;
	}
	private static void initInitialCampaignWorld2HighscoresPoints(int[] points) {
		points[0] = 36000;
		points[1] = 34000;
		points[2] = 32000;
		points[3] = 28000;
		points[4] = 24000;
		points[5] = 20000;
		points[6] = 16000;
		points[7] = 12000;
		points[8] = 8000;
		points[9] = 4000;
	}
	private static void initInitialCampaignWorld3HighscoresPoints(int[] points) {
		points[0] = 43000;
		points[1] = 38000;
		points[2] = 33500;
		points[3] = 29000;
		points[4] = 24500;
		points[5] = 20000;
		points[6] = 16000;
		points[7] = 12000;
		points[8] = 8000;
		points[9] = 4000;
	}

	public Highscores(GameLogic gameLogic) {
		this.gameLogic = gameLogic;
		content = new Container(MainLogic.width, MainLogic.height, 
													154);
		content.setRowSpace(0);
		FramedPaper.setContainerParams(content);
		
		survivalNicks = new String[HIGHSCORES_POSITIONS_AMOUNT];
		survivalPoints = new int[HIGHSCORES_POSITIONS_AMOUNT];
		
		campaignTotalNicks = new String[HIGHSCORES_POSITIONS_AMOUNT];
		campaignTotalPoints = new int[HIGHSCORES_POSITIONS_AMOUNT];
		campaignWorld1Nicks = new String[HIGHSCORES_POSITIONS_AMOUNT];
		campaignWorld1Points = new int[HIGHSCORES_POSITIONS_AMOUNT];
		campaignWorld2Nicks = new String[HIGHSCORES_POSITIONS_AMOUNT];
		campaignWorld2Points = new int[HIGHSCORES_POSITIONS_AMOUNT];
		campaignWorld3Nicks = new String[HIGHSCORES_POSITIONS_AMOUNT];
		campaignWorld3Points = new int[HIGHSCORES_POSITIONS_AMOUNT];
		
		campaignWorldsPositions = new int[HIGHSCORES_TYPES_AMOUNT];
		// One slot per level; the 21 must match the count written by
		// getDefaultHighscoresCampaignPointsToRMS.
		campaignLevelsPoints = new int[21];
		
		framedPaper = new FramedPaper();
		currHighscore = HIGHSCORE_TOTAL;
	}

	public void loadSprites() {
		framedPaper.loadSprites();
		arrowSprite = GameLogic.loadSprite(157);
		starSprite = GameLogic.loadSprite(275);
	}
	
	/**
	 * Centres the subtitle and leaves one arrow width of gap on each side, e.g. width 240, text
	 * 100, arrow 8 gives left 70 - 16 = 54 and right 70 + 100 + 8 = 178. Only Y is stored in the
	 * sprite here; draw sets X for each arrow.
	 */
	private void updateArrowsPositions() {
		int fontStringWidth = gameLogic.getSystemFont().stringWidth(subtitleString);
		arrowLeftX = (MainLogic.width - fontStringWidth) / 2 - arrowSprite.getWidth() * 2;
		arrowRightX = (MainLogic.width - fontStringWidth) / 2 + fontStringWidth + arrowSprite.getWidth();
		arrowSprite.setPosition(0, subtitleY + (gameLogic.getSystemFont().getHeight() - arrowSprite.getHeight()) / 2);
	}
	
	public void setSpritesPositions() {
		framedPaper.setMenuFramePosition();
		subtitleX = MainLogic.width / 2;
		subtitleY = gameLogic.getMenuFramedPaperTitleY(framedPaper) + gameLogic.getFontWrapper().getHeight();
		// The two lines frame the table, and content sits between them with one arrow height of
		// margin above and below.
		line1Y = subtitleY + gameLogic.getSystemFont().getHeight() + arrowSprite.getHeight() / 2; 
		line2Y = framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() - arrowSprite.getHeight() * 3 / 2 - 1;
		content.setSize(FramedPaper.menuLineX2 - FramedPaper.menuLineX1 + 1, 
				line2Y - line1Y - arrowSprite.getHeight() * 2);
		content.setPosition(FramedPaper.menuLineX1, line1Y + arrowSprite.getHeight());
		content.setScrollBarSpace(FramedPaper.margin / 2);
	}
	
	public void disposeSprites() {
		framedPaper.disposeSprites();
		MainLogic.disposeImage(157);
		MainLogic.disposeImage(275);
		arrowSprite = null;
		starSprite = null;
	}

	public void draw(Graphics g) {
		framedPaper.drawMenuFramedPaper(g);
		gameLogic.drawMenuTitle(g, gameLogic.getMenuFramedPaperTitleY(framedPaper));
		// draw subtitle
		g.setColor(0xFF8F4400);
		g.setFont(gameLogic.getSystemFont());
		g.drawString(subtitleString, subtitleX, subtitleY, Graphics.TOP | Graphics.HCENTER);
		// draw arrows
		arrowSprite.setTransform(2);
		arrowSprite.setPosition(arrowLeftX, arrowSprite.getY());
		arrowSprite.paint(g);
		arrowSprite.setTransform(0);
		arrowSprite.setPosition(arrowRightX, arrowSprite.getY());
		arrowSprite.paint(g);
		// draw content
		content.setPosition(content.getX(), content.getY());
		Row[] rows = content.getRows();
		// The caller's clip is saved and the clip narrowed to the content band so that stripes and
		// the star of rows scrolled out of view are cut off; it is restored before content.draw.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(0, content.getY(), MainLogic.width, content.getHeight());
		// draw rows
		for (int i = 0; i < rows.length; i++) {
			// Even rows get a filled background stripe; getTransY shifts each row by the current
			// scroll offset.
			if (i % 2 == 0) {
				g.setColor(0xFFDED49E);
				g.fillRect(rows[i].getX(), rows[i].getY() + content.getTransY(), 
										rows[i].getWidth(), rows[i].getHeight());
			}
			// draw star for current result
			if (i == currResult) {
				// The star sits to the left of the highlighted row, centred on its height.
				int starX = rows[i].getX() - starSprite.getWidth();
				int starY = rows[i].getY() + (rows[i].getHeight() - starSprite.getHeight()) / 2;
				starSprite.setFrame(2);
				starSprite.setPosition(starX, starY + content.getTransY());
				starSprite.paint(g);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		GameLogic.setMenuScrollbarColor();
		content.setPosition(content.getX(), content.getY());
		content.draw(g);
		g.setColor(0xFFC8BC7A);
		g.drawLine(FramedPaper.menuLineX1, line1Y, FramedPaper.menuLineX2, line1Y);
		g.drawLine(FramedPaper.menuLineX1, line2Y, FramedPaper.menuLineX2, line2Y);
	}

	public void keyPressed(int key) {
		switch (key) {
		// Codes 9 and 15 scroll the list like up and down, and codes 11 and 13 switch tables like
		// left and right.
		case 9:
		case 15:
		case MainScreen.KEY_UP:
		case MainScreen.KEY_DOWN:
			content.keyPressed(key);
			break;
		case 11:
		case MainScreen.KEY_LEFT:
			moveLeft();
			break;
		case 13:
		case MainScreen.KEY_RIGHT:
			moveRight();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Steps back one table, wrapping from the total table to survival, and rebuilds the list and
	 * subtitle.
	 */
	private void moveLeft() {
		currHighscore--;
		if (currHighscore < HIGHSCORE_TOTAL) {
			currHighscore = HIGHSCORE_SURVIVAL;
		}
		updateContent(gameLogic.getSystemFont());
	}

	/**
	 * Steps forward one table, wrapping from survival to the total table.
	 */
	private void moveRight() {
		currHighscore++;
		if (currHighscore > HIGHSCORE_SURVIVAL) {
			currHighscore = HIGHSCORE_TOTAL;
		}
		updateContent(gameLogic.getSystemFont());
	}
	
	/**
	 * Builds one row per entry with the rank, the nick and the points, then marks the player's
	 * row. Every nick must be non-null, so the arrays must have been loaded first.
	 */
	private void updateContent(String[] nicksArray, 
												int[] pointsArray,
												Font rowFont) {
		Row[] rows = new Row[nicksArray.length];
		for (int i = 0; i < rows.length; i++) {
			TextLabel textLabel1 = new TextLabel((i+1) + ". " + (nicksArray[i].equals("") ? 
										PLAYER_NAME_AFTER_RESET : nicksArray[i]), 1, 
										rowFont, null, 60);
			textLabel1.setAnchor(Graphics.LEFT);
			TextLabel textLabel2 = new TextLabel(Integer.toString(pointsArray[i]), 1, 
										rowFont, null, 40);
			textLabel2.setAnchor(Graphics.RIGHT);
			rows[i] = new Row(content.getWidth(), new Cell[] {textLabel1, textLabel2});
		}
		content.setRows(rows, 3);
		content.setTextColors(0xFF8F4400, 0xFF8F4400);
		
		// Survival is searched for the first row whose nick matches gameLogic.getNickName(); with
		// no match currResult keeps the -1 set by updateSurvivalContent and nothing is
		// highlighted. Campaign tables use the stored position, which always points at a row.
		if (currHighscore == HIGHSCORE_SURVIVAL) {
			String currNick = gameLogic.getNickName();
			for (int i = 0; i < nicksArray.length; i++) {
				if (nicksArray[i].equals(currNick)) {
					currResult = i;
					changeCellColor(
							content.getRowAt(currResult).getCells());
					GameLogic.scrollContentToCurrResult(currResult, content);
					break;
				}
			}
		} else {
			currResult = campaignWorldsPositions[currHighscore];
			changeCellColor(
					content.getRowAt(campaignWorldsPositions[currHighscore]).getCells());
			GameLogic.scrollContentToCurrResult(currResult, content);
		}
	}

	/**
	 * The cells must be TextLabels; both colour slots 1 and 2 get the highlight colour.
	 */
	private void changeCellColor(Cell[] cells) {
		for (int i = 0; i < cells.length; i++) {
			((TextLabel) cells[i]).setColor(0xFFFF5400, 1);
			((TextLabel) cells[i]).setColor(0xFFFF5400, 2);
		}
	}
	
	public static String generateNick() {
		// The remainder of nextInt() % 9 lies in -8..8, so its absolute value plus 1 gives a
		// length of 1 to 9; the same method keeps each character index within 0..47.
		int nickLength = Math.abs(r.nextInt() % 9) + 1;
		String nick = "";
		for (int j = 0; j < nickLength; j++) {
			nick += LETTERS.charAt(Math.abs(r.nextInt() % LETTERS.length()));
		}
		return nick;
	}
	
	public static int generatePoint() {
		return generateNumber(300000);
	}
	
	/**
	 * Returns 0..max-1; max must be positive, since a zero divisor throws ArithmeticException.
	 */
	public static int generateNumber(int max) {
		return Math.abs(r.nextInt() % max);
	}

	/**
	 * Writes the default content of all seven records, in the same formats that
	 * loadHighscoresFromRMS reads; all campaign tables start with the same list of nicks.
	 */
	public static void saveDefaultToRMS(IData data) {
		data.save(
				getDefaultHighscoresSurvivalToRMS(),
				9);
		data.save(
				getDefaultHighscoresCampaignTotalToRMS(),
				10);
		data.save(
				getDefaultHighscoresCampaignWorld1ToRMS(),
				11);
		data.save(
				getDefaultHighscoresCampaignWorld2ToRMS(),
				12);
		data.save(
				getDefaultHighscoresCampaignWorld3ToRMS(),
				13);
		data.save(
				getDefaultHighscoresCampaignPositionsToRMS(),
				14);
		data.save(
				getDefaultHighscoresCampaignPointsToRMS(),
				15);
	}

	private static String getDefaultHighscoresSurvivalToRMS() {
		return getHighscoresString(initialSurvivalNicks, 
				initialSurvivalPoints);
	}

	private static String getDefaultHighscoresCampaignTotalToRMS() {
		// Each default total row is the sum of the three world rows at the same index, e.g. row 0
		// is 27000 + 36000 + 43000 = 106000 and row 9 is 2500 + 4000 + 4000 = 10500.
		int[] totalPoints = new int[initialCampaignWorld1Points.length];
		for (int i = 0; i < initialCampaignWorld1Points.length; i++) {
			totalPoints[i] = initialCampaignWorld1Points[i] +
							 initialCampaignWorld2Points[i] +
							 initialCampaignWorld3Points[i]; 
		}
		return getHighscoresString(initialCampaignNicks, totalPoints);
	}

	private static String getDefaultHighscoresCampaignWorld1ToRMS() {
		return getHighscoresString(initialCampaignNicks, 
				initialCampaignWorld1Points);
	}

	private static String getDefaultHighscoresCampaignWorld2ToRMS() {
		return getHighscoresString(initialCampaignNicks, 
				initialCampaignWorld2Points);
	}

	private static String getDefaultHighscoresCampaignWorld3ToRMS() {
		return getHighscoresString(initialCampaignNicks, 
				initialCampaignWorld3Points);
	}

	/**
	 * Produces e.g. "King Arthur:15000;Joan of Arc:14000;..." and relies on nicks holding no ':'
	 * or ';', which readHighscoresString treats as separators.
	 */
	private static String getHighscoresString(String[] nicks, int[] points) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < nicks.length; i++) {
			buffer.append(nicks[i]).append(":")
					.append(points[i]).append(";");
		}
		return buffer.toString();
	}
	
	private static String getDefaultHighscoresCampaignPositionsToRMS() {
		return getSemicolonSeparatedString(
				HIGHSCORES_TYPES_AMOUNT, DEFAULT_HIGHSCORES_POSITION);
	}
	
	private static String getDefaultHighscoresCampaignPointsToRMS() {
		return getSemicolonSeparatedString(
				21, DEFAULT_LEVEL_POINT);
	}	

	/**
	 * Writes the value once per count, e.g. (4, 9) gives "9;9;9;9;".
	 */
	private static String getSemicolonSeparatedString(int separatorsAmount,
													  int value) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < separatorsAmount; i++) {
			buffer.append(value).append(";");
		}
		return buffer.toString();
	}	
	
	/**
	 * Fills the list and sets the subtitle for the current table; arrow positions are computed
	 * last because they depend on the subtitle width.
	 */
	public void updateContent(Font rowFont) {
		switch (currHighscore) {
		case HIGHSCORE_TOTAL:
			updateCampaignTotalContent(rowFont);
			updateSubtitle(GameLogic.MENU_HIGHSCORES_CAMPAIGN_TOTAL);
			break;
		case HIGHSCORE_WORLD1:
			updateCampaignWorld1Content(rowFont);
			updateSubtitle(GameLogic.MENU_HIGHSCORES_CAMPAIGN_WORLD1);
			break;
		case HIGHSCORE_WORLD2:
			updateCampaignWorld2Content(rowFont);
			updateSubtitle(GameLogic.MENU_HIGHSCORES_CAMPAIGN_WORLD2);
			break;
		case HIGHSCORE_WORLD3:
			updateCampaignWorld3Content(rowFont);
			updateSubtitle(GameLogic.MENU_HIGHSCORES_CAMPAIGN_WORLD3);
			break;
		case HIGHSCORE_SURVIVAL:
			updateSurvivalContent(rowFont);
			updateSubtitle(GameLogic.MENU_HIGHSCORES_SURVIVAL);
			break;
		}
		updateArrowsPositions();
	}
	
	private void updateSurvivalContent(Font rowFont) {
		// Reset here because the survival search may not find the player and would otherwise leave
		// the previous table's row marked.
		currResult = -1;
		updateContent(survivalNicks, survivalPoints, rowFont);
	}

	private void updateCampaignTotalContent(Font rowFont) {
		updateContent(campaignTotalNicks, campaignTotalPoints, rowFont);
	}

	private void updateCampaignWorld1Content(Font rowFont) {
		updateContent(campaignWorld1Nicks, campaignWorld1Points, rowFont);
	}

	private void updateCampaignWorld2Content(Font rowFont) {
		updateContent(campaignWorld2Nicks, campaignWorld2Points, rowFont);
	}

	private void updateCampaignWorld3Content(Font rowFont) {
		updateContent(campaignWorld3Nicks, campaignWorld3Points, rowFont);
	}
	
	private void updateSubtitle(int menuId) {
		subtitleString = gameLogic.getNameMenu(menuId);
	}

	/**
	 * Reads all seven records into the arrays; must run before updateContent or any score update.
	 */
	public void loadHighscoresFromRMS() {
		loadSurvivalFromRMS();
		loadCampaignTotalFromRMS();
		loadCampaignWorld1FromRMS();
		loadCampaignWorld2FromRMS();
		loadCampaignWorld3FromRMS();
		loadCampaignPositionsFromRMS();
		loadCampaignPointsFromRMS();
	}

	private void loadSurvivalFromRMS() {
		loadHighscoresFromRMS(
				9, survivalNicks, survivalPoints);
	}

	private void loadCampaignTotalFromRMS() {
		loadHighscoresFromRMS(
				10, campaignTotalNicks, campaignTotalPoints);
	}

	private void loadCampaignWorld1FromRMS() {
		loadHighscoresFromRMS(
				11, campaignWorld1Nicks, campaignWorld1Points);
	}

	private void loadCampaignWorld2FromRMS() {
		loadHighscoresFromRMS(
				12, campaignWorld2Nicks, campaignWorld2Points);
	}

	private void loadCampaignWorld3FromRMS() {
		loadHighscoresFromRMS(
				13, campaignWorld3Nicks, campaignWorld3Points);
	}

	private void loadHighscoresFromRMS(int rmsId, String[] nicks, int[] points) {
		String highscoresCampaign = gameLogic.getGData().loadAsString(rmsId);
		readHighscoresString(highscoresCampaign, nicks, points);
	}

	/**
	 * A ':' closes a nick and a ';' closes the points and moves to the next row, e.g. "A:5;B:3;"
	 * sets nicks[0]="A", points[0]=5, nicks[1]="B", points[1]=3. Text after the last ';' is
	 * ignored, more than ten entries throw ArrayIndexOutOfBoundsException and non-numeric points
	 * throw NumberFormatException.
	 */
	private void readHighscoresString(String highscoresString,
								      String[] nicks,
								      int[] points) {
		int startIndex = 0;
		int j = 0;
		for (int i = 0; i < highscoresString.length(); i++) {
			if (highscoresString.charAt(i) == ':') {
				nicks[j] = highscoresString.substring(startIndex, i);
				startIndex = i + 1;
			} else if (highscoresString.charAt(i) == ';') {
				points[j] = Integer.parseInt(highscoresString.substring(startIndex, i));
				j++;
				startIndex = i + 1;
			}
		}
	}
	
	private void loadCampaignPositionsFromRMS() {
		loadSemicolonSeparatedDataFromRMS(
				14, campaignWorldsPositions);
	}
	
	private void loadCampaignPointsFromRMS() {
		loadSemicolonSeparatedDataFromRMS(
				15, campaignLevelsPoints);
	}
	
	private void loadSemicolonSeparatedDataFromRMS(int rmsId, int[] result) {
		String dataString = gameLogic.getGData().loadAsString(rmsId);
		readSemicolonSeparatedString(dataString, result);				
	}
	
	/**
	 * Same scan with only ';' as the separator, e.g. "9;9;9;9;" fills four slots with 9.
	 */
	private void readSemicolonSeparatedString(String string, int[] result) {
		int startIndex = 0;
		int j = 0;
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) == ';') {
				result[j] = Integer.parseInt(string.substring(startIndex, i));
				j++;
				startIndex = i + 1;
			}
		}
	}	
	
	private void saveSurvivalToRMS() {
		saveHighscoresToRMS(9, survivalNicks, survivalPoints); 
	}
	
	private void saveCampaignTotalToRMS() {
		saveHighscoresToRMS(10, campaignTotalNicks, campaignTotalPoints); 
	}

	private void saveCampaignWorld1ToRMS() {
		saveHighscoresToRMS(11, campaignWorld1Nicks, campaignWorld1Points); 
	}

	private void saveCampaignWorld2ToRMS() {
		saveHighscoresToRMS(12, campaignWorld2Nicks, campaignWorld2Points); 
	}

	private void saveCampaignWorld3ToRMS() {
		saveHighscoresToRMS(13, campaignWorld3Nicks, campaignWorld3Points); 
	}
	
	/**
	 * The format must stay identical to getHighscoresString and readHighscoresString.
	 */
	private void saveHighscoresToRMS(int rmsId, String[] nicks, int[] points) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < nicks.length; i++) {
			buffer.append(nicks[i]).append(":")
					.append(points[i]).append(";");
		}
		gameLogic.getGData().save(buffer.toString(), rmsId);
	}
	
	private void saveCampaignWorldsPositionsToRMS() {
		saveSemicolonSeparatedStringToRMS(14, campaignWorldsPositions);
	}

	private void saveCampaignLevelsPointsToRMS() {
		saveSemicolonSeparatedStringToRMS(15, campaignLevelsPoints);
	}
	
	private void saveSemicolonSeparatedStringToRMS(int rmsId, int[] input) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < input.length; i++) {
			buffer.append(input[i]).append(";");
		}
		gameLogic.getGData().save(buffer.toString(), rmsId);
	}
	
	/**
	 * Clears every level's best to 0 and puts the player with 0 points on the bottom row of all
	 * four campaign tables, replacing whatever entry was there, then persists the six campaign
	 * records.
	 */
	private void initCampaignsHighscoresToRMS() {
		String nickString = nick.getNickString();
		for (int i = 0; i < campaignLevelsPoints.length; i++) {
			campaignLevelsPoints[i] = 0;
		}
		for (int i = 0; i < campaignWorldsPositions.length; i++) {
			campaignWorldsPositions[i] = DEFAULT_HIGHSCORES_POSITION;
		}
		campaignTotalNicks[campaignWorldsPositions[HIGHSCORE_TOTAL]] = nickString;
		campaignWorld1Nicks[campaignWorldsPositions[HIGHSCORE_WORLD1]] = nickString;
		campaignWorld2Nicks[campaignWorldsPositions[HIGHSCORE_WORLD2]] = nickString;
		campaignWorld3Nicks[campaignWorldsPositions[HIGHSCORE_WORLD3]] = nickString;
		campaignTotalPoints[campaignWorldsPositions[HIGHSCORE_TOTAL]] = 0;
		campaignWorld1Points[campaignWorldsPositions[HIGHSCORE_WORLD1]] = 0;
		campaignWorld2Points[campaignWorldsPositions[HIGHSCORE_WORLD2]] = 0;
		campaignWorld3Points[campaignWorldsPositions[HIGHSCORE_WORLD3]] = 0;

		saveCampaignLevelsPointsToRMS();
		saveCampaignWorldsPositionsToRMS();
		saveCampaignTotalToRMS();
		saveCampaignWorld1ToRMS();
		saveCampaignWorld2ToRMS();
		saveCampaignWorld3ToRMS();
	}

	/**
	 * Renames the player's row in the four campaign tables to the current nick; survival rows are
	 * left untouched.
	 */
	public void resetNickOnHighscores() {
		String nickString = nick.getNickString();
		campaignTotalNicks[campaignWorldsPositions[HIGHSCORE_TOTAL]] = nickString;
		campaignWorld1Nicks[campaignWorldsPositions[HIGHSCORE_WORLD1]] = nickString;
		campaignWorld2Nicks[campaignWorldsPositions[HIGHSCORE_WORLD2]] = nickString;
		campaignWorld3Nicks[campaignWorldsPositions[HIGHSCORE_WORLD3]] = nickString;

		saveCampaignTotalToRMS();
		saveCampaignWorld1ToRMS();
		saveCampaignWorld2ToRMS();
		saveCampaignWorld3ToRMS();
	}

	/**
	 * Inserts the new score, then persists the survival table.
	 */
	public void saveSurvivalPointsToRMS(int points) {
		updateHighscoresSurvival(points);
		saveSurvivalToRMS();
	}
	
	/**
	 * The first row scoring below the new points takes the player and the displaced entry is
	 * carried down row by row; the entry carried off the bottom is dropped. E.g. rows 100, 80, 60,
	 * 40 and 70 give 100, 80, 70, 60. Equal scores stay above, a score below every row changes
	 * nothing, and each call adds a new row, so one nick can fill several rows.
	 */
	private void updateHighscoresSurvival(int points) {
		String nickToAssign = nick.getNickString(); 
		int pointsToAssign = points;
		for (int i = 0; i < survivalNicks.length; i++) {
			if (survivalPoints[i] < points) {
				String tempNick = survivalNicks[i];
				int tempPoints = survivalPoints[i];
				survivalNicks[i] = nickToAssign;
				survivalPoints[i] = pointsToAssign;
				nickToAssign = tempNick;
				pointsToAssign = tempPoints;
			}
		}
	}
	
	/**
	 * Acts only when the points beat the stored best for the level; level index / 7 + 1 picks the
	 * world, e.g. 9 gives world 2. An index outside 0..20 throws at the array read.
	 */
	public void saveCampaignPointsToRMS(int levelIndex, int points) {
		System.out.println("saveGamePoints(levelIndex=" + levelIndex + 
										", points=" + points + ")");
		int prevResult = campaignLevelsPoints[levelIndex];
		if (prevResult < points) {
			int worldNumber = levelIndex / 7 + 1;
			switch (worldNumber) {
			case 1:
				updateCampaignHighscoresPositions(campaignWorld1Nicks, campaignWorld1Points, worldNumber, levelIndex, points);
				saveCampaignWorld1ToRMS();
				break;
			case 2:
				updateCampaignHighscoresPositions(campaignWorld2Nicks, campaignWorld2Points, worldNumber, levelIndex, points);
				saveCampaignWorld2ToRMS();
				break;
			case 3:
				updateCampaignHighscoresPositions(campaignWorld3Nicks, campaignWorld3Points, worldNumber, levelIndex, points);
				saveCampaignWorld3ToRMS();
				break;
			}
		}
	}
	
	/**
	 * Updates the world table and then the total table, and only then stores the new level best,
	 * because both updates read the old best from campaignLevelsPoints. The world table itself is
	 * saved by the caller.
	 */
	private void updateCampaignHighscoresPositions(String[] nicks, 
			int[] points, int worldNumber, int levelIndex, int newResult) {
		updateCampaignHighscores(nicks, points, worldNumber, levelIndex, 
				newResult);
		// total highscores change
		updateCampaignHighscores(campaignTotalNicks, campaignTotalPoints, 
				HIGHSCORE_TOTAL, levelIndex, newResult);
		campaignLevelsPoints[levelIndex] = newResult;
		
		saveCampaignTotalToRMS();
		saveCampaignLevelsPointsToRMS();
		saveCampaignWorldsPositionsToRMS();
	}	
	
	/**
	 * The player's row total becomes old total minus the old level best plus the new one, e.g.
	 * 12500 - 1000 + 3000 = 14500. Since totals only grow, the row just bubbles up while it beats
	 * the row above, and the final index is stored as the new position.
	 */
	private void updateCampaignHighscores(String[] nicks, 
			int[] points, int worldNumber, int levelIndex, int newResult) {
		int prevResult = campaignLevelsPoints[levelIndex];
		int currPosition = campaignWorldsPositions[worldNumber];
		points[currPosition] = points[currPosition]
									  - prevResult
									  + newResult;	
		int newPosition = currPosition;
		for (int i = currPosition; i > 0; i--) {
			if (points[i] > points[i - 1]) {
				String tempNick = nicks[i - 1];
				int tempPoints = points[i - 1];
				nicks[i - 1] = nicks[i];
				points[i - 1] = points[i];
				nicks[i] = tempNick;
				points[i] = tempPoints;
				newPosition = i - 1;
			}
		}
		campaignWorldsPositions[worldNumber] = newPosition; 
	}

	public int getCampaignPoints(int levelIndex) {
		return campaignLevelsPoints[levelIndex];
	}
	
	/**
	 * Returns the points of the first row matching the current nick, which is the best since rows
	 * are in descending order, or 0 if the nick has none; needs setNick first.
	 */
	public int getSurvivalPoints() {
		for (int i = 0; i < survivalNicks.length; i++) {
			if (survivalNicks[i].equals(nick.getNickString())) {
				return survivalPoints[i];
			}
		}
		return 0;
	}
	
	public int getCurrHighscore() {
		return currHighscore;
	}

	public void setNick(Nick nick) {
		this.nick = nick;
	}

	public void resetHighscoresParams() {
		initCampaignsHighscoresToRMS();
	}

	/**
	 * Forwards the press to the list for scrolling and starts tracking a possible swipe from this
	 * point.
	 */
	public void pointerPressed(int x, int y) {
		content.pointerPressed(x, y);
		initSwypeParams(x, y);
	}
	
	private void initSwypeParams(int x, int y) {
		pointerPressedX = x;
		pointerPressedY = y;
		swype = true;
		pointerDraggedX = x;
	}

	public void pointerDragged(int x, int y) {
		content.pointerDragged(x, y);
		doSwype(x, y);
	}
	
	private void doSwype(int x, int y) {
		if (swype) {
			doDirectedSwype(x, y);
		}
	}

	/**
	 * The swipe stays active while GameLogic.isGainVerticalDeviation accepts the vertical travel
	 * from the press point; once it fails, swipe stays false until the next press.
	 */
	private void doDirectedSwype(int x, int y) {
		if (GameLogic.isGainVerticalDeviation(pointerPressedY, y)) {
			pointerDraggedX = x;
		} else {
			swype = false;
		}
	}

	/**
	 * A release left of the press point goes to the next table and one to the right goes to the
	 * previous, once isSwypeLongEnough holds. A shorter move that passes isSwypeShortEnough, or a
	 * cancelled swipe, is checked as a tap on an arrow; if neither check holds, nothing happens.
	 */
	public void pointerReleased(int x, int y) {
		content.pointerReleased(x, y);
		if (swype) {
			if (GameLogic.isSwypeLongEnough(pointerPressedX, x)) {
				if (isLeftSwype(x)) {
					moveRight();
				} else if (isRightSwype(x)) {
					moveLeft();
				}
			} else if (GameLogic.isSwypeShortEnough(pointerPressedX, x)) {
				onArrowClicked(x, y);
			}
		} else {
			onArrowClicked(x, y);
		}
	}

	private void onArrowClicked(int x, int y) {
		if (isArrowClicked(x, y, arrowLeftX)) {
			moveLeft();
		} else if (isArrowClicked(x, y, arrowRightX)) {
			moveRight();
		}
	}

	private boolean isLeftSwype(int xReleased) {
		return xReleased - pointerPressedX < 0;
	}

	private boolean isRightSwype(int xReleased) {
		return xReleased - pointerPressedX > 0;
	}

	/**
	 * The hit box is three arrow widths wide and three heights tall, centred on the arrow, e.g.
	 * width 8 at x 54 accepts x from 46 to 69.
	 */
	private boolean isArrowClicked(int x, int y, int arrowX) {
		return x >= arrowX - arrowSprite.getWidth() && x  <= arrowSprite.getWidth() * 2 + arrowX - 1 &&
			   y >= arrowSprite.getY() - arrowSprite.getHeight() && y <= arrowSprite.getY() + arrowSprite.getHeight() * 2 - 1;
	}		
}
