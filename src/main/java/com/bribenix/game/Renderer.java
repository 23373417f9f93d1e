package com.bribenix.game;

import a.a.a.e;
import a.a.a.m;

/**
 * Draws a region of an image under one of the eight MIDP transforms.
 */
public interface Renderer {
  void drawTransformed(e graphics, m image, int srcX, int srcY, int srcW, int srcH,
      int dstX, int dstY, int anchor, int transform);
}
