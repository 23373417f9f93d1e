package com.bribenix.game;

// Represents all AI-controlled enemies and bosses in the game.
// Handles enemy-specific state machines, movement behavior, AI logic, and combat actions such as attacking, fleeing, chasing, and collision dispatch.
public class Enemy extends Actor {

	private static final byte[][] walkStates = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 } };
	private static final byte[][] attackStates = { { 0 }, { 1 }, { -1 }, { -1 } };
	private static final byte[][] chaseStates = { { 0 }, { 1 }, { -1 }, { 2 } };
	private static final byte[][] hurtStates = { { 4, 5 }, new byte[0], new byte[0], { 6, 7, 8, 9, 10, 11, 12, 13, 14 }, { 16, 17 }, { 18, 19, 20 } };
	public static final int[][] animStates = { { 0 }, { 1 }, { 1 }, { 4 }, { 6 }, { 6 }, new int[0], { -1 }, { -1 }, { 1 }, { -1 }, new int[0], { 1 }, { 5 } };
	public static final int[][] TRANSITIONS = { { 4, 4 }, { 6 }, { -1 }, { 5, 7, 8 }, { 23, 23, 23 }, { 0, 1, 2, 21, 20, 3 }, new int[0], { -1 }, { -1 }, { 19 }, { 6 }, { -1 }, new int[0], new int[0] };

	private short aggroRange = 40;
	private short leapChance;
	private short fireChance;
	private short dashChance;
	private short rollChance;
	private short jumpChance;
	private short timeoutD;
	private short hitChance;
	private short timeoutB;
	private short spawnChance;
	private boolean firstTick = true;
	/**
	 * These offsets are in posX units. After >>8 they are 120, 80 and 30.
	 */
	private short offsetY = 30720;
	private short offsetX = 20480;
	private short spreadX = 7680;
	private short idleChance;
	private short walkChance;
	private short spreadY = 7680;
	private short turnChance;
	private short lastAttack;
	private short timeoutA;
	private short timeoutC;
	private short timeoutE;
	private short sprintChance;
	private short mode;
	private short run;
	private short sightRange;
	private short attackRange;
	private short targetSpeed;
	private short speedA;
	private short speedB;
	private short targetMode;
	private int rollValue;
	private int targetX;
	private int targetY;
	private short alertChance;
	private short alertRange;
	public short walkStep = 0;
	public static short shake = 0;
	// Latched once isTriggerMet reports the trigger; active copies it for SelectionManager.
	public boolean triggered;
	public boolean active;
	// Required enemies hold the selection area until they are gone (SelectionManager.pendingCount).
	public boolean required;
	public boolean special;
	// triggerId is also the id of the selection area the enemy belongs to.
	public short triggerId;
	public short triggerType;
	public short triggerHealth;
	public short triggerTarget;
	public short jumpSpeed;

	// Selects next enemy behavior state based on randomized probability.
	private int chooseAction() {
		int roll = MathUtil.random(0, 100);
		int state = -1;
		// The checks run in order on one roll, so each chance value is an upper bound that only
		// takes the rolls left above the earlier ones. Rolls up to 25 always give mode 3. A roll
		// above every bound, or state 6, matches no case in decideAttack and leaves the state
		// unchanged.
		if (isWithin(roll, 25)) {
			// mode must be set before setState(3), which passes it to startAttack. Mode 3 skips
			// setTarget, so run and targetMode keep their previous values.
			mode = 3;
			state = 3;
		} else if (isWithin(roll, idleChance)) {
			mode = 0;
			setTarget(mode);
			state = 3;
		} else if (isWithin(roll, walkChance)) {
			mode = 1;
			setTarget(mode);
			state = 3;
		} else if (isWithin(roll, jumpChance)) {
			mode = 2;
			setTarget(mode);
			state = 3;
		} else if (isWithin(roll, turnChance)) {
			state = 1;
		} else if (isWithin(roll, fireChance)) {
			state = 2;
		} else if (isWithin(roll, dashChance)) {
			state = 10;
		} else if (isWithin(roll, rollChance)) {
			state = 0;
		} else if (isWithin(roll, leapChance)) {
			state = 6;
		}
		return state;
	}

	// Selects enemy attack behavior based on selected combat state.
	private void decideAttack() {
		switch (chooseAction()) {
		case 10:
			if (this.isNearPlayer(attackRange, false)) {
				this.setState(10, true);
			} else if (this.rollUnder(aggroRange)) {
				this.flipAndReverse();
				this.setState(1, true);
			} else {
				// Rolls again when the player is out of range and the aggro roll fails.
				this.decideAttack();
			}
			break;
		case 2:
			if (!isFacing(GameMain.player) && this.isNearPlayer(attackRange, false)) {
				this.flipAndReverse();
			}
			if (this.isNearPlayer(attackRange, false)) {
				this.setState(2, true);
			} else if (this.rollUnder(aggroRange)) {
				this.flipAndReverse();
				this.setState(1, true);
			} else {
				this.decideAttack();
			}
			break;
		case 1:
			if (!isFacing(GameMain.player) && this.isNearPlayer(attackRange, false)) {
				this.flipAndReverse();
			}
			this.setState(1, true);
			break;
		case 3:
			this.setState(3, true);
			break;
		case 0:
			if (!isFacing(GameMain.player) && this.isNearPlayer(attackRange, false)) {
				this.flipAndReverse();
			}
			this.setState(0, true);
			break;
		}
	}

	// Executes per-frame behavior logic for each enemy state.
	private void updateState() {
		switch (state) {
		case 0:
			tickAlert();
			break;
		case 1:
			tickPatrol();
			break;
		case 2:
			tickRun();
			break;
		case 3:
			tickJump();
			break;
		case 4:
			tickTurn();
			break;
		case 5:
			tickAttack();
			break;
		case 7:
			tickHold();
			break;
		case 8:
			tickCountdown();
			break;
		case 9:
			tickIdle();
			break;
		case 10:
			tickFlee();
			break;
		case 12:
			tickFall();
			break;
		}
	}

	private void tickIdle() {
		if (onGround) {
			this.setState(0, true);
		} else {
			this.setActionState(TRANSITIONS[9][0]);
		}
	}

	// Chooses and initiates movement to a nearby target position.
	private void chaseStep() {
		int prevX;
		int action = pickChaseAction();
		switch (action) {
		case 0:
			if (!isFacing(GameMain.player)) {
				this.flipAndReverse();
			}
			this.setAnim(0, true);
			break;
		case 10:
			int sx = MathUtil.random(0, 100) < 50 ? -1 : 1;
			int sy = MathUtil.random(0, 100) < 50 ? -1 : 1;
			// 5 * 1024 = 5120 units, which is 20 after the >>8 used for coordinates elsewhere.
			targetX = (sx * 5 * 1024) + posX;
			targetY = posY + (sy * 5 * 1024);
			this.setAnim(10, true);
			break;
		case 1:
			if (!isFacing(GameMain.player)) {
				this.flipAndReverse();
			}
			prevX = targetX;
			int prevY = targetY;
			rollValue = MathUtil.random(0, 100);
			if (isWithin(rollValue, 50)) {
				targetX = GameMain.player.posX - offsetX;
			} else {
				targetX = GameMain.player.posX + offsetX;
			}
			targetY = GameMain.player.posY - offsetY;
			// Picks again when the new target equals the previous one.
			if (prevX == targetX && targetY == prevY) {
				this.chaseStep();
			} else {
				this.setAnim(1, true);
			}
			break;
		case 2:
			if (posX >= GameMain.player.posX) {
				targetX = GameMain.player.posX + spreadX;
			} else {
				targetX = GameMain.player.posX - spreadX;
			}
			targetY = GameMain.player.posY - spreadY;
			this.setAnim(2, true);
			break;
		}
	}

	// Determines the enemy's next approach behavior when chasing the player.
	private int pickChaseAction() {
		int roll = MathUtil.random(0, 100);
		// Uses the same cumulative scheme as chooseAction. With the boss values 30/60/80/100, a
		// roll of 45 gives 1 and a roll of 90 gives 10.
		int state = -1;
		if (isWithin(roll, rollChance)) {
			state = 0;
		} else if (isWithin(roll, turnChance)) {
			state = 1;
		} else if (isWithin(roll, fireChance)) {
			state = 2;
		} else if (isWithin(roll, dashChance)) {
			state = 10;
		}
		return state;
	}

	// Applies and evaluates received damage or effects.
	private void checkHit() {
		// The hit flag is cleared after handling, so each hit is processed once. A dead enemy gets
		// animation 4, a knocked-back one gets 7, and otherwise it gets 10 frames of invincibility
		// and animation 5.
		if (hasFlags(0x40100000)) {
			if (stats[1] <= 0) {
				setAnim(4, true);
			} else if (jumpTriggered) {
				jumpTriggered = false;
				setAnim(7, true);
			} else {
				stunTime = 10;
				setAnim(5, true);
			}
			clearFlags(0x40100000);
			animState.clearFlags(4);
			animState.addFlags(8);
			if (!isFacing(GameMain.player)) {
				this.flipAndReverse();
			}
		}
	}

	// Moves the actor and removes it when it hits a wall or leaves the view.
	private void finishFrame() {
		updateMovement();
		getWorldBox(1, boxA);
		this.resolveTiles(boxA, getFacing(), 0);
		boolean visible = MathUtil.intersects(Camera.viewRect, Actor.boxA);
		// Removed on hitting a wall or leaving the camera view.
		if (blockedRight || !visible) {
			deactivate(false);
		}
		GameMain.player.pushNearbyActors();
	}

	// Evaluates idle and attack transitions for an alert enemy.
	private void tickAlert() {
		elapsed += SpriteAnimator.frameStep();
		if (!isFacing(GameMain.player) && this.isNearPlayer(attackRange, false)) {
			this.flipAndReverse();
		}
		// timer grows by frameStep() each tick, so scaling the timeout by frameStep() counts
		// ticks. With timeoutD 12 and a steady step of 2, it fires after 12 ticks, at timer 24.
		if ((elapsed) >= (timeoutD * SpriteAnimator.frameStep())) {
			this.decideAttack();
		}
		// Drops into state 9 while airborne. tickIdle returns to state 0 on landing.
		if (!this.onGround) {
			this.setState(9, true);
		}
	}

	// Handles patrol behavior including turning and time-based attacks.
	private void tickPatrol() {
		elapsed += SpriteAnimator.frameStep();
		// Turns around on hitting a wall or when no ground lies ahead.
		if (this.mustTurn()) {
			this.flipAndReverse();
		}
		if ((elapsed) >= (timeoutA * SpriteAnimator.frameStep())) {
			this.decideAttack();
		}
	}

	// Handles time-limited run behavior and switches to next action.
	private void tickRun() {
		elapsed += SpriteAnimator.frameStep();
		if (this.mustTurn()) {
			this.flipAndReverse();
		}
		if ((elapsed) >= (timeoutC * SpriteAnimator.frameStep())) {
			this.decideAttack();
		}
	}

	private void tickFlee() {
		elapsed += SpriteAnimator.frameStep();
		// Ends early when blocked or when the path ahead is gone.
		if ((elapsed) >= (timeoutB * SpriteAnimator.frameStep()) || isBlocked()) {
			this.decideAttack();
		}
	}

	// Updates jump behavior and determines next action when landing.
	private void tickJump() {
		// Mode 0 applies no motion here.
		if (mode == 1 || mode == 3) {
			this.fireProjectile(3, (short) 0);
		} else if (mode == 2) {
			this.fireProjectile(0, (short) 0);
		}
		if (this.animState.hasFlag(4)) {
			this.decideAttack();
		}
		this.pickUpItem();
	}

	// Executes timed attack logic and transitions to retreat when complete.
	private void tickAttack() {
		if (animId == TRANSITIONS[5][0] || animId == TRANSITIONS[5][1]) {
			if (rollAttack()) {
				this.setState(3, true);
				return;
			}
		}
		if (this.animState.hasFlag(4)) {
			this.firstTick = true;
			if (animId == TRANSITIONS[5][0] || animId == TRANSITIONS[5][1]) {
				this.setState(0, true);
				this.animState.clearFlags(8);
			} else if (animId == TRANSITIONS[5][2] || animId == TRANSITIONS[5][5]) {
				// Remembered so the death animation below can match the attack that was playing.
				lastAttack = (short) animId;
				this.setActionState(TRANSITIONS[5][4]);
			} else if (animId == TRANSITIONS[5][4]) {
				if (rollUnder(hitChance)) {
					setState(8, true);
				} else {
					setState(0, true);
				}
			}
			// Death is checked only when an animation has finished. setState(4, false) skips the
			// default animation so the one matching lastAttack plays instead.
			if (stats[1] <= 0) {
				this.setState(4, false);
				if (lastAttack == TRANSITIONS[5][2]) {
					this.setActionState(TRANSITIONS[4][1]);
				} else if (lastAttack == TRANSITIONS[5][5]) {
					this.setActionState(TRANSITIONS[4][2]);
				} else {
					this.setActionState(TRANSITIONS[4][0]);
				}
				lastAttack = 0;
				return;
			}
			if (rollUnder(alertChance)) {
				if (stats[1] <= alertRange) {
					return;
				}
			}
		}
	}

	private void tickHold() {
		if (this.animState.hasFlag(4)) {
			this.decideAttack();
		}
	}

	private void tickCountdown() {
		// Unlike the other timers, this counts plain ticks against timeoutE.
		elapsed++;
		if (elapsed >= timeoutE) {
			this.decideAttack();
		}
	}

	private void tickFall() {
		if (!MathUtil.intersects(Camera.viewRect, copyBoxes(actorSlot, boxA))) {
			deactivate(false);
		}
	}

	private void tickTurn() {
		if (animState.hasFlag(4)) {
			this.deactivate(false);
		}
	}

	private boolean mustTurn() {
		return blockedRight || !groundFront;
	}

	private boolean isBlocked() {
		return solidAhead || !canStepForward;
	}

	private boolean rollAttack() {
		// firstTick limits the spawnChance roll to one per attack animation. It is set again when
		// an animation finishes.
		if (firstTick) {
			firstTick = false;
			if (MathUtil.random(0, 100) < spawnChance) {
				stunTime = 10;
				return true;
			}
		}
		return false;
	}

	// Plays the hurt animation and transitions to recovery or retreat.
	private void tickHurt() {
		if (hasFlags(0x40100000)) {
			if (jumpTriggered) {
				this.jumpTriggered = false;
				this.setState(7, true);
			} else {
				// Sets state 5 without playing an animation, unlike the knockback branch.
				this.setAction(5);
			}
			this.clearFlags(0x40100000);
			if (!isFacing(GameMain.player)) {
				this.flipAndReverse();
			}
		}
	}

	// Handles the walk cycle and damages the player on contact.
	private void updateWalk() {
		if (hasFlags(0x40080000)) {
			clearFlags(0x40080000);
			return;
		}
		getWorldBox(1, boxA);
		// Skips when either dimension of its bounds is zero.
		if (boxA[0] == boxA[2] || boxA[1] == boxA[3]) {
			return;
		}
		GameMain.player.getWorldBox(1, boxB);
		if (animId == attackStates[0][0] && MathUtil.intersects(boxA, boxB)) {
			this.setActionState(attackStates[1][0]);
		}
		if (animId == attackStates[1][0]) {
			if (this.animState.hasFlag(4)) {
				this.setActionState(attackStates[0][0]);
				return;
			}
		}
		if (isActionFrame()) {
			if (touches(GameMain.player)) {
				GameMain.player.takeHit(10);
			}
		}
	}

	// Grabs the player, holds for a set time, then moves toward the stored position.
	private void updateChase() {
		// 0x40080000 is handled as a first-call flag: the stats are read once and the flag is
		// cleared.
		if (hasFlags(0x40080000)) {
			clearFlags(0x40080000);
			counters[0] = this.getStat(0x0000400F);
			counters[1] = this.getStat(0x00004010);
			counters[2] = this.getStat(0x00004011);
		} else if (chaseStates[0][0] == animId) {
			// counters[3] latches the grab so positions are stored only once. The enemy jumps to
			// the player's x and to the vertical middle of its slot bounds. For example, a box
			// from 100 to 140 puts posY at 120 << 8 = 30720.
			if (attackHits(GameMain.player) && counters[3] == 0) {
				copyBoxes(actorSlot, boxB);
				// Stored positions drop the low 8 bits, so restoring them with <<8 lands on a
				// multiple of 256.
				counters[4] = GameMain.player.posX >> 8;
				counters[5] = GameMain.player.posY >> 8;
				counters[3] = 1;
				counters[6] = posX >> 8;
				counters[7] = posY >> 8;
				posX = counters[4] << 8;
				posY = ((boxB[1] + boxB[3]) / 2) << 8;
			}
			if (counters[3] == 1) {
				addFlags(0x80000008);
				elapsed++;
				// Holds for counters[2] ticks, then returns to the spot stored before the grab and
				// moves toward the stored player position.
				if (elapsed >= counters[2]) {
					posX = counters[6] << 8;
					posY = counters[7] << 8;
					this.setActionState(chaseStates[1][0]);
				}
			}
		} else if (chaseStates[1][0] == animId) {
			if (moveTowards(counters[4] << 8, counters[5] << 8, counters[1] << 8)) {
				this.setActionState(chaseStates[3][0]);
			}
			this.pickUpItem();
		} else if (chaseStates[3][0] == animId) {
			this.pickUpItem();
			if (this.animState.hasFlag(4)) {
				deactivate(false);
			}
		}
	}

	// Runs the boss type enemy logic.
	private void updateBoss() {
		if (hasFlags(0x40080000)) {
			clearFlags(0x40080000);
			// Bounds for pickChaseAction give roughly 30% state 0, 30% state 1, 20% state 2 and
			// 20% state 10.
			rollChance = 30;
			turnChance = 60;
			fireChance = 80;
			dashChance = 100;
			timeoutD = 12;
			timeoutB = 6;
			stats[2] = stats[1] = 1000;
			this.chaseStep();
		} else {
			checkHit();
			dispatchState();
		}
	}

	private void dispatchState() {
		switch (state) {
		case 0:
			tickSpawn();
			break;
		case 1:
			tickApproach();
			break;
		case 2:
			tickCharge();
			break;
		case 3:
			tickRetreat();
			break;
		case 10:
			tickWait();
			break;
		case 5:
			tickLeap();
			break;
		case 4:
			tickStrike();
			break;
		case 13:
			tickSwing();
			break;
		}
	}

	private void tickSpawn() {
		elapsed += SpriteAnimator.frameStep();
		if (!isFacing(GameMain.player)) {
			this.flipAndReverse();
		}
		if ((elapsed) >= (timeoutD * SpriteAnimator.frameStep())) {
			this.chaseStep();
		}
	}

	private void tickApproach() {
		if (!isFacing(GameMain.player)) {
			this.flipAndReverse();
		}
		// 1536 >> 8 = 6. tickCharge uses 2560 (10), and tickWait and tickSwing use 2048 (8).
		if (moveTowards(targetX, targetY, 1536)) {
			chaseStep();
		}
	}

	private void tickCharge() {
		if (!isFacing(GameMain.player)) {
			this.flipAndReverse();
		}
		if (moveTowards(targetX, targetY, 2560)) {
			setAnim(3, true);
		}
	}

	private void tickRetreat() {
		if (this.animState.hasFlag(4)) {
			targetX = GameMain.player.posX - offsetX;
			targetY = GameMain.player.posY - offsetY;
			setAnim(13, true);
		}
		this.pickUpItem();
	}

	private void tickWait() {
		if (moveTowards(targetX, targetY, 2048)) {
			this.chaseStep();
		}
	}

	private void tickSwing() {
		if (moveTowards(targetX, targetY, 2048)) {
			this.setAnim(0, true);
		}
	}

	private void tickLeap() {
		if (this.animState.hasFlag(4)) {
			targetX = GameMain.player.posX - offsetX;
			targetY = GameMain.player.posY - offsetY;
			setAnim(13, true);
		}
	}

	private void tickStrike() {
		if (this.animState.hasFlag(4)) {
			this.deactivate(false);
		}
	}

	/**
	 * The bound is inclusive.
	 */
	private boolean isWithin(int roll, int rate) {
		return roll <= rate;
	}

	private boolean rollUnder(int rate) {
		return MathUtil.random(0, 100) <= rate;
	}

	private void setTarget(int chosenMode) {
		if (chosenMode == 0) {
			run = targetSpeed;
			targetMode = 0;
		} else if (chosenMode == 1) {
			run = speedA;
			targetMode = targetSpeed;
		} else if (chosenMode == 2) {
			run = speedB;
			targetMode = targetSpeed;
		}
	}

	private void startAttack(int chosenMode) {
		// When the player is in front and within targetSpeed, mode is reset to 0 and the first
		// animation plays whatever was passed. With mode 0 and the player out of range, nothing
		// plays.
		if (this.isNearPlayer(targetSpeed, true)) {
			mode = 0;
			this.setActionState(TRANSITIONS[3][0]);
		} else if (chosenMode == 1) {
			this.setActionState(TRANSITIONS[3][1]);
		} else if (chosenMode == 2) {
			this.setActionState(TRANSITIONS[3][2]);
		} else if (chosenMode == 3) {
			this.setActionState(11);
		}
	}

	// Spawns the sprite of the given part at the part's bounds.
	public void playEffect(int index) {
		getLocalBox(2, boxA);
		// A stored hit box overrides the part bounds for one call and is then cleared so it is not
		// used again.
		if (BulletManager.lastHitBox != null) {
			System.arraycopy(BulletManager.lastHitBox, 0, boxA, 0, 4);
		}
		BulletManager.lastHitBox = null;
		// Nothing is spawned when both corners of the box coincide.
		if (boxA[0] == boxA[2] && boxA[1] == boxA[3]) {
			return;
		}
		if (animId != walkStates[5][0]) {
			GameMain.bulletManager.fire(Assets.effectIds[index], boxA[0], boxA[1], hasFlags(0x80000001), (short) 2);
		} else {
			// The death animation uses the box's second corner offset by the actor's own position.
			GameMain.bulletManager.fire(Assets.effectIds[index], boxA[2] + (posX >> 8), boxA[3] + (posY >> 8), hasFlags(0x80000001), (short) 2);
		}
	}

	// Switches the behavior state and plays the animation that belongs to it.
	public boolean setState(int state, boolean flag) {
		super.setAction(state);
		if (flag) {
			switch (this.state) {
			case 0:
				this.setActionState(TRANSITIONS[0][0]);
				break;
			case 12:
				this.setActionState(TRANSITIONS[12][0]);
				break;
			case 7:
				this.setActionState(TRANSITIONS[7][0]);
				break;
			case 8:
				this.setActionState(TRANSITIONS[8][0]);
				break;
			case 9:
				this.setActionState(TRANSITIONS[9][0]);
				break;
			case 11:
				this.setActionState(TRANSITIONS[11][0]);
				break;
			case 2:
				this.setActionState(TRANSITIONS[2][0]);
				break;
			case 10:
				this.setActionState(TRANSITIONS[10][0]);
				// Entering state 10 reverses horizontal velocity.
				this.velX = -velX;
				break;
			case 1:
				this.setActionState(TRANSITIONS[1][0]);
				break;
			case 3:
				// The animation for state 3 depends on mode, so mode must already be set.
				this.startAttack(mode);
				break;
			case 4:
				this.setActionState(TRANSITIONS[4][0]);
				break;
			}
		}
		return true;
	}

	@Override
	public byte[][] getSlotTables() {
		byte[] b = new byte[0];
		return new byte[][] { defaultSlots, b };
	}

	// Resets combat and collision state for actors with attribute 8, then runs the base update.
	@Override
	public void init() {
		if (hasFlagAt(8)) {
			resetMovement();
			clearCollisionFlags();
			if (this.actorSlot == 16) {
			}
			moveFlags = moveFlags | 0x1000001;
		}
		super.init();
	}

	// Returns true if this enemy is close enough and within height range to the player.
	public boolean isNearPlayer(int range, boolean frontOnly) {
		Actor player = GameMain.player;
		int x = posX >> 8;
		int y = posY >> 8;
		int rx = player.posX >> 8;
		int ry = player.posY >> 8;

		int p = y + animState.channels[1];
		boolean isInfront = true;
		int distance = 0;
		boolean isClose = false;
		boolean isVAligned = false;
		if (frontOnly) {
			// With frontOnly set, this returns false as soon as the player is on the side the
			// 0x80000001 flag faces away from. Range and sight are not checked then.
			if (x > rx != hasFlags(0x80000001)) {
				isInfront = false;
				return isInfront;
			}
		}
		// ry and p are in pixels: the check passes only when their gap is below 63.
		distance = Math.abs(ry - p);
		if (distance >= 63) {
			isVAligned = false;
		} else {
			// Needs a clear line to either of two points on the player, offset by its stats 3 and
			// 1. If both are blocked the result is false whatever the horizontal distance.
			if (MathUtil.lineClear(x, p, rx, ry + player.getStat(3)) || MathUtil.lineClear(x, p, rx, ry + player.getStat(1))) {
				isVAligned = true;
			} else {
				return false;
			}
		}
		distance = Math.abs(x - rx);
		isClose = distance <= range;
		return isVAligned && isClose;
	}

	// Master update for enemies, handles state-specific logic and collisions.
	@Override
	public boolean update() {
		short id = ActorTypes.classIds[classId];
		if (id == 52 || id == 201) {
			// active mirrors triggered before the base update runs.
			active = triggered;
			// Only a triggered enemy can be hit (BulletManager.checkPlayerHit, pushNearbyActors).
			targetable = active;
		}
		if (!super.update()) {
			return false;
		}
		switch (id) {
		case 52:
			updateEnemy();
			break;
		case 54:
			finishFrame();
			break;
		case 53:
			updateBoss();
			break;
		case 28:
			updateChase();
			break;
		case 27:
			updateWalk();
			break;
		case 201:
			updateBoss201();
			break;
		case 55:
			updateThrown();
			break;
		}
		super.justSpawned = false;
		return true;
	}

	// Assigns animation index based on current behavior state.
	public boolean setAnim(int state, boolean flag) {
		super.setAction(state);
		if (flag) {
			switch (this.state) {
			case 5:
				this.setActionState(animStates[5][0]);
				break;
			case 0:
				this.setActionState(animStates[0][0]);
				break;
			case 12:
				this.setActionState(animStates[12][0]);
				break;
			case 13:
				this.setActionState(animStates[13][0]);
				break;
			case 7:
				this.setActionState(animStates[7][0]);
				break;
			case 8:
				this.setActionState(animStates[8][0]);
				break;
			case 11:
				this.setActionState(animStates[11][0]);
				break;
			case 2:
				this.setActionState(animStates[2][0]);
				break;
			case 10:
				this.setActionState(animStates[10][0]);
				break;
			case 1:
				this.setActionState(animStates[1][0]);
				break;
			case 3:
				this.setActionState(animStates[3][0]);
				break;
			case 4:
				this.setActionState(animStates[4][0]);
				break;
			}
		}
		return true;
	}

	// Loads the boss stats on the first call, then waits for its trigger and runs its movement, animation and damage.
	public void updateBoss201() {
		if (hasFlags(0x40080000)) {
			clearFlags(0x40080000);
			stats[1] = stats[2] = (getStat(0x0000400F));
			stats[5] = getStat(0x00004013);
			stats[27] = getStat(0x00004012);
			triggerId = getStat(0x00004010);
			required = getStat(0x00004011) == 1;
			triggerType = getStat(0x00004014);
			triggerHealth = getStat(0x00004015);
			triggerTarget = getStat(0x00004016);
			startPathWalk();
			this.setActionState(walkStates[walkStep][0]);
			return;
		}
		if (!triggered) {
			triggered = isTriggerMet();
			return;
		}
		if (!this.hasStoredFlags(actorSlot, 0x80000080)) {
			if (stats[1] <= 0) {
				if (animId != walkStates[5][0]) {
					setAction(4);
					this.setActionState(walkStates[5][0]);
				}
				// Removed only after the death animation finishes.
				if (animId == walkStates[5][0] && this.animState.hasFlag(4)) {
					deactivate(false);
					return;
				}
				if (isActionFrame()) {
					if (animId == walkStates[5][0]) {
						this.playEffect(getAnimKind() + 16);
					}
				}
			} else {
				if (GameMain.currentMap == 8) {
					// On this map the boss advances 256 units per frame, the camera stays 45 ahead
					// of it, and contact costs the player 100.
					posX += 256;
					Camera.focusX = 45 + (posX >> 8);
					Camera.focusY = 223;
					GameMain.player.getWorldBox(1, boxA);
					getWorldBox(1, boxB);
					if (MathUtil.intersects(boxA, boxB)) {
						GameMain.player.takeHit(100);
					}
				}
				if (this.animState.hasFlag(4)) {
					walkStep++;
					walkStep %= 5;
					// Cycles walkStep through 1 to 4 and skips 5, the death animation. For
					// example, 4 becomes 5 % 5 = 0 and then 1. Index 0 is only played by the first
					// call.
					if (walkStep == 0) {
						walkStep = 1;
					}
					this.setActionState(walkStates[walkStep][0]);
				}
				// Each shake count moves the body by 256. Counts above 2 raise it and the last two
				// lower it, so a shake of 4 ends where it started.
				if (shake > 2) {
					posY -= 256;
					shake--;
				} else if (shake > 0) {
					posY += 256;
					shake--;
				}
				if (isActionFrame()) {
					fireProjectile(3, (short) 0);
					if (hasFlags(0x40100000)) {
						clearFlags(0x40100000);
						playEffect(16);
					}
				}
			}
		}
	}

	// Loads the enemy stats on the first call, then waits for its trigger and runs its behavior each frame.
	public void updateEnemy() {
		if (hasFlags(0x40080000)) {
			clearFlags(0x40080000);
			getAnimFrameA();
			stats[2] = stats[1] = getStat(0x0000400F);
			stats[5] = getStat(0x00004010);
			idleChance = getStat(0x00004010 + 1);
			walkChance = getStat(0x00004010 + 2);
			jumpChance = getStat(0x00004010 + 3);
			turnChance = getStat(0x00004010 + 4);
			fireChance = getStat(0x00004010 + 5);
			dashChance = getStat(0x00004010 + 6);
			rollChance = getStat(0x00004010 + 7);
			leapChance = getStat(0x00004010 + 8);
			alertChance = getStat(0x00004010 + 12);
			aggroRange = getStat(0x00004010 + 13);
			jumpSpeed = sprintChance = getStat(0x00004010 + 9);
			hitChance = getStat(0x00004010 + 11);
			spawnChance = getStat(0x00004010 + 10);
			timeoutA = getStat(0x00004010 + 15);
			timeoutB = getStat(0x00004010 + 16);
			timeoutC = getStat(0x00004010 + 17);
			timeoutD = getStat(0x00004010 + 18);
			alertRange = getStat(0x00004010 + 14);
			attackRange = getStat(0x00004010 + 19);
			targetSpeed = getStat(0x00004010 + 20);
			speedA = getStat(0x00004010 + 21);
			speedB = getStat(0x00004010 + 22);
			sightRange = getStat(0x00004010 + 23);
			stats[27] = getStat(0x00004010 + 26);
			slotRefs[0] = getStat(0x00004010 + 25);
			Actor.hpThreshold = getStat(0x00004010 + 24);
			triggerId = getStat(0x00004010 + 28);
			triggerType = getStat(0x00004010 + 29);
			triggerHealth = getStat(0x00004010 + 30);
			triggerTarget = getStat(0x00004010 + 31);
			required = getStat(0x00004010 + 33) == 1;
			special = getStat(0x00004010 + 34) == 1;
			// decideAttack reads the chances loaded above, so it must run after them.
			this.decideAttack();
			startPathWalk();
			return;
		}
		if (this.actorSlot != 62 && this.actorSlot == 61) {
		}
		if (!triggered) {
			triggered = isTriggerMet();
			return;
		}
		if (!this.hasStoredFlags(this.actorSlot, 0x80000080)) {
			this.tickHurt();
			// Hits are handled first, then the hp-threshold spawn (slotRefs[0]) and physics, then the state's own tick.
			activateSlot(0);
			updateMovement();
			this.updateState();
			if (ScreenEffects.scrollFrames > 0) {
			}
		}
	}

	// Checks whether the activation trigger of this actor has been met.
	public boolean isTriggerMet() {
		switch (triggerType) {
		case 0:
			if (this.triggerId != -1) {
				return true;
			}
			break;
		case 1:
			copyBoxes(this.actorSlot, boxA);
			if (MathUtil.intersects(Camera.viewRect, boxA)) {
				return true;
			}
			break;
		case 2:
			if (this.triggerTarget != -1) {
				for (int k = 0; k < SelectionManager.m_enemies.size(); k++) {
					// m_enemies holds actor indices as decimal strings. The cast to Enemy relies
					// on attribute 1.
					int j = Integer.parseInt((String) SelectionManager.m_enemies.elementAt(k));
					if (GameMain.actors[j].hasFlagAt(1)) {
						Enemy e = (Enemy) GameMain.actors[j];
						// state 4 is the death state set by tickAttack and updateBoss201.
						if (e.actorSlot == this.triggerTarget && e.state == 4) {
							return true;
						}
					}
				}
			}
			break;
		case 3:
			if (this.triggerTarget != -1) {
				// actorSlots maps the target slot to its index in actors. The trigger fires once
				// that actor's health is at or below triggerHealth.
				if (((Enemy) GameMain.actors[GameMain.actorSlots[this.triggerTarget]]).stats[1] <= triggerHealth) {
					return true;
				}
			}
			break;
		}
		return false;
	}

	// Queues a hit on other when this object's box 2 overlaps its body, as pushNearbyActors does.
	private boolean collideWith(Actor other) {
		if (!attackHits(other)) {
			return false;
		}
		syncAnimFrame();
		other.addFlags(1082130432);
		other.copyHitInfo(this);
		return true;
	}

	// Updates a thrown object: bounces it off walls and the ground and tests it against other actors.
	public void updateThrown() {
		if (hasFlags(0x40080000)) {
			clearFlags(0x40080000);
			return;
		}
		int slot;
		elapsed++;
		Actor other;
		updateMovement();
		switch (state) {
		case 1:
			pickUpItem();
			pushNearbyActors();
			if (this.animState.hasFlag(4)) {
				deactivate(false);
				return;
			}
			break;
		case 0:
			if (this.blockedRight) {
				flipAndReverse();
				this.velX /= 2;
			}
			// On a falling landing, horizontal speed under 128 either way stops the object.
			// Otherwise it bounces with velY reversed to a third (300 becomes -100) and velX
			// halved. Once stopped, it hops with -jumpSpeed.
			if (velY > 0 && onGround) {
				if (velX < 128 && velX > -128) {
					velX = 0;
					animState.tick = -1;
				}
				if (velX != 0) {
					velY /= -3;
					this.velX /= 2;
				} else {
					velY = -jumpSpeed;
				}
			}
			if (decelerate(30)) {
			}
			getWorldBox(1, boxA);
			slot = GameMain.activeHead;
			// Walks the linked actor list from activeHead through nextLinks until -1.
			while (slot != -1) {
				other = GameMain.actors[slot];
				if (other != this) {
					// collideWith runs only for actors that pass the earlier tests, because &&
					// stops at the first false.
					if ((ActorTypes.flags[other.classId] & 1) != 0 && other.stats[1] > 0 && other.stunTime <= 0
							&& other.hasFlags(0x80000008) && collideWith(other)) {
					}
				}
				slot = GameMain.nextLinks[slot];
			}
			break;
		}
	}
}
