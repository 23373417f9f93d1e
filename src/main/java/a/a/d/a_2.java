package a.a.d;

import app.sound.SoundPlayer;

/**
 * MMAPI Player stand-in: the game ships no sound, so the player is silent and only keeps its state
 * (400 = started).
 */
public class a_2 implements SoundPlayer {
	private int state = 300;

	/** getState. */
	public int b() {
		return state;
	}

	/** start. */
	public void a() {
		state = 400;
	}

	public int getState() {
		return b();
	}

	public void stop() {
		state = 300;
	}

	/** Nothing sounds, so there is nothing to silence. */
	public void mute() {
	}
}
