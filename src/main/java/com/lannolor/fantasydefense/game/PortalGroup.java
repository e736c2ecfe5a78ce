/*
 * Keeps road entry portals in one static Vector shared by all instances. initPortals builds one
 * portal per road from that road's first node, and draw queues visible portals on
 * GameTemplate.unitPipeline instead of painting them here.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

import java.util.Enumeration;
import java.util.Vector;

public class PortalGroup {

    /*
     * static members
     */
    private static Vector portals = new Vector();


    /*
     * private members
     */
    private Portal portal;


    public PortalGroup() {
    }


    public void clear() {
        portals.removeAllElements();
    }


    public void initPortals() {
        for (int i = 0; i < GameTemplate.roads.getRoadCount(); i++) {
            // Road nodes are in the bordered grid used by Roads, so subtracting 1 gives level tile
            // coordinates. A start below the last level row makes the portal a bottom one.
            if (GameTemplate.roads.getRoadNodeY(i, 0) - 1 < GameTemplate.levelHeight)
                addPortal(GameTemplate.roads.getRoadNodeX(i, 0) - 1, GameTemplate.roads.getRoadNodeY(i,
                        0) - 1, false);
            else
                addPortal(GameTemplate.roads.getRoadNodeX(i, 0) - 1, GameTemplate.roads.getRoadNodeY(i, 0) - 1,
                        true);
        }
    }


    public void addPortal(int tileX, int tileY, boolean bottom) {
        portal = new Portal(tileX, tileY, bottom);
        portals.addElement(portal);
    }


    public void draw() {
        for (Enumeration e = portals.elements(); e.hasMoreElements();) {
            portal = (Portal) e.nextElement();
            if (portal.visible()) {
                GameTemplate.unitPipeline.addUnit(portal);
            }
        }
    }
}
