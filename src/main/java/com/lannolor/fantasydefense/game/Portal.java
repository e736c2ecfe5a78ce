/*
 * A portal sprite standing on a tile where a road enters the map, drawn with a looping four-frame
 * animation. The constructor turns tile coordinates into world pixels once. draw and visible both
 * anchor at bottom centre and shift by the tile centre offsets, so the two must stay in step.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Portal extends Unit {

    public int _tileX;
    public int _tileY;


    public Portal(int tileX, int tileY, boolean bottom) {
        super();
        _tileX = tileX;
        _tileY = tileY;
        // Each tile row shifts left by TILE_OFFSET, giving a slanted grid. The -1 lifts the portal
        // one pixel unless it is on the bottom edge.
        _x = _tileX * GameTemplate.TILE_WIDTH - _tileY * GameTemplate.TILE_OFFSET;
        _y = _tileY * GameTemplate.TILE_HEIGHT - 1;
        if (bottom) _y += 1;
        _width = GameTemplate.portal.getWidth();
        _height = GameTemplate.portal.getHeight();
    }


    public void draw(Graphics g) {
        // Portals in the last level column or beyond are mirrored.
        if (_tileX >= GameTemplate.levelWidth - 1)
            GameTemplate.portal.setTransform(Sprite.TRANS_MIRROR);
        else
            GameTemplate.portal.setTransform(Sprite.TRANS_NONE);

        // Anchored at bottom centre. The tile centre offsets must match visible().
        GameTemplate.portal.setPosition(_x
                + GameTemplate.viewX - (_width >> 1) + GameTemplate.TILE_X_CENTER, _y
                + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER);
        // Each of the four frames is held for two iterations.
        GameTemplate.portal.setFrame((GameTemplate.getIter() / 2) % 4);
        GameTemplate.portal.paint(g);
    }


    public boolean visible() {
        return ((_x + GameTemplate.viewX + (_width >> 1)) + GameTemplate.TILE_X_CENTER >= 0
                && (_y + GameTemplate.viewY + GameTemplate.TILE_Y_CENTER) >= 0
                && (_x + GameTemplate.viewX - (_width >> 1)) + GameTemplate.TILE_X_CENTER <= GameLogic
                .width && (_y + GameTemplate.viewY - _height + GameTemplate.TILE_Y_CENTER) <= GameLogic
                .height);
    }
}
