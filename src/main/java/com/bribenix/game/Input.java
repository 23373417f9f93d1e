package com.bribenix.game;

/**
 * Key state shared by the game. GameMain.pressKey/releaseKey keep keyState and hand it to
 * setState from the key events; poll() runs once per frame and latches the keys pressed since the
 * previous frame, which isPressed reads until the next poll.
 *
 * Key table (MIDP key code -> game bit):
 * up -1 / '2' -> 1, down -2 / '8' -> 2, left -3 / '4' -> 4, right -4 / '6' -> 8,
 * fire -5 / '5' -> 16384 (OK, attack), left soft -6 -> 4096, right soft -7 -> 8192,
 * '0' -> 16 (grenade), '1' -> 32 (dash left), '3' -> 64 (dash right), '#' -> 128 (roll),
 * '7' -> 256 (switch weapon), '9' -> 512 (special weapon), '*' -> 2048 (skip), others -> 0.
 */
public class Input {
	public static int keyState;
	private static int previousState;
	private static int latched;
	private static int pressed;
	private static int frame;
	private static int lastTapKeys;
	private static int lastTapFrame;
	private static int doubleTapped;
	/** Frames within which a second press counts as a double tap. */
	private static final int DOUBLE_TAP_FRAMES = 6;

	public static synchronized void setState(int state) {
		keyState = state;
		latched |= state & ~previousState;
	}

	public static int mapKey(int keyCode) {
		switch (keyCode) {
			case -1:
			case 50:
				return 1;
			case -2:
			case 56:
				return 2;
			case -3:
			case 52:
				return 4;
			case -4:
			case 54:
				return 8;
			case -5:
			case 53:
				return 16384;
			case -6:
				return 4096;
			case -7:
				return 8192;
			case 48:
				return 16;
			case 49:
				return 32;
			case 51:
				return 64;
			case 35:
				return 128;
			case 55:
				return 256;
			case 57:
				return 512;
			case 42:
				return 2048;
			default:
				return 0;
		}
	}

	public static synchronized void poll() {
		frame++;
		pressed = (keyState & ~previousState) | latched;
		latched = 0;
		previousState = keyState;
		doubleTapped = 0;
		if (pressed != 0) {
			if (frame - lastTapFrame <= DOUBLE_TAP_FRAMES) {
				doubleTapped = pressed & lastTapKeys;
			}
			// A double tap is used up, so a third press starts a new pair.
			lastTapKeys = pressed & ~doubleTapped;
			lastTapFrame = frame;
		}
	}

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static boolean isHeld(int mask) {
		return (keyState & mask) != 0;
	}

	public static boolean anyKeyPressed() {
		return pressed != 0;
	}

	/** Consumes the keys: a key must be pressed again to count. */
	public static synchronized void clear() {
		keyState = 0;
		previousState = 0;
		latched = 0;
		pressed = 0;
		doubleTapped = 0;
	}

	public static boolean isIdle() {
		return keyState == 0;
	}

	public static boolean isDoubleTapped(int mask) {
		return (doubleTapped & mask) != 0;
	}
}
