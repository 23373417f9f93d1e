/*
 * Choosing Continue at the main menu (state 2) with no save keeps the menu up and raises
 * noSaveNotice. The next key press clears the notice.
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
public class ContinueTest {
  @Test
  public void continueWithoutASaveShowsItsNotice() {
    GameDriver driver = new GameDriver();
    // The boot runs through to the main menu, state 2.
    assertTrue(driver.waitForState(2, 60000));
    assertFalse(SaveStore.hasSave());
    driver.choose(1);
    assertEquals(2, GameMain.state);
    assertTrue(GameMain.noSaveNotice);
    driver.press(KeyEvent.KEYCODE_DPAD_DOWN);
    assertFalse(GameMain.noSaveNotice);
  }
}
