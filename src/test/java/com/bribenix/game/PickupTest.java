package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Walking over the items: first-aid kit, +500 and grenades; key 9 then spends the kit to refill HP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickupTest {
  @Test
  public void itemsChangeAmmoScoreAndHp() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    d.placePlayer(785, 351);   // kit at x 800, +500 at 840, grenades at 880
    assertTrue(d.holdUntil(() -> GameMain.player.stats[37] == 20, 150, KeyEvent.KEYCODE_DPAD_RIGHT));
    assertEquals(1, PlayerCharacter.ammo[3]);
    assertEquals(500, PlayerCharacter.score);
    GameMain.player.stats[1] = 250;
    d.press(KeyEvent.KEYCODE_9);
    assertEquals(GameMain.player.stats[2], GameMain.player.stats[1]);
    assertEquals(0, PlayerCharacter.ammo[3]);
  }
}
