package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tile rules the player's movement rests on, on a 10x8 map built in place. */
@RunWith(RobolectricTestRunner.class)
public class CollisionRulesTest {
  private final Actor actor = new Actor();

  @Before
  public void map() {
    TileMap map = new TileMap();
    map.cols = 10;
    map.rows = 8;
    map.width = 160;
    map.height = 128;
    map.tiles = new byte[80];
    for (int col = 0; col < 10; col++) {
      set(map, col, 7, 10);                // floor
    }
    set(map, 5, 4, 11);                    // grab ledge on a block
    set(map, 5, 5, 10);
    set(map, 5, 6, 10);
    set(map, 2, 2, 2);                     // rope
    set(map, 2, 3, 2);
    set(map, 2, 4, 2);
    set(map, 8, 5, 17);                    // drop-through platform
    set(map, 1, 3, 7);                     // one-way ledge
    set(map, 6, 6, 0x80 | 6);              // slope rising right ...
    set(map, 7, 6, 0x80 | 4);
    set(map, 3, 6, 6);                     // ... and one rising left
    GameMain.mapView = new MapRenderer(map);
  }

  private static void set(TileMap map, int col, int row, int code) {
    map.tiles[row * map.cols + col] = (byte) code;
  }

  @Test
  public void standingOnSolidTilesIsOnTheGround() {
    actor.resolveTiles(new short[] {16, 80, 31, 111}, 1, 0);
    assertTrue(actor.onGround);
    assertTrue(actor.onSolidGround);
    actor.resolveTiles(new short[] {16, 48, 31, 79}, 1, 0);
    assertFalse(actor.onGround);
  }

  @Test
  public void aGrabLedgeBesideTheUpperBodyIsGrabbedAtItsTopCorner() {
    actor.resolveTiles(new short[] {64, 64, 79, 95}, 1, 0);
    assertTrue(actor.ledgeGrab);
    assertEquals(79 << 8, actor.grabX);
    assertEquals(63 << 8, actor.grabY);
    actor.resolveTiles(new short[] {64, 96, 79, 111}, 1, 0);
    assertFalse(actor.ledgeGrab);
  }

  @Test
  public void aRopeOverTheHeadCanBeClimbed() {
    actor.resolveTiles(new short[] {32, 64, 47, 95}, 1, 0);
    assertTrue(actor.ropeAbove);
    assertEquals(40 << 8, actor.grabX);
    actor.resolveTiles(new short[] {64, 80, 79, 111}, 1, 0);
    assertFalse(actor.ropeAbove);
  }

  @Test
  public void aDropThroughPlatformHoldsOnlyWhatComesDown() {
    short[] onTop = {128, 48, 143, 79};
    actor.movingDown = true;
    actor.resolveTiles(onTop.clone(), 1, 0);
    assertTrue(actor.onGround);
    actor.movingDown = false;
    actor.resolveTiles(onTop.clone(), 1, 0);
    assertFalse(actor.onGround);
  }

  @Test
  public void groundHeightFollowsSlopesAndOneWayLedges() {
    assertEquals(112, actor.findGroundY(98, 104));   // 0x80|6 rises right: low at its left
    assertEquals(108, actor.findGroundY(110, 104));
    assertEquals(101, actor.findGroundY(114, 104));  // 0x80|4 is the higher part of the ramp
    assertEquals(108, actor.findGroundY(50, 104));   // 6 without 0x80 rises to the left
    assertEquals(48, actor.findGroundY(24, 50));     // a one-way ledge is stood on at its top
    assertEquals(-1, actor.findGroundY(24, 20));     // open air
  }

  @Test(timeout = 10000)
  public void aBoxWithOnlyItsLeftSideInAWallIsPushedOutToTheRight() {
    short[] box = {88, 80, 103, 127};      // left edge in the block at column 5, right edge clear
    actor.posX = 96 << 8;
    assertTrue(actor.pushOutOfWall(null, box));
    assertEquals(96, box[0]);
    assertEquals(104 << 8, actor.posX);
  }

  @Test
  public void tileAtGivesTheLowSixBitsAndKeepsTheFlipBits() {
    TileMap map = GameMain.mapView.map;
    assertEquals(6, map.tileAt(6, 6));
    assertEquals(0x80, TileMap.flipFlags);
    assertEquals(0, map.tileAt(10, 0));
    assertEquals(0, TileMap.flipFlags);
    assertEquals(0, map.tileAt(-1, 3));
  }
}
