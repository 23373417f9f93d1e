/*
 * Walks the pause menu that BACK opens in play (state 7). Item 0 resumes play (4), item 1 opens
 * state 9, which BACK leaves, and item 3 opens state 8, which CENTER dismisses without finishing
 * the activity. Item 2 returns to the title menu (2).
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
public class PauseMenuTest {
  @Test
  public void rightSoftKeyPausesAndEachMenuItemWorks() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    driver.press(KeyEvent.KEYCODE_BACK);
    assertEquals(7, GameMain.state);
    pick(driver, 0);
    assertEquals(4, GameMain.state);

    driver.press(KeyEvent.KEYCODE_BACK);
    pick(driver, 1);
    assertEquals(9, GameMain.state);
    driver.press(KeyEvent.KEYCODE_BACK);
    assertEquals(7, GameMain.state);

    pick(driver, 3);
    assertEquals(8, GameMain.state);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(7, GameMain.state);
    assertFalse(driver.activity.isFinishing());

    pick(driver, 2);
    assertEquals(2, GameMain.state);
  }

  private static void pick(GameDriver driver, int item) {
    // Only DOWN presses move the selection, at most four of them; the assertion fails the test if
    // the menu does not land on the item within those presses.
    for (int i = 0; i < 4 && GameMain.menuIndex != item; i++) {
      driver.press(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    assertEquals(item, GameMain.menuIndex);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
  }
}
