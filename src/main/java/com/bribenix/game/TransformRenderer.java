/*
 * Draws one rectangle of an image in one of eight orientations by clipping to the destination area
 * and drawing the whole image transformed, shifted so that the chosen rectangle falls inside the
 * clip. Transform 0 uses plain drawImage; the others go through a DirectGraphics taken from the
 * graphics object on each call. A single shared instance comes from getInstance.
 */
package com.bribenix.game;

import a.a.a.Graphics;
import a.a.a.Image;

public class TransformRenderer implements Renderer {
  public static Renderer instance;
  public static final int[] flipMap = { 0, 6, 3, 5, 2, 1, 7, 4 };
  /**
   * Entry i equals the value that drawTransformed passes for transform i.
   */
  public static final int[] rotationAngles = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };

  private TransformRenderer() {}

  public static Renderer getInstance() {
    // Created on first request and reused after that.
    if (instance == null)
      instance = new TransformRenderer();
    return instance;
  }

  /**
   * Transforms 1, 3, 6 and 7 swap srcW and srcH for the area passed to graphics.setClip. On
   * reversed axes, the source offset is counted as image.getWidth() or image.getHeight() minus the
   * source end. For example, 64 - 10 - 16 = 38.
   */
  @Override
  public void drawTransformed(Graphics graphics, Image image,
      int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int anchor,
      int transform) {
    com.b.a.a.DirectGraphics transformer = com.b.a.a.DirectUtils.getDirectGraphics(graphics);
    switch (transform) {
    case 0:
      // The clip is the destination rectangle, and the image is moved back by the source origin so
      // that only that rectangle shows.
      graphics.setClip(dstX, dstY, srcW, srcH);
      graphics.drawImage(image, dstX - srcX, dstY - srcY, anchor);
      break;
    case 1:
      graphics.setClip(dstX, dstY, srcH, srcW);
      transformer.drawImage(image, dstX - srcY, dstY
          - (image.getWidth() - srcX - srcW), anchor, 90);
      break;
    case 2:
      graphics.setClip(dstX, dstY, srcW, srcH);
      transformer
          .drawImage(image, dstX - (image.getWidth() - srcX - srcW), dstY
              - (image.getHeight() - srcY - srcH), anchor, 180);
      break;
    case 3:
      graphics.setClip(dstX, dstY, srcH, srcW);
      transformer.drawImage(image, dstX - (image.getHeight() - srcY - srcH)
          , dstY - srcX, anchor, 270);
      break;
    case 4:
      graphics.setClip(dstX, dstY, srcW, srcH);
      transformer.drawImage(image, dstX - (image.getWidth() - srcX - srcW), dstY
          - srcY, anchor, 8192);
      break;
    case 5:
      graphics.setClip(dstX, dstY, srcW, srcH);
      transformer.drawImage(image, dstX - srcX, dstY
          - (image.getHeight() - srcY - srcH), anchor, 16384);
      break;
    case 6:
      graphics.setClip(dstX, dstY, srcH, srcW);
      // Both axes are reversed here, so both offsets count from the far edges of the image.
      transformer.drawImage(image, dstX - (image.getHeight() - srcY - srcH), dstY
          - (image.getWidth() - srcX - srcW), anchor, 8282);
      break;
    case 7:
      graphics.setClip(dstX, dstY, srcH, srcW);
      // Neither axis is reversed, so the source origin is used directly, with x and y swapped.
      transformer.drawImage(image, dstX - srcY, dstY - srcX, anchor,
          8462);
    }

    // Resets the clip to a fixed 240 by 320 area, so later drawing is not confined to this
    // rectangle; any clip the caller had set is replaced.
    graphics.setClip(0, 0, 240, 320);
  }
}
