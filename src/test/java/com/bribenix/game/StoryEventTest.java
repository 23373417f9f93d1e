/*
 * Plays map 0's first story event. Walking right from x 530 past the event line at x 552 opens the
 * guide's dialog (state 15), and CENTER turns its pages. The question (state 18) takes choice 0,
 * and the rest leads through states 17, 19 and 20 before BACK returns to play with variables[1]
 * set to 1.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryEventTest {
  @Test
  public void guideTalksInPagesAsksAndTheAnswerLeadsToPanCutsceneAndStatusScreen() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    driver.placePlayer(530, 351);
    driver.walkRight(600);
    assertTrue(driver.waitForState(15, 10000));
    assertNotNull(GameMain.dialogSprite);
    // textStart becomes non-zero once CENTER has moved on to a later page; the loop gives up after
    // six presses, so the assertion can fail.
    for (int i = 0; i < 6 && GameDriver.<Integer>field("textStart") == 0; i++) {
      driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    assertTrue(GameDriver.<Integer>field("textStart") > 0);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(driver.waitForState(18, 15000));
    driver.frames(10);
    driver.press(KeyEvent.KEYCODE_DPAD_DOWN);
    assertEquals(1, (int) GameDriver.<Integer>field("choiceIndex"));
    driver.press(KeyEvent.KEYCODE_DPAD_UP);
    driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(0, ActorTypes.choiceResults[0]);
    assertEquals(1, GameMain.dialogTextIndex);
    for (int i = 0; i < 6 && GameMain.state == 15; i++) {
      driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    assertEquals(17, GameMain.state);
    assertTrue(driver.waitForState(19, 60000));
    assertTrue(driver.waitForState(20, 60000));
    // MakeData's turn group for entry row 3 walks that actor from x 616 to x 596, so it stops at
    // 596.
    assertEquals(596, GameMain.actors[GameMain.actorSlots[3]].posX >> 8);
    assertEquals(GameStats.itemTexts[1], GameStats.itemTexts[GameStats.currentItemIndex() * 2 + 1]);
    driver.press(KeyEvent.KEYCODE_BACK);
    assertEquals(4, GameMain.state);
    assertEquals(1, GameStats.variables[1]);
  }
}
