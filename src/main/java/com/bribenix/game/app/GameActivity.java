package com.bribenix.game.app;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import app.context.AppContext;
import app.display.Screen;

/**
 * Starts the MIDlet: sets up AppContext, shows app.display.Screen at the 240x320 design size and
 * passes the lifecycle on to the canvas (onPause = hideNotify, onResume = showNotify).
 */
public class GameActivity extends Activity {
  // set by onPause, so that onResume only shows after a hide
  private boolean hidden = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppContext.activity = this;
    AppContext.assets = getAssets();
    AppContext.packageManager = getPackageManager();
    AppContext.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    AppContext.layout = new AbsoluteLayout(this);
    setContentView(AppContext.layout);
    AppContext.screen = new Screen(this);
    AppContext.layout.addView(AppContext.screen, new AbsoluteLayout.LayoutParams(
        AppContext.getDesignWidth(), AppContext.getDesignHeight(), 0, 0));
    AppContext.midlet = new GameMidlet();
    AppContext.midlet.startApp();
  }

  @Override
  protected void onPause() {
    super.onPause();
    hidden = true;
    GameMidlet.instance.canvas.hideNotify();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (hidden) {
      hidden = false;
      GameMidlet.instance.canvas.showNotify();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return AppContext.screen.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return AppContext.screen.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
  }
}
