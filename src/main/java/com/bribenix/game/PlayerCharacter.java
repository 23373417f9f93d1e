/*
 * Runs the player actor as a state machine that advances once per tick. update() runs the base
 * update, applies any pending hurt through handlePendingHurt, lets updateState dispatch on state
 * to one handler per state, and then calls applyMovement unless the game state is 2 or 23.
 * Handlers change state with setAction and pick animations with setActionState; most wait for
 * animation flag 4 before moving on, and in chains of try* calls the short-circuit order sets the
 * priority. Weapon, ammo and combo data sit in static fields shared by all instances; a weapon or
 * pickup swap saves the old look in savedState once and rebuilds the sprite through setAction(29,
 * ...). Positions and velocities are 8.8 fixed point, so >> 8 gives pixels, and tiles are 16
 * pixels.
 */
package com.bribenix.game;

import a.a.a.Graphics;

public class PlayerCharacter extends Actor
  implements ActionData {
  /**
   * reset() copies this into stats[37], the count that tryThrowGrenade spends; init() sets both to
   * 10.
   */
  public short lives;
  /**
   * Null until the first weapon or pickup swap, then holds actorSlot, animId, classSlot and
   * stats[1] in that order. Only a null savedState is filled, so later swaps keep the look from
   * before the first one, and reset() clears it.
   */
  public int[] savedState = null;
  public int stopMode;
  public boolean jumpBlocked = false;
  public static int score;
  /**
   * updateSpringJump compares this with actions[21][1] to choose a forward launch or a straight
   * one.
   */
  public static int exitCount;
  /**
   * Chooses the walk entry in setAction(1, ..., true): 1 picks actions[1][1], 3 picks
   * actions[1][2], any other value actions[1][0]. tryTurn and tryDuck set 0, and the straight
   * jumps set 1.
   */
  public static int moveDirection = 0;
  /**
   * Ticks left in the combo input window. resetInputWindow and applyCombo set it to 12,
   * pollComboInput counts it down, and a match sets -1, which stops polling until the window is
   * opened again.
   */
  public int inputTimer;
  /**
   * One bit per row of inputKeys, and pollComboInput only reads rows whose bit is set; -1 enables
   * every row.
   */
  public static int inputMask;
  /**
   * Shared by all players. Index 0 belongs to the default weapon, indexes 1 and 2 are the rounds
   * that shoot() spends for class slots 15 and 14, and index 3 counts the items that button 512
   * spends to set stats[1] to stats[2].
   */
  public static int[] ammo = {
    999, 0, 0, 0
  };

  /**
   * Class slot for each selectedSlot value. tryItemSwitch cycles selectedSlot through 0 to 2, so
   * that cycle never reaches the last entry.
   */
  private static int[] weaponIds = {
    0, 15, 14, 16
  };

  /**
   * Row i is the button sequence of combo i, read at position inputIndex by pollComboInput.
   */
  public static final int[][] inputKeys = { { 16384, 16384 },
    { 16384, 16384, 16384 }, { 16384, 16384, 16384 } };
  /**
   * applyCombo plays the entry at row matchedIndex and step inputIndex; row 0 yields 35 and then
   * 36, the two animations that updateSitting treats as the combo.
   */
  public static final int[][] keyActions = { { 35, 36 }, { -1, -1, -1 } };
  public static final int keyCount = inputKeys.length;
  private static short[][] jumpFlags = { { 1, -1, 0 }, { -1, 0, 0 }, { -1, 0, 0 } };
  /**
   * The row is chosen by stats[34], which init() sets to 0. updateSelectWeapon compares animId
   * with entries 0 and 1, and updateAttackStates with entry 4.
   */
  private static short[][] stateTable = { { 37, 38, 39,
    40, 41, 42, 43, 44, 45, 46, 47 }, new short[0],
    { 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70 } };

  /**
   * The three reach flags are cleared at the end of every updateState, so each one holds only
   * until the next state update after it is set.
   */
  public boolean barInReach;
  public int groundY;
  public int barFacing;
  public int barY;
  /**
   * Bar ends in 8.8 units. tryGrabBar clamps posX between them, and updateBarHang keeps the whole
   * of box 1 between them.
   */
  public int minXBound;
  public int maxXBound;
  public int barTop;
  public int barBottom;
  public boolean poleInReach;
  /**
   * Pole ends in pixels; they are compared with posY >> 8 and with box 1 in world pixels.
   */
  public int topY;
  public int bottomY;
  /**
   * Pole x in 8.8 units; tryGrabPole adds one pixel when the facing is -1.
   */
  public int pivotX;
  public int poleFacing;
  /**
   * updateMount steps this and horizVel by 256 per held tick toward ±2304 and keeps both between
   * ticks, so speed built up while a direction is held carries over.
   */
  public static int vertVel;
  /**
   * updateSwing drops the player off the swing once climbPos reaches this value.
   */
  public int maxClimb;
  public boolean climbMode;
  /**
   * Rope length from the anchor in pixels, used shifted to 8.8 as the pendulum radius. Up lowers
   * it by 2 per tick, to no less than 5, and down raises it by 5.
   */
  public int climbPos;
  /**
   * Angular speed added to swingAngle on each stepPendulum call and clamped to ±swingMaxVel;
   * swingStep is added to it on each call.
   */
  public int swingVel;
  public int swingStep = 2;
  public int anchorX;
  public int anchorY;
  /**
   * Pendulum angle, kept in [0, 128]. 64 is the centre, where startSwing hangs the player straight
   * below the anchor.
   */
  public int swingAngle;
  public boolean ropeInReach;
  public int ropeSlot;
  /**
   * Each flag allows one push in its direction. A push clears it, and stepPendulum sets both again
   * at every turn or stop, so holding a direction pushes once per half swing.
   */
  public boolean swingLeftReady;
  public boolean swingRightReady;
  /**
   * While this is true stepPendulum does nothing; a push in updateSwing starts the swing again
   * from rest.
   */
  public boolean swingIdle = true;
  public boolean swingDirLeft;
  public boolean swingTurned;
  public int swingMaxVel = 15;
  public int swingAccel = 2;
  /**
   * A side jump or a spring launch sets one of these. updateAirControl then forces velX to ±1792
   * on every airborne tick, and updateStanding clears both.
   */
  private boolean faceLeft = false;
  private boolean faceRight = false;
  private static boolean shotFired;

  private boolean shakeReady = true;
  /**
   * Step within the matched combo, shared by all rows; applyCombo advances it and resetInputWindow
   * sets it back to 0.
   */
  public static byte inputIndex;
  /**
   * Row matched by the latest pollComboInput, or -1 when there is none.
   */
  public static int matchedIndex;
  public static int[][] jumpTable = { {
      130, 120, 200 } };

  private static int horizVel;
  /**
   * Shared animation drawn at the player's position until it finishes; drawSharedOverlay then
   * disposes it.
   */
  private static ActorState overlay;
  /**
   * setAction(int, int, boolean) always clears this. Code that needs it set assigns it after that
   * call or uses the one-argument setAction(6).
   */
  public boolean airborne;
  /**
   * When true, handlePendingHurt enters state 5 without playing actions[5][0]; it is cleared after
   * every hurt.
   */
  public boolean skipHurtAnim;
  /**
   * onTick adds this to velX only while it checks actors with flag 32, then takes it off again.
   */
  public int platformVel;
  public int barAnimId;
  public int barX;

  private void updateCrouch() {
    // Flag 4 of animState is the signal the handlers here wait for before they leave an animation;
    // state 12 goes back to standing once it is set.
    if (!this.animState.hasFlag(4))
      return;
    setAction(0, -1, true);
  }

  private void updateClimb()
  {
    // actions[19][0] is the contact pose. With neither side held, the player stands once
    // Input.isIdle() is true. With a side held, the push starts only if that side points at the
    // target, for example 4 held while posX is right of the target; otherwise the player stands.
    if (this.animId == actions[19][0]) {
      if ((!Input.isHeld(4)) && (!Input.isHeld(8))) {
        if (Input.isIdle())
          setAction(0, -1, true);
      }
      else {
        boolean flag;
        if (((flag = Input.isHeld(4)) && (this.posX > this.targetActor.posX)) || ((!flag) && (this.posX < this.targetActor.posX)))
        {
          setActionState(actions[19][2]);
        }
        else setAction(0, -1, true);

        followTarget();
      }
    }
    else if (this.animId == actions[19][2]) {
      followTarget();
      // The push ends when velX is zero or when the key for the current facing is released (4 for
      // -1, 8 for 1). The player then stands, is pushed out of any wall its box 1 overlaps, and
      // stops.
      if ((this.targetActor != null) && ((this.velX == 0) || ((this.animId == actions[19][2]) && (((getFacing() == -1) && (!Input.isHeld(4))) || ((getFacing() == 1) && (!Input.isHeld(8))))))) {
        setAction(0, -1, true);
        getWorldBox(1, boxA);
        pushOutOfWall(null, boxA);
        this.velX = 0;
      }
    }
  }

  private boolean isBlocked() {
    return false;
  }

  private void standUp() {
    if (this.state == 15) {
      setAnimationAnchored(actions[0][0], 8, -1);
    }

    // Leaving actions[9][7] leads to actions[22][0] instead of the plain stand pose.
    if (this.animId == actions[9][7])
      setActionState(actions[22][0]);
    else {
      setActionState(actions[0][0]);
    }

    // The new animation is set before resolveTiles, so box 1 has its standing size when the head
    // is tested; if blockedHead is then set, the player goes back to the duck state 9.
    getWorldBox(1, boxA);

    resolveTiles(boxA, getFacing(), 0);

    if (this.blockedHead)
      setAction(9, -1, true);
    else if (this.animId == actions[22][0]) {
      setAction(22, -1, true);
      playAnimation(this.animId, 1, 1);
    } else {
      setAction(0, -1, true);
    }
  }

  private boolean tryGrabLedge() {
    this.elapsed += 1;
    // The ledge is not grabbed again right after leaving state 14. elapsed is counted on every
    // call, including the calls that grab nothing.
    if ((this.ledgeGrab) && (this.previousState != 14)) {
      this.posX = this.grabX;
      this.posY = this.grabY;

      setAction(14, -1, true);
      return true;
    }

    return false;
  }

  private void updateLedgeHang()
  {
    // State 14. Up starts the climb state 15 with actions[15][0]. Down lets go, marks the player
    // airborne, plays actions[6][2] and zeroes the sideways speed.
    if (Input.isPressed(1)) {
      setAction(15);

      setActionState(actions[15][0]);
      this.animState.addFlags(8);
    }
    else if (Input.isPressed(2)) {
      this.airborne = true;
      setAction(6);
      setAnimationAnchored(actions[6][2], 8, 1);
      this.velX = 0;
    }
  }

  private void updateLedgeClimb() {
    // When actions[15][1] ends the player goes back to hanging in state 14. When actions[15][0]
    // ends, the climb finishes through standUp, which checks head room.
    if (this.animId == actions[15][1]) {
      if (!this.animState.hasFlag(4))
        return;
      setAction(14, -1, true);
      setDirection(getFacing());
    }
    else if (this.animId == actions[15][0]) {
      if (!this.animState.hasFlag(4))
        return;
      standUp();
    }
  }

  private void updateUseStates() {
    // In state 16, actions[16][0] tries a ledge grab first. It moves to actions[16][1] when
    // forward is released or the animation ends, and either animation jumps to actions[16][2] on
    // up. When actions[16][2] ends, the player flips and launches into actions[16][3], which waits
    // until velY is no longer negative and then calls tryStartFall.
    if (this.animId == actions[16][0]) {
      if (tryGrabLedge())
        return;
      if ((!Input.isHeld(getHoldButton(true))) || (this.animState.hasFlag(4)))
      {
        this.animState.addFlags(8);
        setActionState(actions[16][1]);
      }

      if (Input.isPressed(1))
        setActionState(actions[16][2]);
    }
    else if (this.animId == actions[16][1]) {
      if (tryLand())
        return;
      if (Input.isPressed(1))
        setActionState(actions[16][2]);
    }
    else if (this.animId == actions[16][2]) {
      if (!this.animState.hasFlag(4))
        return;
      this.airborne = true;
      setAnimationAnchored(actions[16][3], 8, -1);
      flipAndReverse();
    }
    else if (this.animId == actions[16][3]) {
      if (this.velY < 0) return;
      tryStartFall();
    }
  }

  private boolean tryGrabBar() {
    if (!this.barInReach)
      return false;
    // The player snaps to the bar height and posX is clamped into [minXBound, maxXBound] before
    // state 18 enters actions[18][0].
    this.posY = this.barY;
    if (this.posX < this.minXBound)
      this.posX = this.minXBound;
    else if (this.posX > this.maxXBound) {
      this.posX = this.maxXBound;
    }

    setAction(18, -1, true);
    return true;
  }

  private void updateBarHang() {
    getLocalBox(1, boxA);

    // The box edge for the next step is predicted as posX plus velX plus the edge offset in 8.8.
    // If it would pass a bar end, the edge is put exactly on that end and the player stops.
    // Example: boxA[0] = -6 and minXBound = 25600 give posX = 25600 + 1536 = 27136.
    if (this.posX + this.velX + (boxA[0] << 8) < this.minXBound) {
      this.posX = (this.minXBound - (boxA[0] << 8));
      this.velX = 0;
    }
    else if (this.posX + this.velX + (boxA[2] << 8) > this.maxXBound) {
      this.posX = (this.maxXBound - (boxA[2] << 8));
      this.velX = 0;
    }

    this.posY = this.barY;
    // Hanging still. Pressing or holding forward starts actions[18][1], and a backward press
    // turns. Down, without button 16384 and off the ground, drops the player with airborne set.
    if (this.animId == actions[18][0]) {
      if ((!Input.isPressed(getHoldButton(true))) && (!Input.isHeld(getHoldButton(true))))
      {
        if ((Input.isPressed(getHoldButton(false))) || (Input.isPressed(getHoldButton(false))))
        {
          flipAndReverse();
        } else if ((!Input.isPressed(16384)) && (Input.isPressed(2)) && (!this.onGround)) {
          this.barInReach = false;
          this.airborne = true;
          setAction(6);
          setAnimationAnchored(actions[6][2], -1, 1);
        }
      }
      else
        setActionState(actions[18][1]);
    }
    else if (this.animId == actions[18][1]) {
      // Moving along the bar lasts while forward is held; down while off the ground drops the
      // player in the same way.
      if (!Input.isHeld(getHoldButton(true))) {
        setActionState(actions[18][0]);
      }
      else if ((Input.isPressed(2)) && (!this.onGround)) {
        this.barInReach = false;
        this.airborne = true;
        setAction(6);
        setAnimationAnchored(actions[6][2], -1, 1);
      }

      if (Input.isPressed(16384));
    }
    else if (this.animId == actions[18][2]) {
      if (this.animState.hasFlag(4))
        setActionState(actions[18][0]);
      pushNearbyActors();
    }
    else if ((this.animId == actions[18][3]) &&
      (this.animState.hasFlag(4)))
      setActionState(actions[18][0]);
  }

  private void updateSlide2()
  {
    // When actions[23][0] ends, the player stands with an anchored animation and moves down one
    // pixel (256 in 8.8).
    if (this.animId == actions[23][0]) {
      if (!this.animState.hasFlag(4)) return;
      this.animState.clearFlags(8);
      updateBlockedSides();
      setAction(0);
      setAnimationAnchored(actions[0][0], 8, 3);
      this.posY += 256;

      this.animState.clearFlags(8);
    }
  }

  private void updateLadder()
  {
    // actions[24][0] is the climb loop, actions[24][1] and actions[24][2] are the bottom and top
    // transitions, and the remaining branches cover other climb poses. Animation flag 2 marks a
    // transition that leads back into the loop instead of ending in state 0.
    if (this.animId == actions[24][0]) {
      boolean upPressed = Input.isHeld(1) | Input.isPressed(1);
      boolean downPressed = Input.isHeld(2) | Input.isPressed(2);
      boolean leftPressed = Input.isHeld(4) | Input.isPressed(4);
      boolean rightPressed = Input.isHeld(8) | Input.isPressed(8);
      // Moving up past the top, with no ropeAbove and no blocked head, snaps posY to the last
      // pixel row of the tile that holds the box top, then plays the top transition. Example: a
      // box top at pixel 37 gives (37 / 16 + 1) * 16 - 1 = 47, so posY = 47 << 8.
      if ((this.velY < 0) && (!this.ropeAbove) && (!this.blockedHead)) {
        getWorldBox(1, boxA);
        this.posY = (((boxA[1] / 16 + 1) * 16 - 1 << 8));
        this.animState.clearFlags(8 | 0x2);
        setActionState(actions[24][2]);
      } else { if ((this.velY > 0) && (this.onGround))
        {
          // Moving down onto ground marks the step as finished and counts as a down press, so the
          // bottom transition below runs on this tick.
          this.animState.addFlags(4);
          downPressed = true;
        } else if ((this.velY > 0) && (!this.ropeBelow))
          tryStartFall();
        this.animState.clearFlags(1);

        // A transition that re-enters the loop sets counters[0] to 1; this forces one step to
        // count as finished, so input is read at once.
        if (this.counters[0] == 1) {
          this.animState.addFlags(4);
          this.counters[0] = 0;
        }
        if (!this.animState.hasFlag(4)) return;
        // A new step starts only when the input matches the direction of velY or velY is zero.
        // Flag 2 follows whether sequenceIndex is zero, and velY becomes ±1024, four pixels per
        // tick.
        if (((upPressed) && (this.velY <= 0)) || ((downPressed) && (this.velY >= 0)))
        {
          if ((!upPressed) || (!this.blockedHead))
          {
            if (this.animState.sequenceIndex == 0) {
              this.animState.addFlags(8);
              this.animState.clearFlags(2);
              setActionState(actions[24][0]);
            }
            else {
              this.animState.addFlags(8);
              this.animState.addFlags(2);
              setActionState(actions[24][0]);
            }

            this.velY = (upPressed ? -1024 : 1024);
          }

          if (downPressed) {
            if (this.onGround) {
              getWorldBox(1, boxA);
              this.posY = (((boxA[3] / 16 + 1) * 16 - 1 << 8));
              this.animState.clearFlags(8 | 0x2);
              this.animState.addFlags(8);
              setActionState(actions[24][1]);
            }
          }
          else if ((upPressed) && (!this.ropeAbove) && (!this.blockedHead)) {
            getWorldBox(1, boxA);
            this.posY = (((boxA[1] / 16 + 1) * 16 - 1 << 8));
            this.animState.clearFlags(8 | 0x2);
            setActionState(actions[24][2]);
          }
        } else {
          this.animState.tick = -1;
          this.velY = 0;
        }
      }
    } else if (this.animId == actions[24][1]) {
      if (!this.animState.hasFlag(4)) return;
      this.animState.clearFlags(8);
      if (!this.animState.hasFlag(2)) {
        setAction(0, -1, true);
      } else {
        this.animState.clearFlags(2);
        this.animState.addFlags(1);
        setActionState(actions[24][0]);
        this.posY -= (this.animState.channels[3] + 1 << 8);
        this.counters[0] = 1;
      }
    } else if (this.animId == actions[24][2]) {
      if (this.animState.hasFlag(2)) {
        if (!this.animState.hasFlag(4)) return;
        this.animState.addFlags(1);
        this.counters[0] = 1;
        setActionState(actions[24][0]);
      } else {
        if (!this.animState.hasFlag(4)) return;
        setAction(0, -1, true);
      }
    }
    else if (this.animId == actions[24][6]) {
      // While sliding down, the player falls once nothing is above. On landing, posY snaps to the
      // last pixel row of the tile that holds the box bottom.
      pushNearbyActors();
      if ((this.velY > 0) && (!this.ropeAbove)) tryStartFall();
      if (this.onGround) {
        getWorldBox(1, boxA);
        this.posY = (((boxA[3] / 16 + 1) * 16 - 1 << 8));
        setAction(0, -1, true);
      }
    }
    else if (this.animId == actions[24][7]) {
      updateAirControl();
      if (this.animState.hasFlag(4)) {
        this.posY += (this.animState.channels[3] << 8);
        this.animState.addFlags(8);
        setActionState(actions[6][2]);
      }
    }
    else if (this.animId == actions[6][2]) {
      // A drop from the climb. When it ends, mask 1077936128 is cleared and the fall starts.
      // Before that, ground leads to landing state 10, and ropeAbove grabs again at grabX and
      // grabY, raised by channels[3] - channels[1] pixels.
      updateAirControl();
      if (this.animState.hasFlag(4)) {
        clearFlags(1077936128);
        tryStartFall();
      }
      else {
        if (this.onGround) {
          this.animState.clearFlags(8);
          setAction(10, -1, true);
        }
        if (this.ropeAbove) {
          setAction(24);
          this.animState.addFlags(1);
          this.counters[0] = 1;
          setActionState(actions[24][0]);
          this.posX = this.grabX;
          this.posY = (this.grabY - (this.animState.channels[3] - this.animState.channels[1] << 8));
        }
      }
    }
    else if (this.animId == actions[24][8]) {
      if (!this.animState.hasFlag(4)) return;
      setActionState(actions[24][0]);
    }
    else if (this.animId == actions[24][5]) {
      pushNearbyActors();
      if (!this.animState.hasFlag(4)) return;
      setActionState(actions[24][0]);
    }
  }

  private boolean tryGrabLadderUp() {
    if ((Input.isPressed(1)) && (this.ropeAbove)) {
      this.posX = this.grabX;
      this.posY = this.grabY;
      setAction(24, -1, true);
      return true;
    }
    return false;
  }

  private boolean tryGrabLadderDown() {
    if ((Input.isPressed(2)) && (this.ropeBelow)) {
      this.posX = this.grabX;
      this.posY = this.grabY;
      // The downward grab starts with flags 2 and 8 already set and plays the top transition, so
      // it runs into the loop; velY 1536 is six pixels per tick.
      setAction(24, 2 | 0x8, false);

      setActionState(actions[24][2]);
      this.velY = 1536;
      return true;
    }
    return false;
  }

  private boolean tryGrabPole() {
    // A pole just left (previousState 25) can only be grabbed again after elapsed passes 10.
    // tryGrabLedge advances elapsed, and updateAirControl calls it before this method.
    if ((this.poleInReach) && ((this.previousState != 25) || (this.elapsed > 10))) {
      // When falling, the player snaps to whichever pole end is nearer in pixels; otherwise it
      // goes to the bottom end. Example: posY pixel 100, topY 90 and bottomY 140 give |100 - 140|
      // = 40 > |100 - 90| = 10, so posY = 90 << 8.
      if ((this.velY > 0) && (Math.abs((this.posY >> 8) - this.bottomY) > Math.abs((this.posY >> 8) - this.topY)))
      {
        this.posY = (this.topY << 8);
      } else this.posY = (this.bottomY << 8);
      setDirection(this.poleFacing);

      this.posX = (this.pivotX + ((getFacing() == -1 ? 1 : 0) << 8));
      setAnimationAnchored(actions[25][0], -1, 3);
      setAction(25);
      this.animState.clearFlags(8);
      return true;
    }
    return false;
  }

  private void updateLedge() {
    // A ledge in reach with up held or pressed takes priority and moves the player to hanging
    // state 14.
    if ((this.ledgeGrab) && ((Input.isPressed(1)) || (Input.isHeld(1)))) {
      this.posX = this.grabX;
      this.posY = this.grabY;
      setAction(14);
      setActionState(actions[14][0]);
      applySpriteFlag(8);
    }

    // The grab animation settles into the hold actions[25][1], where up selects actions[25][2] and
    // down selects actions[25][3]; releasing the key goes back to the hold.
    if (this.animId == actions[25][0]) {
      if (this.animState.hasFlag(4))
        setActionState(actions[25][1]);
    }
    if (this.animId == actions[25][1]) {
      if (Input.isPressed(1))
        setActionState(actions[25][2]);
      if (Input.isPressed(2))
        setActionState(actions[25][3]);
    }
    else if (this.animId == actions[25][2]) {
      if (!Input.isHeld(1))
        setActionState(actions[25][1]);
      else {
        // Climbing stops once the bottom of box 1 is above topY, and sliding past bottomY drops
        // the player.
        getWorldBox(1, boxA);
        if (boxA[3] < this.topY)
          this.velY = 0;
      }
    }
    else if (this.animId == actions[25][3]) {
      if (!Input.isHeld(2))
        setActionState(actions[25][1]);
      getWorldBox(1, boxA);
      if (boxA[3] > this.bottomY)
        tryStartFall();
    }
  }

  private boolean tryGrabRope() {
    // The swing can be re-grabbed only after getTurnSpeed()*5 ticks once state 26 has been left.
    if ((this.ropeInReach) && ((this.previousState != 26) || (this.elapsed > getTurnSpeed() * 5)))
    {
      setAnimationAnchored(actions[26][0], -1, 1);
      setAction(26);
      this.animState.clearFlags(8);
      return true;
    }
    return false;
  }

  private void updateSwing()
  {
    // A push animation returns to actions[26][0] once it is finished and its key is released:
    // actions[26][1] with 4, actions[26][2] with 8, actions[26][4] with 2 and actions[26][3] with
    // 1.
    if ((this.animState.hasFlag(4)) && (((this.animId == actions[26][1]) && (!Input.isHeld(4))) || ((this.animId == actions[26][2]) && (!Input.isHeld(8))) || ((this.animId == actions[26][4]) && (!Input.isHeld(2))) || ((this.animId == actions[26][3]) && (!Input.isHeld(1))))) {
      setActionState(actions[26][0]);
    }

    // Button 16384 jumps off into state 6 with actions[6][3]. Bit 24 of moveFlags is set and bit 5
    // cleared, the reverse of what startSwing does.
    if (Input.isPressed(16384)) {
      setAction(6);
      setAnimationAnchored(actions[6][3], 0, 1);
      applySpriteFlag(8);
      this.moveFlags |= 16777216;
      this.moveFlags &= -33;
    }
    else {
      // Climbing ends in a fall once climbPos reaches maxClimb, with the same moveFlags change as
      // jumping off.
      if ((this.climbMode) && ((Input.isPressed(1)) || (Input.isHeld(1)))) {
        this.climbPos -= 2;
        if (this.climbPos < 5) this.climbPos = 5;
        if (this.animId != actions[26][3]) {
          setActionState(actions[26][3]);
          this.animState.clearFlags(8);
        }
      }

      if ((this.climbMode) && ((Input.isPressed(2)) || (Input.isHeld(2)))) {
        this.climbPos += 5;
        if (this.animId != actions[26][4]) {
          setActionState(actions[26][4]);
          this.animState.clearFlags(8);
        }
        if (this.climbPos >= this.maxClimb) {
          tryStartFall();
          setAnimationAnchored(actions[6][2], -1, 3);
          this.moveFlags |= 16777216;
          this.moveFlags &= -33;
          return;
        }

      }

      // A left push (4) from rest starts at swingVel 8 with a negative step. Otherwise it adds
      // half of |swingVel| in the negative direction while swingVel is at most 0, and adds 4 when
      // it is positive. Example: swingVel -6 becomes -9. The right push mirrors this.
      if ((Input.isHeld(4)) && (this.swingLeftReady)) {
        if (this.animId != actions[26][1]) {
          setActionState(actions[26][1]);
          applySpriteFlag(8);
        }

        if (this.swingIdle) {
          this.swingVel = 8;
          this.swingIdle = false;
          this.swingDirLeft = true;
          this.swingTurned = false;
          this.swingStep = (-this.swingAccel);
        } else if (this.swingVel <= 0) {
          this.swingVel += -Math.abs(this.swingVel / 2);
        } else
          this.swingVel += 4;

        this.swingLeftReady = false;
      }

      if ((Input.isHeld(8)) && (this.swingRightReady)) {
        if (this.animId != actions[26][2]) {
          setActionState(actions[26][2]);
          applySpriteFlag(8);
        }

        if (this.swingIdle) {
          this.swingVel = -8;
          this.swingIdle = false;
          this.swingDirLeft = false;
          this.swingTurned = false;
          this.swingStep = this.swingAccel;
        } else if (this.swingVel >= 0) {
          this.swingVel += Math.abs(this.swingVel / 2);
        } else {
          this.swingVel -= 4;
        }
        this.swingRightReady = false;
      }

      // The position is rebuilt from the anchor every tick after the pendulum step, with climbPos
      // in 8.8 as the radius.
      stepPendulum();
      int offsetX = MathUtil.cosScaled(this.climbPos << 8, this.swingAngle);

      int offsetY = MathUtil.sinScaled(this.climbPos << 8, this.swingAngle);

      this.posX = (offsetX + this.anchorX);
      this.posY = (this.anchorY + offsetY);
    }
  }

  /**
   * Called from setAction(26), so every entry into the swing state starts hanging straight below
   * the anchor at the centre angle. The first velocity and step are signed from the current
   * facing.
   */
  private void startSwing() {
    this.posX = this.anchorX;
    this.posY = (this.anchorY + (this.climbPos << 8));
    this.swingDirLeft = (getFacing() == -1);
    this.swingAngle = 64;
    this.swingTurned = true;
    this.swingIdle = false;
    this.swingLeftReady = true;
    this.swingRightReady = true;
    this.swingVel = (getFacing() == -1 ? 8 : -8);
    this.swingStep = (getFacing() == -1 ? this.swingAccel : -this.swingAccel);
    this.moveFlags &= -16777217;
    this.moveFlags |= 32;
  }

  private void onIdle()
  {
  }

  private boolean tryThrowGrenade() {
    if (Input.isPressed(16)) {
      // stats[37] is the count spent here, and a count of zero or less blocks the throw.
      if (this.stats[37] <= 0)
        return false;
      // On the ground the throw fully enters state 28. In the air or while ducking, state 28 is
      // entered with no entry animation and the matching throw animation is set; one is spent only
      // if that animation was not already playing. The ducking case breaks out and returns false.
      switch (this.state) {
      case 0:
      case 1:
        setAction(28, -1, true);
        this.stats[37]--;
        return true;
      case 6:
        if (this.animId != actions[6][11]) {
          setAction(28, -1, false);
          setActionState(actions[6][11]);
          this.stats[37]--;
        }
        return true;
      case 9:
        if (this.animId != actions[9][8]) {
          setAction(28, -1, false);
          setActionState(actions[9][8]);
          this.stats[37]--;
        }
        break;
      default:
        break;
      }
    }
    return false;
  }

  private void updateUse() {
    onIdle();
    if (this.animState.hasFlag(4)) {
      // After a throw made while ducking the player goes back to state 9; after any other throw
      // the player stands.
      if (this.previousState == 9) {
        setAction(this.previousState, -1, false);

        setActionState(9);
      } else {
        setAction(0, -1, true);
      }}
  }

  /**
   * State 21, set by a spring (EnemyActor.updateSpring), which also turns the player and plays its
   * use animation. When that ends the player jumps off, forward when the spring has a direction
   * (it left exit animation actions[21][1] in exitCount), straight up otherwise.
   */
  private void updateSpringJump() {
    if (!this.animState.hasFlag(4))
      return;
    setAction(6, -1, true);
    if (exitCount == actions[21][1]) {
      this.velX = getFacing() * 1792;
      this.faceRight = getFacing() == 1;
      this.faceLeft = !this.faceRight;
    }
  }

  private void ejectShell() {
    // Spawns a shell of type getStat(16400) at the centre of box 2, with a life of 100. A roll of
    // 1 gives sideways speed 256, 2 gives 512 and any other value 180; the speed is negative when
    // flag -2147483647 is clear and positive when it is set. velY -768 with accY 512 makes it arc
    // upward and then fall.
    short shellType = getStat(16400);
    getWorldBox(2, boxA);
    Actor shell = Actor.spawn(shellType, (boxA[0] + boxA[2]) / 2 << 8, (boxA[1] + boxA[3]) / 2 << 8, false);
    shell.lifeTime = 100;

    int roll = MathUtil.random(0, 2);

    if (!hasFlags(-2147483647)) {
      if (roll == 1)
        shell.velX = -256;
      else if (roll == 2)
        shell.velX = -512;
      else
        shell.velX = -180;
    }
    else if (roll == 1)
      shell.velX = 256;
    else if (roll == 2)
      shell.velX = 512;
    else {
      shell.velX = 180;
    }

    shell.velY = -768;
    shell.accY = 512;
  }

  private void updateSelectWeapon() {
    // State 22 goes back to standing at the end of its animation, while the two weapon-select
    // animations fire through shoot().
    if (this.animState.hasFlag(4))
      setAction(0, -1, true);
    if (this.animId == stateTable[this.stats[34]][0]) {
      shoot(0);
    } else if (this.animId == stateTable[this.stats[34]][1])
      shoot(1);
  }

  private void updateState()
  {
    // The combo window is polled on every tick before dispatch, whatever the state.
    pollComboInput();
    // Many states also call shoot(0), which fires only on frames where box 2 is not empty, and the
    // ground and air states also call scanPickups.
    switch (this.state) {
    case 0:
      updateStanding();
      scanPickups(); break;
    case 1:
      updateWalk();
      scanPickups();
      break;
    case 2:
      updateRunning();

      shoot(0);
      scanPickups(); break;
    case 3:
      updateSitting();

      // The combo animations 35 and 36 do not fire.
      if ((this.animId != 35) && (this.animId != 36)) {
        shoot(0);
      }
      scanPickups(); break;
    case 4:
      updateDying(); break;
    case 5:
      updateHitStop();

      shoot(0); break;
    case 6:
      updateStrafe();

      shoot(0);
      scanPickups(); break;
    default:
      break;
    case 9:
      updateAttackStates();

      shoot(0);
      scanPickups(); break;
    case 21:
      updateSpringJump(); break;
    case 22:
      updateSelectWeapon(); break;
    case 29:
      updateBrake(); break;
    case 18:
      updateBarHang();

      shoot(0); break;
    case 16:
      updateUseStates();

      shoot(0); break;
    case 28:
      updateUse();

      shoot(0); break;
    case 14:
      updateLedgeHang();

      shoot(0); break;
    case 13:
      updateFall();
      scanPickups(); break;
    case 23:
      updateSlide2();

      shoot(0); break;
    case 25:
      updateLedge();

      shoot(0); break;
    case 26:
      updateSwing();

      shoot(0); break;
    case 15:
      updateLedgeClimb();

      shoot(0); break;
    case 24:
      updateLadder();

      shoot(0); break;
    case 19:
      updateClimb(); break;
    case 10:
      updateAim();
      shoot(0);
      scanPickups(); break;
    case 11:
      updateMount(); break;
    case 12:
      updateCrouch();

      shoot(0);
      scanPickups(); break;
    }this.barInReach = false;
    this.ropeInReach = false;
    this.poleInReach = false;
  }

  private void updateDying() {
    if ((this.animId == actions[4][0]) &&
      (this.animState.hasFlag(4)))
    {
      // When the death animation ends, stat 16402 equal to 1 restores the saved look instead.
      // Otherwise the map is released, the game enters state 23 and input is cleared.
      if (getStat(16402) == 1) {
        restoreState();
      } else {
        GameMain.releaseMap(true);
        GameMain.setState(23);
        Input.clear();
      }
    }
  }

  private boolean tryTurn()
  {
    // A forward press or hold starts walking from actions[1][0]. Holding up shows actions[0][2]
    // with moveDirection 1, and letting go returns to the stand pose. Only the start of a walk
    // returns true.
    if ((Input.isHeld(getHoldButton(true))) || (Input.isPressed(getHoldButton(true))))
    {
      moveDirection = 0;
      setAction(1, -1, true);
      return true;
    }if (Input.isHeld(1)) {
      if (this.animId != actions[0][2]) {
        moveDirection = 1;
        setActionState(actions[0][2]);
      }
    } else if (this.animId == actions[0][2]) {
      setActionState(actions[0][0]);
    }

    return false;
  }

  private boolean tryStartRun() {
    if (Input.isDoubleTapped(getHoldButton(true))) {
      setAction(2, -1, true);
      return true;
    }

    return false;
  }

  private boolean tryTurnAround() {
    if ((Input.isHeld(getHoldButton(false))) || (Input.isPressed(getHoldButton(false))))
    {
      flipAndReverse();
      return true;
    }
    return false;
  }

  private boolean tryJump() {
    // From standing, up jumps straight with velX 0, 64 jumps with velX 1792 and 32 with velX
    // -1792, and faceRight or faceLeft keeps that speed in the air. Walking allows only the
    // straight jump. Running jumps on getMoveBias(true), which is 128, with enterAnim false, so
    // the current animation keeps playing.
    if (this.state == 0) {
      if ((Input.isPressed(1)) || (Input.isHeld(1))) {
        moveDirection = 1;
        setAction(6, -1, true);
        this.velX = 0;
        return true;
      }if ((Input.isPressed(64)) || (Input.isHeld(64))) {
        setAction(6, -1, true);
        this.velX = 1792;
        this.faceRight = true;
        return true;
      }if ((Input.isPressed(32)) || (Input.isHeld(32))) {
        setAction(6, -1, true);
        this.velX = -1792;
        this.faceLeft = true;
        return true;
      }
    } else if (this.state == 1) {
      if ((Input.isPressed(1)) || (Input.isHeld(1))) {
        moveDirection = 1;
        setAction(6, -1, true);
        this.velX = 0;
        return true;
      }
    } else if ((this.state == 2) && (
      (Input.isPressed(getMoveBias(true))) || (Input.isHeld(getMoveBias(true)))))
    {
      setAction(6, -1, false);
      return true;
    }
    return false;
  }

  private boolean tryDuck() {
    if ((Input.isPressed(2)) || (Input.isHeld(2))) {
      moveDirection = 0;
      setAction(9, -1, true);
      return true;
    }
    return false;
  }

  private boolean tryItemSwitch() {
    if (GameMain.player.getStat(16402) == 1)
      return false;
    if (Input.isPressed(256)) {
      // Button 256 moves selectedSlot through 0, 1, 2 and back to 0 before the checks, so a slot
      // that is refused still counts. A switch needs a different class slot and ammo above zero in
      // the new slot.
      GameMain.selectedSlot += 1;
      GameMain.selectedSlot %= 3;
      if (this.classSlot == weaponIds[GameMain.selectedSlot])
        return false;
      if (ammo[GameMain.selectedSlot] <= 0) {
        return false;
      }
      if (this.savedState == null) {
        this.savedState = new int[4];
        this.savedState[0] = this.actorSlot;
        this.savedState[1] = this.animId;
        this.savedState[2] = this.classSlot;
        this.savedState[3] = this.stats[1];
      }

      this.animId = 4;
      this.classSlot = weaponIds[GameMain.selectedSlot];
      setAction(29, -1, true);
    } else if (Input.isPressed(512)) {
      // Button 512 spends one of ammo[3] to set stats[1] to stats[2]. It is refused when none are
      // left or when the two are already equal.
      if (ammo[3] == 0)
        return false;
      if (this.stats[1] == this.stats[2])
        return false;
      this.stats[1] = this.stats[2];
      ammo[3] -= 1;
    } else {
      return false;
    }return true;
  }

  private boolean tryStartFall() {
    // Off the ground this always starts a fall with actions[6][10] and returns true.
    if (!this.onGround) {
      this.airborne = true;
      setAction(6);
      setActionState(actions[6][10]);
    } else {
      // On the ground, the player drops only when ducking (state 9) over tile 17 with down
      // pressed. The tile checked is the one under the foot pixel, and posY moves down 4096, which
      // is sixteen pixels or one tile. Example: foot pixel (40, 47) checks tile (2, 3).
      int tileX = (this.posX >> 8) / 16;
      int tileY = ((this.posY >> 8) + 1) / 16;

      if ((this.state != 9) || (GameMain.mapView.map.tileAt(tileX, tileY) != 17) || (!Input.isPressed(2)))
      {
        return false;
      }this.movingDown = false;
      this.posY += 4096;
      this.airborne = true;
      setAction(6);
      setActionState(actions[6][10]);
    }

    return true;
  }

  private void updateStanding() {
    int standAction = actions[0][0];
    int walkAction = actions[0][1];

    this.faceRight = (this.faceLeft = false);

    if (this.animState.hasFlag(4)) {
      setActionState(standAction);
    }

    if ((this.animId != standAction) && (this.animId != 37) && (this.animId != walkAction))
    {
      setActionState(standAction);
    }
    // The order sets the priority: fall, item switch, attack, grenade, then climbing up or down.
    // The first one that acts ends the tick.
    if ((tryStartFall()) || (tryItemSwitch()) || (tryAttackTarget()) || (tryThrowGrenade()) || (tryGrabLadderUp()) || (tryGrabLadderDown()))
    {
      return;
    }if ((this.animId == standAction) || (this.animId == 37)) {
      if (this.animId == standAction) {
        moveDirection = 0;
      }

      // In the stand pose or animation 37, elapsed grows by getTurnSpeed(); then turning back and
      // ducking are tried before tryTurn and tryJump.
      this.elapsed += getTurnSpeed();

      if ((tryTurnAround()) ||
        (tryDuck())){
        return;
      }

      tryTurn();

      tryJump(); return;
    }if ((this.animId == walkAction) &&
      (!tryStartRun()) &&
      (this.animState.hasFlag(4)))
      setActionState(standAction);
  }

  private void updateWalk()
  {
    int standAction = actions[1][0];
    int walkAction = actions[1][1];

    if ((tryStartFall()) || (tryAttackTarget()) || (tryThrowGrenade()) || (tryDuck()) || (tryJump()))
    {
      return;
    }if (this.animId == 111) {
      // Animation 111 lasts only while 256 or 512 is held, and the side walk only while 32 or 64
      // is held; otherwise the player stands.
      boolean switchHeld = (Input.isHeld(256)) || (Input.isHeld(512));
      if (!switchHeld) {
        setAction(0, -1, true);
        return;
      }
    }

    if (this.animId == walkAction) {
      boolean sideHeld = (Input.isHeld(32)) || (Input.isHeld(64));
      if (!sideHeld) {
        setAction(0, -1, true);
        return;
      }
    }

    if (this.animId == standAction)
      if (!Input.isHeld(getHoldButton(true))) {
        setAction(0, -1, true);
        // The step that ends a walk, in which a second tap of the same key starts a run
        // (tryStartRun).
        setActionState(actions[0][1]);
      }
      else
        tryJump();
  }

  private void updateRunning()
  {
    // getTurnSpeed() is added each tick, and once the sum reaches 10 the run drops into the stop
    // animation.
    this.elapsed += getTurnSpeed();

    int runAction = actions[2][0];
    int stopAction = actions[2][1];
    int turnAction = actions[2][2];

    if ((tryStartFall()) || (tryAttackTarget()) || (tryDuck()))
    {
      return;
    }if (this.animId == runAction) {
      // Button 16384 during the run or the stop pose starts actions[2][2]. That animation pushes
      // nearby actors and ends in standing.
      if (Input.isPressed(16384))
        setActionState(turnAction);
      else if ((!tryJump()) &&
        (this.elapsed >= 10)) {
        this.elapsed = 0;

        setActionState(stopAction);
      }
    }
    else if ((this.animId == stopAction) || (this.animId == turnAction)) {
      if (this.animId == stopAction) {
        if (Input.isPressed(16384)) {
          setActionState(turnAction);
          return;
        }
        if (tryJump())
          return;
      }
      if (this.animState.hasFlag(4)) {
        setAction(0, -1, true);
      }
      if (this.animId == turnAction)
        pushNearbyActors();
    }
  }

  private boolean tryStandUp() {
    if (Input.isPressed(1)) {
      setActionState(actions[9][1]);
      Input.clear();
      return true;
    }
    return false;
  }

  private void updateAttackStates() {
    int standAction = actions[9][0];
    int attackAction = actions[9][1];

    int crouchAction = actions[9][2];
    int duckAction = actions[9][3];
    int standAction2 = actions[9][4];
    int guardAction = actions[9][5];
    int releaseAction = actions[9][6];
    short grenadeAction = stateTable[this.stats[34]][4];
    int finishAction = actions[9][8];

    // Falling, item switching and climbing down come first. A grenade throw is tried next without
    // ending the tick.
    if ((tryStartFall()) || (tryItemSwitch()) || (tryGrabLadderDown()))
    {
      return;
    }tryThrowGrenade();

    // Button 16384, pressed or held, switches to actions[9][5] unless that animation is already
    // playing; actions[9][5] pushes nearby actors and returns to actions[9][0] when done.
    if (((Input.isPressed(16384)) || (Input.isHeld(16384))) && (this.animId != guardAction))
    {
      setActionState(guardAction);
    }if (this.animId == crouchAction) {
      if (this.animState.hasFlag(4))
        setActionState(standAction);
    }
    else if (this.animId == attackAction) {
      if (!this.animState.hasFlag(4)) return;
      standUp();
    }
    else if (this.animId == standAction) {
      if (this.animId == standAction)
        this.animState.clearFlags(1);
      // In actions[9][0], up plays actions[9][1], which ends through standUp. A backward press
      // turns. A forward press plays actions[9][6], and a forward hold plays actions[9][3], which
      // lasts while forward is held.
      if (!tryStandUp()) {
        if (Input.isPressed(getHoldButton(false))) {
          flipAndReverse();
        } else if (Input.isPressed(getHoldButton(true))) {
          this.animState.clearFlags(1);
          setActionState(releaseAction);
        } else if (Input.isHeld(getHoldButton(true))) {
          this.animState.clearFlags(1);
          setActionState(duckAction);
        }
      }
    }
    else if (this.animId == duckAction) {
      if (!Input.isHeld(getHoldButton(true)))
        setActionState(standAction);
    }
    else if (this.animId == standAction2) {
      if (!this.animState.hasFlag(4)) return;
      setActionState(standAction);
    }
    else if (this.animId == guardAction) {
      if (this.animState.hasFlag(4))
        setActionState(standAction);
      pushNearbyActors();
    }
    else if (this.animId == releaseAction) {
      if (!this.animState.hasFlag(4)) return;
      setActionState(standAction);
    }
    else if (this.animId == grenadeAction) {
      if (this.animState.hasFlag(4))
        setActionState(standAction);
      shoot(0);
    }
    else if (this.animId == finishAction) {
      if (this.animState.hasFlag(4))
        setActionState(standAction);
      onIdle();
    }

    if (!Input.isHeld(2))
      return;
  }

  private boolean tryAttackTarget()
  {
    this.stats[36] = 30;
    if ((this.state != 0) && (this.state != 1)) {
      return false;
    }
    Actor actor = findNearestInDirection(-1, 1, 240, 0, 0);

    // Horizontal reach is stats[36] pixels, set to 30 above, and the vertical bound is 16 pixels;
    // both are shifted into 8.8 fixed point for the compare. If the attack button is held with no
    // valid target, the code still enters state 3 with animation 37 and no combo.
    if ((actor == null) || (hasStoredFlags(actor.actorSlot, -2147483520)) || (!isFacing(actor)) || (Math.abs(this.posX - actor.posX) >= this.stats[36] << 8) || (Math.abs(this.posY - actor.posY) >= 16 << 8) || ((!Input.isPressed(16384)) && (!Input.isHeld(16384))) || (ActorTypes.classIds[actor.classId] == 26) || (actor.classSlot == 12) || (actor.classSlot == 21) || (actor.classSlot == 18))
    {
      if ((Input.isPressed(16384)) || (Input.isHeld(16384))) {
        setAction(3);
        setActionState(37);
        return true;
      }
      return false;
    }setAction(3);
    // With a valid target only combo row 0 is enabled and the window is polled at once. If 16384
    // was pressed this tick, matchedIndex becomes 0 and applyCombo plays animation 35, sets
    // inputIndex to 1 and opens a new 12-tick window.
    resetInputWindow(1);

    pollComboInput();

    applyCombo();

    return true;
  }

  private void updateBrake()
  {
    // Whatever animation is playing, state 29 goes back to standing once it finishes.
    boolean finished = this.animState.hasFlag(4);
    if (this.animId != actions[29][0]) {
      if (finished) setAction(0, -1, true);
    } else if (finished)
      setAction(0, -1, true);
  }

  private void updateSitting()
  {
    if (tryStartFall())
      return;
    if ((this.animId == 35) || (this.animId == 36)) {
      if (this.shakeReady) {
        // The shake starts once per combo animation, because shakeReady guards it. The shake stops
        // when the animation ends, and the phase set here lets applyCombo take the next step.
        ScreenEffects.setScroll(2, 800);

        this.shakeReady = false;
      }
      if (this.animState.hasFlag(4)) {
        setAction(0, -1, true);
        ScreenEffects.setScroll(0, 0);
        this.shakeReady = true;
        // Clears the mask 1073807360, which applyCombo requires before any combo step after the
        // first.
        clearFlags(1073807360);
      }

      pushNearbyActors();
    } else {
      if (!this.animState.hasFlag(4)) return;
      setAction(0, -1, true);
    }
  }

  private void updateFall() {
    if (tryStartFall())
      return;
    if (this.animState.hasFlag(4))
      setAction(0, -1, true);
    pushNearbyActors();
  }

  private void updateHitStop() {
    if (!this.animState.hasFlag(4))
      return;
    setAction(0, -1, true);
  }

  private void updateMomentum() {
    // accY becomes 256 from 0, but is stepped by 256 from other values. While rising in the
    // first four frame steps, the two jump animations add half of it to slow the climb.
    if (this.velY > 0)
      this.accY =
        (this.accY == 256 ? 256 : this.accY + 256);

    if ((this.velY <= 0) && (this.elapsed < SpriteAnimator.frameStep() * 4))
    {
      if (this.animId == actions[6][1])
        this.velY += this.accY >> 1;
      else if (this.animId == actions[6][3])
        this.velY += this.accY >> 1;
    }
  }

  private void updateFacing()
  {
    int walkAction = actions[3][3];

    // In the air a backward press turns unless the animation is actions[3][3]; forward sets velX
    // to eight pixels per tick in the facing direction.
    if ((Input.isPressed(getHoldButton(false))) && (this.animId != walkAction))
      flipAndReverse();
    if ((Input.isPressed(getHoldButton(true))) || (Input.isHeld(getHoldButton(true))))
      this.velX = (getFacing() * 2048);
  }

  private void updateStrafe()
  {
    int pullAction = actions[6][1];
    int jumpAction = actions[6][2];
    int walkAction = actions[3][3];
    int jumpMoveAction = actions[6][3];
    int landAction = actions[6][6];
    int crouchAction = actions[6][4];
    int standAction = actions[6][5];
    int fallAction = actions[6][9];
    short shootAction = stateTable[this.stats[34]][2];
    short shootAction2 = stateTable[this.stats[34]][3];
    int deathAction = actions[6][11];
    int dashAction = actions[6][7];
    int kickAction = actions[6][8];

    if (updateAirControl())
      return;
    // Presses of 4 and 8 nudge posX by eight pixels directly, without going through velX.
    if (Input.isPressed(4))
      this.posX -= 2048;
    if (Input.isPressed(8))
      this.posX += 2048;
    tryThrowGrenade();
    // Nothing changes while the pull animation is rising. Once velY is no longer negative, mask
    // 1077936128 is cleared and actions[6][2] plays with flag 8.
    if (this.animId == pullAction) {
      if (this.animId != actions[6][0])
        this.airborne = true;
      if (this.velY < 0) return;
      clearFlags(1077936128);
      this.animState.addFlags(8);

      setActionState(jumpAction);
    } else if (this.animId == fallAction) {
      if (!this.animState.hasFlag(4)) return;
      tryStartFall();
    }
  }

  private boolean tryLand()
  {
    // Landing enters state 10, whose entry plays actions[10][1] after actions[6][4] and
    // actions[10][0] after anything else.
    if (this.onGround) {
      shotFired = false;
      this.airborne = false;

      setAction(10, -1, true);
      return true;
    }
    return false;
  }

  private boolean updateAirControl() {
    if (this.airborne) {
      if (this.faceLeft) this.velX = -1792;
      if (this.faceRight) this.velX = 1792;
      if (tryLand()) return true;
      // Fall speed is capped at 4096, sixteen pixels per tick, and accY is zeroed at the cap.
      if (this.velY >= 4096) {
        this.velY = 4096;
        this.accY = 0;
      }

      // The grabs are tried in the order ledge, bar, pole, rope, and the first success ends air
      // control for the tick. tryGrabLedge also advances elapsed, which the pole and rope re-grab
      // delays read.
      if (tryGrabLedge()) return true;
      if (tryGrabBar()) return true;
      if (tryGrabPole()) return true;
      if (tryGrabRope()) return true;

      updateFacing();

      updateMomentum();

      // Rising into a blocked head stops the upward speed, and the tick is reported as handled.
      if ((this.velY > 0) || (!this.blockedHead)) {
        return false;
      }this.velY = 0;
      return true;
    }

    return false;
  }

  private void updateAim()
  {
    if (tryStartFall())
      return;
    if (this.animState.hasFlag(4))
      setAction(0, -1, true);
  }

  private void updateMount()
  {
    int walkAction = actions[11][0];
    int stopAction = actions[11][1];
    if (this.animId == walkAction) {
      if (!this.animState.hasFlag(4)) return;
      setActionState(stopAction);
    }
    else if (this.animId == stopAction) {
      if (Input.isPressed(getHoldButton(false)))
        flipAndReverse();
      boolean leftHeld = (Input.isHeld(4));
      boolean rightHeld = (Input.isHeld(8));
      boolean upHeld = (Input.isHeld(1));
      boolean downHeld = (Input.isHeld(2));

      // Each held direction adds a fixed ±512 step plus its accumulator. Example: holding 8 from
      // rest gives velX 512 + 256 = 768, then 1024. velY is clamped to ±2048, and each axis is
      // zeroed while its buttons are not held.
      int xStep = 0; int yStep = 0;

      if (leftHeld) {
        xStep = -512;
        if (horizVel > -2304) horizVel -= 256;
      }
      if (rightHeld) {
        xStep = 512;
        if (horizVel < 2304) horizVel += 256;
      }
      if (upHeld) {
        yStep = -512;
        if (vertVel > -2304) vertVel -= 256;
      }
      if (downHeld) {
        yStep = 512;
        if (vertVel < 2304) vertVel += 256;
      }
      this.velX = (xStep + horizVel);
      this.velY = (vertVel + yStep);
      if (this.velY >= 2048)
        this.velY = 2048;
      else if (this.velY <= -2048) this.velY = -2048;

      if (this.velX == getFacing() * 2048) this.velX = (getFacing() * 2048);

      if ((!Input.isHeld(getHoldButton(true))) && (!Input.isPressed(getHoldButton(true))))
      {
        this.velX = 0;
      }if ((!Input.isHeld(1)) && (!Input.isPressed(1)) && (!Input.isHeld(2)) && (!Input.isPressed(2)))
      {
        this.velY = 0;
      }
      // Button 16 leaves the mount into standing unless a fall starts instead.
      if ((Input.isPressed(16)) &&
        (!tryStartFall()))
        setAction(0, -1, true);
    }
  }

  private void drawSharedOverlay(Graphics g)
  {
    // Draws and advances the shared overlay each frame, and disposes it once its flag 4 is set; a
    // null overlay draws nothing.
    if (overlay != null) {
      overlay.setPosition(this.posX >> 8, this.posY >> 8);
      overlay.draw(g, null);
      overlay.advance();
      if (!overlay.hasFlag(4)) return;
      overlay.dispose();
      overlay = null;
    }
  }

  @Override
  public void onTick()
  {
    // Walks the active actor list, which starts at activeHead and is linked through nextLinks.
    for (int index = GameMain.activeHead; index != -1; index = GameMain.nextLinks[index]) {
      Actor actor = GameMain.actors[index];

      if (actor.hasFlagAt(32)) {
        // platformVel is added only around checkTarget and updateBlockedSides, so the contact
        // check sees the combined speed while velX is unchanged afterwards.
        if (this.platformVel != 0) this.velX += this.platformVel;
        if ((actor != this) &&
          (checkTarget(actor)))
        {
          updateBlockedSides();
        }if (this.platformVel != 0) this.velX -= this.platformVel;
      } else if ((actor != this) &&
        (actor.hasFlagAt(16)))
      {
        // For actors with flag 16: one that is off the ground is released. One whose box 1
        // intersects within 10 becomes the related actor, with sideMask from checkContact(actor,
        // 6). Any other is released.
        actor.getLocalBox(1, boxB);
        if (!actor.onGround) {
          GameMain.player.setTarget(2, actor);
        } else if (intersectsAt(actor.posX, actor.posY, boxB, 10)) {
          setTarget(1, actor);
          this.sideMask = checkContact(actor, 6);
          updateBlockedSides();
        } else {
          setTarget(2, actor);
        }
      }
    }
  }

  @Override
  public void pushNearbyActors() {
    super.pushNearbyActors();
  }

  public void scanPickups()
  {
    getWorldBox(2, boxA);

    if ((boxA[0] != boxA[2]) && (boxA[1] == boxA[3]));

    for (int index = GameMain.activeHead; index != -1; index = GameMain.nextLinks[index]) {
      Actor actor = GameMain.actors[index];
      if ((actor.animId != 58) && (actor.counters[2] == 60));
      // Only class 34 actors that touch box 1 and whose counters[2] is not -1 count. The first one
      // found is collected, and the method returns.
      if (ActorTypes.classIds[actor.classId] != 34) continue;
      actor.getWorldBox(1, boxA);

      getWorldBox(1, boxB);
      if ((!MathUtil.intersects(boxA, boxB)) || (actor.counters[2] == -1))
      {
        continue;
      }
      actor.setAction(2);

      // animId 1 adds 50 to ammo[1] and selects slot 1, animId 4 adds 30 to ammo[2] and selects
      // slot 2, and animId 16 adds one to ammo[3].
      if (actor.animId == 1) {
        ammo[1] += 50;
        actor.deactivate(false);
        GameMain.selectedSlot = 1;
        addPopup(0, "获得冲锋枪，子弹+50", (byte)1);
      }
      else if (actor.animId == 4) {
        ammo[2] += 30;
        actor.deactivate(false);
        GameMain.selectedSlot = 2;
        addPopup(0, "获得散弹枪，子弹+30", (byte)1);
      }
      else if (actor.animId == 16) {
        ammo[3] += 1;
        actor.deactivate(false);
        addPopup(0, "获得急救箱", (byte)1);
      }
      int pickupSlot = actor.counters[2];
      if (GameMain.actors[pickupSlot].classId == GameMain.player.classId)
        ;
      if (this.savedState == null) {
        this.savedState = new int[4];
        this.savedState[0] = this.actorSlot;
        this.savedState[1] = this.animId;
        this.savedState[2] = this.classSlot;
        this.savedState[3] = this.stats[1];
      }

      // Every collected pickup then gives the player the look of the template at
      // GameMain.actorSlots[counters[2]], copying animId and classSlot after the current look has
      // been saved once. Stat 16402 equal to 1 also sets stats[1] to stats[2].
      this.actorSlot = actor.counters[2];
      if (GameMain.player.getStat(16402) == 1)
        this.stats[1] = this.stats[2];
      short templateSlot = GameMain.actorSlots[this.actorSlot];
      Actor template = GameMain.actors[templateSlot];
      this.animId = template.animId;
      this.classSlot = template.classSlot;

      setAction(29, -1, true);
      return;
    }
  }

  public void restoreState()
  {
    // Puts back the saved actorSlot, animId, classSlot and stats[1] and rebuilds the sprite;
    // savedState itself is kept.
    if (this.savedState == null) {
      return;
    }this.actorSlot = this.savedState[0];
    this.animId = this.savedState[1];
    this.classSlot = this.savedState[2];
    this.stats[1] = ((short)this.savedState[3]);

    setAction(29, -1, true);
  }

  public void followTarget()
  {
    if (this.targetActor == null) {
      Assert.check(false, "m_relativeMisc is null(in followBox())");
    } else {
      // The target is given the player's velX, so both move together.
      this.targetActor.velX = this.velX;
      this.targetActor.getLocalBox(1, boxA);
      getLocalBox(1, boxB);

      // With flag -2147483647 set, the left edge of the player's box 1 is placed on the target's
      // right edge; otherwise its right edge is placed on the target's left edge, and posX is then
      // set back by one velX step. Example: target posX 25600, target box right 8, player box left
      // -6 give posX = 25600 + (14 << 8) = 29184.
      if (hasFlags(-2147483647)) {
        if ((!this.wallAhead) || (this.animId == actions[19][0]) || (this.animId == actions[19][1]))
        {
          this.posX =
            (this.targetActor.posX + (boxA[2] - boxB[0] << 8));
          if (this.velX != 0) this.posX -= this.velX;
          return;
        }
      }
      else if ((!this.wallAhead) || (this.animId == actions[19][0]) || (this.animId == actions[19][1]))
      {
        this.posX =
          (this.targetActor.posX + (boxA[0] - boxB[2] << 8));
        if (this.velX != 0) this.posX -= this.velX;
        return;
      }
      // A wall ahead outside the two contact poses releases the target.
      setTarget(2, this.targetActor);
    }
  }

  public void stepPendulum()
  {
    if (this.swingIdle)
      return;
    // swingDirLeft expects a positive swingVel. Once swingVel reaches zero or the opposite sign,
    // the direction flips, the speed resets to 0 and both push flags are set again.
    if (((!this.swingDirLeft) && (this.swingVel >= 0)) || ((this.swingDirLeft) && (this.swingVel <= 0)))
    {
      this.swingDirLeft = (!this.swingDirLeft);
      this.swingVel = 0;
      this.swingTurned = true;
      this.swingRightReady = true;
      this.swingLeftReady = true;
    }
    else if ((((this.swingDirLeft) && (this.swingAngle >= 64)) || ((!this.swingDirLeft) && (this.swingAngle <= 64))) && (this.swingTurned))
    {
      // At the centre after a turn, a speed of 2 or less stops the swing below the anchor.
      // Otherwise swingStep is reversed so the rest of the half swing slows down, and the angle is
      // pinned to 64.
      if (Math.abs(this.swingVel) <= 2) {
        this.swingIdle = true;
        this.swingVel = 0;
        if (this.state == 26) this.posX = this.anchorX;
        this.swingRightReady = true;
        this.swingLeftReady = true;
        return;
      }
      this.swingStep = (-this.swingStep);
      this.swingTurned = false;
      this.swingAngle = 64;
    }

    // Trace from startSwing with facing -1 (angle 64, swingVel 8, step 2): the centre check
    // reverses the step to -2, the angle runs 70, 74, 76, 76, the turn resets swingVel to 0, and
    // the swing comes back through 74, 70, 64.
    this.swingVel += this.swingStep;
    if (Math.abs(this.swingVel) >= this.swingMaxVel) this.swingVel = (this.swingVel > 0 ? this.swingMaxVel : -this.swingMaxVel);

    this.swingAngle += this.swingVel;
    if (this.swingAngle < 0)
      this.swingAngle = 0;
    else if (this.swingAngle > 128)
      this.swingAngle = 128;
  }

  public void resetInputWindow(int value)
  {
    // Opens a 12-tick window at step 0 with no match. value is a bit mask of combo rows; 1 enables
    // only row 0.
    this.inputTimer = 12;
    matchedIndex = -1;
    inputMask = 0;

    if (value == -1) {
      inputMask = -1;
    } else {
      inputMask |= value;
    }

    inputIndex = 0;
  }

  public void setTarget(int type, Actor target) {
    switch (type) {
    case 1:
      // Type 1 sets the related actor, except during actions[19][0]. A facing target with flag 16
      // enters state 19 if the player is walking or running on the ground with no wall on either
      // side.
      if ((this.targetActor == null) || (!this.targetActor.equals(target))) {
        if (this.animId != actions[19][0]) this.targetActor = target;
      }
      if ((target != null) && (isFacing(target)) && ((this.state == 1) || (this.state == 2)) && (target.hasFlagAt(16)) && (this.onGround) && (!this.wallAhead) && (!this.wallBehind))
      {
        setAction(19);
        setActionState(actions[19][0]);
        followTarget();
      }
      break;

    case 2:
      // Only the current related actor can be released. Outside state 19 the method returns before
      // sideMask is cleared.
      if ((this.targetActor != null) && (this.targetActor.equals(target))) {
        this.targetActor.velX = 0;
        this.targetActor = null;
        if (this.state != 19) return; setAction(0, -1, true);
        this.sideMask = 0;
      }
      break;
    default:
      break;
    }
  }

  @Override
  public void draw(Graphics g)
  {
    if (this.animState == null) return;
    drawPopups(g, (this.posX >> 8) - Camera.cameraX, (this.posY >> 8) - Camera.cameraY);
    drawPublicAnim(g);
    // While stunTime is positive, the sprite is drawn only on even values, which makes it
    // flicker. The shadow and the overlay layer are drawn every frame.
    if ((this.stunTime <= 0) || (this.stunTime % 2 == 0)) {
      this.animState.setPosition(this.posX >> 8, this.posY >> 8);
      this.animState.draw(g, null);
      drawSharedOverlay(g);
    }

    drawOverlay(g);
  }

  @Override
  public byte[][] getSlotTables() {
    return new byte[][] { Actor.defaultSlots, new byte[0] };
  }

  public int getHoldButton(boolean forward)
  {
    // With flag -2147483647 clear, forward is button 8 and backward is 4; with it set the two
    // swap. All forward and backward tests in this class go through here.
    return hasFlags(-2147483647) ^ forward ? 8 : 4;
  }

  @Override
  public void reset()
  {
    super.reset();
    // Sets bits 0 and 24 of moveFlags.
    this.moveFlags |= 16777217;
    clearCollisionFlags();
    setAction(0, -1, true);
    this.savedState = null;

    // The count spent by tryThrowGrenade restarts at lives.
    GameMain.player.stats[37] = GameMain.player.lives;
    setStats(GameMain.currentMap);
  }

  /**
   * setAction(actionId) always runs and the airborne flag is always cleared. spriteFlags adds
   * sprite flags unless it is -1. Only when enterAnim is true is the state's entry animation
   * chosen.
   */
  public boolean setAction(int actionId, int spriteFlags, boolean enterAnim)
  {
    setAction(actionId);

    this.airborne = false;

    if (spriteFlags != -1) this.animState.addFlags(spriteFlags);

    if (enterAnim) {
      switch (actionId) {
      case 0:
        setActionState(actions[0][0]);
        break;
      case 1:
        if (moveDirection == 1)
          setActionState(actions[1][1]);
        else if (moveDirection == 3)
          setActionState(actions[1][2]);
        else {
          setActionState(actions[1][0]);
        }
        break;
      case 2:
        setActionState(actions[2][0]);
        break;
      case 5:
        setActionState(actions[5][0]);
        break;
      case 6:
        setActionState(actions[6][1]);
        break;
      case 18:
        setActionState(actions[18][0]);
        break;
      default:
        break;
      case 9:
        // Ducking straight after actions[22][0] plays actions[9][7] instead of the duck entry.
        if (this.animId == actions[22][0]) {
          playAnimation(actions[9][7], 1, 1);
        }
        else
          setActionState(actions[9][2]);
        break;
      case 10:
        if (this.animId == actions[6][4])
          setAnimationAnchored(actions[10][1], 8, -1);
        else
          setAnimationAnchored(actions[10][0], 8, -1);
        break;
      case 14:
        setActionState(actions[14][0]);
        break;
      case 24:
        // The climb entry sets flags 8 and 2, so the bottom transition leads into the loop instead
        // of standing.
        this.animState.addFlags(8 | 0x2);
        setActionState(actions[24][1]);
        break;
      case 29:
        // Case 29 rebuilds the sprite from classSlot. Any change to classSlot or animId needs
        // setAction(29, ...) afterwards before it shows.
        this.animState = new ActorState(ActorTypes.animations[this.classSlot], this.posX >> 8, this.posY >> 8);

        setActionState(actions[29][0]);
        break;
      case 13:
        setActionState(actions[13][0]);
        break;
      case 11:
        setActionState(actions[11][0]);
        break;
      case 12:
        setActionState(actions[12][0]);
        break;
      case 22:
        setActionState(actions[22][0]);
        break;
      case 28:
        setActionState(actions[28][0]);
        break;
      }
    }

    return true;
  }

  public int getMoveBias(boolean forward) {
    if (forward != hasFlags(-2147483647));

    return 128;
  }

  /**
   * isBlocked() returns false here. handlePendingHurt handles a pending hurt before updateState
   * acts on input. Screen states 2 and 23 return false before applyMovement, so that tick's
   * velocity is not applied.
   */
  @Override
  public boolean update()
  {
    if (isBlocked()) {
      return true;
    }
    if (super.update()) {
      handlePendingHurt();
      updateState();

      if ((GameMain.state == 2) || (GameMain.state == 23)) {
        return false;
      }
      applyMovement();

      if (this.completed) {
        GameMain.setState(23);
      }
      if (Camera.clamped) {
        clampToBounds(Camera.viewRect);
      }
    }

    return true;
  }

  public void init()
  {
    super.init();
    // Stats are zeroed before setStats(1) fills them. stats[34] = 0 selects row 0 of stateTable,
    // and stats[37] starts at 10.
    for (int index = 0; index < this.stats.length; index++) this.stats[index] = 0;
    setStats(1);
    this.stats[33] = 1;
    this.stats[34] = 0;
    this.lives = 10;
    this.stats[37] = 10;
  }

  public void handlePendingHurt()
  {
    // Acts when hasFlags reports mask 1074790400. stats[1] at or below zero starts death state 4.
    // A hit in the air or while ducking only switches to actions[6][9] or actions[9][4] and keeps
    // the state. Any other hit enters state 5.
    if (hasFlags(1074790400)) {
      if (this.stats[1] <= 0) {
        setAction(4);
        setActionState(actions[4][0]);
      }
      else if (this.state == 6) {
        setActionState(actions[6][9]);
      } else if (this.state == 9) {
        setActionState(actions[9][4]);
      } else {
        setAction(5);
        if (!this.skipHurtAnim)
          setActionState(actions[5][0]);
      }
      clearFlags(1074790400);
      this.skipHurtAnim = false;
    }
  }

  public void pollComboInput()
  {
    if (this.inputTimer > 0) {
      this.inputTimer -= 1;
      for (int keyIndex = 0; keyIndex < keyCount; keyIndex++) {
        // For each enabled row, a press of that row's button at position inputIndex records the
        // match and ends polling for this window.
        if ((inputMask & 1 << keyIndex) != 0)
        {
          if (Input.isPressed(inputKeys[keyIndex][inputIndex])) {
            matchedIndex = keyIndex;
            System.out.println(new StringBuffer().append("index = ").append(keyIndex).toString());
            // Other enabled rows stay only if their button at the same step was also pressed and
            // they have a step after it.
            for (int otherIndex = 0; otherIndex < keyCount; otherIndex++) {
              if ((keyIndex == otherIndex) || ((inputMask & 1 << otherIndex) == 0))
                continue;
              // drop other combos that cannot continue with this key
              if ((!Input.isPressed(inputKeys[otherIndex][inputIndex])) ||
                (inputIndex >= inputKeys[otherIndex].length - 1))
                inputMask &= ~(1 << otherIndex);
            }
            this.inputTimer = -1;
            return;
          }
        }
      }
    }
  }

  public boolean applyCombo() {
    if (matchedIndex < 0) {
      return false;
    }
    // The first step needs only a match; later steps also need hasFlags(1073807360). Each step
    // opens a new 12-tick window, and after a row's last step its mask bit is cleared, so it
    // cannot match again until resetInputWindow.
    if ((hasFlags(1073807360)) || (inputIndex == 0)) {
      setActionState(keyActions[matchedIndex][inputIndex]);
      this.inputTimer = 12;
      inputIndex = (byte)(inputIndex + 1);
      if (inputIndex >= keyActions[matchedIndex].length) {
        inputMask &= ~(1 << matchedIndex);
      }
      matchedIndex = -1;
      return true;
    }

    return false;
  }

  public boolean checkTarget(Actor target)
  {
    // Classes 21, 23, 29 and 30 need bit 0x2 from checkContact(target, 2); classes 26, 101 and 201
    // need bit 0x4 or 0x8 from checkContact(target, 12). A current target whose box 1 no longer
    // overlaps the player's is dropped with false. A new contact becomes targetActor, with its
    // bits in sideMask. Every other path returns true.
    switch (ActorTypes.classIds[target.classId]) {
    case 21:
    case 23:
    case 29:
    case 30:
      if ((this.targetActor == target) && (this.targetActor != null)) {
        this.targetActor.getWorldBox(1, boxA);
        getWorldBox(1, boxB);
        if ((this.targetActor != target) || (MathUtil.intersects(boxA, boxB))) break;
        this.sideMask = 0;
        this.targetActor = null;
        return false;
      }
      int sides = checkContact(target, 2);
      if ((sides & 0x2) == 0) break;
      this.sideMask = sides;
      this.targetActor = target;
      return true;
    case 26:
    case 101:
      if ((this.targetActor == target) && (this.targetActor != null)) {
        this.targetActor.getWorldBox(1, boxA);
        getWorldBox(1, boxB);
        if ((this.targetActor != target) || (MathUtil.intersects(boxA, boxB))) break;
        this.sideMask = 0;
        this.targetActor = null;
        return false;
      }
      int touchedSides = checkContact(target, 12);
      if ((touchedSides & 0xC) == 0) break;
      this.sideMask = touchedSides;
      this.targetActor = target;
      return true;
    case 201:
      if ((this.targetActor == target) && (this.targetActor != null)) {
        this.targetActor.getWorldBox(1, boxA);
        getWorldBox(1, boxB);
        if ((this.targetActor != target) || (MathUtil.intersects(boxA, boxB))) break;
        this.sideMask = 0;
        this.targetActor = null;
        return false;
      }
      int hitSides = checkContact(target, 12);
      if ((hitSides & 0xC) == 0) break;
      this.sideMask = hitSides;
      this.targetActor = target;
      return true;
    default:
      break;
    }
    return true;
  }

  @Override
  public boolean setAction(int actionId) {
    super.setAction(actionId);

    // Bit 0 of moveFlags stays set only in states 0, 1 and 2 with no related actor.
    if (((actionId != 1) && (actionId != 0) && (actionId != 2)) || (this.targetActor != null))
      this.moveFlags &= -2;
    else this.moveFlags |= 1;

    this.fallbackFlags = 1548;

    switch (actionId) {
    case 26:
      startSwing();
      break;
    default:
      break;
    }return true;
  }

  @Override
  public boolean takeHit(int count)
  {
    if (super.takeHit(count)) {
      // stunTime 12 starts the flicker that draw shows while it stays positive.
      this.stunTime = 12;
      return true;
    }
    return false;
  }

  public void shoot(int skipFrames)
  {
    getLocalBox(2, boxA);
    // Fires only when box 2 of the current frame is not empty. The shot starts from the box's far
    // corner in pixels, uses the effect chosen by getAnimKind() and takes its direction from flag
    // -2147483647, and each shot also ejects a shell.
    if ((boxA[0] != boxA[2]) || (boxA[1] != boxA[3]))
    {
      int effectIndex = getAnimKind();
      GameMain.bulletManager.fire(Assets.effectIds[effectIndex], (this.posX >> 8) + boxA[2], (this.posY >> 8) + boxA[3], hasFlags(-2147483647), (short)1);

      ejectShell();

      // Outside state 28, class slots 15 and 14 each spend one of ammo[1] or ammo[2]. When that
      // count reaches zero the player falls back to class slot 0 with animId 4, and the sprite is
      // rebuilt.
      if (this.state != 28) {
        if (this.classSlot == 15) {
          ammo[1] -= 1;
          if (ammo[1] == 0) {
            this.animId = 4;
            this.classSlot = 0;

            setAction(29, -1, true);
          }
        }

        if (this.classSlot == 14) {
          ammo[2] -= 1;
          if (ammo[2] != 0) return;
          this.animId = 4;
          this.classSlot = 0;

          setAction(29, -1, true); }
      }
    }
  }
}
