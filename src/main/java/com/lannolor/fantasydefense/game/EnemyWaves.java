/*
 * Runs the enemy side of a level: waves queued by addWave are ticked in think(), which moves the
 * current wave index forward, while enemies added by addEnemy are ticked and removed once their
 * think() returns false, paying their reward and counting kills. The enemy and wave lists and the
 * counters are static, so all instances share them and only clear() resets them. playerWon() reads
 * this shared state, together with the castle's hit points, to decide whether the level is won.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.agave.system.log.Logger;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EnemyWaves
{
	public static int _waveCount = 0;
	public static int _currentWave = 0;
	public static int _enemiesAdded = 0;

	private static final transient Logger log = Logger.getLogger("Defender");

	public static Vector enemies = new Vector();
	private static Vector waves = new Vector();

	private Enemy enemy;
	private Wave wave;
	
	/**
	 * Set only by forceWin(); makes playerWon() true whatever the waves and enemies hold.
	 */
	boolean forcedWin = false;

	public void clear()
	{
		enemies.removeAllElements();
		waves.removeAllElements();

		_currentWave = 0;
		_enemiesAdded = 0;
		_waveCount = 0;
		
		forcedWin = false;
	}

	public void addWave(int road, int type, int enemyCount, int timeFromLastWave, int enemyInterval, int healthIncrease)
	{
		waves.addElement(new Wave(road, type, enemyCount, timeFromLastWave, enemyInterval, healthIncrease));
		
		// The first wave starts at 0; each later wave takes the start value of the wave before it,
		// read after the new wave is appended, hence size() - 2.
		if (waves.size() <= 1)
		{
			wave = (Wave) waves.lastElement();
			wave.setStart(0);
		}
		else
		{
			int start = ((Wave) waves.elementAt(waves.size() - 2)).getStart();
			wave = (Wave) waves.lastElement();
			wave.setStart(start);
		}

		_waveCount++;
	}

	public void addEnemy(int road, int type, int healthIncrease)
	{
		enemies.addElement(new Enemy(road, type, healthIncrease));
		_enemiesAdded++;
	}

	public int getWaveType(int wave)
	{
		return (wave < waves.size() && wave >= 0) ? ((Wave) waves.elementAt(wave))._type : 0;
	}

	public int getWaveTime(int wave)
	{
		// Total spawn time of a wave is count times interval, e.g. 10 enemies every 30 gives 300;
		// an index outside the list gives 0.
		return (wave < waves.size() && wave >= 0) ? ((Wave) waves.elementAt(wave))._enemyCount * ((Wave) waves.elementAt(wave))._enemyInterval : 0;
	}

	public Wave getCurrentWave()
	{
		// There is no bounds check, so once _currentWave reaches waves.size() elementAt throws;
		// hasAllEnemiesSpawnedInCurrWave guards against this first.
		return (Wave) waves.elementAt(_currentWave);
	}
	
	public boolean hasAllEnemiesSpawnedInCurrWave()
	{
		return (_currentWave < waves.size()) ? getCurrentWave().getEnemiesSpawned() == getCurrentWave().getEnemiesCount() : false;
	}

	public void think()
	{
		int i = 0;

		Enumeration w = waves.elements();

		while (w.hasMoreElements())
		{
			wave = (Wave) w.nextElement();
			// Every wave is ticked on each call, and _currentWave moves up to the highest index
			// whose think() returned true and never moves back.
			if (wave.think() && _currentWave < i)
				_currentWave = i;
			i++;
		}

		i = 0;
		
		while (i < enemies.size())
		{
			enemy = (Enemy) enemies.elementAt(i);
			// Any enemy whose think() returns false pays its reward and is removed. Kill stats
			// count only outside survival mode.
			if (!enemy.think())
			{
				GameTemplate._money += enemy.getReward();
				if (GameTemplate.getGameMode() != GameTemplate.SURVIVAL)
				{
					GameLogic.achivementStats.killedEnemies++;
					switch (enemy._type)
					{
						case Enemy.TYPE_ORC: GameLogic.achivementStats.killedOrks++; break;
						case Enemy.TYPE_SKELETON: GameLogic.achivementStats.killedSkeletons++; break;
						case Enemy.TYPE_ICE_ELEMENTAL: GameLogic.achivementStats.killedElementals++; break;
						// Ice and fire elementals both count as elementals.
						case Enemy.TYPE_FIRE_ELEMENTAL: GameLogic.achivementStats.killedElementals++; break;
						case Enemy.TYPE_WITCH: GameLogic.achivementStats.killedWiches++; break;
						case Enemy.TYPE_GHOST: GameLogic.achivementStats.killedGhosts++; break;
						case Enemy.TYPE_DRAKE: GameLogic.achivementStats.killedDrakes++; break;
					}
				}
				enemies.removeElementAt(i);
				// Removal shifts later enemies down by one, so the index steps back to visit the
				// enemy now at i; without it the next enemy would miss its tick.
				i--;
				GameTemplate.enemiesKilled++;
			}
			i++;
		}
	}

	public void drawLandUnits()
	{
		Enumeration e = enemies.elements();
		
		// Markers are reset only here, then every enemy adds its marker, including hidden and
		// airborne ones.
		GameTemplate.resetMarkers();

		while (e.hasMoreElements())
		{
			enemy = (Enemy) e.nextElement();
			enemy.addToMarker();
			if (enemy.visible() && !enemy.isAir())
				GameTemplate.unitPipeline.addUnit(enemy);
		}
	}

	public void drawAirUnits()
	{
		Enumeration e = enemies.elements();

		while (e.hasMoreElements())
		{
			enemy = (Enemy) e.nextElement();
			if (enemy.visible() && enemy.isAir())
				GameTemplate.unitPipeline.addUnit(enemy);
		}
	}
	
	public void drawShadows(Graphics g)
	{
		Enumeration e = enemies.elements();

		while (e.hasMoreElements())
		{
			enemy = (Enemy) e.nextElement();
			if (enemy.shadowVisible())
				enemy.drawShadow(g);
		}
	}
	
	public void forceWin()
	{
		clear();
		// Set after clear(), because clear() resets forcedWin to false.
		forcedWin = true;
	}

	public boolean playerWon()
	{
		if (forcedWin)
			return true;
		else if ((_waveCount - _currentWave - 1) == 0)
		{
			// Reached only when the current wave is the last, e.g. 5 waves and _currentWave 4, and
			// that wave must have spawned all its enemies first.
			if (((Wave) waves.lastElement())._enemiesSpawned < ((Wave) waves.lastElement())._enemyCount)
				return false;
			
			int livingEnemies = 0;
			Enumeration e = enemies.elements();

			while (e.hasMoreElements())
			{
				enemy = (Enemy) e.nextElement();
				if (enemy._health > 0)
					++livingEnemies;
			}

			// Enemies still listed but with health 0 or below do not block the win; the castle
			// must still have hit points above 0.
			if (livingEnemies == 0 && GameTemplate.myCastle._castleHp > 0)
				return true;
		}
		
		return false;
	}
}
