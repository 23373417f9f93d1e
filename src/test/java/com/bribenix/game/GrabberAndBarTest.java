package com.bribenix.game;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The grabber's claw (class 29) over map 0's path and the hang zone's bar (class 25) after it: a
 * walking player passes under the claw; one that jumps into it is grabbed and thrown forward onto
 * the bar, moves along it with the forward key and drops with DOWN.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrabberAndBarTest {
  @Test
  public void walkingPassesTheClawAndAJumpIntoItLandsOnTheBarWhichItMovesAlongAndDropsFrom() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    d.placePlayer(1400, 351);
    assertTrue("walks under the claw", d.holdUntil(() -> GameMain.player.posX >> 8 > 1470, 60, KeyEvent.KEYCODE_DPAD_RIGHT));

    d.placePlayer(1440, 351);
    assertTrue("grabbed", d.holdUntil(() -> GameMain.player.state == 20, 20, KeyEvent.KEYCODE_DPAD_UP));
    assertTrue("thrown onto the bar", d.holdUntil(() -> GameMain.player.state == 18, 120));
    int x = GameMain.player.posX;
    assertTrue("moves along it", d.holdUntil(() -> GameMain.player.posX > x + (16 << 8), 30, KeyEvent.KEYCODE_DPAD_RIGHT));
    d.press(KeyEvent.KEYCODE_DPAD_DOWN);
    assertTrue("drops and lands", d.holdUntil(() -> GameMain.player.state != 6 && GameMain.player.posY >> 8 == 351, 30));
  }
}
