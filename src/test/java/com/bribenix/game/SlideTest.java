/*
 * Checks the slide. After DOWN crouches the player, holding RIGHT must start action actions[9][6]
 * within five frames. Ten frames later the player must be in state 9, at least 16 px further right
 * and still on the floor at y 351.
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
public class SlideTest {
  @Test
  public void forwardWhileCrouchedSlidesAlongTheFloor() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter p = GameMain.player;
    driver.frames(10);
    driver.press(KeyEvent.KEYCODE_DPAD_DOWN);
    driver.frames(10);
    int x = p.posX >> 8;
    assertTrue(driver.holdUntil(() -> p.animId == ActionData.actions[9][6], 5, KeyEvent.KEYCODE_DPAD_RIGHT));
    driver.frames(10);
    assertEquals(9, p.state);
    assertTrue((p.posX >> 8) >= x + 16);
    assertEquals(351, p.posY >> 8);
  }
}
