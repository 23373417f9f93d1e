package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.context.AppContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
  @Test
  public void exitAsksFirstNoReturnsAndYesSavesAndFinishes() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.waitForState(2, 60000));
    driver.choose(4);
    assertEquals(8, GameMain.state);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(2, GameMain.state);
    assertFalse(driver.activity.isFinishing());

    driver.choose(4);
    assertEquals(8, GameMain.state);
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(AppContext.exiting);
    assertTrue(driver.activity.isFinishing());
    assertTrue(SaveStore.hasSave());
  }
}
