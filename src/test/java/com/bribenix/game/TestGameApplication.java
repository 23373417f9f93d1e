package com.bribenix.game;

import android.app.Application;

/**
 * The tests' Application (robolectric.properties). Robolectric terminates it when a test ends: it
 * ends the game's frame loop as Exit does, so the game thread draws nothing after the test.
 */
public class TestGameApplication extends Application {
  @Override
  public void onTerminate() {
    GameMain.running = false;
    GameDriver.waitForGameEnd(10000);
    super.onTerminate();
  }
}
