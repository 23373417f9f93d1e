package com.bribenix.game.app;

import app.context.AppContext;
import app.display.DisplayHandler;

import com.bribenix.game.GameMain;

public class GameMidlet extends app.context.BaseMidlet {
  public static GameMidlet instance;
  /** The game's canvas, created by startApp. */
  public GameMain canvas;

  public GameMidlet() {
    instance = this;
    app.context.BaseMidlet.instance = this;
    displayHandler = new DisplayHandler();
  }

  /**
   * Creates the game canvas (which starts its frame thread) and shows it; a start after an exit in
   * the same process clears the exit and the pause that the old Activity's onPause left.
   */
  public void startApp() {
    AppContext.exiting = false;
    GameMain.running = true;
    GameMain.paused = false;
    canvas = new GameMain();
    AppContext.screen.setCanvas(canvas);
  }

  /** J2ME destroyApp(unconditional). */
  public void destroy(boolean unconditional) {
    destroyApp();
  }

  /** Nothing to release: sound is muted by exit(). */
  public void destroyApp() {}
}
