package com.bribenix.game;

import a.a.a.Graphics;
import a.a.a.Image;

/**
 * Draws a region of an image under one of the eight MIDP transforms.
 */
public interface Renderer {
  void drawTransformed(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH,
      int dstX, int dstY, int anchor, int transform);
}
