package com.bribenix.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Enemies: the walker walks into the player and hurts it, the grabbing enemy jumps onto the player, the flyer moves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnemiesTest {
  @Test
  public void enemiesPatrolGrabAndHurt() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    d.placePlayer(1905, 351);   // the grabbing enemy (class 28) at x 1880 reaches 8..20 px ahead
    Actor grabber = GameDriver.actorOfClass(28);
    d.frames(2);
    assertTrue(d.holdUntil(() -> grabber.posY >> 8 < 351 && Math.abs((grabber.posX >> 8) - 1905) <= 2, 40));

    Actor walker = GameDriver.actorOfClass(27);
    int x = walker.posX >> 8;
    d.placePlayer(x + 30, 351);
    assertTrue("walks", d.holdUntil(() -> (walker.posX >> 8) > x + 5, 40));
    assertTrue("hurts on contact", d.holdUntil(() -> GameMain.player.stats[1] < 400, 80));

    d.placePlayer(2020, 351);   // the flyer (class 53) waits at x 2060
    d.frames(2);
    Actor flyer = GameDriver.actorOfClass(53);
    int fx = flyer.posX, fy = flyer.posY;
    assertTrue("flies", d.holdUntil(() -> flyer.posX != fx || flyer.posY != fy, 80));
  }
}
