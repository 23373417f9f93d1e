package a.a.d;

import app.sound.SoundPlayer;

/**
 * MMAPI Player stand-in: the game ships no sound, so the player is silent and only keeps its state
 * (400 = started).
 */
public class Player implements SoundPlayer {
	private int state = 300;

	public int getState() {
		return state;
	}

	public void start() {
		state = 400;
	}

	public void stop() {
		state = 300;
	}

	/** Nothing sounds, so there is nothing to silence. */
	public void mute() {
	}
}
