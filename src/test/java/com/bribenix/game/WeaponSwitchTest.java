package com.bribenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Picking up the SMG gives its ammo and sprite 15; key 7 goes back to the pistol and on to the SMG, which spends its ammo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeaponSwitchTest {
  @Test
  public void pickedUpWeaponIsSelectedSwitchedAndFired() {
    GameDriver d = new GameDriver();
    assertTrue(d.startNewGame());
    d.placePlayer(705, 351);   // SMG pickup at x 720
    assertTrue(d.holdUntil(() -> PlayerCharacter.ammo[1] == 50, 60, KeyEvent.KEYCODE_DPAD_RIGHT));
    d.frames(10);
    assertEquals(15, GameMain.player.classSlot);
    assertEquals(1, GameMain.selectedSlot);
    d.press(KeyEvent.KEYCODE_7);   // slot 2 has no ammo: nothing changes
    d.frames(10);
    d.press(KeyEvent.KEYCODE_7);   // slot 0: the pistol
    d.frames(10);
    assertEquals(0, GameMain.player.classSlot);
    d.press(KeyEvent.KEYCODE_7);   // slot 1: the SMG again
    d.frames(10);
    assertEquals(15, GameMain.player.classSlot);
    assertTrue(d.fireUntil(() -> PlayerCharacter.ammo[1] < 50, 5));
  }
}
