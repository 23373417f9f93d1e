/*
 * Boots the game through GameDriver and waits up to a minute for state 2, the menu. It then checks
 * the menu's five choices and that the cursor wraps.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
  @Test
  public void logosLeadToTheMainMenuWhoseCursorMovesWithUpAndDown() throws Exception {
    // The constructor enters the logo screen at once; the menu is entered from it (lastState 0).
    GameDriver driver = new GameDriver();
    assertNotNull(MathUtil.loadImage("logo_1"));
    assertTrue(driver.waitForState(2, 60000));
    assertEquals(0, GameMain.lastState);
    // The third logo image is null by the time the menu shows.
    assertNull(GameMain.logoImage3);
    assertEquals(5, GameDriver.<String[]>field("choiceItems").length);

    int start = GameDriver.<Integer>field("choiceIndex");
    driver.press(KeyEvent.KEYCODE_DPAD_DOWN);
    assertEquals(start + 1, (int) GameDriver.<Integer>field("choiceIndex"));
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    // DOWN and then two UPs leave the cursor at start - 1, taken mod 5 so it wraps. From 0, DOWN
    // gives 1, UP gives 0 and UP gives 4.
    assertEquals((start + 4) % 5, (int) GameDriver.<Integer>field("choiceIndex"));
  }
}
