package com.bribenix.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import app.context.AppContext;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a phone would and plays the keys given in -Dkeys (comma separated: UP, DOWN,
 * LEFT, RIGHT, FIRE, LSOFT, RSOFT, 0-9, STAR, POUND; KEY*N holds a key for N frames, KEY+KEY
 * presses keys together, as UP+RIGHT*8; WAIT waits one second), writing the screen
 * to target/play/NN.png after the boot and after each key. Not part of the default test run:
 * mvn test -Dtest=Play -Dkeys=DOWN,DOWN,FIRE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
  @Test
  public void play() throws IOException {
    File dir = new File("target/play");
    dir.mkdirs();
    GameDriver driver = new GameDriver();
    driver.frames(Integer.getInteger("boot", 75));
    int shot = 0;
    save(dir, shot++);
    String keys = System.getProperty("keys", "");
    for (String key : keys.split(",")) {
      key = key.trim();
      if (key.isEmpty()) {
        continue;
      }
      if (key.equals("WAIT")) {
        driver.frames(17);
      } else if (key.contains("*") || key.contains("+")) {
        String[] held = (key.contains("*") ? key : key + "*3").split("\\*");
        String[] names = held[0].split("\\+");
        int[] codes = new int[names.length];
        for (int i = 0; i < names.length; i++) {
          codes[i] = GameDriver.keyCode(names[i]);
        }
        driver.holdUntil(() -> false, Integer.parseInt(held[1]), codes);
      } else {
        driver.press(GameDriver.keyCode(key));
      }
      save(dir, shot++);
      System.out.println("key " + key + " -> state " + GameMain.state + (GameMain.player != null ? " player " + (GameMain.player.posX >> 8) + "," + (GameMain.player.posY >> 8) : ""));
    }
  }

  private static void save(File dir, int n) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
    AppContext.screen.draw(new Canvas(bitmap));
    File file = new File(dir, String.format("%02d.png", n));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("wrote " + file);
  }
}
