/*
 * Holds live particles in one static Vector, so every ParticleGroup instance shares the same list
 * and clear empties it for all of them. think advances each particle once and removes those whose
 * think returns false. draw paints only the particles that report themselves visible.
 */
package com.lannolor.fantasydefense.game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ParticleGroup {
    /*
     * static members
     */
    private static Vector particles = new Vector();


    /*
     * private members
     */
    private Particle particle;


    public ParticleGroup() {
    }


    public void clear() {
        particles.removeAllElements();
    }


    public void addParticle(int startX, int startY, int destX, int destY, int lifeFinal, int type, boolean ballistic) {
        particles.addElement(new Particle(startX, startY, destX, destY, lifeFinal, type, ballistic));
    }


    public void addParticleWithDelay(int startX, int startY, int destX, int destY, int lifeFinal, int type, int delay, boolean ballistic) {
        // The new particle is the last element, so its delay is set straight after it is added.
        particles.addElement(new Particle(startX, startY, destX, destY, lifeFinal, type, ballistic));
        ((Particle) particles.lastElement())._delay = delay;
    }


    /*
     * methods
     */

    int i;


    public void think() {
        for (i = 0; i < particles.size(); i++) {
            particle = (Particle) particles.elementAt(i);
            if (!particle.think()) {
                // Stepping i back keeps the element that slides into the freed slot from being
                // skipped.
                particles.removeElementAt(i);
                i--;
            }
        }
    }


    public void draw(Graphics g) {
        for (Enumeration e = particles.elements(); e.hasMoreElements();) {
            particle = (Particle) e.nextElement();
            if (particle.visible()) {
                particle.draw(g);
            }
        }
    }
}
