/*
 * Exit (menu item 4) opens confirmation state 8, where a plain OK returns to the menu. UP then OK
 * sets AppContext.exiting, finishes the Activity and writes a save. Restarting in the same process
 * must boot to the menu again, and Continue then reaches play from that save.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.context.AppContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitTest {
  @Test
  public void exitAsksFirstNoReturnsYesSavesAndFinishesAndTheAppStartsAgain() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.waitForState(2, 60000));
    driver.choose(4);
    assertEquals(8, GameMain.state);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(2, GameMain.state);
    // The NO branch leaves the Activity running.
    assertFalse(driver.activity.isFinishing());

    driver.choose(4);
    assertEquals(8, GameMain.state);
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(AppContext.exiting);
    assertTrue(driver.activity.isFinishing());
    assertTrue(SaveStore.hasSave());

    // Started again in the same process: through the logos to the menu, with one frame thread.
    driver = driver.restartApp();
    assertTrue(driver.waitForState(2, 60000));
    assertEquals(0, GameMain.lastState);
    // A thread left over from the first run would make this count 2.
    assertEquals(1, GameDriver.gameThreads());
    driver.choose(1);
    assertTrue(driver.waitForState(4, 90000));
  }
}
