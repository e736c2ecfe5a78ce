package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;

/**
 * Generates endless waves. Strength starts at 50 and grows by 5 per wave, and the enemy count is
 * strength divided by the picked enemy's cost in enemyStrengths.
 */
public class Survival {
	public static int[] enemyStrengths = { 12, 10, 20, 20, 15, 25, 50, 100, 150 };

	public static final int WAVE_STRENGTH_INCREASE = 5;
	public static final int WAVE_STRENGTH_INITIAL = 50;
	public static final int SURVIVAL_DIFFICULTY_INCREASE = 30;

	public static int waveHealthIncrease = 0;
	public static int waveHealthAdd = 1;

	int enemyRand = 0;
	int time = 0;
	int interval = 0;

	private void addWave(int strength, int healthIncrease) {
		healthIncrease = healthIncrease + 100;
		// Scales the percentage by difficulty plus 30. For example, 4 with multiplier 100 gives
		// 104 * 130 / 100 - 100 = 35.
		healthIncrease = healthIncrease * (GameTemplate.difficultyMultiplyer + SURVIVAL_DIFFICULTY_INCREASE) / 100
				- 100;
		System.out
				.println("Add wave " + EnemyWaves._waveCount + " strength " + strength + " healthIncrease " + healthIncrease + "%");
		// random enemy
		enemyRand = Math.abs(GameLogic.rand.nextInt() % 9);
		// Re-rolls until at least one enemy fits and, except for death knights and demons, at most
		// 10 do. At strength 50 a demon (cost 150) is rejected, and a skeleton yields 5 enemies.
		while (strength / enemyStrengths[enemyRand] <= 0
				|| (strength / enemyStrengths[enemyRand] > 10 && (enemyRand != Enemy.TYPE_DEMON && enemyRand != Enemy.TYPE_DEATH_KNIGHT))) {
			enemyRand = Math.abs(GameLogic.rand.nextInt() % 9);
		}

		// time of the previous wave
		time = GameTemplate.enemyWaves.getWaveTime(EnemyWaves._waveCount - 1);
		if ((enemyRand == Enemy.TYPE_DEMON || enemyRand == Enemy.TYPE_DEATH_KNIGHT)) { // strongest enemies - longest interval
			interval = 128;
		} else if ((enemyRand == Enemy.TYPE_FIRE_ELEMENTAL || enemyRand == Enemy.TYPE_ICE_ELEMENTAL)) { // medium interval
			interval = 64;
		} else if (enemyRand == Enemy.TYPE_ORC) { // slightly longer interval
			interval = 48;
		} else { // shortest interval
			interval = 32;
		}

		// The road is random in 0 to 2. The wave starts 32 after the previous wave's time.
		GameTemplate.enemyWaves.addWave(Math.abs(GameLogic.rand.nextInt() % 3), enemyRand, strength / enemyStrengths[enemyRand], time + 32, interval, healthIncrease);
	}

	public void addInitialWaves() {
		GameTemplate.enemyWaves.clear();
		waveHealthIncrease = 0;
		waveHealthAdd = 1;
		// Builds 5 groups of 4 waves, and the health step grows by 1 per group. The increases run
		// 0,1,2,3 and then 4,6,8,10.
		for (int j = 0; j < 5; j++) {
			for (int i = 0; i < 4; i++) {
				addWave(EnemyWaves._waveCount * WAVE_STRENGTH_INCREASE + WAVE_STRENGTH_INITIAL, waveHealthIncrease);
				waveHealthIncrease += waveHealthAdd;
			}
			waveHealthAdd++;
		}
	}

	public int getWaveSurvived() {
		return EnemyWaves._currentWave;
	}

	public void think() {
		// keep at least five waves queued ahead of the current one
		if (GameTemplate.getGameMode() == GameTemplate.SURVIVAL && (EnemyWaves._waveCount - EnemyWaves._currentWave - 1) < 5) {
			for (int i = 0; i < 4; i++) {
				addWave(EnemyWaves._waveCount * WAVE_STRENGTH_INCREASE + WAVE_STRENGTH_INITIAL, waveHealthIncrease);
				waveHealthIncrease += waveHealthAdd;
			}
			waveHealthAdd++;
		}
	}
}
