/*
 * Checks the up-and-forward jump in map 0. The player stands on the low wall, and UP with RIGHT
 * must start state 6 within 10 frames. Holding RIGHT must then land it on the platform within 30
 * frames.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JumpTest {
  @Test
  public void upAndForwardJumpFromTheLowWallOntoThePlatform() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter p = GameMain.player;
    driver.frames(10);
    driver.placePlayer(208, 335);
    driver.frames(10);
    assertTrue(p.onGround);
    assertTrue(driver.holdUntil(() -> p.state == 6, 10, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
    // The platform covers cols 16-20 of row 19, x 256 to 336 with its top at y 304, so feet
    // standing on it sit at 303.
    assertTrue(driver.holdUntil(() -> p.onGround && (p.posY >> 8) == 303, 30, KeyEvent.KEYCODE_DPAD_RIGHT));
    driver.frames(10);
    assertEquals(303, p.posY >> 8);
    assertTrue((p.posX >> 8) >= 256 && (p.posX >> 8) < 336);
    assertTrue(p.onGround);
  }
}
