package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The boss's shots take the last HP: death screen; left soft key continues map 0 from its start, right soft key goes to the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeathTest {
  private static void dieAtTheBoss(GameDriver d) {
    d.placePlayer(2230, 351);
    GameMain.player.stats[1] = 5;
    assertTrue(d.waitForState(23, 60000));
  }

  @Test
  public void deathScreenContinuesOrLeaves() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    dieAtTheBoss(d);
    d.press(KeyEvent.KEYCODE_MENU);   // the first key ends the wait
    d.press(KeyEvent.KEYCODE_MENU);
    assertTrue(d.waitForState(4, 90000));
    assertEquals(40, GameMain.player.posX >> 8);
    assertEquals(GameMain.player.stats[2], GameMain.player.stats[1]);

    dieAtTheBoss(d);
    d.press(KeyEvent.KEYCODE_BACK);
    d.press(KeyEvent.KEYCODE_BACK);
    assertTrue(d.waitForState(2, 25000));
  }

  @Test
  public void continueAfterDeathRestoresThisGamesLastSave() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    short fresh = GameMain.player.stats[7];
    GameMain.player.stats[7] = 6;
    d.press(KeyEvent.KEYCODE_BACK);   // pause menu, quit: saves this older game and exits
    for (int i = 0; i < 4 && GameMain.menuIndex != 3; i++) {
      d.press(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    d.press(KeyEvent.KEYCODE_DPAD_CENTER);
    d.press(KeyEvent.KEYCODE_DPAD_UP);
    d.press(KeyEvent.KEYCODE_DPAD_CENTER);
    d = d.restartApp();   // the boot loads the older save
    assertTrue(d.waitForState(2, 60000));
    d.choose(0);   // new game over it
    d.press(KeyEvent.KEYCODE_DPAD_UP);
    d.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(d.waitForState(4, 90000));
    assertEquals(fresh, GameMain.player.stats[7]);
    dieAtTheBoss(d);
    d.press(KeyEvent.KEYCODE_MENU);
    d.press(KeyEvent.KEYCODE_MENU);
    assertTrue(d.waitForState(4, 90000));
    assertEquals(fresh, GameMain.player.stats[7]);
  }
}
