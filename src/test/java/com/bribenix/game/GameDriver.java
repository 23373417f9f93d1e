package com.bribenix.game;

import android.view.KeyEvent;
import com.bribenix.game.app.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the phone's part for tests and the Play launcher: starts the real Activity, sends Android
 * key events held for a few frames, and waits for the game thread to reach a state.
 */
public final class GameDriver {
  public static final int FRAME_MS = 60;

  public final ActivityController<GameActivity> controller;
  public final GameActivity activity;

  public GameDriver() {
    controller = Robolectric.buildActivity(GameActivity.class).setup();
    activity = controller.get();
  }

  /**
   * Waits until the game's state is the given one, then lets that frame finish (a state's entry,
   * such as the menu's items, is set up after the state); false after the timeout.
   */
  public boolean waitForState(int state, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (System.currentTimeMillis() < end) {
      if (GameMain.state == state) {
        frames(1);
        return true;
      }
      frames(1);
    }
    return GameMain.state == state;
  }

  /**
   * Lets the game thread run n frames while the main looper keeps up; counts the frames the game
   * starts, so a busy machine only makes it slower. Gives up after fifty frames' time each.
   */
  public void frames(int n) {
    long seen = GameDriver.<Long>field("frameStartTime");
    long end = System.currentTimeMillis() + (long) n * FRAME_MS * 50;
    for (int count = 0; count < n && System.currentTimeMillis() < end; ) {
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
      long start = GameDriver.<Long>field("frameStartTime");
      if (start != seen) {
        seen = start;
        count++;
      }
    }
  }

  /** A key held for three frames, then released, then two frames to let the game react. */
  public void press(int keyCode) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    frames(3);
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    frames(2);
  }

  /** Key names as the Play launcher takes them: UP, DOWN, LEFT, RIGHT, FIRE, LSOFT, RSOFT, 0-9, STAR, POUND. */
  public static int keyCode(String name) {
    switch (name) {
      case "UP": return KeyEvent.KEYCODE_DPAD_UP;
      case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
      case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
      case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
      case "FIRE": return KeyEvent.KEYCODE_DPAD_CENTER;
      case "LSOFT": return KeyEvent.KEYCODE_MENU;
      case "RSOFT": return KeyEvent.KEYCODE_BACK;
      case "STAR": return KeyEvent.KEYCODE_STAR;
      case "POUND": return KeyEvent.KEYCODE_POUND;
      default:
        if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
          return KeyEvent.KEYCODE_0 + (name.charAt(0) - '0');
        }
        throw new IllegalArgumentException("unknown key " + name);
    }
  }

  /** From the boot: new game, the story pages, the loading screen, until play on map 0 starts. */
  public boolean startNewGame() {
    if (!waitForState(2, 60000)) {
      return false;
    }
    choose(0);
    for (int i = 0; i < 40 && GameMain.state == 27; i++) {
      press(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // A few frames for the map start to settle (the loader finishes, the player lands).
    boolean playing = waitForState(4, 90000);
    frames(10);
    return playing;
  }

  /** A key held for the given number of frames, then released. */
  public void hold(int keyCode, int n) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    frames(n);
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    frames(2);
  }

  /** Puts the player at (x, y) in pixels on the current map, as a warp would. */
  public void placePlayer(int x, int y) {
    for (int i = 0; i < 5 && Math.abs((GameMain.player.posX >> 8) - x) > 4; i++) {
      GameMain.player.setPosition(x, y);
      GameMain.player.updateCamera();
      Camera.update(false);
      frames(2);
    }
  }

  /** Holds the keys together until done is true or maxFrames pass, then lets them go; done as it was at the release. */
  public boolean holdUntil(java.util.function.BooleanSupplier done, int maxFrames, int... keyCodes) {
    for (int k : keyCodes) {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
    }
    for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
      frames(1);
    }
    boolean result = done.getAsBoolean();
    for (int k : keyCodes) {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
    }
    frames(2);
    return result;
  }

  /**
   * After Exit: waits for the game thread to end, destroys the Activity as a phone does after
   * finish(), and starts the app again in the same process.
   */
  public GameDriver restartApp() {
    if (!waitForGameEnd(60000)) {
      throw new AssertionError("the game thread did not end");
    }
    controller.pause().stop().destroy();
    return new GameDriver();
  }

  /** The live threads that run the game's frame loop. */
  public static long gameThreads() {
    return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
        .anyMatch(f -> f.getClassName().equals(GameMain.class.getName()) && f.getMethodName().equals("run"))).count();
  }

  /** Waits until no thread runs the game's frame loop; false after the timeout. */
  public static boolean waitForGameEnd(long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (gameThreads() > 0) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return true;
  }

  /** Walks right until the state leaves play or x is reached; the state reached. */
  public int walkRight(int x) {
    for (int i = 0; i < 30 && GameMain.state == 4 && (GameMain.player.posX >> 8) < x; i++) {
      hold(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
    }
    return GameMain.state;
  }

  /** The first active actor whose type has the given class code (ActorTypes.classIds), or null. */
  public static Actor actorOfClass(int classCode) {
    for (int i = GameMain.activeHead; i >= 0; i = GameMain.nextLinks[i]) {
      Actor a = GameMain.actors[i];
      if (a != GameMain.player && ActorTypes.classIds[a.classId] == classCode) {
        return a;
      }
    }
    return null;
  }

  /** BulletManager's bullet slots (word 22 != 0: active; 13/14 x/y, 2 action, 23 owner). */
  public static short[][] bullets() {
    try {
      java.lang.reflect.Field f = BulletManager.class.getDeclaredField("bullets");
      f.setAccessible(true);
      return (short[][]) f.get(null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Presses fire every few frames until done is true or the presses run out; done as it ends. */
  public boolean fireUntil(java.util.function.BooleanSupplier done, int presses) {
    for (int i = 0; i < presses && !done.getAsBoolean(); i++) {
      press(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    return done.getAsBoolean();
  }

  /** Moves the menu cursor down to the given item, then presses OK. */
  public void choose(int item) {
    for (int i = 0; i < 5 && GameDriver.<Integer>field("choiceIndex") != item; i++) {
      press(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    press(KeyEvent.KEYCODE_DPAD_CENTER);
  }

  /** A private static field of GameMain, for the menus' cursor and items. */
  @SuppressWarnings("unchecked")
  public static <T> T field(String name) {
    try {
      java.lang.reflect.Field f = GameMain.class.getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
