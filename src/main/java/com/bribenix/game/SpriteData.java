package com.bribenix.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One sprite of the animation bank /bin/animation.bin, laid out as SpriteAnimator reads it.
 * <pre>
 * file:   u16 spriteCount, u16 setCount; u8 mapCount, per map u8 n + n x u16 sprite id (load list);
 *         spriteCount x (int length, sprite); setCount x (int length, SpriteFrame image set)
 * sprite: u8 paletteCount, per palette s16 base set, u8 n + n x s16 alternative set;
 *         paletteCount x s16 defaultRemap; u16 n + n x int moduleData;
 *         u16 n + n x int partData; u16 compositions + a u8 part count each (parts follow in order);
 *         2 bytes boxMap per composition; u16 n + n x 4 s16 bodyBoxes;
 *         u16 n + n x 4 s16 attackBoxes; u16 n + n x s16 frameTable (2 words a frame);
 *         u16 actions + per action u8 tableRow, u8 frame count (frames follow in order);
 *         u16 rows + rows x 5 bytes byteTable (velX, velY, accX, accY, spare)
 * </pre>
 * Image set ids are global: frames[id] holds set id once a sprite that uses it is loaded.
 */
public class SpriteData {
  public static SpriteFrame[] frames;
  public short[] frameTable;
  public short[] actionOffsets;
  public short[] actionFrameCounts;
  public short[] partCounts;
  public short[] partOffsets;
  public int[] partData;
  public int[] moduleData;
  public byte[] boxMap;
  public short[] bodyBoxes;
  public short[] attackBoxes;
  public byte[] byteTable;
  public short[] tableRows;
  public short[] defaultRemap;
  public int paletteCount;
  public short[] baseSprites;
  public short[][] altSprites;
  public short[] resolvedSprite;

  public SpriteData(DataInputStream in) throws IOException {
    paletteCount = in.readUnsignedByte();
    baseSprites = new short[paletteCount];
    altSprites = new short[paletteCount][];
    defaultRemap = new short[paletteCount];
    for (int i = 0; i < paletteCount; i++) {
      baseSprites[i] = in.readShort();
      altSprites[i] = new short[in.readUnsignedByte()];
      for (int j = 0; j < altSprites[i].length; j++) {
        altSprites[i][j] = in.readShort();
      }
    }
    for (int i = 0; i < paletteCount; i++) {
      defaultRemap[i] = in.readShort();
    }
    resolvedSprite = new short[paletteCount];
    System.arraycopy(baseSprites, 0, resolvedSprite, 0, paletteCount);
    moduleData = new int[in.readUnsignedShort()];
    for (int i = 0; i < moduleData.length; i++) {
      moduleData[i] = in.readInt();
    }
    partData = new int[in.readUnsignedShort()];
    for (int i = 0; i < partData.length; i++) {
      partData[i] = in.readInt();
    }
    int count = in.readUnsignedShort();
    partCounts = new short[count];
    partOffsets = new short[count];
    for (int i = 0, total = 0; i < count; i++) {
      partCounts[i] = (short) in.readUnsignedByte();
      partOffsets[i] = (short) total;
      total += partCounts[i];
    }
    boxMap = new byte[count << 1];
    in.readFully(boxMap);
    bodyBoxes = new short[in.readUnsignedShort() << 2];
    for (int i = 0; i < bodyBoxes.length; i++) {
      bodyBoxes[i] = in.readShort();
    }
    attackBoxes = new short[in.readUnsignedShort() << 2];
    for (int i = 0; i < attackBoxes.length; i++) {
      attackBoxes[i] = in.readShort();
    }
    frameTable = new short[in.readUnsignedShort()];
    for (int i = 0; i < frameTable.length; i++) {
      frameTable[i] = in.readShort();
    }
    count = in.readUnsignedShort();
    actionOffsets = new short[count];
    actionFrameCounts = new short[count];
    tableRows = new short[count];
    for (int i = 0, total = 0; i < count; i++) {
      tableRows[i] = (short) in.readUnsignedByte();
      actionFrameCounts[i] = (short) in.readUnsignedByte();
      actionOffsets[i] = (short) total;
      total += actionFrameCounts[i] << 1;
    }
    byteTable = new byte[in.readUnsignedShort() * 5];
    in.readFully(byteTable);
  }

  /**
   * Reads the sprites listed in ids into anims, and every image set they use that is not loaded
   * yet into frameSets, which becomes the shared frames pool.
   */
  public static void load(String path, int[] ids, SpriteData[] anims, SpriteFrame[] frameSets) {
    frames = frameSets;
    try {
      DataInputStream in = new DataInputStream(a.a.c.ResourceLoader.getResourceAsStream(SpriteData.class, path));
      int spriteCount = in.readUnsignedShort();
      int setCount = in.readUnsignedShort();
      int mapCount = in.readUnsignedByte();
      for (int i = 0; i < mapCount; i++) {
        in.skipBytes(in.readUnsignedByte() << 1);
      }
      boolean[] wanted = new boolean[setCount];
      for (int s = 0; s < spriteCount; s++) {
        int length = in.readInt();
        boolean listed = false;
        for (int i = 0; i < ids.length; i++) {
          listed |= ids[i] == s;
        }
        if (listed && anims[s] == null) {
          anims[s] = new SpriteData(in);
        } else {
          in.skipBytes(length);
        }
        if (listed) {
          for (int i = 0; i < anims[s].paletteCount; i++) {
            wanted[anims[s].baseSprites[i]] = true;
            for (int j = 0; j < anims[s].altSprites[i].length; j++) {
              wanted[anims[s].altSprites[i][j]] = true;
            }
          }
        }
      }
      for (int k = 0; k < setCount; k++) {
        int length = in.readInt();
        if (wanted[k] && frameSets[k] == null) {
          frameSets[k] = new SpriteFrame(in);
        } else {
          in.skipBytes(length);
        }
      }
      in.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Disposes and clears the listed sprites and their image sets. Entries already cleared are
   * skipped, so a second call does nothing.
   */
  public static void release(int[] ids, SpriteData[] anims, SpriteFrame[] frameSets) {
    for (int n = 0; n < ids.length; n++) {
      SpriteData data = anims[ids[n]];
      if (data != null) {
        for (int i = 0; i < data.paletteCount; i++) {
          if (frameSets[data.baseSprites[i]] != null) {
            frameSets[data.baseSprites[i]].dispose();
            frameSets[data.baseSprites[i]] = null;
          }
          for (int j = 0; j < data.altSprites[i].length; j++) {
            if (frameSets[data.altSprites[i][j]] != null) {
              frameSets[data.altSprites[i][j]].dispose();
              frameSets[data.altSprites[i][j]] = null;
            }
          }
        }
        data.dispose();
        anims[ids[n]] = null;
      }
    }
  }

  /**
   * The sprite ids a map needs, from the load lists at the head of /bin/animation.bin.
   */
  public static int[] getLoadList(int map) {
    int[] ids = new int[0];
    try {
      DataInputStream in = new DataInputStream(a.a.c.ResourceLoader.getResourceAsStream(SpriteData.class, "/bin/animation.bin"));
      in.skipBytes(4);
      in.readUnsignedByte();
      for (int i = 0; i < map; i++) {
        in.skipBytes(in.readUnsignedByte() << 1);
      }
      ids = new int[in.readUnsignedByte()];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = in.readUnsignedShort();
      }
      in.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return ids;
  }

  /**
   * What a map loaded is what leaving it releases.
   */
  public static int[] getReleaseList(int map) {
    return getLoadList(map);
  }

  /**
   * Puts every loaded image set back on its first palette.
   */
  public static void resetFrames(SpriteFrame[] frameSets) {
    for (int i = 0; i < frameSets.length; i++) {
      if (frameSets[i] != null) {
        frameSets[i].copyPalette(frameSets[i], 0);
      }
    }
  }

  public SpriteFrame getFrame(int id) {
    return frames[resolvedSprite[id]];
  }

  public void dispose() {
    frameTable = null;
    actionOffsets = null;
    actionFrameCounts = null;
    partCounts = null;
    partOffsets = null;
    partData = null;
    moduleData = null;
    boxMap = null;
    bodyBoxes = null;
    attackBoxes = null;
    byteTable = null;
    tableRows = null;
    defaultRemap = null;
    baseSprites = null;
    altSprites = null;
    resolvedSprite = null;
  }
}
