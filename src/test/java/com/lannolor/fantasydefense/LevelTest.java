package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.SandboxRunner;
import com.lannolor.fantasydefense.game.Enemy;
import com.lannolor.fantasydefense.game.EnemyWaves;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class LevelTest {
	private Host host;

	/** Issue 7, J11: a knight beside the road, upgraded to level 3, wins castle 1 on normal; gems, castle 2 and the shield are saved. */
	@Test
	public void campaignLevelWon() {
		newCareer();
		toLevel();
		readGameTutorial();
		placeKnightBesideTheRoad();
		host.keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
		untilSummary();
		assertTrue(GameTemplate.playerWon);
		assertEquals(10 + 4 + 5, slot(16));
		assertTrue(prefs().getString("7", null).startsWith("11"));
		assertTrue(prefs().getString("8", null).startsWith("2"));
		assertTrue(prefs().getString("15", null).startsWith(GameTemplate.points + ";"));
	}

	/** Issue 7, J11: with no defenders the waves take the castle; nothing is won, and back on the summary replays the level. */
	@Test
	public void campaignLevelLost() {
		newCareer();
		toLevel();
		readGameTutorial();
		untilSummary();
		assertTrue(GameTemplate.playerLost);
		assertEquals(10, slot(16));
		assertTrue(prefs().getString("7", null).startsWith("10"));
		assertTrue(prefs().getString("8", null).startsWith("0"));
		// back on the bare summary, then back on the first game's shop offer
		int iter = GameTemplate.getIter();
		host.keys("SOFT_RIGHT", "SOFT_RIGHT");
		untilRestarted(iter);
		assertFalse(GameTemplate._showSummary);
		assertFalse(GameTemplate.playerLost);
		assertEquals(GameTemplate.myCastle._castleHpFull, GameTemplate.myCastle._castleHp);
	}

	/** J14: survival on the preselected normal and world; waves never run out, the castle falls, the score enters the survival table; back offers the shop. */
	@Test
	public void survivalGameEndsInTheSurvivalTable() {
		newCareer();
		host.key("DPAD_DOWN");
		host.key("SOFT_LEFT");
		host.until(17, 251, 20);
		host.key("SOFT_LEFT");
		host.until(17, 205, 20);
		host.key("SOFT_LEFT");
		host.until(18, 71, 200);
		assertEquals(1, GameTemplate.getGameMode());
		host.keys("SOFT_LEFT", "SOFT_LEFT", "SOFT_LEFT", "SOFT_LEFT");
		// as if the last queued wave had come: more are queued at once, and nothing is won
		int queued = EnemyWaves._waveCount;
		EnemyWaves._currentWave = queued - 1;
		host.frames(1);
		assertTrue(EnemyWaves._waveCount > queued);
		untilSummary();
		assertTrue(GameTemplate.playerLost);
		assertTrue(prefs().getString("9", null).contains("jobse:" + GameTemplate.points + ";"));
		// a gem per ten waves
		assertEquals(10 + EnemyWaves._currentWave / 10, slot(16));
		host.key("SOFT_RIGHT");
		assertEquals(GameTemplate.TEXT_GOTO_SHOP, GameTemplate._textWindowState);
	}

	/** J7: back on the difficulty paper returns to the map; hard starts the level with stronger enemies, counted as a game played. */
	@Test
	public void hardChosenOnTheDifficultyPaper() {
		newCareer();
		toWorldMap();
		host.key("SOFT_LEFT");
		host.until(17, 251, 20);
		host.key("BACK");
		host.until(17, 204, 20);
		host.key("SOFT_LEFT");
		host.until(17, 251, 20);
		host.key("DPAD_DOWN");
		host.key("SOFT_LEFT");
		host.until(18, 71, 200);
		assertEquals(2, GameTemplate.getDifficulty());
		assertEquals(1, slot(60));
		readGameTutorial();
		for (int i = 0; i < 200 && EnemyWaves.enemies.isEmpty(); i++)
			host.frames(1);
		// the first orc has half as much health again
		assertEquals(250 * 150 / 100, ((Enemy) EnemyWaves.enemies.elementAt(0))._baseHealth);
	}

	/** J8: the first game runs the tutorial once; a knight is placed, upgraded to the cap and sold. */
	@Test
	public void unitPlacedUpgradedAndSold() {
		newCareer();
		toLevel();
		assertEquals(1, slot(44));
		readGameTutorial();
		assertEquals(0, slot(44));
		assertEquals(150 + 20, GameTemplate._money);
		placeKnightBesideTheRoad();
		assertEquals(170 - 40, GameTemplate._money);
		host.keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
		assertEquals(3, GameTemplate.defenderGroup.getDefender(4, 2)._level);
		int money = GameTemplate._money;
		host.keys("DPAD_CENTER", "DPAD_CENTER");
		assertEquals(GameTemplate.TEXT_MAXIMUM_UPGRADE, GameTemplate._textWindowState);
		host.keys("DPAD_CENTER", "DPAD_RIGHT", "DPAD_CENTER");
		assertTrue(GameTemplate.defenderGroup.fieldIsEmpty(4, 2));
		assertEquals(money + (40 + 20 + 40) / 2, GameTemplate._money);
	}

	/** J8: a bought dragon, catapult and gate hold castle 1 with no defenders. */
	@Test
	public void castleWeaponsHoldTheCastle() {
		newCareer();
		SecretItemsManager items = SecretItemsManager.getInstance();
		items.getDragons()[0].unlockDefender();
		items.getCatapults()[0].unlockDefender();
		items.getGates()[0].unlockDefender();
		toLevel();
		readGameTutorial();
		assertTrue(GameTemplate.myCastle._castleHpFull > 1000);
		untilSummary();
		assertTrue(GameTemplate.playerWon);
		assertTrue(GameTemplate.enemiesKilled > 0);
	}

	/** J9: a locked paladin with too few gems leads to the SMS offer, answered unpaid; with 80 gems it is unlocked. */
	@Test
	public void lockedUnitUnlockedWithGems() {
		newCareer();
		toLevel();
		readGameTutorial();
		host.keys("DPAD_RIGHT", "DPAD_UP", "DPAD_UP", "DPAD_CENTER", "DPAD_RIGHT", "DPAD_RIGHT");
		host.keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
		assertEquals(GameTemplate.TEXT_SMS_ERROR, GameTemplate._textWindowState);
		assertEquals(0, slot(29));
		assertEquals(10, slot(16));
		host.key("DPAD_CENTER");
		SecretGems.setGemsAmount(80);
		host.keys("DPAD_CENTER", "DPAD_CENTER");
		assertEquals(3, slot(29));
		assertEquals(0, slot(16));
		assertFalse(GameTemplate._showTextWindow);
	}

	/** J10: the pause menu toggles the audio, resumes, restarts, goes to the world map and, from the next game, to the main menu. */
	@Test
	public void pauseMenu() {
		newCareer();
		toLevel();
		readGameTutorial();
		host.key("SOFT_LEFT");
		host.until(18, 72, 20);
		String audio = row(2);
		pick(2);
		assertFalse(audio.equals(row(2)));
		pick(0);
		host.until(18, 71, 20);
		host.frames(40);
		assertFalse(GameTemplate._pause);
		int iter = GameTemplate.getIter();
		host.key("SOFT_LEFT");
		pick(1);
		untilRestarted(iter);
		host.key("SOFT_LEFT");
		pick(3);
		host.until(17, 204, 200);
		host.key("SOFT_LEFT");
		host.until(17, 251, 20);
		host.key("SOFT_LEFT");
		host.until(18, 71, 200);
		host.key("SOFT_LEFT");
		pick(4);
		host.until(17, 31, 200);
	}

	/** J12: the score SMS offered on the summary is answered unpaid: the error is shown and no gems come of it. */
	@Test
	public void scoreSmsAnsweredUnpaid() {
		newCareer();
		toLevel();
		readGameTutorial();
		GameTemplate.enemyWaves.forceWin();
		untilSummary();
		int gems = slot(16);
		host.keys("SOFT_LEFT", "SOFT_LEFT", "SOFT_LEFT");
		assertEquals(GameTemplate.TEXT_SMS_ERROR, GameTemplate._textWindowState);
		assertEquals(gems, slot(16));
	}

	/** J13: sharing the score on Facebook signs in and the post is cancelled; the summary goes on to the map, on castle 2. */
	@Test
	public void facebookPostCancelled() {
		newCareer();
		toLevel();
		readGameTutorial();
		GameTemplate.enemyWaves.forceWin();
		untilSummary();
		// OK on the summary, back on the score SMS offer: the Facebook screen; OK posts
		host.keys("SOFT_LEFT", "SOFT_RIGHT");
		assertEquals(GameTemplate.TEXT_FACEBOOK_SCORE, GameTemplate._textWindowState);
		host.key("SOFT_LEFT");
		assertEquals(0, GameLogic.achivementStats.getAchievementsGained().size());
		// the first game's shop offer, declined: the map, on castle 2
		assertEquals(GameTemplate.TEXT_GOTO_SHOP, GameTemplate._textWindowState);
		host.key("SOFT_RIGHT");
		host.until(17, 204, 100);
		assertEquals(1, GameLogic.worldMap.getCurrCastleIndex());
	}

	/** Issue 12: the first and third enemy die in one tick; both go, the living one between them stays, each is paid once. */
	@Test
	public void twoEnemiesDyingInOneTickAreRemovedOnce() {
		newCareer();
		toLevel();
		EnemyWaves waves = GameTemplate.enemyWaves;
		waves.clear();
		for (int i = 0; i < 3; i++)
			waves.addEnemy(0, Enemy.TYPE_ORC + i, 0);
		Enemy first = (Enemy) EnemyWaves.enemies.elementAt(0);
		Enemy living = (Enemy) EnemyWaves.enemies.elementAt(1);
		Enemy third = (Enemy) EnemyWaves.enemies.elementAt(2);
		first._health = 0;
		third._health = 0;
		int money = GameTemplate._money;
		for (int i = 0; i < 12; i++)
			waves.think();
		assertEquals(1, EnemyWaves.enemies.size());
		assertSame(living, EnemyWaves.enemies.elementAt(0));
		assertEquals(money + first.getReward() + third.getReward(), GameTemplate._money);
	}

	/** Issue 18: a direct hit while a dragon's delayed hit is pending; the delayed damage still lands. */
	@Test
	public void dragonHitLandsAfterADirectHit() {
		newCareer();
		toLevel();
		EnemyWaves waves = GameTemplate.enemyWaves;
		waves.clear();
		waves.addEnemy(0, Enemy.TYPE_ORC, 0);
		Enemy orc = (Enemy) EnemyWaves.enemies.elementAt(0);
		int health = orc._health;
		orc.receiveTimedHitDragon(30, 8);
		orc.receiveHit(20);
		for (int i = 0; i < 8; i++)
			waves.think();
		assertEquals(health - 20 - 30, orc._health);
	}

	/** Launch, Play, New, a nick and OK: the continue menu (207) of a fresh career. */
	private void newCareer() {
		host = new Host(null);
		host.toMainMenu();
		host.newCareer("jobse");
	}

	/** From 207: Campaign, the day's reward and the map tutorial: the world map (204) on castle 1. */
	private void toWorldMap() {
		host.key("SOFT_LEFT");
		host.until(17, 255, 20);
		host.keys("SOFT_LEFT", "SOFT_LEFT");
		host.until(17, 204, 20);
		host.keys("SOFT_LEFT", "SOFT_LEFT");
	}

	/** From 207 to castle 1 on the preselected normal: play (18/71). */
	private void toLevel() {
		toWorldMap();
		host.key("SOFT_LEFT");
		host.until(17, 251, 20);
		host.key("SOFT_LEFT");
		host.until(18, 71, 200);
	}

	/** The day's gold window and the four steps of the first game's tutorial, which leaves the cursor on (3, 4). */
	private void readGameTutorial() {
		host.keys("SOFT_LEFT", "SOFT_LEFT", "SOFT_LEFT", "SOFT_LEFT", "SOFT_LEFT");
	}

	/** Cursor to (4, 2), the carousel (archer), left to the knight, OK to place, OK on the tile. */
	private void placeKnightBesideTheRoad() {
		host.keys("DPAD_RIGHT", "DPAD_UP", "DPAD_UP", "DPAD_CENTER", "DPAD_LEFT", "DPAD_CENTER", "DPAD_CENTER");
	}

	private void untilSummary() {
		for (int i = 0; i < 3000 && !GameTemplate._showSummary; i++)
			host.frames(1);
		assertTrue(GameTemplate._showSummary);
	}

	/** Runs frames until the level has been started again (its tick count falls below iter). */
	private void untilRestarted(int iter) {
		for (int i = 0; i < 200 && GameTemplate.getIter() >= iter; i++)
			host.frames(1);
		assertEquals(18, MainLogic.getGameState());
		assertEquals(71, MainLogic.getGameSubState());
		assertTrue(GameTemplate.getIter() < iter);
	}

	/** Moves the pause menu's selection to the row and confirms it. */
	private void pick(int index) {
		for (int i = 0; i < 5 && host.logic().getMenu().getSelectedIndex() != index; i++)
			host.key(host.logic().getMenu().getSelectedIndex() < index ? "DPAD_DOWN" : "DPAD_UP");
		host.key("SOFT_LEFT");
	}

	private String row(int index) {
		return host.logic().getMenu().getRowAt(index).getCellAt(0).toString();
	}

	private SharedPreferences prefs() {
		return host.main.getSharedPreferences("RMS_FTD", 0);
	}

	private int slot(int n) {
		return prefs().getInt(String.valueOf(n), -1);
	}
}
