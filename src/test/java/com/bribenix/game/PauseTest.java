/*
 * Checks pausing on the title menu: the controller's pause sets GameMain.paused, and resume alone
 * leaves it set through three frames. A key press (5) clears it, with the game still in state 2.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {
  @Test
  public void pausingShowsPressAnyKeyAndAKeyResumes() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.waitForState(2, 60000));
    driver.controller.pause();
    assertTrue(GameMain.paused);
    driver.controller.resume();
    driver.frames(3);
    assertTrue(GameMain.paused);
    driver.press(KeyEvent.KEYCODE_5);
    assertFalse(GameMain.paused);
    assertEquals(2, GameMain.state);
  }
}
