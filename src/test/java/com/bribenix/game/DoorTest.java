/*
 * Walks the player to map 0's door, pressing OK through the dialogue, or BACK while the state is
 * 20. UP at the door goes through state 3 to play on map 1 at x 40. UP at map 1's exit returns to
 * map 0 at x 560, and the actor in row 3 is back from the cache at x 596 with flag 8 set.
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
public class DoorTest {
  @Test
  public void theDoorLeadsToMap1AndBackWithActorsAsTheyWereLeft() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    driver.placePlayer(540, 351);
    driver.walkRight(600);
    for (int i = 0; i < 60 && GameMain.state != 4; i++) {
      driver.press(GameMain.state == 20 ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // actorSlots maps a row to an index into actors, so this looks up the actor for row 3.
    Actor guide2 = GameMain.actors[GameMain.actorSlots[3]];
    // Positions are stored in pixels shifted left by 8, so >> 8 reads whole pixels.
    assertEquals(596, guide2.posX >> 8);
    // walkRight returns the state it ended in; 4 means still in play.
    assertEquals(4, driver.walkRight(606));
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    assertTrue(driver.waitForState(3, 10000));
    assertTrue(driver.waitForState(4, 60000));
    assertEquals(1, GameMain.currentMap);
    assertEquals(40, GameMain.player.posX >> 8);

    // A cached actor that stays out of view on the way back (row 26, the walker at x 1820) does
    // not keep the guides' cached states from being restored.
    GameMain.putCache(0, 0, 26, new short[5]);
    driver.placePlayer(30, 303);
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    assertTrue(driver.waitForState(3, 10000));
    assertTrue(driver.waitForState(4, 60000));
    assertEquals(0, GameMain.currentMap);
    assertEquals(560, GameMain.player.posX >> 8);
    guide2 = GameMain.actors[GameMain.actorSlots[3]];
    // The actor is looked up again after the return, and it keeps the x it had before leaving.
    assertEquals(596, guide2.posX >> 8);
    assertTrue(guide2.hasFlags(8));
  }
}
