package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The arena's boss (class 201) shoots the player, takes the shots, dies and leaves the arena's list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BossFightTest {
  @Test
  public void bossFightsAndDies() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    Actor boss = GameDriver.actorOfClass(201);
    String id = String.valueOf(boss.activeIndex);
    assertTrue(SelectionManager.m_enemies.contains(id));
    d.placePlayer(2230, 351);
    assertTrue(d.fireUntil(() -> boss.stats[1] <= 0, 120));
    assertTrue(d.holdUntil(() -> !SelectionManager.m_enemies.contains(id), 60));
    assertTrue("the boss's shots hit", GameMain.player.stats[1] < 400);
    assertEquals(500, PlayerCharacter.score);   // stats[5] 50, times 10
    assertTrue(GameMain.killCount >= 1);
  }
}
