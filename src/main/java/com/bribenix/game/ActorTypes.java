package com.bribenix.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The actor type table and the per-map actor tables of /bin/actor.bin, the dialog styles of
 * /bin/dialog.bin and the choice sets of /bin/choice.bin.
 * <pre>
 * actor.bin:  u8 mapCount; mapCount x int offset of the map from the file start;
 *             u16 types, per type s16 classId, slotOf, classAnim, flags; s16 publicAnimA..D;
 *             u16 fire groups, per group u8 rows + per row u8 n + n x s16 (Assets.effectIds);
 *             u16 bullet groups, per group u8 n + n x 14 s16 (Assets.bulletGroups); then per map:
 *             u8 modeFlags; u16 actors, per actor u8 n + n x s16 words;
 *             u16 groups, per group s16 turn length, u8 members, per member s16 actor id,
 *             u16 n + n script bytes (9-byte records);
 *             u16 paths, per path u8 steps + steps x 3 s16; u16 point lists, per list u16 n + n x s16
 * dialog.bin: u16 styles, per style s16 colour index, s16 font index; s16 dialogAnimationId
 * choice.bin: u16 sets, per set UTF text, u16 n + n x s16 signs, u8 options,
 *             per option UTF text, u16 n + n x s16 signs
 * </pre>
 * Actor words: 0 type, 2 flags, 3 state, 5 script, 7 animation, 8/9 x/y, 10..13 activation box,
 * 14 extra, 15 and up class parameters. The sprite and image set counts come from the head of
 * /bin/animation.bin.
 */
public class ActorTypes {
  private static ActorTypes instance;
  public static short[] classIds;
  public static short[] slotOf;
  public static short[] classAnim;
  public static short[] flags;
  public static short publicAnimA;
  public static short publicAnimB;
  public static short publicAnimC;
  public static short publicAnimD;
  public static int animationCount;
  public static SpriteData[] animations;
  public static SpriteFrame[] frameSets;
  public static short[][] textStyles;
  public static short dialogAnimationId;
  public static String[] choiceTexts;
  public static short[][] choiceSigns;
  public static String[][] choiceOptions;
  public static short[][][] choiceOptionSigns;
  public static int[] choiceResults;
  public static byte modeFlags;
  public static int actorCount;
  public static int[] actorOffsets;
  public static short[] actorData;
  public static int groupCount;
  public static short[] groupTurnLengths;
  public static short[] groupSizes;
  public static short[][] groupMembers;
  /** The turn scripts of each group member; actions is the same table. */
  public static byte[][][] groupData;
  public static byte[][][] actions;

  public static ActorTypes getInstance() {
    if (instance == null) {
      instance = new ActorTypes();
    }
    return instance;
  }

  public void loadActorTable() {
    try {
      DataInputStream in = new DataInputStream(a.a.c.ResourceLoader.getResourceAsStream(getClass(), "/bin/animation.bin"));
      animationCount = in.readUnsignedShort();
      animations = new SpriteData[animationCount];
      frameSets = new SpriteFrame[in.readUnsignedShort()];
      SpriteData.frames = frameSets;
      in.close();
      in = new DataInputStream(a.a.c.ResourceLoader.getResourceAsStream(getClass(), "/bin/actor.bin"));
      in.skipBytes(in.readUnsignedByte() * 4);
      int count = in.readUnsignedShort();
      classIds = new short[count];
      slotOf = new short[count];
      classAnim = new short[count];
      flags = new short[count];
      for (int i = 0; i < count; i++) {
        classIds[i] = in.readShort();
        slotOf[i] = in.readShort();
        classAnim[i] = in.readShort();
        flags[i] = in.readShort();
      }
      publicAnimA = in.readShort();
      publicAnimB = in.readShort();
      publicAnimC = in.readShort();
      publicAnimD = in.readShort();
      Assets.effectIds = new short[in.readUnsignedShort()][][];
      for (int g = 0; g < Assets.effectIds.length; g++) {
        Assets.effectIds[g] = new short[in.readUnsignedByte()][];
        for (int r = 0; r < Assets.effectIds[g].length; r++) {
          Assets.effectIds[g][r] = new short[in.readUnsignedByte()];
          for (int k = 0; k < Assets.effectIds[g][r].length; k++) {
            Assets.effectIds[g][r][k] = in.readShort();
          }
        }
      }
      Assets.bulletGroups = new short[in.readUnsignedShort()][][];
      for (int g = 0; g < Assets.bulletGroups.length; g++) {
        Assets.bulletGroups[g] = new short[in.readUnsignedByte()][14];
        for (int b = 0; b < Assets.bulletGroups[g].length; b++) {
          for (int k = 0; k < 14; k++) {
            Assets.bulletGroups[g][b][k] = in.readShort();
          }
        }
      }
      in.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public void loadDialogTable() {
    try {
      DataInputStream in = new DataInputStream(a.a.c.ResourceLoader.getResourceAsStream(getClass(), "/bin/dialog.bin"));
      textStyles = new short[in.readUnsignedShort()][2];
      for (int i = 0; i < textStyles.length; i++) {
        textStyles[i][0] = in.readShort();
        textStyles[i][1] = in.readShort();
      }
      dialogAnimationId = in.readShort();
      in.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public void loadChoiceTable() {
    try {
      DataInputStream in = new DataInputStream(a.a.c.ResourceLoader.getResourceAsStream(getClass(), "/bin/choice.bin"));
      int count = in.readUnsignedShort();
      choiceTexts = new String[count];
      choiceSigns = new short[count][];
      choiceOptions = new String[count][];
      choiceOptionSigns = new short[count][][];
      choiceResults = new int[count];
      for (int s = 0; s < count; s++) {
        choiceTexts[s] = in.readUTF();
        choiceSigns[s] = new short[in.readUnsignedShort()];
        for (int k = 0; k < choiceSigns[s].length; k++) {
          choiceSigns[s][k] = in.readShort();
        }
        choiceOptions[s] = new String[in.readUnsignedByte()];
        choiceOptionSigns[s] = new short[choiceOptions[s].length][];
        for (int o = 0; o < choiceOptions[s].length; o++) {
          choiceOptions[s][o] = in.readUTF();
          choiceOptionSigns[s][o] = new short[in.readUnsignedShort()];
          for (int k = 0; k < choiceOptionSigns[s][o].length; k++) {
            choiceOptionSigns[s][o][k] = in.readShort();
          }
        }
      }
      in.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads map's actor table, turn groups and paths, and sizes GameMain.actorSlots and
   * GameMain.actorMasks to the actor count.
   */
  public void loadMap(int map) {
    try {
      DataInputStream in = TileMap.openMapRecord("/bin/actor.bin", map);
      modeFlags = in.readByte();
      actorCount = in.readUnsignedShort();
      actorOffsets = new int[actorCount];
      short[][] entries = new short[actorCount][];
      int total = 0;
      for (int i = 0; i < actorCount; i++) {
        entries[i] = new short[in.readUnsignedByte()];
        for (int k = 0; k < entries[i].length; k++) {
          entries[i][k] = in.readShort();
        }
        actorOffsets[i] = total;
        total += entries[i].length;
      }
      actorData = new short[total];
      for (int i = 0; i < actorCount; i++) {
        System.arraycopy(entries[i], 0, actorData, actorOffsets[i], entries[i].length);
      }
      GameMain.actorSlots = new short[actorCount];
      GameMain.actorMasks = new long[actorCount];
      groupCount = in.readUnsignedShort();
      groupTurnLengths = new short[groupCount];
      groupSizes = new short[groupCount];
      groupMembers = new short[groupCount][];
      groupData = new byte[groupCount][][];
      for (int g = 0; g < groupCount; g++) {
        groupTurnLengths[g] = in.readShort();
        groupSizes[g] = (short) in.readUnsignedByte();
        groupMembers[g] = new short[groupSizes[g]];
        groupData[g] = new byte[groupSizes[g]][];
        for (int m = 0; m < groupSizes[g]; m++) {
          groupMembers[g][m] = in.readShort();
          groupData[g][m] = new byte[in.readUnsignedShort()];
          in.readFully(groupData[g][m]);
        }
      }
      actions = groupData;
      Assets.paths = new short[in.readUnsignedShort()][][];
      for (int p = 0; p < Assets.paths.length; p++) {
        Assets.paths[p] = new short[in.readUnsignedByte()][3];
        for (int s = 0; s < Assets.paths[p].length; s++) {
          for (int k = 0; k < 3; k++) {
            Assets.paths[p][s][k] = in.readShort();
          }
        }
      }
      Assets.pathPoints = new short[in.readUnsignedShort()][];
      for (int l = 0; l < Assets.pathPoints.length; l++) {
        Assets.pathPoints[l] = new short[in.readUnsignedShort()];
        for (int k = 0; k < Assets.pathPoints[l].length; k++) {
          Assets.pathPoints[l][k] = in.readShort();
        }
      }
      in.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
