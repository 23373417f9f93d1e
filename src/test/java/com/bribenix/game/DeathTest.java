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
}
