package com.lannolor.fantasydefense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.SandboxRunner;
import com.lannolor.agave.system.io.ReadManager;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The language files as the game reads and draws them: every language loads with the indexes and
 * placeholders the code reads, and every text draws with the language's FontWrapper.
 */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class LanguageFilesTest {

	private static final int TEXTS = 372;

	/** Index and the placeholder the code replaces in it; [Ver] is replaced as the text loads. */
	private static final Object[][] PLACEHOLDERS = { { 288, "[COST]" }, { 289, "[COST]" }, { 366, "[COST]" },
			{ 183, "[X]" }, { 297, "[X]" }, { 309, "[X]" }, { 313, "[x]" }, { 353, "[x]" }, { 354, "[x]" },
			{ 356, "[x]" }, { 371, "[x]" }, { 330, "[SCORE]" } };

	@Test
	public void everyLanguageLoadsWithTheTextsTheCodeReads() {
		GameLogic logic = toLanguageList().logic();
		String[] names = logic.buildLanguageMenu();
		int[] ids = new int[names.length];
		for (int l = 0; l < names.length; l++) {
			String[] before = MainLogic.strings;
			logic.changeLanguage(names[l], "com/lannolor/fantasydefense", new ReadManager());
			ids[l] = logic.getCurrLang();
			String file = "lang_" + MainLogic.getSignature(ids[l]);
			String[] texts = MainLogic.strings;
			assertNotSame(file + " not read", before, texts);
			assertTrue(file + " has " + texts.length + " texts", texts.length >= TEXTS);
			assertTrue(file + "[34] lacks [Ver]: " + texts[34], texts[34].indexOf(GameLogic.version) >= 0);
			for (int p = 0; p < PLACEHOLDERS.length; p++) {
				int i = ((Integer) PLACEHOLDERS[p][0]).intValue();
				assertTrue(file + "[" + i + "] lacks " + PLACEHOLDERS[p][1] + ": " + texts[i],
						texts[i].indexOf((String) PLACEHOLDERS[p][1]) >= 0);
			}
		}
		assertArrayEquals(new int[] { 7, 1, 9, 5, 4, 8, 11, 0, 14 }, ids);
	}

	@Test
	public void everyTextDrawsWithItsLanguagesFont() {
		Host host = toLanguageList();
		GameLogic logic = host.logic();
		Graphics g = Graphics.getGraphics(new Canvas(host.frame));
		String[] names = logic.buildLanguageMenu();
		for (int l = 0; l < names.length; l++) {
			logic.changeLanguage(names[l], "com/lannolor/fantasydefense", new ReadManager());
			String lang = MainLogic.getSignature(logic.getCurrLang());
			FontWrapper font = new FontWrapper(lang);
			String[] texts = MainLogic.strings;
			for (int i = 0; i < texts.length; i++) {
				try {
					font.drawString(g, texts[i], 0, 0, Graphics.TOP | Graphics.LEFT);
				} catch (RuntimeException e) {
					throw new AssertionError("lang_" + lang + "[" + i + "] does not draw: " + texts[i], e);
				}
			}
			// a char no sheet holds is left out
			font.drawString(g, "A_B", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Launch on a fresh store stops at the language list, with the texts loaded. */
	private Host toLanguageList() {
		Host host = new Host(null);
		host.until(13, -2, 30);
		return host;
	}
}
