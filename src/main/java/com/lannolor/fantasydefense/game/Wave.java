/*
 * Spawns one wave of a single enemy type on one road: enemyCount enemies, one every enemyInterval
 * iterations, starting once the game iteration passes the wave's start. setStart must be called
 * with the previous wave's time before think, because _start is 0 until then.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

public class Wave {
	int _road;
	int _type;
	int _enemyCount;
	int _start;
	int _enemiesSpawned;
	int _timeFromLastWave;
	int _enemyInterval;
	int _healthIncrease;

	public Wave(int road, int type, int enemyCount, int timeFromLastWave, int enemyInterval, int healthIncrease) {
		_road = road;
		_type = type;
		_enemyCount = enemyCount;
		_timeFromLastWave = timeFromLastWave;
		_enemyInterval = enemyInterval;
		_healthIncrease = healthIncrease;
	}

	public void setStart(int lastWaveTime) {
		// Start is relative to the previous wave; with timeFromLastWave 80 and lastWaveTime 1000,
		// the wave starts at 1080.
		_start = _timeFromLastWave + lastWaveTime;
	}

	public int getStart() {
		return _start;
	}

	public boolean think() {
		// The wave is active for iterations in (start, start + interval × count]. With start 1080,
		// interval 32 and count 3, it is active from 1081 to 1176 and spawns at 1081, 1112 and
		// 1144. It returns true for the whole window, even after the last spawn.
		if (GameTemplate.getIter() > _start && GameTemplate.getIter() <= _start + _enemyInterval * _enemyCount) {
			if (GameTemplate.getIter() >= (_start + _enemyInterval * _enemiesSpawned)) {
				if (_enemiesSpawned < _enemyCount) {
					GameTemplate.enemyWaves.addEnemy(_road, _type, _healthIncrease);
					_enemiesSpawned++;
				}
			}
			return true;
		}
		return false;
	}

	public int getEnemiesSpawned() {
		return _enemiesSpawned;
	}

	public int getEnemiesCount() {
		return _enemyCount;
	}	
}
