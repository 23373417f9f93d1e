/*
 * Tracks sound players in static lists. muteAll mutes every non-null player whose state is 400,
 * records it in mutedPlayers, and sets the muted flag only if at least one was muted.
 */
package app.sound;

import android.util.Log;

import java.util.Vector;

public class SoundManager {
	
	public static SoundPlayer player = null;
	
	
	static Vector players = new Vector();  
	static Vector mutedPlayers = new Vector();  
	
	private static boolean muted = false;
	
	public static void muteAll()
	{
		SoundPlayer soundPlayer;
 
		Log.e("MIDlet ","MakeSilence all");
		for (int i = 0; i < players.size(); i++) {
			soundPlayer = (SoundPlayer) players.elementAt(i);
 
			if (soundPlayer != null) {
				// 400 = started
				if ( soundPlayer.getState() == 400) {
					Log.e("MIDlet ","MakeSilence");
					soundPlayer.mute();
					mutedPlayers.add(soundPlayer);
					muted = true;
				}
			}
		}
	}
}
