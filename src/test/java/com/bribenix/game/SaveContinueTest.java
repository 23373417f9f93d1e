/*
 * Checks quitting and continuing. Values set in play (score, ammo, a player stat, a story variable
 * and a high score) must be saved by the pause menu's quit, item 3 confirmed with UP then CENTER,
 * which finishes the activity. They must come back after a restart when the title menu's choice 1
 * continues the game.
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
public class SaveContinueTest {
  @Test
  public void quitSavesAndContinueAfterARestartResumesWithEverythingKept() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter.score = 1234;
    PlayerCharacter.ammo[1] = 55;
    GameMain.player.stats[7] = 6;
    GameStats.variables[3] = 7;
    GameMain.insertScore(800, "BOB");
    driver.press(KeyEvent.KEYCODE_BACK);
    assertEquals(7, GameMain.state);
    for (int i = 0; i < 4 && GameMain.menuIndex != 3; i++) {
      driver.press(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(8, GameMain.state);
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(driver.activity.isFinishing());

    // Waits for the game loop to stop, so the restart below begins from a finished game.
    assertTrue(GameDriver.waitForGameEnd(60000));
    // A new process starts without the score, ammo, high scores and player.
    PlayerCharacter.score = 0;
    PlayerCharacter.ammo = new int[] { 999, 0, 0, 0 };
    java.util.Arrays.fill(GameMain.highScores, 0);
    java.util.Arrays.fill(GameMain.highScoreNames, null);
    GameMain.player = null;
    GameMain.currentMap = 0;
    driver = driver.restartApp();
    assertTrue(driver.waitForState(2, 60000));
    // High scores are checked on the title menu before choice 1, so they must already be restored
    // when the title menu is reached.
    assertEquals(800, GameMain.highScores[0]);
    assertEquals("BOB", GameMain.highScoreNames[0]);
    driver.choose(1);
    assertTrue(driver.waitForState(4, 90000));
    assertEquals(0, GameMain.currentMap);
    assertEquals(1234, PlayerCharacter.score);
    assertEquals(55, PlayerCharacter.ammo[1]);
    assertEquals(6, GameMain.player.stats[7]);
    assertEquals(7, GameStats.variables[3]);
  }
}
