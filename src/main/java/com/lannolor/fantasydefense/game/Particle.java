/*
 * A projectile or effect sprite that travels from a start point to a destination over a set number
 * of iterations and then expires. ParticleGroup calls think once per iteration. think counts down
 * an optional delay, places the particle on the interpolated path (raised into an arc when
 * ballistic) and advances _life. It returns false once _life reaches _lifeFinal, and the group
 * then drops the particle. draw reads the same _life and _lifeFinal to pick animation frames on
 * shared GameTemplate sprites, resetting their transform, frame and position before every paint.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Particle extends Unit {

    /*
     * static constants
     */
    public static final int ARROW = 1;

    /**
     * Each type value picks one shared GameTemplate sprite in the constructor and in draw. The
     * MIRROR and ROT180 variants reuse the arrow or elf arrow image and differ only in the Sprite
     * transform set before painting.
     */
    public static final int ARROW_MIRROR = 2;

    public static final int WYVERNFX = 3;

    public static final int HYDRAFX = 4;

    public static final int CATAPULTFX = 5;

    public static final int BALLISTAFX = 6;

    public static final int CANNONFX = 7;

    public static final int ARROW_ROT180 = 8;

    public static final int ARROW_MIRROR_ROT180 = 9;

    public static final int ARROWELF = 10;

    public static final int ARROWELF_MIRROR = 11;

    public static final int ARROWELF_ROT180 = 12;

    public static final int ARROWELF_MIRROR_ROT180 = 13;

    public static final int DRAGONFX = 14;


    /*
     * members
     */

    public int _delay;// delay before the particle starts moving and drawing

    /**
     * Counts up from 0 and is advanced only by think. Once think has run, a particle still held by
     * ParticleGroup has _life between 1 and _lifeFinal - 1, because the group removes it as soon
     * as the counter reaches _lifeFinal.
     */
    public int _life = 0;// iteration counter

    public int _startX, _startY;// starting position

    public int _destX, _destY;// final position

    public boolean _ballistic;// ballistic trajectory

    /**
     * Divisor for the ballistic arc and for every frame formula in draw, so it must be positive;
     * in ballistic mode it already holds the stretched value set by the constructor.
     */
    public int _lifeFinal;// life time before disappearing

    public Particle(int startX, int startY, int destX, int destY, int lifeFinal,
                    int type, boolean ballistic) {
        _startX = startX;
        _startY = startY;
        _destX = destX;
        _destY = destY;
        _type = type;
        _ballistic = ballistic;
        // Ballistic particles get half as much life again, rounded down: 20 becomes 30 and 7
        // becomes 10. think then runs the rising half at double speed.
        if (!ballistic) {
            _lifeFinal = lifeFinal;
        } else {
            _lifeFinal = lifeFinal * 3 / 2;
        }

        // Width and height come from the sprite this type will draw, since draw centres on _x, _y
        // using half of each. An unknown type leaves both untouched and draw paints nothing for
        // it.
        switch (_type) {
            case ARROW_MIRROR:
            case ARROW:
            case ARROW_ROT180:
            case ARROW_MIRROR_ROT180:
                _width = GameTemplate.arrow.getWidth();
                _height = GameTemplate.arrow.getHeight();
                break;
            case ARROWELF_MIRROR:
            case ARROWELF:
            case ARROWELF_ROT180:
            case ARROWELF_MIRROR_ROT180:
                _width = GameTemplate.arrowElf.getWidth();
                _height = GameTemplate.arrowElf.getHeight();
                break;
            case WYVERNFX:
                _width = GameTemplate.wyvernfx.getWidth();
                _height = GameTemplate.wyvernfx.getHeight();
                break;
            case HYDRAFX:
                _width = GameTemplate.hydrafx.getWidth();
                _height = GameTemplate.hydrafx.getHeight();
                break;
            case CATAPULTFX:
                _width = GameTemplate.catapultfx.getWidth();
                _height = GameTemplate.catapultfx.getHeight();
                break;
            case BALLISTAFX:
                _width = GameTemplate.ballistafx.getWidth();
                _height = GameTemplate.ballistafx.getHeight();
                break;
            case CANNONFX:
                _width = GameTemplate.cannonfx.getWidth();
                _height = GameTemplate.cannonfx.getHeight();
                break;
            case DRAGONFX:
                _width = GameTemplate.dragonfx1.getWidth();
                _height = GameTemplate.dragonfx1.getHeight();
                break;
            default:
                break;
        }
    }


    public void draw(Graphics g) {
        // A delayed particle is not drawn; think only starts placing it once _delay has reached 0.
        if (_delay <= 0) {
            switch (_type) {
                // Every case centres the sprite on _x, _y and adds viewX/viewY to turn world
                // coordinates into screen coordinates.
                case ARROW_MIRROR:
                    GameTemplate.arrow.setTransform(Sprite.TRANS_MIRROR);
                    GameTemplate.arrow.setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                            _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.arrow.paint(g);
                    break;
                case ARROW:
                    GameTemplate.arrow.setTransform(Sprite.TRANS_NONE);
                    GameTemplate.arrow.setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                            _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.arrow.paint(g);
                    break;
                case ARROWELF_MIRROR:
                    GameTemplate.arrowElf.setTransform(Sprite.TRANS_MIRROR);
                    GameTemplate.arrowElf
                            .setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                                    _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.arrowElf.paint(g);
                    break;
                case ARROWELF:
                    GameTemplate.arrowElf.setTransform(Sprite.TRANS_NONE);
                    GameTemplate.arrowElf
                            .setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                                    _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.arrowElf.paint(g);
                    break;
                case ARROW_ROT180:
                    GameTemplate.arrow.setTransform(Sprite.TRANS_ROT180);
                    GameTemplate.arrow.setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                            _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.arrow.paint(g);
                    break;
                case ARROW_MIRROR_ROT180:
                    GameTemplate.arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
                    GameTemplate.arrow.setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                            _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.arrow.paint(g);
                    break;
                case ARROWELF_ROT180:
                    GameTemplate.arrowElf.setTransform(Sprite.TRANS_ROT180);
                    GameTemplate.arrowElf
                            .setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                                    _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.arrowElf.paint(g);
                    break;
                case ARROWELF_MIRROR_ROT180:
                    GameTemplate.arrowElf
                            .setTransform(Sprite.TRANS_MIRROR_ROT180);
                    GameTemplate.arrowElf
                            .setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                                    _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.arrowElf.paint(g);
                    break;
                case WYVERNFX:
                    // Three frames spread evenly over the life. With _lifeFinal 12, _life 1 gives
                    // 2/12 = 0, _life 5 gives 14/12 = 1 and _life 11 gives 32/12 = 2.
                    GameTemplate.wyvernfx.setFrame((_life * 3 - 1) / _lifeFinal);
                    GameTemplate.wyvernfx
                            .setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                                    _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.wyvernfx.paint(g);
                    break;
                case HYDRAFX:
                    // Frame 0 is shown for most of the flight and frame 1 only in about the last
                    // sixth, with max holding early values at 0. With _lifeFinal 12, _life 10
                    // gives 59/12 - 4 = 0 and _life 11 gives 65/12 - 4 = 1.
                    GameTemplate.hydrafx.setFrame(Math.max(((_life * 6 - 1) / _lifeFinal) - 4, 0));
                    GameTemplate.hydrafx.setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                            _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.hydrafx.paint(g);
                    break;
                case CATAPULTFX:
                    // Life is split into twelfths, and frames 1 and 2 appear only at the end. With
                    // _lifeFinal 24, _life 20 gives 239/24 - 9 = 0, _life 21 gives 1 and _life 23
                    // gives 275/24 - 9 = 2. With _lifeFinal 12 or less, frame 2 is never reached.
                    GameTemplate.catapultfx.setFrame(Math.max(((_life * 12 - 1) / _lifeFinal) - 9, 0));
                    GameTemplate.catapultfx.setPosition(_x - (_width >> 1) + GameTemplate.viewX,
							_y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.catapultfx.paint(g);
                    break;
                case BALLISTAFX:
                    // Same schedule as HYDRAFX; CANNONFX below uses it too.
                    GameTemplate.ballistafx.setFrame(Math.max((_life * 6 - 1) / _lifeFinal - 4, 0));
                    GameTemplate.ballistafx.setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                            _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.ballistafx.paint(g);
                    break;
                case CANNONFX:
                    GameTemplate.cannonfx.setFrame(Math.max((_life * 6 - 1) / _lifeFinal - 4, 0));
                    GameTemplate.cannonfx.setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                            _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.cannonfx.paint(g);
                    break;
                case DRAGONFX:
                    // Frame 0 is shown only while _life is at most 1; after that, frames 1 to 3
                    // are used. With _lifeFinal 12, _life 2 gives max(0 - 2, 1) = 1 and _life 11
                    // gives 65/12 - 2 = 3.
                    if (_life <= 1) {
                        GameTemplate.dragonfx1.setFrame(0);
                    } else {
                        GameTemplate.dragonfx1.setFrame(Math.max((_life * 6 - 1) / _lifeFinal - 2, 1));
                    }
                    GameTemplate.dragonfx1.setPosition(_x - (_width >> 1) + GameTemplate.viewX,
                            _y - (_height >> 1) + GameTemplate.viewY);
                    GameTemplate.dragonfx1.paint(g);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Rough on-screen test in screen coordinates. The horizontal bounds carry the same
     * TILE_X_CENTER shift that Portal uses.
     */
    public boolean visible() {
        // Visible object check
        return ((_x + GameTemplate.viewX + (_width >> 1)) + GameTemplate.TILE_X_CENTER >= 0
                && (_y + GameTemplate.viewY) >= 0
                && (_x + GameTemplate.viewX - (_width >> 1)) + GameTemplate.TILE_X_CENTER <= GameLogic
                .width && (_y + GameTemplate.viewY - _height) <= GameLogic
                .height);
    }


    /**
     * Returns false when the particle is finished and should be dropped. A non-ballistic particle
     * with _lifeFinal 10 is placed for _life 0 to 9 and returns false on the call that takes _life
     * to 10.
     */
    public boolean think() {
        int[] interpolated;

        // Delay effect
        if (_delay > 0) {
            // The particle stays alive without moving while counting down. The call that brings
            // _delay to 0 falls through and places it in that same iteration, so a delay of 3
            // holds it for two calls.
            _delay--;
            if (_delay != 0) {
                return true;
            }
        }

        // Calculating new positions
        Utils.initInterpolation(_startX, _startY, _destX, _destY);
        // initInterpolation is static and is called again for every particle just before step
        // _life of _lifeFinal is read, so this particle's own endpoints are in place for the
        // lookup.
        interpolated = Utils.nextInterpolatedPosCustomStep(_life, _lifeFinal);
        _x = interpolated[0];
        if (!_ballistic) {
            _y = interpolated[1];
        } else {
            // The arc height is a triangle in _life that peaks at _lifeFinal / 2, scaled to about
            // a third of the castle height and subtracted so the particle rises on screen. With
            // _lifeFinal 30, castle height 60 and _life 15: 15 * 60 * 2 / 3 / 30 = 20 pixels above
            // the straight path, and 0 at both ends.
            _y = interpolated[1] - ((_lifeFinal / 2 - Math.abs(_life - _lifeFinal / 2)) * GameTemplate.castle
                    .getHeight()
                    * 2 / 3) / _lifeFinal;
            // The extra step makes the rising half take half as many calls as the falling half.
            // With _lifeFinal 30, _life runs 0, 2, ..., 14, then 16, 17, ..., 29, which is 22
            // calls in all.
            if (_life < _lifeFinal / 2) {
                _life++;
            }
        }

        _life++;

        // Terminator
        if (_life >= _lifeFinal) {
            return false;
        }
        return true;
    }

}
