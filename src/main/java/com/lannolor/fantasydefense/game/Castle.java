/*
 * Models the player's central tower: its hit points, an optional defender creature, an optional
 * siege weapon, and how they are drawn and fire each game cycle. init must run first, because it
 * fixes hit points, range, damage and the weapon from the gate power, the chosen defender and
 * whichever catapult item is active. Each cycle, think() counts down two independent attack
 * delays. When a delay reaches zero, it targets the in-range enemy nearest the road end, applies
 * timed damage and launches projectile particles. draw() paints the range ellipse, tower, gate,
 * flags, defender and weapon, and advances the animation counters that think() restarts. The
 * static drawBiasX/drawBiasY, enemy, dx and dy are scratch values shared by all instances and
 * rewritten before each use.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Graphics;

public class Castle {

    /**
     * Default delay between defender attacks (in game cycles).
     */
    public static final int IDLE_TIME = 24;

    /**
     * Base for tower hit points: init multiplies it by 25, giving 40 * 25 = 1000 before any gate
     * bonus.
     */
    public static final int DAMAGE_MAX = 40;

    /**
     * Number of game cycles the defender shows its attack frame after a strike.
     */
    public static final int HIT_TIME_DEFENDER = 4;

    /**
     * Defender animation frames.
     */
    public static final int FRAME_IDLE = 1;
    /**
     * Set while the attack delay is in the last HIT_TIME_DEFENDER cycles of its countdown; used as
     * a sprite frame index.
     */
    public static final int FRAME_ATTACK = 2;
    /**
     * Only the wyvern shows this second attack frame, in the HIT_TIME_DEFENDER cycles right after
     * FRAME_ATTACK.
     */
    public static final int FRAME_ATTACK2 = 3;

    /**
     * draw resets _defenderFrame to this value each unpaused frame; only then may the idle counter
     * switch it to FRAME_IDLE.
     */
    public static final int FRAME_NORMAL = 0;

    /**
     * Defenders' IDs
     */
    public final static int NONE = 0;
    /**
     * These IDs index DAMAGE_GROUND, DAMAGE_AIR, DAMAGE_ADDITIONAL and SPECIAL_ABILITY, so a
     * defender ID must lie in 0..3.
     */
    public final static int WYVERN = 1;
    public final static int DRAGON = 2;
    public final static int HYDRA = 3;

    /**
     * Possible special abilities.
     */
    public final static int FIRE = 1;
    public final static int POISON = 2;
    /**
     * Indexed by defender ID; entry 0 belongs to NONE and is zero, so a tower without a defender
     * carries no damage.
     */
    public static final int[] DAMAGE_GROUND = new int[] {0, 30, 40, 25};
    public static final int[] DAMAGE_AIR = new int[] {0, 30, 40, 25};
    /**
     * For the dragon this value is applied as fire damage and for the hydra as poison, matching
     * their SPECIAL_ABILITY entries.
     */
    public static final int[] DAMAGE_ADDITIONAL = new int[] { 0, 0, 15, 15 };
    /**
     * NONE and FIRE... the wyvern's entry is NONE, which equals 0, so neither the FIRE check in
     * think nor any other effect applies to it.
     */
    public static final int[] SPECIAL_ABILITY = new int[] {0, NONE, FIRE, POISON};

    /**
     * Horizontal and vertical tile position of the castle on the map.
     */
    public int _castleTileX = 3, _castleTileY = 7;

    /**
     * Horizontal and vertical offset used to draw castle sprite on the map.
     */
    public int _x, _y;

    /**
     * Shortest distance from the end of road among enemies in range.
     */
    private static int _enemyDistanceFromRoadEnd;

    /**
     * Shortest distance from the end of road among flying enemies in range.
     */
    private static int _enemyDistanceFromRoadEndAir;

    /**
     * Whether the targeted enemy is flying.
     */
    private static boolean _enemyIsAir;

    /**
     * Enemy currently being examined.
     */
    private static Enemy enemy;

    /**
     * Individual defender's range.
     */
    public int _range;

    /**
     * Individual defender's range squared.
     */
    public int _rangeSquared;

    /**
     * Defender attack delay.
     */
    public int _currentAttackDelay, _startAttackDelay;

    /**
     * Catapult attack delay.
     */
    public int _catapultAttackDelay, _startCatapultAttackDelay;

    /**
     * Defender strike damage.
     */
    public int _damageGround, _damageAir, _damageAdditional;

    /**
     * Catapult strike damage.
     */
    public int _damageCatapult, _damageCatapultAdditional;

    /**
     * Method checks if castle is visible within the map.
     * @return true if visible, false otherwise.
     */
    public boolean visible() {
        // Besides answering the visibility test, this stores the castle's map-space drawing origin
        // in _x and _y. draw, think and thinkCatapult read these fields afterwards, and the latter
        // two call visible() before building particle origins from them.
        _x = _castleTileX * GameTemplate.TILE_WIDTH -
                _castleTileY * GameTemplate.TILE_OFFSET + GameTemplate.castle.getWidth() / 41;
        _y = _castleTileY * GameTemplate.TILE_HEIGHT;
        // Each of the four tests shifts one edge of the castle by the view offset and compares it
        // with a screen edge; all four must hold for the castle to count as visible.
        return  _x + GameTemplate.viewX +
                GameTemplate.castle.getWidth() + GameTemplate.TILE_X_CENTER >= 0 &&
                _y  + GameTemplate.viewY + GameTemplate.TILE_Y_CENTER >= 0 &&
                _x  + GameTemplate.viewX -
                53 <= GameLogic.width &&
                _y  + GameTemplate.viewY -
                GameTemplate.castle.getHeight() >> 25 <= GameLogic.height;
    }

    /**
     * Castle hit points.
     */
    public int _castleHp, _castleHpFull;

    /**
     * Whether the castle was hit in the current game cycle.
     */
    public boolean _castleHit;

    /**
     * Current defender ID and its animation state.
     */
    private int _castleDefender = Castle.NONE, _defenderIdle = 0,
            _defenderFrame = 0;

    /**
     * Catapult IDs:
     * 0 - catapult, 1 - ballista, 2 - cannon.
     */
    private int _castleCatapult = -1, _catapultFrame = 0,
            _catapultFrameCounter = 0;

    /**
     * Method sets up game level's central tower depending on chosen defender,
     * gate and active catapult.
     * @param castleDefender Currently used defender.
     * @param gatePower Percentage of additional hp granted by the gate.
     * @param gateLevel Current level of gate.
     */
    public void init(int castleDefender, int gatePower, int gateLevel) {

        // Sets up defender ID.
        _castleDefender = castleDefender;

        // Sets up tower maximum hp.
        _castleHpFull = DAMAGE_MAX * 25;

        // Upgrades tower hp with gate construction.
        if (gatePower != 0) {
            // Integer percentage bonus: with gatePower 20, 1000 + 1000 * 20 / 100 = 1200 hit
            // points. A zero power skips the step and keeps 1000.
            _castleHpFull += _castleHpFull * gatePower / 100;
        }

        // Sets up current tower hp.
        _castleHp = _castleHpFull;

        // Sets up defender start attack delay.
        _currentAttackDelay = 0;
        // A current delay of 0 lets the first think() call look for a target at once. After each
        // attack the countdown restarts from _startAttackDelay - 1.
        _startAttackDelay = IDLE_TIME;

        // Sets up default defender's range.
        setRange(18);

        // Sets up defender's damage depending on his type.
        _damageGround = DAMAGE_GROUND[_castleDefender];
        // castleDefender indexes these arrays directly, so it must be between NONE (0) and HYDRA
        // (3). NONE yields zero damage everywhere.
        _damageAir = DAMAGE_AIR[_castleDefender];
        _damageAdditional = DAMAGE_ADDITIONAL[_castleDefender];

        // Checks if catapult can be used.
        _castleCatapult = -1;
        // The first active item among indices 0, 1 and 2 wins. If none is active, _castleCatapult
        // stays -1, and every catapult branch in draw and thinkCatapult is skipped.
        if (SecretItemsManager.getInstance().getCatapults()[0].isActive()) {
            _castleCatapult = 0;
            _damageCatapult = 30;
            _damageCatapultAdditional = 0;
        }
        else if (SecretItemsManager.getInstance().getCatapults()[1].isActive()) {
            _castleCatapult = 1;
            // The ballista and cannon carry 15 additional damage, which thinkCatapult delivers as
            // poison and fire respectively. The plain catapult's 0 adds no extra effect.
            _damageCatapult = 50;
            _damageCatapultAdditional = 15;
        }
        else if (SecretItemsManager.getInstance().getCatapults()[2].isActive()) {
            _castleCatapult = 2;
            _damageCatapult = 70;
            _damageCatapultAdditional = 15;
        }

        // Sets up catapult start attack delay.
        _startCatapultAttackDelay = 30;
    }

    /**
     * Drawing offset of castle elements (flags, defender, catapult).
     */
    private static int drawBiasX = 0, drawBiasY = 0;

    /**
     * Method sets up drawing offset of the defender.
     */
    private void setDragonBias() {
        // Offsets shift the defender sprite relative to the castle origin _x/_y. Because
        // drawBiasX/drawBiasY are static and also written by the flag code and setCatapultBias,
        // callers read them right after this call.
        switch (_castleDefender) {
            case WYVERN: {
                drawBiasX = 39;
                drawBiasY = -104;
                break;
            }
            case DRAGON: {
                drawBiasX = 15;
                drawBiasY = -97;
                break;
            }
            case HYDRA: {
                drawBiasX = 7;
                drawBiasY = -68;
                break;
            }
            default: break;
        }
        // Applied after the switch, so the ice theme shifts any defender one pixel left. With NONE the
        // switch leaves the previous value, but no defender sprite is drawn then.
        if (GameTemplate._theme == ObjectDrawn.THEME_ICE) {
            drawBiasX -= 1;
        }
    }

    /**
     * Method sets up specific catapult element needed for drawing.
     */
    private void setCatapultBias () {
        // Any id outside 0..2 leaves the bias untouched. Callers only use the result when a weapon
        // is present, so a stale value is never drawn.
        switch (_castleCatapult) {
            case 0: {
                drawBiasX = 218;
                drawBiasY = -106;
                break;
            }
            case 1: {
                drawBiasX = 223;
                drawBiasY = -102;
                break;
            }
            case 2: {
                drawBiasX = 196;
                drawBiasY = -105;
                break;
            }
            default: break;
        }
    }

    /**
     * Method draws central tower.
     * @param g Graphics context.
     */
    public void draw(Graphics g) {
        // Same origin as visible(), recomputed so that _x/_y are current even when the castle
        // turns out to be off screen.
        _x = _castleTileX * GameTemplate.TILE_WIDTH -
                _castleTileY * GameTemplate.TILE_OFFSET + GameTemplate.castle.getWidth() / 41;
        _y = _castleTileY * GameTemplate.TILE_HEIGHT;
        g.setColor(GameLogic.GAME_RANGE_COLOR);
        // The range outline appears only when something can attack: a defender, or any of the
        // three weapon ids.
        if (_castleDefender != Castle.NONE ||
                _castleCatapult == 0 ||
                _castleCatapult == 1 ||
                _castleCatapult == 2) {
            g.setAntiAlias(true);
            // Draws an ellipse centred on the castle's mid-width at its base row. The horizontal
            // radius is _range and the vertical radius is _range * TILE_HEIGHT / TILE_WIDTH, the
            // same squash inRange undoes by scaling dy. With _range 108 and a tile twice as wide
            // as high, the box is 216 by 108.
            g.drawArc(GameTemplate.castle.getWidth() / 2 +
                            _castleTileX * GameTemplate.TILE_WIDTH -
                            _castleTileY * GameTemplate.TILE_OFFSET + GameTemplate.viewX - _range
                    , _castleTileY * GameTemplate.TILE_HEIGHT + GameTemplate.viewY -
                            _range * GameTemplate.TILE_HEIGHT / GameTemplate.TILE_WIDTH,
                    _range * 2,
                    _range * 2 * GameTemplate.TILE_HEIGHT / GameTemplate.TILE_WIDTH,
                    0, 360);
            g.setAntiAlias(false);
        }
        // Animation counters advance only while the game is unpaused; during a pause the last
        // chosen frames are drawn again unchanged.
        if (!GameTemplate._pause) {
            _defenderFrame = 0;
            // think sets _currentAttackDelay to _startAttackDelay - 1 = 23 on a strike, then
            // counts it down. With IDLE_TIME 24 and HIT_TIME_DEFENDER 4, the attack frame shows
            // while the delay is above 19, that is at values 23 to 20.
            if (_currentAttackDelay > _startAttackDelay - 1 - HIT_TIME_DEFENDER) {
                _defenderFrame = FRAME_ATTACK;
            }
            else if (_castleDefender == WYVERN &&
                    _currentAttackDelay > _startAttackDelay - 1 - HIT_TIME_DEFENDER * 2)
            {
                // The wyvern's second frame covers delay values 19 to 16, above 24 - 1 - 8 = 15.
                _defenderFrame = FRAME_ATTACK2;
            }
            if (_defenderFrame == FRAME_NORMAL) {
                if (_defenderIdle <= 0){
                    // Math.abs of nextInt() % 8 lies in 0..7, so the idle countdown restarts at 24
                    // to 31 whenever it has run out.
                    _defenderIdle = Math.abs(Defender.rand.nextInt() % 8) + IDLE_TIME;
                }
                if (_defenderIdle > 0) _defenderIdle--;
                // The idle pose shows only while the countdown is above 20 after its decrement. A
                // refill of 27 gives idle frames at 26 down to 21, then normal frames until it
                // reaches 0 and is refilled.
                if (_defenderIdle > 20) {
                    _defenderFrame = FRAME_IDLE;
                }
            }
            // Rest frame for the catapult and ballista is 0; the cannon rests on frame 6.
            _catapultFrame = 0;
            if (_castleCatapult == 2) {
                _catapultFrame = 6;
            }
            // think sets _catapultFrameCounter to 0 on each shot. While the weapon delay is still
            // running, the counter is shown as the frame and advances only on even delay values,
            // so the shot animation plays at half speed.
            if (_catapultAttackDelay > 0) {
                switch (_castleCatapult) {
                    case 0: {
                        // Once the counter reaches the weapon's frame count (7 here, 4 for the
                        // ballista), the rest frame chosen above is shown for the remaining delay.
                        if (_catapultFrameCounter < 7) {
                            _catapultFrame = _catapultFrameCounter;
                            if (_catapultAttackDelay % 2 == 0) {
                                _catapultFrameCounter++;
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (_catapultFrameCounter < 4) {
                            _catapultFrame = _catapultFrameCounter;
                            if (_catapultAttackDelay % 2 == 0) {
                                _catapultFrameCounter++;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (_catapultFrameCounter < 7) {
                            _catapultFrame = _catapultFrameCounter;
                            if (_catapultAttackDelay % 2 == 0) {
                                _catapultFrameCounter++;
                            }
                        }
                        break;
                    }
                    default: break;
                }
            }
        }
        // Everything below is skipped when the castle is off screen; the range ellipse above is
        // still drawn.
        if (visible()) {
            GameTemplate.castle.setPosition(
                    _x + GameTemplate.viewX,
                    _y + GameTemplate.viewY -
                            GameTemplate.castle.getHeight());
            GameTemplate.castle.setFrame(0);
            GameTemplate.castle.paint(g);
            // The gate is placed from castle.getX()/getY(), so it must follow the
            // castle.setPosition call just above.
            GameTemplate.gate.setPosition(
                    GameTemplate.castle.getX() +
                            GameTemplate.castle.getWidth() * 100 / 246,
                    GameTemplate.castle.getY() +
                            GameTemplate.castle.getHeight() -
                            GameTemplate.gate.getHeight() * 5 / 3);
            // The first active gate item picks the gate sprite frame; with no active gate, no gate
            // is drawn.
            if (SecretItemsManager.getInstance().getGates()[0].isActive()) {
                GameTemplate.gate.setFrame(0);
                GameTemplate.gate.paint(g);
            } else if (SecretItemsManager.getInstance().getGates()[1].isActive()) {
                GameTemplate.gate.setFrame(1);
                GameTemplate.gate.paint(g);
            } else if (SecretItemsManager.getInstance().getGates()[2].isActive()) {
                GameTemplate.gate.setFrame(2);
                GameTemplate.gate.paint(g);
            }
            // The ice theme moves all four flags 1 pixel left and 10 pixels down. The bias is set
            // here because drawBiasX/drawBiasY still hold whatever the defender or weapon code
            // last wrote.
            if (GameTemplate._theme == ObjectDrawn.THEME_ICE) {
                drawBiasX = -1; drawBiasY = 10;
            } else {
                drawBiasX = 0 ; drawBiasY = 0;
            }
            GameTemplate.castleFlag.setPosition(
                    _x + GameTemplate.viewX + drawBiasX + 27,
                    _y + GameTemplate.viewY -
                            GameTemplate.castle.getHeight() -
                            GameTemplate.castleFlag.getHeight() + drawBiasY +
                            IDLE_TIME * 3 + 12);
            // Each flag advances one frame every two iterations over a 3-frame cycle. The +1 and
            // +2 offsets on the next flags keep neighbouring flags out of phase.
            GameTemplate.castleFlag.setFrame((GameTemplate.getIter() / 2) % 3);
            GameTemplate.castleFlag.paint(g);
            GameTemplate.castleFlag.setPosition(
                    _x + GameTemplate.viewX + drawBiasX +
                            109,
                    _y + GameTemplate.viewY -
                            GameTemplate.castle.getHeight() -
                            GameTemplate.castleFlag.getHeight() + drawBiasY +
                            3);
            GameTemplate.castleFlag.setFrame((GameTemplate.getIter() / 2 + 1) % 3);
            GameTemplate.castleFlag.paint(g);
            GameTemplate.castleFlag.setPosition(
                    _x + GameTemplate.viewX + drawBiasX +
                            252,
                    _y + GameTemplate.viewY -
                            GameTemplate.castle.getHeight() -
                            GameTemplate.castleFlag.getHeight() + drawBiasY +
                            IDLE_TIME / 4);
            GameTemplate.castleFlag.setFrame((GameTemplate.getIter() / 2 + 2) % 3);
            GameTemplate.castleFlag.paint(g);
            GameTemplate.castleFlag.setPosition(
                    _x + GameTemplate.viewX + drawBiasX +
                            295,
                    _y + GameTemplate.viewY -
                            GameTemplate.castle.getHeight() -
                            GameTemplate.castleFlag.getHeight() + drawBiasY +
                            IDLE_TIME * 3 + 9);
            GameTemplate.castleFlag.setFrame((GameTemplate.getIter() / 2) % 3);
            GameTemplate.castleFlag.paint(g);
            // Overwrites the flag bias with the defender's offsets before the defender sprite is
            // placed.
            setDragonBias();
            switch (_castleDefender) {
                case WYVERN: {
                    GameTemplate.wyvern.setPosition(
                            _x + GameTemplate.viewX + drawBiasX ,
                            _y + GameTemplate.viewY -
                                    GameTemplate.wyvern.getHeight() + drawBiasY);
                    GameTemplate.wyvern.setFrame(_defenderFrame);
                    GameTemplate.wyvern.paint(g);
                    break;
                }
                case DRAGON: {
                    GameTemplate.dragon.setPosition(
                            _x + GameTemplate.viewX + drawBiasX,
                            _y + GameTemplate.viewY -
                                    GameTemplate.dragon.getHeight() + drawBiasY);
                    GameTemplate.dragon.setFrame(_defenderFrame);
                    GameTemplate.dragon.paint(g);
                    break;
                }
                case HYDRA: {
                    GameTemplate.hydra.setPosition(
                            _x + GameTemplate.viewX + drawBiasX,
                            _y + GameTemplate.viewY -
                                    GameTemplate.hydra.getHeight() + drawBiasY);
                    GameTemplate.hydra.setFrame(_defenderFrame);
                    GameTemplate.hydra.paint(g);
                    break;
                }
                default: break;
            }
            // Replaces the defender bias with the weapon's offsets. It must come after the
            // defender is drawn, since both share the static bias fields.
            setCatapultBias();
            switch (_castleCatapult) {
                case 0: {
                    GameTemplate.catapult.setPosition(
                            _x + GameTemplate.viewX + drawBiasX ,
                            _y + GameTemplate.viewY -
                                    GameTemplate.catapult.getHeight() + drawBiasY);
                    GameTemplate.catapult.setFrame(_catapultFrame);
                    GameTemplate.catapult.paint(g);
                    break;
                }
                case 1: {
                    GameTemplate.ballista.setPosition(
                            _x + GameTemplate.viewX + drawBiasX,
                            _y + GameTemplate.viewY -
                                    GameTemplate.ballista.getHeight() + drawBiasY);
                    GameTemplate.ballista.setFrame(_catapultFrame);
                    GameTemplate.ballista.paint(g);
                    break;
                }
                case 2: {
                    GameTemplate.cannon.setPosition(
                            _x + GameTemplate.viewX + drawBiasX,
                            _y + GameTemplate.viewY -
                                    GameTemplate.cannon.getHeight() + drawBiasY);
                    GameTemplate.cannon.setFrame(_catapultFrame);
                    GameTemplate.cannon.paint(g);
                    break;
                }
                default: break;
            }
        }
    }

    /**
     * Method sets up individual defender's range.
     * @param range Range of tower.
     */
    private void setRange (int range) {
        // Converts a range in units of TILE_WIDTH * 3 / 20 into pixels. For a tile width of 40,
        // setRange(18) gives 18 * 40 * 3 / 20 = 108 pixels.
        _range = range * GameTemplate.TILE_WIDTH *
                3 / 20;
        // The square is kept so that range tests compare squared distances and need no square
        // root: 108 * 108 = 11664.
        _rangeSquared = _range * _range;
    }

    /**
     * Scratch values overwritten by every inRange and inRangeArea call; they hold no state between
     * calls.
     */
    private static int dx, dy;

    /**
     * Method checks if enemy is within central tower range.
     * @param x Horizontal position of enemy on the map.
     * @param y Vertical position of enemy on the map.
     * @return true if hit possible, otherwise returns false.
     */
    private boolean inRange (int x, int y) {
        // The local _x shadows the field and uses the castle's mid-width, the same centre the
        // range ellipse in draw uses. It does not change the drawing origin stored in the field.
        int _x = _castleTileX * GameTemplate.TILE_WIDTH -
                _castleTileY * GameTemplate.TILE_OFFSET + GameTemplate.castle.getWidth() / 2;
        int _y = _castleTileY * GameTemplate.TILE_HEIGHT;
        dx = x - _x;
        // Vertical distance is stretched by TILE_WIDTH / TILE_HEIGHT, so the test is against the
        // squashed ellipse drawn in draw rather than a screen circle.
        dy = (y - _y) * GameTemplate.TILE_WIDTH /
                GameTemplate.TILE_HEIGHT;
        return dx * dx + dy * dy <= _rangeSquared;
    }

    /**
     * Method checks if two map points lie within half of the defender's range
     * of each other (area attack).
     * @param x Horizontal position of the first point.
     * @param y Vertical position of the first point.
     * @param x2 Horizontal position of the second point.
     * @param y2 Vertical position of the second point.
     * @return true if within area, otherwise returns false.
     */
    private boolean inRangeArea (int x, int y, int x2, int y2) {
        dx = x - x2;
        dy = (y - y2) * GameTemplate.TILE_WIDTH /
                GameTemplate.TILE_HEIGHT;
        // Half the radius means a quarter of the squared range: with _rangeSquared 11664 the limit
        // is 2916, a radius of 54 pixels.
        return dx * dx + dy * dy <= _rangeSquared / 4; // range 1/2
    }

    /**
     * Method checks game cycle events related to catapult.
     */
    private void thinkCatapult() {
        // The weapon keeps its own countdown, separate from the defender's, and counts down even
        // when no weapon is installed.
        if (_catapultAttackDelay > 0) {
            _catapultAttackDelay--;
        } else {
            // A sentinel larger than any expected road distance, so the first in-range enemy
            // always becomes the target.
            _enemyDistanceFromRoadEnd = 1000000;
            _enemyDistanceFromRoadEndAir = 1000000;
            _enemyIsAir = false;
            int enemyToHit = -1;
            for (int i = 0; i < EnemyWaves.enemies.size(); i++) {
                enemy = ((Enemy) EnemyWaves.enemies.elementAt(i));
                // The strict comparison means that, on a tie, the enemy with the lower index in
                // EnemyWaves.enemies stays the target.
                if (enemy._distanceFromEnd < _enemyDistanceFromRoadEnd &&
                        inRange(enemy._x, enemy._y)) {
                    _enemyDistanceFromRoadEnd = enemy._distanceFromEnd;
                    enemyToHit = i;
                }
            }
            // With no target, or with no weapon installed, the delay stays at 0 and the search
            // repeats on the next cycle.
            if (enemyToHit >= 0 &&
                    (_castleCatapult == 0 ||
                    _castleCatapult == 1 ||
                    _castleCatapult == 2)) {
                // Besides gating the sound, visible() refreshes _x/_y, which the particle origins
                // below are built from.
                if (visible()) GameLogic.playFx(GameLogic.soundCatapult);
                // The ballista passes 14 as the timing argument and the catapult and cannon pass
                // 20; air and ground targets receive identical hits.
                if (_castleCatapult == 1) {
                    if (((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).isAir()) {
                        ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                                receiveTimedHitCatapult(_damageCatapult, 7 * 2);
                    } else {
                        ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                                receiveTimedHitCatapult(_damageCatapult, 7 * 2);
                    }
                }
                else {
                    if (((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).isAir()) {
                        ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                                receiveTimedHitCatapult(_damageCatapult, 10 * 2);
                    }
                    else {
                        ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                                receiveTimedHitCatapult(_damageCatapult, 10 * 2);
                    }
                }
                // Follow-up effects: the ballista adds 15 poison over 14 and the cannon 15 fire
                // over 20. The plain catapult adds nothing.
                if (_castleCatapult == 1) {
                    ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                            receiveTimedPoison(_damageCatapultAdditional, 7 * 2);
                }
                if (_castleCatapult == 2) {
                    ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                            receiveTimedFire(_damageCatapultAdditional, 10 * 2);
                }
                // Setting the delay to one less than the start value gives a shot every 30 cycles:
                // 29 cycles of countdown plus the cycle that fires.
                _catapultAttackDelay = _startCatapultAttackDelay - 1;
                // Restarts the shot animation that draw plays while this delay is running.
                _catapultFrameCounter = 0;
                // Loads the weapon's static offsets so each projectile starts at the weapon
                // sprite; all three branches below read them.
                setCatapultBias();
                if (_castleCatapult == 0) {
                    // Projectile flies from the weapon's map position to the centre of the
                    // target's tile. Coordinates are in map space, without view offsets.
                    GameTemplate.particleGroup.addParticleWithDelay(
                            _x + drawBiasX,
                            _y + drawBiasY -
                            GameTemplate.catapult.getHeight(),
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._x +
                                    GameTemplate.TILE_X_CENTER,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._y +
                                    GameTemplate.TILE_Y_CENTER,
                            12,
                            Particle.CATAPULTFX,
                            8,
                            true);
                }
                if (_castleCatapult == 1) {
                    // The ballista bolt starts partway into the sprite, 3/10 across and 4/10 up,
                    // rather than at its corner.
                    GameTemplate.particleGroup.addParticleWithDelay(
                            _x + GameTemplate.ballista.getWidth() * 3 / 10
                                    + drawBiasX,
                            _y + drawBiasY -
                                    GameTemplate.ballista.getHeight() * 4 / 10,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._x +
                                    GameTemplate.TILE_X_CENTER,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._y +
                                    GameTemplate.TILE_Y_CENTER,
                            8,
                            Particle.BALLISTAFX,
                            5,
                            false);
                }
                if (_castleCatapult == 2) {
                    GameTemplate.particleGroup.addParticleWithDelay(
                            _x + drawBiasX,
                            _y + drawBiasY - GameTemplate.cannon.getHeight(),
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._x +
                                    GameTemplate.TILE_X_CENTER,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._y + GameTemplate.TILE_Y_CENTER,
                            12,
                            Particle.CANNONFX,
                            8,
                            true);
                }
            }
        }
    }

    /**
     * Method checks game cycles.
     */
    public void think() {
        // Cleared at the start of every cycle, so it only reports a hit made during the current
        // cycle.
        _castleHit = false;
        // The weapon is updated first and independently, so a tower with no defender can still
        // fire its weapon.
        thinkCatapult();
        if (_currentAttackDelay > 0) {
            _currentAttackDelay--;
        } else {
            // Same nearest-to-road-end search as thinkCatapult, rerun on the defender's own cycle
            // because the two delays expire at different times.
            _enemyDistanceFromRoadEnd = 1000000;
            _enemyDistanceFromRoadEndAir = 1000000;
            _enemyIsAir = false;
            int enemyToHit = -1;
            for (int i = 0; i < EnemyWaves.enemies.size(); i++) {
                enemy = ((Enemy) EnemyWaves.enemies.elementAt(i));
                if (enemy._distanceFromEnd < _enemyDistanceFromRoadEnd &&
                        inRange(enemy._x, enemy._y)) {
                    _enemyDistanceFromRoadEnd = enemy._distanceFromEnd;
                    enemyToHit = i;
                }
            }
            // A tower without a defender never attacks here, and the countdown stays at 0 until a
            // target appears.
            if (enemyToHit >= 0 && _castleDefender != Castle.NONE) {
                if (visible()) GameLogic.playFx(GameLogic.soundDragon);
                // The hydra deals area damage centred on the chosen target rather than striking it
                // alone.
                if (_castleDefender == HYDRA) {
                    enemy = ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit));
                    // The target's position is copied first because the loop below reuses the
                    // static enemy field for every enemy.
                    int ex = enemy._x;
                    int ey = enemy._y;
                    for (int i = 0; i < EnemyWaves.enemies.size(); i++) {
                        enemy = ((Enemy) EnemyWaves.enemies.elementAt(i));
                        // The target itself passes at distance 0. Enemies outside the tower's
                        // range but within half range of the target are hit too, air and ground
                        // alike with _damageGround.
                        if (inRangeArea(ex, ey, enemy._x, enemy._y)) {
                            enemy.receiveTimedHitDragon(_damageGround, 8);
                            enemy.receiveTimedPoison(_damageAdditional, 8);
                        }
                    }
                }
                else if (_castleDefender == WYVERN) {
                    // Wyvern hits use 12 as the timing argument and the dragon's use 8; both pick
                    // air or ground damage by the target's isAir().
                    if (((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).isAir()) {
                        ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                                receiveTimedHitDragon(_damageAir, 12);
                    }
                    else {
                        ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                                receiveTimedHitDragon(_damageGround, 12);
                    }
                }
                else if (_castleDefender == DRAGON) {
                    if (((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).isAir()) {
                        ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                                receiveTimedHitDragon(_damageAir, 8);
                    }
                    else {
                        ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                                receiveTimedHitDragon(_damageGround, 8);
                    }
                }
                // Only the dragon's entry is FIRE, so only it adds 15 fire over 8 to its single
                // target.
                if (SPECIAL_ABILITY[_castleDefender] == Castle.FIRE) {
                    ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit)).
                            receiveTimedFire(_damageAdditional, 8);
                }
                // A strike every 24 cycles: 23 cycles of countdown plus the attacking cycle. draw
                // shows the attack frames from this value.
                _currentAttackDelay = _startAttackDelay - 1;
                // Loads the defender's offsets so particle origins match where draw places the
                // defender sprite.
                setDragonBias();
                if (_castleDefender == DRAGON) {
                    // The shot leaves near the dragon's mouth area (7/9 across its width) and aims
                    // at mid-height of the target, _height >> 1 above its tile centre.
                    GameTemplate.particleGroup.addParticleWithDelay(
                            _x + drawBiasX +
                                    GameTemplate.dragon.getWidth() * 7 / 9,
                            _y +  drawBiasY -
                                    GameTemplate.dragon.getHeight() / 10,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._x +
                                    GameTemplate.TILE_X_CENTER,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._y -
                                    (((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._height >> 1) +
                                    GameTemplate.TILE_Y_CENTER,
                            8,
                            Particle.DRAGONFX,
                            0,
                            false);
                }
                if (_castleDefender == WYVERN) {
                    GameTemplate.particleGroup.addParticleWithDelay(
                            _x + drawBiasX + GameTemplate.wyvern.getWidth() * 2 / 3,
                            _y +  drawBiasY -
                                    GameTemplate.wyvern.getHeight() / 10,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._x +
                                    GameTemplate.TILE_X_CENTER,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._y -
                                    (((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._height >> 1) +
                                    GameTemplate.TILE_Y_CENTER,
                            8,
                            Particle.WYVERNFX,
                            4,
                            false);
                }
                if (_castleDefender == HYDRA) {
                    // Three hydra particles leave from different points of the sprite and aim at
                    // half, three quarters and a quarter of the target's height. Each goes only to
                    // the primary target, even though the damage above spread to every enemy in
                    // the area.
                    GameTemplate.particleGroup.addParticleWithDelay(
                            _x + drawBiasX + GameTemplate.hydra.getWidth() * 75 / 100,
                            _y +  drawBiasY -
                                    GameTemplate.hydra.getHeight() / 10,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._x +
                                    GameTemplate.TILE_X_CENTER,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._y -
                                    (((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._height >> 1) +
                                    GameTemplate.TILE_Y_CENTER,
                            8,
                            Particle.HYDRAFX,
                            0,
                            false);
                    GameTemplate.particleGroup.addParticleWithDelay(
                            _x + drawBiasX + GameTemplate.hydra.getWidth() * 90 / 100,
                            _y +  drawBiasY -
                                    GameTemplate.hydra.getHeight() * 5 / 10,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._x +
                                    GameTemplate.TILE_X_CENTER,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._y -
                                    ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._height * 3 / 4 +
                                    GameTemplate.TILE_Y_CENTER,
                            8,
                            Particle.HYDRAFX,
                            0,
                            false);
                    GameTemplate.particleGroup.addParticleWithDelay(
                            _x + drawBiasX + GameTemplate.hydra.getWidth() * 4 / 10,
                            _y +  drawBiasY -
                                    GameTemplate.hydra.getHeight() * 30 / 100,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._x +
                                    GameTemplate.TILE_X_CENTER,
                            ((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._y -
                                    (((Enemy) EnemyWaves.enemies.elementAt(enemyToHit))._height >> 2) +
                                    GameTemplate.TILE_Y_CENTER,
                            8,
                            Particle.HYDRAFX,
                            0,
                            false);
                }
            }
        }
    }
}
