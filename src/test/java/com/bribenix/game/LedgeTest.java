/*
 * Checks the ledge grab on the tall block. A jump toward it from the floor must reach state 14
 * with the feet at y 287 and stay there for five frames. One UP press must then start the pull-up
 * (state 15), which ends standing (state 0) on top.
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
public class LedgeTest {
  @Test
  public void jumpAtTheTallBlockGrabsItsLedgeAndUpPullsUp() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter p = GameMain.player;
    driver.frames(10);
    driver.placePlayer(370, 351);
    driver.frames(10);
    assertTrue(driver.holdUntil(() -> p.state == 14, 20, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
    // The block's top row 18 starts at y 288, so hanging from it and standing on it both give feet
    // at 287.
    assertEquals(287, p.posY >> 8);
    driver.frames(5);
    assertEquals(14, p.state);
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    assertEquals(15, p.state);
    assertTrue(driver.holdUntil(() -> p.state == 0, 30));
    assertEquals(287, p.posY >> 8);
    assertTrue(p.onGround);
  }
}
