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

  /** Waits until the game's state is the given one; false after the timeout. */
  public boolean waitForState(int state, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (System.currentTimeMillis() < end) {
      if (GameMain.state == state) {
        return true;
      }
      frames(1);
    }
    return GameMain.state == state;
  }

  /** Lets the game thread run for n frames while the main looper keeps up. */
  public void frames(int n) {
    long end = System.currentTimeMillis() + (long) n * FRAME_MS;
    while (System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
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
