package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.SandboxRunner;
import com.lannolor.fantasydefense.game.Defender;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The elixir rules behind the slips mended in issue 4: the small attack-speed elixir (3) applies,
 * and poison (11) counts for the survival question and achievements 22 and 23.
 */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class ElixirRulesTest {

	@Test
	public void smallSpeedElixirShortensTheAttackDelay() {
		Host host = new Host(null);
		toSurvival(host, new int[] { SecretElixir.ELIXIR_SMALL_SPEED });
		host.key("SOFT_LEFT");
		assertTrue(GameTemplate._elixirsActive);

		int plain = GameTemplate.defenderGroup.getNewDefender(3, 3, Defender.TYPE_KNIGHT, false)._startAttackDelay;
		int withElixir = GameTemplate.defenderGroup.getNewDefender(3, 3, Defender.TYPE_KNIGHT, true)._startAttackDelay;
		assertTrue(withElixir + " < " + plain, withElixir < plain);
	}

	@Test
	public void poisonCountsForTheSurvivalQuestionAndTheElixirAchievements() {
		Host host = new Host(null);
		toSurvival(host, new int[] { SecretElixir.ELIXIR_POISON });
		assertTrue(GameTemplate._showTextWindow);
		assertEquals(GameTemplate.TEXT_USE_ELIXIRS, GameTemplate._textWindowState);
		host.key("SOFT_LEFT");
		assertTrue(GameTemplate._elixirsActive);

		// past the first game's tutorial, a second of play tests the achievements
		for (int i = 0; i < 20 && GameTemplate._showTutorial; i++)
			host.key("SOFT_LEFT");
		host.frames(20);
		Achievements achievements = Achievements.getInstance();
		assertTrue(achievements.isUnlockedAchievement(Achievements.ACHV_ROCKET_FUEL));
		assertFalse(achievements.isUnlockedAchievement(Achievements.ACHV_COMBO_BREAKER));

		// four more make five active with poison
		int[] more = { SecretElixir.ELIXIR_SMALL_SPEED, SecretElixir.ELIXIR_GOLD, SecretElixir.ELIXIR_FIRE,
				SecretElixir.ELIXIR_ICE };
		for (int i = 0; i < more.length; i++)
			SecretItemsManager.getInstance().getElixirs()[more[i]].grantElixirAsReward();
		host.frames(20);
		assertTrue(achievements.isUnlockedAchievement(Achievements.ACHV_COMBO_BREAKER));
	}

	/** A new career, the elixirs granted, then Survival on easy and the first map. */
	private void toSurvival(Host host, int[] elixirs) {
		host.toMainMenu();
		host.newCareer("Tester");
		// a new career clears the elixirs, so they are granted now
		for (int i = 0; i < elixirs.length; i++)
			SecretItemsManager.getInstance().getElixirs()[elixirs[i]].grantElixirAsReward();
		host.key("DPAD_DOWN");
		host.key("SOFT_LEFT");
		host.until(17, 251, 30);
		host.key("SOFT_LEFT");
		host.until(17, 205, 30);
		host.key("SOFT_LEFT");
		host.until(18, 71, 100);
		host.frames(2);
	}
}
