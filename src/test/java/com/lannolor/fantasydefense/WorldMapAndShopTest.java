package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.SandboxRunner;
import com.lannolor.fantasydefense.shop.secret.SecretGems;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class WorldMapAndShopTest {
	private Host host;

	/** J5: the first campaign entry of a day shows day 1 (20 gold); a second entry goes straight to the map. */
	@Test
	public void dailyRewardOnTheFirstCampaignEntryOfTheDay() {
		newCareer();
		host.key("SOFT_LEFT"); // Campaign
		host.until(17, 255, 20);
		assertEquals(1, slot(47));
		Calendar saved = Calendar.getInstance();
		saved.setTimeInMillis(Long.parseLong(prefs().getString("46", null)));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
		host.key("SOFT_LEFT"); // the shutters open
		host.key("SOFT_LEFT"); // collected
		host.until(17, 204, 20);
		readMapTutorial();
		host.key("BACK");
		host.until(17, 207, 20);
		host.key("SOFT_LEFT");
		host.until(17, 204, 20);
	}

	/** J5: launched the day after day 6, the lottery opens its shutters, spins and pays out. */
	@Test
	public void lotteryOnTheSeventhDay() {
		newCareer();
		prefs().edit().putString("46", Long.toString(System.currentTimeMillis() - 86400000L)).putInt("47", 6).commit();
		host = new Host(null);
		host.toMainMenu();
		host.key("SOFT_LEFT"); // Play
		host.key("SOFT_LEFT"); // Continue
		host.until(17, 207, 20);
		host.key("SOFT_LEFT"); // Campaign
		host.until(17, 255, 20);
		assertEquals(7, slot(47));
		host.key("SOFT_LEFT"); // the shutters open on the prizes
		host.frames(40);
		host.key("SOFT_LEFT"); // spin
		host.frames(150);
		host.key("SOFT_LEFT"); // collected once the spin has stopped
		host.until(17, 204, 20);
	}

	/** J6: taps move over castles and worlds; OK on a locked world buys campaign 0 and opens its first castle. */
	@Test
	public void worldMapUnlocksTheNextWorldWithGems() {
		newCareer();
		toWorldMap();
		assertEquals(0, slot(43));
		SecretGems.setGemsAmount(30);
		host.tap(280, 280); // castle 2 selected
		host.tap(280, 280); // locked: the info panel, no level
		host.tap(20, 462); // the panel closed
		assertEquals(204, MainLogic.getGameSubState());
		host.tap(300, 203); // the arrow up: world 2
		assertEquals(1, GameLogic.worldMap.getCurrMapIndex());
		host.key("SOFT_LEFT"); // the locked world's question
		host.key("SOFT_LEFT"); // bought
		assertEquals(3, slot(17));
		assertEquals('1', prefs().getString("7", null).charAt(7));
		assertEquals(5, slot(16));
		host.key("SOFT_LEFT"); // castle 8 is open: its difficulty
		host.until(17, 251, 20);
	}

	/** J6: with 10 gems the locked world's question leads to the gem shop and, after the SMS result, back. */
	@Test
	public void lockedWorldWithoutGemsLeadsToTheGemShopAndBack() {
		newCareer();
		toWorldMap();
		for (int i = 0; i < 7; i++)
			host.key("DPAD_UP"); // past castle 7: world 2
		assertEquals(1, GameLogic.worldMap.getCurrMapIndex());
		host.key("SOFT_LEFT"); // the question
		host.key("SOFT_LEFT"); // not enough gems
		host.key("SOFT_LEFT");
		host.until(17, 242, 20);
		host.key("SOFT_LEFT"); // the SMS tariff
		host.key("SOFT_LEFT"); // sent, answered unpaid
		host.key("SOFT_LEFT"); // the result closed
		host.until(17, 204, 20);
		assertEquals(1, GameLogic.worldMap.getCurrMapIndex());
		assertEquals(0, slot(17));
		assertEquals(10, slot(16));
	}

	/** Issue 18: world 2 and back again; each move releases the images of the world left and keeps those of the world shown. */
	@Test
	public void worldSwitchReleasesTheImagesOfTheWorldLeft() throws ReflectiveOperationException {
		newCareer();
		toWorldMap();
		for (int i = 0; i < 7; i++)
			host.key("DPAD_UP"); // past castle 7: world 2
		assertEquals(1, GameLogic.worldMap.getCurrMapIndex());
		assertFalse(loaded(4)); // world 1's background
		assertTrue(loaded(3)); // world 2's background
		host.key("DPAD_DOWN"); // back to world 1
		assertEquals(0, GameLogic.worldMap.getCurrMapIndex());
		assertTrue(loaded(4));
		assertFalse(loaded(3));
	}

	/** J15: the shop building opens the shop; its rack leads to a shop and back to the map. */
	@Test
	public void shopOpensFromTheWorldMap() {
		newCareer();
		toWorldMap();
		toShop(10);
		assertEquals(0, slot(45));
		openShop(4, 239);
		host.key("BACK");
		host.until(17, 217, 20);
		host.key("BACK");
		host.until(17, 204, 20);
	}

	/** J16: an SMS pack answered unpaid shows the error and credits nothing, nor does Tapjoy on return. */
	@Test
	public void gemPackSmsAnsweredUnpaidCreditsNothing() {
		newCareer();
		toWorldMap();
		toShop(10);
		openShop(0, 242);
		host.key("SOFT_LEFT"); // the SMS tariff, in the operator's currency
		String shown = host.logic().getShopManager().getShopGems().text.getRowAt(0).getCellAt(0).toString();
		assertTrue(shown, shown.contains("RUB"));
		host.key("SOFT_LEFT"); // sent
		host.frames(5);
		shown = host.logic().getShopManager().getShopGems().text.getRowAt(0).getCellAt(0).toString();
		assertEquals(MainLogic.strings[290].replace(" ", ""), shown.replace(" ", ""));
		host.key("SOFT_LEFT");
		host.key("BACK");
		host.until(17, 217, 20);
		assertEquals(10, slot(16));
		assertEquals(0, slot(58));
	}

	/** Issue 18: right while a pack's price is confirmed leaves that pack selected, so its SMS is the one sent. */
	@Test
	public void gemPackStaysWhileItsPriceIsConfirmed() {
		newCareer();
		toWorldMap();
		toShop(10);
		openShop(0, 242);
		host.key("SOFT_LEFT"); // the first pack's tariff
		String confirmed = tariff();
		host.key("DPAD_RIGHT");
		host.key("SOFT_LEFT"); // sent, answered unpaid
		host.frames(5);
		host.key("SOFT_LEFT"); // the result closed
		host.key("SOFT_LEFT"); // the tariff of the pack selected now
		assertEquals(confirmed, tariff());
		host.key("BACK"); // cancelled, so the static flag does not reach the next test
	}

	/** J17: an elixir is bought with gems; its small partner then can't be bought. */
	@Test
	public void elixirBoughtWithGems() {
		newCareer();
		toWorldMap();
		toShop(30);
		openShop(1, 241);
		host.key("SOFT_LEFT"); // big range elixir, 14 gems
		assertEquals(3, slot(31));
		assertEquals(16, slot(16));
		host.key("DPAD_RIGHT");
		host.key("SOFT_LEFT"); // small range elixir: refused
		assertEquals(0, slot(32));
		assertEquals(16, slot(16));
	}

	/** J18: the elf is bought for 80 gems. */
	@Test
	public void defenceUnitBoughtWithGems() {
		newCareer();
		toWorldMap();
		toShop(80);
		openShop(3, 240);
		host.key("SOFT_LEFT");
		assertEquals(3, slot(28));
		assertEquals(0, slot(16));
	}

	/** J19: dragons are bought in tier order, one is active at a time, and OK on an owned one toggles it. */
	@Test
	public void castleUpgradesBoughtInOrderAndToggled() {
		newCareer();
		toWorldMap();
		toShop(120);
		openShop(2, 243);
		host.key("SOFT_LEFT");
		host.until(17, 244, 20);
		host.key("DPAD_RIGHT");
		host.key("SOFT_LEFT"); // tier 2 first: a message
		assertEquals(0, slot(20));
		host.key("SOFT_LEFT"); // the message closed
		host.key("DPAD_LEFT");
		host.key("SOFT_LEFT"); // tier 1, 40 gems
		host.key("DPAD_RIGHT");
		host.key("SOFT_LEFT"); // tier 2, 80 gems, now the active one
		assertEquals(1, slot(19));
		assertEquals(3, slot(20));
		assertEquals(0, slot(16));
		host.key("SOFT_LEFT"); // switched off
		assertEquals(1, slot(20));
	}

	/** J20: the first land is bought for 25 gems and opens world 2's first castle. */
	@Test
	public void campaignBoughtWithGems() {
		newCareer();
		toWorldMap();
		toShop(25);
		openShop(4, 239);
		host.key("SOFT_LEFT");
		assertEquals(3, slot(17));
		assertEquals('1', prefs().getString("7", null).charAt(7));
		assertEquals(0, slot(16));
	}

	/** Launch, Play, New, a nick and OK: the continue menu (207) of a fresh career. */
	private void newCareer() {
		host = new Host(null);
		host.toMainMenu();
		host.newCareer("jobsb");
	}

	/** From 207: Campaign, the day's reward collected, the map tutorial read: the world map (204). */
	private void toWorldMap() {
		host.key("SOFT_LEFT");
		host.until(17, 255, 20);
		host.key("SOFT_LEFT");
		host.key("SOFT_LEFT");
		host.until(17, 204, 20);
		readMapTutorial();
	}

	private void readMapTutorial() {
		host.key("SOFT_LEFT");
		host.key("SOFT_LEFT");
	}

	/** From the world map, gems set as the cheat sets them: left to the shop building, OK, the shop tutorial read (217). */
	private void toShop(int gems) {
		SecretGems.setGemsAmount(gems);
		host.key("DPAD_LEFT");
		host.key("SOFT_LEFT");
		host.until(17, 217, 20);
		host.key("SOFT_LEFT");
	}

	/** On the shop's rack: right n times and OK, into the shop's sub-state. */
	private void openShop(int right, int subState) {
		for (int i = 0; i < right; i++)
			host.key("DPAD_RIGHT");
		host.key("SOFT_LEFT");
		host.until(17, subState, 20);
	}

	private String tariff() {
		return host.logic().getShopManager().getShopGems().text.getRowAt(0).getCellAt(0).toString();
	}

	/** Whether the image of the sprite id is loaded, from MainLogic's image table. */
	private static boolean loaded(int id) throws ReflectiveOperationException {
		Field images = MainLogic.class.getDeclaredField("_images");
		images.setAccessible(true);
		return ((Hashtable) images.get(null)).containsKey(Integer.valueOf(Resources.objectIdMap[id]));
	}

	private SharedPreferences prefs() {
		return host.main.getSharedPreferences("RMS_FTD", 0);
	}

	private int slot(int n) {
		return prefs().getInt(String.valueOf(n), -1);
	}
}
