package com.bribenix.game;

import a.a.a.Graphics;
import a.a.a.Image;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One image set of the animation bank or of a tile map: an image per palette (u8 count, then a
 * UTF name each, loaded by MathUtil.loadImage) and the module rectangles (u16 count, then x, y,
 * w, h as shorts). image is the palette in use; copyPalette switches it.
 */
public class SpriteFrame {
  public Image image;
  public Image[] palettes;
  public short[] rects;

  public SpriteFrame(DataInputStream in) throws IOException {
    palettes = new Image[in.readUnsignedByte()];
    for (int i = 0; i < palettes.length; i++) {
      palettes[i] = MathUtil.loadImage(in.readUTF());
    }
    image = palettes[0];
    rects = new short[in.readUnsignedShort() << 2];
    for (int i = 0; i < rects.length; i++) {
      rects[i] = in.readShort();
    }
  }

  /**
   * Draws module rectangle number module with its top-left corner at (x, y).
   */
  public void draw(Graphics g, int module, int x, int y, int anchor, int transform) {
    int r = module << 2;
    GameMain.renderer.drawTransformed(g, image, rects[r], rects[r + 1], rects[r + 2], rects[r + 3],
        x, y, anchor, transform);
  }

  public int getWidth(int module) {
    return rects[(module << 2) + 2];
  }

  public int getHeight(int module) {
    return rects[(module << 2) + 3];
  }

  /**
   * Takes palette number palette of base as this set's image; (this, 0) restores the first one.
   */
  public void copyPalette(SpriteFrame base, int palette) {
    image = base.palettes[palette];
  }

  public void dispose() {
    image = null;
    palettes = null;
    rects = null;
  }
}
