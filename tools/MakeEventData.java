import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the story data read by GameStats (src/main/assets/bin/event.bin): story variables and
 * flags, the item table (ItemDef.load's format) and each map's events and dialog texts. Run from
 * the repository root: java tools/MakeEventData.java
 * The layout and the condition and command codes are described in GameStats.
 */
public class MakeEventData {
  static final int VARIABLES = 64;
  static final int MAP_VARIABLES = 16;
  static final int FLAGS = 64;

  public static void main(String[] args) throws IOException {
    new File("src/main/assets/bin").mkdirs();
    DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/assets/bin/event.bin"));
    // variables: the last MAP_VARIABLES have scope 2 (cleared on every map load)
    out.writeShort(VARIABLES);
    for (int i = 0; i < VARIABLES; i++) {
      out.writeByte(i < VARIABLES - MAP_VARIABLES ? 0 : 2);
    }
    out.writeShort(FLAGS);
    block(out, items());
    byte[][] maps = { map0(), map1() };
    out.writeShort(maps.length);
    for (byte[] map : maps) {
      block(out, map);
    }
    out.close();
  }

  static void block(DataOutputStream out, byte[] data) throws IOException {
    out.writeInt(data.length);
    out.write(data);
  }

  static byte[] items() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    String[][] items = {
      { "手枪", "随身手枪，弹药无限。" },
      { "冲锋枪", "射速很快的冲锋枪，弹药有限。" },
      { "霰弹枪", "近距离威力巨大的霰弹枪。" },
      { "火箭筒", "威力最大的武器，弹药稀少。" },
      { "手雷", "投掷后爆炸，伤害周围的敌人。" },
    };
    out.writeShort(items.length);
    for (int i = 0; i < items.length; i++) {
      out.writeByte(i);          // id
      out.writeByte(i < 4 ? 0 : 1); // type: 0 weapon, 1 thrown
      out.writeUTF(items[i][0]);
      out.writeUTF(items[i][1]);
      out.writeUTF("");
      out.writeUTF("");
      for (int b = 0; b < 4; b++) {
        out.writeByte(0);        // no optional block
      }
    }
    out.close();
    return bytes.toByteArray();
  }

  /** Map 0: one intro dialog, the first time the player comes near an actor with script 0. */
  static byte[] map0() throws IOException {
    Map m = new Map();
    m.event(true,
        new int[] { 1, 0, 0,      // variable 0 == 0 (not seen yet)
                    5, 48, 64 },  // player within 48 px across, 64 px up or down
        new int[] { 4, 2, 0, 1,   // variable 0 = 1
                    1, 5, -1, 0, 0, -1, 0,  // dialog: no speaker, text 0, bottom box, no portrait
                    1, 5, -1, 1, 0, -1, 0 });
    m.dialog("麦克：这里就是恐怖组织的外围据点。");
    m.dialog("消灭沿途的敌人，向基地深处前进！");
    return m.bytes();
  }

  static byte[] map1() throws IOException {
    return new Map().bytes();
  }

  static class Map {
    ByteArrayOutputStream events = new ByteArrayOutputStream();
    ByteArrayOutputStream dialogs = new ByteArrayOutputStream();
    DataOutputStream ev = new DataOutputStream(events);
    DataOutputStream dl = new DataOutputStream(dialogs);
    int eventCount;
    int dialogCount;

    void event(boolean blocking, int[] conditions, int[] script) throws IOException {
      ev.writeByte(blocking ? 1 : 0);
      shorts(ev, conditions);
      shorts(ev, script);
      eventCount++;
    }

    void dialog(String text, int... signs) throws IOException {
      dl.writeUTF(text);
      shorts(dl, signs);
      dialogCount++;
    }

    static void shorts(DataOutputStream out, int[] values) throws IOException {
      out.writeShort(values.length);
      for (int v : values) {
        out.writeShort(v);
      }
    }

    byte[] bytes() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeShort(eventCount);
      out.write(events.toByteArray());
      out.writeShort(dialogCount);
      out.write(dialogs.toByteArray());
      out.close();
      return bytes.toByteArray();
    }
  }
}
