/*
 * Holding DOWN from standing enters crouch state 9, which shows column 2 of action 9's animations
 * first and column 0 once it has settled. UP switches to column 1, and the player then returns to
 * state 0.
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
public class CrouchTest {
  @Test
  public void downCrouchesAndUpStandsUp() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter p = GameMain.player;
    driver.frames(10);
    // Polls each frame up to 5 frames, with DOWN held, until the player enters state 9.
    assertTrue(driver.holdUntil(() -> p.state == 9, 5, KeyEvent.KEYCODE_DPAD_DOWN));
    assertEquals(ActionData.actions[9][2], p.animId);
    driver.frames(15);
    assertEquals(9, p.state);
    assertEquals(ActionData.actions[9][0], p.animId);
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    assertEquals(ActionData.actions[9][1], p.animId);
    assertTrue(driver.holdUntil(() -> p.state == 0, 20));
  }
}
