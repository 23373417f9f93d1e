/*
 * Checks that a new game over an existing save asks first. After saving, the pause menu's item 2
 * leads to the title menu (state 2), and choice 0 opens a confirm. CENTER alone closes the confirm
 * and leaves the game on the title menu, while UP then CENTER goes ahead.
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
public class NewGameOverSaveTest {
  @Test
  public void newGameOverASaveAsksFirstAndNoKeepsIt() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    // Marks the save with variables[3] = 7, so that accepting the new game can be seen resetting
    // it to 0.
    GameStats.variables[3] = 7;
    SaveStore.save("CS_GAME", 1);
    driver.press(KeyEvent.KEYCODE_BACK);
    for (int i = 0; i < 4 && GameMain.menuIndex != 2; i++) {
      driver.press(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(driver.waitForState(2, 25000));
    driver.frames(30);
    driver.choose(0);
    assertTrue(GameMain.confirmActive);
    assertEquals(2, GameMain.state);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertFalse(GameMain.confirmActive);
    assertEquals(2, GameMain.state);
    driver.choose(0);
    assertTrue(GameMain.confirmActive);
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(0, GameStats.variables[3]);
    assertTrue(driver.waitForState(4, 90000));
  }
}
