/*
 * Menu item 2 opens help (state 9) and item 3 opens about (state 10), each filling textLines with
 * its text. BACK from either one returns to the menu, state 2.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {
  @Test
  public void helpAndAboutShowTheirTextsAndReturnToTheMenu() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.waitForState(2, 60000));
    driver.choose(2);
    assertEquals(9, GameMain.state);
    // The lines are joined so that the heading check does not depend on where the text breaks.
    assertTrue(String.join("", GameMain.textLines).startsWith("操作说明"));
    driver.press(KeyEvent.KEYCODE_BACK);
    assertEquals(2, GameMain.state);

    driver.choose(3);
    assertEquals(10, GameMain.state);
    assertTrue(String.join("", GameMain.textLines).startsWith("关于"));
    driver.press(KeyEvent.KEYCODE_BACK);
    assertEquals(2, GameMain.state);
  }
}
