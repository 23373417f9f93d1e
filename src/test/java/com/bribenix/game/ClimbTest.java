/*
 * Places the player under a rope at (296, 303), climbs it with UP and lets go with DOWN. It checks
 * the climb state 24 and the landing back on the floor.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClimbTest {
  @Test
  public void upUnderTheRopeClimbsItAndDownLetsGo() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter p = GameMain.player;
    driver.frames(10);
    driver.placePlayer(296, 303);
    driver.frames(10);
    assertTrue(driver.holdUntil(() -> (p.posY >> 8) < 285, 20, KeyEvent.KEYCODE_DPAD_UP));
    assertEquals(24, p.state);
    // Three frames let the climb settle. Then, with no key held, the height must stay the same
    // over five more frames.
    driver.frames(3);
    int y = p.posY >> 8;
    driver.frames(5);
    assertEquals(y, p.posY >> 8);
    // DOWN lets go; released once off the rope, so a slow test thread cannot hold it into a crouch.
    assertTrue(driver.holdUntil(() -> p.state != 24, 40, KeyEvent.KEYCODE_DPAD_DOWN));
    // With no key held, the player falls back to state 0 at the starting height of 303.
    assertTrue(driver.holdUntil(() -> p.state == 0, 40));
    assertEquals(303, p.posY >> 8);
  }
}
