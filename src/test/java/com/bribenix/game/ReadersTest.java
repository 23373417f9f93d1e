/*
 * Runs the map and sprite readers on the asset files that MakeData writes, and on a truncated
 * sprite record. The readers are built directly, without starting the game.
 */
package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.context.AppContext;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map and sprite readers on the shipped files and on a cut-off record. */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {
  @Before
  public void assets() {
    // The readers open files through AppContext.assets, so each test first points it at the
    // Robolectric application's assets.
    AppContext.assets = RuntimeEnvironment.getApplication().getAssets();
  }

  @Test
  public void mapZeroHoldsATileForEachMovement() {
    TileMap map = new TileMap();
    map.load(0, "/bin/map.bin");
    // Map 0 is 160 by 25 cells of 16 px, so it is wider and taller than the 240 by 320 screen.
    assertTrue(map.width > 240 && map.height > 320);
    assertEquals(map.cols * map.rows, map.tiles.length);
    assertEquals(10, map.tileAt(2, 22));     // floor
    assertEquals(10, map.tileAt(12, 21));    // low wall
    assertEquals(10, map.tileAt(16, 19));    // platform
    assertEquals(7, map.tileAt(4, 20));      // one-way ledge
    assertEquals(11, map.tileAt(26, 18));    // grab ledge
    assertEquals(2, map.tileAt(18, 12));     // rope
    assertEquals(17, map.tileAt(31, 19));    // drop-through platform
    assertEquals(6, map.tileAt(23, 21));     // slope
    // Checked right after reading the slope cell, which was written as 0x80 | 6: tileAt returns 6,
    // and the 0x80 bit is left in flipFlags.
    assertEquals(0x80, TileMap.flipFlags);
  }

  @Test
  public void thePlayerSpriteHasEveryActionThePlayerPlays() {
    SpriteData[] anims = new SpriteData[64];
    SpriteFrame[] sets = new SpriteFrame[64];
    // The id list {0} loads only sprite 0, so sprite 1 stays null even though it is present in the
    // file.
    SpriteData.load("/bin/animation.bin", new int[] {0}, anims, sets);
    assertNotNull(anims[0]);
    assertNull(anims[1]);
    assertNotNull(sets[anims[0].baseSprites[0]]);
    for (int[] row : ActionData.actions) {
      for (int id : row) {
        assertTrue(id < 0 || anims[0].actionFrameCounts[id] > 0);
      }
    }
  }

  @Test
  public void aCutOffSpriteRecordStopsTheRead() throws IOException {
    // SpriteData's constructor reads straight from the stream, so a record shorter than its counts
    // must end in EOFException; fail() catches a reader that returns a partial sprite instead.
    byte[] whole = {1, 0, 0, 0, 0, 0, 0, 2, 0, 0};
    try {
      new SpriteData(new DataInputStream(new ByteArrayInputStream(whole)));
      fail("read past the end");
    } catch (EOFException expected) {
      // the record ends inside the module table
    }
  }
}
