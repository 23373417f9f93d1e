package com.bribenix.game;

import a.a.a.e;
import a.a.a.m;

/**
 * Shared renderer, created lazily by getInstance().
 */
public class TransformRenderer implements Renderer {
  public static Renderer instance;
  public static final int[] flipMap = { 0, 6, 3, 5, 2, 1, 7, 4 };
  /**
   * Entry i equals the last argument the switch passes for transform i.
   */
  public static final int[] rotationAngles = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };

  private TransformRenderer() {}

  public static Renderer getInstance() {
    if (instance == null)
      instance = new TransformRenderer();
    return instance;
  }

  /**
   * Transforms 1, 3, 6 and 7 swap srcW and srcH for the area passed to graphics.d. On reversed
   * axes, the source offset is counted as image.b() or image.c() minus the source end. For
   * example, 64 - 10 - 16 = 38.
   */
  @Override
  public void drawTransformed(e graphics, m image,
      int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int anchor,
      int transform) {
    com.b.a.a.b transformer = com.b.a.a.a_2.a(graphics);
    switch (transform) {
    case 0:
      graphics.d(dstX, dstY, srcW, srcH);
      graphics.a(image, dstX - srcX, dstY - srcY, anchor);
      break;
    case 1:
      graphics.d(dstX, dstY, srcH, srcW);
      transformer.a(image, dstX - srcY, dstY
          - (image.b() - srcX - srcW), anchor, 90);
      break;
    case 2:
      graphics.d(dstX, dstY, srcW, srcH);
      transformer
          .a(image, dstX - (image.b() - srcX - srcW), dstY
              - (image.c() - srcY - srcH), anchor, 180);
      break;
    case 3:
      graphics.d(dstX, dstY, srcH, srcW);
      transformer.a(image, dstX - (image.c() - srcY - srcH)
          , dstY - srcX, anchor, 270);
      break;
    case 4:
      graphics.d(dstX, dstY, srcW, srcH);
      transformer.a(image, dstX - (image.b() - srcX - srcW), dstY
          - srcY, anchor, 8192);
      break;
    case 5:
      graphics.d(dstX, dstY, srcW, srcH);
      transformer.a(image, dstX - srcX, dstY
          - (image.c() - srcY - srcH), anchor, 16384);
      break;
    case 6:
      graphics.d(dstX, dstY, srcH, srcW);
      transformer.a(image, dstX - (image.c() - srcY - srcH), dstY
          - (image.b() - srcX - srcW), anchor, 8282);
      break;
    case 7:
      graphics.d(dstX, dstY, srcH, srcW);
      transformer.a(image, dstX - srcY, dstY - srcX, anchor,
          8462);
    }

    // Runs for every transform, including values outside 0-7, which draw nothing.
    graphics.d(0, 0, 240, 320);
  }
}
