package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.SandboxRunner;
import com.lannolor.fantasydefense.game.Enemy;
import com.lannolor.fantasydefense.game.EnemyWaves;
import com.lannolor.fantasydefense.game.StageReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class StageFilesTest {

	/**
	 * Issue 7: map1..map21 (in their world's theme) and survival1..3 (in every theme) load, and an
	 * orc walked down each road stops at the castle's gate, two tiles right of the castle tile,
	 * where it strikes the castle.
	 */
	@Test
	public void stagesLoadAndTheirRoadsEndAtTheCastleGate() {
		Host host = new Host(null);
		host.toMainMenu();
		// the game state, as startGamePlay enters it, loads the units' images
		host.logic().changeState(18, 71, 3, true);
		host.until(18, 71, 200);
		for (int n = 1; n <= 21; n++)
			check("map" + n, n <= 7 ? 15 : n <= 14 ? 16 : 17);
		for (int n = 1; n <= 3; n++)
			for (int theme = 15; theme <= 17; theme++)
				check("survival" + n, theme);
	}

	private void check(String stage, int theme) {
		GameTemplate.clear();
		GameTemplate.myCastle._castleTileX = -1;
		StageReader.loadStage(stage, theme);
		assertEquals(stage, theme, GameTemplate._theme);
		assertTrue(stage, GameTemplate._money > 0 && EnemyWaves._waveCount > 0);
		int gateX = GameTemplate.myCastle._castleTileX + 2;
		int gateY = GameTemplate.myCastle._castleTileY;
		assertTrue(stage, GameTemplate.myCastle._castleTileX >= 0 && GameTemplate.roads.getRoadTile(gateX, gateY) >= 0);
		for (int road = 0; road < GameTemplate.roads.getRoadCount(); road++) {
			Enemy orc = new Enemy(road, Enemy.TYPE_ORC, 0);
			GameTemplate.myCastle._castleHp = 1000;
			for (int i = 0; i < 5000 && GameTemplate.myCastle._castleHp == 1000; i++)
				orc.think();
			assertEquals(stage + " road " + road, 999, GameTemplate.myCastle._castleHp);
			assertEquals(stage + " road " + road, gateX * GameTemplate.TILE_WIDTH - gateY * GameTemplate.TILE_OFFSET, orc._x);
			assertEquals(stage + " road " + road, gateY * GameTemplate.TILE_HEIGHT, orc._y);
		}
	}
}
