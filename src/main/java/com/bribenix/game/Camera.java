/*
 * Converts a focus point into a top-left scroll position and clamps it to the map, and first to
 * worldRect when clamped is set. It then either jumps to that position or eases toward it. All
 * state is static: setFocus writes the focus, and update reads it together with Screen and
 * GameMain.mapView.map, then writes cameraX, cameraY and viewRect. In mode flags 2 or 4, update
 * also shifts MapRenderer.overlayOffset by part of the horizontal scroll.
 */
package com.bribenix.game;

public class Camera {
  public static int cameraX,cameraY;
  /**
   * With the focus at the screen centre, an update before any setFocus gives x = 0 and y = 0.
   */
  public static int focusX = Screen.width / 2;
  public static int focusY = Screen.height / 2;
  public static boolean clamped;

  /**
   * Left, top, right and bottom of the visible area, cast to short on each update.
   */
  public static short[] viewRect = new short[4];

  /**
   * Read as left [0], top [1], right [2] and bottom [3], and only while clamped is true.
   */
  public static short[] worldRect = new short[4];

  public static Actor target;

  public static void setFocus(int x, int y) {
    focusX = x;
    focusY = y;
  }

  /**
   * Puts the focus at the screen centre. The target is clamped to worldRect
   * when clamped is set, and always to the map, with the upper bound kept one pixel below map size
   * minus screen.
   */
  public static void update(boolean smooth) {
    int x = focusX - Screen.width / 2;
    int y = focusY - Screen.height / 2;
    int oldX = cameraX;

    if (clamped) {
      if (x < worldRect[0])
        x = worldRect[0];
      if (x >= worldRect[2] - Screen.width)
        x = worldRect[2] - Screen.width - 1;
      if (y < worldRect[1])
        y = worldRect[1];
      if (y >= worldRect[3] - Screen.height)
        y = worldRect[3] - Screen.height - 1;
      // The map clamp runs after the worldRect clamp, so it wins: a worldRect[0] of -20 first
      // gives x = -20, then 0.
      if (x < 0)
        x = 0;
      if (x >= GameMain.mapView.map.width - Screen.width)
        x = GameMain.mapView.map.width - Screen.width - 1;
      if (y < 0)
        y = 0;
      if (y >= GameMain.mapView.map.height - Screen.height)
        y = GameMain.mapView.map.height - Screen.height - 1;
    } else {
      if (x < 0)
        x = 0;
      if (x >= GameMain.mapView.map.width - Screen.width)
        x = GameMain.mapView.map.width - Screen.width - 1;
      if (y < 0)
        y = 0;
      if (y >= GameMain.mapView.map.height - Screen.height)
        y = GameMain.mapView.map.height - Screen.height - 1;
    }

    if (smooth) {
      int dx = x - cameraX;
      int dy = y - cameraY;

      int absDx = dx >= 0 ? dx : -dx;
      int absDy = dy >= 0 ? dy : -dy;

      // limit the step along the major axis to 30, keeping the direction
      if (absDx > absDy) {
        if (absDx > 30) {
          // The minor axis is scaled in 8.8 fixed point: dx = 100 and dy = 50 give ratio 128, so
          // dx becomes 30 and dy becomes 128 * 30 >> 8 = 15.
          int ratio = (dy << 8) / dx;
          if (dx > 0)
            dx = 30;
          else
            dx = -30;
          dy = ratio * dx >> 8;
        }
      } else if ((absDx < absDy) && (absDy > 30)) {
        int ratio = (dx << 8) / dy;
        if (dy > 0)
          dy = 30;
        else
          dy = -30;
        dx = ratio * dy >> 8;
      }

      // Each call covers half the limited distance, at most 15 pixels per axis; a remaining
      // distance of 1 rounds to no move.
      cameraX += dx / 2;
      cameraY += dy / 2;
    } else {
      cameraX = x;
      cameraY = y;

      // The focus is rewritten from the clamped position so that a later update starts from what
      // is shown.
      focusX = x + Screen.width / 2;
      focusY = y + Screen.height / 2;
    }

    viewRect[0] = (short) cameraX;
    viewRect[1] = (short) cameraY;
    viewRect[2] = (short) (cameraX + Screen.width);
    viewRect[3] = (short) (cameraY + Screen.height);
    if (GameMain.hasModeFlag((byte) 2) || GameMain.hasModeFlag((byte) 4)) {
      // Under 2 pixels the overlay moves by the full difference, otherwise by half, so a 10-pixel
      // move right adds -5; Java's % keeps the sign, so the offset can be negative.
      MapRenderer.overlayOffset += ((Math.abs(oldX - cameraX) < 2 ? oldX - cameraX : (oldX - cameraX) / 2));
      MapRenderer.overlayOffset %= MapRenderer.overlayImage.getWrapWidth();
    }
  }
}
