/*
 * With variable 0 set to 1, walking right on map 1 starts state 15. OK presses move on to the
 * scrolling state 28, and holding OK reaches name entry in state 26. The typed name then goes into
 * the high-score table (state 25) before the soft key returns to the menu.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndingTest {
  @Test
  public void map1sEventEndsTheGameThenNameEntryAndTheHighScoreTable() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    // A higher seeded score keeps rank 0, so this run's 5000 must land at rank 1.
    GameMain.highScores[0] = 9000;
    GameMain.highScoreNames[0] = "ACE";
    GameStats.variables[0] = 1;
    driver.placePlayer(590, 351);
    driver.walkRight(606);
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    assertTrue(driver.waitForState(3, 10000));
    assertTrue(driver.waitForState(4, 60000));
    driver.walkRight(200);
    assertTrue(driver.waitForState(15, 10000));
    for (int i = 0; i < 6 && GameMain.state == 15; i++) {
      driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    assertEquals(28, GameMain.state);
    // endingScrollY is read through reflection, and it falls as the frames pass.
    int scroll = GameDriver.<Integer>field("endingScrollY");
    driver.frames(5);
    assertTrue(GameDriver.<Integer>field("endingScrollY") < scroll);
    driver.hold(KeyEvent.KEYCODE_DPAD_CENTER, 200);
    assertEquals(26, GameMain.state);
    assertTrue(GameMain.nameEntryEnabled);
    // These three presses leave the entry text as "B". BACK and then MENU store it and show the
    // table.
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    driver.press(KeyEvent.KEYCODE_DPAD_DOWN);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals("B", GameMain.nameInput.text);
    driver.press(KeyEvent.KEYCODE_BACK);
    driver.press(KeyEvent.KEYCODE_MENU);
    assertEquals(25, GameMain.state);
    assertEquals(9000, GameMain.highScores[0]);
    assertEquals(5000, GameMain.highScores[1]);
    assertEquals("B", GameMain.highScoreNames[1]);
    driver.press(KeyEvent.KEYCODE_MENU);
    assertEquals(2, GameMain.state);
  }
}
