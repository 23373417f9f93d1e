/*
 * Runs a family of level actors from one class: init() raises an event flag, and update() lets
 * Actor.update run, then calls the one handler chosen by ActorTypes.classIds[classId]. Each
 * handler first tests that flag; if set, it loads its parameters from getStat or fixed data into
 * counters and clears the flag, and on later calls it runs a small state machine on state, animId
 * and animator flags. The handlers act on GameMain.player by writing its fields, such as the bar,
 * pole and rope data, sceneFlags, climb values and velocities, which the player code reads. Static
 * fields are shared by every instance: the input ramp and wobble used by updatePlayer, and
 * linkActive used by the grabber. The beam handler casts rays through findHitActor and traceLine,
 * which walk map tiles and active actors.
 */
package com.bribenix.game;

/**
 * Actor whose behavior each frame is picked in update() from ActorTypes.classIds[classId].
 * Positions carry 8 fractional bits, so x >> 8 is whole units and 256 is one unit.
 */
public class EnemyActor extends Actor
{
    /**
     * updateBoss reads only element [0] of rows 0, 3 and 4: row 3 is its reaction animation, and
     * row 4 is used once stats[1] has dropped to 0 or below.
     */
    private static final byte[][] actionCodes = {{0},{1},{1},{2},{4},{3,}};

    /**
     * Static, so all grabber actors share it; updateGrabber sets it when it takes hold of the
     * player and clears it on its init and on release.
     */
    private static boolean linkActive;
    /**
     * Drift phase counters for the idle wobble in updatePlayer; each runs from -8 up to 8 and is
     * then set back to -8.
     */
    private static short wobbleX;
    private static short wobbleY;
    /**
     * Extra speed added to the 1280 base step while a direction key stays held, changed by 256 per
     * frame and kept within -2304..2304; it is reset to 0 when that axis has no key.
     */
    public static int inputX;
    public static int inputY;
    /**
     * When 1, updatePlayer adds the wobble drift on frames where no movement key moved the hero.
     */
    public static byte idleMode;

    /**
     * When set, the next updatePlayer call neither adds nor resets the ramp and then clears the
     * flag, so it affects one frame only.
     */
    public static boolean skipInput = false;
    public static int[] savedPosition = new int[2];

    /**
     * Fixed-point point where the last traceLine call stopped; findHitActor uses it as the far end
     * of the drawn line.
     */
    public int traceX;
    public int traceY;
    /**
     * Used by tickTimer; a negative value is treated as 0 on the next call.
     */
    public int tickCounter = -1;
    /**
     * updateBonusBlock reads frameTable[1][0] as the base animation id for its reward.
     */
    public byte[][] frameTable = {new byte[0]};

    /**
     * Moves heroActor straight from held keys, with no tile test, then clamps it to the map. Each
     * axis gets a base step of 1280 (5 units) plus the ramp: holding key 0x8 for three frames
     * gives inputX 256, 512, 768 and steps of 1536, 1792, 2048. The ramp peaks at 2304, so the
     * largest step is 3584, 14 units a frame.
     */
    public static void updatePlayer() {
        boolean left = Input.isHeld(0x4);
        boolean right = Input.isHeld(0x8);
        boolean up = Input.isHeld(0x1);
        boolean down = Input.isHeld(0x2);

        int deltaX = 0;
        int deltaY = 0;

        // When both keys of an axis are held, the later block wins the step: right gives deltaX
        // 1280, while the two ramp changes cancel out.
        if (left) {
            deltaX = -1280;
            if (inputX > -2304) {
                inputX -= 256;
            }
        }

        if (right) {
            deltaX = 1280;
            if (inputX < 2304) {
                inputX += 256;
            }
        }

        if (up) {
            deltaY = -1280;
            if (inputY > -2304) {
                inputY -= 256;
            }
        }

        if (down) {
            deltaY = 1280;
            if (inputY < 2304) {
                inputY += 256;
            }
        }

        // Clearing the ramp on a released axis makes the next press start again at the base step.
        if (!skipInput) {
            if (deltaX == 0) {
                inputX = 0;
            } else {
                deltaX += inputX;
            }

            if (deltaY == 0) {
                inputY = 0;
            } else {
                deltaY += inputY;
            }
        } else {
            skipInput = false;
        }

         // idle drift: oscillate back and forth while no key is held
         if (deltaX == 0 && deltaY == 0 && idleMode == 1) {
                     // Trace from 0: ++ gives 1..8 for +256, then 9 is reset to -8 and still moves
                     // +256, then -7..0 move -256. Each 17-frame cycle has 9 frames at +256 and 8
                     // at -256.
                     if (++wobbleX <= 0) {
                         deltaX = -256;
                     } else {
                         if (wobbleX > 8) {
                             wobbleX = -8;
                         }
                         deltaX = 256;
                     }
                     if (++wobbleY <= 0) {
                         deltaY = -256;
                     } else {
                         if (wobbleY > 8) {
                             wobbleY = -8;
                         }
                         deltaY = 256;
                     }
         }

        // Position changes by the step alone; velocities and map tiles play no part here.
        int newX = deltaX + heroActor.posX;
        int newY = deltaY + heroActor.posY;

        heroActor.posX = newX;
        heroActor.posY = newY;

        // Whole-unit test against map size; a posX of exactly width << 8 passes, so the hero may
        // rest on the far edge. With width 320, posX 82000 is 320 units and is set to 81920.
        int heroX = heroActor.posX >> 8;
        int mapWidth = GameMain.mapView.map.width;

        if (heroX >= mapWidth) {
            heroActor.posX = GameMain.mapView.map.width << 8;
        }

         if (((heroActor.posX >> 8)) < 0) {
                    heroActor.posX = 0;
         }

         if (((heroActor.posY >> 8)) >= GameMain.mapView.map.height) {
                    heroActor.posY = GameMain.mapView.map.height << 8;
         }

        if (((heroActor.posY >> 8)) < 0) {
            heroActor.posY = 0;
        }

        // templateActor is set each frame by updateFollowCamera through findNearbyActor; flag is
        // true only when an actor lies under the hero.
        boolean flag = templateActor != null;

        // Key code 2048 hands control back: the player gets action 0 and loses the flags that
        // updateFollowCamera's init added, the camera loses its target, input is cleared and the
        // hero actor is removed. heroActor becomes null, which the setFocus guard in
        // updateFollowCamera relies on.
        if (Input.isPressed(2048)) {
            GameMain.player.setAction(0, -1, true);
            GameMain.player.clearFlags(-2147483616);
            Camera.target = null;
            Input.clear();
            heroActor.deactivate(false);
            heroActor = null;
        } else if (flag && Input.isPressed(20480)) {

        }
    }

    /**
     * Moving platform that shuttles between two ends on one axis. counters[3] gives the axis and
     * first direction (0 and 1 vertical, 2 and 3 horizontal), counters[7] the current sign,
     * counters[5] the end reached while moving with sign +1, counters[6] the end reached with sign
     * -1, counters[2] the travel distance in units, counters[1] the speed, counters[0] the start
     * mode and counters[4] the wait.
     */
    private void updatePlatform()
    {
        if (hasFlags(1074266112)) {
            clearFlags(1074266112);
            counters[0] = getStat(16399);
            counters[1] = getStat(16400);
            counters[2] = getStat(16401);
            counters[3] = getStat(16402);
            counters[4] = getStat(16403);

            // Example for direction 0 with startY >> 8 = 100 and counters[2] = 40: the sign is -1,
            // counters[5] = 100 and counters[6] = 60, so the platform first heads to 60, flips to
            // +1 there, and later returns to 100.
            if(counters[3] == 0) {
                counters[7] = -1;
                counters[5] = startY >> 8;
                counters[6] = (startY >> 8) + counters[2]*counters[7];
            }
            else if(counters[3] == 1) {
                counters[7] = 1;
                counters[6] = startY >> 8;
                counters[5] = (startY >> 8) + counters[2]*counters[7];
            }
            else if(counters[3] == 2) {
                counters[7] = -1;
                counters[5] = startX >> 8;
                counters[6] = (startX >> 8) + counters[2]*counters[7];
            }
            else if(counters[3] == 3) {
                counters[7] = 1;
                counters[6] = startX >> 8;
                counters[5] = (startX >> 8) + counters[2]*counters[7];
            }

            setAction(0);
        } else {
            GameMain.player.checkTarget(this);
            // elapsed grows by the turn speed each frame, so with a steady speed the mode 1 test
            // below passes just after counters[4] frames.
            elapsed += getTurnSpeed();
            switch (state) {
                case 0:
                    // Mode 1 starts on a timer; mode 0 starts when the player's targetActor is
                    // this platform or the platform is away from its start.
                    if (counters[0] == 1) {
                        if (elapsed > counters[4] * getTurnSpeed()) {
                            setAction(1);
                            if (counters[3] != 1 && counters[3] != 0) {
                                // Directions 2 and 3 move on x and the rest on y. Speed 3 with
                                // sign -1 gives -768, 3 units a frame toward the lower end.
                                velX = Math.abs(counters[1])*counters[7] << 8;
                            } else {
                                velY = Math.abs(counters[1])*counters[7] << 8;
                            }
                        }
                    } else if (counters[0] == 0 &&
                            (GameMain.player.targetActor == this ||
                                    (startY != posY) || (startX != posX))) {

                        setAction(1);
                        if (counters[3] != 1 && counters[3] != 0) {
                            velX = Math.abs(counters[1])*counters[7] << 8;
                        } else {
                            velY = Math.abs(counters[1])*counters[7] << 8;
                        }
                    }
                    break;
                case 1:
                    // After moving, an overshoot past the end is snapped back to it, the sign is
                    // flipped for the return trip and the platform goes back to state 0 to wait.
                    moveByVelocity();
                    if (counters[7] == 1) {
                        if(counters[3] != 1 && counters[3] != 0) {
                            if(posX >= (counters[5] << 8)) {
                                posX = (counters[5] << 8);
                                counters[7] *= -1;
                                setAction(0);
                            }
                        }
                        else {
                            if(posY >= (counters[5] << 8)) {
                                posY = (counters[5] << 8);
                                counters[7] *= -1;
                                setAction(0);
                            }
                        }
                    }
                    else {
                        if(counters[3] != 1 && counters[3] != 0) {
                            if(posX <= (counters[6] << 8)) {
                                posX = (counters[6] << 8);
                                counters[7] *= -1;
                                setAction(0);
                            }
                        }
                        else {
                            if(posY <= (counters[6] << 8)) {
                                posY = (counters[6] << 8);
                                counters[7] *= -1;
                                setAction(0);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // While the player's targetActor is this platform, the player's y is pinned to posY
            // plus the animator's channel 1 offset. Horizontal platforms pass velX as platformVel,
            // which is zeroed while the platform waits in state 0; vertical ones never write it
            // here.
            if ((GameMain.player.targetActor != null) && (GameMain.player.targetActor == this)) {
                GameMain.player.posY = posY + (animState.channels[1] << 8);
                if ((counters[3] == 2) || (counters[3] == 3)) {
                    GameMain.player.platformVel = velX;
                }
                if (state == 0) {
                    GameMain.player.platformVel = 0;
                }
            }
        }
    }

    /**
     * On init the actor writes tile value 10 over its box 1; since traceLine stops at any tile of
     * 10 or more, rays stop there too. The player standing in the spawn box runs the counters[0]
     * delay twice, first into state 1 and, after the state 1 animation sets animator flag 4, into
     * state 2; leaving the box in state 1 resets elapsed. Ten turns after that, state 2 writes -1
     * over the same box and state 3 moves the actor each frame.
     */
    private void updateBossAttack() {
        if (hasFlags(1074266112)) {
             clearFlags(1074266112);
             counters[0] = getStat(16400);
             counters[1] = getStat(16401);
             counters[2] = 20;
             getWorldBox(1, boxB);
             GameMain.mapView.map.applyTileAt(boxB, 10, true);
             setAction(0);
        } else {
            PlayerCharacter player = GameMain.player;
            switch (state) {
                case 0:
                    if (overlapsSpawnBox(player)) {
                        elapsed += getTurnSpeed();
                        if (elapsed > counters[0] * getTurnSpeed()) {
                             setAction(1);
                             setActionState(1);
                        }
                        break;
                    }
                    break;
                case 1:
                    SpriteAnimator anim = animState;
                    if (anim.hasFlag(4)) {
                        if (overlapsSpawnBox(player)) {
                            elapsed += getTurnSpeed();
                            if(elapsed > counters[0]*getTurnSpeed()) {
                                setAction(2);
                                setActionState(1);
                                anim = animState;
                                anim.addFlags(8);
                            }
                        } else {
                            elapsed = 0;
                        }
                    }
                    break;
                case 2:
                    elapsed += getTurnSpeed();
                    if(elapsed > getTurnSpeed()*10) {
                        getWorldBox(1, boxB);
                        GameMain.mapView.map.applyTileAt(boxB, -1, false);
                        setAction(3);
                        setActionState(2);
                    }
                    break;
                case 3:
                    elapsed += getTurnSpeed();
                    // State 3 has no exit here; the actor keeps moving under updateMovement.
                    updateMovement();
                    anim = animState;
                    if (anim.hasFlag(4)) {
                        anim = animState;
                        anim.addFlags(8);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Launches the player when they overlap the spawn box while their targetActor is this actor,
     * then waits in state 1 for the player's animator flag 4 before going back to state 0.
     */
    private void updateBouncer() {
        if (hasFlags(1074266112)) {
            clearFlags(1074266112);
        } else {
            PlayerCharacter player = GameMain.player;
            GameMain.player.checkTarget(this);
            switch (state) {
                case 0:
                    if (animId == 1 &&  animState.hasFlag(4)) {
                        setAction(1);
                    }
                    if (overlapsSpawnBox(player) && player.targetActor == this) {
                        setActionState(1);
                        player.setAction(6, -1, true);
                        SpriteAnimator anim = player.animState;
                        anim.addFlags(8);
                        // -7936 in 8-bit fixed point is -31 whole units a frame, toward smaller y.
                        player.velY = -7936;
                    }
                    break;
                case 1:
                    SpriteAnimator anim = player.animState;
                    if (anim.hasFlag(4)) {
                        setAction(0);
                        setActionState(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Actor with hit points in stats[1] that reacts to a second event flag. Alive, it plays
     * actionCodes[3][0] and returns to actionCodes[0][0]; with stats[1] at or below 0 it goes to
     * state 4, where it shakes the screen, plays effects, may drop an item and may spawn one
     * child.
     */
    private void updateBoss()
    {
         if (hasFlags(1074266112)) {
                     clearFlags(1074266112);
                     // stats[1] and stats[2] start equal. counters[0] and counters[1] are set
                     // only when stat 16400 is 1; otherwise they keep their values.
                     stats[2] = stats[1] = getStat(16399);
                     stats[5] = getStat(16401);
                     counters[2] = getStat(16403);
                     counters[3] = getStat(16404);
                     counters[4] = getStat(16405);
                     if(getStat(16400) == 1) counters[0] = 1;
                     if(getStat(16400) == 1) counters[1] = 1;
                     // The same flag makes init() reset movement and set moveFlags bits.
                     if(hasFlagAt(8)) knockback();
                     setAction(0);
         } else {
                     if (hasFlags(1074790400)) {
                         // Once stats[1] is at or below 0 the actor always enters state 4.
                         // Otherwise it enters state 3 unless actionCodes[3][0] is already
                         // playing, so a repeat event does not restart that animation.
                         if (animId == actionCodes[3][0] || stats[1] <= 0) {
                             if (stats[1] <= 0) {
                                 setAction(4);
                                 setActionState(actionCodes[4][0]);
                             }
                         } else {
                             setAction(3);
                             setActionState(actionCodes[3][0]);
                         }
                         clearFlags(1074790400);
                     }

                     switch (state) {
                         default:
                             break;
                         case 2:
                             if (onGround) {
                             }
                             break;
                         case 3:
                             SpriteAnimator anim = animState;
                                if (anim.hasFlag(4)) {
                                setAction(0);
                                setActionState(actionCodes[0][0]);
                            }
                            break;
                         case 4:
                                // A new scroll starts only after the previous one has run out, so
                                // it is not restarted every frame.
                                if (ScreenEffects.scrollFrames <= 0) {
                                     ScreenEffects.setScroll(3, 500);
                                 }
                                 // Fires the effect for getAnimKind() + 16 each frame until
                                 // animator flag 4 is set on the death animation.
                                 if((animId == actionCodes[4][0]) && (!animState.hasFlag(4))) {
                                     playEffect(getAnimKind() + 16);
                                 }
                                 // With counters[0] equal to 1 the actor is removed once the
                                 // animation sets flag 4, and the return skips updateMovement;
                                 // otherwise animator flag 8 is added and the actor stays.
                                 if(counters[0] == 1) {
                                     if (animState.hasFlag(4)) {
                                         deactivate(false);
                                         return;
                                     }
                                 } else {
                                     SpriteAnimator spriteanimator = animState;
                                     spriteanimator.addFlags(8);
                                 }
                                 updateTurret2();
                                 if(counters[1] == 1) {
                                     pickUpItem();
                                 }
                                 // Setting counters[2] to -1 after the spawn makes it happen once.
                                 // counters[4] and counters[3] end up in the child's counters[0]
                                 // and counters[1].
                                 if(counters[2] > 0) {
                                     spawnChild(counters[2], counters[4], counters[3]);
                                     counters[2] = -1;
                                 }
                             break;
                         }
                     }
         // Runs on every call that did not return, the init call included.
         updateMovement();
    }

    /**
     * Block that shows a reward animation and pays out when the player touches it. counters[2],
     * read from stat 16399 on init, must be -1 for the payout to happen.
     */
    private void updateBonusBlock() {
        if (hasFlags(1074266112)) {
            counters[2] = getStat(16399);
            clearFlags(1074266112);
        } else {
            switch (state) {
                case 0:
                    SpriteAnimator anim = animState;
                    if (anim.hasFlag(4)) {
                        setAction(1);
                        // Reward ids are spaced by 3 and each is followed by its shown id + 1.
                        // Example: frameTable[1][0] = 10 and counters[0] = 2 pick id 16, which
                        // adds 1 to ammo[3] and shows id 17.
                        setActionState(frameTable[1][0] + (counters[0] * 3));
                    }
                    break;
                case 1:
                    if ((touches(GameMain.player)) && (counters[2] == -1)) {
                        // Each case adds to a player value, queues a popup except for id 16, and
                        // switches to the next animation id.
                        switch (animId) {
                            default:
                                break;
                            case 10:
                                PlayerCharacter p = GameMain.player;
                                p.score += 500;
                                addPopup(0, "分数+500", (byte) 1);
                                setActionState(11);
                                break;
                            case 13:
                                GameMain.player.stats[37] += 10;
                                addPopup(0, "手雷+10", (byte) 1);
                                setActionState(14);
                                break;
                            case 16:
                                p = GameMain.player;
                                p.ammo[3] += 1;
                                setActionState(17);
                                break;
                            case 19:
                                p = GameMain.player;
                                p.score += 1000;
                                addPopup(0, "分数+1000", (byte) 1);
                                setActionState(20);
                                break;
                            case 22:
                                p = GameMain.player;
                                p.score += 2000;
                                addPopup(0, "分数+2000", (byte) 1);
                                setActionState(23);
                                break;
                        }
                        // State 2 is entered after any touch that passed the test, even when
                        // animId matched no case.
                        setAction(2);
                    }
                    break;
                case 2:
                    anim = animState;
                    // Removal waits for animator flag 4 and for every popup of this actor to be
                    // gone.
                    if (anim.hasFlag(4) && popups.size() == 0) {
                        deactivate(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Launch pad: on init, animId 0 picks ActionData.actions[21][1] with direction -1, id 2 the
     * same value with +1, and ids 4 and 6 actions[21][0] with direction 0. On touch it snaps the
     * player's x to the pad, starts player action 21, stores counters[0] in
     * PlayerCharacter.exitCount, and switches itself to animId + 1 until animator flag 4 sets it
     * back to animId - 1.
     */
    private void updateSpring() {
        PlayerCharacter player;
        if (hasFlags(1074266112)) {
            player = GameMain.player;
            clearFlags(1074266112);
            if (animId == 0) {
                counters[0] = ActionData.actions[21][1];
                counters[1] = -1;
            } else if (animId == 2) {
                counters[0] = ActionData.actions[21][1];
                counters[1] = 1;
            } else if (animId == 4 || animId == 6) {
                counters[0] = ActionData.actions[21][0];
                counters[1] = 0;
            }
            setAction(0);
            return;
        } else {
            player = GameMain.player;
            switch (state) {
                case 0:
                    if (GameMain.player.touches(this)) {
                        player.setPosX(posX);
                        player.setDirection(counters[1]);
                        // For a straight pad the direction is set to -1 when the pad has the flag
                        // that also flips beam directions; otherwise it stays 0.
                        if (counters[1] == 0) {
                            if (hasFlags(-2147483647)) player.setDirection(-1);
                        }
                        player.setAction(21);
                        player.animState.addFlags(8);
                        player.setActionState(ActionData.actions[21][3]);
                        PlayerCharacter.exitCount = counters[0];
                        setActionState(animId + 1);
                        setAction(1);
                    }
                    break;
                case 1:
                    if (!animState.hasFlag(4)) {
                        return;
                    }
                    setActionState(animId - 1);
                    setAction(0);
            }
        }
    }


    /**
     * Holds the player and moves a linked actor (slot counters[0]). Once linkActive is set, the
     * grabber steps through ids 2, 3 and 4 with the player in action 20, and at the end of id 4 it
     * lets go, putting the player in action 6.
     */
    private void updateGrabber()
    {
        PlayerCharacter player;
         if (hasFlags(1074266112)) {
                     clearFlags(1074266112);
                     counters[0] = getStat(16399);
                     linkActive = false;
                     setAction(0);
         } else {
                     player = GameMain.player;
                     switch (state) {
                     case 0:
                         if(animId == 0) {
                             Actor linkerActor = getLinkedActor(counters[0], false);
                             if(linkerActor == null) {
                                 Assert.check(false, "linkerActor is null");
                                 break;
                             }
                             getWorldBox(2, boxA);
                             // (left + right) << 7 is the midpoint in fixed point: a box from 100
                             // to 140 gives 240 << 7 = 30720, or 120 units. The y edge is the
                             // bottom when facing is -1, else the top.
                             linkerActor.posX = (boxA[2]+boxA[0]) << 7;
                             linkerActor.posY = (getFacing() == -1 ? boxA[3] : boxA[1]) << 8;
                             linkActive = false;
                         }
                         setAction(1);
                         break;
                     case 1:
                         SpriteAnimator anim = animState;
                         // Raised once per call here, so the id 2 limits below count calls spent
                         // in state 1.
                         anim.repeatCount += 1;
                         if (linkActive) {
                             if(animState.hasFlag(4) && animId == 4) {
                                 linkActive = false;
                                 anim = animState;
                                 anim.addFlags(8);
                                 setActionState(0);
                                 player.setAction(6);
                                 player.setActionState(ActionData.actions[6][3]);
                                 anim = player.animState;
                                 anim.addFlags(8);
                             }
                         } else if (GameMain.player.touches(this)) {
                             getWorldBox(1, boxA);
                             // Centers the player on box 1; the integer midpoint drops any half
                             // unit before the shift.
                             player.setPosX(((boxA[0] + boxA[2]) / 2) << 8);
                             animState.addFlags(8);
                             setActionState(0);
                             player.setAction(20);
                             player.setActionState(ActionData.actions[20][0]);
                             linkActive = true;
                         }
                         if (linkActive) {
                             // Ids other than 2 move on when animator flag 4 is set; id 2 moves on
                             // after repeatCount passes 5. Moving to ids 3 and 4 also sets the
                             // player's action state from actions[20][1] and [20][2].
                             if((animState.hasFlag(4) && animId != 2) || (animId == 2 && animState.repeatCount > 5)) {
                                 anim = animState;
                                 anim.addFlags(8);
                                 setActionState(animId+1);
                                 if(animId == 2) {
                                     player.setActionState(ActionData.actions[20][1]);
                                 }
                                 else if(animId == 3) {
                                     player.setActionState(ActionData.actions[20][2]);
                                 }
                             }
                             // The player is pinned one unit above the channel 1 offset and has
                             // both velocities zeroed while held.
                             player.posY = posY + ((animState.channels[1]-1) << 8);
                             player.velX = 0;
                             player.velY = 0;

                             Actor linkerActor = getLinkedActor(counters[0], false);

                             if(linkerActor == null) {
                                 Assert.check(false, "linkerActor is null");
                                 break;
                             }

                             getWorldBox(2, boxA);
                             if(animId == 2 && animState.repeatCount > 2) {
                                     // In id 2 after repeatCount 2, the linked actor moves
                                     // (repeatCount - 7) * 10 units per call: -40 at 3, -30 at 4
                                     // and -20 at 5.
                                     linkerActor.posY += ((animState.repeatCount - 7) * 10) << 8;
                                     linkerActor.animState.setY(linkerActor.posY >> 8);
                             } else {
                                 linkerActor.posY = (getFacing() == -1 ? boxA[3] : boxA[1]) << 8;
                                 linkerActor.animState.setY(linkerActor.posY >> 8);
                             }
                         }
                         break;
                     }
         }
    }

    /**
     * Id 76 bounces and slides until tickEvery(15) switches it to id 77, which is removed after
     * tickEvery(10).
     */
    private void updateSpinDrop()
    {
        if(hasFlags(1074266112))
            clearFlags(1074266112);
        else
        if(animId == 76)
        {
            if(blockedRight)
            {
                flipAndReverse();
                // Hitting a wall on the right flips the actor and halves its x speed.
                velX /= 2;
            }
            // bounce off the ground with a random damping
            if(velY > 0 && onGround && velX != 0)
            {
                // A landing flips velY and divides it by 3 or 4: velY 1200 becomes -400 or -300,
                // and velX is halved either way. Once integer halving brings velX to 0 the bounce
                // stops.
                if(MathUtil.random(0, 1) == 1)
                {
                    velY /= -3;
                    velX /= 2;
                } else
                {
                    velY /= -4;
                    velX /= 2;
                }
            }
            // tickEvery restarts after firing, so the count of 10 for id 77 starts fresh.
            if(tickEvery(15))
                setActionState(77);
            updateMovement();
        } else
        if(animId == 77 && tickEvery(10))
            deactivate(false);
    }

    private void updateFollowCamera()
    {
        if(hasFlags(1074266112))
        {
            clearFlags(1074266112);
            // Takes the controls as the '*' branch of updatePlayer gives them back: this actor
            // moves with the keys, the camera follows it and the player is held (flag 0x20).
            heroActor = this;
            Camera.target = this;
            GameMain.player.addFlags(-2147483616);
        } else
        {
            // Updated before updatePlayer, which reads it to tell whether an actor lies under the
            // hero.
            templateActor = findNearbyActor();
            updatePlayer();
            // Runs after updatePlayer has already moved posX and posY directly, so any velocity
            // adds on top.
            moveByVelocity();
            // heroActor may have been cleared by updatePlayer in this same call.
            if(heroActor != null)
                Camera.setFocus(heroActor.posX >> 8, heroActor.posY >> 8);
        }
    }

    /**
     * Draws the chain as counters[1] + 1 copies of the animation, the first at the anchor and each
     * next one counters[3] units further on. The swing angle in counters[0] comes from the player
     * when they swing on this chain, is 64 while they idle on a swing or are in state 26 on
     * another chain, and is stepped here when this chain holds their ropeSlot.
     */
    private void renderChain(a.a.a.Graphics canvas)
    {
        if(animState == null)
            return;
        if(GameMain.player.state == 26 && GameMain.player.ropeSlot == actorSlot)
        {
            counters[0] = GameMain.player.swingAngle;
            // counters[3] is the link height from updateChain and must be nonzero. This gives
            // how many links sit above the player.
            counters[2] = GameMain.player.climbPos / counters[3];
        } else
        if(GameMain.player.swingIdle || GameMain.player.state == 26)
            counters[0] = 64;
        else
        if(GameMain.player.ropeSlot == actorSlot)
        {
            GameMain.player.stepPendulum();
            counters[0] = GameMain.player.swingAngle;
        }
        // Color is set before the loop; each link is drawn with animState.draw at its own
        // position.
        canvas.setColor(0xff00);
        int fixedX = posX;
        int fixedY = posY;
        // links up to counters[2] follow the swing angle, the rest hang straight down
        for(int i = 0; i <= counters[1]; i++)
        {
            if(i != 0)
                if(i <= counters[2])
                {
                    fixedX += MathUtil.cosScaled(counters[3] << 8, counters[0]);
                    fixedY += MathUtil.sinScaled(counters[3] << 8, counters[0]);
                } else
                {
                    fixedY += counters[3] << 8;
                }
            animState.setPosition(fixedX >> 8, fixedY >> 8);
            animState.draw(canvas, null);
        }

    }

    /**
     * Spawns the child 5 units (1280) above this actor, stores param1 in its counters[0] and
     * param2 in its counters[1], and starts its action 1; a null spawn is returned as is.
     */
    private Actor spawnChild(int type, int param1, int param2)
    {
        Actor child = spawn(type, posX, posY - 1280, false);
        if(child != null)
        {
            child.counters[1] = param2;
            child.counters[0] = param1;
            child.setAction(1);
        }
        return child;
    }

    /**
     * Pole zone: on init it centers posX on its box, then each frame offers its top, bottom, x and
     * facing to the player.
     */
    public void updateTrigger()
    {
        if (hasFlags(1074266112)) {
            copyBoxes(actorSlot, boxA);
            // Division binds before the shift, so a box from 96 to 112 gives 104 << 8.
            posX = (boxA[2] + boxA[0]) / 2 << 8;
            clearFlags(1074266112);
        }
        PlayerCharacter player = GameMain.player;
        player.getWorldBox(1, boxA);
        copyBoxes(actorSlot, boxB);
        // poleInReach latches: only the first trigger found overlapping while it is false writes its
        // data.
        if (!player.poleInReach && MathUtil.intersects(boxA, boxB)) {
            player.poleInReach = true;
            player.topY = boxB[1];
            player.bottomY = boxB[3];
            player.pivotX = posX;
            player.poleFacing = getFacing();
        }
    }

    public Actor findNearbyActor()
    {
        // Walks the actor list through nextLinks until a negative index and returns the first
        // match.
        for (int index = GameMain.activeHead; index >= 0; index = GameMain.nextLinks[index]) {
            Actor actor = GameMain.actors[index];
            if (actor.hasFlagAt(1) && actor != this && actor != GameMain.player && actor.hasFlags(-2147483640)) {
                actor.getWorldBox(1, boxB);
                // The test uses this actor's whole-unit position against the other actor's box 1.
                if (MathUtil.containsPoint(boxB, posX >> 8, posY >> 8)) {
                    return actor;
                }
            }
        }
        return null;
    }

    // Returns the slot of the actor hit, -1 if blocked by a wall or the screen edge, -2 if nothing was hit.
    public int traceLine(int startX, int startY, int endX, int endY, boolean checkActors)
    {
        int lastTileY = -1;
        // Each step covers about 2 units: a 100-unit run (25600) gives 25600 / 2 >> 8 = 50 steps
        // of 512. When steps is 0 the loop ends at once with -2 and the trace point stays at the
        // start.
        int steps = Math.max(Math.abs(endX - startX), Math.abs(endY - startY)) / 2 >> 8;
        int cameraTop = Camera.cameraY;
        int stepX;
        int stepY;
        if (steps > 0) {
            stepX = (endX - startX) / steps;
            stepY = (endY - startY) / steps;
        } else {
            stepX = 0;
            stepY = 0;
        }
        int lastTileX = -1;
        int i = 0;
        int result;
        while (true) {
            if (i >= steps) {
                result = -2;
                break;
            }
            // Tiles are 16 units wide. Map and screen are tested again only when a step enters a
            // new tile, and a point on or past the camera edge counts as blocked.
            int tileX = (startX >> 8) / 16;
            int tileY = (startY >> 8) / 16;
            if (tileX != lastTileX || tileY != lastTileY) {
                if (GameMain.mapView.map.tileAt(tileX, tileY) >= 10 || startX >> 8 <= Camera.cameraX
                        || startX >> 8 >= Camera.cameraX + Screen.width || startY >> 8 <= cameraTop
                        || startY >> 8 >= Camera.cameraY + Screen.height) {
                    result = -1;
                    break;
                }
                lastTileY = tileY;
                lastTileX = tileX;
            }
            if (checkActors) {
                for (int index = GameMain.activeHead; index >= 0; index = GameMain.nextLinks[index]) {
                    Actor actor = GameMain.actors[index];
                    if (actor == GameMain.player) {
                    }
                    // The actor's box comes from animator channels 0..3 in units, the bottom made
                    // inclusive by the + 1. The first hit stores the point and returns its
                    // actorSlot.
                    if (actor != this && startX >= actor.posX + (actor.animState.channels[0] << 8)
                            && startX <= actor.posX + (actor.animState.channels[2] << 8)
                            && startY >= actor.posY + (actor.animState.channels[1] << 8)
                            && startY <= actor.posY + (actor.animState.channels[3] + 1 << 8)) {
                        result = actor.actorSlot;
                        traceX = startX;
                        traceY = startY;
                        return result;
                    }
                }
            }
            startX += stepX;
            startY += stepY;
            i++;
        }
        // On -1 the stored point is the first blocked one; on -2 it is the point after the last
        // step.
        traceX = startX;
        traceY = startY;
        return result;
    }

    /**
     * Casts a ray from the center of box 1 along (dirX, dirY), drawing it in lineColor unless that
     * is negative. The direction is scaled to 256 per unit and then << 9: with dirX 256, dirY 0
     * and a distance of 256 this gives 131072, a 512-unit ray.
     */
    public Actor findHitActor(int dirX, int dirY, boolean checkActors, int lineColor)
    {
        if(dirX == 0 && dirY == 0)
            return null;
       getWorldBox(1, boxA);
       int shift = 7;
       // Shifting the sum of two edges by 7 gives the midpoint in fixed point.
       int x1 = (boxA[0] + boxA[2]) << shift;
       int y1 = (boxA[1] + boxA[3]) << shift;
       int lineLen= MathUtil.distance(dirX, dirY);
       int dx = (dirX << 8) / lineLen << 9;
       int dy = (dirY << 8) / lineLen << 9;
       int hit = traceLine(x1, y1, x1 + dx, y1 + dy, checkActors);
       // A line is queued only when the ray stopped early; a second line, shifted by one
       // fixed-point step across the beam, is queued with it.
       if(hit != -2 && lineColor >= 0)
       {
           ScreenEffects.queueEvent(lineColor, x1 >> 8, y1 >> 8, traceX >> 8, traceY >> 8);
           if(dx == 0)
               ScreenEffects.queueEvent(lineColor, (x1 -1) >> 8, y1 >> 8, (traceX -1) >> 8, traceY >> 8);
           else
               if(dy == 0)
                   ScreenEffects.queueEvent(lineColor, x1 >> 8, (y1 -1) >> 8, traceX >> 8, (traceY -1) >> 8);
               else
                   ScreenEffects.queueEvent(lineColor, (x1 -1) >> 8, (y1 -1) >> 8, (traceX -1) >> 8, (traceY -1) >> 8);
       }
       // Slots from traceLine go through actorSlots before indexing actors. Both -1 and -2 give
       // null.
       return hit < 0 ? null : GameMain.actors[GameMain.actorSlots[hit]];
    }
    public void playEffect(int effectIndex) {
        // The effect starts at the actor's position plus the bottom-right corner of its local box
        // 2, and fires only when that box is not a single point.
        getLocalBox(2, boxA);
        if(boxA[0] != boxA[2] || boxA[1] != boxA[3])
            GameMain.bulletManager.fire(Assets.effectIds[effectIndex],
                    (posX >> 8) + boxA[2], (posY >> 8) + boxA[3], hasFlags(-2147483647), (short)2);
    }

    @Override
        public void draw(a.a.a.Graphics canvas) {
        // Class 32 draws as the chain from renderChain; every other class uses Actor's drawing.
        if(ActorTypes.classIds[classId] == 32)
            renderChain(canvas);
        else
            super.draw(canvas);
    }

    @Override
    public byte[][] getSlotTables() {
        return new byte[][]{defaultSlots, new byte[0]};
    }

    @Override
    public void init() {
        // Set before super.init runs.
        if (hasFlagAt(8)) {
            resetMovement();
            moveFlags |= 0x1000001;
        }
        super.init();
        // Sets the event that each handler in update() tests and clears first.
        addFlags(1074266112);
    }

    @Override
    public boolean update() {
        // When Actor.update returns false, no handler runs and false is passed on.
        if (!super.update()) {
            return false;
        }
        // Class ids not listed get no extra behavior.
        switch (ActorTypes.classIds[classId]) {
                default:
                    break;
                case 3:
                    updateCameraZone();
                    break;
                case 21:
                    updatePlatform();
                    break;
                case 22:
                    updateBossAttack();
                    break;
                case 23:
                    updateBouncer();
                    break;
                case 24:
                    updateBeam();
                    break;
                case 25:
                    // While barInReach is set no type 25 actor runs, including the one that set it.
                    if (!GameMain.player.barInReach) {
                        updateBarZone();
                    }
                    break;
                case 26:
                    updateBoss();
                    break;
                case 29:
                    updateGrabber();
                    break;
                case 30:
                    updateSpring();
                    break;
                case 31:
                    updateTrigger();
                    break;
                case 32:
                    updateChain();
                    break;
                case 33:
                    updateFollowCamera();
                    break;
                case 34:
                    updateBonusBlock();
                    break;
                case 68:
                    updateSpinDrop();
                    break;
        }
        return true;
    }

    /**
     * Zone read from stats 16399..16408 that runs in one of three modes. With counters[5] set it
     * is a guard tied to the actor slots in counters[6..9]; with counters[4] set it locks the
     * camera while in view; otherwise it writes camera hints into the player's sceneFlags while
     * the player overlaps it.
     */
    public void updateCameraZone()
    {
        if (hasFlags(1074266112)) {
            counters[0] = getStat(16399);
            counters[1] = getStat(16400);
            counters[2] = getStat(16401);
            counters[3] = getStat(16402);
            counters[4] = getStat(16403);
            counters[5] = getStat(16404);
            counters[6] = getStat(16405);
            counters[7] = getStat(16406);
            counters[8] = getStat(16407);
            counters[9] = getStat(16408);
            clearFlags(1074266112);
        }

        if (counters[5] != 0) {
            // counters[6..9] hold linked actor slots; once none of them is alive, this one goes too
            boolean linksDefeated = true;
            for (int i = 0; i < 4; i++) {
                // A negative slot is not checked. A slot whose actor is missing or has stats[1] at
                // or below 0 counts as defeated.
                if (counters[i + 6] >= 0) {
                    Actor linked = getLinkedActor(counters[i + 6], false);
                    if (linked != null && linked.stats[1] > 0) {
                        linksDefeated = false;
                        break;
                    }
                }
            }
            if (linksDefeated) {
                Camera.clamped = false;
                deactivate(false);
                GameMain.player.sceneFlags = 0;
                counters[0] = 0;
                counters[1] = 0;
                return;
            }
        }

        if (counters[4] != 0) {
            if (MathUtil.intersects(Camera.viewRect, copyBoxes(actorSlot, boxA))) {
                if (!Camera.clamped) {
                    // The world rect is copied only on the first visible frame; clamped then stays
                    // true until a guard zone clears it. The rect is the zone widened by one
                    // screen width on each side.
                    System.arraycopy(boxA, 0, Camera.worldRect, 0, 4);
                    Camera.worldRect[0] -= Screen.width;
                    Camera.worldRect[2] += Screen.width;
                }
                Camera.clamped = true;
                return;
            }
        } else {
            copyBoxes(actorSlot, boxA);
            GameMain.player.getWorldBox(1, boxB);

            if (!MathUtil.intersects(boxA, boxB)) {
                if (counters[5] == 0 && (counters[0] != 0 || counters[1] != 0)) {
                    // Leaving the zone clears all sceneFlags, but only for a camera-pin zone that
                    // is not a guard.
                    GameMain.player.sceneFlags = 0;
                }
                return;
            }

            if (counters[0] == 0 && counters[1] == 0) {
                // Only the low 4 bits of each value are kept: counters[2] = 0x13 adds 0x300.
                GameMain.player.sceneFlags |= (counters[2] & 0xf) << 8;
                GameMain.player.sceneFlags |= counters[3] & 0xf;
            } else if (counters[0] != 0 && counters[1] != 0) {
                GameMain.player.cameraX = posX >> 8;
                GameMain.player.cameraY = posY >> 8;
                GameMain.player.sceneFlags |= 0x8000000;
            } else if (counters[0] != 0) {
                GameMain.player.sceneFlags |= 0x2000000;
                GameMain.player.cameraX = posX >> 8;
            } else if (counters[1] != 0) {
                GameMain.player.sceneFlags |= 0x4000000;
                GameMain.player.cameraY = posY >> 8;
            }
        }

        // Reached when the player overlaps the zone, or when a camera-lock zone is out of view;
        // animId goes into bit 24 and up.
        GameMain.player.sceneFlags |= animId << 24;
    }

    /**
     * Per-frame hook of the dying boss (state 4 of updateBoss). Nothing in the code gives it a
     * job: updateCameraZone is not it, since the boss keeps other values in counters[0..4].
     */
    private void updateTurret2()
    {
    }


    /**
     * Beam emitter with four kinds by counters[0]: 2 is a rotating spray, 3 a beam along x, 4 a
     * beam along y, and 0 or 1 a sweep.
     */
    public void updateBeam() {
    	if (hasFlags(1074266112)) {
        		clearFlags(1074266112);
        		counters[0] = getStat(16399);
        		counters[1] = getStat(16400);
        		counters[2] = getStat(16401);
        		counters[5] = getStat(16402);
        		counters[7] = getStat(16403);
        		counters[6] = getStat(16404);
        		counters[8] = getStat(16405);
        		counters[9] = getStat(16406);
        		setActionState(1);
    		}

    		if(animId == 0)
        		setActionState(1);
    		if(counters[0] !=0 && counters[0] != 1)
    		{
        		if(counters[0] == 2)
        		{
            			// rotating spray of counters[5] beams
            			if(counters[5] > 0)
            			{
                			// For 4 beams the spacing is 90 degrees. The base angle then moves by
                			// counters[6] and is wrapped into 0..359: -10 becomes 350.
                			int spacing = 360 / counters[5];
                			for(int i = 0; i < counters[5]; i++)
                    				findHitActor(MathUtil.lookupTrig(1, counters[4] + spacing * i), -MathUtil.lookupTrig(0, counters[4] + spacing * i), true, 16737677);

                			counters[4] += counters[6];
                			if(counters[4] <= 0)
                    				counters[4] += 360;
                			if(counters[4] >= 360)
                    				counters[4] -= 360;
            			}
        		} else
        		if((counters[0] == 3) || counters[0] == 4)
        		{
           			elapsed++;

            			// With counters[2] at 0 the beam cycles: id 1 waits counters[8] frames, id
            			// 2 runs until animator flag 4, and id 3 fires for counters[9] frames. Ids
            			// 1 and 2 return before the firing code.
            			if(counters[2] == 0)
            			{
                			if(animId == 1)
                			{
                    				if(elapsed > counters[8])
                        				setActionState(2);
                    				return;
                			}
                			if(animId == 2)
                			{
                    				if(animState.hasFlag(4))
                    				{
                        				elapsed = 0;
                        				setActionState(3);
                    				}
                    				return;
                			}
                			if(animId == 3 && elapsed > counters[9])
                			{
                    				elapsed = 0;
                    				setActionState(1);
                			}
            			}
            			int dirX;
            			int dirY;
            			if(counters[0] == 3)
            			{
                			dirX = hasFlags(-2147483647) ? -256 : 256;
                			dirY = 0;
            			} else
            			if(counters[0] == 4)
            			{
                			if(hasFlags(-2147483647))
                			{
                    				dirY = -256;
                    				dirX = 0;
                			} else
                			{
                    				dirY = 256;
                    				dirX = 0;
                			}
            			} else
            			{
                			dirY = 0;
                			dirX = 0;
            			}
            			// Even values of elapsed pass -1, which draws nothing, so the drawn line
            			// shows every other frame.
            			if(findHitActor(hasFlags(-2147483647) ? -dirX : dirX, dirY, true, (elapsed & 1) == 0 ? -1 : 0xff0000) == null)
            			{
            			}
        		}
    		} else
    		{
        		// Between the ends the sweep fires and moves by one each call. At an end it waits
        		// counters[2] tickEvery calls in id 2, then heads away from that end. counters[1]
        		// 5 sweeps x from 5 to -5 and back.
        		if(counters[4] != -counters[1] && counters[4] != counters[1])
        		{
            			// Cast with dirX counters[4] and dirY counters[7]; if both are 0,
            			// findHitActor returns null at once.
            			if(findHitActor(counters[4], counters[7], true, 65280) == GameMain.player)
            			{
            			}
        		} else
        		{
            			if(!tickEvery(counters[2]))
            			{
                			if(animId != 2)
                    				setActionState(2);
                			return;
            			}
            			if(animId != 3)
                			setActionState(3);
            			// At +counters[1] the sweep counts down next, and at -counters[1] it
            			// counts up.
            			counters[3] = counters[4] > 0 ? 1 : 0;
        		}
        		if(counters[3] == 1)
            			counters[4]--;
        		else
            			counters[4]++;
    		}
    }

    /**
     * While the player overlaps this zone, it writes the bar's animId, facing, position and box
     * edges, in fixed point, to the player. Without overlap it clears barInReach, but once
     * barInReach is set update() stops calling any type 25 zone.
     */
    public void updateBarZone()
    {
        if (hasFlags(1074266112))
            clearFlags(1074266112);
        PlayerCharacter p = GameMain.player;

        copyBoxes(actorSlot, boxA);
        p.getWorldBox(1, boxB);

        if (MathUtil.intersects(boxA, boxB)) {
            p.barInReach = true;
            p.barAnimId = animId;
            p.barFacing = getFacing();
            p.barX = posX;
            p.barY = posY;
            p.minXBound = boxA[0] << 8;
            p.barTop = boxA[1] << 8;
            p.maxXBound = boxA[2] << 8;
            p.barBottom = boxA[3] << 8;
        } else {
            p.barInReach = false;
        }
    }

    public void updateChain()
    {
        if (hasFlags(1074266112)) {
            getWorldBox(1, boxA);
            // Link height is the height of box 1. A chain box 100 tall with links of 16 gives
            // counters[1] = 6 links, and 64 is the resting angle.
            counters[3] = boxA[3] - boxA[1];
            copyBoxes(actorSlot, boxA);
            int chainHeight = boxA[3] - boxA[1];
            counters[1] = chainHeight / counters[3];
            counters[0] = 64;
            clearFlags(1074266112);
        }

        PlayerCharacter player = GameMain.player;
        // The flag is cleared only while the player idles on a swing outside state 26, and is set
        // otherwise.
        if (player.state != 26 && player.swingIdle)
            clearFlags(-2147483392);
        else
            addFlags(-2147483392);

        // Only the first chain the player overlaps in state 6 takes the rope, since ropeInReach
        // then blocks the rest. maxClimb is the full length: 6 links of 16 gives 96.
        if (!player.ropeInReach && overlapsSpawnBox(player) && player.state == 6) {
            player.ropeInReach = true;
            player.ropeSlot = actorSlot;
            player.climbMode = getStat(16399) == 1;
            player.maxClimb = counters[1] * counters[3];
            player.anchorX = posX;
            player.anchorY = posY;

            // climbPos is kept if the player left state 26 fewer than 15 elapsed ticks ago.
            if (player.state != 26 && (player.previousState != 26 || player.elapsed >= 15)) {
                if (getStat(16399) == 0) {
                    player.climbPos = player.maxClimb;
                } else {
                    player.getWorldBox(1, boxA);
                    // Snaps to the link under the player's top: an offset of 37 with links of 16
                    // gives counters[2] = 2 and climbPos 32.
                    int offset = boxA[1] - (posY >> 8);
                    counters[2] = offset / counters[3];
                    player.climbPos = counters[2] * counters[3];
                }
            }
        }
    }

    /**
     * Returns true on every i-th call and then starts counting again: with i = 3, calls 1 and 2
     * give false and call 3 gives true. Any i of 1 or less gives true on every call.
     */
    public boolean tickTimer(int i)
    {
        if(tickCounter < 0)
            tickCounter = 0;
        boolean flag;
        if(++tickCounter < i)
        {
            flag = false;
        } else
        {
            tickCounter = 0;
            flag = true;
        }
        return flag;
    }

}
