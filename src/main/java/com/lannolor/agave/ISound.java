package com.lannolor.agave;

import com.lannolor.agave.system.sound.ISoundListener;

/**
 * Music player. change(-1, ...) stops; change(track, ...) plays the track in a loop, restarting it
 * only when it is another track or force is set.
 */
public interface ISound {
	public void change(int track, int position, boolean force);

	public void enable(boolean enabled);

	public boolean isEnabled();

	public int getCurrAudio();

	public float getMusicVolume();

	public void setVolume(int percent);

	public void setListener(ISoundListener listener);
}
