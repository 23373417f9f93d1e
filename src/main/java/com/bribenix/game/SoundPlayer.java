/*
 * Starts preloaded sounds by index from the private sounds array.
 */
package com.bribenix.game;

public class SoundPlayer {
   public static boolean enabled = false;
   public static boolean paused = false;
   public static boolean muted = false;

    private static a.a.d.Player[] sounds;

    public static void play(int index) {
        // Any exception, such as an index outside the array, is caught and ignored, so callers see
        // nothing.
        try {
            if (sounds[index] == null) {
                // A missing entry is only reported on the console.
                System.out.println(">>>>>>>  m_sound[" + index + "]" + "不存在 ");
            } else if (sounds[index].getState() == 400) {
                // 400: the player is currently running
                sounds[index].start();
            }
        } catch (Exception ex) {
        }
    }
}
