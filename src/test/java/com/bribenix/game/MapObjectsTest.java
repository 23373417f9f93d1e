package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Map objects: the bounce pad throws the player up, the platform moves, the crumbling block gives
 * way under the player, the drone takes the keys until '*', and the spring throws the player off
 * (the grabber and the bar: GrabberAndBarTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapObjectsTest {
  @Test
  public void objectsDoTheirJobs() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    d.placePlayer(980, 315);   // above the pad (class 23, top y 327)
    assertTrue("bounces", d.holdUntil(() -> GameMain.player.posY >> 8 < 250, 40));

    d.placePlayer(1080, 351);
    Actor platform = GameDriver.actorOfClass(21);
    int px = platform.posX;
    assertTrue("platform moves", d.holdUntil(() -> platform.posX > px, 60));

    d.placePlayer(1290, 320);   // onto the crumbling block (class 22) over the pit
    Actor block = GameDriver.actorOfClass(22);
    assertTrue("gives way", d.holdUntil(() -> block.state == 3, 80));

    d.placePlayer(2420, 351);   // the drone (class 33) at x 2480
    d.frames(3);
    Actor drone = GameDriver.actorOfClass(33);
    int dx = drone.posX, x = GameMain.player.posX;
    d.hold(KeyEvent.KEYCODE_DPAD_LEFT, 6);
    assertTrue(drone.posX < dx);
    assertEquals(x, GameMain.player.posX);
    d.press(KeyEvent.KEYCODE_STAR);
    assertTrue(d.holdUntil(() -> GameDriver.actorOfClass(33) == null, 10));

    d.placePlayer(2520, 351);   // the spring (class 30), facing left
    assertTrue("on the spring", d.holdUntil(() -> GameMain.player.state == 21, 20));
    int sx = GameMain.player.posX;
    assertTrue("jumps off", d.holdUntil(() -> GameMain.player.state == 6, 60));
    assertTrue("lands behind", d.holdUntil(() -> GameMain.player.state != 6 && GameMain.player.posX < sx - (16 << 8), 80));
  }
}
