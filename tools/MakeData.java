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
  static final int[] TILE_CODES = { SOLID, GRAB, ONE_WAY, ROPE, DROP };

  // sprite ids (ActorTypes.slotOf, BulletManager template word 1, load lists)
  static final int PLAYER = 0, BULLET = 1, SHELL = 2, SPRITE_COUNT = 17;
  static final int[] WEAPON_SPRITES = { 14, 15, 16 };
  // player action ids agreed with ActionData / PlayerCharacter
  static final int PLAYER_ACTIONS = 128;
  static final int[] WALK = { 3, 4, 5, 77 }, RUN = { 6 }, JUMP = { 22, 24, 58 };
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
        new Color(0x906030), new Color(0x3070ff) };
    BufferedImage tiles = new BufferedImage(16 * tileColors.length, 16, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = tiles.createGraphics();
    // opaque: the map buffer keeps what was under a transparent pixel; empty cells are black
    g.setColor(Color.BLACK);
    g.fillRect(0, 0, tiles.getWidth(), 16);
    for (int i = 0; i < tileColors.length; i++) {
      g.setColor(tileColors[i]);
      if (TILE_CODES[i] == ROPE) {
        g.fillRect(i * 16 + 6, 0, 4, 16);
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
    solidSheet("spr_bullet", 4, 2, new Color(0xffff40));
    solidSheet("spr_shell", 2, 3, new Color(0xd0a020));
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
    int cols = 40, rows = 24;
    byte[] c = room(cols, rows, 22);
    fill(c, cols, 12, 21, 13, 21, SOLID);     // low wall to jump over
    fill(c, cols, 4, 20, 8, 20, ONE_WAY);     // one-way ledge
    fill(c, cols, 16, 19, 20, 19, SOLID);     // platform (reached from the low wall) ...
    fill(c, cols, 16, 7, 20, 7, SOLID);       // ... under a rope anchor
    fill(c, cols, 18, 8, 18, 16, ROPE);       // rope, its end within reach from the platform
    fill(c, cols, 26, 18, 28, 21, SOLID);     // tall block ...
    fill(c, cols, 26, 18, 28, 18, GRAB);      // ... with a grab ledge on top
    fill(c, cols, 31, 19, 36, 19, DROP);      // drop-through platform (17)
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
    sprites[BULLET] = simpleSprite(sets.size(), -2, -1, 4, 2);
    sets.add(imageSet("spr_bullet", new int[][] { { 0, 0, 4, 2 } }));
    sprites[SHELL] = simpleSprite(sets.size(), -1, -3, 2, 3);
    sets.add(imageSet("spr_shell", new int[][] { { 0, 0, 2, 3 } }));
    for (int id : WEAPON_SPRITES) {
      sprites[id] = playerSprite(sets.size());
      sets.add(imageSet("spr_player" + id, new int[][] { { 0, 0, 16, 32 }, { 16, 0, 16, 32 }, { 32, 0, 6, 4 } }));
    }
    int[][] loadLists = {
      { PLAYER, BULLET, SHELL, 14, 15, 16 },   // map 0
      { PLAYER, BULLET, SHELL, 14, 15, 16 },   // map 1
    };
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
    Sprite s = new Sprite(set);
    int body = s.box(s.boxesA, -8, -32, 8, 0), none = s.box(s.boxesB, 0, 0, 0, 0);
    int muzzle = s.box(s.boxesB, 8, -20, 9, -19);
    int stand = s.composition(body, none, s.part(s.module(0), -8, -32));
    int step = s.composition(body, none, s.part(s.module(1), -8, -32));
    int shot = s.composition(body, muzzle, s.part(s.module(0), -8, -32), s.part(s.module(2), 8, -22));
    int still = s.motion(0, 0, 0, 0), jump = s.motion(0, -8, 0, 1), fall = s.motion(0, 0, 0, 1);
    for (int a = 0; a < PLAYER_ACTIONS; a++) {
      int speed = has(WALK, a) ? 2 : has(RUN, a) ? 4 : 0;
      int row = has(JUMP, a) ? jump : has(FALL, a) ? fall : still;
      if (has(FIRE, a)) {
        s.action(row, shot, 2, 0, stand, 2, 0);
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
    List<int[]> paletteMap = new ArrayList<>(), boxesA = new ArrayList<>(), boxesB = new ArrayList<>();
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
      paletteMap.add(new int[] { boxA, boxB });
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
      for (int[] m : paletteMap) {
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
  };

  static byte[] actorFile() throws IOException {
    Out o = new Out();
    byte[][] maps = {
      actorMap(0, new short[][] {
        player(40, 351),
        shellTemplate(24, 351),
      }),
      actorMap(0, new short[][] {
        player(40, 303),
        shellTemplate(24, 303),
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
    o.writeShort(TYPES.length);
    for (int[] t : TYPES) {
      for (int v : t) {
        o.writeShort(v);
      }
    }
    for (int i = 0; i < 4; i++) {
      o.writeShort(PLAYER);        // publicAnimA..D
    }
    // fire groups: index = attack kind (player 0..15, other actors kind + 16); each row's [0] is a bullet group
    o.writeShort(32);
    for (int g = 0; g < 32; g++) {
      o.writeByte(1);
      o.writeByte(1);
      o.writeShort(0);
    }
    // bullet groups: 14-short templates (BulletManager.initBullet)
    short[][][] groups = {
      { { 0, BULLET, 0, 10, 0, 8, -1, 0, 0, 0, 0, 0x30, 0, 0 } },   // 0: straight shot
    };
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

  /** Entry 0: visible (8), always active (4); word 16 = entry 1, the shell template fireWeapon spawns from. */
  static short[] player(int x, int y) {
    return entry(T_PLAYER, 12, 0, x, y, 0, 1, 0, 0);
  }

  /** Entry 1: always active (4) but not drawn, so Actor.spawn can copy it. */
  static short[] shellTemplate(int x, int y) {
    return entry(T_SHELL, 4, 0, x, y);
  }

  static byte[] actorMap(int modeFlags, short[][] entries) throws IOException {
    Out o = new Out();
    o.writeByte(modeFlags);
    o.writeShort(entries.length);
    for (short[] e : entries) {
      o.writeByte(e.length);
      for (short v : e) {
        o.writeShort(v);
      }
    }
    o.writeShort(0);   // turn groups
    o.writeShort(0);   // paths
    o.writeShort(0);   // point lists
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
    o.writeShort(0);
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
}
