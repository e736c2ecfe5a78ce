/*
 * Runs the step-by-step help overlays for the world map, a game level and the shop. An init method
 * fills three parallel tables: page texts, cursor positions and presentation types (large paper,
 * paper with the animated guide man, or paper with the guide woman). It then loads sprites, lays
 * out the paper, text container and cursor, and turns handling on. While handling is on, draw
 * renders the current page and key or pointer input either scrolls the text or advances through
 * nextStep. After the last group, nextStep frees the sprites and records completion, either in the
 * record store or in the shop manager.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.ui.Sprite;

import javax.microedition.lcdui.Graphics;

public class Tutorial {	
	private Sprite cursor;
	/**
	 * Indexed as [group][page]; each entry is either empty, meaning no cursor on that page, or {x,
	 * y} for the cursor sprite.
	 */
	private int[][][] tutorialArrowPositions;
	private String[][] tutorialTexts;
	/**
	 * One presentation type per group; its length is the group count that isTutorialFinished
	 * compares against.
	 */
	private int[] tutorialTypes;
	/**
	 * Which tutorial is running; updateTutorialRMS uses it to pick the completion flag to write.
	 */
	private int currTutorial;
	/**
	 * Page within the current group, reset to 0 whenever the group index advances.
	 */
	private int currTutorialTextIndex;
	private int currTutorialTypeIndex;
	private int currTutorialType;	
	
	/**
	 * While false, draw renders nothing and keyPressed and pointerPressed do not advance.
	 */
	private boolean tutorialHandling;
	/**
	 * True means the tutorial is still pending: it is set when the stored value equals the default
	 * 1, and cleared with 0 saved once the tutorial completes.
	 */
	private boolean worldMapTutorialRMS;
	private boolean gameTutorialRMS;
	private boolean shopTutorialRMS;
	/**
	 * When false, every advance also turns handling off, so each page stays hidden until a caller
	 * calls setTutorialHandling(true) again.
	 */
	private boolean directNextStep;
	
	private int rackSpriteRightX;
	private int rackSpriteLeftX;
	/**
	 * Read by setSpritesPositions to place the guide woman, so the shop init methods store it
	 * before calling initTutorial.
	 */
	private int boardSpriteY;
	private int boardSpriteHeight;
	
	/**
	 * Type codes stored in tutorialTypes; they select the paper size and which guide sprite is
	 * drawn.
	 */
	private final int TUTORIAL_TYPE_LARGE = 0;
	private final int TUTORIAL_TYPE_MAN = 1;
	private final int TUTORIAL_TYPE_WOMAN = 2;
	
	private final int WORLD_MAP_TUTORIAL = 0;
	private final int GAME_TUTORIAL = 1;
	private final int SHOP_TUTORIAL = 2;
	private final int SHOP_TIP_TUTORIAL = 3;
		
	private GameLogic gameLogic;
	
	private FramedPaper paper;
	
	//guide man sprites
	private Sprite guideMan;
	private int currGuideManAnimFrame;
	private Sprite guideManMouth;
	/**
	 * Mouth sprite frame for each of the ten animation steps.
	 */
	private int[] guideManMouthAnimFrames;
	private Sprite guideManEyebrows;
	/**
	 * Vertical pixel deltas applied to the eyebrows on each step change; they sum to 0, so one
	 * full cycle returns the eyebrows to their starting height.
	 */
	private int[] guideManEyebrowsAnimFrames;
	//guide woman
	private Sprite guideWoman;
	
	//containers
	private Container text;
	
	
	
	/**
	 * The text container starts at full screen size; updateText resizes and repositions it for
	 * each page.
	 */
	public Tutorial(GameLogic gameLogic) {
		this.gameLogic = gameLogic;
		paper = new FramedPaper();
		
		text = new Container(MainLogic.width,
				MainLogic.height,
				154);
		FramedPaper.setContainerParams(text);
		
		guideManMouthAnimFrames = new int[] {0,1,2,1,0,2,1,0,1,0}; 
		guideManEyebrowsAnimFrames = new int[] {1,1,1,-1,-1,-2,0,1,-1,1};
	}
	
	public void initWorldMapTutorial() {	
		String[] largeTutorials = new String[] {
				MainLogic.strings[172] };
		int[][] largeTutorialsArrowPositions = new int[][] { 
				new int[] { } };
		
		String[] smallTutorialsWithMan = new String[] {
				MainLogic.strings[291] };
		int[][] smallTutorialsWithWomanArrowPositions = new int[][] { 
				new int[] { } };
		
		setTutorialTexts(new String[][] {largeTutorials, smallTutorialsWithMan});
		setTutorialCursorPositions(new int[][][] {largeTutorialsArrowPositions, smallTutorialsWithWomanArrowPositions});
		// Two groups with one page each: a large page first, then a guide-man page.
		setTutorialTypes(new int[] {TUTORIAL_TYPE_LARGE, TUTORIAL_TYPE_MAN});
		setDirectNextStep(true);
		// loadSprites uses only this argument, so it names the guide sprite needed by any group;
		// the large type needs only the paper and cursor, which are always loaded.
		initTutorial(WORLD_MAP_TUTORIAL, TUTORIAL_TYPE_MAN);
	}
	
	public void initGameTutorial() {
		String[] smallTutorialsWithMan = new String[] {
				MainLogic.strings[177],
				MainLogic.strings[174],
				MainLogic.strings[175],
				MainLogic.strings[176]};
		// Every page except the first points the cursor at a spot computed from screen size, e.g.
		// x = width/3 and y = height minus 6/7 of the pasekUI sprite height.
		int[][] smallTutorialsWithManArrowPositions = new int[][] { 
				new int[] { },
				new int[] {GameLogic.width/3,
						GameLogic.height - ((GameTemplate.pasekUI.getHeight() * 6) / 7) },
				new int[] {(GameLogic.width * 7) / 11,
						(GameLogic.height * 3) / 7 },
				new int[] {GameLogic.width/3,
						GameLogic.height - ((GameTemplate.pasekUI.getHeight() * 6) / 7) } };
		
		setTutorialTexts(new String[][] {smallTutorialsWithMan});
		setTutorialCursorPositions(new int[][][] {smallTutorialsWithManArrowPositions});
		setTutorialTypes(new int[] {TUTORIAL_TYPE_MAN});
		// Each page hides the tutorial when advanced, so the caller re-enables handling to show
		// the next page.
		setDirectNextStep(false);
		initTutorial(GAME_TUTORIAL, TUTORIAL_TYPE_MAN);
	}

	public void initShopTutorial(int rackSpriteRightX, int rackSpriteLeftX, int boardSpriteY, int boardSpriteHeight) {
		String[] largeTutorials = new String[] {
				MainLogic.strings[279] };
		int[][] largeTutorialsArrowPositions = new int[][] { 
				new int[] { } };
		
		setTutorialTexts(new String[][] {largeTutorials});
		setTutorialCursorPositions(new int[][][] {largeTutorialsArrowPositions});
		setTutorialTypes(new int[] {TUTORIAL_TYPE_LARGE});
		setDirectNextStep(true);
		// Stored before initTutorial, which positions the guide woman from boardSpriteY.
		this.rackSpriteRightX = rackSpriteRightX;
		this.rackSpriteLeftX = rackSpriteLeftX;
		this.boardSpriteY = boardSpriteY;
		this.boardSpriteHeight = boardSpriteHeight;
		
		initTutorial(SHOP_TUTORIAL, TUTORIAL_TYPE_WOMAN);
	}
	
	public void initShopTipTutorial(String tip, int rackSpriteRightX, int rackSpriteLeftX, int boardSpriteY, int boardSpriteHeight) {
		String[] smallTutorialsWithWoman = new String[] {
				tip };
		int[][] smallTutorialsWithWomanArrowPositions = new int[][] { 
				new int[] { } };
		
		setTutorialTexts(new String[][] {smallTutorialsWithWoman});
		setTutorialCursorPositions(new int[][][] {smallTutorialsWithWomanArrowPositions});
		setTutorialTypes(new int[] {TUTORIAL_TYPE_WOMAN});
		setDirectNextStep(true);
		this.rackSpriteRightX = rackSpriteRightX;
		this.rackSpriteLeftX = rackSpriteLeftX;
		this.boardSpriteY = boardSpriteY;
		this.boardSpriteHeight = boardSpriteHeight;
		
		initTutorial(SHOP_TIP_TUTORIAL, TUTORIAL_TYPE_WOMAN);
	}
		
	/**
	 * Order matters: the type must be known before positioning, the paper must be positioned
	 * before updateText derives the text box from it, and handling is enabled last.
	 */
	private void initTutorial(int tutorial, int tutorialType) {
		GameLogic.setMenuScrollbarColor();
		
		setCurrTutorial(tutorial);
		currTutorialTextIndex = 0;
		currTutorialTypeIndex = 0;
		updateCurrTutorialType();
		
		loadSprites(tutorialType);
		setSpritesPositions();
		
		updateText();
		updateCursorPosition();
		
		setTutorialHandling(true);
	}
	
	public void draw(Graphics g) {
		if (isTutorialHandling()) {
			GameLogic.setMenuScrollbarColor();
			
			switch (currTutorialType) {
				case TUTORIAL_TYPE_LARGE:
					paper.drawWideHighFramedPaper(g);
					break;
				case TUTORIAL_TYPE_MAN:
					paper.drawNarrowMediumFramedPaper(g);
					drawGuideManSprites(g);
					break;
				case TUTORIAL_TYPE_WOMAN:
					paper.drawNarrowMediumFramedPaper(g);					
					guideWoman.paint(g);
					break;
			}			
			
			text.setPosition(text.getX(), text.getY());
			text.draw(g);
			// Pages with an empty position entry draw no cursor.
			if (isTutorialCursorPresent()) {
				cursor.paint(g);
			}
			GameLogic.drawEnterIcon(g);
		}
	}
	
	/**
	 * Advances the mouth animation one step only when MainLogic.counter % 4 == 3: counter 7 gives
	 * (3+1)/4 = 1, while counter 5 gives 2/4 = 0. The result wraps modulo the ten-entry frame
	 * table.
	 */
	public void drawGuideManSprites(Graphics g) {
		guideMan.paint(g);
		
		int tempCurrAnimFrame;
		tempCurrAnimFrame = (int)((currGuideManAnimFrame + ((MainLogic.counter % 4) + 1)/4) % (guideManMouthAnimFrames.length));
		guideManMouth.setFrame(guideManMouthAnimFrames[tempCurrAnimFrame]);
		guideManMouth.paint(g);
		
		// The eyebrows move relative to their current position, so a delta is applied only on the
		// call where the step actually changes; otherwise repeated draws would accumulate offsets.
		if (currGuideManAnimFrame != tempCurrAnimFrame) {
			guideManEyebrows.setPosition(guideManEyebrows.getX(),
					guideManEyebrows.getY() + guideManEyebrowsAnimFrames[tempCurrAnimFrame]);
		}
		guideManEyebrows.paint(g);
		
		currGuideManAnimFrame = tempCurrAnimFrame;
	}	
	
	/**
	 * Returns 0 for a type code outside the three known ones.
	 */
	private int getCurrFrameWidth() {
		int currFrameWidth = 0;
		switch(currTutorialType) {
			case TUTORIAL_TYPE_LARGE:
				currFrameWidth = paper.getWideFrameWidth();
				break;
			case TUTORIAL_TYPE_MAN:
			case TUTORIAL_TYPE_WOMAN:
				currFrameWidth = paper.getNarrowFrameWidth();
				break;
		}
		return currFrameWidth;
	}
	private int getCurrFrameHeight() {
		int currFrameHeight = 0;
		switch(currTutorialType) {
			case TUTORIAL_TYPE_LARGE:
				currFrameHeight = paper.getHighFrameHeight();
				break;
			case TUTORIAL_TYPE_MAN:
			case TUTORIAL_TYPE_WOMAN:
				currFrameHeight = paper.getMediumFrameHeight();
				break;
		}
		return currFrameHeight;
	}
	
	/**
	 * The paper and cursor are loaded for every tutorial; the guide sprites are loaded per type.
	 */
	private void loadSprites(int tutorialType) {
		paper.loadSprites();
		
		cursor = GameLogic.loadSprite(276);
		
		switch (tutorialType) {
			case TUTORIAL_TYPE_LARGE:
				//do nothing
				break;
			case TUTORIAL_TYPE_MAN:
				loadGuideManSprites();
				break;
			case TUTORIAL_TYPE_WOMAN:
				guideWoman = GameLogic.loadSprite(27);
				break;
		}
	}
	
	/**
	 * Lets a caller show the guide man outside a tutorial; it pairs with disposeGuideManSprites.
	 */
	public void initGuideManSprites() {
		loadGuideManSprites();
		setGuideMainSpritesPositions();
	}
	
	private void loadGuideManSprites() {
		guideMan = GameLogic.loadSprite(37);		
		guideManMouth = GameLogic.loadSprite(43);
		guideManEyebrows = GameLogic.loadSprite(140);
	}
	
	private void setSpritesPositions() {
		switch (currTutorialType) {
			case TUTORIAL_TYPE_LARGE:
				paper.setFramePosition((MainLogic.width - getCurrFrameWidth()) / 2, 
						(MainLogic.height - getCurrFrameHeight()) / 2);
				
				break;
			case TUTORIAL_TYPE_MAN:
				// Paper sits at the left edge with its bottom at 7/8 of the screen height.
				paper.setFramePosition(
						0,
						((MainLogic.height * 7) / 8) - paper.getMediumFrameHeight());
				
				//guide man position
				setGuideMainSpritesPositions();
				break;			
			case TUTORIAL_TYPE_WOMAN:
				// Paper is placed three quarters of the way down the free vertical space; the
				// woman is right-aligned, and her bottom is 12/167 of her height below
				// boardSpriteY.
				paper.setFramePosition(
						0,
						((MainLogic.height - getCurrFrameHeight()) * 3) / 4);
				
				guideWoman.setPosition(
						MainLogic.width - guideWoman.getWidth(),
						boardSpriteY + ((12 * guideWoman.getHeight())/167) - guideWoman.getHeight());
				break;
		}
	}	
	/**
	 * The man is bottom-aligned with one sixth of his width past the right edge. Mouth and
	 * eyebrows are offset by fractions of his size, e.g. a 96x99 figure puts the mouth 9,30 px and
	 * the eyebrows 12,9 px in from his corner.
	 */
	private void setGuideMainSpritesPositions() {		
		guideMan.setPosition(
				MainLogic.width - ((guideMan.getWidth() * 5)/6),
				(MainLogic.height - guideMan.getHeight()));
		
		guideManMouth.setPosition(
				guideMan.getX() + ((guideMan.getWidth() * 9)/96),
				guideMan.getY() + ((guideMan.getHeight() * 30)/99));
		guideManEyebrows.setPosition(
				guideMan.getX() + ((guideMan.getWidth() * 12)/96),
				guideMan.getY() + ((guideMan.getHeight() * 9)/99));
		
		// Resets the step so eyebrow offsets restart from the freshly set position.
		currGuideManAnimFrame = 0;
	}
	
	/**
	 * Restores the scrollbar colour set in initTutorial and frees every tutorial image regardless
	 * of which type was loaded.
	 */
	private void disposeSprites() {
		GameLogic.setDefaultScrollbarColor();
		
		paper.disposeSprites();
		
		MainLogic.disposeImage(276);
		MainLogic.disposeImage(27);
		cursor = null;
		guideWoman = null;		
		disposeGuideManSprites();		
	}
	public void disposeGuideManSprites() {
		MainLogic.disposeImage(37);
		MainLogic.disposeImage(43);
		MainLogic.disposeImage(140);
		
		guideMan = null;		
		guideManMouth = null;
		guideManEyebrows = null;
	}
	
	/**
	 * Scroll-style keys go to the text container; the advance keys move to the next page.
	 */
	public void keyPressed(int key) {
		if (isTutorialHandling()) {
			switch (key) {
				case 9:
				case 15:
				case MainScreen.KEY_UP:
				case MainScreen.KEY_DOWN:
					text.keyPressed(key);
					break;
				case 12:
				case MainScreen.KEY_SOFT1:
				case MainScreen.KEY_FIRE:
					nextStep();
					break;
			}
		}
	}
	
	/**
	 * World map example: types {LARGE, MAN} with one page each. The first advance takes the page
	 * index to 1, which equals the group length, so the group index becomes 1, the type becomes
	 * MAN and the layout is redone. The second advance takes the group index to 2, which equals
	 * the type count, so the tutorial finishes.
	 */
	private void nextStep() {
		if (!isDirectNextStep()) {
			setTutorialHandling(false);
		}
		currTutorialTextIndex++;
		// Repositioning happens only when another group exists, because updateCurrTutorialType
		// would read past the end of tutorialTypes.
		if (tutorialTexts[currTutorialTypeIndex].length == currTutorialTextIndex) {
			currTutorialTypeIndex++;
			currTutorialTextIndex = 0;
			if (!isTutorialFinished()) {
				updateCurrTutorialType();
				setSpritesPositions();
			}
		}
		// On finish, sprites are released and completion recorded; otherwise the text and cursor
		// are refreshed for the new page.
		if (isTutorialFinished()) {
			disposeSprites();
			updateTutorialRMS();
		} else {
			updateText();
			updateCursorPosition();
		}		
	}
	
	public boolean isTutorialFinished() {
		return (tutorialTypes.length == currTutorialTypeIndex);
	}
	
	/**
	 * Valid only while the tutorial is unfinished, since it indexes with the current group and
	 * page.
	 */
	private boolean isTutorialCursorPresent() {
		return (tutorialArrowPositions[currTutorialTypeIndex][currTutorialTextIndex].length > 0);
	}
	
	private void updateTutorialRMS() {
		//update RMS
		switch (currTutorial) {
			case WORLD_MAP_TUTORIAL:
				setWorldMapTutorial(false);
				saveWorldMapTutorialToRMS();
				break;
			case GAME_TUTORIAL:
				setGameTutorial(false);
				saveGameTutorialToRMS();
				break;
			case SHOP_TUTORIAL:
				setShopTutorial(false);
				saveShopTutorialToRMS();
				break;
			// The shop tip has no record-store flag; its completion is recorded in the shop
			// manager instead.
			case SHOP_TIP_TUTORIAL:
				gameLogic.getShopManager().setTipShown(true);
				break;
		}
	}
	
	public void pointerPressed(int x, int y) {
		// The text container receives every press, even while handling is off; advancing requires
		// both handling and a press in the soft-key area.
		text.pointerPressed(x, y);
		if (isTutorialHandling() && GameLogic.isSoft1Area(x,y)) {
			nextStep();
		}
	}
	
	public void pointerReleased(int x, int y) {
		text.pointerReleased(x, y);
	}
	
	public void pointerDragged(int x, int y) {
		text.pointerDragged(x, y);
	}
	
	
	//RMS functions
	private static int getDefaultTutorialToRMS() {
		// Stored value meaning the tutorial is pending; any other stored value, e.g. 0, loads as
		// completed.
		return 1;
	}
	
	public static int getDefaultWorldMapTutorialToRMS() {
		return getDefaultTutorialToRMS();
	}
	
	public void loadWorldMapTutorialFromRMS() {
		int result = gameLogic.getGData().loadAsInt(GameLogic.RMS_WORLD_MAP_TUTORIAL);
		
		setWorldMapTutorial((result == getDefaultWorldMapTutorialToRMS()));
	}
	
	/**
	 * Writes 1 while pending and 0 once completed.
	 */
	private void saveWorldMapTutorialToRMS() {
		gameLogic.getGData().save(
				worldMapTutorialRMS ? getDefaultWorldMapTutorialToRMS() : 0,
						GameLogic.RMS_WORLD_MAP_TUTORIAL);
	}
	
	public static int getDefaultGameTutorialToRMS() {
		return getDefaultTutorialToRMS();
	}
	
	public void loadGameTutorialFromRMS() {
		int result = gameLogic.getGData().loadAsInt(GameLogic.RMS_GAME_TUTORIAL);
		
		setGameTutorial((result == getDefaultGameTutorialToRMS()));
	}
	
	private void saveGameTutorialToRMS() {
		gameLogic.getGData().save(
				gameTutorialRMS ? getDefaultGameTutorialToRMS() : 0,
						GameLogic.RMS_GAME_TUTORIAL);
	}
	
	public static int getDefaultShopTutorialToRMS() {
		return getDefaultTutorialToRMS();
	}
	
	public void loadShopTutorialFromRMS() {	
		int result = gameLogic.getGData().loadAsInt(GameLogic.RMS_SHOP_TUTORIAL);
		
		setShopTutorial((result == getDefaultShopTutorialToRMS()));
	}

	private void saveShopTutorialToRMS() {
		gameLogic.getGData().save(
				shopTutorialRMS ? getDefaultShopTutorialToRMS() : 0, 
						GameLogic.RMS_SHOP_TUTORIAL);
	}
	
	
	//getters / setters / other functions
	private void updateText() {
		//update text x,y position
		int textX = paper.getPaperX() + paper.getHorizontalPaperMargin();
		// Text is inset by the paper margins on every side, so its width is the paper width minus
		// twice the horizontal margin, and the same holds vertically.
		int textY = paper.getPaperY() + paper.getVerticalPaperMargin();
		
		
		int textWidth;
		int textHeight;
		
		if (currTutorialType == TUTORIAL_TYPE_LARGE) {
			textWidth = paper.getWidePaperWidth() - (paper.getHorizontalPaperMargin() * 2);
			textHeight = paper.getHighPaperHeight() - (paper.getVerticalPaperMargin() * 2);
		} else {
			textWidth = paper.getNarrowPaperWidth() - (paper.getHorizontalPaperMargin() * 2);
			textHeight = paper.getMediumPaperHeight() - (paper.getVerticalPaperMargin() * 2);
		}
		
		//update text width & height
		if (currTutorialType == TUTORIAL_TYPE_LARGE) {
			text.setSize(textWidth, textHeight);
		} else {
			text.setSize(textWidth, textHeight);
		}
		
		//updateContainer Text position 		
		text.setPosition(textX, textY);
		text.setText(
				tutorialTexts[currTutorialTypeIndex][currTutorialTextIndex], 
				null,
				1,
				gameLogic.getSystemFont(),
				null,
				4);
	}
	
	/**
	 * Leaves the cursor where it was on pages without a position; draw skips it there.
	 */
	private void updateCursorPosition() {
		if (isTutorialCursorPresent()) {
			cursor.setPosition(
				tutorialArrowPositions[currTutorialTypeIndex][currTutorialTextIndex][0],
				tutorialArrowPositions[currTutorialTypeIndex][currTutorialTextIndex][1]);
		}
	}
	
	private void updateCurrTutorialType() {
		currTutorialType = tutorialTypes[currTutorialTypeIndex];
	}
	
	private void setCurrTutorial(int currTutorial) {
		this.currTutorial = currTutorial;
	}
	
	private void setTutorialTexts(String[][] tutorialTexts) {
		this.tutorialTexts = tutorialTexts;
	}

	private void setTutorialCursorPositions(int[][][] tutorialCursorPositions) {
		this.tutorialArrowPositions = tutorialCursorPositions;
	}
	
	private void setTutorialTypes(int[] tutorialTypes) {
		this.tutorialTypes = tutorialTypes;
	}
	
	private void setWorldMapTutorial(boolean worldMapTutorial) {
		worldMapTutorialRMS = worldMapTutorial;
	}
	
	public boolean isWorldMapTutorial() {
		return worldMapTutorialRMS;
	}
	
	private void setGameTutorial(boolean gameTutorial) {
		gameTutorialRMS = gameTutorial;
	}
	
	public boolean isGameTutorial() {
		return gameTutorialRMS;
	}
	
	private void setShopTutorial(boolean shopTutorial) {
		shopTutorialRMS = shopTutorial;
	}
	
	public boolean isShopTutorial() {
		return shopTutorialRMS;
	}
	
	private void setDirectNextStep(boolean directNextStep) {
		this.directNextStep = directNextStep;
	}
	
	private boolean isDirectNextStep() {
		return directNextStep;
	}
	
	public void setTutorialHandling(boolean tutorialHandling) {
		this.tutorialHandling = tutorialHandling;
	}
	
	public boolean isTutorialHandling() {
		return tutorialHandling;
	}
	
	/**
	 * Flattened page number across groups, e.g. group sizes {1, 1} with group index 1 and page 0
	 * give 1 + 0 = 1.
	 */
	public int getCurrTutorialIndex() {
		int tutorialIndex = 0;
		
		for (int i = 0; i < currTutorialTypeIndex; i++) {
			tutorialIndex += tutorialTexts[i].length;
		}
		
		return (currTutorialTextIndex + tutorialIndex);
	}
	
	/**
	 * Marks all three tutorials pending again, both in memory and in the record store.
	 */
	public void resetTutorialParams() {
		setWorldMapTutorial(true);
		setGameTutorial(true);
		setShopTutorial(true);
		gameLogic.getGData().save(getDefaultWorldMapTutorialToRMS(), GameLogic.RMS_WORLD_MAP_TUTORIAL);
		gameLogic.getGData().save(getDefaultGameTutorialToRMS(), GameLogic.RMS_GAME_TUTORIAL);
		gameLogic.getGData().save(getDefaultShopTutorialToRMS(), GameLogic.RMS_SHOP_TUTORIAL);
	}

}
