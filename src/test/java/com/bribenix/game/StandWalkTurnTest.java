/*
 * Checks standing, walking and turning. After ten frames the new player stands in state 0 on the
 * floor at y 351. RIGHT walks it 16 px within 20 frames facing 1, and LEFT turns it to facing -1
 * and takes it back 8 px, still on the floor.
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
public class StandWalkTurnTest {
  @Test
  public void playerStandsOnTheFloorWalksAndTurns() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter p = GameMain.player;
    driver.frames(10);
    assertEquals(0, p.state);
    assertTrue(p.onGround);
    // The floor rows start at row 22, y 352, so feet resting on them sit at 351.
    assertEquals(351, p.posY >> 8);
    int x = p.posX >> 8;
    assertTrue(driver.holdUntil(() -> (p.posX >> 8) >= x + 16, 20, KeyEvent.KEYCODE_DPAD_RIGHT));
    assertEquals(1, p.getFacing());
    int x2 = p.posX >> 8;
    assertTrue(driver.holdUntil(() -> (p.posX >> 8) <= x2 - 8, 20, KeyEvent.KEYCODE_DPAD_LEFT));
    assertEquals(-1, p.getFacing());
    assertEquals(351, p.posY >> 8);
  }
}
