package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Fire: the pistol's shots fly, stop at the tall block's wall, and kill the soldier, which pays its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeaponFireTest {
  @Test
  public void shotsStopAtWallsAndKillTheSoldier() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    d.placePlayer(340, 351);   // the tall block's wall is at x 416; the view reaches x 460
    int[] far = { 0 };
    d.fireUntil(() -> {
      for (short[] b : GameDriver.bullets()) {
        if (b[22] != 0 && b[23] == 1) {
          far[0] = Math.max(far[0], b[13]);
        }
      }
      return false;
    }, 4);
    assertTrue("shots fly: " + far[0], far[0] > 380);
    assertTrue("shots stop at the wall: " + far[0], far[0] <= 420);

    d.placePlayer(2100, 351);   // the soldier (class 52) stands at x 2140
    assertTrue(d.fireUntil(() -> GameMain.killCount >= 1, 80));
    assertEquals(200, PlayerCharacter.score);   // its word 16 (stats[5]) 20, times 10
  }

  @Test
  public void manyShotsKeepTheGameRunning() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    int before = Assert.activeCount;
    d.fireUntil(() -> false, 130);
    assertEquals(4, GameMain.state);
    assertEquals(1, GameDriver.gameThreads());
    d.frames(110);   // a casing lasts 100 ticks
    assertEquals(before, Assert.activeCount);
  }
}
