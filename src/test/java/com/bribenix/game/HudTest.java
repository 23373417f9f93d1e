package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import app.context.AppContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudTest {
  @Test
  public void hudShowsHealthScoreWeaponAndAmmo() {
    GameDriver driver = new GameDriver();
    assertTrue(driver.startNewGame());
    driver.frames(10);
    Bitmap before = shot();
    assertEquals(75, healthBar(driver));

    GameMain.player.changeHp(-200);
    PlayerCharacter.score = 4321;
    driver.press(KeyEvent.KEYCODE_7);
    assertEquals(1, GameMain.selectedSlot);
    Bitmap after = shot();
    assertEquals(37, healthBar(driver));
    assertFalse(same(before, after, 150, 20, 90, 14));   // score digits
    assertFalse(same(before, after, 0, 290, 90, 24));    // selection box on the weapon icons
    assertFalse(same(before, after, 98, 294, 70, 20));   // ammo of the selected weapon
  }

  private static Bitmap shot() {
    Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
    AppContext.screen.draw(new Canvas(bitmap));
    return bitmap;
  }

  /**
   * Width of the red health bar that drawHud fills from (54, 6), 6 rows high: the widest row of
   * three frames, as rain may cross a row and a shot may catch a frame being painted.
   */
  private static int healthBar(GameDriver driver) {
    int widest = 0;
    for (int i = 0; i < 3; i++, driver.frames(1)) {
      widest = Math.max(widest, healthBar(shot()));
    }
    return widest;
  }

  private static int healthBar(Bitmap b) {
    int widest = 0;
    for (int y = 6; y < 12; y++) {
      int n = 0;
      for (int x = 54; x < 140; x++) {
        if ((b.getPixel(x, y) & 0xFFFFFF) == 0xFB410F) {
          n++;
        }
      }
      widest = Math.max(widest, n);
    }
    return widest;
  }

  private static boolean same(Bitmap a, Bitmap b, int x, int y, int w, int h) {
    for (int j = y; j < y + h; j++) {
      for (int i = x; i < x + w; i++) {
        if (a.getPixel(i, j) != b.getPixel(i, j)) {
          return false;
        }
      }
    }
    return true;
  }
}
