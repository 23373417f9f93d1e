/*
 * Checks combat rules on one hand-built enemy, with no game thread. Setup fills the ActorTypes
 * tables and the actor arrays so that slot 0 holds the enemy. Each test then calls takeHit,
 * SelectionManager, isTriggerMet or BulletManager directly. The static score is reset to 0 before
 * every test, because all tests share it.
 */
package com.bribenix.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules combat rests on: hits and death pay, the arena's hold, enemy triggers, bullet headings. */
@RunWith(RobolectricTestRunner.class)
public class CombatRulesTest {
  /**
   * Rebuilt before every test and placed at index 0 of GameMain.actors.
   */
  private Enemy enemy;

  @Before
  public void oneArenaEnemy() {
    // One-entry type tables, all read through type 0. The actorData values are checked only
    // through their effects below.
    ActorTypes.classIds = new short[] { 52 };
    ActorTypes.flags = new short[] { 1 };
    ActorTypes.classAnim = new short[] { 0 };
    ActorTypes.actorOffsets = new int[] { 0 };
    ActorTypes.actorData = new short[] { 0, 0, 8, 0, 0, -1, 0, 0, 100, 100, 90, 60, 110, 100, 0 };
    GameMain.actorSlots = new short[] { 0 };
    GameMain.actors = new Actor[] { enemy = new Enemy() };
    enemy.actorSlot = 0;
    // stats[1] is the HP that the hits lower; it starts at 30.
    enemy.stats[1] = enemy.stats[2] = 30;
    enemy.stats[5] = 20;
    PlayerCharacter.score = 0;
  }

  @Test
  public void hitsLowerHpAreRefusedWhileStunnedAndDeathPays() {
    assertTrue(enemy.takeHit(10));
    assertEquals(20, enemy.stats[1]);
    // A hit that lands also sets these flag bits on the enemy.
    assertTrue(enemy.hasFlags(0x40100000));
    enemy.stunTime = 3;
    // While stunTime is above zero, the hit is refused and HP stays at 20.
    assertFalse(enemy.takeHit(10));
    assertEquals(20, enemy.stats[1]);
    enemy.stunTime = 0;
    // 25 damage against 20 HP stops at 0 rather than going below it. The kill adds 200 to the
    // score, and a dead enemy refuses any further hit.
    assertTrue(enemy.takeHit(25));
    assertEquals(0, enemy.stats[1]);
    assertEquals(200, PlayerCharacter.score);
    assertFalse(enemy.takeHit(5));
  }

  @Test
  public void anEnemySpawnedWithoutASlotDiesWithoutPay() {
    // With actorSlot at -1, the kill still happens but the score stays at 0.
    enemy.actorSlot = -1;
    assertTrue(enemy.takeHit(30));
    assertEquals(0, enemy.stats[1]);
    assertEquals(0, PlayerCharacter.score);
  }

  @Test
  public void arenaHoldsWhileARequiredEnemyIsListed() {
    SelectionManager arena = new SelectionManager();
    // reset empties the arena, and select(0) lists actor 0 in it. A listed enemy with required set
    // keeps isCleared false.
    arena.reset();
    arena.select(0);
    assertTrue(arena.isCleared());   // not required: nothing holds
    enemy.required = true;
    arena.select(0);
    assertFalse(arena.isCleared());
  }

  @Test
  public void enemyTriggers() {
    // With triggerType 0, the trigger is met once triggerId is set (here 5) but not while it is
    // -1.
    enemy.triggerType = 0;
    enemy.triggerId = -1;
    assertFalse(enemy.isTriggerMet());
    enemy.triggerId = 5;
    assertTrue(enemy.isTriggerMet());
    enemy.triggerType = 1;   // its table box (90,60)-(110,100) against the view
    Camera.viewRect = new short[] { 0, 0, 80, 80 };
    // A view of {0, 0, 80, 80} does not reach the enemy's box, while {0, 0, 240, 320} takes it in.
    assertFalse(enemy.isTriggerMet());
    Camera.viewRect = new short[] { 0, 0, 240, 320 };
    assertTrue(enemy.isTriggerMet());
  }

  @Test
  public void bulletHeadingsAndMirroring() {
    // Angles are in degrees, and y grows downward. 30 gives up-right, 150 mirrors that to up-left,
    // and 270 points straight down at the full speed of 8.
    assertArrayEquals(new int[] { 6, -3 }, BulletManager.velocityFromAngle(8, 30));
    assertArrayEquals(new int[] { -6, -3 }, BulletManager.velocityFromAngle(8, 180 - 30));
    assertArrayEquals(new int[] { 0, 8 }, BulletManager.velocityFromAngle(8, 270));
  }
}
