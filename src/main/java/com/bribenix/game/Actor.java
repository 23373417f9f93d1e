/*
 * Holds the state of one game object: fixed-point position, velocity and acceleration (pixels
 * shifted left by 8), a stateFlags word, stats and counters, and an ActorState whose channels give
 * the collision boxes and animation data. Each tick, update runs stun countdown, event scripts,
 * queued hits, path walking and walk speed. updateMovement then sweeps the body box against the
 * tile map (computeMovement, sweepTiles, findGroundY), derives ground, wall and ledge flags with
 * resolveTiles and lets applyMovement integrate. Data kept per map slot lives in
 * ActorTypes.actorData: getStat reads it and setWord writes it. The static scratch boxes boxA and
 * boxB are shared by every actor, so each collision helper overwrites what the previous one left
 * there.
 */
package com.bribenix.game;

import java.util.Vector;

import a.a.a.Graphics;

/**
 * Implements ScreenTiles for tilesX and tilesY, which updateCamera multiplies with the camera
 * offsets.
 */
public class Actor implements ScreenTiles {
  /**
   * Read by updateCamera: the low byte is a vertical offset, the second byte a horizontal offset,
   * and the high bits select camera modes. It is reset to 0 after a call that has no mode bit set.
   */
  public static int sceneFlags;
  /**
   * Fixed camera focus used by updateCamera when a scene-flag mode locks the horizontal or
   * vertical axis.
   */
  public static int cameraX;
  public static int cameraY;
  /**
   * checkCondition(0) holds when stats[1] is at or below this value.
   */
  public static short hpThreshold;
  public static Actor templateActor;
  public static Actor heroActor;
  /**
   * Scratch boxes shared by all actors; every box helper overwrites them, so a result must be read
   * before the next helper call.
   */
  public static short[] boxA = new short[4];
  public static short[] boxB = new short[4];
  /**
   * Bit sets indexed by tile type: tileCollision tests bit (1 << tile) against each mask to build
   * its wall, ledge and slope flags.
   */
  public static int slopeMask = 131072;
  public static int ledgeMask = 101504;
  public static int wallMask = 101376;
  /**
   * Turn a tile index into the pixel just outside it on the edge being clipped. Edges 0 and 1 land
   * on (tile + 1) * 16 and edges 2 and 3 on tile * 16 - 1; for example, moving right into a wall
   * in column 5 puts the right edge at 79.
   */
  private static final short[] dirOffsetX = {1, 1, 0, 0};
  private static final short[] dirOffsetY = {0, 0, -1, -1};
  public static int reservedIdLow = 16411;
  public static int reservedIdHigh = 16412;
  public static int reservedCount = 2;
  /**
   * Returned by getSlotTables as the first table.
   */
  public static final byte[] defaultSlots = {2, 3, 8, 9, 7};
  /**
   * Size of slotRefs.
   */
  public static byte boxCount = 5;

  public int animId;
  public int stunTime;
  /**
   * Each movement pass overwrites the collision fields from here down through blockedHead, by
   * clearCollisionFlags, resolveTiles and updateBlockedSides.
   */
  public boolean completed;
  /**
   * Only the low 30 bits are used, since addFlags, clearFlags and hasFlags all strip the two top
   * bits. The low byte plus bits 28 and 29 (mask 0x300000FF) are copied to word 2 of the slot
   * record so that they persist.
   */
  public int stateFlags;
  public int elapsed;
  public boolean sliding;
  /**
   * Remaining distance of a scripted slide, in velocity units; updateSlide takes off abs(velocity)
   * each call.
   */
  public int slideX;
  public int slideY;
  public boolean scriptedAction;
  public int pendingAction;
  public int scriptedAnim;
  public int delayTimer;
  public int loopsLeft;
  public boolean restart;
  public boolean movingDown;
  public boolean justSpawned;
  public int previousState;
  public int scriptIndex;
  public byte[][] tileLayers;
  public byte[][] tileLayersAlt;
  public short extraShort;
  public boolean onGround;
  public boolean onSolidGround;
  public boolean groundCenter;
  public boolean groundFront;
  public boolean groundBack;
  public boolean wallAhead;
  public boolean wallBehind;
  public boolean standingOnActor;
  public boolean headOnActor;
  public boolean blockedRightFoot;
  public boolean ledgeGrab;
  public boolean ledgeGrabAlt;
  public int grabX;
  public int grabY;
  public boolean edgeBelow;
  public boolean canStepForward;
  public boolean ropeAbove;
  public boolean ropeBelow;
  public int edgeX;
  public int edgeY;
  public int edgeDir;
  public boolean stepUpAhead;
  public int stepUpX;
  public boolean auxFlag;
  public byte[] tileCache;
  public boolean ready;
  public int fallbackFlags;
  public int camY;
  /**
   * Displacement for the current tick, set by computeMovement or updateMovement and added to the
   * position, then cleared, by applyMovement.
   */
  public int stepX;
  public int stepY;
  public boolean hasClamp;
  /**
   * Movement mode bits: 0x1000000 selects the tile-colliding path in updateMovement, 0x20 freezes
   * integration in applyMovement, and 0x1 forces a drop in computeMovement while velY is 0.
   */
  public int moveFlags;
  public int moveOffsetX;
  public int moveOffsetY;
  public boolean facingLeft;
  /**
   * Bits from the last movement pass: 1 forced drop, 4 horizontal clip, 8 vertical clip or ground
   * snap, 0x40 and 0x80 the slope direction, 0x100 a slope of tile type 8 or 9.
   */
  public int collisionResult;
  public boolean solidAhead;
  public boolean blockedRight;
  public boolean blockedRightMid;
  public boolean blockedRightBottom;
  public boolean blockedLeft;
  public boolean blockedLeftMid;
  public boolean blockedHead;
  public short pendingA;
  public short pendingB;
  public short pendingC;
  public boolean markerFlag;
  private short[][] stepTable;
  public int speedOverride;
  public boolean jumpTriggered;
  /**
   * Set by overlapsTarget: 10 marks the side that touches the target and -1 marks no contact.
   */
  public byte contactLeft;
  public byte contactTop;
  public byte contactRight;
  public byte contactBottom;
  /**
   * Bits read by overlapsTarget: 2 lands on the target while falling, 1 bounces off it while
   * rising, and 4 or 8 pushes sideways by facing.
   */
  public int sideMask;
  public Actor targetActor;
  public ActorState publicAnim;
  public boolean extraFlag;
  public short markerShort;
  public boolean extraActive;
  public short markerCode;
  public int extraValue;
  public ActorState animState;
  public int activeIndex;
  public int actorSlot;
  public int classId;
  public int scriptId;
  public int extraParam;
  public int posX;
  public int posY;
  public int startX;
  public int startY;
  public int velX;
  public int velY;
  public int accX;
  public int accY;
  public int classFlags;
  public int state;
  public int classSlot;
  public boolean hurtLocked = false;
  public int linkId = -1;
  /**
   * Index use seen in this class: 1 hp and 2 max hp, 3 and 4 a second gauge and its max, 5 damage
   * and score value, 7 experience and 15 its threshold, 19 level, 25 and 26 the current and
   * previous state, and 27 to 32 path walking.
   */
  public short[] stats = new short[39];
  public int[] counters = new int[23];
  public int frameIndex = 0;
  public short tempShort = 0;
  /**
   * Each entry is a String[3] of text, rise in frames, and style.
   */
  public Vector pendingList = new Vector();
  public short[] curBox = new short[4];
  public short[] clampBounds = new short[4];
  private int[] workA = new int[4];
  private int[] workB = new int[4];
  private short[] workC = new short[4];
  public int[] hitInfo = new int[5];
  public boolean stepEnabled = true;
  public int loopCount = 0;
  /**
   * Damage and heal numbers waiting to be drawn; drawPopups ages each one and drops it after 20
   * frames.
   */
  public Vector popups = new Vector();
  public int publicAnimIndex = -1;
  public int[] slotRefs = new int[Actor.boxCount];
  public boolean targetable = false;
  /**
   * Counter for tickEvery.
   */
  private int tickCount = 0;
  /**
   * Ticks since the map started; GameMain resets it when a map is entered.
   */
  public static int globalTimer;
  /**
   * Sort key for GameMain.drawActors: lower values are drawn first, and a negative one is not drawn.
   */
  public int drawOrder;
  /**
   * Slot of the homing bullet that has claimed this actor as its target, or -1.
   */
  public int trackerId = -1;
  /**
   * Ticks a spawned shell casing lasts; onTick removes it when they run out (0: no limit).
   */
  public int lifeTime;

  /**
   * Creates a new actor that copies class and animation from the actor that is active for template
   * linkID. Unlike setPosition, posX and posY are stored as given, without a shift.
   */
  public static Actor spawn(int linkID, int posX, int posY, boolean flipped) {
    GameMain.setPendingClass(linkID);
    Actor actor = GameMain.activateActor(-1, true);
    if (actor == null) {
      System.out.println("****创建对象为null******");
      return null;
    }

    // The template must have an active actor (a slot other than -1); otherwise the new actor is
    // released again and null is returned.
    if (GameMain.actorSlots[linkID] != -1) { //判断模版是否被激活
      Actor src = GameMain.actors[GameMain.actorSlots[linkID]];
      actor.posX = posX;
      actor.posY = posY;
      actor.classId = src.classId;
      actor.animId = src.animId;
      actor.scriptId = -1;
      actor.classSlot = actor.classId < 0 ? -1 : ActorTypes.slotOf[actor.classId];
      // Sets the facing flag before init, so that init and setActionState orient the new animation
      // by it.
      actor.setDirection(flipped ? -1 : 1);
      actor.init();
      // Set after init, because init resets linkId to -1.
      actor.linkId = linkID;
      if (actor.animId != -1)
        actor.setActionState(actor.animId);
      // addFlags drops the two top bits, so only the low bits of these negative constants take
      // effect.
      actor.addFlags(-2147483640);
      actor.addFlags(-2147483644);
    }
    else {
      actor.deactivate(false);
      System.out.println("******关联对象的LinkID为null 或者 未被激活*******");
      return null;
    }
    return actor;
  }

  /**
   * Writes a 16-bit word into the record of a slot; the offset is masked to 0..255, the value is
   * truncated to a short, and a negative slot writes nothing.
   */
  public static void setAnimWord(int slot, short offset, int value) {
    if (slot >= 0)
      ActorTypes.actorData[ (offset & 0xFF) + ActorTypes.actorOffsets[slot]] = (short) value;
  }

  /**
   * stats[25] and stats[26] hold the current and previous state; setAction fills them and
   * clearRecordedStates sets both back to -1.
   */
  private void recordStates(short previous, short current) {
    stats[25] = current;
    stats[26] = previous;
  }

  /**
   * The tile type is the low 6 bits of a tile code; types 4 to 9 are slopes.
   */
  private static boolean isSlopeTile(int tile) {
    return (tile & 0x3F) >= 4 && (tile & 0x3F) <= 9;
  }

  /**
   * Copies words 10 to 13 of the slot record, which is the box that storeBox writes, and returns
   * dest for chaining.
   */
  public static short[] copyBoxes(int slot, short[] dest) {
    System.arraycopy(ActorTypes.actorData, ActorTypes.actorOffsets[slot] + 10, dest, 0, 4);
    return dest;
  }

  /**
   * x, y and range are pixels, and a range of 0 or less means no limit. Only actors whose class
   * has flag 1 and whose hp is above 0 count; because the comparison is strict, the first actor
   * found wins a tie.
   */
  public static Actor findNearestActor(int range, int x, int y) {
    int minDist = range > 0 ? range : Integer.MAX_VALUE;
    int actorIdx = GameMain.activeHead;
    Actor bestActor = null;
    // Walks the active list that starts at GameMain.activeHead and follows nextLinks until -1.
    for (; actorIdx >= 0; actorIdx = GameMain.nextLinks[actorIdx]) {
      Actor actor = GameMain.actors[actorIdx];
      if ( (ActorTypes.flags[actor.classId] & 1) != 0 && actor.stats[1] > 0) {
        int dist = MathUtil.distance( (actor.posX - (x << 8)) >> 8, (actor.posY - (y << 8)) >> 8);
        if (dist < minDist) {
          minDist = dist;
          bestActor = actor;
        }
      }
    }
    return bestActor;
  }

  private void clearRecordedStates() {
    stats[25] = -1;
    stats[26] = -1;
  }

  private int getAnimFrame() {
    return animState.getSpriteParam(animId, animState.sequenceIndex);
  }

  /**
   * Unknown stat ids give -1. At level 3, id 1 gives 120, id 3 gives 18 and id 4 gives 100.
   */
  private short statForLevel(int statId, int level) {
    switch (statId) {
      case 0:
        return 400;
      case 1:
        return (short) ( (level - 1) * 10 + 100); // 100, 110, 120...
      case 2:
        return 15;
      case 3:
        return (short) ( (level - 1) * 4 + 10); // 10, 14, 18...
      case 4:
        return (short) (level * 30 + 10); //经验值
    }
    return -1;
  }

  private int getFrameOffset() {
    return animState.getHighNibble(animId, animState.sequenceIndex);
  }

  private int getFrameSpeed() {
    return animState.getSpriteParamMid(animId, animState.sequenceIndex);
  }

  /**
   * Type 10 (solid) or any slope type counts as ground.
   */
  public static boolean isGroundTile(int tile) {
    return (tile & 0x3F) == 10 || isSlopeTile(tile);
  }

  /**
   * Computes the pixel displacement this tick would allow and stores it in stepX and stepY, with
   * collision bits in collisionResult. A body box of zero width or height skips the sweep and
   * leaves stepX and stepY unchanged.
   */
  public void computeMovement() {
    collisionResult = 0;
    getWorldBox(1, curBox);
    if (curBox[0] == curBox[2] || curBox[1] == curBox[3])
      return;
    // Desired fixed-point displacement is the velocity plus the one-tick push in moveOffsetX and
    // moveOffsetY.
    int nx = velX + moveOffsetX;
    int ny = velY + moveOffsetY;
    // While standing, moveFlags bit 1 forces a 20 px vertical move, negative when facingLeft, and
    // marks collisionResult bit 1.
    if (velY == 0 && (moveFlags & 0x1) != 0) {
      collisionResult |= 1;
      if (facingLeft)
        ny = -20 << 8;
      else
        ny = 20 << 8;
    }
    // origin is the leading horizontal edge (0 left, 2 right) and axis the leading vertical edge
    // (1 top, 3 bottom); workC is the box moved by whole pixels and then clipped by sweepTiles.
    int origin = nx < 0 ? 0 : 2;
    int axis = ny < 0 ? 1 : 3;
    System.arraycopy(curBox, 0, workC, 0, 4);
    workC[origin] += (nx >> 8);
    workC[axis] += (ny >> 8);

    int blocked = sweepTiles(curBox, workC, origin, axis);

    collisionResult |= blocked;
    workA[0] = workC[0];
    workA[1] = workC[1];
    workA[2] = workC[2];
    workA[3] = workC[3];
    if ( (moveFlags & 0x4) != 0) {
      collisionResult = blocked | collisionResult;
    }
    // workB holds the box before the move and workA the clipped box, so their difference on the
    // leading edges is the move that was allowed.
    workB[0] = curBox[0];
    workB[1] = curBox[1];
    workB[2] = curBox[2];
    workB[3] = curBox[3];
    workA[0] = workC[0];
    workA[1] = workC[1];
    workA[2] = workC[2];
    workA[3] = workC[3];
    int offsetX = workA[origin] - workB[origin];
    int offsetY = workA[axis] - workB[axis];
    // When not moving up, the position is snapped to any ground surface found: the final y becomes
    // surface - 1, one pixel above it, because offsetY grows by tileY - y - 1.
    if (velY >= 0) {
      int x = (posX >> 8) + offsetX;
      int y = (posY >> 8) + offsetY;
      int tileY = findGroundY(x, y);
      if (tileY >= 0) {
        offsetY += tileY - y - 1;
        collisionResult |= 8;
      }
    }
    // If nothing clipped the move, the full fixed-point value is kept along with its fraction;
    // otherwise only whole pixels are used. For example, nx 0x180 with offsetX 1 keeps 0x180,
    // while a wall that clips to 0 gives 0.
    if ( (nx >> 8) == offsetX)
      stepX = nx;
    else
      stepX = offsetX << 8;
    if ( (ny >> 8) == offsetY)
      stepY = ny;
    else
      stepY = offsetY << 8;
  }

  public int getAnimKind() {
    return animState.getSpriteParamTop(animId, animState.sequenceIndex);
  }

  /**
   * An animation counts as active while its frame speed is non-zero.
   */
  public boolean isAnimActive() {
    return getFrameSpeed() != 0;
  }

  public void syncAnimFrame() {
    animState.frameOffset = getFrameOffset();
  }

  /**
   * Kind 11 animations push against the facing. Others push with the facing, or with speedOverride
   * when it is non-zero. Classes with flag 8 go through moveOffsetX so that computeMovement sweeps
   * them; the others change posX directly. getFrameSpeed() is whole pixels.
   */
  public void applyWalkSpeed() {
    if (getAnimKind() == 11) {
      if (hasFlagAt(8))
        moveOffsetX = (getFrameSpeed() << 8) * -getFacing();
      else
        posX += (getFrameSpeed() << 8) * -getFacing();
    }
    else {
      // speedOverride is set from hitInfo[4] by applyQueuedHit and reset to 0 by setActionState,
      // so a hit knock pushes in the attacker's facing for that one animation.
      int direction = 0;
      if (speedOverride == 0)
        direction = getFacing();
      else
        direction = speedOverride;
      if (hasFlagAt(8))
        moveOffsetX = (direction) * (getFrameSpeed() << 8);
      else
        posX = (direction) * (getFrameSpeed() << 8) + posX;
    }
  }

  public void applyHitFrame() {
    animState.frameOffset = hitInfo[1];
  }

  /**
   * hitInfo[2] is in pixels and already carries the attacker's facing, so it is only shifted to
   * fixed point.
   */
  public void applyHitPush() {
    if (hasFlagAt(8))
      moveOffsetX = hitInfo[2] << 8;
    else
      posX += hitInfo[2] << 8;
  }

  /**
   * Processes a hit queued on this actor by pushNearbyActors or pickUpItem through the same
   * constant. The flag is cleared first, so each hit is handled once; a hit that takeHit refuses
   * (stunned or dead) is dropped.
   */
  public void applyQueuedHit() {
    if (!hasFlags(1082130432))
      return;
    clearFlags(1082130432);
    if (takeHit(hitInfo[3])) {
      setActionState(hitInfo[0]);
      // Set after setActionState, which clears speedOverride.
      speedOverride = hitInfo[4];
      applyHitFrame();
      applyHitPush();
      jumpTriggered = true;
    }
  }

  /**
   * True only on a frame flagged in the animation data while the frame is not repeating; an actor
   * without animation never qualifies.
   */
  public boolean isActionFrame() {
    return animState == null ? false : (animState.isFrameFlagSet(animId, animState.sequenceIndex) && animState.repeatCount == 0);
  }

  /**
   * After each move: an actor with a lifetime (a shell casing) counts it down and goes at 0.
   */
  public void onTick() {
    if (lifeTime > 0 && --lifeTime == 0) {
      deactivate(false);
    }
  }

  /**
   * First-tick hook of behaviour-52 enemies, run before their table words are read.
   */
  public void getAnimFrameA() {
  }

  /**
   * Per-map reset hook; PlayerCharacter and SelectionManager override it.
   */
  public void reset() {
  }

  /**
   * Leaves the scripted turn, as flag 8 of a runScript record does.
   */
  public void endTurn() {
    this.scriptIndex = -1;
  }

  /**
   * Adds sprite flags to the ActorState, not to stateFlags.
   */
  public void applySpriteFlag(int flag) {
    animState.addFlags(flag);
  }

  /**
   * Brings velX amount nearer to 0, stopping at 0. Returns true once velX is 0.
   */
  public boolean decelerate(int amount) {
    if (Math.abs(velX) <= amount)
      velX = 0;
    else
      velX -= velX > 0 ? amount : -amount;
    return velX == 0;
  }

  /**
   * 更新四个方向是否被Actor阻挡
   */
  public void updateBlockedSides() {
    // overlapsTarget also moves this actor against the target and fills the contact fields, so
    // calling this method can change posX, posY and the velocities.
    if (targetActor != null && overlapsTarget(targetActor)) {
      if (contactTop == 10) {
        blockedHead = true;
        headOnActor = true;
      }
      if (contactBottom == 10) {
        onGround = true;
        standingOnActor = true;
      }
      // A contact on the side the actor faces counts as a wall ahead; a contact on the other side
      // counts as a wall behind.
      if (contactLeft == 10 && getFacing() == -1 || contactRight == 10 && getFacing() == 1)
        wallAhead = true; //同方向的墙
      if (contactLeft == 10 && getFacing() == 1 || contactRight == 10 && getFacing() == -1)
        wallBehind = true; //反方向的墙
    }
  }

  /**
   * stepTable row layout: [0] point list in Assets.pathPoints, [1] passes wanted, [2] passes
   * done, [3] next point, [4] animation. stats[27] picks the path. stats[31] is 0 while walking
   * and 1 when done. Without a path, the walk is marked done and action stats[32] starts.
   */
  public void startPathWalk() {
    if (stats[27] != -1 && Assets.paths != null) {
      short[][][] paths = Assets.paths;
      // Copies the path's rows, with passes done reset to 0 and the next point set to 1, so the
      // original Assets.paths data is not touched.
      stepTable = new short[paths[stats[27]].length][5];
      for (int j = 0; j < stepTable.length; j++)
        for (int k = 0; k < stepTable[0].length; k++) {
          stepTable[j][0] = paths[stats[27]][j][0];
          stepTable[j][1] = paths[stats[27]][j][1];
          stepTable[j][2] = 0;
          stepTable[j][3] = 1;
          stepTable[j][4] = paths[stats[27]][j][2];
        }
      // Action 8 is set before the first row's animation is started.
      setAction(8);
      setActionState(stepTable[0][4]);
      stats[31] = 0;
    } else {
      stats[31] = 1;
      setAction(stats[32]);
    }
  }

  /**
   * Moves one path point per call and returns true while walking. stats[29] is the current row,
   * stats[30] the loop count limit (-1 means forever) and stats[28] the action to start when the
   * walk is done.
   */
  public boolean stepPathWalk() {
    if (stats[27] != -1 && Assets.paths != null && stepTable != null) {
      if (stats[31] == 1)
        return false;
      short[][] path = Assets.pathPoints;
      // Path points are x,y pairs and are added to the current position, so each point is a
      // relative step in pixels.
      int nx = (posX >> 8) + path[stepTable[stats[29]][0]][stepTable[stats[29]][3] << 1]; // x
      int ny = (posY >> 8) +
          path[stepTable[stats[29]][0]][ (stepTable[stats[29]][3] << 1) + 1]; // y
      // Keeps the new position 8 px inside the map when a step would reach or cross a border.
      if (nx <= 0)
        nx = 8;
      else if (nx >= GameMain.mapView.map.width)
        nx = GameMain.mapView.map.width - 8;
      if (ny <= 0)
        ny = 8;
      else if (ny >= GameMain.mapView.map.height)
        ny = GameMain.mapView.map.height - 8;
      setPosition( (short) nx, (short) ny);
      stepTable[stats[29]][3]++;
      // A pass ends when the point index reaches the number of pairs; the row repeats until its
      // wanted passes are done, and then the next row's animation starts.
      if (stepTable[stats[29]][3] >= path[stepTable[stats[29]][0]].length /
          2) {
        stepTable[stats[29]][2]++;
        if (stepTable[stats[29]][2] < stepTable[stats[29]][1])
          stepTable[stats[29]][3] = 1;
        else {
          stats[29]++;
          if (stats[29] < stepTable.length) {
            stepTable[stats[29]][2] = 0;
            setActionState(stepTable[stats[29]][4]);
          } else if (stats[30] == -1) {
            stats[29] = 0;
            for (int i = 0; i < stepTable.length; i++) {
              for (int j = 0; j < stepTable[0].length; j++) {
                stepTable[i][2] = 0;
                stepTable[i][3] = 1;
              }
            }
          } else {
            // The walk finishes when loopCount + 1 reaches stats[30]. With a limit of 2, the first
            // completion restarts and sets loopCount to 1, and the second completion ends the
            // walk.
            if (stats[30] <= loopCount + 1) {
              stats[31] = 1;
              setAction(stats[28]);
              return false;
            }
            stats[29] = 0;
            for (int i = 0; i < stepTable.length; i++) {
              for (int j = 0; j < stepTable[0].length; j++) {
                stepTable[i][2] = 0;
                stepTable[i][3] = 1;
              }
            }
            loopCount++;
          }
        }
      }
      return true;
    } else
      return false;
  }

  /**
   * Despite its name, checks whether this actor's attack box (box 2) hits the player's body on an
   * action frame; if so, it queues a hit on the player and turns the player to face this actor.
   */
  public void pickUpItem() {
    getWorldBox(2, boxA);
    if (boxA[0] == boxA[2] || boxA[1] == boxA[3])
      return;
    if (!isActionFrame())
      return;
    if (! (attackHits(GameMain.player)))
      return;
    syncAnimFrame();
    GameMain.player.addFlags(1082130432);
    GameMain.player.copyHitInfo(this);
    if (!GameMain.player.isFacing(this))
      GameMain.player.flipAndReverse();
  }

  /**
   * 血量统计
   */
  public final void clampStats() {
    // Keeps stats[3] within 0 to stats[4] and hp within 0 to stats[2].
    if (stats[3] < 0)
      stats[3] = 0;
    else if (stats[3] > stats[4])
      stats[3] = stats[4];
    if (stats[1] < 0) //气血
      stats[1] = 0;
    else if (stats[1] > stats[2])
      stats[1] = stats[2];
  }

  /**
   * Each call drains slideX/slideY by the absolute speed. When both are 0, sliding is cleared
   * and GameStats.scriptedMoveCount is lowered. While sliding is set, the camera follows
   * Camera.targetActor or the hero and the actor moves.
   */
  public void updateSlide() {
    // Example: slideX 0x800 with velX 0x200 reaches 0 after four calls.
    if (velX == 0)
      slideX = 0;
    else
      slideX -= Math.abs(velX);
    if (slideX <= 0)
      slideX = 0;
    if (velY == 0)
      slideY = 0;
    else
      slideY -= Math.abs(velY);
    if (slideY <= 0)
      slideY = 0;
    if (slideX <= 0 && slideY <= 0) {
      sliding = false;
      GameStats.scriptedMoveCount--;
    }
    if (sliding) {
      if (Camera.target != null)
        Camera.target.updateCamera();
      else
        GameMain.player.updateCamera();
      updateMovement();
    }
  }

  /**
   * 设置命中和硬直值
   */
  public void updateScriptedAction() {
    // delayTimer counts down first. At 0, a non-zero scriptedAnim becomes the animation once, and
    // delayTimer -1 stops that from repeating. Each time flag 4 is found set, one loop is
    // counted, and the flag is cleared again while loops remain. At loopsLeft 0 the scripted
    // action ends and GameStats.scriptedActionCount drops by one. The animation then restarts at pendingAction or
    // holds its last frame.
    if (scriptedAction) {
      if (delayTimer > 0) {
        delayTimer--;
      } else {
        if (scriptedAnim > 0 && delayTimer == 0) {
          delayTimer = -1;
          animState.clearFlags(15);
          setActionState(scriptedAnim);
        }
        updateFrameInternal();
        if (loopsLeft > 0) {
          if (animState.hasFlag(4)) {
            loopsLeft--;
            if (loopsLeft > 0)
              animState.clearFlags(4);
          }
        }
        if (loopsLeft == 0) {
          scriptedAction = false;
          GameStats.scriptedActionCount--;
          if (restart) {
            setActionState(pendingAction);
          } else {
            // Without restart, the animation is held on its last frame by starting it there with a
            // count of 1.
            int lastFrame = animState.getActionFrameCount(animId) - 1;
            animState.startAction(animId, lastFrame, 1);
          }
        }
        if (Camera.target != null)
          Camera.target.updateCamera();
        else
          GameMain.player.updateCamera();
      }
    }
  }

  /**
   * Difficulty 1 gives 1 for everyone. Difficulty 2 gives 1 for classes other than 0, and
   * difficulty 0 gives 1 for class 0. Other cases give 3, or 1 when ScreenEffects.paused is set.
   */
  public int getTurnSpeed() {
    if (ScreenEffects.difficulty == 1)
      return 1;
    if (ScreenEffects.difficulty == 2) {
      if (classId != 0)
        return 1;
    } else if (ScreenEffects.difficulty == 0 && classId == 0)
      return 1;
    return ScreenEffects.paused ? 1 : 3;
  }

  public final void clampHp() {
    if (stats[1] < 0)
      stats[1] = 0;
    else if (stats[1] > stats[2])
      stats[1] = stats[2];
  }

  public void tryAttack() {}

  /**
   * Needs positive experience at or above the threshold in stats[15]. Experience goes back to 0
   * and the level, capped at 99, is raised; setStats then refills the stats, so going from level 2
   * to 3 sets the next threshold to 100.
   */
  public boolean tryLevelUp() {
    if (stats[7] >= stats[15] && stats[7] > 0) {
      stats[7] = 0;
      stats[19]++;
      if (stats[19] >= 99) {
        stats[19] = 99;
      }
      setStats(stats[19]);
      return true;
    }
    return false;
  }

  /**
   * On an action frame with a non-empty attack box, queues a hit on every active actor whose class
   * has flag 1, that is alive, not stunned, targetable, and whose body meets this attack box.
   */
  public void pushNearbyActors() {
    getWorldBox(2, boxA);
    if (boxA[0] == boxA[2] || boxA[1] == boxA[3])
      return;
    if (!isActionFrame())
      return;
    for (int i = GameMain.activeHead; i != -1;
         i = GameMain.nextLinks[i]) {
      Actor actor = GameMain.actors[i];
      if ( (ActorTypes.flags[actor.classId] & 1) != 0 &&
          actor.stats[1] > 0 &&
          actor.stunTime <= 0 &&
          actor.targetable &&
          attackHits(actor)) {
        // This actor is flagged once for each victim, and syncAnimFrame runs before copyHitInfo so
        // that the frame copied into hitInfo[1] is current.
        addFlags(1073807360);
        syncAnimFrame();
        actor.addFlags(1082130432);
        actor.copyHitInfo(this);
      }
    }
  }

  /**
   * Tests contact with another actor on each side requested in mask and returns the bits that
   * hold. Bit 4 is this actor's front and bit 8 its back, relative to the facing flag; bit 1 is
   * its top with the actor above and bit 2 its bottom with the actor below. Bit 0x10 tests the
   * overlap even when the two are not closing in.
   */
  public int checkContact(Actor actor, int mask) {
    int result = 0;
    if ( (mask & 0x7) == 0)
      return result;
    actor.getWorldBox(1, boxA);
    getWorldBox(1, boxB);
    boolean allowEdge = (mask & 0x10) != 0;
    if ( (mask & 0x4) == 4) {
      int originA = 0;
      int originB = 2;
      boolean touching = true;
      // When facing right, the front contact needs the other actor at or to the right of this one
      // and the pair closing in; the leading edges are then stretched by one tick of velocity.
      if (!hasFlags(0x80000001)) {
        if ( (actor.velX >= 0 &&
              velX <= 0) ||
            actor.posX < posX)
          touching = false;
        originA = 0;
        originB = 2;
      } else {
        if ( (actor.velX <= 0 &&
              velX >= 0) ||
            actor.posX > posX)
          touching = false;
        originA = 2;
        originB = 0;
      }
      if (allowEdge || touching) {
        if (touching) {
          boxA[originA] += (actor.velX >> 8);
          boxB[originB] += (velX >> 8);
        }
        if (MathUtil.intersects(boxA, boxB))
          result |= 0x4;
        // The shared boxes are shifted back so that the next test starts from the plain world
        // boxes.
        if (touching) {
          boxA[originA] -= (actor.velX >> 8);
          boxB[originB] -= (velX >> 8);
        }
      }
    }
    if ( (mask & 0x8) == 8) {
      int originA = 0;
      int originB = 2;
      boolean touching = true;
      if (!hasFlags(0x80000001)) {
        if ( (actor.velX <= 0 &&
              velX >= 0) ||
            actor.posX > posX)
          touching = false;
        originA = 2;
        originB = 0;
      } else {
        if ( (actor.velX >= 0 &&
              velX <= 0) ||
            actor.posX < posX)
          touching = false;
        originA = 0;
        originB = 2;
      }
      if (allowEdge || touching) {
        if (touching) {
          boxA[originA] += (actor.velX >> 8);
          boxB[originB] += (velX >> 8);
        }
        if (MathUtil.intersects(boxA, boxB))
          result |= 0x8;
        if (touching) {
          boxA[originA] -= (actor.velX >> 8);
          boxB[originB] -= (velX >> 8);
        }
      }
    }
    if ( (mask & 0x1) == 1) {
      // Closing upward needs this actor's vertical centre at or below the other actor's bottom,
      // and some movement that brings them together.
      boolean touching =
          (actor.velY <= 0 &&
           velY >= 0) ? false :
          ( (posY >> 8) +
           (animState.channels[1] +
            animState.channels[3]) /
           2 <
           (actor.posY >> 8) +
           actor.animState.channels[3]) ? false : true;
      if (allowEdge || touching) {
        if (touching) {
          boxA[3] += (actor.velY >> 8);
          boxB[1] += (velY >> 8);
        }
        if (MathUtil.intersects(boxA, boxB))
          result |= 0x1;
        if (touching) {
          boxA[3] -= (actor.velY >> 8);
          boxB[1] -= (velY >> 8);
        }
      }
    }
    if ( (mask & 0x2) == 2) {
      boolean touching =
          (actor.velY >= 0 &&
           velY <= 0) ? false :
          ( (posY >> 8) +
           (animState.channels[3] +
            animState.channels[1]) /
           2 >
           (actor.posY >> 8) +
           actor.animState.channels[1]) ? false : true;
      if (allowEdge || touching) {
        if (touching) {
          boxA[1] += (actor.velY >> 8);
          boxB[3] += (velY >> 8);
        }
        if (MathUtil.intersects(boxA, boxB))
          result |= 0x2;
        if (touching) {
          boxA[1] -= (actor.velY >> 8);
          boxB[3] -= (velY >> 8);
        }
      }
    }
    return result;
  }

  /**
   * 沿移动方向逐格扫描，遇到阻挡时把目标盒截到格子边缘
   */
  public int sweepTiles(short[] src, short[] dest, int origin, int axis) {
    // Tiles are 16 px. colStep and rowStep are -1 or +1 from the direction, and a leading row
    // computed while moving down is one pixel further on.
    int result = 0;
    if (dest[origin] != src[origin] || dest[axis] != src[axis]) {
      // A clamp set by setClamp is applied once: an edge that leaves the bounds is moved onto
      // them, and then the clamp is cleared.
      if (hasClamp) {
        if (dest[origin] < clampBounds[0] || dest[origin] > clampBounds[2]) {
          dest[origin] = clampBounds[origin];
          result |= 0x4;
        }
        if (dest[axis] < clampBounds[1] || dest[axis] > clampBounds[3]) {
          dest[axis] = clampBounds[axis];
          result |= 0x8;
        }
        setClamp(null);
      }
      int laneOffset = axis >> 1;
      int leadCol = src[origin] >> 4;
      int trailCol = src[2 - origin] >> 4;
      int destCol = dest[origin] >> 4;
      int leadRow = (laneOffset + src[axis]) >> 4;
      int trailRow = src[4 - axis] >> 4;
      int destRow = dest[axis] >> 4;
      int colStep = origin - 1;
      int rowStep = axis - 2;
      boolean onLeadCol = leadRow == destRow;
      if (onLeadCol)
        trailCol = leadCol;
      int endCol = destCol + colStep;
      int endRow = destRow + rowStep;
      movingDown = rowStep == 1;
      // Scans the cells between the box's trailing edge and the destination's leading edges. A
      // ledge hit in a leading row clips the vertical edge and shortens the rows for later
      // columns; a wall hit in a leading column clips the horizontal edge and ends the sweep.
      for (int col = trailCol; col != endCol; col += colStep) {
        if (!onLeadCol)
          onLeadCol = col == leadCol;
        boolean onLeadRow = !onLeadCol;
        int row = onLeadCol ? trailRow : leadRow;
        for (; row != endRow; row += rowStep) {
          if (!onLeadRow)
            onLeadRow = row == leadRow;
          int tile = tileCollision(col, row, moveFlags);
          // A slope (0x200) blocks only when moving down, so an actor can rise through slopes.
          if (onLeadRow && ( (tile & 0x8) != 0 || (tile & 0x200) != 0 && rowStep == 1)) {
            result |= 0x8;
            dest[axis] = (short) ( ( (dirOffsetX[axis] + row) << 4) + dirOffsetY[axis]);
            endRow = row + rowStep;
            break;
          }
          if (onLeadCol && (tile & 0x4) != 0) {
            result |= 0x4;
            dest[origin] = (short) ( ( (dirOffsetX[origin] + col) << 4) + dirOffsetY[origin]);
            return result;
          }
        }
      }
    }
    return result;
  }

  /**
   * The signs of dx and dy pick half-planes: a positive dx keeps only actors to the right and a
   * negative one only actors to the left, while 0 keeps both (likewise for dy). Candidates match
   * classID or any class flag in mask, and this actor is skipped.
   */
  public Actor findNearestInDirection(int classID, int mask, int dist, int dx, int dy) {
    int bestDist = dist > 0 ? dist : Integer.MAX_VALUE;
    int minX = 0;
    int minY = 0 ;
    int maxX = 0 ;
    int maxY = 0 ;
    Actor bestTarget = null;
    maxX = dx >= 0 ? Integer.MAX_VALUE : maxX;
    minX = dx <= 0 ? Integer.MIN_VALUE : minX;
    maxY = dy >= 0 ? Integer.MAX_VALUE : maxY;
    minY = dy <= 0 ? Integer.MIN_VALUE : minY;
    int actorIdx = GameMain.activeHead;
    for (; actorIdx >= 0; actorIdx = GameMain.nextLinks[actorIdx]) {
      Actor actor = GameMain.actors[actorIdx];
      if (actor.classId != classID &&
          (ActorTypes.flags[actor.classId] & mask) == 0)
        continue;
      if (actor.activeIndex == activeIndex)
        continue;
      int relX = actor.posX - posX;
      int relY = actor.posY - posY;
      if (relX > minX && relX < maxX && relY > minY && relY < maxY) {
        int dd = MathUtil.distance(relX >> 8, relY >> 8);
        if (dd < bestDist) {
          bestDist = dd;
          bestTarget = actor;
        }
      }
    }
    return bestTarget;
  }

  public void playAnimation(int actionId, int spriteFlags, int index) {
    if (animState != null) {
      animState.addFlags(spriteFlags);
      setActionState(actionId);
      // The index is applied after setActionState.
      if (index != -1)
        animState.sequenceIndex = index;
    }
  }

  /**
   * A null text uses the number itself, so changeHp(-5) adds "-5", which drawPopups then draws
   * with the number images.
   */
  public final void addPopup(int param, String text, byte textId) {
    String label = text == null ? String.valueOf(param) : text;
    popups.addElement(new String[] {
                      label, String.valueOf(0), String.valueOf(textId)});
  }

  /**
   * Fires Assets.effectIds[kind + 16] from the bottom-right corner of the attack box, in world
   * pixels, with the facing-left flag. A box that is a single point fires nothing.
   */
  public void fireProjectile(int index, short arg1) {
    getLocalBox(2, boxA);
    if (boxA[0] == boxA[2] && boxA[1] == boxA[3])
      return;
    int classType = getAnimKind();
    GameMain.bulletManager.fire(Assets.effectIds[classType + 16],
                                         (posX >> 8) + boxA[2], (posY >> 8) + boxA[3],
                                         hasFlags( -2147483647), arg1);
  }

  /**
   * 绘制精灵
   */
  public void draw(Graphics g) {
    if (animState != null) {
      animState.setPosition(posX >> 8, posY >> 8);
      animState.draw(g, null);
      // Popups are drawn in screen coordinates, so the camera offset is subtracted.
      drawPopups(g, (posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY);
      drawPublicAnim(g);
      drawOverlay(g);
    }
  }

  /**
   * Glyph size is a tenth of each number image's width and height. Number popups (text starting
   * with "-") use the image for their style and rise 2 px per frame from 55 px above the actor;
   * other text is kept within the screen width.
   */
  public final void drawPopups(Graphics g, int x, int y) {
    if (popups.size() == 0)
      return;
    int glyphW0 = 0;
    int glyphH0 = 0;
    if (GameMain.numberImages[0] != null) {
      glyphW0 = GameMain.numberImages[0].getWidth() / 10;
      glyphH0 = GameMain.numberImages[0].getHeight() / 10;
    }
    int glyphW1 = 0;
    int glyphH1 = 0;
    if (GameMain.numberImages[1] != null) {
      glyphW1 = GameMain.numberImages[1].getWidth() / 10;
      glyphH1 = GameMain.numberImages[1].getHeight() / 10;
    }

    for (int i = 0; i < popups.size(); i++) {
      String[] entry = (String[]) popups.elementAt(i);
      int rise = Integer.parseInt(entry[1]);
      int style = Integer.parseInt(entry[2]);
      if (entry[0].startsWith("-")) {
        rise++;
        if (style == 0) {
          int halfWidth = String.valueOf(entry[0]).length() * glyphW0 >> 1;
          MathUtil.drawNumber(g, GameMain.numberImages[0], String.valueOf(entry[0]),
                            new int[] {0, x - halfWidth, y - 55 - rise * 2 - glyphH0, halfWidth << 1, glyphH0});
        } else {
          int halfWidth = String.valueOf(entry[0]).length() * glyphW1 >> 1;
          MathUtil.drawNumber(g, GameMain.numberImages[1], String.valueOf(entry[0]),
                            new int[] {0, x - halfWidth, y - 55 - rise * 2 - glyphH1, halfWidth << 1, 10});
        }
      } else {
        if (++rise > 0) {
          if (x - Screen.charWidth * entry[0].length() / 2 < 0)
            x = Screen.charWidth * entry[0].length() / 2;
          if (Screen.charWidth *
              entry[0].length() / 2 + x > Screen.width) {
            x = Screen.width - Screen.charWidth * entry[0].length() / 2;
          }
          MathUtil.drawString(g, entry[0], x, y - 55 - rise * 2, 33, 15979870, 0);
        }
      }
      // Each entry is taken out and put back with its age raised until it reaches 20 frames, then
      // dropped, and i steps back so the next entry is not skipped.
      popups.removeElementAt(i);
      if (rise < 20) {
        entry[1] = String.valueOf(rise);
        entry[2] = String.valueOf(style);
        popups.insertElementAt(entry, i);
      } else {
        i--;
      }
    }

  }

  public void setWord(short offset, int value) {
    if (actorSlot >= 0 && actorSlot >= 0)
      ActorTypes.actorData[ (offset & 0xFF) + ActorTypes.actorOffsets[actorSlot]] = (short) value;
  }

  /**
   * 释放资源
   */
  public void deactivate(boolean flag) {
    // Inactive actors (activeIndex below 0) are ignored. The persisted flag bits are saved to word
    // 2 of the slot record before the actor is unlinked.
    if (this.activeIndex >= 0) {
      addFlags( -2147483520);
      clearFlags( -2147483392);
      addFlags( -2147483646);
      if (flag)
        addFlags( -2147483584);
      this.velX = 0;
      if (this.actorSlot >= 0)
        setWord((short) 2, this.stateFlags & 0x300000FF);
      // The successor is read before deactivateActor runs, so that GameMain.nextSlot can move to
      // it if it pointed at this actor.
      int idx = this.activeIndex;
      int next = GameMain.nextLinks[idx];
      if (GameMain.deactivateActor(this.activeIndex) != null) {
        this.dispose();
        if (GameMain.nextSlot == idx)
          GameMain.nextSlot = next;
      }
      setWord((short) 2, this.stateFlags & 0x300000FF);
    }
  }

  /**
   * box is in pixels. The actor's side edge, chosen by facing, is kept inside box[0] to box[2],
   * but only while it moves toward that limit.
   */
  public void clampToBounds(short[] box) {
    int edgeOffset = getFacing() == 1 ? this.animState.channels[0] : this.animState.channels[2];
    if (this.posX <= (box[0] + Math.abs(edgeOffset)) << 8 && this.velX <= 0) {
      this.posX = (box[0] + Math.abs(edgeOffset)) << 8;
    } else if (this.posX >= (box[2] - Math.abs(edgeOffset)) << 8 && this.velX >= 0)
      this.posX = (box[2] - Math.abs(edgeOffset)) << 8;

  }

  /**
   * 根据包围盒周围的地图格子更新碰撞标志
   */
  public void resolveTiles(short[] box, int direction, int direction2) {
    // box is in world pixels. In the flags set here, blockedRight* refer to the side in the facing
    // direction and blockedLeft* to the side behind. map.tiles is row-major with map.cols tiles
    // per row, and a tile counts as solid when (code & 0x7F) is 10 or more.
    clearCollisionFlags();
    TileMap map = GameMain.mapView.map;
    // A box bottom outside the map's inner rows only sets solidAhead; the top is raised to at
    // least 1 so that the row above it is never negative.
    if (box[3] < map.height - 1 && box[3] >= 1) {
      if (box[1] < 1)
        box[1] = 1;
      // Map borders count as walls: the left border is behind when facing right and ahead when
      // facing left.
      if (box[0] <= 1) {
        if (direction > 0) {
          this.blockedLeft = true;
          this.blockedLeftMid = true;
        } else {
          this.blockedRight = true;
          this.blockedRightMid = true;
          this.blockedRightBottom = true;
        }
      }
      if (box[2] >= map.width - 1) {
        if (direction < 0) {
          this.blockedLeft = true;
          this.blockedLeftMid = true;
        } else {
          this.blockedRight = true;
          this.blockedRightMid = true;
          this.blockedRightBottom = true;
        }
      }
      // Example: box 20,40,35,63 facing right gives columns 1 and 2 and rows 2 and 3; since 63 + 1
      // starts row 4, the feet scan below uses row 4.
      int leftCol = box[0] / 16;
      int rightCol = box[2] / 16;
      int topRow = box[1] / 16;
      int bottomRow = box[3] / 16;
      int centerCol = (box[0] + box[2]) / 32;
      int centerRow = (box[1] + box[3]) / 32;
      int leftOutside = (box[0] - 1) / 16;
      int rightOutside = (box[2] + 1) / 16;
      int aboveRow = (box[1] - 1) / 16;
      int belowRow = (box[3] + 1) / 16;
      int frontCol;
      int backCol;
      int frontOutside;
      int backOutside;
      int edgeOffset;
      if (direction > 0) {
        frontCol = rightCol;
        backCol = leftCol;
        frontOutside = rightOutside;
        backOutside = leftOutside;
        edgeOffset = 16 - 1;
      } else {
        frontCol = leftCol;
        backCol = rightCol;
        frontOutside = leftOutside;
        backOutside = rightOutside;
        edgeOffset = 0;
      }
      int topRowIdx = map.cols * topRow;
      int bottomRowIdx = map.cols * bottomRow;
      byte tile = map.tiles[bottomRowIdx + centerCol];
      // Type 14 under the body centre sets solidAhead and stops here, leaving the other flags
      // cleared.
      if ( (tile & 0x3F) == 14) {
        this.solidAhead = true;
        return;
      }
      int footIdx = bottomRowIdx + frontCol;
      // A type 3 tile at the front foot with a solid tile beyond it offers a step up at the front
      // edge.
      if ( (map.tiles[footIdx] & 0x3F) == 3 && (map.tiles[footIdx + direction] & 0x7F) >= 10) {
        this.stepUpAhead = true;
        this.stepUpX = frontCol * 16 + edgeOffset << 8;
      }
      // 前方外侧一列
      int idx = topRowIdx + frontOutside;
      int row = topRow - 1;
      while (row != bottomRow) {
        row++;
        tile = map.tiles[idx];
        if ( (tile & 0x7F) >= 10) {
          this.blockedRight = true;
          if ( (tile & 0x7F) == 10)
            this.blockedRightMid = true;
          // blockedRightBottom is set when the top row of the front column is solid.
          if (row == topRow)
            this.blockedRightBottom = true;
          if (row == bottomRow)
            this.blockedRightFoot = true;
        }
        idx += map.cols;
      }
      // 前方外侧上半部分的可抓边缘
      idx = frontOutside + topRowIdx;
      row = topRow - 1;
      while (row != centerRow) {
        row++;
        tile = map.tiles[idx];
        if ( (tile & 0x3F) == 11) {
          // A type 11 or 16 tile with open space above it, in the upper half of the front column,
          // gives a grab point one pixel above that tile at the front edge.
          if ( (map.tiles[idx - map.cols] & 0x7F) < 10) {
            this.ledgeGrab = true;
            this.grabX = frontCol * 16 + edgeOffset << 8;
            this.grabY = row * 16 - 1 << 8;
          }
        } else if ( (tile & 0x3F) == 16) {
          if ( (map.tiles[idx - map.cols] & 0x7F) < 10) {
            this.ledgeGrabAlt = true;
            this.grabX = frontCol * 16 + edgeOffset << 8;
            this.grabY = row * 16 - 1 << 8;
          }
        }
        idx += map.cols;
      }
      // 脚下一行
      idx = bottomRowIdx + frontCol;
      // The row below is scanned only when the box bottom is on the last pixel of its tile row;
      // otherwise the bottom row itself is scanned.
      if (belowRow > bottomRow)
        idx += map.cols;
      int col = frontCol + direction;
      if ( (map.tiles[idx] & 0x3F) == 11)
        this.canStepForward = false;
      // col visits frontCol through backCol while idx moves against the facing.
      while (col != backCol) {
        col -= direction;
        tile = map.tiles[idx];
        if ( (tile & 0x3F) == 11) {
          this.edgeBelow = true;
          this.edgeDir = (map.tiles[idx + direction] & 0x3F) < 10 ? -direction : direction;
          this.edgeY = belowRow * 16 - 1 << 8;
          this.edgeX = col * 16 + (this.edgeDir > 0 ? -1 : 16) << 8;
        }
        if ( (tile & 0x3F) == 2) {
          this.ropeBelow = true;
          this.grabX = col * 16 + 8 << 8;
          this.grabY = bottomRow * 16 + 16 - 1 << 8;
        }
        int solid = tile & 0x7F;
        // Type 17 counts as ground only while movingDown, so the actor can pass up through it.
        if (solid >= 10 && solid != 17 || isSlopeTile(tile) || movingDown && solid == 17) {
          this.onGround = true;
          if (solid == 10)
            this.onSolidGround = true;
          if (col == frontCol)
            this.groundFront = true;
          if (col == backCol)
            this.groundBack = true;
          if (col == centerCol)
            this.groundCenter = true;
          if ( (tile & 0x3F) == 14)
            this.solidAhead = true;
        }
        idx -= direction;
      }
      // 后方外侧一列
      idx = topRowIdx + backOutside;
      row = topRow - 1;
      while (row != bottomRow) {
        row++;
        tile = map.tiles[idx];
        if ( (tile & 0x7F) >= 10)
          this.blockedLeft = true;
        if ( (tile & 0x7F) == 10)
          this.blockedLeftMid = true;
        idx += map.cols;
      }
      // 紧邻前方的一列
      idx = topRowIdx + frontCol + direction;
      int aheadRow = topRow - 1;
      while (aheadRow != bottomRow) {
        aheadRow++;
        tile = map.tiles[idx];
        if ( (tile & 0x7F) >= 10)
          this.canStepForward = false;
        idx += map.cols;
      }
      // 头顶一行
      int headIdx = topRowIdx + frontCol;
      int topIdx = topRowIdx + frontCol;
      // The head scan uses the row above only when the box top is the first pixel of its tile row;
      // ropes are searched in the top row.
      if (aboveRow < topRow)
        headIdx -= map.cols;
      col = frontCol + direction;
      while (col != backCol) {
        col -= direction;
        byte headTile = map.tiles[headIdx];
        byte topTile = map.tiles[topIdx];
        if ( (headTile & 0x3F) == 11 && (map.tiles[headIdx + direction] & 0x3F) >= 10 && col != backCol) {
          this.ledgeGrab = true;
          this.grabY = aboveRow * 16 - 1 << 8;
          this.grabX = col * 16 + (direction > 0 ? -1 : 16) << 8;
        }
        if ( (topTile & 0x3F) == 2) {
          this.ropeAbove = true;
          this.grabX = col * 16 + 8 << 8;
          this.grabY = (aheadRow + 1) * 16 - 1 << 8;
        }
        if ( (headTile & 0x7F) >= 10 && (headTile & 0x7F) != 17)
          this.blockedHead = true;
        headIdx -= direction;
        topIdx -= direction;
      }
      // After the loop, headIdx + direction is the back column of the head row; a solid tile there
      // cancels the ledge grab.
      if (this.blockedHead && this.ledgeGrab) {
        if ( (map.tiles[headIdx + direction] & 0x7F) >= 10)
          this.ledgeGrab = false;
      }
    } else {
      this.solidAhead = true;
    }
  }

  /**
   * True when every persisted bit of mask (within 0x300000FF) is set in word 2 of the slot record.
   */
  public boolean hasStoredFlags(int slot, int mask) {
    short stored = ActorTypes.actorData[ActorTypes.actorOffsets[slot] + 2];
    return (stored & (mask & 0x300000FF)) == (mask & 0x300000FF);
  }

  /**
   * Fails if the actor is already active. A slotted actor loads words 0 (class), 2 (flags), 3
   * (state), 5 (script), 7 (animation), 8 and 9 (position) and 14 from its record; unless flag is
   * true, stored flags that include the constant's bits keep it inactive. Slotless actors get a
   * fixed flag set.
   */
  public boolean activate(int index, int slot, boolean flag) {
    if (this.activeIndex >= 0)
      return false;
    this.actorSlot = slot;
    if (this.actorSlot >= 0) {
      this.stateFlags = getStat(2);
      if (!flag && hasFlags( -2147483646)) {
        return false;
      }
      this.classId = getStat(0);
      this.posX = getStat(8) << 8;
      this.posY = getStat(9) << 8;
      this.scriptId = getStat(5);
      this.extraParam = getStat(14);
      this.classSlot = ActorTypes.slotOf[this.classId];
      if (Assert.debug && hasFlags( -2147483640)) {
        if (classSlot > 0 &&
            ActorTypes.animations[classSlot] == null) {
          System.out.println("you are a foolish pig");
          System.out.println("m_classID>>=" + this.classId + "   Animationsi's flag is not seleceted");
        }
      }
      this.animId = getStat(7);
      this.state = getStat(3);
    } else {
      this.stateFlags = -2147483636;
    }
    this.activeIndex = index;
    return true;
  }

  /**
   * 相交检测
   */
  public boolean intersectsAt(int x, int y, short[] box, int range) {
    // box is relative to an actor at fixed-point x, y and is compared with this body box grown by
    // range pixels on each side; a box of zero width gives false.
    if (box[0] == box[2])
      return false;
    copyLocalBox(1, boxA);
    int left = boxA[0];
    int top = boxA[1];
    int right = boxA[2];
    int bottom = boxA[3];
    int offsetX = (x - posX) >> 8;
    int offsetY = (y - posY) >> 8;
    if ( (box[0] + offsetX) <= (right + range) &&
        (box[1] + offsetY) <= (bottom + range) &&
        (offsetX + box[2]) >= (left - range) &&
        (offsetY + box[3]) >= (top - range))
      return true;
    return false;

  }

  /**
   * True when the facing points toward the other actor: at posX 100 facing -1, an actor at 50
   * gives a positive difference and a negative facing, so their xor is negative and the result is
   * true.
   */
  public boolean isFacing(Actor actor) {
    int sgnThis = posX - actor.posX;

    int sgnThat = getFacing();
    return ( (sgnThis ^ sgnThat) < 0);
  }

  /**
   * Moves posX so that the chosen side of dest lies outside the wall tiles it overlaps, and
   * returns true if posX changed. Without src, the top corners of dest pick the scan start and
   * direction.
   */
  public boolean pushOutOfWall(short[] src, short[] dest) {
    short[] copy = new short[4];
    System.arraycopy(dest, 0, copy, 0, 4);
    boolean leftSolid;
    boolean rightSolid;
    short[] probe;
    if (src == null) {
      probe = new short[4];
      leftSolid = (1 << GameMain.mapView.map.tileAt(dest[0] / 16, dest[1] / 16) & wallMask) != 0;
      rightSolid = (1 << GameMain.mapView.map.tileAt(dest[2] / 16, dest[1] / 16) & wallMask) != 0;
      if (leftSolid == rightSolid) {
        probe[0] = probe[2] = (short) ( (dest[0] + dest[2]) / 2);
        probe[1] = probe[3] = (short) ( (dest[1] + dest[3]) / 2);
      } else if (leftSolid) {
        probe[0] = probe[2] = dest[2];
        probe[1] = probe[3] = dest[1];
      } else {
        probe[0] = probe[2] = dest[0];
        probe[1] = probe[3] = dest[1];
      }
    } else {
      rightSolid = false;
      leftSolid = false;
      probe = src;
    }
    int startCol = probe[0] / 16;
    int endCol = (leftSolid && !rightSolid ? dest[0] : dest[2]) / 16;
    int startRow = probe[1] / 16;
    int endRow = dest[3] / 16;
    int step = leftSolid ? -1 : 1;
    int side;
    if (rightSolid) {
      step = 1;
      side = 2;
    } else
      side = 0;
    // The break only leaves the row loop, so each wall column met rewrites the edge and the last
    // column scanned wins.
    for (int i = startCol; i != endCol + step; i += step) {
      for (int j = startRow; j != endRow + 1; j++) {
        if ( (tileCollision(i, j, moveFlags) & 0x4) != 0) {
          dest[side] = (short) ( ( (dirOffsetX[side] + i) << 4) + dirOffsetY[side]);
          break;
        }
      }
    }
    int shift = dest[side] - copy[side];
    if (shift != 0) {
      posX = (shift << 8) + posX;
      return true;
    }
    return false;
  }

  public byte[][] getSlotTables() {
    return new byte[][] {
        defaultSlots, new byte[0]};
  }

  /**
   * Resets motion, timers and per-spawn state. Creates the ActorState once if the class has an
   * animation slot, then starts animation animId and runs one update at once.
   */
  public void init() {
    this.velX = this.velY = 0;
    this.accX = this.accY = 0;
    this.stunTime = 0;
    this.classFlags = ActorTypes.classAnim[this.classId];
    this.elapsed = 0;
    addFlags(1077936128);
    this.startX = this.posX;
    this.startY = this.posY;
    this.completed = false;
    this.linkId = -1;
    this.sliding = false;
    this.scriptedAction = false;
    this.movingDown = false;
    this.extraActive = false;
    this.jumpTriggered = false;
    if (this.animState == null && classSlot != -1) {
      this.animState = new ActorState(ActorTypes.animations[this.classSlot],
                                     this.posX >> 8, this.posY >> 8);
    }
    for (int i = 0; i < this.counters.length; i++) {
      this.counters[i] = 0;
    }
    this.scriptIndex = -1;
    this.targetActor = null;
    popups.removeAllElements();
    setActionState(animId);
    GameStats.rearmEvent(this);
    addFlags(1074266112);
    justSpawned = true;
    update();
  }

  public void setPosition(int x, int y) {
    posX = x << 8;
    posY = y << 8;
  }

  /**
   * Keeps the chosen box edge in place in the world while the animation changes. Example: a bottom
   * channel of 10 before and 16 after moves posY by +10 then -16 px, so posY plus the channel
   * stays the same.
   */
  public void setAnimationAnchored(int animationID, int xEdge, int yEdge) {
    if (xEdge != -1)
      this.posX += (animState.channels[xEdge] << 8);
    if (yEdge != -1)
      this.posY += (animState.channels[yEdge] << 8);
    setActionState(animationID);
    if (xEdge != -1)
      this.posX -= (animState.channels[xEdge] << 8);
    if (yEdge != -1)
      this.posY -= (animState.channels[yEdge] << 8);
  }

  /**
   * boxId 1 selects the body box (boxes 0..3), and any other value the second box (4..7). The
   * result is in world pixels.
   */
  public void getWorldBox(int boxId, short[] box) {
    int begin = boxId == 1 ? 0 : 4;
    System.arraycopy(animState.channels, begin, box, 0, 4);
    MathUtil.offsetBox(box, posX >> 8, posY >> 8);
  }

  public void drawOverlay(Graphics g) {
  }

  /**
   * null disables the clamp and resets the bounds to the whole short range; a box enables it until
   * the next sweepTiles that moves.
   */
  public void setClamp(short[] pos) {
    if (pos == null) {
      this.clampBounds[0] = -32767;
      this.clampBounds[1] = -32767;
      this.clampBounds[2] = 32767;
      this.clampBounds[3] = 32767;
      this.hasClamp = false;
    } else {
      System.arraycopy(pos, 0, this.clampBounds, 0, 4);
      this.hasClamp = true;
    }
  }

  /**
   * True only when all bits of mask are set; a mask that is 0 after stripping always gives true.
   */
  public boolean hasFlags(int mask) {
    mask &= 1073741823;
    return (this.stateFlags & mask) == mask;
  }

  /**
   * 检测是否与目标有接触
   */
  public boolean overlaps(Actor actor) {
    getWorldBox(0x1, boxA);
    actor.getWorldBox(0x1, boxB);
    if (MathUtil.intersects(boxA, boxB))
      return true;
    return false;
  }

  /**
   * Returns 4 for a wall tile type, 8 for a ledge type and 0x200 for a slope type.
   */
  public int tileCollision(int col, int row, int mask) {

    int tileBit = 1 << GameMain.mapView.map.tileAt(col, row);
    int flags = 0;
    if ( (wallMask & tileBit) != 0)
      flags |= 0x4;
    if ( (ledgeMask & tileBit) != 0)
      flags |= 0x8;
    if ( (tileBit & slopeMask) != 0)
      flags |= 0x200;

    return flags;
  }

  /**
   * A negative slot reads as 0.
   */
  public short readWord(int offset, int slot) {
    return slot < 0 ? 0 :
        ActorTypes.actorData[ (offset & 0xFF) + ActorTypes.actorOffsets[slot]];
  }

  /**
   * A direction of 0 leaves the facing unchanged.
   */
  public void setDirection(int direction) {
    if (direction < 0) {
      addFlags( -2147483647);
      if (this.animState != null)
        this.animState.setPhase( -1);
    } else if (direction > 0) {
      clearFlags( -2147483647);
      if (this.animState != null)
        this.animState.setPhase(1);
    }
  }

  public void getLocalBox(int boxId, short[] box) {
    int begin = boxId == 1 ? 0 : 4;
    System.arraycopy(animState.channels, begin, box, 0, 4);
  }

  /**
   * The public animation is dropped once GameMain.drawSpriteOnce reports it finished.
   */
  public final void drawPublicAnim(Graphics g) {
    if (publicAnim != null)
      if (GameMain.drawSpriteOnce(g, publicAnim)) {
        publicAnim = null;
        publicAnimIndex = -1;
      }
  }

  public void storeBox(short[] pos) {
    setWord((short) 10, pos[0]);
    setWord((short) 11, pos[1]);
    setWord((short) 12, pos[2]);
    setWord((short) 13, pos[3]);
  }

  /**
   * Returns false when the rest of the tick must be skipped: in GameMain state 2, when an event
   * script has started, when the flags of the constant are set, or while a path walk is running
   * after the first tick.
   */
  public boolean update() {
    if (GameMain.state == 2) {
      return false;
    }
    tickStun();
    // Event scripts start only outside GameMain states 15 to 19 and while no scripted action or
    // slide is running.
    if (GameMain.state != 16 && GameMain.state != 19 && GameMain.state != 15 && GameMain.state != 17 && GameMain.state != 18 && GameStats.scriptedActionCount == 0 && GameStats.scriptedMoveCount == 0) {
      if (checkScript()) {
        return false;
      }
    }
    if (hasFlags( -2147483616)) {
      return false;
    }
    applyQueuedHit();
    if (stepEnabled) {
      if (stepPathWalk() && !justSpawned) {
        return false;
      }
    }
    if (isActionFrame()) {
      if (isAnimActive()) {
        applyWalkSpeed();
      }
    }
    return true;
  }

  /**
   * Tests this actor's attack box (box 2) against the other actor's body box; null gives false.
   */
  public boolean attackHits(Actor actor) {
    if (actor != null) {
      getWorldBox(2, boxA);
      actor.getWorldBox(1, boxB);
      if (MathUtil.intersects(boxA, boxB))
        return true;
    }
    return false;
  }

  /**
   * Maps 1 to 1 and every other value to -1.
   */
  public int toDirection(int direction) {
    switch (direction) {
      case 1:
        return 1;
    }
    return -1;
  }

  /**
   * Takes a point in pixels and returns the ground surface y in pixels below or at it, or -1.
   * Slope hits also set direction bits in collisionResult.
   */
  public int findGroundY(int px, int py) {
    int originTx = px >> 4;
    int currentTy = py >> 4;
    int tile = GameMain.mapView.map.tileAt(originTx, currentTy);
    int tileBit = 1 << tile;
    // 5104 selects the ground tile types. If the row at py has none, the row of py + 1 is tried,
    // so a point one pixel above a surface still finds it.
    if ( (tileBit & 5104) == 0) {
      currentTy = (py + 1) >> 4;
      tile = GameMain.mapView.map.tileAt(originTx, currentTy);
      tileBit = 1 << tile;
      if ( (tileBit & 5104) == 0) {
        return -1;
      }
    } else if ( (tileBit & 128) != 0) {
      currentTy--;
      tile = GameMain.mapView.map.tileAt(originTx, currentTy);
      tileBit = 1 << tile;
      if ( (tileBit & 5104) == 0) {
        currentTy++;
        tile = GameMain.mapView.map.tileAt(originTx, currentTy);
        tileBit = 1 << tile;
      }
    }
    int surfaceY = currentTy << 4;
    // Tiles 4..6 rise one pixel per three, tiles 8..9 one per two, and tile 12 one per one.
    // TileMap.flipFlags bit 0x80 picks which way the slope rises, and the choice is recorded as
    // 0x80 or 0x40. Example: tile 4 in row 2 with px & 15 = 8 and bit 0x80 clear gives 48 -
    // (8+32)/3 = 35.
    if ( (tileBit & 4976) != 0) {
      int offsetY = px & 0xF;
      if ( (TileMap.flipFlags & 0x80) == 0) {
        collisionResult |= 0x40;
        offsetY = 16 - offsetY;
      } else {
        collisionResult |= 0x80;
      }
      if ( (tileBit & 112) != 0)
        surfaceY = ( (currentTy + 1) << 4) -
            ( (offsetY + (6 - tile << 4)) / 3);
      else if ( (tileBit & 768) != 0) {
        collisionResult |= 0x100;
        surfaceY = ( (currentTy + 1) << 4) -
            ( (offsetY + (9 - tile << 4)) / 2);
      } else
        surfaceY = ( (currentTy + 1) << 4) - offsetY;
    }

    return surfaceY;

  }

  /**
   * Activates and initialises the actor for targetID if it has no active slot yet; returns null if
   * that fails.
   */
  public Actor getLinkedActor(int targetID, boolean linked) {
    if (GameMain.actorSlots[targetID] < 0) {
      Actor actor = GameMain.activateActor(targetID, linked);
      if (actor != null) {
        actor.init();
      }
      else
        return null;
    }
    return GameMain.actors[GameMain.actorSlots[targetID]];
  }

  public void copyLocalBox(int boxId, short[] pos) {
    int begin = boxId == 1 ? 0 : 4;
    System.arraycopy(animState.channels, begin, pos, 0, 4);
  }

  public boolean touches(Actor actor) {
    if (actor != null) {
      getWorldBox(1, boxA);
      actor.getWorldBox(1, boxB);
      if (MathUtil.intersects(boxA, boxB))
        return true;
    }
    return false;
  }

  /**
   * The two top bits are stripped, so the negative constants used across the class set only their
   * low bits.
   */
  public void addFlags(int flags) {
    flags &= 1073741823;
    this.stateFlags |= flags;
  }

  /**
   * hitInfo layout as read by applyQueuedHit: [0] animation to play, [1] frame, [2] push in pixels
   * already signed by the source facing, [3] damage (anim kind plus source stats[5]), [4] source
   * facing, used as speedOverride.
   */
  public void copyHitInfo(Actor source) {
    for (int i = 0; i < hitInfo.length; i++)
      hitInfo[i] = 255;
    hitInfo[0] = source.getAnimFrame();
    hitInfo[1] = source.getFrameOffset();
    hitInfo[2] = source.getFrameSpeed() * source.getFacing();
    hitInfo[3] = source.getAnimKind() + source.stats[5];
    hitInfo[4] = source.getFacing();
  }

  /**
   * targetX, targetY and speed are fixed point, and the method returns true once the pixel parts
   * match. It moves at most speed per call without passing the target: 10 px away at speed 256
   * moves 1 px.
   */
  public boolean moveTowards(int targetX, int targetY, int speed) {
    int distance = MathUtil.distance(targetX - posX, targetY - posY);
    int absSpeed = Math.abs(speed);
    if (absSpeed > distance)
      absSpeed = distance;
    if (absSpeed == 0) {
      if (posX == targetX && posY == targetY)
        return true;
      else
        return false;
    }
    if (distance >> 8 == 0)
      return true;
    int nx = (targetX - posX >> 8) * absSpeed / (distance >> 8);
    int ny = absSpeed * (targetY - posY >> 8) / (distance >> 8);

    // An axis whose step rounds to 0 snaps straight to the target.
    if (nx == 0)
      posX = targetX;
    if (ny == 0)
      posY = targetY;
    nx += posX;
    ny += posY;
    // A step that would cross the target is cut to land on it.
    if (posX <= targetX != nx <= targetX)
      nx = targetX;

    if (posY <= targetY != ny <= targetY)
      ny = targetY;

    posX = nx;
    posY = ny;
    return nx >> 8 == targetX >> 8 && ny >> 8 == targetY >> 8;
  }

  public void clearFlags(int mask) {
    this.stateFlags &= ~ (mask & 1073741823);
  }

  public boolean isTarget(Actor actor) {
    return targetActor == null ? false : targetActor.equals(actor);
  }

  /**
   * Tests a flag of the class table, not of stateFlags.
   */
  public boolean hasFlagAt(int code) {
    return (ActorTypes.flags[this.classId] & code) != 0;
  }

  /**
   * Tests the other actor's body against the box stored in words 10 to 13 of this actor's slot.
   */
  public boolean overlapsSpawnBox(Actor actor) {
    actor.getWorldBox(1, boxA);
    copyBoxes(actorSlot, boxB);
    return MathUtil.intersects(boxA, boxB);
  }

  /**
   * A slotless actor reads from the record of its linkId, and 0 when that is negative too.
   */
  public short getStat(int offset) {
    return actorSlot < 0 ? readWord(offset, linkId) :
        ActorTypes.actorData[ (offset & 0xFF) + ActorTypes.actorOffsets[actorSlot]];
  }

  /**
   * An actor in the running scripted turn group is not released, nor one whose flags of the
   * constant are set.
   */
  public boolean tryRelease() {
    if (this.activeIndex < 0)
      return false;
    if (GameMain.turnGroup >= 0 && scriptIndex >= 0)
      return false;
    if (! (hasFlags( -2147483392))) {
      this.activeIndex = -1;
      return true;
    }
    return false;
  }

  /**
   * 碰撞检测
   */
  public boolean overlapsTarget(Actor target) {
    // Snaps this actor against target's body box and records which side touches. Any non-null
    // target returns true, even with no contact, so callers must read the contact fields.
    if (target == null) {
      return false;
    }
    this.contactLeft = -1;
    this.contactRight = -1;
    this.contactTop = -1;
    this.contactBottom = -1;
    int cy = (posY - target.posY) >> 8;
    target.copyLocalBox(1, boxA);
    short aBox[] = boxA;

    // Falling with sideMask 2 lands on the target: posY is placed at its top and all motion stops.
    // Rising with sideMask 1 places it at the target's bottom and reverses velY.
    if (velY > 0) {
      if ( (sideMask & 2) != 0) {
        posY = target.posY + (aBox[1] << 8);
        this.contactBottom = 10;
        this.stepX = 0;
        this.velX = 0;
        this.stepY = 0;
        this.velY = 0;
        this.accY = 0;
        return true;
      }
    } else if (velY < 0) {
      if ( (sideMask & 1) != 0) {
        posY = target.posY + (aBox[3] << 8);
        this.velY = this.stepY = -this.velY;
        this.contactTop = 10;
        return true;
      }
    } else {
      // At rest, contact needs this actor's bottom exactly on the target's top, or its top exactly
      // on the target's bottom.
      if (animState.channels[3] + cy == aBox[1]) {
        this.contactBottom = 10;
        return true;
      }
      if (cy + animState.channels[1] ==
          aBox[3]) {
        this.contactTop = 10;
        return true;
      }
    }
    if ( (sideMask & 4) != 0) {
      if (hasFlags( -2147483647)) {
        this.contactLeft = 10;
      } else {
        this.contactRight = 10;
      }
      // The box is pushed to sit one pixel outside the target's opposite edge. Horizontal motion
      // stops unless targetActor's class has flag 16.
      if (this.contactLeft == 10) {
        this.posX = target.posX +
            ( (target.animState.channels[2] -
               animState.channels[0]) << 8);
        this.posX += 256;
        if (targetActor != null &&
            !targetActor.hasFlagAt(16))
          this.stepX = this.velX = 0;
      } else if (this.contactRight == 10) {
        this.posX = target.posX +
            ( (target.animState.channels[0] -
               animState.channels[2]) << 8);
        this.posX -= 256;
        if (targetActor != null &&
            !targetActor.hasFlagAt(16))
          this.stepX = this.velX = 0;
      }
    } else if ( (sideMask & 8) != 0) {
      if (!hasFlags( -2147483647)) {
        this.contactLeft = 10;
      } else {
        this.contactRight = 10;
      }
      if (this.contactLeft == 10) {
        this.posX = target.posX +
            ( (target.animState.channels[2] -
               animState.channels[0]) << 8);
        this.posX += 256;
        if (targetActor != null &&
            !targetActor.hasFlagAt(16))
          this.stepX = this.velX = 0;
      } else if (this.contactRight == 10) {
        this.posX = target.posX +
            ( (target.animState.channels[0] -
               animState.channels[2]) << 8);
        this.posX -= 256;
        if (targetActor != null &&
            !targetActor.hasFlagAt(16))
          this.stepX = this.velX = 0;
      }
    }
    return true;
  }

  /**
   * Drops this actor as the player's target and frees its ActorState; animState is null
   * afterwards.
   */
  public void dispose() {
    if (this.targetActor != null) {
      this.targetActor = null;
    }
    if (GameMain.player.targetActor == this) {
      GameMain.player.targetActor = null;
    }
    if (animState != null) {
      animState.dispose();
      animState = null;
    }
  }

  public void setPosX(int x) {
    this.posX = x;
  }

  public int getFacing() {
    return hasFlags( -2147483647) ? -1 : 1;
  }

  /**
   * -1 is ignored. The new state is saved to word 3 of the slot record, sprite flags 1 to 8 are
   * cleared, and action 4 calls the tryAttack hook.
   */
  public boolean setAction(int actionID) {
    if (actionID == -1) {
      return false;
    }
    setWord((short) 3, actionID);
    this.previousState = this.state;
    this.state = actionID;
    animState.clearFlags(15);
    recordStates( (short) this.previousState, (short) this.state);
    this.elapsed = 0;
    if (actionID == 4) {
      tryAttack();
      addFlags(1075838976);
    }
    return true;
  }

  /**
   * Motion bytes are signed whole pixels per tick: a byte of 3 gives velX 768, or -768 when facing
   * left.
   */
  public void loadVelocity() {
    byte[] byteSegment = animState.getMotionBytes();
    this.velX = byteSegment[0] << 8;
    this.velY = byteSegment[1] << 8;
    this.accX = byteSegment[2] << 8;
    this.accY = byteSegment[3] << 8;
    if (hasFlags( -2147483647)) {
      this.velX = -this.velX;
      this.accX = -this.accX;
    }
  }

  /**
   * Without an ActorState, only animId is set. Velocity is loaded only if the flags of the
   * constant were already set; the call then sets them, so later calls always load it.
   */
  public void setActionState(int actionId) {
    animId = actionId;
    if (animState == null) {
      System.out.println("actorID>>>" + actorSlot + ">>>>的动画数据为null");
      return;
    }
    this.animState.setPhase(getFacing());
    this.animState.setPosition(posX >> 8, posY >> 8);
    this.animState.setActionId(actionId);
    if (hasFlags(0x40400000))
      loadVelocity();
    addFlags(0x40400000);
    speedOverride = 0;
  }

  /**
   * While paused, speeds are divided by 3 with integer truncation: 512 gives 170.
   */
  public int scaleSpeed(int i) {
    return ScreenEffects.paused ? i / 3 : i;
  }

  public void updateFrameInternal() {
    if (animState != null) {
      animState.advance();
    }
  }

  /**
   * When linkID has no active actor, gets one from GameMain and stores a box built by
   * MathUtil.subtractBoxes from linkID's record box and this actor's record box, then rebuilds
   * that actor's mask.
   */
  public Actor spawnRelative(int linkID) {
    if (GameMain.actorSlots[linkID] < 0) {
      Actor actor = GameMain.getActor(linkID);
      copyBoxes(linkID, boxA);
      copyBoxes(actorSlot, boxB);
      MathUtil.subtractBoxes(boxA, boxB);
      actor.storeBox(boxA);
      GameMain.actorMasks[actor.actorSlot] = GameMain.buildMask(boxA);
    }
    return GameMain.actors[GameMain.actorSlots[linkID]];
  }

  /**
   * Only in GameMain state 4 with nothing scripted running, the player's body touching this
   * actor's stored box triggers it.
   */
  public void checkHeroTouch() {
    if (GameMain.state == 4 && GameStats.scriptedMoveCount == 0 &&
        GameStats.scriptedActionCount == 0) {
      if (overlapsSpawnBox(GameMain.player))
        trigger();
    }
  }

  /**
   * Only while the player is alive: another turn actor leaves its script and is deactivated, then
   * this actor is marked, the mark persisted, and it becomes the turn actor with turnStep -1.
   */
  public void trigger() {
    if (GameMain.player.stats[1] > 0) {
      if (GameMain.turnActor != null && GameMain.turnActor != this) {
        GameMain.turnActor.scriptIndex =
            -1;
        GameMain.turnActor.deactivate(false);
      }
      addFlags( -2147483646);
      if (actorSlot >= 0)
        setWord((short) 2,
            stateFlags & 0x300000FF);
      GameMain.turnGroup = GameMain.findGroup(actorSlot);
      GameMain.turnActorId = actorSlot;
      GameMain.turnActor = this;
      GameMain.turnStep = -1;
    }
  }

  /**
   * Loads public animation variant 0 when the index changes; the same index does nothing.
   */
  public final void setPublicAnim(int index) {
    if (this.publicAnimIndex != index) {
      this.publicAnimIndex = index;
      loadPublicAnim(0);
    }
  }

  /**
   * 按脚本数据推进当前帧（每条记录 9 字节）
   */
  public void runScript() {
    // Each 9-byte record holds the turn in bytes 0 and 1, the action in byte 2, x in bytes 4 and
    // 5, y in bytes 6 and 7, and flags in byte 8.
    byte[] records = ActorTypes.actions[GameMain.turnGroup][scriptIndex];
    int recordCount = records.length / 9;
    int index;
    // frameIndex walks back or forward to the record whose turn matches turnStep, so the records
    // must be sorted by turn.
    while (true) {
      index = frameIndex * 9;
      byte recordFlags = records[index + 8];
      if (GameMain.turnStep ==
          MathUtil.toShort(records[index], records[index + 1])) {
        // A turn step lasts 3 ticks, so the record is applied only on the first tick of its step.
        if (GameMain.turnTick % 3 == 0) {
          if ( (recordFlags & 2) == 2) {
            clearFlags( -2147483640);
          } else {
            addFlags( -2147483640);
          }
          if ( (recordFlags & 1) == 1) {
            addFlags( -2147483647);
          } else {
            clearFlags( -2147483647);
          }
          if ( (recordFlags & 8) == 8) {
            this.scriptIndex = -1;
            return;
          }
          if ( (recordFlags & 4) == 4 &&
              actorSlot != GameMain.turnActorId) {
            this.scriptIndex = -1;
            deactivate(false);
            return;
          }
          int actionID = records[index + 2] & 0xFF;
          posX = MathUtil.toShort(records[index + 4], records[index + 4 + 1]) << 8;
          posY = MathUtil.toShort(records[index + 6], records[index + 6 + 1]) << 8;
          // Actors of class id 2 also drive global effects from their action: pause, screen mode
          // and score display.
          if (ActorTypes.classIds[classId] == 2) {
            if (actionID == 1) {
              ScreenEffects.setPaused(true);
            } else if (actionID == 2) {
              ScreenEffects.setPaused(false);
            }
            if (actionID == 9) {
              ScreenEffects.setMode(1);
            } else if (actionID == 10) {
              ScreenEffects.setMode(2);
            } else if (actionID == 11) {
              ScreenEffects.setMode(0);
            } else if (actionID == 12) {
              GameMain.showingScore = false;
            } else if (actionID == 13) {
              GameMain.showingScore = true;
            } else if (classSlot == 3) {
              GameMain.endMapTurn();
            }
          }

          setActionState(actionID);
        }
        break;
      }
      // Searching stops once turnStep is past the last record (compared unsigned) or lies between
      // this record and the next one.
      if (GameMain.turnStep > (MathUtil.toShort(records[records.length - 9],
          records[records.length - 9 + 1]) & 0xFFFF)
          || GameMain.turnStep > MathUtil.toShort(records[index], records[index + 1])
          && GameMain.turnStep < MathUtil.toShort(records[index + 9], records[index + 1 + 9])) {
        break;
      }
      if (GameMain.turnStep <
          MathUtil.toShort(records[index], records[index + 1])) {
        frameIndex--;
        // Before the first record, the flags of the constant are cleared and the search stays on
        // record 0.
        if (frameIndex < 0) {
          clearFlags( -2147483640);
          frameIndex = 0;
          return;
        }
        continue;
      }
      if (GameMain.turnStep >=
          MathUtil.toShort(records[index + 9], records[index + 1 + 9])) {
        frameIndex++;
      }
    }
    // With no motion, the position is interpolated between this record and the next. Records at
    // steps 2 (x 10) and 4 (x 40) with turnTick 9 give span 6, 3 ticks in, and x = 10 + 30 * 3 / 6
    // = 25.
    if (velX == 0 && velY == 0 && accX == 0 && accY == 0) {
      if (frameIndex < recordCount - 1) {
        short x0 = MathUtil.toShort(records[index + 4], records[index + 4 + 1]);
        short y0 = MathUtil.toShort(records[index + 6], records[index + 6 + 1]);
        short x1 = MathUtil.toShort(records[index + 4 + 9], records[index + 4 + 9 + 1]);
        short y1 = MathUtil.toShort(records[index + 6 + 9], records[index + 6 + 9 + 1]);
        int tickSpan = (MathUtil.toShort(records[index + 9], records[index + 1 + 9]) -
                        MathUtil.toShort(records[index], records[index + 1])) * 3;
        int ticksIn = GameMain.turnTick - MathUtil.toShort(records[index], records[index + 1]) * 3;
        posX = x0 + (x1 - x0) * ticksIn / tickSpan << 8;
        posY = ticksIn * (y1 - y0) / tickSpan + y0 << 8;
      }
    } else {
      velX += scaleSpeed(accX);
      velY += scaleSpeed(accY);
      posX += scaleSpeed(velX);
      posY += scaleSpeed(velY);
    }

  }

  /**
   * 公共动画
   */
  public final void loadPublicAnim(int i) {
    // Variants 0 to 3 pick an ActorTypes public animation and 4 or 5 none. An existing publicAnim
    // is kept; a new one is placed over the body centre, 20 px above the top.
    if (this.publicAnimIndex == -1) {
      return;
    }
    int publicAnimId = -1;
    switch (i) {
      case 0:
        publicAnimId = ActorTypes.publicAnimA;
        break;
      case 1:
        publicAnimId = ActorTypes.publicAnimB;
        break;
      case 2:
        publicAnimId = ActorTypes.publicAnimC;
        break;
      case 3:
        publicAnimId = ActorTypes.publicAnimD;
        break;
      case 4:
        publicAnimId = -1;
        break;
      case 5:
        publicAnimId = -1;
        break;
    }
    if (publicAnimId < 0 ||
        publicAnimId > ActorTypes.animations.length) {
      System.out.println(
          ">>公共动画绘制(): Public AnimationID=" +
          publicAnimId +
          ", 请检测公共动画的设置是否正确！！！！！");
    }
    if (this.publicAnim == null) {
      this.publicAnim = new ActorState(ActorTypes.animations[publicAnimId],
                                      (this.posX >> 8) +
                                      (this.animState.channels[0] + this.animState.channels[2]) /
                                      2, (this.posY >> 8) + this.animState.channels[1] - 20, this.publicAnimIndex);
    }
  }

  /**
   * Returns true only if ready is set once tryStartEvent has run.
   */
  public final boolean checkScript() {
    if (scriptId > -1 && !ready && !GameStats.pausedFlag) {
      GameStats.tryStartEvent(this);
      // The recorded states are cleared each time an event start is attempted.
      clearRecordedStates();
      if (ready) {
        return true;
      }
    }
    return false;
  }

  /**
   * Refused while stunned or dead. The hurt flag is added unless hurtLocked, and true means the
   * damage was applied.
   */
  public boolean takeHit(int count) {
    if (stunTime <= 0 && this.stats[1] > 0) {
      changeHp(-count);
      if (!this.hurtLocked)
        this.addFlags(1074790400);
      return true;
    }
    return false;
  }

  public void updateCamera() {
    // Each of the two offset bytes comes from sceneFlags when it is non-zero, else from
    // fallbackFlags; the mode bits above 0xFFFFFF come only from sceneFlags.
    int camFlags = sceneFlags & ~0xFFFFFF
        | ( (sceneFlags & 0xFF) != 0 ? sceneFlags : fallbackFlags) & 0xFF
        | ( (sceneFlags & 0xFF00) != 0 ? sceneFlags : fallbackFlags) & 0xFF00;
    // A vertical byte of 8 centres the actor; a byte of 10 puts the focus 2 * tilesY pixels above
    // it.
    if ( (camFlags & 0x10000000) == 0 && (camFlags & 0x40000000) == 0)
      camY = (posY >> 8) - ( (camFlags & 0xFF) - 8) * ScreenTiles.tilesY;
    else if ( (camFlags & 0x20000000) != 0)
      camY = Camera.focusY;
    // The horizontal offset is (byte - 8) * tilesX, mirrored for a left-facing actor unless the
    // scene set it.
    int offsetX = ( (camFlags & 0xFF00) - 2048 >>
                      8) * ScreenTiles.tilesX;
    if (getFacing() == -1 && (sceneFlags & 0xFF00) == 0)
      offsetX = -offsetX;
    int focusX = (posX >> 8) - offsetX;
    // Mode 0x2000000 fixes x at cameraX, 0x4000000 fixes y at cameraY and 0x8000000 fixes both;
    // the x modes also keep the actor within reach of the focus.
    if ( (camFlags & 0x2000000) != 0) {
      focusX = cameraX;
      clampCameraX();
    }
    else if ( (camFlags & 0x4000000) != 0)
      camY = cameraY;
    else if ( (camFlags & 0x8000000) != 0) {
      focusX = cameraX;
      camY = cameraY;
      clampCameraX();
    }
    if ( (camFlags & 0x40000000) != 0) {
      focusX = Camera.focusX;
      camY = Camera.focusY;
    }
    Camera.setFocus(focusX, camY);
    // With no mode bit set, sceneFlags is cleared, so a plain offset lasts for one call.
    if ( (camFlags & 0x2000000) == 0 &&
        (camFlags & 0x4000000) == 0 &&
        (camFlags & 0x8000000) == 0 &&
        (camFlags & 0x10000000) == 0 &&
        (camFlags & 0x40000000) == 0 &&
        (camFlags & 0x20000000) == 0)
      sceneFlags = 0;
  }

  /**
   * 血条的更新
   */
  public boolean changeHp(int amount) {
    // Damage is refused while dead or stunned and returns false; every other call returns true,
    // including 0. Damage of 12 or more uses popup style 1. The kill bonus of stats[5]*10 is paid
    // only to an actor with a slot whose stored flag 0x80 is clear.
    if (amount < 0) {
      if (this.stats[1] <= 0 || this.stunTime > 0) {
        return false;
      }
      if (Math.abs(amount) >= 12) {
        addPopup(amount, null, (byte) 1);
      }
      else if (amount != 0) {
        addPopup(amount, null, (byte) 0);
      }
      this.stats[1] =
          (short) (this.stats[1] + amount);
      if (this.stats[1] <= 0) {
        // The stored flags checked here use the constant's persisted bits.
        if (hasFlagAt(1) && this.actorSlot >= 0 && !hasStoredFlags(this.actorSlot, -2147483520)) {
          short type = ActorTypes.actorData[ActorTypes.actorOffsets[this.actorSlot] + 0];
          short kind = ActorTypes.classIds[type];
          if (kind == 52 || kind == 201) {
            PlayerCharacter.score += this.stats[5] * 10;
          }
        }
        this.addFlags(1074790400);
      }
      clampHp();
      return true;

    }
    else if (amount > 0) {
      addPopup(amount, "生命+" + amount, (byte) 1);
      this.stats[1] =
          (short) (this.stats[1] + amount);
      clampHp();
      return true;
    }
    return true;
  }

  /**
   * Keeps the actor's edge within 120 px of Camera.focusX on either side (a 240 px span) and
   * stops horizontal motion at the limit.
   */
  public void clampCameraX() {

    int edgeOffset = getFacing() == 1 ? this.animState.channels[0] : this.animState.channels[2];
    if (this.posX <= (Camera.focusX - 120 + Math.abs(edgeOffset)) << 8 && this.velX <= 0) {
      this.posX = (Camera.focusX - 120 + Math.abs(edgeOffset)) << 8;
      this.accX = this.velX = 0;
    }
    else if (this.posX >= (Camera.focusX + 120 - Math.abs(edgeOffset)) << 8 && this.velX >= 0){
      this.posX = (Camera.focusX + 120 - Math.abs(edgeOffset)) << 8;
      this.accX = this.velX = 0;
    }

  }

  /**
   * Hp and max hp are always 400. At level 5: the second gauge is 140, stats[5] 15, stats[6] 26
   * and the experience threshold 160.
   */
  public void setStats(int level) {
    this.stats[1] = this.stats[2] = statForLevel(0, level); //hp
    this.stats[3] = this.stats[4] = statForLevel(1, level);
    this.stats[5] = statForLevel(2, level);
    this.stats[6] = statForLevel(3, level);
    this.stats[19] = (short) level;
    this.stats[15] = statForLevel(4, level); //经验值
  }

  public void tickStun() {
    this.stunTime--;
    if (this.stunTime <= 0) {
      this.stunTime = 0;
    }
  }

  /**
   * Only condition 0 is defined; any other gives false.
   */
  public boolean checkCondition(int condition) {
    switch (condition) {
      case 0:
        if (this.stats[1] <= hpThreshold) {
          return true;
        }

    }
    return false;
  }

  public void resetMovement() {
    this.moveFlags = 0;
    this.moveOffsetX = 0;
    this.moveOffsetY = 0;
    this.collisionResult = 0;
    setClamp(null);
  }

  /**
   * Spawns a copy of template slotRefs[i] once condition 0 holds, then clears the entry so it
   * fires only once.
   */
  public void activateSlot(int i) {
    if (this.slotRefs[i] >= 0 && checkCondition(0)) {
      spawn(this.slotRefs[i], -1, -1, false);
      this.slotRefs[i] = -1;
    }
  }

  /**
   * With moveFlags 0x1000000, the sweep result is checked against the tiles by resolveTiles using
   * the box moved by the scaled step; otherwise velocity is used without collision. The one-tick
   * offsets are cleared at the end.
   */
  public void updateMovement() {
    if ( (moveFlags & 0x1000000) != 0) {
      computeMovement();
      getWorldBox(1, boxA);
      if (stepX != 0) {
        boxA[0] += scaleSpeed(stepX) >> 8;
        boxA[2] += scaleSpeed(stepX) >> 8;
      }
      if (stepY != 0) {
        boxA[1] += scaleSpeed(stepY) >> 8;
        boxA[3] += scaleSpeed(stepY) >> 8;
      }
      resolveTiles(boxA, getFacing(), 0);
    } else {
      collisionResult = 0;
      stepX = scaleSpeed(velX);
      stepY = scaleSpeed(velY);
    }
    applyMovement();
    onTick();

    moveOffsetX = 0;
    moveOffsetY = 0;
  }

  public void applyMovement() {
    // moveFlags 0x20 freezes position and velocity, but the step is cleared either way.
    if ( (moveFlags & 0x20) == 0) {
      posX += scaleSpeed(stepX);
      posY += scaleSpeed(stepY);
      velX += scaleSpeed(accX);
      velY += scaleSpeed(accY);
    }
    stepY = 0;
    stepX = 0;
  }

  /**
   * Returns true on every i-th call: with i 3, calls give false, false, true, then repeat.
   */
  public boolean tickEvery(int i) {
    if (tickCount < 0) {
      tickCount = 0;
    }
    if (++tickCount < i) {
      return false;
    }
    tickCount = 0;
    return true;
  }

  public void moveByVelocity() {
    posX += scaleSpeed(velX);
    posY += scaleSpeed(velY);
    velX += scaleSpeed(accX);
    velY += scaleSpeed(accY);
  }

  /**
   * Runs one movement pass with a 100 px per tick downward velocity, then sets velY back to 0.
   */
  public void knockback() {
    velY = 100 << 8;
    updateMovement();
    velY = 0;
  }

  /**
   * Mirrors the boxes and the facing. posX shifts by left + right so the body stays in place:
   * channels -6 and 10 become -10 and 6, and posX moves 4 px, so the world box remains x - 6 to x
   * + 10.
   */
  public void flipAndReverse() {
    short left = animState.channels[0];
    short right = animState.channels[2];
    posX += left + right << 8;
    animState.setChannel(0, -right);
    animState.setChannel(2, -left);
    short box8 = animState.channels[8];
    short box9 = animState.channels[9];
    animState.setChannel(8, -box8);
    animState.setChannel(9, -box9);
    short box4 = animState.channels[4];
    short box6 = animState.channels[6];
    animState.setChannel(4, -box4);
    animState.setChannel(6, -box6);
    setDirection( -getFacing());
    animState.setPhase(getFacing());
    this.velX = -this.velX;
    this.accX = -this.accX;
  }

  /**
   * canStepForward starts true and is only cleared by what resolveTiles finds; every other flag
   * starts false.
   */
  public void clearCollisionFlags() {
    this.solidAhead = false;
    this.blockedRight = false;
    this.blockedLeft = false;
    this.blockedHead = false;
    this.onGround = false;
    this.onSolidGround = false;
    this.groundCenter = false;
    this.groundFront = false;
    this.groundBack = false;
    this.blockedRightFoot = false;
    this.edgeBelow = false;
    this.ledgeGrab = false;
    this.ledgeGrabAlt = false;
    this.stepUpAhead = false;
    this.auxFlag = false;
    this.canStepForward = true;
    this.ropeAbove = false;
    this.ropeBelow = false;
    this.blockedRightBottom = false;
    this.wallAhead = false;
    this.wallBehind = false;
    this.standingOnActor = false;
    this.headOnActor = false;
    this.blockedLeftMid = false;
    this.blockedRightMid = false;
  }
}
