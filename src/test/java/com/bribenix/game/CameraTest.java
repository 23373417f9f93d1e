/*
 * Walks the player right and then up, and checks that the camera scrolls after them. Positions are
 * fixed point, so >> 8 gives pixels.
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
public class CameraTest {
  @Test
  public void theCameraFollowsThePlayer() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    PlayerCharacter p = GameMain.player;
    driver.frames(10);
    assertEquals(0, Camera.cameraX);
    assertTrue(driver.holdUntil(() -> (p.posX >> 8) >= 170, 80, KeyEvent.KEYCODE_DPAD_RIGHT));
    driver.frames(5);
    // The camera has scrolled, and the player sits between 60 and 180 pixels into the
    // 240-pixel-wide screen.
    assertTrue(Camera.cameraX > 40);
    int onScreen = (p.posX >> 8) - Camera.cameraX;
    assertTrue(onScreen > 60 && onScreen < 180);
    int y = Camera.cameraY;
    // This is the spot where ClimbTest climbs the rope. Rising above y 250 must pull the camera up
    // by more than 20 pixels.
    driver.placePlayer(296, 303);
    driver.frames(10);
    assertTrue(driver.holdUntil(() -> (p.posY >> 8) < 250, 30, KeyEvent.KEYCODE_DPAD_UP));
    driver.frames(5);
    assertTrue(Camera.cameraY < y - 20);
  }
}
