package com.bribenix.game;

import a.a.a.Graphics;

/**
 * The animation object actors, bullets and the dialog portrait draw through: a SpriteAnimator
 * with a position. x and y are world pixels for draw(g, remap) and screen pixels for draw(g).
 */
public class ActorState extends SpriteAnimator {
  public int x;
  public int y;

  public ActorState(SpriteData data, int x, int y) {
    super(data);
    setPosition(x, y);
  }

  public ActorState(SpriteData data, int x, int y, int action) {
    this(data, x, y);
    setActionId(action);
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setFocus(int x, int y) {
    setPosition(x, y);
  }

  public void setY(int y) {
    this.y = y;
  }

  /**
   * World space: the camera position is taken off. A phase of -1 draws mirrored.
   */
  public void draw(Graphics g, short[] remap) {
    drawWithRemap(g, actionId, sequenceIndex, x - Camera.cameraX, y - Camera.cameraY, phase == -1, remap);
  }

  /**
   * Screen space, with the sprite's default palettes.
   */
  public void draw(Graphics g) {
    drawWithRemap(g, actionId, sequenceIndex, x, y, phase == -1, null);
  }

  /**
   * Actors ask for the frame data of their animId, and a negative id (Enemy.animStates' -1 rows)
   * leaves the sprite playing what it played: the readers below then read the playing action.
   */
  public boolean isFrameFlagSet(int action, int frameNo) {
    return super.isFrameFlagSet(action < 0 ? actionId : action, frameNo);
  }

  public int getSpriteParam(int action, int frameNo) {
    return super.getSpriteParam(action < 0 ? actionId : action, frameNo);
  }

  public int getHighNibble(int action, int frameNo) {
    return super.getHighNibble(action < 0 ? actionId : action, frameNo);
  }

  public int getSpriteParamMid(int action, int frameNo) {
    return super.getSpriteParamMid(action < 0 ? actionId : action, frameNo);
  }

  public int getSpriteParamTop(int action, int frameNo) {
    return super.getSpriteParamTop(action < 0 ? actionId : action, frameNo);
  }

  /**
   * The SpriteData is shared with other animators, so only this reference is dropped.
   */
  public void dispose() {
    spriteData = null;
  }
}
