package com.lannolor.agave.system.sound;

/**
 * Event 1: the track ended. Events 2 and 3: the player was interrupted or failed.
 */
public interface ISoundListener {
	public void notifySound(int event);
}
