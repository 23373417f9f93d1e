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

  /**
   * Map 0 (actor rows from tools/MakeData.java's story section: 2 guide, 3 second guide, 4 cutscene
   * director, 5 door). Event 0, the guide's, fires once when the player comes within 24 px: a
   * two-page dialog with a portrait, a choice (set 0), then answer 0 gives a second dialog, a
   * camera pan and the cutscene (turn group 0), answer 1 a short dialog; both end on the status
   * screen. Event 1, the door's: UP in front of it changes to map 1. Event 2, the arena's (script
   * id in its actor row): once its two enemies are killed, the kill-count score screen.
   */
  static byte[] map0() throws IOException {
    Map m = new Map();
    m.event(true,
        new int[] { 1, 0, 0,      // variable 0 == 0 (not met yet)
                    5, 24, 64 },  // player within 24 px across, 64 px up or down
        new int[] { 4, 2, 0, 1,                  // variable 0 = 1
                    1, 5, 2, 0, 0, 0, 0,         // dialog: guide, text 0, bottom box, portrait 0 left
                    2, 1, 0,                     // choice set 0
                    3, 4, 6, 0, 0, 4,            // if answer 0: the next 4 commands
                    1, 5, 2, 1, 0, 0, 1,         //   dialog: text 1, portrait right
                    7, 3, 460, 250, 0,           //   camera pan to (460, 250), back along the way in
                    8, 1, 4,                     //   cutscene: director's turn group
                    5, 2, 1, 1,                  //   variable 1 += 1 (briefing heard)
                    3, 4, 6, 0, 1, 1,            // if answer 1: the next command
                    1, 5, -1, 2, 1, -1, 0,       //   dialog: text 2, centre box, no portrait
                    13, 1, 0 });                 // status screen, item 0
    m.event(false,
        new int[] { 5, 12, 48,    // in front of the door
                    7, 1, 0 },    // UP pressed
        new int[] { 12, 5, 1, 40, 303, 1, 0 });  // to map 1 at (40, 303), facing right
    m.event(true,
        new int[] { 1, 2, 0,      // variable 2 == 0 (not shown yet)
                    8, 2, 0 },    // the arena's two enemies killed
        new int[] { 4, 2, 2, 1,                  // variable 2 = 1
                    16, 0 });                    // the kill-count score screen
    m.dialog("麦克，你终于到了！恐怖组织的基地就在这扇门后面，里面守卫森严，一定要小心行事。");
    m.dialog("看那边，敌人的哨兵正在换岗，我的搭档会给你带路。");
    m.dialog("好吧，祝你好运！");
    return m.bytes();
  }

  /** Map 1: event 0, the door back to map 0 (UP in front of it); event 1 leads to the ending. */
  static byte[] map1() throws IOException {
    Map m = new Map();
    m.event(false,
        new int[] { 5, 12, 48, 7, 1, 0 },
        new int[] { 12, 5, 0, 560, 351, 1, 0 }); // to map 0 at (560, 351), facing right
    m.event(true,
        new int[] { 5, 24, 64 },
        new int[] { 1, 5, 3, 0, 0, 0, 0,         // dialog: text 0
                    17, 1, 5000,                 // score + 5000
                    15, 0 });                    // the ending
    m.dialog("核弹的引爆装置已经拆除，任务完成！");
    return m.bytes();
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
