/*
 * Minimal contract the sound manager uses to query player state and mute it.
 */
package app.sound;

public interface SoundPlayer {
	
	abstract public void stop();
	abstract public int getState();
	abstract public void mute();
	
}
