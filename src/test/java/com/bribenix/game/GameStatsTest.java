/*
 * Runs GameStats on map 0's loaded event data, with no game thread. Setup loads the assets,
 * empties the frame sets, gives one choice-result slot and a fresh player, and sets the state to
 * 4. Tests build actors with guideAt or write scripts by hand, call tryStartEvent or update, and
 * read the variables, currentEvent and GameMain.state.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.context.AppContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event interpreter's rules on map 0's data, without the game thread. */
@RunWith(RobolectricTestRunner.class)
public class GameStatsTest {
  @Before
  public void loadMap0() {
    // GameStats.loadMap reads map 0 through these assets, so they must be set first.
    AppContext.assets = RuntimeEnvironment.getApplication().getAssets();
    GameStats.init();
    GameStats.loadMap(0);
    ActorTypes.frameSets = new SpriteFrame[0];
    ActorTypes.choiceResults = new int[1];
    // A fresh player for each test, since guideAt writes its position.
    GameMain.player = new PlayerCharacter();
    GameMain.state = 4;
    // update waits on scriptedMoveCount, so each test starts it at 0.
    GameStats.scriptedMoveCount = 0;
  }

  /**
   * Puts an actor running script 0 at x on the floor line y 351, and the player at playerX on the
   * same line, both in pixels shifted left by 8.
   */
  private static Actor guideAt(int x, int playerX) {
    Actor guide = new Actor();
    guide.scriptId = 0;
    guide.posX = x << 8;
    guide.posY = 351 << 8;
    GameMain.player.posX = playerX << 8;
    GameMain.player.posY = 351 << 8;
    return guide;
  }

  @Test
  public void theGuidesEventWaitsUntilThePlayerIsNearAndOnlyFiresOnce() {
    // 76 px away, the event does not start and the state stays 4.
    Actor guide = guideAt(576, 500);
    GameStats.tryStartEvent(guide);
    assertFalse(guide.ready);
    assertFalse(GameStats.eventPending);
    assertEquals(4, GameMain.state);

    // With variable 0 at 1, the guide's event does not start even 16 px away.
    GameStats.variables[0] = 1;
    guide = guideAt(576, 560);
    GameStats.tryStartEvent(guide);
    assertFalse(guide.ready);

    // With variable 0 back at 0, the event starts: the actor is marked ready, the event blocks,
    // and the state becomes 16.
    GameStats.variables[0] = 0;
    GameStats.tryStartEvent(guide);
    assertTrue(guide.ready);
    assertTrue(GameStats.eventPending);
    assertTrue(GameStats.currentEvent.blocking);
    assertEquals(16, GameMain.state);
  }

  @Test
  public void theDoorNeedsUpPressed() {
    Actor door = guideAt(616, 610);
    door.scriptId = 1;
    GameStats.tryStartEvent(door);
    assertFalse(door.ready);
    // setState(1) followed by poll gives the polled key state the door waits for. The door's event
    // does not block.
    Input.setState(1);
    Input.poll();
    GameStats.tryStartEvent(door);
    assertTrue(door.ready);
    assertFalse(GameStats.currentEvent.blocking);
  }

  @Test
  public void theChoiceResultPicksTheBranch() {
    short[] script = { 3, 4, 6, 0, 0, 1, 4, 2, 0, 10, 3, 4, 6, 0, 1, 1, 4, 2, 1, 20 };
    // With choice result 1, running the script leaves variable 0 at 0, sets variable 1 to 20, ends
    // the event and keeps state 4.
    ActorTypes.choiceResults[0] = 1;
    GameStats.currentEvent = new GameStats.Event(script, true);
    GameStats.update();
    assertEquals(0, GameStats.variables[0]);
    assertEquals(20, GameStats.variables[1]);
    assertNull(GameStats.currentEvent);
    assertEquals(4, GameMain.state);
  }

  @Test
  public void aBlockingEventWaitsForScriptedMovesAndAnOtherDoesNot() {
    short[] script = { 10, 0, 4, 2, 2, 5 };
    // While a scripted move is pending, a blocking event stalls before setting variable 2. At a
    // count of 0 it runs to the end and clears currentEvent.
    GameStats.scriptedMoveCount = 1;
    GameStats.currentEvent = new GameStats.Event(script, true);
    GameStats.update();
    assertEquals(0, GameStats.variables[2]);
    assertEquals(4, GameMain.state);
    GameStats.scriptedMoveCount = 0;
    GameStats.update();
    assertEquals(5, GameStats.variables[2]);
    assertNull(GameStats.currentEvent);

    GameStats.variables[2] = 0;
    GameStats.scriptedMoveCount = 1;
    // A non-blocking event sets variable 2 at once, even with the move still pending.
    GameStats.currentEvent = new GameStats.Event(script, false);
    GameStats.update();
    assertEquals(5, GameStats.variables[2]);
  }
}
