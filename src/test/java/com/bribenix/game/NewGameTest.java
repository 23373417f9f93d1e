/*
 * Follows a first start with no save. Choice 0 on the title menu opens the story (state 27) at
 * stage 2, and CENTER presses step it to stage 1 and then on to loading (state 3). The game must
 * reach play (state 4) on map 0 with the player grounded and a save written.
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
public class NewGameTest {
  @Test
  public void newGameWithoutASaveRunsStoryAndLoadingIntoMapZeroAndSaves() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.waitForState(2, 60000));
    assertFalse(SaveStore.hasSave());
    driver.choose(0);
    assertEquals(27, GameMain.state);
    assertEquals(2, GameMain.storyStage);
    // Each loop is capped at 40 presses, so a story that stops advancing fails the next assertion
    // instead of looping forever.
    for (int i = 0; i < 40 && GameMain.storyStage == 2; i++) {
      driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    assertEquals(1, GameMain.storyStage);
    for (int i = 0; i < 40 && GameMain.state == 27; i++) {
      driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    assertEquals(3, GameMain.state);
    int progress = GameDriver.<Integer>field("loadProgress");
    driver.frames(10);
    assertTrue(GameDriver.<Integer>field("loadProgress") > progress);
    assertTrue(driver.waitForState(4, 90000));
    driver.frames(10);
    assertEquals(0, GameMain.currentMap);
    assertTrue(GameMain.player.onGround);
    assertTrue(SaveStore.hasSave());
  }
}
