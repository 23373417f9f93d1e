/*
 * Plays an action's frame sequence from packed SpriteData tables and draws each frame by placing
 * its parts. setActionId picks the action and start frame, advance is called once per update to
 * count ticks and step the frame index, and both refresh channels from the frame's box rows. Flag
 * bits steer playback: 1 freezes the tick, 2 plays backward, 4 marks that the sequence has wrapped
 * or is frozen, and 8 holds the end frame instead of wrapping. Each frame takes two frameTable
 * entries: the first holds the module index in bits 0-9 and a duration in bits 10-14, and the
 * second holds four parameter nibbles.
 */
package com.bribenix.game;

import a.a.a.Graphics;

public abstract class SpriteAnimator {
  public int phase;
  public int flags;
  public int tick;
  public int actionId;
  public int sequenceIndex;
  public int frameOffset;
  public int repeatCount;
  public SpriteData spriteData;
  /**
   * Filled by updateChannels from the two box rows of the current frame.
   */
  public short[] channels = new short[12];
  /**
   * Static, so it sets the speed for every animator at once.
   */
  public static boolean highSpeed;
  /**
   * Shared by all instances; loadBoxRow returns these arrays directly.
   */
  private static short[] scratchA = new short[4];
  private static short[] scratchB = new short[4];

  public SpriteAnimator(SpriteData data) {
    spriteData = data;
  }
  
  /**
   * Ticks added per advance(). A frame lasts (duration + frameOffset) * 3 ticks, so a duration of
   * 4 takes 4 calls at normal speed, one call a duration step, and 12 at high speed.
   */
  public static int frameStep() {
    return highSpeed ? 1 : 3;
  }

  public void reset() {
    // Clears bits 1, 2, 4 and 8 at once.
    clearFlags(15);
    tick = 0;
    sequenceIndex = 0;
    frameOffset = 0;
    phase = 0;

  }

  public void startAction(int action, int extra, int flag) {
    addFlags(flag);
    setActionId(action);
    // Overrides the start frame chosen by setActionId, so playback starts from the last frame
    // whatever flag 2 says.
    sequenceIndex = getActionFrameCount(action) - 1;
  }

  public void drawFrame(Graphics graphics, int action, int frameNo, int x, int y,
      boolean mirror) {
    int moduleIndex = spriteData.frameTable[spriteData.actionOffsets[action]
        + (frameNo << 1)]
        >> 0 & 0x3ff;
    for (int k = 0; k < spriteData.partCounts[moduleIndex]; k++) {
      int partIndex = spriteData.partOffsets[moduleIndex] + k;
      // Packed part word: bits 18-27 give the module, bits 9-17 the x offset, bits 0-8 the y
      // offset and bits 28-30 the transform.
      int moduleId = spriteData.partData[partIndex] >> 18 & 0x3ff;
      int xOff = spriteData.partData[partIndex] >> 9 & 0x1ff;
      int yRaw = spriteData.partData[partIndex] & 0x1ff;
      int transform = spriteData.partData[partIndex] >> 28 & 7;
      // sign-extend the 9-bit offsets
      if ((xOff & 0x100) != 0)
        xOff |= 0xfffffe00;
      // For example, a raw 0x1F0 becomes 0xFFFFFFF0, which is -16.
      int yOff = (yRaw & 0x100) != 0 ? yRaw | 0xfffffe00 : yRaw;
      // The high 16 bits pick the SpriteFrame and the low 16 bits the image inside it.
      int spriteId = spriteData.moduleData[moduleId] >> 16 & 0xffff;
      int frameId = 0xffff & spriteData.moduleData[moduleId];
      SpriteFrame spriteFrame = spriteData.getFrame(spriteId);
      if (spriteFrame == null) {
        System.out.println(">>Error: drawFrameWithNoSuit(), mlg = null, " + "MLGID = " + spriteId + ", moudleID = " + moduleId);
      } else {
        // Mirroring swaps each transform for its horizontally flipped one.
        if (mirror) {
          if (transform == 0) {
            transform = 4;
          } else if (transform == 4) {
            transform = 0;
          } else if (transform == 2) {
            transform = 5;
          } else if (transform == 5) {
            transform = 2;
          } else if (transform == 1) {
            transform = 6;
          } else if (transform == 3)
            transform = 7;
          // Transforms 6 and 7 lay the image on its side, so its height is the drawn width.
          if ((transform == 6) || (transform == 7))
            xOff = -xOff - spriteFrame.getHeight(frameId);
          else
            xOff = -xOff - spriteFrame.getWidth(frameId);
        }
        spriteFrame.draw(graphics, frameId, x + xOff, y + yOff, 20, transform);
      }
    }
  }

  public void drawWithRemap(Graphics graphics, int action, int frameNo, int x, int y,
      boolean mirror, short[] remapTable) {
    short[] remap;
    if (remapTable == null)
      remap = spriteData.defaultRemap;
    else
      remap = remapTable;
    // In each remap entry the high byte picks an alternate sprite, counted from 1, with 0 meaning
    // the base sprite, and the low byte is passed to copyPalette; 0x0203 gives
    // altSprites[index][1] and 3.
    for (int index = 0; index < spriteData.paletteCount; index++) {
      int high = remap[index] >> 8 & 0xff;
      int low = remap[index] & 0xff;
      // resolvedSprite lives in the shared SpriteData, so it keeps the choice made by the most
      // recent call.
      spriteData.resolvedSprite[index] = (high == 0 ? spriteData.baseSprites[index]
          : spriteData.altSprites[index][(high - 1)]);
      SpriteFrame spriteFrame = SpriteData.frames[spriteData.resolvedSprite[index]];
      spriteFrame.copyPalette(
          SpriteData.frames[spriteData.baseSprites[index]], low);
    }

    drawFrame(graphics, action, frameNo, x, y, mirror);
  }

  /**
   * Returns one of two shared static buffers, overwritten by the next call of the same type. Any
   * type other than 1 or 2 gives null. boxMap holds two bytes per module, and each byte picks
   * a 4-short row, so byte 3 gives offset 12.
   */
  public short[] loadBoxRow(byte type, int action, int frameNo) {
    int moduleIndex = spriteData.frameTable[spriteData.actionOffsets[action]
        + (frameNo << 1)]
        >> 0 & 0x3ff;
    short[] row;
    switch (type) {
      case 1:
        // The & 0xff reads the byte as unsigned, so 200 gives offset 800 instead of a negative
        // index.
        int offset = (spriteData.boxMap[(moduleIndex << 1)] & 0xff) << 2;
        System.arraycopy(spriteData.bodyBoxes, offset, scratchB, 0,
            4);
        row = scratchB;
        break;
      case 2:
        offset = (spriteData.boxMap[((moduleIndex << 1) + 1)] & 0xff) << 2;
        System.arraycopy(spriteData.attackBoxes, offset, scratchA, 0,
            4);
        row = scratchA;
        break;
      default:
        row = null;
    }
    return row;
  }

  public void updateChannels() {
    // Types 1 and 2 never give null, so the rows can be read without a check.
    short[] rowA = loadBoxRow((byte) 1, actionId, sequenceIndex);
    short[] rowB = loadBoxRow((byte) 2, actionId, sequenceIndex);

    setChannel(1, rowA[1]);
    setChannel(3, rowA[3]);

    setChannel(5, rowB[1]);
    setChannel(7, rowB[3]);

    // The shift applies after the addition and rounds down, so a sum of -3 gives -2.
    setChannel(11, rowA[1] + rowA[3] >> 1);							// average
    // Phase -1 mirrors the x values: they are negated and the left and right sides swap, so row
    // {-4, -40, 12, 0} gives channels 0 and 2 of -12 and 4 instead of -4 and 12.
    if (getPhase() == -1) {
      setChannel(0, -rowA[2]);
      setChannel(2, -rowA[0]);

      setChannel(4, -rowB[2]);
      setChannel(6, -rowB[0]);

      setChannel(8, -rowA[2]);
      setChannel(9, -rowA[0]);

      setChannel(10, -(rowA[2] + rowA[0] >> 1));								// average
    } else {
      setChannel(0, rowA[0]);
      setChannel(2, rowA[2]);

      setChannel(4, rowB[0]);
      setChannel(6, rowB[2]);

      setChannel(8, rowA[2]);
      setChannel(9, rowA[0]);

      setChannel(10, rowA[2] + rowA[0] >> 1);									// average
    }
  }

  public void addFlags(int flag) {
    flags |= flag;
  }

  public void setChannel(int channel, int value) {
    channels[channel] = (short) value;
  }

  public int getPhase() {
    return phase;
  }

  public boolean hasFlag(int flag) {
    // True only when every bit of the mask is set.
    return (flags & flag) == flag;
  }

  public boolean isFrameFlagSet(int action, int frameNo) {
    // True when any of the frame's parameter nibbles is nonzero.
    return spriteData.frameTable[spriteData.actionOffsets[action]
        + ((frameNo << 1) + 1)] != 0;
  }

  public int getSpriteParam(int action, int frameNo) {
    return spriteData.frameTable[spriteData.actionOffsets[action]
        + ((frameNo << 1) + 1)] & 0xf;
  }

  public void clearFlags(int flag) {
    // XOR with all ones is a bitwise NOT, so only the bits in the mask are cleared.
    flags &= (flag ^ 0xFFFFFFFF);
  }

  public byte[] getMotionBytes() {
    byte[] table = spriteData.byteTable;
    // Rows are 5 bytes long; the first 4 are copied into a new array on each call.
    int offset = spriteData.tableRows[actionId] * 5;
    byte[] bytes = new byte[4];
    System.arraycopy(table, offset, bytes, 0,
        bytes.length);
    return bytes;
  }

  public int getHighNibble(int action, int frameNo) {
    return (spriteData.frameTable[spriteData.actionOffsets[action]
        + ((frameNo << 1) + 1)] & 0xf0) >> 4;
  }

  public boolean setActionId(int actionId) {
    // A negative id returns false and leaves all state as it was.
    if (actionId < 0)
      return false;
    repeatCount = 0;
    this.actionId = actionId;
    if (hasFlag(2))
      sequenceIndex = (spriteData.actionFrameCounts[this.actionId] - 1);
    else
      sequenceIndex = 0;
    if (hasFlag(1))
      tick = -1;
    else {
      tick = 0;
    }

    // Clears the end marker so it reports only on the new action.
    clearFlags(4);
    updateChannels();
    return true;
  }

  public int getSpriteParamMid(int action, int frameNo) {
    return (spriteData.frameTable[spriteData.actionOffsets[action]
        + ((frameNo << 1) + 1)] & 0xf00) >> 8;
  }

  public void advance() {
    if (actionId < 0) {
      return;
    }
    if (!hasFlag(2)) {
      if (!hasFlag(1))
        tick += frameStep();
      else {
        addFlags(4);
      }
      short offset = spriteData.actionOffsets[actionId];
      try {
        // Duration in bits 10-14 (0 to 31) plus frameOffset; the extension lasts for this frame
        // only, since frameOffset is reset when the frame steps.
        int count = (spriteData.frameTable[(offset + (sequenceIndex << 1))] >> 10 & 0x1f)
            + frameOffset;

        // With duration 4 at normal speed, tick reads 3, 6, 9 and 12, so the frame steps on the
        // fourth call.
        if (tick >= count * 3) {
          frameOffset = 0;
        } else
          return;
      } catch (Exception ex) {
        // After the log, control falls through and the frame steps as if its time had run out.
        ex.printStackTrace();
        System.out.println("***m_actionID=" + actionId);
        System.out.println("m_actionSequenceID =" + sequenceIndex);
        System.out.println("offset =" + offset);
        System.out.println("count=" + spriteData.actionFrameCounts[actionId]);
      }

      tick = 0;
      sequenceIndex += 1;
      if (sequenceIndex < spriteData.actionFrameCounts[actionId])
        updateChannels();
      else {
        addFlags(4);
        if (hasFlag(8))
          sequenceIndex -= 1;
        else {
          sequenceIndex = 0;
          updateChannels();
        }
      }
    } else {
      if (!hasFlag(1))
        tick += frameStep();
      else {
        addFlags(4);
      }
      short offset = spriteData.actionOffsets[actionId];
      try {
        int count = (spriteData.frameTable[(offset + (sequenceIndex << 1))] >> 10 & 0x1f)
            + frameOffset;

        if (tick >= count * 3) {
          frameOffset = 0;
        } else
          return;
      } catch (Exception ex) {
        ex.printStackTrace();
        System.out.println("***m_actionID=" + actionId + "$$$m_actorID==");
        System.out.println("m_actionSequenceID =" + sequenceIndex);
        System.out.println("offset =" + offset);
        System.out.println("count=" + spriteData.actionFrameCounts[actionId]);
      }

      tick = 0;
      sequenceIndex -= 1;
      if (sequenceIndex >= 0)
        updateChannels();
      else {
        addFlags(4);
        // The backward counterpart: flag 8 holds frame 0, otherwise playback wraps to the last
        // frame.
        if (hasFlag(8))
          sequenceIndex += 1;
        else {
          sequenceIndex = spriteData.actionFrameCounts[actionId] - 1;
          updateChannels();
        }
      }
    }
  }

  public void setPhase(int phase) {
    this.phase = phase;
  }

  public int getActionFrameCount(int action) {
    return spriteData.actionFrameCounts[action];
  }

  public int getSpriteParamTop(int action, int frameNo) {
    return (spriteData.frameTable[spriteData.actionOffsets[action]
        + ((frameNo << 1) + 1)] & 0xf000) >> 12;
  }
}
