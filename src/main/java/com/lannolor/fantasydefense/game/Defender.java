/*
 * Models one placed defender: a unit fixed to a grid tile whose damage, range and reload come from
 * its type and level (1 to 3). Shop elixirs can boost these stats, and buying upgrades or selling
 * goes through GameTemplate._money. On each game tick, think() counts down the reload and picks
 * the in-range enemy in EnemyWaves.enemies with the smallest _distanceFromEnd. It then turns to
 * face that enemy and applies damage, slowdown, poison, fire and arrow particles. draw() uses the
 * _hit and _idle counters that think() sets to choose a frame on the type's shared sprite. The
 * squared ranges used by the hit tests exist only after setUnitStats, which the constructor and
 * upgradeUnit both call.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.agave.system.log.Logger;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Several static scratch fields (dx, dy, enemy, the distance minima, the draw biases) are shared
 * by every defender and overwritten on each call, so their values mean nothing between calls.
 */
public class Defender extends Unit {
	public static final int TYPE_KNIGHT = 20;

	public static final int TYPE_ARCHER = 21;

	public static final int TYPE_SORCERER = 22;

	public static final int TYPE_PALADIN = 23;

	public static final int TYPE_ELF = 24;

	public static final int TYPE_WARLOCK = 25;

	public static final int FRAME_NORMAL = 0;

	public static final int FRAME_IDLE = 1;

	public static final int FRAME_HIT1 = 2;

	public static final int FRAME_HIT2 = 3;

	public static final int FRAME_HIT3 = 4;

	public static final int HIT_TIME_KNIGHT = 4;

	public static final int HIT_TIME = 3;

	public static final int IDLE_TIME = 24;

	public static final int SLOWDOWN_TIME = 72;

	/**
	 * Grid tile the unit stands on; _x and _y hold the matching pixel position derived from it.
	 */
	public int _tileX, _tileY;

	/**
	 * True when the target is below the unit (larger _y); selects front or back animation frames.
	 */
	public boolean _front = true;

	// if true, the unit looks to the left
	public boolean _left = true;

	// range, set in tiles and scaled to pixels by calculateRange
	public int _range;
	
	/**
	 * Radius of the paladin's undead aura, in tiles until calculateRange scales it; setUnitStats
	 * zeroes it for every other type.
	 */
	public int _rangeSpecial;
	
	public int _damageAir;

	public int _damageGround;

	/**
	 * Poison strength for elves and fire strength for warlocks; elixir damage boosts do not scale
	 * it.
	 */
	public int _damageAdditional;

	/**
	 * Reload length in think() calls; an attack happens at most once every _startAttackDelay
	 * calls.
	 */
	public int _startAttackDelay;

	/**
	 * Counts down once per think(); the unit attacks only when it has reached zero.
	 */
	public int _currentAttackDelay;

	// chance in percent to slow down the hit enemy
	public int _slowdownChance;

	/**
	 * Square of the scaled range, so distance tests need no square root.
	 */
	public int _rangeSquared;
	
	public int _rangeSpecialSquared;

	/**
	 * Runs from 1 to 3; upgradeUnit never raises it past 3.
	 */
	public int _level;

	private int _hit; // drives the attack animation

	private int _idle; // drives the idle animation

	public int _frame;
	
	/**
	 * Counts think() calls so the paladin aura pulses on every fourth one.
	 */
	public int _auraDelay;

	/**
	 * Shared by all defenders for idle timing, sword sound choice and slowdown rolls.
	 */
	public static Random rand = new Random();

	private static final Logger log = Logger.getLogger("Defender");

	public Defender(int tileX, int tileY, int type, boolean useElixir) {
		_tileX = tileX;
		_tileY = tileY;
		// Each row is shifted left by TILE_OFFSET, giving a skewed grid; setPosition uses the same
		// formula.
		_x = tileX * GameTemplate.TILE_WIDTH - tileY * GameTemplate.TILE_OFFSET;
		_y = tileY * GameTemplate.TILE_HEIGHT;

		_type = type;
		_frame = FRAME_NORMAL;
		_currentAttackDelay = 0;
		_level = 1;
		_front = true;
		_left = true;

		switch (_type) {
		case TYPE_KNIGHT:
			// Width and height come from the type's shared Sprite, so they are the size of one
			// animation frame.
			_width = GameTemplate.knight.getWidth();
			_height = GameTemplate.knight.getHeight();
			// Elixirs apply only if both the global switch and the caller allow them; & evaluates
			// both sides but gives the same result as &&.
			setUnitStats(GameTemplate._elixirsActive
					& useElixir);
			break;

		case TYPE_ARCHER:
			_width = GameTemplate.archer.getWidth();
			_height = GameTemplate.archer.getHeight();
			setUnitStats(GameTemplate._elixirsActive
					& useElixir);
			break;

		case TYPE_SORCERER:
			_width = GameTemplate.sorcerer.getWidth();
			_height = GameTemplate.sorcerer.getHeight();
			setUnitStats(GameTemplate._elixirsActive
					& useElixir);
			break;

		case TYPE_PALADIN:
			_width = GameTemplate.paladin.getWidth();
			_height = GameTemplate.paladin.getHeight();
			setUnitStats(GameTemplate._elixirsActive
					& useElixir);
			break;

		case TYPE_ELF:
			_width = GameTemplate.elf.getWidth();
			_height = GameTemplate.elf.getHeight();
			setUnitStats(GameTemplate._elixirsActive
					& useElixir);
			break;

		case TYPE_WARLOCK:
			_width = GameTemplate.warlock.getWidth();
			_height = GameTemplate.warlock.getHeight();
			setUnitStats(GameTemplate._elixirsActive
					& useElixir);
			break;
		}
	}

	/**
	 * Stores the raw range in tiles; calculateRange must follow to turn it into pixels.
	 */
	private void setRange(int range) {
		_range = range;
	}
	
	/**
	 * Converts tile ranges to pixels, applies a percentage bonus, then caches the squares.
	 * Example: range 10 gives 10 * TILE_WIDTH * 3 / 20, which is one and a half tile widths. With
	 * percent 20 it grows by 120/100 to 1.8 tile widths, and each step truncates. It scales
	 * whatever is stored, so it must run once after setRange and setSpecialRange reset the raw
	 * values, as setUnitStats does.
	 */
	private void calculateRange(int percent) {
		_range = _range * GameTemplate.TILE_WIDTH * 3 / 20;
		_range = _range * (percent + 100) / 100;
		
		_rangeSquared = _range * _range;
		
		_rangeSpecial = _rangeSpecial * GameTemplate.TILE_WIDTH * 3 / 20;
		_rangeSpecial = _rangeSpecial * (percent + 100) / 100;
		
		_rangeSpecialSquared = _rangeSpecial * _rangeSpecial;
	}

	private static int dx, dy;

	/**
	 * Inclusive circular test around the unit's pixel position. Vertical offsets are stretched by
	 * TILE_WIDTH / TILE_HEIGHT, so a tile step up or down counts like a tile step sideways.
	 */
	private boolean inRange(int x, int y) {
		dx = x - _x;
		dy = y - _y;
		dy = dy * GameTemplate.TILE_WIDTH / GameTemplate.TILE_HEIGHT;

		if ((dx * dx + dy * dy) <= _rangeSquared) {
			return true;
		}

		return false;
	}
	
	private void setSpecialRange(int range) {
		_rangeSpecial = range;
	}
	
	/**
	 * Same distance test as inRange but against the aura radius; for non-paladins that radius is
	 * zero, so only an enemy exactly on the unit's position passes.
	 */
	private boolean inSpecialRange(int x, int y) {
		dx = x - _x;
		dy = y - _y;
		dy = dy * GameTemplate.TILE_WIDTH / GameTemplate.TILE_HEIGHT;

		return ((dx * dx + dy * dy) <= _rangeSpecialSquared);
	}

	/**
	 * Moves the unit to another tile without touching stats, level or animation state.
	 */
	public void setPosition(int tileX, int tileY) {
		_tileX = tileX;
		_tileY = tileY;
		_x = tileX * GameTemplate.TILE_WIDTH - tileY * GameTemplate.TILE_OFFSET;
		_y = tileY * GameTemplate.TILE_HEIGHT;
	}

	// returns true on success
	public boolean upgradeUnit() {
		// Upgrades stop at level 3, and the next level's price is taken from the player's money
		// only when it is affordable.
		if ((_level < 3) && (price(_level + 1) <= GameTemplate._money)) {
			GameTemplate._money -= price(_level + 1);
			_level++;
			// Rebuilds all stats for the new level; unlike the constructor, this consults only the
			// global elixir switch.
			setUnitStats(GameTemplate._elixirsActive);
			return true;
		}

		return false;
	}

	// including all upgrades, 50% of price
	public int sellPrice() {
		// Sums what was paid for every level reached. Example: a level 3 knight cost 40 + 20 + 40
		// = 100 and sells for 50. A level 2 sorcerer cost 75 and sells for 37, since integer
		// division truncates.
		int price = 0;

		for (int i = 1; i <= _level; i++) {
			price += price(i);
		}

		return price / 2;
	}

	/**
	 * Cost of buying a level: level 2 costs half of level 1, and any level other than 1 or 2 is
	 * charged like level 1. Types outside the six known ones cost 0.
	 */
	public int price(int level) {
		switch (_type) {
		case TYPE_KNIGHT:
			if (level == 1) {
				return 40;
			} else if (level == 2) {
				return 20;
			} else {
				return 40;
			}

		case TYPE_ARCHER:
			if (level == 1) {
				return 60;
			} else if (level == 2) {
				return 30;
			} else {
				return 60;
			}

		case TYPE_SORCERER:
			if (level == 1) {
				return 50;
			} else if (level == 2) {
				return 25;
			} else {
				return 50;
			}

		case TYPE_PALADIN:
			if (level == 1) {
				return 70;
			} else if (level == 2) {
				return 35;
			} else {
				return 70;
			}

		case TYPE_ELF:
			if (level == 1) {
				return 90;
			} else if (level == 2) {
				return 45;
			} else {
				return 90;
			}

		case TYPE_WARLOCK:
			if (level == 1) {
				return 80;
			} else if (level == 2) {
				return 40;
			} else {
				return 80;
			}

		default:
			return 0;
		}

	}

	/**
	 * Cached shop elixirs shared by all defenders, fetched from SecretItemsManager the first time
	 * stats are built with elixirs enabled; think() also reads it by index.
	 */
	public static SecretElixir[] secretElixir;
	
	public final void setUnitStats(boolean useElixir) {
		// Clears the aura radius so only the paladin branch ends with a nonzero one.
		setSpecialRange(0);
		
		// Each known type sets its raw range here, which calculateRange below relies on.
		// _slowdownChance is written only by the sorcerer and by warlock level 1, so other types
		// keep their current value, which starts at 0.
		switch (_type) {
		case TYPE_KNIGHT:
			// Knights never target air enemies, so their air damage stays 0.
			_damageAir = 0;
			if (_level == 1) {
				setRange(10);
				_damageGround = 20;
				_startAttackDelay = 12;
			} else if (_level == 2) {
				setRange(10);
				_damageGround = 25;
				_startAttackDelay = 12;
			} else {
				setRange(10);
				_damageGround = 30;
				_startAttackDelay = 8;
			}
			break;

		case TYPE_ARCHER:
			if (_level == 1) {
				_damageGround = 5;
				_damageAir = 15;
				setRange(13);
				_startAttackDelay = 12;
			} else if (_level == 2) {
				_damageGround = 10;
				_damageAir = 20;
				setRange(14);
				_startAttackDelay = 12;
			} else {
				_damageGround = 15;
				_damageAir = 25;
				setRange(15);
				_startAttackDelay = 8;
			}
			break;

		case TYPE_SORCERER:
			if (_level == 1) {
				setRange(12);
				_damageGround = 15;
				_damageAir = 10;
				_startAttackDelay = 16;
				_slowdownChance = 70;
			} else if (_level == 2) {
				_damageGround = 20;
				_damageAir = 15;
				setRange(13);
				_startAttackDelay = 16;
				_slowdownChance = 80;
			} else {
				_damageGround = 25;
				_damageAir = 20;
				setRange(14);
				_startAttackDelay = 12;
				_slowdownChance = 90;
			}
			break;

		case TYPE_PALADIN:	
			_damageAir = 0;
			if (_level == 1) {
				setRange(10);
				setSpecialRange(11);
				_damageGround = 30;
				_startAttackDelay = 12;
			} else if (_level == 2) {
				setRange(10);
				setSpecialRange(11);
				_damageGround = 35;
				_startAttackDelay = 12;
			} else {
				setRange(10);
				setSpecialRange(11);
				_damageGround = 40;
				_startAttackDelay = 8;
			}
			break;

		case TYPE_ELF:
			if (_level == 1) {
				_damageGround = 10;
				_damageAir = 20;
				setRange(15);
				_startAttackDelay = 12;
				_damageAdditional = 8;
			} else if (_level == 2) {
				_damageGround = 15;
				_damageAir = 25;
				setRange(16);
				_startAttackDelay = 12;
				_damageAdditional = 10;
			} else {
				_damageGround = 20;
				_damageAir = 30;
				setRange(17);
				_startAttackDelay = 8;
				_damageAdditional = 12;
			}
			break;

		case TYPE_WARLOCK:
			if (_level == 1) {
				setRange(13);
				_damageGround = 15;
				_damageAir = 15;
				_startAttackDelay = 16;
				// it doesn't slowdown
				_slowdownChance = 0;
				_damageAdditional = 8;
			} else if (_level == 2) {
				_damageGround = 20;
				_damageAir = 20;
				setRange(14);
				_startAttackDelay = 16;
				_damageAdditional = 12;
			} else {
				_damageGround = 25;
				_damageAir = 25;
				setRange(15);
				_startAttackDelay = 12;
				_damageAdditional = 16;
			}
			break;
		}

		// Within each pair of boosts the lower index wins when both are active, so the bonuses
		// never stack.
		if (useElixir) {
			// elixirs
			if (secretElixir == null)
				secretElixir = SecretItemsManager.getInstance().getElixirs();

			// range
			if (secretElixir[0].isActive()) {
				// Range bonus percentages go through calculateRange, which also performs the
				// tile-to-pixel conversion.
				calculateRange(secretElixir[0].getPower());
			} else if (secretElixir[1].isActive()) {
				calculateRange(secretElixir[1].getPower());
			} else {
				calculateRange(0);
			}

			// damage
			if (secretElixir[4].isActive()) {
				// Percentage damage boost: with power 25, ground damage 20 becomes 20 * 125 / 100
				// = 25.
				_damageAir = (_damageAir * (secretElixir[4].getPower() + 100)) / 100;
				_damageGround = (_damageGround * (secretElixir[4].getPower() + 100)) / 100;
			} else if (secretElixir[5].isActive()) {
				_damageAir = (_damageAir * (secretElixir[5].getPower() + 100)) / 100;
				_damageGround = (_damageGround * (secretElixir[5].getPower() + 100)) / 100;
			}

			// reload
			if (secretElixir[2].isActive()) {
				// Reload cut by a percentage: with power 25, a delay of 12 becomes 12 * 75 / 100 =
				// 9 think() calls.
				_startAttackDelay = (_startAttackDelay * (100 - secretElixir[2]
						.getPower())) / 100;
			} else if (secretElixir[3].isActive()) {
				_startAttackDelay = (_startAttackDelay * (100 - secretElixir[3]
						.getPower())) / 100;
			}
		} else {
			// Even without elixirs, the ranges must still be converted to pixels and squared.
			calculateRange(0);
		}
	}

	/**
	 * Per-type sprite nudges applied in draw, shared by all defenders and reset at the start of
	 * each draw.
	 */
	private static int drawBiasX, drawBiasY;

	/**
	 * Centres the shadow, and for paladins the aura, on the unit's tile centre; the aura frame
	 * cycles 0 to 6 with the global iteration counter.
	 */
	public void drawShadow(Graphics g) {
		// The tile centre offsets match those used by draw and the visibility tests.
		GameTemplate.shadow.setPosition(_x + GameTemplate.viewX - (GameTemplate.shadow.getWidth() >> 1) 
				+ GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - (GameTemplate.shadow.getHeight() >> 1) 
				+ GameTemplate.TILE_Y_CENTER);
		GameTemplate.shadow.setFrame(1);
		GameTemplate.shadow.paint(g);
		
		if(_type == TYPE_PALADIN) {
			GameTemplate.aura.setPosition(_x + GameTemplate.viewX - (GameTemplate.aura.getWidth() >> 1) 
					+ GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - (GameTemplate.aura.getHeight() >> 1) 
					+ GameTemplate.TILE_Y_CENTER);
			GameTemplate.aura.setFrame(GameTemplate.getIter() % 7);
			
			GameTemplate.aura.paint(g);
		}
	}

	@Override
	public void draw(Graphics g) {
		// Knights use both offsets, archers only x and the other types only y, matching which bias
		// each case below adds.
		drawBiasX = 0;
		drawBiasY = 0;

		if (_type == TYPE_ARCHER) {
			drawBiasX = -8;
		} else if (_type == TYPE_ELF) {
			drawBiasY = 2;
		} else if (_type == TYPE_SORCERER || _type == TYPE_WARLOCK) {
			drawBiasY = 2;
		} else if (_type == TYPE_KNIGHT) {
			if (_front) {
				drawBiasX = -14;
			} else {
				drawBiasX = 2;
				drawBiasY = 2;
			}
		} else if (_type == TYPE_PALADIN) {
			drawBiasY = 8;
		}

		// While paused, frames and timers freeze, so the last chosen frame is redrawn.
		if (!GameTemplate._pause) {
			////////// FRAME SELECTION
			if (_type != TYPE_SORCERER && _type != TYPE_WARLOCK) {
				if (_hit > 0) {
					if (_hit > 2) {
						_frame = FRAME_HIT1;
					} else {
						_frame = FRAME_HIT2;
					}

					_hit--;
				} else {
					_frame = FRAME_NORMAL;
				}
			} else {
				// Sorcerers and warlocks start at 6 and spend two draws each on HIT1, HIT2 and
				// HIT3.
				if (_hit > 0) {
					if (_hit > 4) {
						_frame = FRAME_HIT1;
					} else if (_hit > 2) {
						_frame = FRAME_HIT2;
					} else {
						_frame = FRAME_HIT3;
					}

					_hit--;
				} else {
					_frame = FRAME_NORMAL;
				}
			}

			// The idle countdown advances only while no attack frame is showing.
			if (_frame == FRAME_NORMAL) {
				if (_idle <= 0) {
					// Resets to 24 to 31, since nextInt() % 8 lies between -7 and 7 before
					// Math.abs.
					_idle = Math.abs(rand.nextInt() % 8) + IDLE_TIME;
				}

				if (_idle > 0) {
					_idle--;
				}

				// The idle frame shows while the countdown is above 20. Example: a reset to 27 is
				// decremented to 26 in the same draw, giving idle frames from 26 down to 21, then
				// normal frames until it reaches 0.
				if (_idle > (IDLE_TIME - 4)) {
					_frame = FRAME_IDLE;
				}
			}

			// Back-facing frames follow the front set: four frames on for most types, five on for
			// sorcerers and warlocks, which have a third hit frame. _frame is reassigned above on
			// each draw, so the offset never accumulates.
			if (_type != TYPE_SORCERER && _type != TYPE_WARLOCK) {
				if (!_front)
					_frame += 4;
			} else {
				if (!_front)
					_frame += 5;
			}
		}

		// Facing right mirrors the sprite, so the horizontal nudge is mirrored too.
		if (!_left)
			drawBiasX = -drawBiasX;

		switch (_type) {
		case TYPE_KNIGHT:
			if (_left)
				GameTemplate.knight.setTransform(Sprite.TRANS_NONE);
			else
				GameTemplate.knight.setTransform(Sprite.TRANS_MIRROR);
			// Sprites are centred on the tile horizontally and stand on it, with their bottom edge
			// at the tile centre plus any bias.
			GameTemplate.knight.setPosition(_x + drawBiasX + GameTemplate.viewX - (_width >> 1) 
					+ GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height 
					+ GameTemplate.TILE_Y_CENTER);
			GameTemplate.knight.setFrame(_frame);
			GameTemplate.knight.paint(g);
			break;

		case TYPE_ARCHER:
			if (_left)
				GameTemplate.archer.setTransform(Sprite.TRANS_NONE);
			else
				GameTemplate.archer.setTransform(Sprite.TRANS_MIRROR);
			GameTemplate.archer.setPosition(_x + drawBiasX + GameTemplate.viewX - (_width >> 1) 
					+ GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - _height 
					+ GameTemplate.TILE_Y_CENTER);
			GameTemplate.archer.setFrame(_frame);
			GameTemplate.archer.paint(g);
			break;

		case TYPE_SORCERER:
			if (_left)
				GameTemplate.sorcerer.setTransform(Sprite.TRANS_NONE);
			else
				GameTemplate.sorcerer.setTransform(Sprite.TRANS_MIRROR);
			GameTemplate.sorcerer.setPosition(_x + GameTemplate.viewX - (_width >> 1) 
					+ GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY
							- _height + GameTemplate.TILE_Y_CENTER);
			GameTemplate.sorcerer.setFrame(_frame);
			GameTemplate.sorcerer.paint(g);
			break;

		case TYPE_PALADIN:
			if (_left)
				GameTemplate.paladin.setTransform(Sprite.TRANS_NONE);
			else
				GameTemplate.paladin.setTransform(Sprite.TRANS_MIRROR);
			GameTemplate.paladin.setPosition(_x + GameTemplate.viewX - (_width >> 1) 
					+ GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height 
					+ GameTemplate.TILE_Y_CENTER);
			GameTemplate.paladin.setFrame(_frame);
			GameTemplate.paladin.paint(g);
			break;

		case TYPE_ELF:
			if (_left)
				GameTemplate.elf.setTransform(Sprite.TRANS_NONE);
			else
				GameTemplate.elf.setTransform(Sprite.TRANS_MIRROR);
			GameTemplate.elf.setPosition(_x + GameTemplate.viewX - (_width >> 1) 
					+ GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height 
					+ GameTemplate.TILE_Y_CENTER);
			GameTemplate.elf.setFrame(_frame);
			GameTemplate.elf.paint(g);
			break;

		case TYPE_WARLOCK:
			if (_left)
				GameTemplate.warlock.setTransform(Sprite.TRANS_NONE);
			else
				GameTemplate.warlock.setTransform(Sprite.TRANS_MIRROR);
			GameTemplate.warlock.setPosition(_x + GameTemplate.viewX - (_width >> 1) 
					+ GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height 
					+ GameTemplate.TILE_Y_CENTER);
			GameTemplate.warlock.setFrame(_frame);
			GameTemplate.warlock.paint(g);
			break;
		}

		// Levels 1 to 3 map to star frames 0 to 2.
		GameTemplate.lvlstars.setFrame(_level - 1);
		
		// The stars' height is derived from the knight sprite for every type, so they line up
		// across units.
		GameTemplate.lvlstars.setPosition(_x + GameTemplate.viewX + GameTemplate.lvlstars.getWidth(), _y + GameTemplate.viewY
				- (GameTemplate.knight.getHeight() * 9 / 10) + GameTemplate.lvlstars.getHeight());
		
		GameTemplate.lvlstars.paint(g);
	}

	/**
	 * Last target chosen by think(); it keeps its value when no enemy is found.
	 */
	Enemy enemyToHitObj;

	private static Enemy enemy;
	
	/**
	 * Running minima of _distanceFromEnd for ground and air targets during one scan; 1000000 marks
	 * that no candidate has been found yet.
	 */
	private static int _enemyDistanceFromRoadEnd, _enemyDistanceFromRoadEndAir;

	private static boolean _enemyIsAir;
	
	/**
	 * Called once per game tick. The paladin aura runs before the reload check, so it keeps
	 * pulsing while the unit reloads.
	 */
	public void think() {
		if(_type == Defender.TYPE_PALADIN) {
			_auraDelay++;
			
			if(_auraDelay >= 4) {
				// Every fourth call, each undead enemy inside the aura radius takes 4 damage;
				// other enemies are skipped.
				_auraDelay = 0;
				
				// the paladin's aura hurts undead enemies nearby
				for (int i = 0; i < EnemyWaves.enemies.size(); i++) {
					enemy = (Enemy) EnemyWaves.enemies.elementAt(i);
					if(!enemy.isUndead())
						continue;
					
					if(inSpecialRange(enemy._x, enemy._y))
						((Enemy) EnemyWaves.enemies.elementAt(i)).receiveHit(4);
				}
			}
		}
		
		if (_currentAttackDelay > 0) { // still reloading
			_currentAttackDelay--;
		} else {
			// Search state is reset before each scan because it lives in static fields shared with
			// other defenders.
			_enemyDistanceFromRoadEnd = 1000000;
			_enemyDistanceFromRoadEndAir = 1000000;
			_enemyIsAir = false;

			int enemyToHit = -1;

			// Melee types pick the in-range ground enemy with the smallest _distanceFromEnd; the
			// strict comparison keeps the earlier list entry on a tie.
			if (_type == TYPE_KNIGHT || _type == TYPE_PALADIN) {
				for (int i = 0; i < EnemyWaves.enemies.size(); i++) {
					enemy = (Enemy) EnemyWaves.enemies.elementAt(i);
					
					if (enemy._distanceFromEnd < _enemyDistanceFromRoadEnd) {
						if (!enemy.isAir()) { // knights and paladins cannot hit air units
							if (inRange(enemy._x, enemy._y)) {
								_enemyDistanceFromRoadEnd = enemy._distanceFromEnd;
								enemyToHit = i;
							}
						}
					}
				}
			} else {
				// Ranged types prefer air targets because air candidates use their own minimum.
				// Once an in-range air enemy is found, later ground enemies are ignored and any
				// earlier ground choice is replaced. Example: a ground enemy at distance 5
				// followed by an air enemy at distance 50 ends with the air enemy chosen.
				for (int i = 0; i < EnemyWaves.enemies.size(); i++) {
					enemy = (Enemy) EnemyWaves.enemies.elementAt(i);
					if(enemy.isAir()) {
						if (enemy._distanceFromEnd < _enemyDistanceFromRoadEndAir) {
							if (inRange(enemy._x, enemy._y)) {
								_enemyIsAir = true;
								_enemyDistanceFromRoadEndAir = enemy._distanceFromEnd;
								enemyToHit = i;
							}
						}
					} else {
						if (!_enemyIsAir) {
							if (enemy._distanceFromEnd < _enemyDistanceFromRoadEnd) {
								if (inRange(enemy._x, enemy._y)) {
									_enemyDistanceFromRoadEnd = enemy._distanceFromEnd;
									enemyToHit = i;
								}
							}
						}
					}
				}
			}

			// we found our enemy
			if (enemyToHit >= 0) {
				enemyToHitObj = (Enemy) EnemyWaves.enemies.elementAt(enemyToHit);

				// turn face to the enemy
				if (enemyToHitObj._y > _y) {
					_front = true;
				} else {
					_front = false;
				}
				if (enemyToHitObj._x > _x) {
					_left = false;
				} else {
					_left = true;
				}
				
				// Attack sounds play only when the unit is on screen.
				if(visible()) {
					switch(_type) {
					case TYPE_ELF:
					case TYPE_ARCHER:
						GameLogic.playFx(GameLogic.soundBowAttack);
						break;
	
					case TYPE_KNIGHT:
					case TYPE_PALADIN:
						GameLogic.playFx(GameLogic.soundSwordAttacks[Math.abs(rand.nextInt()) % 2]);
						break;
	
					case TYPE_SORCERER:
						GameLogic.playFx(GameLogic.soundFreeze);
						break;
	
					case TYPE_WARLOCK:
						GameLogic.playFx(GameLogic.soundExplosion);
						break;
					}
				}
				
				// With the slowdown elixir on, every type rolls against its chance plus 50
				// percent: a level 1 sorcerer at 70 always slows, while a type at 0 slows half the
				// time. Without the elixir, only sorcerers roll.
				if(secretElixir[10].isActive() && GameTemplate._elixirsActive) { // slowdown
					if((Math.abs(rand.nextInt()) % 100) < (_slowdownChance + 50)) {
						enemyToHitObj.receiveSlowdown(SLOWDOWN_TIME);
					}
				} else if (_type == TYPE_SORCERER) { // slow down chance works
					if ((Math.abs(rand.nextInt()) % 100) < _slowdownChance) {
						enemyToHitObj.receiveSlowdown(SLOWDOWN_TIME);
					}
				}

				// Melee types never pick air targets, so their zero air damage is never applied.
				if (enemyToHitObj.isAir()) {
					enemyToHitObj.receiveHit(_damageAir);
				} else {
					enemyToHitObj.receiveHit(_damageGround);
				}
				
				// The poison elixir gives every type 7 poison, and elves get their own poison plus
				// 7; without it, only elves poison. Fire below works the same way for warlocks.
				if(secretElixir[11].isActive() && GameTemplate._elixirsActive) {
					if(_type == TYPE_ELF) {
						enemyToHitObj.receivePoison(_damageAdditional + 7);
					} else {
						enemyToHitObj.receivePoison(7);
					}
				} else if (_type == TYPE_ELF) {
					enemyToHitObj.receivePoison(_damageAdditional);
				}
				
				if(secretElixir[9].isActive() && GameTemplate._elixirsActive) {
					if(_type == TYPE_WARLOCK) {
						enemyToHitObj.receiveFire(_damageAdditional + 7);
					} else {
						enemyToHitObj.receiveFire(7);
					}
				} else if (_type == TYPE_WARLOCK) {
					enemyToHitObj.receiveFire(_damageAdditional);
				}

				// Set one below the full delay because the attack tick itself counts. With delay
				// 12, the counter falls from 11 to 0 over the next eleven calls, and the next
				// attack lands on the twelfth.
				_currentAttackDelay = _startAttackDelay - 1;
				// Knights and archers get 4 animation ticks; every other type gets HIT_TIME + 3 =
				// 6.
				_hit = HIT_TIME;

				if (_type == TYPE_KNIGHT || _type == TYPE_ARCHER) {
					_hit = HIT_TIME_KNIGHT;
				} else {
					_hit += 3;
				}

				// Arrows leave a third of the sprite width toward the facing side at mid height
				// and aim at the target's vertical middle. The particle variant is chosen to match
				// the facing.
				if (_type == TYPE_ARCHER) {
					int arrowOffset = 0;
					if (_left) {
						int arrowSpecie = 0;
						if (_front) {
							arrowSpecie = Particle.ARROW_MIRROR;
							
							if (_type == TYPE_ELF) {
								arrowOffset = _height >> 2;
							}
						} else {
							arrowSpecie = Particle.ARROW_ROT180;
						}

						GameTemplate.particleGroup.addParticle(
								_x - _width / 3 + GameTemplate.TILE_X_CENTER,
								_y - (_height >> 1) + arrowOffset + GameTemplate.TILE_Y_CENTER,
								enemyToHitObj._x + GameTemplate.TILE_X_CENTER,
								enemyToHitObj._y - (enemyToHitObj._height >> 1) + GameTemplate.TILE_Y_CENTER, 4, arrowSpecie,
								false);
					} else {
						int arrowSpecie = 0;
						if (_front) {
							arrowSpecie = Particle.ARROW;
							
							if (_type == TYPE_ELF) {
								arrowOffset = _height >> 2;
							}
						} else {
							arrowSpecie = Particle.ARROW_MIRROR_ROT180;
						}

						GameTemplate.particleGroup.addParticle(
								_x + _width / 3 + GameTemplate.TILE_X_CENTER,
								_y - (_height >> 1) + arrowOffset + GameTemplate.TILE_Y_CENTER,
								enemyToHitObj._x + GameTemplate.TILE_X_CENTER,
								enemyToHitObj._y - (enemyToHitObj._height >> 1) + GameTemplate.TILE_Y_CENTER, 4, arrowSpecie,
								false);
					}
				} else if (_type == TYPE_ELF) {
					// Elf arrows start a quarter of the sprite height lower when facing front.
					int arrowOffset = 0;
					if (_left) {
						int arrowSpecie = 0;
						if (_front) {
							arrowSpecie = Particle.ARROWELF_MIRROR;
							
							if (_type == TYPE_ELF) {
								arrowOffset = _height >> 2;
							}
						} else {
							arrowSpecie = Particle.ARROWELF_ROT180;
						}

						GameTemplate.particleGroup.addParticle(
								_x - _width / 3 + GameTemplate.TILE_X_CENTER,
								_y - (_height >> 1) + arrowOffset + GameTemplate.TILE_Y_CENTER,
								enemyToHitObj._x + GameTemplate.TILE_X_CENTER,
								enemyToHitObj._y - (enemyToHitObj._height >> 1) + GameTemplate.TILE_Y_CENTER, 4, arrowSpecie,
								false);
					} else {
						int arrowSpecie = 0;
						if (_front) {
							arrowSpecie = Particle.ARROWELF;
							
							if (_type == TYPE_ELF) {
								arrowOffset = _height >> 2;
							}
						} else {
							arrowSpecie = Particle.ARROWELF_MIRROR_ROT180;
						}

						GameTemplate.particleGroup.addParticle(
								_x + _width / 3 + GameTemplate.TILE_X_CENTER,
								_y - (_height >> 1) + arrowOffset + GameTemplate.TILE_Y_CENTER,
								enemyToHitObj._x + GameTemplate.TILE_X_CENTER,
								enemyToHitObj._y - (enemyToHitObj._height >> 1) + GameTemplate.TILE_Y_CENTER, 4, arrowSpecie,
								false);
					}
				}
			} else {
				// no unit to hit, rotate to defaults
				_front = true;
				_left = true;
			}
		}
	}
	
	/**
	 * Same on-screen test as visible(), except that the lower edge is taken as a fixed 48 pixels
	 * below _y instead of the tile centre.
	 */
	public boolean shadowVisible() {
		if(_x + GameTemplate.viewX + (_width >> 1) + GameTemplate.TILE_X_CENTER >= 0 
				&& _y + GameTemplate.viewY + 48 >= 0
				&& _x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER <= GameLogic.width 
				&& _y + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER  <= GameLogic.height) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean visible() {
		// True when the sprite box overlaps the screen area from 0 to GameLogic.width and height.
		// The box is centred on the tile horizontally and extends _height above the tile centre.
		if(_x + GameTemplate.viewX + (_width >> 1) + GameTemplate.TILE_X_CENTER >= 0
				&& _y + GameTemplate.viewY + GameTemplate.TILE_Y_CENTER >= 0 
				&& _x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER <= GameLogic.width 
				&& _y + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER <= GameLogic.height) {
			return true;
		}
		return false;
	}
}
