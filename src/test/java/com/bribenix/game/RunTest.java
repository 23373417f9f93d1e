/*
 * Checks running by a double tap. One RIGHT press plays the walk action actions[0][1], and holding
 * RIGHT again must reach run state 2 within four frames. After the key is released, the run must
 * end within 30 frames at least 12 px ahead of the position after the first tap.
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
public class RunTest {
  @Test
  public void aSecondTapOfTheWalkKeyRuns() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter p = GameMain.player;
    driver.frames(10);
    driver.press(KeyEvent.KEYCODE_DPAD_RIGHT);
    assertEquals(ActionData.actions[0][1], p.animId);
    int x = p.posX >> 8;
    assertTrue(driver.holdUntil(() -> p.state == 2, 4, KeyEvent.KEYCODE_DPAD_RIGHT));
    assertTrue(driver.holdUntil(() -> p.state != 2, 30));
    assertTrue((p.posX >> 8) >= x + 12);
  }
}
