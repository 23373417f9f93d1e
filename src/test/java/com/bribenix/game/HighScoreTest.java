/*
 * insertScore keeps the six-entry table sorted from high to low. It places a tie below the equal
 * score and drops the last entry. The name-entry tick stores the score with a default name when
 * the text is empty.
 */
package com.bribenix.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The high-score table's order and the name the entry screen stores. */
@RunWith(RobolectricTestRunner.class)
public class HighScoreTest {
  @Test
  public void scoresGoInOrderATieBelowAndTooLowNowhere() {
    GameMain.highScores = new int[] { 900, 500, 300, 200, 100, 50 };
    GameMain.highScoreNames = new String[] { "A", "B", "C", "D", "E", "F" };
    // 500 ties B's 500 and goes just after it, and F's 50 falls off the end.
    GameMain.insertScore(500, "NEW");
    assertArrayEquals(new int[] { 900, 500, 500, 300, 200, 100 }, GameMain.highScores);
    assertArrayEquals(new String[] { "A", "B", "NEW", "C", "D", "E" }, GameMain.highScoreNames);
    // The table now ends at 100, and a tie goes below it, past the sixth entry, so findRank gives
    // -1. 901 beats 900 and gives rank 0.
    assertEquals(-1, GameMain.findRank(100));
    assertEquals(0, GameMain.findRank(901));
  }

  @Test
  public void anEmptyNameIsStoredAsTheDefault() {
    GameMain.highScores = new int[6];
    GameMain.highScoreNames = new String[] { "", "", "", "", "", "" };
    PlayerCharacter.score = 700;
    GameMain.nameEntryEnabled = true;
    GameMain.nameInput.text = "";
    GameMain.state = 26;
    // setState(4096) followed by poll presents the confirming key. One tick stores 700 at rank 0
    // and moves to state 25.
    Input.setState(4096);
    Input.poll();
    GameMain.tickNameInput();
    assertEquals(25, GameMain.state);
    assertEquals(700, GameMain.highScores[0]);
    assertEquals("无名", GameMain.highScoreNames[0]);
  }
}
