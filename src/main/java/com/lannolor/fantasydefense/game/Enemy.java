/*
 * Models one enemy that walks a road made of relative tile-offset nodes, takes damage and status
 * effects, and draws itself with a health bar and effect overlays. The constructor sets stats by
 * type, applies elixir modifiers and a percentage health increase, and builds the first road
 * segment with nextWalkNode. Each tick, think() applies damage over time, resolves delayed hits,
 * interpolates the position along the current segment, moves on to the next node when the segment
 * ends, and hits the castle at the end of the road. draw() reads the same fields to choose sprite
 * frames and overlays. The elixir array, additionalGold and the scratch fields are static, so
 * every instance shares them.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.agave.system.log.Logger;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.Utils;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The fields _x, _y, _type, _width and _height are not declared here, so they come from Unit. This
 * class sets them, and think() and draw() read them.
 */
public class Enemy extends Unit {

	// enemy state - for animation
	public static final int FRAME_NORMAL = 0;
	public static final int FRAME_HIT = 1;
	public static final int FRAME_SLOWDOWN = 2;
	public static final int HIT_TIME = 3;
	/**
	 * Number of ticks per point of poison damage. receivePoison stores damage * 3 ticks, so with
	 * this value of 3 the full damage is dealt over that span.
	 */
	public static final int POISON_FREQUENCY = 3;
	public static final int FIRE_FREQUENCY = 3;

	private static final Logger log = Logger.getLogger("Enemy");

	// elixirs shared by all enemies, loaded once
	static SecretElixir[] secretElixir;

	/**
	 * Per-instance length of the health bar at full health. It grows with the type's index from
	 * getEnemyIndex, and the drawn width is scaled by _health / _baseHealth.
	 */
	private final int BASE_HEALTHBAR_LENGTH;

	public static final int TYPE_ORC = 0;
	public static final int TYPE_SKELETON = 1;
	public static final int TYPE_ICE_ELEMENTAL = 2;
	public static final int TYPE_FIRE_ELEMENTAL = 3;
	public static final int TYPE_WITCH = 4;
	public static final int TYPE_GHOST = 5;
	public static final int TYPE_DRAKE = 6;
	public static final int TYPE_DEATH_KNIGHT = 7;
	public static final int TYPE_DEMON = 8;

	private int _destRoadNode; // which road node is pathfinder heading
	/**
	 * Pixels left to the road end, recomputed each tick. It is forced to 1000000 once the enemy is
	 * dead or a pending hit will kill it.
	 */
	public int _distanceFromEnd;
	/**
	 * True when the sprite is drawn unmirrored. It is false when the next node's offset has x <= 0
	 * and y >= 0.
	 */
	public boolean _left = true;
	public int _speed;
	public int _health;
	public int _baseHealth;
	public int _road; // which road is pathfinder on

	// for calculation
	private int _startX, _startY; // start tile position + road node
	private int _destX, _destY; // end tile position + road node
	private int _step; // steps from source to destination
	/**
	 * Step count at which the current segment is finished. It is ten times the segment length in
	 * base tile units, and _step grows toward it by _speed each tick.
	 */
	private int _finalStep;
	/**
	 * Ticks left until _damage is subtracted from _health. Later timed hits reset this countdown
	 * and add to _damage.
	 */
	private int _hit;
	private int _damage;
	/**
	 * A second delayed-hit channel with its own countdown and damage, so the two kinds of timed
	 * hit do not overwrite each other.
	 */
	private int _hit2;
	private int _damage2;
	private int _tileX, _tileY; // tile position
	public int _frame;

	/**
	 * Static scratch values shared by all enemies. They are reset at the start of each draw, and
	 * tmpX/tmpY are only valid within one nextWalkNode call.
	 */
	private static int drawBiasX, drawBiasY;
	private static int tmpX, tmpY;
	private static int time;

	/**
	 * Remaining slowdown ticks. While this is positive, think() adds only half of _speed to _step,
	 * and draw() plays the ice overlay.
	 */
	private int _slowdownTime;
	private int _poisonTime;
	private int _fireTime; // for burn effect

	/**
	 * Countdown to a deferred poison application. When it reaches zero, receivePoison is called
	 * with the accumulated _poisonTimedDmg.
	 */
	private int _poisonDelayTime;
	private int _fireDelayTime;
	private int _poisonTimedDmg;
	private int _fireTimedDmg;

	/**
	 * Zero while alive. It counts ticks after health reaches zero: the sprite is hidden after 4,
	 * and think() returns false once this exceeds 8.
	 */
	private int _dieTime;

	/**
	 * road selects the path in GameTemplate.roads, type is one of the TYPE_ constants, and
	 * healthIncrease is a percentage added to base health.
	 */
	public Enemy(int road, int type, int healthIncrease) {
		_road = road;
		_destRoadNode = 1;
		// nextWalkNode must run first because it sets _step and _finalStep, which
		// calculateDistanceFromRoadEnd divides by.
		nextWalkNode(_destRoadNode);
		_distanceFromEnd = calculateDistanceFromRoadEnd();

		if (GameTemplate.roads.getRoadNodeX(_road, _destRoadNode) <= 0 && GameTemplate.roads.getRoadNodeY(_road, _destRoadNode) >= 0) {
			_left = false;
		} else {
			_left = true;
		}

		_x = _startX;
		_y = _startY;

		_type = type;
		_frame = FRAME_NORMAL;
		_hit = 0;
		_slowdownTime = 0;
		_poisonTime = 0;
		_fireTime = 0;
		_dieTime = 0;

		// An unknown type gets speed 10 but keeps zero health and size, so it counts as dead from
		// the first tick.
		switch (_type) {
		case TYPE_ORC:
			_speed = 15;
			_health = 250;
			_width = GameTemplate.orc.getWidth();
			_height = GameTemplate.orc.getHeight();
			break;
		case TYPE_SKELETON:
			_speed = 20;
			_health = 150;
			_width = GameTemplate.skeleton.getWidth();
			_height = GameTemplate.skeleton.getHeight();
			break;
		case TYPE_ICE_ELEMENTAL:
			_speed = 10;
			_health = 400;
			_width = GameTemplate.iceElemental.getWidth();
			_height = GameTemplate.iceElemental.getHeight();
			break;
		case TYPE_FIRE_ELEMENTAL:
			_speed = 10;
			_health = 400;
			_width = GameTemplate.fireElemental.getWidth();
			_height = GameTemplate.fireElemental.getHeight();
			break;
		case TYPE_WITCH:
			_speed = 25;
			_health = 100;
			_width = GameTemplate.witch.getWidth();
			_height = GameTemplate.witch.getHeight();
			break;
		case TYPE_GHOST:
			_speed = 20;
			_health = 200;
			_width = GameTemplate.ghost.getWidth();
			_height = GameTemplate.ghost.getHeight();
			break;
		case TYPE_DRAKE:
			_speed = 15;
			_health = 350;
			_width = GameTemplate.drake.getWidth();
			_height = GameTemplate.drake.getHeight();
			break;
		case TYPE_DEATH_KNIGHT:
			_speed = 5;
			_health = 1500;
			_width = GameTemplate.deathKnight.getWidth();
			_height = GameTemplate.deathKnight.getHeight();
			break;
		case TYPE_DEMON:
			_speed = 5;
			_health = 2500;
			_width = GameTemplate.demon.getWidth();
			_height = GameTemplate.demon.getHeight();
			break;
		default:
			_speed = 10;
			break;
		} // switch

		// apply elixir effect
		if (secretElixir == null) {
			secretElixir = SecretItemsManager.getInstance().getElixirs();
		}
		// Only one of slots 6 and 7 changes speed, with slot 6 checked first. For example, power
		// 20 on an orc gives 15 * 80 / 100 = 12. additionalGold is only rewritten when elixirs are
		// active; otherwise it keeps its last value.
		if (GameTemplate._elixirsActive) {
			if (secretElixir[6].isActive()) {
				_speed = _speed * (100 - secretElixir[6].getPower()) / 100;
			} else if (secretElixir[7].isActive()) {
				_speed = _speed * (100 - secretElixir[7].getPower()) / 100;
			}
			if (secretElixir[8].isActive()) {
				additionalGold = 2;
			} else {
				additionalGold = 0;
			}
		}

		// Integer percentage increase, for example 250 + 250 * 20 / 100 = 300. The result is also
		// stored as _baseHealth, the 100% reference for the health bar.
		_health = _health + _health * healthIncrease / 100;
		_baseHealth = _health;
		// For example, with an orc sprite 44 pixels wide this is 22 + index * 4, so a demon (index
		// 7) gets a 50-pixel bar and a witch (index 0) gets 22.
		BASE_HEALTHBAR_LENGTH = (GameTemplate.orc.getWidth() / 2) + getEnemyIndex() * (GameTemplate.orc.getWidth() / 11);
	}

	/**
	 * Builds the next straight segment toward road node endNode. The node holds a tile offset
	 * relative to the current tile, so the tile position is accumulated across calls. Calls with
	 * endNode outside 1..count-1 change nothing, leaving _step at _finalStep.
	 */
	private void nextWalkNode(int endNode) {
		if (endNode > 0 && endNode < GameTemplate.roads.getRoadNodeCount(_road)) {
			if (endNode == 1) { // first node - we must also step on first tile
				_tileX = GameTemplate.roads.getRoadNodeX(_road, 0) - 1;
				_tileY = GameTemplate.roads.getRoadNodeY(_road, 0) - 1;
			}

			// Converts tile coordinates to pixels. Each row down shifts x left by TILE_OFFSET,
			// which gives the skewed grid.
			_startX = _tileX * GameTemplate.TILE_WIDTH - _tileY * GameTemplate.TILE_OFFSET;
			_startY = _tileY * GameTemplate.TILE_HEIGHT;

			// road node relative to currently occupied tile
			tmpX = GameTemplate.roads.getRoadNodeX(_road, endNode);
			tmpY = GameTemplate.roads.getRoadNodeY(_road, endNode);
			if (endNode == GameTemplate.roads.getRoadNodeCount(_road) - 1) { // end node
				if (tmpX > 0) {
					// The final node is shortened by one tile toward zero on its nonzero axis, so
					// the walk stops one tile short. For example, an end offset of (3, 0) advances
					// the tile by 2.
					tmpX--;
				} else if (tmpX < 0) {
					tmpX++;
				} else if (tmpY > 0) {
					tmpY--;
				} else if (tmpY < 0) {
					tmpY++;
				}
			}
			_tileX = _tileX + tmpX;
			_tileY = _tileY + tmpY;

			_destX = _tileX * GameTemplate.TILE_WIDTH - _tileY * GameTemplate.TILE_OFFSET;
			_destY = _tileY * GameTemplate.TILE_HEIGHT;

			_step = 0;
			// If both offsets are zero, _finalStep keeps its previous value. For example, tmpX = 2
			// gives 20 * BASE_TILE_WIDTH steps, which an orc at speed 15 covers in 20 *
			// BASE_TILE_WIDTH / 15 ticks, rounded up.
			if (tmpX != 0) {
				_finalStep = Math.abs(tmpX * GameTemplate.BASE_TILE_WIDTH) * 10;
			} else if (tmpY != 0) {
				_finalStep = Math.abs(tmpY * GameTemplate.BASE_TILE_HEIGHT) * 10;
			}
		}
	}

	/**
	 * Size rank used only for the health bar length. The ice and fire elementals share rank 5, and
	 * unknown types get 0.
	 */
	private int getEnemyIndex() {

		int index = 0;
		switch (_type) {
		case TYPE_ORC:
			index = 3;
			break;
		case TYPE_SKELETON:
			index = 1;
			break;
		case TYPE_ICE_ELEMENTAL:
			index = 5;
			break;
		case TYPE_FIRE_ELEMENTAL:
			index = 5;
			break;
		case TYPE_WITCH:
			index = 0;
			break;
		case TYPE_GHOST:
			index = 2;
			break;
		case TYPE_DRAKE:
			index = 4;
			break;
		case TYPE_DEATH_KNIGHT:
			index = 6;
			break;
		case TYPE_DEMON:
			index = 7;
			break;
		}
		return index;
	}

	public void drawShadow(Graphics g) {

		GameTemplate.shadow.setPosition(_x + GameTemplate.viewX - (GameTemplate.shadow.getWidth() >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - (GameTemplate.shadow.getHeight() >> 1) + GameTemplate.TILE_Y_CENTER);
		GameTemplate.shadow.setFrame(0);
		GameTemplate.shadow.paint(g);
	}

	/**
	 * The animation counter advances only while the game is unpaused. The enemy is then painted in
	 * this order: sprite, health bar, poison, ice, fire and death overlays, all offset by the view
	 * origin.
	 */
	@Override
	public void draw(Graphics g) {

		drawBiasX = 0;
		drawBiasY = 0;

		if (!GameTemplate._pause) {
			// The frame counter is fixed-point with 8 fractional bits: it adds 96 per draw, and
			// _frame >> 8 picks the sprite frame. Wrapping at 2048 gives frames 0 to 7, at 1792
			// frames 0 to 6, and at 1024 frames 0 to 3. For example, after 3 draws the counter is
			// 288, which shows frame 1.
			_frame += 96;

			if (_type == TYPE_ORC) {
				_frame = _frame % 2048;
			} else if (_type == TYPE_SKELETON) {
				_frame = _frame % 2048;
			} else if (_type == TYPE_FIRE_ELEMENTAL) {
				_frame = _frame % 1792;
			} else if (_type == TYPE_ICE_ELEMENTAL) {
				_frame = _frame % 2048;
			} else if (_type == TYPE_DEATH_KNIGHT) {
				_frame = _frame % 2048;
			} else {
				_frame = _frame % 1024;
			}
		}

		if (_dieTime <= 4) { // dead unit is hidden after a few frames

			switch (_type) {

			case TYPE_ORC:
				drawBiasY = 2;
				if (_left) {
					GameTemplate.orc.setTransform(Sprite.TRANS_NONE);
				} else {
					GameTemplate.orc.setTransform(Sprite.TRANS_MIRROR);
					drawBiasX = -drawBiasX;
				}
				// Ground sprites are anchored bottom-centre at the tile centre, pushed down by
				// drawBiasY.
				GameTemplate.orc.setPosition(_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER);
				GameTemplate.orc.setFrame(_frame >> 8);
				GameTemplate.orc.paint(g);

				break;
			case TYPE_SKELETON:
				drawBiasY = 4;
				if (_left) {
					GameTemplate.skeleton.setTransform(Sprite.TRANS_NONE);
				} else {
					GameTemplate.skeleton.setTransform(Sprite.TRANS_MIRROR);
					drawBiasX = -drawBiasX;
				}
				GameTemplate.skeleton.setPosition(_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER);
				GameTemplate.skeleton.setFrame(_frame >> 8);
				GameTemplate.skeleton.paint(g);

				break;
			case TYPE_ICE_ELEMENTAL:
				drawBiasY = 12;
				if (_left) {
					GameTemplate.iceElemental.setTransform(Sprite.TRANS_NONE);
				} else {
					GameTemplate.iceElemental.setTransform(Sprite.TRANS_MIRROR);
					drawBiasX = -drawBiasX;
				}
				GameTemplate.iceElemental.setPosition(_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER);
				GameTemplate.iceElemental.setFrame(_frame >> 8);
				GameTemplate.iceElemental.paint(g);

				break;
			case TYPE_FIRE_ELEMENTAL:
				drawBiasY = 12;
				if (_left) {
					GameTemplate.fireElemental.setTransform(Sprite.TRANS_NONE);
				} else {
					GameTemplate.fireElemental.setTransform(Sprite.TRANS_MIRROR);
					drawBiasX = -drawBiasX;
				}
				GameTemplate.fireElemental.setPosition(_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER);
				GameTemplate.fireElemental.setFrame(_frame >> 8);
				GameTemplate.fireElemental.paint(g);

				break;

			case TYPE_WITCH:
				if (_left) {
					GameTemplate.witch.setTransform(Sprite.TRANS_NONE);
				} else {
					GameTemplate.witch.setTransform(Sprite.TRANS_MIRROR);
					drawBiasX = -drawBiasX;
				}
				// Flying types skip TILE_Y_CENTER and drawBiasY, so their sprites sit higher than
				// ground units on the same tile.
				GameTemplate.witch.setPosition(_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - _height);
				GameTemplate.witch.setFrame(_frame >> 8);
				GameTemplate.witch.paint(g);

				break;
			case TYPE_GHOST:
				if (_left) {
					GameTemplate.ghost.setTransform(Sprite.TRANS_NONE);
				} else {
					GameTemplate.ghost.setTransform(Sprite.TRANS_MIRROR);
					drawBiasX = -drawBiasX;
				}
				GameTemplate.ghost.setPosition(_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - _height);
				GameTemplate.ghost.setFrame(_frame >> 8);
				GameTemplate.ghost.paint(g);

				break;
			case TYPE_DRAKE:
				if (_left) {
					GameTemplate.drake.setTransform(Sprite.TRANS_NONE);
				} else {
					GameTemplate.drake.setTransform(Sprite.TRANS_MIRROR);
					drawBiasX = -drawBiasX;
				}
				GameTemplate.drake.setPosition(_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - _height);
				GameTemplate.drake.setFrame(_frame >> 8);
				GameTemplate.drake.paint(g);

				break;
			case TYPE_DEATH_KNIGHT:
				drawBiasY = 4;
				if (_left) {
					GameTemplate.deathKnight.setTransform(Sprite.TRANS_NONE);
				} else {
					GameTemplate.deathKnight.setTransform(Sprite.TRANS_MIRROR);
					drawBiasX = -drawBiasX;
				}
				GameTemplate.deathKnight.setPosition(_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER);
				GameTemplate.deathKnight.setFrame(_frame >> 8);
				GameTemplate.deathKnight.paint(g);

				break;
			case TYPE_DEMON:
				drawBiasY = 12;
				if (_left) {
					GameTemplate.demon.setTransform(Sprite.TRANS_NONE);
				} else {
					GameTemplate.demon.setTransform(Sprite.TRANS_MIRROR);
					drawBiasX = -drawBiasX;
				}
				GameTemplate.demon.setPosition(_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + drawBiasY + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER);
				GameTemplate.demon.setFrame(_frame >> 8);
				GameTemplate.demon.paint(g);

			} // switch
		}

		// Three 1-pixel rows in two life colours and opaque black, drawn above the sprite. The
		// width is proportional to _health / _baseHealth. For example, half health on a 50-pixel
		// bar draws 25 pixels.
		if (_health > 0) {
			g.setColor(GameLogic.GAME_LIFE_COLOR1);
			if (isAir()) {
				g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() - 2 - _height, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
				g.setColor(GameLogic.GAME_LIFE_COLOR2);
				g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() - 2 - _height + 1, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
				g.setColor(0xFF000000);
				g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() - 2 - _height + 2, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);

			} else {
				g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() / 2 - 2 - _height + GameTemplate.TILE_Y_CENTER, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
				g.setColor(GameLogic.GAME_LIFE_COLOR2);
				g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() / 2 - 2 - _height + GameTemplate.TILE_Y_CENTER + 1, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
				g.setColor(0xFF000000);
				g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() / 2 - 2 - _height + GameTemplate.TILE_Y_CENTER + 2, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);

			}
		}

		// The poison icon frame changes every 2 ticks and cycles through 3 frames.
		if (_poisonTime > 0) {
			if (isAir()) {
				GameTemplate.poison.setPosition(_x + GameTemplate.viewX - (GameTemplate.poison.getWidth() >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - _height - GameTemplate.poison.getHeight());
			} else {
				GameTemplate.poison.setPosition(_x + GameTemplate.viewX - (GameTemplate.poison.getWidth() >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - _height - GameTemplate.poison.getHeight() / 2 + GameTemplate.TILE_Y_CENTER);
			}
			GameTemplate.poison.setFrame((_poisonTime / 2) % 3);
			GameTemplate.poison.paint(g);
		}

		if (_slowdownTime > 0) {
			if (isAir()) {
				GameTemplate.ice.setPosition(_x + _width / 4 + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - GameTemplate.ice.getHeight());
				if (_type == TYPE_GHOST) {
					GameTemplate.ice.setPosition(GameTemplate.ice.getX(), GameTemplate.ice.getY() + 5);
				}
			} else {
				GameTemplate.ice.setPosition(_x + _width / 4 + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - GameTemplate.ice.getHeight() * 2 / 3 + GameTemplate.TILE_Y_CENTER);
			}
			// time is the number of ticks since slowdown began. Frames 0 to 6 play first and frame
			// 6 is then held. In the last three ticks the frames go 8, 9, 10 (for _slowdownTime 3,
			// 2, 1). Slowdown applied for fewer ticks than Defender.SLOWDOWN_TIME starts partway
			// through.
			time = Defender.SLOWDOWN_TIME - _slowdownTime;
			if (time <= 6) {
				GameTemplate.ice.setFrame(time % 11); // first half of animation
			} else if (_slowdownTime < 4) {
				GameTemplate.ice.setFrame((11 - _slowdownTime) % 11); // last frames of animation
			} else {
				GameTemplate.ice.setFrame(6); // hold last frame of the first half
			}
			GameTemplate.ice.paint(g);
		}

		if (_fireTime > 0) {
			if (isAir()) {
				GameTemplate.fire.setPosition(_x + _width / 4 + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - _height * 3 / 4);
				if (_type == TYPE_GHOST) {
					GameTemplate.fire.setPosition(GameTemplate.fire.getX(), GameTemplate.fire.getY() + 5);
				}
			} else {
				GameTemplate.fire.setPosition(_x + _width / 4 + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y + GameTemplate.viewY - _height / 2 + GameTemplate.TILE_Y_CENTER);
			}
			// The fire overlay frame cycles through 6 frames as _fireTime counts down.
			GameTemplate.fire.setFrame(_fireTime % 6);
			GameTemplate.fire.paint(g);
		}

		// The death effect plays frames 0 to 7 as _dieTime goes from 1 to 8.
		if (_dieTime > 0) {
			if (isAir()) {
				GameTemplate.fxDeathMoney.setPosition(_x + GameTemplate.viewX - (GameTemplate.fxDeathMoney.getWidth() >> 1) + GameTemplate.TILE_X_CENTER,
						_y + GameTemplate.viewY - GameTemplate.fxDeathMoney.getHeight());
			} else {
				GameTemplate.fxDeathMoney.setPosition(_x + GameTemplate.viewX - (GameTemplate.fxDeathMoney.getWidth() >> 1) + GameTemplate.TILE_X_CENTER,
						_y + GameTemplate.viewY - GameTemplate.fxDeathMoney.getHeight() + GameTemplate.TILE_Y_CENTER);
			}
			GameTemplate.fxDeathMoney.setFrame((_dieTime - 1) % 8);
			GameTemplate.fxDeathMoney.paint(g);
		}
	}

	/**
	 * Pixel length of the segment ending at node. Only the first nonzero axis counts, and node 0,
	 * the start point, counts as zero.
	 */
	private int nodeDistance(int node) {
		int distance = 0;

		if (node <= 0) {
			distance = 0;
		} else {
			int tilex = GameTemplate.roads.getRoadNodeX(_road, node);
			int tiley = GameTemplate.roads.getRoadNodeY(_road, node);
			if (tilex != 0) {
				distance += Math.abs(tilex * GameTemplate.TILE_WIDTH);
			} else if (tiley != 0) {
				distance += Math.abs(tiley * GameTemplate.TILE_HEIGHT);
			}
		}
		return distance;
	}

	/**
	 * Remaining distance equals the unwalked fraction of the current segment plus the full length
	 * of every later segment. For example, a 100-pixel segment that is a quarter walked adds 75.
	 */
	private int calculateDistanceFromRoadEnd() {
		int distance = 0;
		distance += nodeDistance(_destRoadNode) * (_finalStep - _step) / _finalStep;
		for (int i = _destRoadNode + 1; i < GameTemplate.roads.getRoadNodeCount(_road); i++) {
			distance += nodeDistance(i);
		}
		return distance;
	}

	/**
	 * Base gold per type plus the shared additionalGold bonus. Unknown types return 0 with no
	 * bonus.
	 */
	public int getReward() {

		switch (_type) {
		case TYPE_ORC:
			return 5 + additionalGold;
		case TYPE_SKELETON:
			return 3 + additionalGold;
		case TYPE_ICE_ELEMENTAL:
			return 10 + additionalGold;
		case TYPE_FIRE_ELEMENTAL:
			return 10 + additionalGold;
		case TYPE_WITCH:
			return 5 + additionalGold;
		case TYPE_GHOST:
			return 5 + additionalGold;
		case TYPE_DRAKE:
			return 10 + additionalGold;
		case TYPE_DEATH_KNIGHT:
			return 20 + additionalGold;
		case TYPE_DEMON:
			return 30 + additionalGold;
		default:
			return 0;

		}
	}

	public boolean think() { // return true if still alive
		if (_poisonTime > 0) {
			_poisonTime--;
			// The modulo check deals 1 point every third tick. For example, _poisonTime 15 loses
			// health at 12, 9, 6, 3 and 0, which is 5 points in total.
			if (_poisonTime % POISON_FREQUENCY == 0) {
				_health--;
			}
		}

		if (_poisonDelayTime > 0) { // number of frames for first poison tic
			_poisonDelayTime--;
			if (_poisonDelayTime == 0) {
				// A deferred poison starts only when its countdown reaches exactly zero, using
				// whatever damage was accumulated by then.
				receivePoison(_poisonTimedDmg);
			}
		}

		if (_fireTime > 0) {
			_fireTime--;
			if (_fireTime % FIRE_FREQUENCY == 0) {
				_health--;
			}
		}

		if (_fireDelayTime > 0) { // number of frames for first fire tic
			_fireDelayTime--;
			if (_fireDelayTime == 0) {
				receiveFire(_fireTimedDmg);
			}
		}

		// This check runs before _dieTime is incremented, so a dead enemy keeps being processed
		// for nine increments before the method returns false.
		if ((_health <= 0) && (_dieTime > 8)) {
			return false;
		}

		if (_slowdownTime > 0) {
			_slowdownTime--;
		}

		// Recomputed before pending hits are resolved, so the 1000000 override below wins when the
		// combined pending damage is lethal.
		_distanceFromEnd = calculateDistanceFromRoadEnd();
		// Both channels check the combined pending damage, but each subtracts only its own amount
		// when its own countdown ends.
		if (_hit > 0) {
			if (_health - _damage - _damage2 <= 0) {
				_distanceFromEnd = 1000000; // enemy will die from hit
			}
			_hit--;
			if (_hit == 0) {
				_health = _health - _damage;
				_damage = 0;
			}
		}
		if (_hit2 > 0) {
			if (_health - _damage - _damage2 <= 0) {
				_distanceFromEnd = 1000000; // enemy will die from hit
			}
			_hit2--;
			if (_hit2 == 0) {
				_health = _health - _damage2;
				_damage2 = 0;
			}
		}

		// Every tick with non-positive health advances the death counter. Movement below continues
		// while the death effect plays.
		if (_health <= 0) {
			_dieTime++;
			_distanceFromEnd = 1000000;
		}

		// Interpolation is re-initialised from this segment's endpoints on every tick. The
		// position comes from the current _step before it is advanced, so the drawn position
		// trails the step by one tick.
		Utils.initInterpolation(_startX, _startY, _destX, _destY);
		int[] pos;

		pos = Utils.nextInterpolatedPosCustomStep(_step, _finalStep);

		_x = pos[0];
		_y = pos[1];

		// At the end of a segment the enemy moves to the next node. Once past the last node, it
		// hits the castle instead: demons and death knights take 3 HP, other types take 1.
		if (_step >= _finalStep) {
			if (_destRoadNode < GameTemplate.roads.getRoadNodeCount(_road)) {
				_destRoadNode++;
				nextWalkNode(_destRoadNode);
				if (GameTemplate.roads.getRoadNodeX(_road, _destRoadNode) <= 0 && GameTemplate.roads.getRoadNodeY(_road, _destRoadNode) >= 0) {
					_left = false;
				} else {
					_left = true;
				}
			} else {
				if (GameTemplate.myCastle._castleHp > 0 && _health - _damage - _damage2 > 0) { // if the unit has some hp left, it will hit the castle
					GameTemplate.myCastle._castleHit = true; // castle hit flash!
					if ((_type != TYPE_DEMON) && (_type != TYPE_DEATH_KNIGHT)) {
						GameTemplate.myCastle._castleHp--;
					} else {
						GameTemplate.myCastle._castleHp = GameTemplate.myCastle._castleHp - 3; // extra strong!
					}
				}
			}
		}

		// _step is clamped so it never passes _finalStep, which is what the segment-end check
		// above relies on. Slowdown halves speed with a shift, for example 15 >> 1 = 7 and 5 >> 1
		// = 2.
		if (_step < _finalStep) {
			if (_slowdownTime > 0) {
				_step += _speed >> 1;
			} else {
				_step += _speed;
			}
			if (_step > _finalStep) {
				_step = _finalStep;
			}
		}

		return true;
	}

	/**
	 * Looser than visible(): it allows 48 pixels above the top edge and ignores the bottom UI
	 * strip.
	 */
	public boolean shadowVisible() {
		return ((_x + GameTemplate.viewX + (_width >> 1) + GameTemplate.TILE_X_CENTER) >= 0) && ((_y + GameTemplate.viewY + 48) >= 0) && ((_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER) <= GameLogic.width)
				&& ((_y + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER) <= GameLogic.height);
	}

	/**
	 * The witch, ghost and drake are treated as flying, which changes the vertical anchor of the
	 * sprite, overlays and visibility tests.
	 */
	public boolean isAir() {
		return ((_type == TYPE_WITCH) || (_type == TYPE_GHOST) || (_type == TYPE_DRAKE));
	}

	public boolean isUndead() {
		return ((_type == TYPE_DEATH_KNIGHT) || (_type == TYPE_GHOST) || (_type == TYPE_SKELETON));
	}

	int tmpAdd;

	/**
	 * Only enemies outside visible() are counted. The bottom cutoff leaves out 80% of the UI strip
	 * height, matching visible().
	 */
	public void addToMarker() {
		if (!visible()) {
			if (isAir()) {
				tmpAdd = 0;
			} else {
				tmpAdd = GameTemplate.TILE_Y_CENTER;
			}
			// Top, bottom, left and right are tested in that order, so one hidden enemy bumps only
			// one marker. Ground units are offset by TILE_Y_CENTER.
			if (_y + GameTemplate.viewY + tmpAdd < 0) {
				GameTemplate.markerTop++;
			} else if (_y + GameTemplate.viewY - _height + tmpAdd > (GameLogic.height - GameTemplate.pasekUI.getHeight() * 8 / 10)) {
				GameTemplate.markerBottom++;
			} else if (_x + GameTemplate.viewX + (_width >> 1) + GameTemplate.TILE_X_CENTER < 0) {
				GameTemplate.markerLeft++;
			} else if (_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER > GameLogic.width) {
				GameTemplate.markerRight++;
			}
		}
	}

	/**
	 * Bounds test against the screen minus 80% of the UI strip height. Ground units add
	 * TILE_Y_CENTER to the vertical checks, and flying units do not.
	 */
	@Override
	public boolean visible() {
		if (isAir()) {
			return ((_x + GameTemplate.viewX + (_width >> 1) + GameTemplate.TILE_X_CENTER) >= 0)
					&& ((_y + GameTemplate.viewY) >= 0)
					&& ((_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER) <= GameLogic.width)
					&& ((_y + GameTemplate.viewY - _height) <= (GameLogic.height - GameTemplate.pasekUI.getHeight() * 8 / 10));
		} else {
			return ((_x + GameTemplate.viewX + (_width >> 1) + GameTemplate.TILE_X_CENTER) >= 0)
					&& ((_y + GameTemplate.viewY + GameTemplate.TILE_Y_CENTER) >= 0)
					&& ((_x + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER) <= GameLogic.width)
					&& ((_y + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER) <= (GameLogic.height - GameTemplate.pasekUI.getHeight() * 8 / 10));
		}
	}

	/**
	 * Damage applies at once, with no delay and no pending-damage check.
	 */
	public void receiveHit(int damage) { // process one shot hit
		_health = _health - damage;
	}

	/**
	 * The countdown is replaced by the newest time and damage is summed. For example, hits of 10
	 * with time 5, then 8 with time 3, apply 18 after 3 ticks.
	 */
	public void receiveTimedHitDragon(int damage, int time) { // process delayed hit
		_hit = time;
		_damage += damage;
	}

	/**
	 * Same as the dragon channel, but uses _hit2 and _damage2.
	 */
	public void receiveTimedHitCatapult(int damage, int time) { // process delayed hit
		_hit2 = time;
		_damage2 += damage;

	}

	/**
	 * Ice elementals ignore slowdown. Otherwise, a new slowdown replaces the remaining time rather
	 * than adding to it.
	 */
	public void receiveSlowdown(int time) {
		if (_type != TYPE_ICE_ELEMENTAL) {
			_slowdownTime = time;
		}
	}

	/**
	 * Replaces any running poison. Total loss is the damage value, one point every
	 * POISON_FREQUENCY ticks.
	 */
	public void receivePoison(int damage) {
		_poisonTime = damage * 3;
	}

	/**
	 * With a delay already pending, the damage argument is not used. Instead, the difference
	 * between the two delays divided by 3 is added, and the earlier delay is kept. For example, a
	 * pending delay of 10 followed by time 4 adds 2 and sets the delay to 4.
	 */
	public void receiveTimedPoison(int damage, int time) {
		if (_poisonDelayTime > 0) {
			_poisonTimedDmg += Math.abs(time - _poisonDelayTime) / 3;
			if (time < _poisonDelayTime) {
				_poisonDelayTime = time;
			}
		} else {
			_poisonDelayTime = time;
			_poisonTimedDmg = damage;
		}
	}

	/**
	 * Fire elementals are immune. Otherwise, this replaces any running burn with damage * 3 ticks.
	 */
	public void receiveFire(int damage) {
		if (_type != TYPE_FIRE_ELEMENTAL) {
			_fireTime = damage * 3;
		}
	}

	/**
	 * Merges with a pending deferred burn the same way receiveTimedPoison merges poison.
	 */
	public void receiveTimedFire(int damage, int time) {
		if (_fireDelayTime > 0) {
			_fireTimedDmg += Math.abs(time - _fireDelayTime) / 3;
			if (time < _fireDelayTime) {
				_fireDelayTime = time;
			}
		} else {
			_fireTimedDmg = damage;
			_fireDelayTime = time;
		}
	}

	/**
	 * Static, so the value set in any constructor applies to rewards for every enemy.
	 */
	public static int additionalGold = 0;

}
