package com.lannolor.fantasydefense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.IData;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.SandboxRunner;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.Highscores;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main menu's side screens: highscores, achievements, settings, reset, help and the cheat. */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class MenusTest {

	/** The main menu's rows, by y on the 320x480 screen. */
	private static final int PLAY = 133, HELP = 163, SETTINGS = 193, HIGHSCORES = 223;
	/** The colour of the star that marks the player's highscore row. */
	private static final int STAR = 0xFFF0C828;

	/** A menu label given less height than its wrapped lines need grows back to them. */
	@Test
	public void menuLabelKeepsTheHeightOfItsLines() {
		new Host(null).until(13, -2, 30);
		FontWrapper font = new FontWrapper("en");
		FontWrapperTextLabel label = new FontWrapperTextLabel("ONE TWO THREE", font, 100);
		label.setSize(font.stringWidth("THREE "), -1);
		int lines = label.getHeight();
		label.setSize(-1, 100);
		label.setSize(-1, 5);
		assertEquals(lines, label.getHeight());
	}

	/** On a screen narrower than 24 frame tiles the wide frame is fitted inside the screen. */
	@Test
	@Config(qualifiers = "w300dp-h480dp-port-mdpi")
	public void wideFrameFitsANarrowScreen() {
		new Host(null).until(13, -2, 30);
		FramedPaper paper = new FramedPaper();
		paper.loadSprites();
		assertTrue(paper.getWideFrameWidth() + " > " + MainLogic.width, paper.getWideFrameWidth() <= MainLogic.width);
	}

	/** J21: arrows, taps and swipes cycle the five tables; the player's row is starred; back. */
	@Test
	public void highscoresCycleTheTablesAndStarThePlayer() {
		Host host = toMainMenu();
		host.newCareer("Hero");
		toMain(host);
		host.tap(160, HIGHSCORES);
		host.until(17, 33, 10);
		Highscores highscores = host.logic().getHighscores();
		assertEquals(Highscores.HIGHSCORE_TOTAL, highscores.getCurrHighscore());
		assertTrue(starAt(host, 354));
		host.key("DPAD_RIGHT");
		assertEquals(Highscores.HIGHSCORE_WORLD1, highscores.getCurrHighscore());
		host.drag(250, 250, 60, 250);
		assertEquals(Highscores.HIGHSCORE_WORLD2, highscores.getCurrHighscore());
		host.tap(100, 78);
		assertEquals(Highscores.HIGHSCORE_WORLD1, highscores.getCurrHighscore());
		host.key("DPAD_LEFT");
		host.key("DPAD_LEFT");
		assertEquals(Highscores.HIGHSCORE_SURVIVAL, highscores.getCurrHighscore());
		// the nick has no survival score
		assertFalse(starAt(host, 354));
		host.key("SOFT_RIGHT");
		host.until(17, 31, 10);
	}

	/**
	 * The ranks J21 shows: a better level result lifts the player's world and total rows past lower
	 * scores and saves the new ranks; a worse one changes nothing; a survival score is inserted.
	 */
	@Test
	public void scoresLiftThePlayersRowsAndSaveTheRanks() {
		Host host = toMainMenu();
		host.newCareer("Hero");
		IData data = host.logic().getGData();
		Highscores highscores = host.logic().getHighscores();
		highscores.saveCampaignPointsToRMS(1, 20000);
		assertEquals("9;3;9;9;", data.loadAsString(14));
		String world1 = data.loadAsString(11);
		assertTrue(world1, world1.indexOf("Sir Wallace:20000;Hero:20000;Don Quixote:17500;") >= 0);
		highscores.saveCampaignPointsToRMS(1, 15000);
		assertEquals(world1, data.loadAsString(11));
		highscores.saveCampaignPointsToRMS(2, 5000);
		assertEquals("8;1;9;9;", data.loadAsString(14));
		assertTrue(data.loadAsString(10).endsWith("Roland:31500;Hero:25000;Zawisza Czarny:21000;"));
		assertTrue(data.loadAsString(15).startsWith("0;20000;5000;0;"));
		highscores.saveSurvivalPointsToRMS(9000);
		assertTrue(data.loadAsString(9).endsWith("Sir Lancelot:9500;Hero:9000;Sir Galahad:8000;Merlin:6500;Roland:5000;"
				+ "Zawisza Czarny:3500;"));
	}

	/** J22: the cursor moves over the grid and the text follows; leaving an unseen one marks it seen. */
	@Test
	public void achievementsShowTheSelectedOneAndMarkItSeen() {
		Host host = toMainMenu();
		host.newCareer("Hero");
		IData data = host.logic().getGData();
		Achievements.getInstance().unlockAchievement(Achievements.ACHV_DEFENDED_WORLD2);
		host.tap(160, 239);
		host.until(17, 256, 10);
		host.frames(1);
		int[] first = pixels(host, 245, 395);
		host.key("DPAD_RIGHT");
		assertFalse(Arrays.equals(first, pixels(host, 245, 395)));
		assertEquals('1', data.loadAsString(48).charAt(1));
		host.key("DPAD_LEFT");
		assertEquals('0', data.loadAsString(48).charAt(1));
		assertArrayEquals(first, pixels(host, 245, 395));
		int[] grid = pixels(host, 80, 240);
		host.drag(150, 200, 150, 120);
		assertFalse(Arrays.equals(grid, pixels(host, 80, 240)));
		host.key("SOFT_RIGHT");
		host.until(17, 207, 10);
	}

	/**
	 * J23: Audio switches the sound and its label; each of the nine languages is chosen from the
	 * list, saved, shown, and sets its font kind.
	 */
	@Test
	public void settingsSwitchTheAudioAndEveryLanguage() {
		Host host = toMainMenu();
		GameLogic logic = host.logic();
		host.tap(160, SETTINGS);
		host.until(17, 44, 10);
		host.key("DPAD_DOWN");
		host.key("SOFT_LEFT");
		assertTrue(logic.getNameMenu(48).endsWith(MainLogic.strings[17]));
		assertEquals(logic.getNameMenu(48).toUpperCase(), logic.getMenu().getRowAt(1).getCellAt(0).toString());
		host.key("SOFT_LEFT");
		assertTrue(logic.getNameMenu(48).endsWith(MainLogic.strings[16]));

		int[] ids = { 7, 1, 9, 5, 4, 8, 11, 0, 14 };
		int[] p = GameLogic.getDefaultFontParams();
		Font system = Font.getFont(p[0], p[1], Font.SIZE_LARGE);
		String english = logic.getMenuTitle();
		for (int l = ids.length - 1; l >= 0; l--) {
			while (logic.getMenu().getSelectedIndex() != 2)
				host.key("DPAD_DOWN");
			host.key("SOFT_LEFT");
			host.until(17, 47, 10);
			while (logic.getMenu().getSelectedIndex() > 0)
				host.key("DPAD_UP");
			for (int i = 0; i < l; i++)
				host.key("DPAD_DOWN");
			host.key("SOFT_LEFT");
			host.until(17, 44, 10);
			String lang = MainLogic.getSignature(ids[l]);
			assertEquals(lang, ids[l], logic.getCurrLang());
			assertEquals(lang, ids[l], logic.getGData().loadAsInt(0));
			assertEquals(lang, MainLogic.strings[14], logic.getMenuTitle());
			String title = logic.getMenuTitle().toUpperCase();
			boolean systemFont = logic.getFontWrapper().stringWidth(title) == system.stringWidth(title);
			assertEquals(lang, "pl ar ru".indexOf(lang) >= 0, systemFont);
			if (l > 0)
				assertNotEquals(lang, english, logic.getMenuTitle());
		}
	}

	/** J24: the question's back keeps everything; OK clears the nick, campaign scores and Continue. */
	@Test
	public void resetClearsTheNickTheCampaignScoresAndContinue() {
		Host host = toMainMenu();
		GameLogic logic = host.logic();
		IData data = logic.getGData();
		host.newCareer("Hero");
		logic.getHighscores().saveCampaignPointsToRMS(0, 1000);
		data.save(33, 16);
		String castles = data.loadAsString(7);
		String survival = data.loadAsString(9);
		toMain(host);
		host.tap(160, SETTINGS);
		host.until(17, 44, 10);
		host.key("SOFT_LEFT");
		host.until(14, 82, 10);
		host.key("SOFT_RIGHT");
		host.until(17, 44, 10);
		assertEquals("Hero", data.loadAsString(57));
		host.key("SOFT_LEFT");
		host.until(14, 82, 10);
		host.key("SOFT_LEFT");
		host.until(17, 44, 10);
		assertEquals("", data.loadAsString(57));
		assertTrue(data.loadAsString(10).endsWith(";:0;"));
		assertTrue(data.loadAsString(11).endsWith(";:0;"));
		assertEquals("9;9;9;9;", data.loadAsString(14));
		assertFalse(data.loadAsString(15).contains("1000"));
		assertEquals(1, logic.getOptionsMenu(32).length);
		assertEquals(33, data.loadAsInt(16));
		assertEquals(castles, data.loadAsString(7));
		assertEquals(survival, data.loadAsString(9));
	}

	/** J25: each help page opens with its title and text, scrolls, and goes back to the list. */
	@Test
	public void helpPagesOpenScrollAndGoBack() {
		Host host = toMainMenu();
		GameLogic logic = host.logic();
		host.tap(160, HELP);
		host.until(17, 202, 10);
		int[] pages = { 208, 209, 135, 35 };
		int[] last = null;
		for (int i = 0; i < pages.length; i++) {
			host.key("SOFT_LEFT");
			host.until(17, pages[i], 10);
			host.frames(1);
			assertEquals(logic.getNameMenu(pages[i]), logic.getMenuTitle());
			int[] paper = pixels(host, 70, 390);
			assertFalse(Arrays.equals(last, paper));
			last = paper;
			if (i == 0) {
				host.drag(160, 350, 160, 150);
				assertFalse(Arrays.equals(paper, pixels(host, 70, 390)));
			}
			host.key("SOFT_RIGHT");
			host.until(17, 202, 10);
			host.key("DPAD_DOWN");
		}
		assertTrue(MainLogic.strings[34].indexOf(host.main.getAppProperty("MIDlet-Version")) >= 0);
	}

	/**
	 * J31: 8-7-7-6 on About enables the cheat; #code* sets gems, unlocks units and elixirs, wins
	 * castles and moves the daily reward (1, 7 and 9 alone do nothing, issue 18); with the cheat
	 * nick the touch keypad runs codes too.
	 */
	@Test
	public void cheatCodesOnAboutChangeTheSavedData() {
		Host host = toMainMenu();
		IData data = host.logic().getGData();
		host.newCareer("tqmcheat");
		toMain(host);
		host.tap(160, HELP);
		host.until(17, 202, 10);
		for (int i = 0; i < 3; i++)
			host.key("DPAD_DOWN");
		host.key("SOFT_LEFT");
		host.until(17, 35, 10);
		host.keys("8", "7", "7", "6");
		host.keys("POUND", "0", "7", "7", "STAR");
		assertEquals(77, data.loadAsInt(16));
		// 1, 7 and 9 without their argument do nothing
		host.keys("POUND", "1", "STAR", "POUND", "7", "STAR", "POUND", "9", "STAR");
		assertEquals(77, data.loadAsInt(16));
		host.keys("POUND", "4", "STAR", "POUND", "2", "STAR", "POUND", "9", "1", "3", "STAR", "POUND", "7", "3", "STAR");
		for (int slot = 28; slot <= 30; slot++)
			assertEquals(1, data.loadAsInt(slot) & 1);
		int[] elixirs = { 0, 2, 4, 6, 8, 9, 10, 11 };
		for (int i = 0; i < elixirs.length; i++)
			assertEquals(3, data.loadAsInt(31 + elixirs[i]));
		assertTrue(data.loadAsString(7).startsWith("111111"));
		assertTrue(data.loadAsString(8).startsWith("111111"));
		host.keys("POUND", "4", "0", "STAR", "POUND", "2", "0", "STAR");
		for (int slot = 28; slot <= 42; slot++)
			assertEquals(0, data.loadAsInt(slot));

		// touch keypad: # 0 5 5 *
		int[][] taps = { { 40, 20 }, { 200, 100 }, { 120, 60 }, { 120, 60 }, { 280, 100 } };
		for (int i = 0; i < taps.length; i++)
			host.tap(taps[i][0], taps[i][1]);
		assertEquals(55, data.loadAsInt(16));

		// the daily reward opens on day 3
		toMain(host);
		host.tap(160, PLAY);
		host.until(17, 32, 10);
		host.key("SOFT_LEFT");
		host.until(17, 207, 10);
		host.key("SOFT_LEFT");
		host.until(17, 255, 10);
		assertEquals(3, data.loadAsInt(47));
	}

	private static Host toMainMenu() {
		Host host = new Host(null);
		host.toMainMenu();
		return host;
	}

	/** Back from the Continue menu (or a sub-menu of the main menu) to the main menu. */
	private static void toMain(Host host) {
		while (MainLogic.getGameSubState() != 31) {
			host.key("SOFT_RIGHT");
			host.frames(2);
		}
	}

	/** The frame's rows y0 to y1. */
	private static int[] pixels(Host host, int y0, int y1) {
		int[] p = new int[host.frame.getWidth() * (y1 - y0)];
		host.frame.getPixels(p, 0, host.frame.getWidth(), 0, y0, host.frame.getWidth(), y1 - y0);
		return p;
	}

	/** Whether the highscore star is drawn left of the rows, near y. */
	private static boolean starAt(Host host, int y) {
		for (int x = 20; x < 45; x++)
			for (int dy = -6; dy <= 6; dy++)
				if (host.frame.getPixel(x, y + dy) == STAR)
					return true;
		return false;
	}
}
