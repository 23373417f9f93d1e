/*
 * Places the player on the one-way ledge at y 319 and holds RIGHT until it walks off into fall
 * state 6, shown with animation column 10 of action 6. It then waits for the landing (state 0) on
 * the floor at y 351.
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
public class FallTest {
  @Test
  public void walkingOffTheOneWayLedgeFallsToTheFloor() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter p = GameMain.player;
    driver.frames(10);
    driver.placePlayer(130, 319);
    driver.frames(10);
    // Ten frames on the ledge must leave the player standing on it rather than falling through.
    assertTrue(p.onGround);
    assertTrue(driver.holdUntil(() -> p.state == 6, 20, KeyEvent.KEYCODE_DPAD_RIGHT));
    assertEquals(ActionData.actions[6][10], p.animId);
    assertTrue(driver.holdUntil(() -> p.state == 0, 40));
    assertEquals(351, p.posY >> 8);
  }
}
