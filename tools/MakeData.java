import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game data read by TileMap, SpriteData/SpriteFrame and ActorTypes
 * (src/main/assets/bin/map.bin, animation.bin, actor.bin, dialog.bin, choice.bin) and the
 * placeholder tile and sprite sheets they name (src/main/assets/img/tiles0.png, spr_*.png:
 * plain coloured rectangles). Run from the repository root: java tools/MakeData.java
 * The layouts are described in the class comments of TileMap, SpriteData and ActorTypes.
 */
public class MakeData {
  static final String BIN = "src/main/assets/bin/";
  static final String IMG = "src/main/assets/img/";

  // collision codes (TileMap) and the tiles0.png frame that shows each
  static final int ROPE = 2, ONE_WAY = 7, SOLID = 10, GRAB = 11, DROP = 17;
  static final int SLOPE_HIGH = 4, SLOPE_MID = 5, SLOPE_LOW = 6;   // slope cells, 16..11, 10..6, 5..0 px high
  static final int[] TILE_CODES = { SOLID, GRAB, ONE_WAY, ROPE, DROP, SLOPE_HIGH, SLOPE_MID, SLOPE_LOW };

  // sprite ids (ActorTypes.slotOf, BulletManager template word 1, load lists)
  static final int PLAYER = 0, BULLET = 1, SHELL = 2, SPRITE_COUNT = 40;
  static final int[] WEAPON_SPRITES = { 14, 15, 16 };
  static final int NPC_A = 3, DOOR = 4, NPC_B = 5;   // story sprites
  // player action ids agreed with ActionData / PlayerCharacter
  static final int PLAYER_ACTIONS = 128;
  static final int[] WALK = { 3, 4, 5, 77 }, RUN = { 6 }, JUMP = { 22, 24, 58 };
  /** ActionData [6][3], the jump forward that a grabber's claw throws the player into; [18][1], moving along a bar. */
  static final int JUMP_FORWARD = 24, BAR_MOVE = 72;
  static final int[] FALL = { 21, 23, 25, 26, 27, 28, 29, 30, 31, 32, 91, 92 };
  static final int[] FIRE = { 37, 38, 39, 40, 41, 60, 61, 62, 63, 64 };

  public static void main(String[] args) throws IOException {
    new File(BIN).mkdirs();
    new File(IMG).mkdirs();
    writeImages();
    write("map.bin", mapFile());
    write("animation.bin", animationFile());
    write("actor.bin", actorFile());
    write("dialog.bin", dialogFile());
    write("choice.bin", choiceFile());
  }

  // ---------------------------------------------------------------- images

  static void writeImages() throws IOException {
    Color[] tileColors = { new Color(0x808080), new Color(0xff9020), new Color(0x30c030),
        new Color(0x906030), new Color(0x3070ff), new Color(0xa0a0a0), new Color(0xa0a0a0), new Color(0xa0a0a0) };
    BufferedImage tiles = new BufferedImage(16 * tileColors.length, 16, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = tiles.createGraphics();
    // opaque: the map buffer keeps what was under a transparent pixel; empty cells are black
    g.setColor(Color.BLACK);
    g.fillRect(0, 0, tiles.getWidth(), 16);
    for (int i = 0; i < tileColors.length; i++) {
      g.setColor(tileColors[i]);
      if (TILE_CODES[i] == ROPE) {
        g.fillRect(i * 16 + 6, 0, 4, 16);
      } else if (TILE_CODES[i] >= SLOPE_HIGH && TILE_CODES[i] <= SLOPE_LOW) {   // wedge, rising right
        int low = (SLOPE_LOW - TILE_CODES[i]) * 16 / 3, high = (SLOPE_LOW - TILE_CODES[i] + 1) * 16 / 3;
        g.fillPolygon(new int[] { i * 16, i * 16 + 16, i * 16 + 16, i * 16 }, new int[] { 16 - low, 16 - high, 16, 16 }, 4);
      } else if (TILE_CODES[i] == ONE_WAY || TILE_CODES[i] == DROP) {
        g.fillRect(i * 16, 0, 16, 5);
      } else {
        g.fillRect(i * 16, 0, 16, 16);
      }
    }
    ImageIO.write(tiles, "png", new File(IMG + "tiles0.png"));
    playerSheet("spr_player", new Color(0x3060ff), new Color(0x6090ff));
    playerSheet("spr_player14", new Color(0x20a040), new Color(0x50d070));
    playerSheet("spr_player15", new Color(0x9030c0), new Color(0xc060f0));
    playerSheet("spr_player16", new Color(0x10a0a0), new Color(0x40d0d0));
    solidSheet("spr_shell", 2, 3, new Color(0xd0a020));
    storyImages();
    combatImages();
  }

  /** Rects: 0 body (16x32, a white eye on the facing side), 1 second body frame, 2 muzzle flash (6x4). */
  static void playerSheet(String name, Color body, Color body2) throws IOException {
    BufferedImage img = new BufferedImage(38, 32, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setColor(body);
    g.fillRect(0, 0, 16, 32);
    g.setColor(body2);
    g.fillRect(16, 0, 16, 32);
    g.setColor(Color.WHITE);
    g.fillRect(10, 4, 4, 4);
    g.fillRect(26, 4, 4, 4);
    g.setColor(new Color(0xffe020));
    g.fillRect(32, 0, 6, 4);
    ImageIO.write(img, "png", new File(IMG + name + ".png"));
  }

  static void solidSheet(String name, int w, int h, Color color) throws IOException {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setColor(color);
    g.fillRect(0, 0, w, h);
    ImageIO.write(img, "png", new File(IMG + name + ".png"));
  }

  /** A SpriteFrame block: one palette image and its module rectangles {x, y, w, h}. */
  static byte[] imageSet(String image, int[][] rects) throws IOException {
    Out o = new Out();
    o.writeByte(1);
    o.writeUTF(image);
    o.writeShort(rects.length);
    for (int[] r : rects) {
      for (int v : r) {
        o.writeShort(v);
      }
    }
    return o.bytes();
  }

  // ---------------------------------------------------------------- map.bin

  static byte[] mapFile() throws IOException {
    byte[][] maps = { map0(), map1() };
    Out o = new Out();
    o.writeByte(maps.length);
    int offset = 1 + 4 * maps.length;
    for (byte[] m : maps) {
      o.writeInt(offset);
      offset += m.length;
    }
    for (byte[] m : maps) {
      o.write(m);
    }
    return o.bytes();
  }

  /** 40x24 cells: floor, walls, a low wall, a platform, a one-way ledge, a grab ledge, a rope, a drop-through platform. */
  static byte[] map0() throws IOException {
    int cols = MAP0_COLS, rows = 25;   // cols 40.. are the combat stretch; 3 floor rows show above the HUD bar
    byte[] c = room(cols, rows, 22);
    combatTerrain(c, cols);
    fill(c, cols, 12, 21, 13, 21, SOLID);     // low wall to jump over
    fill(c, cols, 4, 20, 8, 20, ONE_WAY);     // one-way ledge
    fill(c, cols, 16, 19, 20, 19, SOLID);     // platform (reached from the low wall) ...
    fill(c, cols, 16, 7, 20, 7, SOLID);       // ... under a rope anchor
    fill(c, cols, 18, 8, 18, 16, ROPE);       // rope, its end within reach from the platform
    fill(c, cols, 26, 18, 28, 21, SOLID);     // tall block ...
    fill(c, cols, 26, 18, 28, 18, GRAB);      // ... with a grab ledge on top
    fill(c, cols, 31, 19, 36, 19, DROP);      // drop-through platform (17)
    fill(c, cols, 23, 21, 23, 21, 0x80 | SLOPE_LOW);   // slope rising right (0x80) to the tall block
    fill(c, cols, 24, 21, 24, 21, 0x80 | SLOPE_MID);
    fill(c, cols, 25, 21, 25, 21, 0x80 | SLOPE_HIGH);
    return map(cols, rows, c);
  }

  /** 20x21 cells: an empty room. */
  static byte[] map1() throws IOException {
    int cols = 20, rows = 21;
    return map(cols, rows, room(cols, rows, 19));
  }

  /** Solid ceiling row, side walls and floor rows from floorRow down. */
  static byte[] room(int cols, int rows, int floorRow) {
    byte[] c = new byte[cols * rows];
    fill(c, cols, 0, 0, cols - 1, 0, SOLID);
    fill(c, cols, 0, 0, 0, rows - 1, SOLID);
    fill(c, cols, cols - 1, 0, cols - 1, rows - 1, SOLID);
    fill(c, cols, 0, floorRow, cols - 1, rows - 1, SOLID);
    return c;
  }

  static void fill(byte[] c, int cols, int c0, int r0, int c1, int r1, int code) {
    for (int r = r0; r <= r1; r++) {
      for (int col = c0; col <= c1; col++) {
        c[r * cols + col] = (byte) code;
      }
    }
  }

  /** Ground tile i = ref i = (sheet 0, frame i), chosen from the collision code; no object tiles. */
  static byte[] map(int cols, int rows, byte[] codes) throws IOException {
    Out o = new Out();
    o.writeShort(cols);
    o.writeShort(rows);
    o.writeByte(2);
    int[][] rects = new int[TILE_CODES.length][];
    for (int i = 0; i < rects.length; i++) {
      rects[i] = new int[] { i * 16, 0, 16, 16 };
    }
    o.writeByte(1);
    o.write(imageSet("tiles0", rects));
    o.writeShort(TILE_CODES.length);
    for (int i = 0; i < TILE_CODES.length; i++) {
      o.writeByte(i);
      o.writeByte(0);
    }
    o.writeShort(TILE_CODES.length);
    for (int i = 0; i < TILE_CODES.length; i++) {
      o.writeByte(0);
      o.writeByte(i);
    }
    for (byte code : codes) {
      int tile = -1;
      for (int i = 0; i < TILE_CODES.length; i++) {
        if (TILE_CODES[i] == (code & 0x3f)) {
          tile = i;
        }
      }
      o.writeByte(tile);
    }
    o.writeShort(0);
    o.writeShort(0);
    for (int i = 0; i < codes.length; i++) {
      o.writeByte(-1);
    }
    o.write(codes);
    return o.bytes();
  }

  // ---------------------------------------------------------------- animation.bin

  static byte[] animationFile() throws IOException {
    byte[][] sprites = new byte[SPRITE_COUNT][];
    List<byte[]> sets = new ArrayList<>();
    sprites[PLAYER] = playerSprite(sets.size());
    sets.add(imageSet("spr_player", new int[][] { { 0, 0, 16, 32 }, { 16, 0, 16, 32 }, { 32, 0, 6, 4 } }));
    sprites[SHELL] = simpleSprite(sets.size(), -1, -3, 2, 3);
    sets.add(imageSet("spr_shell", new int[][] { { 0, 0, 2, 3 } }));
    storySprites(sprites, sets);
    combatSprites(sprites, sets);   // combat (also the BULLET sprite: bullets and effects)
    for (int id : WEAPON_SPRITES) {
      sprites[id] = playerSprite(sets.size(), id == 15 ? 1 : id == 14 ? 2 : 0);   // fire group per weapon
      sets.add(imageSet("spr_player" + id, new int[][] { { 0, 0, 16, 32 }, { 16, 0, 16, 32 }, { 32, 0, 6, 4 } }));
    }
    int[][] loadLists = {
      { PLAYER, BULLET, SHELL, 14, 15, 16, NPC_A, DOOR, NPC_B },   // map 0 (+ story sprites)
      { PLAYER, BULLET, SHELL, 14, 15, 16, NPC_A, DOOR, NPC_B },   // map 1
    };
    loadLists[0] = withCombatSprites(loadLists[0]);
    Out o = new Out();
    o.writeShort(SPRITE_COUNT);
    o.writeShort(sets.size());
    o.writeByte(loadLists.length);
    for (int[] list : loadLists) {
      o.writeByte(list.length);
      for (int id : list) {
        o.writeShort(id);
      }
    }
    for (byte[] s : sprites) {
      s = s == null ? new Sprite(-1).bytes() : s;
      o.writeInt(s.length);
      o.write(s);
    }
    for (byte[] s : sets) {
      o.writeInt(s.length);
      o.write(s);
    }
    return o.bytes();
  }

  /**
   * The player: compositions 0 and 1 are the two body frames, 2 the first body frame with the muzzle
   * flash. Body box (-8,-32,8,0); composition 2 also has the muzzle box (8,-20,9,-19).
   */
  static byte[] playerSprite(int set) throws IOException {
    return playerSprite(set, 0);
  }

  /** fireKind: bits 12-15 of the shot frames (Assets.effectIds row); the throw (102, 32, 17) uses kind 4, the grenade. */
  static byte[] playerSprite(int set, int fireKind) throws IOException {
    Sprite s = new Sprite(set);
    int body = s.box(s.boxesA, -8, -32, 8, 0), none = s.box(s.boxesB, 0, 0, 0, 0);
    int muzzle = s.box(s.boxesB, 8, -20, 9, -19);
    int stand = s.composition(body, none, s.part(s.module(0), -8, -32));
    int step = s.composition(body, none, s.part(s.module(1), -8, -32));
    int shot = s.composition(body, muzzle, s.part(s.module(0), -8, -32), s.part(s.module(2), 8, -22));
    int still = s.motion(0, 0, 0, 0), jump = s.motion(0, -14, 0, 1), fall = s.motion(0, 0, 0, 1);
    int jumpForward = s.motion(4, -14, 0, 1), barMove = s.motion(2, 0, 0, 0);
    for (int a = 0; a < PLAYER_ACTIONS; a++) {
      int speed = has(WALK, a) ? 2 : has(RUN, a) || a == 15 ? 4 : a == 12 ? 1 : 0;   // 15 slide, 12 crawl (ActionData[9][6], [9][3])
      int row = a == JUMP_FORWARD ? jumpForward : a == BAR_MOVE ? barMove : has(JUMP, a) ? jump : has(FALL, a) ? fall : still;
      if (a == 102 || a == 32 || a == 17) {
        s.action(row, stand, 2, 0, shot, 1, 4 << 12, stand, 2, 0);
      } else if (has(FIRE, a)) {
        s.action(row, shot, 2, fireKind << 12, stand, 2, 0);
      } else {
        s.action(row, stand, 4, speed << 8, step, 4, speed << 8);
      }
    }
    return s.bytes();
  }

  /** One module of w x h with its top-left at (x, y), body box the same rectangle, one 1-frame action. */
  static byte[] simpleSprite(int set, int x, int y, int w, int h) throws IOException {
    Sprite s = new Sprite(set);
    int body = s.box(s.boxesA, x, y, x + w, y + h), none = s.box(s.boxesB, 0, 0, 0, 0);
    int comp = s.composition(body, none, s.part(s.module(0), x, y));
    s.action(s.motion(0, 0, 0, 0), comp, 1, 0);
    return s.bytes();
  }

  static boolean has(int[] ids, int id) {
    for (int i : ids) {
      if (i == id) {
        return true;
      }
    }
    return false;
  }

  /** A sprite with one palette (image set `set`, no alternatives), built up and then written. */
  static class Sprite {
    int set;
    List<Integer> modules = new ArrayList<>(), parts = new ArrayList<>(), partCounts = new ArrayList<>();
    List<int[]> boxMap = new ArrayList<>(), boxesA = new ArrayList<>(), boxesB = new ArrayList<>();
    List<int[]> actions = new ArrayList<>(), motions = new ArrayList<>();

    Sprite(int set) {
      this.set = set;
    }

    int module(int rect) {
      modules.add(rect);
      return modules.size() - 1;
    }

    int part(int module, int x, int y) {
      return (module << 18) | ((x & 0x1ff) << 9) | (y & 0x1ff);
    }

    int box(List<int[]> boxes, int l, int t, int r, int b) {
      boxes.add(new int[] { l, t, r, b });
      return boxes.size() - 1;
    }

    int composition(int boxA, int boxB, int... compParts) {
      for (int p : compParts) {
        parts.add(p);
      }
      partCounts.add(compParts.length);
      boxMap.add(new int[] { boxA, boxB });
      return partCounts.size() - 1;
    }

    int motion(int velX, int velY, int accX, int accY) {
      motions.add(new int[] { velX, velY, accX, accY, 0 });
      return motions.size() - 1;
    }

    /** frames: composition, duration, property word (nibbles frameFor, flagsFor, bonusFor, kindFor) per frame */
    void action(int motionRow, int... frames) {
      int[] a = new int[frames.length + 1];
      a[0] = motionRow;
      System.arraycopy(frames, 0, a, 1, frames.length);
      actions.add(a);
    }

    byte[] bytes() throws IOException {
      Out o = new Out();
      if (set < 0) {
        o.writeByte(0);
      } else {
        o.writeByte(1);
        o.writeShort(set);
        o.writeByte(0);
        o.writeShort(0);
      }
      o.writeShort(modules.size());
      for (int m : modules) {
        o.writeInt(m);
      }
      o.writeShort(parts.size());
      for (int p : parts) {
        o.writeInt(p);
      }
      o.writeShort(partCounts.size());
      for (int n : partCounts) {
        o.writeByte(n);
      }
      for (int[] m : boxMap) {
        o.writeByte(m[0]);
        o.writeByte(m[1]);
      }
      for (List<int[]> boxes : List.of(boxesA, boxesB)) {
        o.writeShort(boxes.size());
        for (int[] b : boxes) {
          for (int v : b) {
            o.writeShort(v);
          }
        }
      }
      int words = 0;
      for (int[] a : actions) {
        words += (a.length - 1) / 3 * 2;
      }
      o.writeShort(words);
      for (int[] a : actions) {
        for (int f = 1; f < a.length; f += 3) {
          o.writeShort(a[f] | (a[f + 1] << 10));
          o.writeShort(a[f + 2]);
        }
      }
      o.writeShort(actions.size());
      for (int[] a : actions) {
        o.writeByte(a[0]);
        o.writeByte((a.length - 1) / 3);
      }
      o.writeShort(motions.size());
      for (int[] m : motions) {
        for (int v : m) {
          o.writeByte(v);
        }
      }
      return o.bytes();
    }
  }

  // ---------------------------------------------------------------- actor.bin

  // type ids (actor word 0): {class code, sprite (slotOf), classAnim, flags}
  static final int T_PLAYER = 0, T_SHELL = 1;
  static final int[][] TYPES = {
    { 0, PLAYER, 0, 0 },   // the player (class 0 keeps the PlayerCharacter shell)
    { 0, SHELL, 0, 0 },    // spent shell casing (plain Actor)
    // story types 2..4 (plain Actors): T_NPC_A, T_DOOR, T_NPC_B
    { 0, NPC_A, 0, 0 },
    { 0, DOOR, 0, 0 },
    { 0, NPC_B, 0, 0 },
  };

  static byte[] actorFile() throws IOException {
    Out o = new Out();
    byte[][] maps = {
      actorMap(0, combatRows(new short[][] {
        player(40, 351),
        shellTemplate(24, 351),
        // story rows 2..5 (event scripts name these rows): keep other actors after them
        story0[0], story0[1], story0[2], story0[3],
      }), storyGroups0(), combatPaths()),   // combat rows follow

      actorMap(0, new short[][] {
        player(40, 303),
        shellTemplate(24, 303),
        story1[0], story1[1],   // story rows 2..3
      }),
    };
    o.writeByte(maps.length);
    byte[] global = globalTables();
    int offset = 1 + 4 * maps.length + global.length;
    for (byte[] m : maps) {
      o.writeInt(offset);
      offset += m.length;
    }
    o.write(global);
    for (byte[] m : maps) {
      o.write(m);
    }
    return o.bytes();
  }

  static byte[] globalTables() throws IOException {
    Out o = new Out();
    int[][] types = combatTypes();   // combat: TYPES and COMBAT_TYPES
    o.writeShort(types.length);
    for (int[] t : types) {
      for (int v : t) {
        o.writeShort(v);
      }
    }
    for (int i = 0; i < 4; i++) {
      o.writeShort(PLAYER);        // publicAnimA..D
    }
    // fire groups: index = attack kind (player 0..15, other actors kind + 16); each row's [0] is a bullet group
    writeFireGroups(o);
    // bullet groups: 14-short templates (BulletManager.initBullet)
    short[][][] groups = BULLET_GROUPS;
    o.writeShort(groups.length);
    for (short[][] g : groups) {
      o.writeByte(g.length);
      for (short[] b : g) {
        for (short v : b) {
          o.writeShort(v);
        }
      }
    }
    return o.bytes();
  }

  /** An actor entry: words 0..18 (see ActorTypes); the activation box is the 32x32 around (x, y). */
  static short[] entry(int type, int flags, int anim, int x, int y, int... params) {
    short[] w = new short[15 + params.length];
    w[0] = (short) type;
    w[2] = (short) flags;
    w[5] = -1;
    w[7] = (short) anim;
    w[8] = (short) x;
    w[9] = (short) y;
    w[10] = (short) (x - 16);
    w[11] = (short) (y - 32);
    w[12] = (short) (x + 16);
    w[13] = (short) y;
    for (int i = 0; i < params.length; i++) {
      w[15 + i] = (short) params[i];
    }
    return w;
  }

  /** Entry 0: visible (8), always active (4); word 16 = entry 1, the shell template ejectShell spawns from. */
  static short[] player(int x, int y) {
    return entry(T_PLAYER, 12, 0, x, y, 0, 1, 0, 0);
  }

  /** Entry 1: always active (4) but not drawn, so Actor.spawn can copy it. */
  static short[] shellTemplate(int x, int y) {
    return entry(T_SHELL, 4, 0, x, y);
  }

  static byte[] actorMap(int modeFlags, short[][] entries) throws IOException {
    return actorMap(modeFlags, entries, new byte[] { 0, 0 });
  }

  /** groups: u16 count and the turn groups, as ActorTypes.loadMap reads them. */
  static byte[] actorMap(int modeFlags, short[][] entries, byte[] groups) throws IOException {
    return actorMap(modeFlags, entries, groups, new byte[] { 0, 0, 0, 0 });
  }

  /** paths: the paths and point lists, as ActorTypes.loadMap reads them. */
  static byte[] actorMap(int modeFlags, short[][] entries, byte[] groups, byte[] paths) throws IOException {
    Out o = new Out();
    o.writeByte(modeFlags);
    o.writeShort(entries.length);
    for (short[] e : entries) {
      o.writeByte(e.length);
      for (short v : e) {
        o.writeShort(v);
      }
    }
    o.write(groups);   // turn groups
    o.write(paths);   // paths, point lists
    return o.bytes();
  }

  // ---------------------------------------------------------------- dialog.bin, choice.bin

  static byte[] dialogFile() throws IOException {
    Out o = new Out();
    o.writeShort(8);               // style s = Screen.colors[s], default font
    for (int s = 0; s < 8; s++) {
      o.writeShort(s);
      o.writeShort(0);
    }
    o.writeShort(PLAYER);          // dialogAnimationId
    return o.bytes();
  }

  static byte[] choiceFile() throws IOException {
    Out o = new Out();
    // story: set 0, asked by map 0's event 0 (option 0 = hear the briefing)
    o.writeShort(1);
    o.writeUTF("要听取作战简报吗？");
    o.writeShort(0);
    String[] options = { "听取简报", "直接出发" };
    o.writeByte(options.length);
    for (String option : options) {
      o.writeUTF(option);
      o.writeShort(0);
    }
    return o.bytes();
  }

  // ---------------------------------------------------------------- story
  // Map 0's story corner is the right end (x >= 552 fires the first event); rows and coordinates
  // here are named by tools/MakeEventData.java's scripts.
  static final int T_NPC_A = 2, T_DOOR = 3, T_NPC_B = 4;

  static void storyImages() throws IOException {
    solidSheet("spr_npc_a", 16, 32, new Color(0xff8000));
    solidSheet("spr_door", 16, 48, new Color(0x804020));
    solidSheet("spr_npc_b", 16, 32, new Color(0xe02080));
  }

  static void storySprites(byte[][] sprites, List<byte[]> sets) throws IOException {
    sprites[NPC_A] = simpleSprite(sets.size(), -8, -32, 16, 32);
    sets.add(imageSet("spr_npc_a", new int[][] { { 0, 0, 16, 32 } }));
    sprites[DOOR] = simpleSprite(sets.size(), -8, -48, 16, 48);
    sets.add(imageSet("spr_door", new int[][] { { 0, 0, 16, 48 } }));
    sprites[NPC_B] = simpleSprite(sets.size(), -8, -32, 16, 32);
    sets.add(imageSet("spr_npc_b", new int[][] { { 0, 0, 16, 32 } }));
  }

  /** Flags: 4 always active, 8 visible, 16 state kept across map changes. */
  static final short[][] story0 = {
    storyEntry(T_NPC_A, 4 | 8 | 16, 576, 351, 0),    // row 2: guide, event 0 (dialog, choice, pan, cutscene, status)
    storyEntry(T_NPC_B, 4 | 16, 616, 351, -1),       // row 3: hidden until the cutscene walks it out of the door
    storyEntry(T_NPC_A, 4 | 16, 560, 330, -1),       // row 4: unseen cutscene director (the turn actor; camera follows it)
    storyEntry(T_DOOR, 4 | 8, 616, 351, 1),          // row 5: door to map 1, event 1 (UP in front of it)
  };
  static final short[][] story1 = {
    storyEntry(T_DOOR, 4 | 8, 24, 303, 0),           // row 2: door back to map 0, event 0
    storyEntry(T_NPC_B, 4 | 8, 140, 303, 1),         // row 3: event 1 leads to the ending
  };

  static short[] storyEntry(int type, int flags, int x, int y, int script) {
    short[] w = entry(type, flags, 0, x, y, 0);   // word 15 = 0: the camera follows a turn actor
    w[5] = (short) script;
    return w;
  }

  /** Group 0 of map 0: 30 turns; director (row 4), NPC B (row 3), guide (row 2). */
  static byte[] storyGroups0() throws IOException {
    Out o = new Out();
    o.writeShort(1);
    o.writeShort(30);
    int[][][] members = {
      { { 4 }, { 0, 560, 330, 2 }, { 28, 600, 330, 2 }, { 29, 600, 330, 2 | 8 } },
      { { 3 }, { 0, 616, 351, 1 }, { 20, 596, 351, 1 }, { 21, 596, 351, 1 | 8 } },
      { { 2 }, { 0, 576, 351, 1 }, { 10, 576, 351, 0 }, { 20, 584, 351, 0 }, { 21, 584, 351, 8 } },
    };
    o.writeByte(members.length);
    for (int[][] m : members) {
      o.writeShort(m[0][0]);
      o.writeShort((m.length - 1) * 9);
      for (int r = 1; r < m.length; r++) {
        o.writeShort(m[r][0]);   // turn
        o.writeByte(0);          // action
        o.writeByte(0);
        o.writeShort(m[r][1]);   // x
        o.writeShort(m[r][2]);   // y
        o.writeByte(m[r][3]);    // flags: 1 face left, 2 unseen, 8 end
      }
    }
    return o.bytes();
  }

  // ---------------------------------------------------------------- output

  static void write(String name, byte[] data) throws IOException {
    FileOutputStream f = new FileOutputStream(BIN + name);
    f.write(data);
    f.close();
  }

  static class Out extends DataOutputStream {
    Out() {
      super(new ByteArrayOutputStream());
    }

    byte[] bytes() {
      return ((ByteArrayOutputStream) out).toByteArray();
    }
  }

  // ---------------------------------------------------------------- combat
  // Map 0 from x 672 (col 42) on: items, map objects, enemies, the arena and its owner.
  // Sprite ids, type ids and rows below are computed, so the story rows before them may change.
  static final int S_WALKER = 6, S_GRABE = 7, S_SOLDIER = 8, S_FLYER = 9, S_ROLLER = 10, S_THROWN = 11;
  static final int S_BOSS = 13, S_PLATFORM = 17, S_CRUMBLE = 19, S_PAD = 20, S_LASER = 22, S_ZONE = 23;
  static final int S_CRATE = 24, S_GRABBER = 25, S_SPRING = 26, S_TRIGGER = 27, S_CHAIN = 28, S_DRONE = 29;
  static final int S_BONUS = 30, S_SPIN = 31, S_ITEM = 32, S_MARK = 33, S_CLAW = 34;
  static final int[] COMBAT_SPRITES = { S_WALKER, S_GRABE, S_SOLDIER, S_FLYER, S_ROLLER, S_THROWN, S_BOSS,
      S_PLATFORM, S_CRUMBLE, S_PAD, S_LASER, S_ZONE, S_CRATE, S_GRABBER, S_SPRING, S_TRIGGER, S_CHAIN, S_DRONE,
      S_BONUS, S_SPIN, S_ITEM, S_MARK, S_CLAW };

  /** {sprite, image name, colour, w, h, actions, gravity (-1: only action 2 falls), walk speed, attack kind} per plain kind sprite. */
  static final Object[][] KINDS = {
    { S_WALKER, "spr_walker", 0xd02020, 16, 24, 4, 1, 1, 0 },
    { S_GRABE, "spr_grabber_e", 0x8020c0, 16, 24, 4, 0, 0, -1 },   // -1: action 0 reaches out (box 2)
    { S_SOLDIER, "spr_soldier", 0x901010, 16, 32, 24, 1, 1, 1 },
    { S_FLYER, "spr_flyer", 0xe040e0, 24, 16, 16, 0, 0, 0 },
    { S_ROLLER, "spr_roller", 0x805020, 16, 16, 2, 1, 0, 0 },
    { S_THROWN, "spr_thrown", 0x206020, 8, 8, 2, 0, 0, 0 },
    { S_BOSS, "spr_boss", 0xc00040, 40, 56, 8, 1, 0, 3 },
    { S_PLATFORM, "spr_platform", 0x6080a0, 48, 8, 2, 0, 0, 0 },
    { S_CRUMBLE, "spr_crumble", 0xc0a070, 48, 16, 3, -1, 0, 0 },   // falls in action 2
    { S_PAD, "spr_pad", 0x80ff00, 32, 8, 2, 0, 0, 0 },
    { S_LASER, "spr_laser", 0x708090, 16, 16, 4, 0, 0, 0 },
    { S_ZONE, "spr_zone", 0x00c0c0, 64, 3, 1, 0, 0, 0 },
    { S_CRATE, "spr_crate", 0xff8000, 24, 24, 5, 0, 0, 0 },
    { S_GRABBER, "spr_grabber", 0x808000, 24, 32, 5, 0, 0, 0 },
    { S_SPRING, "spr_spring", 0xc0ff40, 16, 12, 8, 0, 0, 0 },
    { S_TRIGGER, "spr_trigger", 0xff80c0, 16, 16, 1, 0, 0, 0 },
    { S_CHAIN, "spr_chain", 0xe0c000, 4, 8, 1, 0, 0, 0 },
    { S_DRONE, "spr_drone", 0x00a0a0, 12, 12, 1, 0, 0, 0 },
    { S_SPIN, "spr_spin", 0xc0c0c0, 10, 10, 78, 0, 0, 0 },
    { S_ITEM, "spr_item", 0xff60a0, 12, 12, 1, 0, 0, 0 },
    { S_MARK, "spr_mark", 0x404040, 4, 4, 1, 0, 0, 0 },
    { S_CLAW, "spr_claw", 0x404000, 12, 8, 1, 0, 0, 0 },
  };

  /** Bullet sprite actions {w, h, colour, frames}: 0 pistol, 1 enemy shot, 2 grenade, 3 explosion, 4 spark, 5 SMG, 6 pellet, 7 boss shot. */
  static final int[][] SHOTS = {
    { 4, 2, 0xffff40, 1 }, { 4, 4, 0xff2020, 1 }, { 5, 5, 0x104010, 1 }, { 24, 24, 0xff8000, 3 },
    { 6, 6, 0xffffff, 2 }, { 6, 2, 0xffffa0, 1 }, { 3, 3, 0xffc040, 1 }, { 6, 6, 0xff00ff, 1 },
  };

  /** Bonus (class 34) action colours: 1 SMG, 4 shotgun, 10/19/22 score, 13 grenades, 16 first-aid kit. */
  static int bonusColour(int action) {
    switch (action) {
      case 1: case 2: case 3: return 0x9030c0;
      case 4: case 5: case 6: return 0x20a040;
      case 13: case 14: case 15: return 0x104010;
      case 16: case 17: case 18: return 0xffffff;
      default: return 0xffd700;
    }
  }

  static void combatImages() throws IOException {
    for (Object[] k : KINDS) {
      int w = (Integer) k[3], h = (Integer) k[4];
      Color c = new Color((Integer) k[2]);
      BufferedImage img = new BufferedImage(w * 2 + 6, Math.max(h, 6), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = img.createGraphics();
      g.setColor(c);
      g.fillRect(0, 0, w, h);
      g.setColor(c.darker());
      g.fillRect(w, 0, w, h);
      g.setColor(Color.WHITE);
      g.fillRect(w * 2, 0, 6, 6);
      ImageIO.write(img, "png", new File(IMG + k[1] + ".png"));
    }
    BufferedImage shots = new BufferedImage(SHOTS.length * 24, 24, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = shots.createGraphics();
    for (int i = 0; i < SHOTS.length; i++) {
      g.setColor(new Color(SHOTS[i][2]));
      g.fillRect(i * 24, 0, SHOTS[i][0], SHOTS[i][1]);
    }
    ImageIO.write(shots, "png", new File(IMG + "spr_shots.png"));
    BufferedImage bonus = new BufferedImage(24 * 12, 12, BufferedImage.TYPE_INT_ARGB);
    g = bonus.createGraphics();
    for (int a = 0; a < 24; a++) {
      g.setColor(new Color(bonusColour(a)));
      g.fillRect(a * 12, 0, 12, 12);
    }
    ImageIO.write(bonus, "png", new File(IMG + "spr_bonus.png"));
  }

  static void combatSprites(byte[][] sprites, List<byte[]> sets) throws IOException {
    for (Object[] k : KINDS) {
      int w = (Integer) k[3], h = (Integer) k[4];
      // The hang zone is a bar just over the head of a player hanging with its feet at the zone's y.
      sprites[(Integer) k[0]] = k[0].equals(S_ZONE) ? simpleSprite(sets.size(), -w / 2, -32 - 1 - h, w, h)
          : kindSprite(sets.size(), w, h, (Integer) k[5], (Integer) k[6], (Integer) k[7], (Integer) k[8]);
      sets.add(imageSet((String) k[1], new int[][] { { 0, 0, w, h }, { w, 0, w, h }, { w * 2, 0, 6, 6 } }));
    }
    int[][] rects = new int[SHOTS.length][];
    for (int i = 0; i < SHOTS.length; i++) {
      rects[i] = new int[] { i * 24, 0, SHOTS[i][0], SHOTS[i][1] };
    }
    Sprite s = new Sprite(sets.size());
    sets.add(imageSet("spr_shots", rects));
    int none = s.box(s.boxesB, 0, 0, 0, 0);
    for (int i = 0; i < SHOTS.length; i++) {
      int w = SHOTS[i][0], h = SHOTS[i][1];
      int comp = s.composition(s.box(s.boxesA, -w / 2, -h / 2, w - w / 2, h - h / 2), none,
          s.part(s.module(i), -w / 2, -h / 2));
      int[] frames = new int[SHOTS[i][3] * 3];
      for (int f = 0; f < SHOTS[i][3]; f++) {
        frames[f * 3] = comp;
        frames[f * 3 + 1] = 1;
      }
      s.action(s.motion(0, 0, 0, 0), frames);
    }
    sprites[BULLET] = s.bytes();
    int[][] bonusRects = new int[24][];
    for (int a = 0; a < 24; a++) {
      bonusRects[a] = new int[] { a * 12, 0, 12, 12 };
    }
    s = new Sprite(sets.size());
    sets.add(imageSet("spr_bonus", bonusRects));
    none = s.box(s.boxesB, 0, 0, 0, 0);
    int body = s.box(s.boxesA, -6, -12, 6, 0);
    for (int a = 0; a < 24; a++) {
      int comp = s.composition(body, none, s.part(s.module(a), -6, -12));
      s.action(s.motion(0, 0, 0, 0), comp, 4, 1, comp, 4, 1);
    }
    sprites[S_BONUS] = s.bytes();
  }

  /**
   * Compositions: 0 body, 1 second body colour, 2 body with the attack box (and a white marker) in
   * front. Every frame's property word has nibble 0 = 1 (the action a hit victim plays; non-zero
   * also marks the frame grounded), the walk speed in bits 8-11 and the attack kind in bits 12-15.
   * Actions 2, 3, 5, 7 and 11 of a sprite with an attack kind end on an attack frame.
   */
  static byte[] kindSprite(int set, int w, int h, int actions, int gravity, int walk, int kind)
      throws IOException {
    Sprite s = new Sprite(set);
    int body = s.box(s.boxesA, -w / 2, -h, w - w / 2, 0), none = s.box(s.boxesB, 0, 0, 0, 0);
    int attack = s.box(s.boxesB, w - w / 2, -h * 2 / 3, w - w / 2 + 12, -h / 3);
    int c0 = s.composition(body, none, s.part(s.module(0), -w / 2, -h));
    int c1 = s.composition(body, none, s.part(s.module(1), -w / 2, -h));
    int c2 = s.composition(body, attack, s.part(s.module(1), -w / 2, -h), s.part(s.module(2), w - w / 2, -h * 2 / 3));
    int row = s.motion(0, 0, 0, Math.max(gravity, 0)), roll = s.motion(-2, 0, 0, gravity), fall = s.motion(0, 0, 0, 1);
    for (int a = 0; a < actions; a++) {
      boolean fires = kind < 0 ? a == 0 : kind != 0 && (a == 2 || a == 3 || a == 5 || a == 7 || a == 11);
      int prop = 1 | ((a == 0 || a == 1 || a == 6 ? walk : 0) << 8) | (fires && kind > 0 ? kind << 12 : 0);
      int motion = w == 16 && h == 16 && a == 0 ? roll : gravity < 0 && a == 2 ? fall : row;
      if (fires) {
        s.action(motion, c0, 4, prop, c2, 1, prop);
      } else {
        s.action(motion, c0, 4, prop, c1, 4, prop);
      }
    }
    return s.bytes();
  }

  /** Fire groups: [kind] for the player, [kind + 16] for other actors; each row names a bullet group. */
  static void writeFireGroups(Out o) throws IOException {
    int[] groupOf = new int[32];
    java.util.Arrays.fill(groupOf, 4);     // spark, harmless
    groupOf[0] = 0;    // pistol
    groupOf[1] = 1;    // SMG (sprite 15)
    groupOf[2] = 2;    // shotgun (sprite 14)
    groupOf[3] = 0;
    groupOf[4] = 3;    // grenade (throw, action 102)
    groupOf[17] = 5;   // enemy shot
    groupOf[18] = 6;   // aimed shot
    groupOf[19] = 7;   // boss spread
    o.writeShort(32);
    for (int g = 0; g < 32; g++) {
      o.writeByte(1);
      o.writeByte(1);
      o.writeShort(groupOf[g]);
    }
  }

  /** Bullet groups: 14-short templates (BulletManager.initBullet): type, sprite, action, attack, angle, speed, follow-up, ax, ay, dx, dy, flags, delay, 0. */
  static final short[][][] BULLET_GROUPS = {
    { { 0, BULLET, 0, 10, 0, 8, 4, 0, 0, 0, 0, 0x20, 0, 0 } },                                  // 0 pistol
    { { 0, BULLET, 5, 8, 0, 12, 4, 0, 0, 0, 0, 0x20, 0, 0 } },                                  // 1 SMG
    { { 0, BULLET, 6, 8, 10, 9, 4, 0, 0, 0, 0, 0x20, 0, 0 }, { 0, BULLET, 6, 8, 0, 9, 4, 0, 0, 0, 0, 0x20, 0, 0 },
      { 0, BULLET, 6, 8, -10, 9, 4, 0, 0, 0, 0, 0x20, 0, 0 } },                                // 2 shotgun
    { { 3, BULLET, 2, 50, 45, 6, 3, 0, 1, 0, 0, 0x20, 0, 0 } },                                 // 3 grenade, explodes
    { { 7, BULLET, 4, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0 } },                                     // 4 spark
    { { 0, BULLET, 1, 5, 0, 5, 4, 0, 0, 0, 0, 0x20, 0, 0 } },                                   // 5 enemy shot
    { { 1, BULLET, 1, 5, 0, 5, 4, 0, 0, 0, 0, 0x20, 0, 0 } },                                   // 6 aimed shot
    { { 0, BULLET, 7, 8, 15, 5, 4, 0, 0, 0, 0, 0x20, 0, 0 }, { 0, BULLET, 7, 8, 0, 5, 4, 0, 0, 0, 0, 0x20, 0, 0 },
      { 0, BULLET, 7, 8, -15, 5, 4, 0, 0, 0, 0, 0x20, 0, 0 } },                                // 7 boss spread
  };

  // type ids: TYPES.length + index in COMBAT_TYPES
  // Kinds that remove themselves in their own update have no flag 8: GameMain moves each actor
  // right after its update, and a removed actor has no sprite left to sweep tiles with.
  static final int[][] COMBAT_TYPES = {
    { 27, S_WALKER, 0, 1 | 8 },     // 0 walker
    { 28, S_GRABE, 0, 1 },          // 1 grabbing enemy
    { 52, S_SOLDIER, 0, 1 | 8 },    // 2 soldier (arena enemy)
    { 53, S_FLYER, 0, 1 },          // 3 flyer
    { 54, S_ROLLER, 0, 1 },         // 4 roller
    { 55, S_THROWN, 0, 0 },         // 5 bouncing bomb
    { 201, S_BOSS, 0, 1 | 8 },      // 6 boss (arena enemy)
    { 21, S_PLATFORM, 0, 32 },      // 7 moving platform
    { 22, S_CRUMBLE, 0, 0 },        // 8 crumbling block
    { 23, S_PAD, 0, 32 },           // 9 bounce pad
    { 24, S_LASER, 0, 0 },          // 10 laser turret
    { 25, S_ZONE, 0, 0 },           // 11 hang zone
    { 26, S_CRATE, 0, 1 | 32 },     // 12 crate
    { 29, S_GRABBER, 0, 0 },        // 13 grabber
    { 30, S_SPRING, 0, 0 },         // 14 spring
    { 31, S_TRIGGER, 0, 0 },        // 15 trigger
    { 32, S_CHAIN, 0, 0 },          // 16 swing chain
    { 33, S_DRONE, 0, 0 },          // 17 remote drone (follow camera)
    { 34, S_BONUS, 0, 0 },          // 18 bonus / pickup
    { 68, S_SPIN, 0, 0 },           // 19 spin drop
    { 2, S_ITEM, 0, 0 },            // 20 item
    { 3, S_MARK, 0, 0 },            // 21 arena (SelectionManager)
    { 200, S_MARK, 0, 0 },          // 22 arena owner
    { 0, 15, 0, 0 },                // 23 player form with sprite 15 (SMG)
    { 0, 14, 0, 0 },                // 24 player form with sprite 14 (shotgun)
    { 0, S_CLAW, 0, 0 },            // 25 grabber's claw
  };

  static int[][] combatTypes() {
    int[][] all = java.util.Arrays.copyOf(TYPES, TYPES.length + COMBAT_TYPES.length);
    System.arraycopy(COMBAT_TYPES, 0, all, TYPES.length, COMBAT_TYPES.length);
    return all;
  }

  static int[] withCombatSprites(int[] list) {
    int[] all = java.util.Arrays.copyOf(list, list.length + COMBAT_SPRITES.length);
    System.arraycopy(COMBAT_SPRITES, 0, all, list.length, COMBAT_SPRITES.length);
    return all;
  }

  static final int FLOOR_Y = 351, MAP0_COLS = 160;

  /** The combat stretch: a pit under the crumbling block and a ledge for the laser. */
  static void combatTerrain(byte[] c, int cols) {
    fill(c, cols, 79, 22, 81, 22, 0);     // pit (one tile deep) under the crumbling block
  }

  static List<short[]> rows;
  static int base;

  static int add(short[] e) {
    rows.add(e);
    return base + rows.size() - 1;
  }

  static short[] state(short[] e, int s) {
    e[3] = (short) s;
    return e;
  }

  static short[] box(short[] e, int l, int t, int r, int b) {
    e[10] = (short) l;
    e[11] = (short) t;
    e[12] = (short) r;
    e[13] = (short) b;
    return e;
  }

  /** Map 0 rows after the given ones: the combat content from x 700 on. */
  static short[][] combatRows(short[][] before) {
    int t = TYPES.length;
    rows = new ArrayList<>();
    base = before.length;
    // items: weapon forms (invisible, always active), pickups in state 1
    int form15 = add(entry(t + 23, 4, 0, 700, 40, 0, 1, 0, 0));
    int form14 = add(entry(t + 24, 4, 0, 704, 40, 0, 1, 0, 0));
    add(state(entry(t + 18, 8, 1, 720, FLOOR_Y, form15), 1));       // SMG: ammo[1] + 50
    add(state(entry(t + 18, 8, 4, 760, FLOOR_Y, form14), 1));       // shotgun: ammo[2] + 30
    add(state(entry(t + 18, 8, 16, 800, FLOOR_Y, 0), 1));           // first-aid kit: ammo[3] + 1
    add(state(entry(t + 18, 8, 10, 840, FLOOR_Y, -1), 1));          // +500
    add(state(entry(t + 18, 8, 13, 880, FLOOR_Y, -1), 1));          // grenades + 10
    add(entry(t + 20, 8, 0, 920, FLOOR_Y));                         // item (ItemActor)
    // map objects
    add(entry(t + 9, 8, 0, 980, 335));                              // bounce pad, one tile above the floor
    add(entry(t + 7, 8, 0, 1120, 320, 1, 1, 96, 3, 20));            // platform: auto, speed 1, 96 px right, wait 20
    add(box(entry(t + 8, 8, 0, 1288, 352, 0, 10, 0), 1264, 320, 1312, 352));   // crumbling block over the pit
    int medkit = add(state(entry(t + 18, 4, 16, 1360, 24, 0), 1));  // first-aid template the crate drops
    add(entry(t + 12, 8, 0, 1360, FLOOR_Y, 30, 1, 5, 0, medkit, 0, 0));  // crate: hp 30, word 19 = the kit it drops
    int claw = add(entry(t + 25, 4 | 8, 0, 1440, 300));
    add(entry(t + 13, 8, 0, 1440, 300, claw));                      // grabber holding the claw: out of a walking player's reach
    add(box(entry(t + 15, 8, 0, 1500, FLOOR_Y), 1488, 320, 1512, 352));   // trigger
    add(box(entry(t + 11, 8, 0, 1540, 320), 1508, 284, 1572, 287));   // hang zone: its bar, within a jump's reach
    add(box(entry(t + 16, 8, 0, 1600, 200, 0), 1596, 200, 1604, 328));    // swing chain
    add(entry(t + 10, 8, 0, 1680, 300, 3, 0, 0, 0, 0, 0, 20, 15));  // laser: fixed beam, wait 20, fire 15
    add(entry(t + 19, 8, 76, 1740, 300));                           // spin drop
    // enemies
    add(entry(t + 0, 8, 0, 1820, FLOOR_Y));                         // walker
    add(entry(t + 1, 8, 0, 1880, FLOOR_Y, 0, 2, 20));               // grabbing enemy
    add(entry(t + 4, 8 | 1, 0, 1960, FLOOR_Y));                     // roller, facing left
    add(entry(t + 5, 8, 0, 2000, 300));                             // bouncing bomb
    add(entry(t + 3, 8, 0, 2060, 290));                             // flyer
    int arena = base + rows.size() + 3;
    short[] soldier = entry(t + 2, 8, 0, 2140, FLOOR_Y, new int[36]);
    int[] sw = { 40, 20, 40, 55, 60, 70, 80, 90, 100, 0, 0, 0, 30, 0, 30, 10, 30, 10, 30, 12, 120, 20, 2, 3, 150,
        0, -1, -1, 0, arena, 1, 0, -1, 0, 1, 0 };
    for (int i = 0; i < sw.length; i++) {
      soldier[15 + i] = (short) sw[i];
    }
    add(soldier);                                                   // soldier (arena enemy)
    add(entry(t + 6, 8 | 1, 0, 2300, FLOOR_Y, 200, arena, 1, 0, 50, 1, 0, -1));   // boss, facing left: hp 200, path 0
    short[] owner = entry(t + 22, 0, 0, 2100, FLOOR_Y, arena);
    add(owner);                                                     // arena owner: word 15 = arena
    short[] a = box(entry(t + 21, 0, 0, 2200, FLOOR_Y), 0, 0, MAP0_COLS * 16, 25 * 16);   // the whole map
    a = java.util.Arrays.copyOf(a, 31);
    a[5] = 2;       // script: map 0's event 2, the score screen once the arena is cleared
    a[25] = 0;      // mode
    a[26] = 0;      // autoScroll
    a[27] = 300;    // fuse (cooldown2)
    a[28] = -1;     // next arena
    a[29] = 0;      // allowLeave
    a[30] = 0;      // selectSpeed
    add(a);                                                         // the arena (class 3)
    add(entry(t + 17, 8, 0, 2480, 320));                            // remote drone
    add(entry(t + 14, 8, 0, 2520, FLOOR_Y));                        // spring, facing left
    short[][] all = java.util.Arrays.copyOf(before, before.length + rows.size());
    for (int i = 0; i < rows.size(); i++) {
      all[before.length + i] = rows.get(i);
    }
    return all;
  }

  /** Map 0's paths: path 0 walks the boss 40 px left and back, point list 0. */
  static byte[] combatPaths() throws IOException {
    Out o = new Out();
    o.writeShort(1);
    o.writeByte(1);
    o.writeShort(0);
    o.writeShort(-1);
    o.writeShort(1);
    o.writeShort(1);
    short[] points = { 0, 0, -2, 0, -2, 0, 2, 0, 2, 0 };
    o.writeShort(points.length);
    for (short p : points) {
      o.writeShort(p);
    }
    return o.bytes();
  }
}
