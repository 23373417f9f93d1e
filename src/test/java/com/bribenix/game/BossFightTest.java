package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The arena's boss (class 201) shoots the player, takes the shots, dies and leaves the arena's
 * list; the arena's fuse counts down, and once the soldier is killed too the kill-count score screen
 * shows and pays 100 a kill. The cleared arena is the map's last: its killed enemies stay gone,
 * and the player walks on past the drone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BossFightTest {
  @Test
  public void bossFightsAndDiesThenTheArenaShowsTheKillCount() throws Exception {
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
    assertTrue("the fuse counts down", fuse() < 300);

    d.placePlayer(2100, 351);   // the soldier
    assertTrue(d.fireUntil(() -> GameMain.showingScore, 80));
    assertEquals(16, GameMain.state);
    assertTrue("counts up to the kills", d.holdUntil(() -> GameMain.scoreShown == 2, 10));
    int score = PlayerCharacter.score;
    d.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(score + 200, PlayerCharacter.score);
    assertTrue(d.waitForState(4, 10000));
    d.frames(20);
    assertEquals("shown once", 4, GameMain.state);

    assertNull("the soldier stays dead", GameDriver.actorOfClass(52));
    assertNull("the boss stays dead", GameDriver.actorOfClass(201));
    assertTrue(SelectionManager.m_enemies.isEmpty());
    d.placePlayer(2200, 351);
    assertTrue("the drone takes the keys", d.holdUntil(() -> Camera.target != null, 120, KeyEvent.KEYCODE_DPAD_RIGHT));
    d.press(KeyEvent.KEYCODE_STAR);
    assertTrue("walks on", d.holdUntil(() -> GameMain.player.posX >> 8 > 2400, 80, KeyEvent.KEYCODE_DPAD_RIGHT));
  }

  private static int fuse() throws Exception {
    java.lang.reflect.Field f = SelectionManager.class.getDeclaredField("cooldown2");
    f.setAccessible(true);
    return f.getInt(GameMain.arena);
  }
}
