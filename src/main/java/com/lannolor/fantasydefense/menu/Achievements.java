/*
 * Shows a scrollable grid of achievement icons on a framed paper menu, with the selected
 * achievement's title and wrapped description below it, and keeps each achievement's lock state as
 * one digit in a stored string. The outer singleton owns layout, text and persistence. The inner
 * view owns the sprites, grid geometry, scroll offset and cursor, and calls back into the outer
 * methods to reload text and save state changes. init must run before draw because every layout
 * size comes from sprite and paper sizes, and deinit frees those sprites. loadAchvLocksFromRMS
 * fills the in-memory states that draw and isUnlockedAchievement read.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;

import javax.microedition.lcdui.Graphics;

public class Achievements {
	
	/**
	 * Count of achievement ids. It sizes rmsAchvLocks, the stored digit string and the grid, so a
	 * new id needs this raised and a case added to every switch below.
	 */
	private static final int ACHV_AMOUNT = 29;
	/**
	 * Ids double as grid positions, filled left to right in rows of three, so this order is the
	 * display order.
	 */
	public static final int ACHV_DEFENDED_WORLD1 = 0;
	public static final int ACHV_DEFENDED_WORLD2 = 1;
	public static final int ACHV_DEFENDED_WORLD3 = 2;
	public static final int ACHV_LORD_OF_THE_LEVELS = 3;
	public static final int ACHV_LORD_OF_THE_LORDS = 4;
	public static final int ACHV_ORCS_KILLER = 5;
	public static final int ACHV_SKELETONS_KILLER = 6;
	public static final int ACHV_ELEMENTAL_KILLER = 7;
	public static final int ACHV_WITCH_KILLER = 8;
	public static final int ACHV_GHOST_KILLER = 9;
	public static final int ACHV_DRAKE_KILLER = 10;
	public static final int ACHV_BEAST_SLAYER = 11;
	public static final int ACHV_YOU_SHALL_NOT_PASS = 12;
	public static final int ACHV_GATE_KEEPER = 13;
	public static final int ACHV_ENGENEERING_FREAK = 14;
	public static final int ACHV_DRAGON_HATCHER = 15;
	public static final int ACHV_KING_OF_THE_HILL = 16;
	public static final int ACHV_I_HATE_ELVES = 17;
	public static final int ACHV_MIND_OVER_MATTER = 18;
	public static final int ACHV_MASS_OVER_MATTER = 19;
	public static final int ACHV_UNITS_COLLECTOR = 20;
	public static final int ACHV_GET_TO_KNOW_SHOPKEEPER = 21;
	public static final int ACHV_ROCKET_FUEL = 22;
	public static final int ACHV_COMBO_BREAKER = 23;
	public static final int ACHV_SURVIVALIST1 = 24;
	public static final int ACHV_SURVIVALIST2 = 25;
	public static final int ACHV_SURVIVALIST3 = 26;
	public static final int ACHV_SURVIVALIST4 = 27;
	public static final int ACHV_SURVIVALIST5 = 28;
	
	/**
	 * States are stored as single digits. Anything other than ACHV_LOCKED_STATE counts as
	 * unlocked, and the unseen state also draws a cup over the icon.
	 */
	private static final int ACHV_UNLOCKED_STATE = 0;
	private static final int ACHV_UNLOCKED_UNSEEN_STATE = 1;
	private static final int ACHV_LOCKED_STATE = 2;
	
	private static final int LINE_COLOR = 0xFFC8BC7A;
	
	/**
	 * Created by createInstance. The inner view and its cursor live as long as this instance does.
	 */
	private static Achievements achievements;
	
	private GameLogic gameLogic;
	private FramedPaper framedPaper;
	private AchievementsView achievementsView;
	private String achievementTitle;
	private Container achievementDesc; 
	/**
	 * Y of the separator line under the grid; the title and the description box are placed
	 * relative to it.
	 */
	private int line1Y;
	private int verticalSpace;
	/**
	 * One state per id, indexed by id. Each save writes the whole array back as a digit string. A
	 * new array holds zeros, which equal ACHV_UNLOCKED_STATE, until loadAchvLocksFromRMS or
	 * resetAchievementsParams fills it.
	 */
	private int[] rmsAchvLocks; 
	private int textMargin;
	
	public static Achievements getInstance() {
		return achievements;
	}

	/**
	 * Creates the instance only once; later calls (a new activity in the same process) return it
	 * bound to their game logic. getInstance returns null until then.
	 */
	public static Achievements createInstance(GameLogic gameLogic) {
		if (achievements == null) {
			achievements = new Achievements(gameLogic);
		}
		achievements.gameLogic = gameLogic;
		return achievements;
	}

	private Achievements(GameLogic gameLogic) {
		this.gameLogic = gameLogic;
		
		framedPaper = new FramedPaper();
		achievementsView = new AchievementsView();
		achievementDesc = new Container(MainLogic.width, MainLogic.height, 154);
		FramedPaper.setContainerParams(achievementDesc);
		
		// A third of the font height, used as the padding unit for the whole layout.
		verticalSpace = gameLogic.getSystemFont().getHeight() / 3;
		// Horizontal margin, one sixteenth of the screen width; the separator line and the
		// description box extend this far past each side of the grid.
		textMargin = MainLogic.width / 16;
		rmsAchvLocks = new int[ACHV_AMOUNT];
	}
	
	/**
	 * The steps must run in this order. The grid's size and position have to be set before
	 * initOtherParams measures the description box from them, and the box has to be sized before
	 * its text is set. initParams needs both the icon sprite and the grid size.
	 */
	public void init() {		
		loadSprites();
		reloadAchievementTitle(achievementsView.getCursorIndexPos());
		initOtherParams();
		reloadAchievementDesc(achievementsView.getCursorIndexPos());
		achievementsView.initParams();
	}

	private void loadSprites() {		
		framedPaper.loadSprites();			
		framedPaper.setMenuFramePosition();
		
		initAchievementFrameParams();
		
		achievementsView.loadSprites();
	}

	/**
	 * The grid takes 8/11 of the wide paper width (220 gives 220 - 60 = 160) and 50/133 of the
	 * frame height (266 gives 100). It is centred horizontally and starts a seventh of the paper
	 * height below the paper top.
	 */
	private void initAchievementFrameParams() {
		achievementsView.setSize(framedPaper.getWidePaperWidth() - framedPaper.getWidePaperWidth() * 3 / 11,
				framedPaper.getMenuFrameHeight() * 50 / 133);
		achievementsView.setPosition((MainLogic.width - achievementsView.getWidth()) / 2,
				framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() / 7);		
	}
	
	/**
	 * Example with the grid at y 60 and height 100, and a font height of 15 (so verticalSpace is
	 * 5): line1Y = 165, and the description starts at 165 + 15 + 10 = 190, leaving one text line
	 * for the title. The box is then moved one more spacing down to 195 and ends 17 pixels (5 * 7
	 * / 2) above the paper bottom.
	 */
	private void initOtherParams() {
		line1Y = achievementsView.getY() + achievementsView.getHeight() + verticalSpace;
		int achievementDescY = line1Y + gameLogic.getSystemFont().getHeight() + verticalSpace * 2;
		achievementDesc.setSize(achievementsView.getWidth() + textMargin * 2 - verticalSpace * 2,
				framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() - achievementDescY - verticalSpace * 7 / 2);
		achievementDesc.setPosition(achievementsView.getX() - textMargin + 1 + verticalSpace,
				achievementDescY + verticalSpace);
	}

	public void deinit() {		
		disposeSprites();
	}

	private void disposeSprites() {
		framedPaper.disposeSprites();
		achievementsView.disposeSprites();
	}

	/**
	 * Paint order sets the stacking. The paper goes first, then the grid and title, then a
	 * backdrop one verticalSpace larger than the description box on every side, the text over it,
	 * and the back icon last so it stays on top.
	 */
	public void draw(Graphics g) {		
		GameLogic.setMenuScrollbarColor();
		
		framedPaper.drawMenuFramedPaper(g);
		gameLogic.drawMenuTitle(g, gameLogic.getMenuFramedPaperTitleY(framedPaper));
		achievementsView.draw(g);
		drawAchievementTitle(g);
		
		g.setColor(0xFFDED49E);
		g.fillRect(achievementDesc.getX() - verticalSpace, achievementDesc.getY() - verticalSpace,
				achievementDesc.getWidth() + verticalSpace * 2, achievementDesc.getHeight() + verticalSpace * 2);
		achievementDesc.draw(g);
		
		GameLogic.drawBackIcon(g);
	}

	/**
	 * The line runs from one margin left of the grid to one margin past its right edge. The title
	 * is centred on the screen width, one spacing below the line.
	 */
	private void drawAchievementTitle(Graphics g) {
		int titleStringX = MainLogic.width / 2;
		int lineX = achievementsView.getX() + 1 - textMargin;
		g.setColor(LINE_COLOR);
		g.drawLine(lineX, line1Y, achievementsView.getWidth() + lineX + 2 * textMargin - 1, line1Y);

		g.setColor(0xFFFF5400);
		g.setFont(gameLogic.getSystemFont());
		g.drawString(achievementTitle, titleStringX, line1Y + verticalSpace, Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * KEY_SOFT2 and KEY_BACK leave the screen, the other listed codes go to the grid, and anything else is
	 * ignored.
	 */
	public void keyPressed(int key) {		
		switch (key) {
			case 9:
			case 11:
			case 13:
			case 15:
			case MainScreen.KEY_UP:
			case MainScreen.KEY_RIGHT:
			case MainScreen.KEY_DOWN:
			case MainScreen.KEY_LEFT:
				achievementsView.keyPressed(key);
				break;
			case MainScreen.KEY_SOFT2:
			case MainScreen.KEY_BACK:
				goBack();
				break;
			default:
				break;
		}
	}

	/**
	 * Same transition as a press in the soft key area in AchievementsView.pointerPressed.
	 */
	private void goBack() {		
		gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_CONTINUE, 2, false);
	}
	
	/**
	 * Title strings sit at even indices, 210 + 2 * id, up to ACHV_ROCKET_FUEL. After that the
	 * survivalist ids use 256 to 264 and the combo breaker uses 266, so the string order differs
	 * from the id order. An id with no case leaves the previous title in place.
	 */
	private void reloadAchievementTitle(int achvId) {
		switch (achvId) {
			case ACHV_DEFENDED_WORLD1:
				achievementTitle = MainLogic.strings[210];
				break;
			case ACHV_DEFENDED_WORLD2:
				achievementTitle = MainLogic.strings[212];
				break;
			case ACHV_DEFENDED_WORLD3:
				achievementTitle = MainLogic.strings[214];
				break;
			case ACHV_LORD_OF_THE_LEVELS:
				achievementTitle = MainLogic.strings[216];
				break;
			case ACHV_LORD_OF_THE_LORDS:
				achievementTitle = MainLogic.strings[218];
				break;
			case ACHV_ORCS_KILLER:
				achievementTitle = MainLogic.strings[220];
				break;
			case ACHV_SKELETONS_KILLER:
				achievementTitle = MainLogic.strings[222];
				break;
			case ACHV_ELEMENTAL_KILLER:
				achievementTitle = MainLogic.strings[224];
				break;
			case ACHV_WITCH_KILLER:
				achievementTitle = MainLogic.strings[226];
				break;
			case ACHV_GHOST_KILLER:
				achievementTitle = MainLogic.strings[228];
				break;
			case ACHV_DRAKE_KILLER:
				achievementTitle = MainLogic.strings[230];
				break;
			case ACHV_BEAST_SLAYER:
				achievementTitle = MainLogic.strings[232];
				break;
			case ACHV_YOU_SHALL_NOT_PASS:
				achievementTitle = MainLogic.strings[234];
				break;
			case ACHV_GATE_KEEPER:
				achievementTitle = MainLogic.strings[236];
				break;
			case ACHV_ENGENEERING_FREAK:
				achievementTitle = MainLogic.strings[238];
				break;
			case ACHV_DRAGON_HATCHER:
				achievementTitle = MainLogic.strings[240];
				break;
			case ACHV_KING_OF_THE_HILL:
				achievementTitle = MainLogic.strings[242];
				break;
			case ACHV_I_HATE_ELVES:
				achievementTitle = MainLogic.strings[244];
				break;
			case ACHV_MIND_OVER_MATTER:
				achievementTitle = MainLogic.strings[246];
				break;
			case ACHV_MASS_OVER_MATTER:
				achievementTitle = MainLogic.strings[248];
				break;
			case ACHV_UNITS_COLLECTOR:
				achievementTitle = MainLogic.strings[250];
				break;
			case ACHV_GET_TO_KNOW_SHOPKEEPER:
				achievementTitle = MainLogic.strings[252];
				break;
			case ACHV_ROCKET_FUEL:
				achievementTitle = MainLogic.strings[254];
				break;
			case ACHV_COMBO_BREAKER:
				achievementTitle = MainLogic.strings[266];
				break;
			case ACHV_SURVIVALIST1:
				achievementTitle = MainLogic.strings[256];
				break;
			case ACHV_SURVIVALIST2:
				achievementTitle = MainLogic.strings[258];
				break;
			case ACHV_SURVIVALIST3:
				achievementTitle = MainLogic.strings[260];
				break;
			case ACHV_SURVIVALIST4:
				achievementTitle = MainLogic.strings[262];
				break;
			case ACHV_SURVIVALIST5:
				achievementTitle = MainLogic.strings[264];
				break;
		}
	}
	
	/**
	 * Each description is the odd index right after its title. An id with no case sets empty text
	 * instead of keeping the old one.
	 */
	private void reloadAchievementDesc(int achvId) {
		String desc = "";
		switch (achvId) {
			case ACHV_DEFENDED_WORLD1:
				desc = MainLogic.strings[211];
				break;
			case ACHV_DEFENDED_WORLD2:
				desc = MainLogic.strings[213];
				break;
			case ACHV_DEFENDED_WORLD3:
				desc = MainLogic.strings[215];
				break;
			case ACHV_LORD_OF_THE_LEVELS:
				desc = MainLogic.strings[217];
				break;
			case ACHV_LORD_OF_THE_LORDS:
				desc = MainLogic.strings[219];
				break;
			case ACHV_ORCS_KILLER:
				desc = MainLogic.strings[221];
				break;
			case ACHV_SKELETONS_KILLER:
				desc = MainLogic.strings[223];
				break;
			case ACHV_ELEMENTAL_KILLER:
				desc = MainLogic.strings[225];
				break;
			case ACHV_WITCH_KILLER:
				desc = MainLogic.strings[227];
				break;
			case ACHV_GHOST_KILLER:
				desc = MainLogic.strings[229];
				break;
			case ACHV_DRAKE_KILLER:
				desc = MainLogic.strings[231];
				break;
			case ACHV_BEAST_SLAYER:
				desc = MainLogic.strings[233];
				break;
			case ACHV_YOU_SHALL_NOT_PASS:
				desc = MainLogic.strings[235];
				break;
			case ACHV_GATE_KEEPER:
				desc = MainLogic.strings[237];
				break;
			case ACHV_ENGENEERING_FREAK:
				desc = MainLogic.strings[239];
				break;
			case ACHV_DRAGON_HATCHER:
				desc = MainLogic.strings[241];
				break;
			case ACHV_KING_OF_THE_HILL:
				desc = MainLogic.strings[243];
				break;
			case ACHV_I_HATE_ELVES:
				desc = MainLogic.strings[245];
				break;
			case ACHV_MIND_OVER_MATTER:
				desc = MainLogic.strings[247];
				break;
			case ACHV_MASS_OVER_MATTER:
				desc = MainLogic.strings[249];
				break;
			case ACHV_UNITS_COLLECTOR:
				desc = MainLogic.strings[251];
				break;
			case ACHV_GET_TO_KNOW_SHOPKEEPER:
				desc = MainLogic.strings[253];
				break;
			case ACHV_ROCKET_FUEL:
				desc = MainLogic.strings[255];
				break;
			case ACHV_COMBO_BREAKER:
				desc = MainLogic.strings[267];
				break;
			case ACHV_SURVIVALIST1:
				desc = MainLogic.strings[257];
				break;
			case ACHV_SURVIVALIST2:
				desc = MainLogic.strings[259];
				break;
			case ACHV_SURVIVALIST3:
				desc = MainLogic.strings[261];
				break;
			case ACHV_SURVIVALIST4:
				desc = MainLogic.strings[263];
				break;
			case ACHV_SURVIVALIST5:
				desc = MainLogic.strings[265];
				break;
		}
		// The text is replaced before its colour is applied, so the colour call works on the new
		// text.
		achievementDesc.setText(desc, null, 1, gameLogic.getSystemFont(), null, Graphics.TOP | Graphics.HCENTER);
		achievementDesc.setVAnchor(Graphics.TOP);
		achievementDesc.setPosition(achievementDesc.getX(), achievementDesc.getY());
		gameLogic.changeContainerTextColor(achievementDesc);
	}
	
	/**
	 * Static copy of the title table, so a name can be looked up without an instance. Unknown ids
	 * give an empty string. MainLogic.strings must already be loaded.
	 */
	public static String getAchievementName(int achvNum) {
		String name = "";
		switch (achvNum) {
			case ACHV_DEFENDED_WORLD1:
				name = MainLogic.strings[210];
				break;
			case ACHV_DEFENDED_WORLD2:
				name = MainLogic.strings[212];
				break;
			case ACHV_DEFENDED_WORLD3:
				name = MainLogic.strings[214];
				break;
			case ACHV_LORD_OF_THE_LEVELS:
				name = MainLogic.strings[216];
				break;
			case ACHV_LORD_OF_THE_LORDS:
				name = MainLogic.strings[218];
				break;
			case ACHV_ORCS_KILLER:
				name = MainLogic.strings[220];
				break;
			case ACHV_SKELETONS_KILLER:
				name = MainLogic.strings[222];
				break;
			case ACHV_ELEMENTAL_KILLER:
				name = MainLogic.strings[224];
				break;
			case ACHV_WITCH_KILLER:
				name = MainLogic.strings[226];
				break;
			case ACHV_GHOST_KILLER:
				name = MainLogic.strings[228];
				break;
			case ACHV_DRAKE_KILLER:
				name = MainLogic.strings[230];
				break;
			case ACHV_BEAST_SLAYER:
				name = MainLogic.strings[232];
				break;
			case ACHV_YOU_SHALL_NOT_PASS:
				name = MainLogic.strings[234];
				break;
			case ACHV_GATE_KEEPER:
				name = MainLogic.strings[236];
				break;
			case ACHV_ENGENEERING_FREAK:
				name = MainLogic.strings[238];
				break;
			case ACHV_DRAGON_HATCHER:
				name = MainLogic.strings[240];
				break;
			case ACHV_KING_OF_THE_HILL:
				name = MainLogic.strings[242];
				break;
			case ACHV_I_HATE_ELVES:
				name = MainLogic.strings[244];
				break;
			case ACHV_MIND_OVER_MATTER:
				name = MainLogic.strings[246];
				break;
			case ACHV_MASS_OVER_MATTER:
				name = MainLogic.strings[248];
				break;
			case ACHV_UNITS_COLLECTOR:
				name = MainLogic.strings[250];
				break;
			case ACHV_GET_TO_KNOW_SHOPKEEPER:
				name = MainLogic.strings[252];
				break;
			case ACHV_ROCKET_FUEL:
				name = MainLogic.strings[254];
				break;
			case ACHV_COMBO_BREAKER:
				name = MainLogic.strings[266];
				break;
			case ACHV_SURVIVALIST1:
				name = MainLogic.strings[256];
				break;
			case ACHV_SURVIVALIST2:
				name = MainLogic.strings[258];
				break;
			case ACHV_SURVIVALIST3:
				name = MainLogic.strings[260];
				break;
			case ACHV_SURVIVALIST4:
				name = MainLogic.strings[262];
				break;
			case ACHV_SURVIVALIST5:
				name = MainLogic.strings[264];
				break;
		}
		return name;
	}
	
	/**
	 * ACHV_AMOUNT copies of the locked digit, so its length matches what loadAchvLocksFromRMS
	 * expects.
	 */
	public static String getDefaultAchvLocksToRMS() {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < ACHV_AMOUNT; i++) {
					buffer.append(ACHV_LOCKED_STATE);
			}
			return buffer.toString();
	}
	
	private static String getDefaultAchvLocksToRMSTest() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < ACHV_AMOUNT; i++) {
				buffer.append(ACHV_UNLOCKED_UNSEEN_STATE);
		}
		return buffer.toString();
}
	
	/**
	 * Each character is parsed as one digit into the slot with the same index. A non-digit
	 * character throws NumberFormatException. A string longer than ACHV_AMOUNT throws
	 * ArrayIndexOutOfBoundsException. A shorter string leaves the remaining slots unchanged.
	 */
	public void loadAchvLocksFromRMS() {
		String achvLocksString = gameLogic.getGData().loadAsString(GameLogic.RMS_ACHV_LOCKS);
		for (int i = 0; i < achvLocksString.length(); i++) {
			rmsAchvLocks[i] = Integer.parseInt(String.valueOf(achvLocksString.charAt(i))); 
		}
	}

	/**
	 * Sets the unseen state, not the plain unlocked one, so the grid shows the cup until the
	 * achievement has been selected and left. The save is immediate. Calling this for an
	 * achievement already seen sets it back to unseen.
	 */
	public void unlockAchievement(int achvId) {
		unlockToSeeAchvLocksToRMS(achvId);
	}
	
	/**
	 * Unseen achievements count as unlocked here.
	 */
	public boolean isUnlockedAchievement(int achvId) {
		return rmsAchvLocks[achvId] != ACHV_LOCKED_STATE;
	}
	
	/**
	 * Used by the view to turn the selected achievement from unseen to seen on the next key or
	 * press.
	 */
	private boolean isUnlockedUnseen(int achvId) {
		return rmsAchvLocks[achvId] == ACHV_UNLOCKED_UNSEEN_STATE;
	}
	
	private void unlockToSeeAchvLocksToRMS(int achvId) {
		saveAchvLocksToRMS(achvId, ACHV_UNLOCKED_UNSEEN_STATE);
	}
	
	private void unlockAchvLocksToRMS(int achvId) {
		saveAchvLocksToRMS(achvId, ACHV_UNLOCKED_STATE);
	}
	
	/**
	 * Updates one slot, then rewrites the whole string. States are single digits, so character i
	 * always matches id i. Example: unlocking id 1 from a fresh "222…" stores "212…".
	 */
	private void saveAchvLocksToRMS(int achvId ,int lockState) {
		rmsAchvLocks[achvId] = lockState;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < rmsAchvLocks.length; i++) {
			buffer.append(rmsAchvLocks[i]);
		}
		gameLogic.getGData().save(buffer.toString(), GameLogic.RMS_ACHV_LOCKS);
	}
	
	/**
	 * Resets memory and storage together so they stay in step.
	 */
	public void resetAchievementsParams() {
		for (int i = 0; i < rmsAchvLocks.length; i++) {
			rmsAchvLocks[i] = ACHV_LOCKED_STATE;
		}
		gameLogic.getGData().save(getDefaultAchvLocksToRMS(), GameLogic.RMS_ACHV_LOCKS);
	}

	/**
	 * Pointer events go only to the grid; the soft key area check is done there too.
	 */
	public void pointerPressed(int x, int y) {
		achievementsView.pointerPressed(x, y);
	}
	
	public void pointerDragged(int x, int y) {
		achievementsView.pointerDragged(x, y);
	}
	
	public void pointerReleased(int x, int y) {
		achievementsView.pointerReleased(x, y);
	}

	/**
	 * Grid viewport with room for two rows of three icons, plus a scrollbar drawn just right of
	 * it. translateY is added to every icon's y when drawing and hit testing; 0 shows the first
	 * row at the top, and negative values scroll the content up.
	 */
	private class AchievementsView {
		
		private static final int ACHV_AMOUNT_IN_ROW = 3;
		private static final int ACHV_AMOUNT_IN_COL = 2;
		
		private Sprite cursorSprite;
		private Sprite achArrows;
		private Sprite achScrollUp;
		private Sprite achScrollMiddle;
		private Sprite achScrollDown;
		private Sprite achievementIconsSprite;
		private Sprite achievementCupSprite;
		private int x, y;
		private int width, height;
		private int hSpace, vSpace;
		/**
		 * Scroll offset in pixels. It moves by one row step (icon height + vSpace) on keys, or
		 * freely while dragging.
		 */
		private int translateY = 0;
		/**
		 * Selected id. It is not reset in init, so the selection and scroll survive leaving and
		 * re-entering the screen.
		 */
		private int cursorIndexPos = 0;
		/**
		 * Content height from the top of the first row to the bottom of the last row.
		 */
		private int achievementsHeight;
		/**
		 * Length of the scrollbar track between the two arrows.
		 */
		private int scrollLineHeight;
		/**
		 * Thumb length, rounded in initParams so the middle tiles fill it exactly.
		 */
		private int scrollHeight;
		/**
		 * Y of the previous pointer event, used to work out each drag step.
		 */
		private int lastPointedY;
		/**
		 * Dragging is tracked only from a press inside the grid, and only while the pointer stays
		 * inside.
		 */
		private boolean pointerInside = false;

		public AchievementsView() {
		}
		
		public void loadSprites() {
			cursorSprite = GameLogic.loadSprite(129);
			cursorSprite.setTransform(2);
			achArrows = GameLogic.loadSprite(154);
			achScrollUp = GameLogic.loadSprite(159);
			achScrollMiddle = GameLogic.loadSprite(158);
			achScrollDown = GameLogic.loadSprite(160);
			achievementIconsSprite = GameLogic.loadSprite(164);
			achievementCupSprite = GameLogic.loadSprite(153);
		}

		/**
		 * The leftover width is spread over the two gaps between three icons, and the leftover
		 * height goes into the one gap between two rows, so two rows exactly fill the view.
		 * Example: width 160, height 100, icon 40x40 gives hSpace (160 - 120) / 2 = 20 and vSpace
		 * 100 - 80 = 20.
		 */
		public void initParams() {
			int achievementFramesRowWidth = achievementIconsSprite.getWidth() * ACHV_AMOUNT_IN_ROW;
			int achievementFramesColWidth = achievementIconsSprite.getHeight() * ACHV_AMOUNT_IN_COL;
			hSpace = (width - achievementFramesRowWidth) / (ACHV_AMOUNT_IN_ROW - 1);
			vSpace = (height - achievementFramesColWidth) / (ACHV_AMOUNT_IN_COL - 1);
			
			// Id 28 is in row 9 (28 / 3), so with the example sizes this is 9 * 60 + 40 = 580.
			achievementsHeight = getAchievementY(ACHV_AMOUNT - 1) + achievementIconsSprite.getHeight();
			scrollLineHeight = height - achArrows.getHeight() * 2;		
			// Ceiling of content height over view height: 580 / 100 gives 5, plus 1 for the
			// remainder, so 6. With 10 pixel arrows the track is 80 and the thumb is 80 / 6 = 13.
			int proportion = achievementsHeight / height + ((achievementsHeight % height) == 0 ? 0 : 1);
			scrollHeight = scrollLineHeight / proportion;		
			int currScrollHeight = getUpAndDownScrollHeight();		
			// Makes the part between the end caps a whole number of middle tiles. With caps of 4 +
			// 4 and 3 pixel tiles, (13 - 8) % 3 = 2, so the thumb becomes 13 - 2 + 3 = 14. If the
			// thumb is no longer than the caps, the remainder is zero or negative and nothing
			// changes.
			int diff = ((scrollHeight - currScrollHeight) % achScrollMiddle.getHeight());
			if (diff > 0) {
				scrollHeight = (scrollHeight - diff) + achScrollMiddle.getHeight();
			}
		}

		private int getUpAndDownScrollHeight() {
			return achScrollUp.getHeight() + achScrollDown.getHeight();
		}
		
		/**
		 * Frees the same image ids loaded in loadSprites and drops the references; init loads them
		 * again.
		 */
		public void disposeSprites() {
			MainLogic.disposeImage(129);
			MainLogic.disposeImage(154);
			MainLogic.disposeImage(159);
			MainLogic.disposeImage(158);
			MainLogic.disposeImage(160);
			MainLogic.disposeImage(164);
			MainLogic.disposeImage(153);
			
			cursorSprite = null;
			achArrows = null;
			achScrollUp = null;
			achScrollMiddle = null;
			achScrollDown = null;
			achievementIconsSprite = null;
			achievementCupSprite = null;
		}
		
		/**
		 * The scrollbar is drawn before the clip so it is not cut off. Icons are then clipped to
		 * the grid's rows, from the grid's left edge across a full screen width, and shifted by
		 * translateY. The saved clip is restored at the end.
		 */
		public void draw(Graphics g) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			drawScrollbar(g);
			
			g.setClip(x, y, GameLogic.width, height);
			g.translate(g.getTranslateX(), translateY);
			
			// Locked icons show frame 0. Unlocked icons show their own frame, and unseen ones also
			// get the cup. A state digit outside the three states draws nothing.
			for (int i = 0; i < ACHV_AMOUNT; i++) {
				if (rmsAchvLocks[i] == ACHV_LOCKED_STATE) {
					achievementIconsSprite.setFrame(0);
					drawAchievement(g, i);
				} else if (rmsAchvLocks[i] == ACHV_UNLOCKED_UNSEEN_STATE) {
					setAchievementFrame(i);
					drawAchievement(g, i);
					drawAchievementStar(g);
				} else if (rmsAchvLocks[i] == ACHV_UNLOCKED_STATE) {
					setAchievementFrame(i);
					drawAchievement(g, i);
				}
			}
			
			// The cursor is drawn inside the same clip and offset, so it scrolls with its icon.
			drawCursor(g);	
			
			// Removes the vertical offset before the saved clip is restored.
			g.translate(g.getTranslateX(), -translateY);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			System.out.println("translateY=" + translateY);
		}

		/**
		 * Frame 0 is the locked icon. Id 4 uses frame 11, ids 5 to 10 use frames equal to their
		 * id, and ids from 11 on use id + 1, so up to 29.
		 */
		private void setAchievementFrame(int index) {
			switch (index) {
				case ACHV_DEFENDED_WORLD1:
					achievementIconsSprite.setFrame(1);
					break;
				case ACHV_DEFENDED_WORLD2:
					achievementIconsSprite.setFrame(2);
					break;
				case ACHV_DEFENDED_WORLD3:
					achievementIconsSprite.setFrame(3);
					break;
				case ACHV_LORD_OF_THE_LEVELS:
					achievementIconsSprite.setFrame(4);
					break;
				case ACHV_LORD_OF_THE_LORDS:
					achievementIconsSprite.setFrame(11);
					break;
				case ACHV_ORCS_KILLER:
					achievementIconsSprite.setFrame(5);
					break;
				case ACHV_SKELETONS_KILLER:
					achievementIconsSprite.setFrame(6);
					break;
				case ACHV_ELEMENTAL_KILLER:
					achievementIconsSprite.setFrame(7);
					break;
				case ACHV_WITCH_KILLER:
					achievementIconsSprite.setFrame(8);
					break;
				case ACHV_GHOST_KILLER:
					achievementIconsSprite.setFrame(9);
					break;
				case ACHV_DRAKE_KILLER:
					achievementIconsSprite.setFrame(10);
					break;
				case ACHV_BEAST_SLAYER:
					achievementIconsSprite.setFrame(12);
					break;
				case ACHV_YOU_SHALL_NOT_PASS:
					achievementIconsSprite.setFrame(13);
					break;
				case ACHV_GATE_KEEPER:
					achievementIconsSprite.setFrame(14);
					break;
				case ACHV_ENGENEERING_FREAK:
					achievementIconsSprite.setFrame(15);
					break;
				case ACHV_DRAGON_HATCHER:
					achievementIconsSprite.setFrame(16);
					break;
				case ACHV_KING_OF_THE_HILL:
					achievementIconsSprite.setFrame(17);
					break;
				case ACHV_I_HATE_ELVES:
					achievementIconsSprite.setFrame(18);
					break;
				case ACHV_MIND_OVER_MATTER:
					achievementIconsSprite.setFrame(19);
					break;
				case ACHV_MASS_OVER_MATTER:
					achievementIconsSprite.setFrame(20);
					break;
				case ACHV_UNITS_COLLECTOR:
					achievementIconsSprite.setFrame(21);
					break;
				case ACHV_GET_TO_KNOW_SHOPKEEPER:
					achievementIconsSprite.setFrame(22);
					break;
				case ACHV_ROCKET_FUEL:
					achievementIconsSprite.setFrame(23);
					break;
				case ACHV_COMBO_BREAKER:
					achievementIconsSprite.setFrame(24);
					break;
				case ACHV_SURVIVALIST1:
					achievementIconsSprite.setFrame(25);
					break;
				case ACHV_SURVIVALIST2:
					achievementIconsSprite.setFrame(26);
					break;
				case ACHV_SURVIVALIST3:
					achievementIconsSprite.setFrame(27);
					break;
				case ACHV_SURVIVALIST4:
					achievementIconsSprite.setFrame(28);
					break;
				case ACHV_SURVIVALIST5:
					achievementIconsSprite.setFrame(29);
					break;
			}
		}
		
		private void drawAchievement(Graphics g, int index) {		
			drawAchievement(g, achievementIconsSprite, index);
		}

		/**
		 * Only the grid origin and cell offsets are used here; the scroll comes from the Graphics
		 * translation set in draw.
		 */
		private void drawAchievement(Graphics g, Sprite sprite, int index) {		
			sprite.setPosition(getAchievementXFromTheFirst(index), getAchievementYFromTheFirst(index));
			sprite.paint(g);
		}
		
		private void drawAchievementStar(Graphics g) {
			drawAchievementStar(g, achievementIconsSprite);
		}

		/**
		 * Reads the icon's current position, so it must follow drawAchievement for the same id.
		 * The cup is aligned to the icon's bottom-right corner, inside the icon.
		 */
		private void drawAchievementStar(Graphics g, Sprite sprite) {		
			achievementCupSprite.setPosition(sprite.getX() + sprite.getWidth() - achievementCupSprite.getWidth(),
					sprite.getY() + sprite.getHeight() - achievementCupSprite.getHeight());	
			achievementCupSprite.paint(g);
		}
		
		/**
		 * Places the cursor at the selected icon's right edge, overlapping it by a quarter of the
		 * cursor width, and centres it vertically on the icon.
		 */
		private void drawCursor(Graphics g) {			
			cursorSprite.setPosition(getAchievementXFromTheFirst(cursorIndexPos) + achievementIconsSprite.getWidth()
					- cursorSprite.getWidth() / 4, getAchievementYFromTheFirst(cursorIndexPos) + achievementIconsSprite.getHeight()
					/ 2 - cursorSprite.getHeight() / 2);
			cursorSprite.paint(g);
		}
		
		private void drawScrollbar(Graphics g) {
			g.setColor(0xFF8F4400);
			g.drawLine(getScrollbarLineX(), y + achArrows.getHeight(), getScrollbarLineX(),
					getBottomSideY() - achArrows.getHeight());
			
			achArrows.setFrame(0);
			achArrows.setPosition(getRigthSideX(), y);
			achArrows.paint(g);
			
			achArrows.setFrame(1);
			// This leaves achArrows at the bottom arrow's position, and getCurrScrollY reads that
			// y, so it must stay before the thumb is placed.
			achArrows.setPosition(getRigthSideX(), getBottomSideY() - achArrows.getHeight() + 1);
			achArrows.paint(g);

			int currScrollY = getCurrScrollY();

			achScrollUp.setPosition(getRigthSideX() + getCenterXForScroll(achScrollUp), currScrollY);
			achScrollUp.paint(g);
			int currScrollHeight = getUpAndDownScrollHeight();
			// Adds middle tiles below the top cap until the cap, tile and cap total reaches
			// scrollHeight. The bottom cap then ends at the thumb top plus that total.
			for (int i = 0; currScrollHeight < scrollHeight; i++) {
				achScrollMiddle.setPosition(getRigthSideX() + getCenterXForScroll(achScrollMiddle),
						achScrollUp.getY() + achScrollUp.getHeight() + achScrollMiddle.getHeight() * i);
				achScrollMiddle.paint(g);
				currScrollHeight += achScrollMiddle.getHeight();
			}
			achScrollDown.setPosition(getRigthSideX() + getCenterXForScroll(achScrollDown), achScrollUp.getY() 
					+ currScrollHeight - achScrollDown.getHeight());
			achScrollDown.paint(g);
		}

		/**
		 * With no scroll, the thumb sits just below the up arrow. When the last achievement is
		 * selected or on screen, it rests on the bottom arrow. Otherwise it is centred at the
		 * content fraction shown in the viewport's middle. Example: translateY -120, height 100,
		 * track 80, content 580 gives 80 * 170 / 580 = 23, so the top is y + 10 + 23 - 7.
		 */
		private int getCurrScrollY() {
			int currScrollY = y + achArrows.getHeight();
			if (isLastAchievementSelected() || isLastAchievementVisible()) {
				currScrollY = achArrows.getY() - scrollHeight;
			} else if (translateY < 0) {
				int scrollCenterY = scrollLineHeight * (-translateY + height / 2)/ achievementsHeight;
				currScrollY += scrollCenterY - scrollHeight / 2;
			}
			return currScrollY;
		}

		private boolean isLastAchievementSelected() {
			return cursorIndexPos == ACHV_AMOUNT - 1;
		}

		private boolean isLastAchievementVisible() {
			return isAchievementVisible(ACHV_AMOUNT - 1);
		}

		private int getCenterXForScroll(Sprite scrollPart) {
			return (achArrows.getWidth() - scrollPart.getWidth()) / 2;
		}

		private int getScrollbarLineX() {
			return getRigthSideX() + achArrows.getWidth() / 2;
		}
		
		/**
		 * Column times (icon width + hSpace), relative to the grid's left edge. Example: id 5 is
		 * column 2, so 2 * (40 + 20) = 120.
		 */
		private int getAchievementX(int index) {
			return (index % ACHV_AMOUNT_IN_ROW) * achievementIconsSprite.getWidth()
					+ (index % ACHV_AMOUNT_IN_ROW) * hSpace;
		}

		private int getAchievementXFromTheFirst(int index) {
			return x + getAchievementX(index);
		}

		/**
		 * Row times (icon height + vSpace), without scroll. Example: id 5 is row 1, so 60.
		 */
		private int getAchievementY(int index) {
			return (index / ACHV_AMOUNT_IN_ROW) * achievementIconsSprite.getHeight() 
					+ (index / ACHV_AMOUNT_IN_ROW) * vSpace;
		}

		private int getAchievementYFromTheFirst(int index) {
			return y + getAchievementY(index);
		}

		/**
		 * The selection is marked as seen before it moves, so the cup disappears once the player
		 * navigates away. If the view sits on a row step and the selection is on screen, the
		 * cursor moves and the view scrolls one row if needed. Otherwise the key only snaps the
		 * scroll to the rows around the cursor. The text is reloaded after every key.
		 */
		public void keyPressed(int key) {	
			if (isUnlockedUnseen(cursorIndexPos)) {
				unlockAchvLocksToRMS(cursorIndexPos);
			}
			switch (key) {
				case 9:
				case MainScreen.KEY_UP:
					if (isTranslateYValid()) {
						// This is true only from index 3 on, so the cursor is not in the top row.
						if (cursorIndexPos - ACHV_AMOUNT_IN_ROW + 1 > 0) {
							cursorIndexPos -= ACHV_AMOUNT_IN_ROW;
							updateTranslateForUp();
						}
					} else {
						updateInvalidTranslateForUp();
					}
					break;
				case 11:
				case MainScreen.KEY_LEFT:
					if (isTranslateYValid()) {
						if (cursorIndexPos > 0) {					
								cursorIndexPos--;
								updateTranslateForUp();
						}
					} else {
						updateInvalidTranslateForUp();
					}
					break;
				case 13:
				case MainScreen.KEY_RIGHT:
					if (isTranslateYValid()) {
						if (cursorIndexPos + 1 < ACHV_AMOUNT) {
							cursorIndexPos++;
							updateTranslateForDown();
						}
					} else {
						updateInvalidTranslateForDown();
					}
					break;
				case 15:
				case MainScreen.KEY_DOWN:
					if (isTranslateYValid()) {
						if (cursorIndexPos + ACHV_AMOUNT_IN_ROW < ACHV_AMOUNT) {
							cursorIndexPos += ACHV_AMOUNT_IN_ROW;
							updateTranslateForDown();
						} else if (cursorIndexPos + 1 < ACHV_AMOUNT && ACHV_AMOUNT - cursorIndexPos >= ACHV_AMOUNT_IN_ROW) {
							cursorIndexPos = ACHV_AMOUNT - 1;
							updateTranslateForDown();
						}
					} else {
						updateInvalidTranslateForDown();
					}
					break;
			}
			reloadAchievementTitle(achievementsView.getCursorIndexPos());
			reloadAchievementDesc(achievementsView.getCursorIndexPos());
		}

		/**
		 * True when the selection is on screen and the offset is a whole number of row steps, such
		 * as 0, -60 or -120 with a step of 60. A drag can leave the offset between them.
		 */
		private boolean isTranslateYValid() {
			return isSelectedAchievementVisible() && (translateY % getAchievementFrameWithVSpaceHeight()) == 0;
		}
		
		/**
		 * Puts the cursor's row at the top. In the last row (ACHV_AMOUNT / 3 = 9) it shifts one
		 * row back so two rows still show. Example: cursor 28 gives -540 + 60 = -480.
		 */
		private void updateInvalidTranslateForUp() {
			int h = getAchievementFrameWithVSpaceHeight();
			translateY = -(cursorIndexPos / ACHV_AMOUNT_IN_ROW) * h;
			if (cursorIndexPos / ACHV_AMOUNT_IN_ROW == ACHV_AMOUNT / ACHV_AMOUNT_IN_ROW) {
				translateY += h;
			}
		}

		/**
		 * Puts the cursor's row at the bottom, with the row above it at the top. Row 0 stays at 0.
		 * Example: cursor 7 gives -120 + 60 = -60, showing rows 1 and 2.
		 */
		private void updateInvalidTranslateForDown() {
			int h = getAchievementFrameWithVSpaceHeight();
			translateY = -(cursorIndexPos / ACHV_AMOUNT_IN_ROW) * h + h;
			if (cursorIndexPos / ACHV_AMOUNT_IN_ROW == 0) {
				translateY -= h;
			}
		}

		/**
		 * Scrolls one row step only when the newly selected icon has left the viewport.
		 */
		private void updateTranslateForUp() {
			if (!isSelectedAchievementVisible()) {
				translateY += getAchievementFrameWithVSpaceHeight();
			}
		}
		
		private void updateTranslateForDown() {
			if (!isSelectedAchievementVisible()) {
				translateY -= getAchievementFrameWithVSpaceHeight();
			}
		}
		
		private boolean isSelectedAchievementVisible() {
			return isAchievementVisible(cursorIndexPos);
		}

		/**
		 * Checks only the icon's top edge against 0..height, both ends included. Example: height
		 * 100, step 60 and no scroll puts row 1 at 60 (visible) and row 2 at 120 (not visible).
		 */
		private boolean isAchievementVisible(int indexPos) {
			int shift = translateY + getAchievementY(indexPos);
			return shift >= 0 && shift <= height;
		}
		
		private int getAchievementFrameWithVSpaceHeight() {
			return achievementIconsSprite.getHeight() + vSpace;
		}
		
		public void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		private int getRigthSideX() {
			return x + width;
		}

		private int getBottomSideY() {
			return y + height;
		}
		
		public int getX() {
			return x;
		}
		
		public int getY() {
			return y;
		}
		
		public int getWidth() {
			return width;
		}
		
		public int getHeight() {
			return height;
		}

		public int getCursorIndexPos() {
			return cursorIndexPos;
		}

		/**
		 * Hit testing adds translateY to match where the icons are drawn. A press inside the grid
		 * but between icons only starts a drag. A press outside the grid in the soft key area
		 * leaves the screen.
		 */
		public void pointerPressed(int px, int py) {
			if (isUnlockedUnseen(cursorIndexPos)) {
				unlockAchvLocksToRMS(cursorIndexPos);
			}
			if (isInside(px, py)) {
				lastPointedY= py;
				pointerInside = true;
				for (int i = 0; i < ACHV_AMOUNT; i++) {
					int ax = getAchievementXFromTheFirst(i);
					int ay = getAchievementYFromTheFirst(i) + translateY;
					if (px >= ax && px < ax + achievementIconsSprite.getWidth()
							&& py >= ay && py < ay + achievementIconsSprite.getHeight()) {
						cursorIndexPos = i;
						reloadAchievementTitle(achievementsView.getCursorIndexPos());
						reloadAchievementDesc(achievementsView.getCursorIndexPos());
						break;
					}
				}
			} else {
				if (GameLogic.isSoft2Area(px, py)){
					gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_CONTINUE, 2, false);
				}				
			}
		}
		
		/**
		 * The drag step is applied only if the new offset stays within the canBeDragged bounds.
		 * lastPointedY moves either way, so a rejected step is dropped and not carried into the
		 * next one. Leaving the grid stops tracking until the next press inside it.
		 */
		public void pointerDragged(int px, int py) {
			if (pointerInside) {
				if (isInside(px, py)) {
					int inc = py - lastPointedY;
					if (canBeDragged(inc)) {
						translateY += inc;
					}
					lastPointedY = py;
				} else {
					pointerInside = false;
				}
			}
		}
		
		/**
		 * Applies the last step and ends the drag.
		 */
		public void pointerReleased(int px, int py) {
			if (pointerInside) {
				if (isInside(px, py)) {
					int inc = py - lastPointedY;
					if (canBeDragged(inc)) {
						translateY += inc;
					}
					pointerInside = false;
				}
			}
		}

		private boolean isInside(int px, int py) {
			// Half-open rectangle: the right and bottom edges lie outside.
			return px >= x & px < x + width & py >= y & py < y + height;
		}

		/**
		 * The offset must stay between 0 and the last row's y less one row step. With the example
		 * sizes that is -540 + 40 + 20 = -480, where rows 8 and 9 fill the view, the same offset
		 * the key snapping gives for the last row.
		 */
		private boolean canBeDragged(int inc) {
			return 
					translateY + inc <= 0 
					&& translateY + inc >= -getAchievementY(ACHV_AMOUNT - 1) + achievementIconsSprite.getHeight() + vSpace;		  
		}
		
	}
}
