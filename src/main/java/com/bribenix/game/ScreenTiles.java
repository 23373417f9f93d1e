/*
 * Screen size in whole 16-pixel tiles, with any remainder dropped.
 */
package com.bribenix.game;

public interface ScreenTiles
{
  public static final int tilesX = Screen.width >> 4;

  public static final int tilesY = Screen.height >> 4;
}
