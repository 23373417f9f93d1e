package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Key 0 throws a grenade: it explodes on the crate, the crate breaks and drops a first-aid kit the player picks up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrenadeTest {
  @Test
  public void grenadeBreaksTheCrate() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    d.placePlayer(1320, 351);   // the crate (class 26) stands at x 1360
    d.frames(10);
    Actor crate = GameDriver.actorOfClass(26);
    boolean[] exploded = { false };
    d.press(KeyEvent.KEYCODE_0);
    assertEquals(9, GameMain.player.stats[37]);
    assertTrue(d.holdUntil(() -> {
      for (short[] b : GameDriver.bullets()) {
        exploded[0] |= b[22] != 0 && b[2] == 3;   // the grenade's follow-up action: the explosion
      }
      return crate.stats[1] <= 0 && exploded[0];
    }, 40));
    assertTrue(d.holdUntil(() -> GameDriver.actorOfClass(26) == null, 40));
    assertTrue(d.holdUntil(() -> PlayerCharacter.ammo[3] == 1, 60, KeyEvent.KEYCODE_DPAD_RIGHT));
    assertNull(GameDriver.actorOfClass(26));
  }
}
