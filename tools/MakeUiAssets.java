/*
 * Generates the placeholder UI images and the help/about text file. main creates both output
 * directories, draws every image, then writes the texts last. Each drawing helper builds an ARGB
 * image of the requested size, paints it with one Graphics2D, and passes it to save, which writes
 * it as name.png under IMG. The images do not depend on each other, so their order in main does
 * not matter; only the directory creation must come before any write.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder screen images (src/main/assets/img) and the help/about texts
 * (src/main/assets/bin/help_about.bin). Run from the repository root: java tools/MakeUiAssets.java
 * Each image is one plain solid shape; digit strips carry the digits so numbers stay readable.
 */
public class MakeUiAssets {
  /**
   * The trailing slash is required because save joins this prefix directly to the image name.
   */
  static final String IMG = "src/main/assets/img/";

  public static void main(String[] args) throws IOException {
    // mkdirs also creates missing parent directories and simply returns false when the directory
    // already exists, so running the tool again is harmless.
    new File(IMG).mkdirs();
    new File("src/main/assets/bin").mkdirs();
    rect("logo_1", 160, 60, 0xFF2E7D32);
    rect("logo_2", 160, 60, 0xFF1565C0);
    rect("logo_3", 160, 60, 0xFF6A1B9A);
    rect("BackGround", 240, 320, 0xFF1A2A3A);
    rect("BGBlock", 200, 60, 0xFF455A64);
    triangle("Marrow", 12, 14, 0xFFFFC107);
    rect("border", 8, 8, 0xFF8D6E63);
    rect("L_edge", 8, 16, 0xFF8D6E63);
    rect("T_edge", 16, 8, 0xFF8D6E63);
    triangle("arrow", 10, 12, 0xFFFFEB3B);
    face();
    rect("money", 16, 16, 0xFFFFD600);
    rect("hp", 16, 16, 0xFFE53935);
    rect("shop", 16, 16, 0xFF00897B);
    rect("menu", 16, 16, 0xFF5D4037);
    rect("shoulei", 14, 16, 0xFF558B2F);
    rect("fengshu", 14, 16, 0xFFEF6C00);
    digits("suzi", 7, 10, Color.WHITE);
    digits("num1", 7, 10, new Color(0xFFFF5252, true));
    digits("num2", 7, 10, new Color(0xFF69F0AE, true));
    digits("LNumbers", 9, 12, Color.YELLOW);
    rect("story", 240, 200, 0xFF283593);
    rect("story2", 240, 200, 0xFF4E342E);
    rect("loading", 64, 64, 0xFF37474F);
    rect("li0", 32, 32, 0xFF00ACC1);
    rect("li1", 32, 32, 0xFF00838F);
    rect("hint1", 200, 40, 0xFF3949AB);
    rect("hint2", 200, 40, 0xFF8E24AA);
    rect("hint3", 200, 40, 0xFF43A047);
    rect("PB1", 200, 10, 0xFF4CAF50);
    rect("PB2", 200, 10, 0xFF263238);
    rect("UI1", 240, 30, 0xFF37474F);
    // With a pitch of 25 and four colours, the strip is 100x20. Cell i starts at x = 25*i and is
    // 22 px wide, which leaves a transparent 3-px gap between icons.
    cells("Weapons1", 25, 22, 20, new int[] {0xFF90A4AE, 0xFFFF7043, 0xFF66BB6A, 0xFF42A5F5});
    cells("Weapons2", 25, 24, 21, new int[] {0xFFCFD8DC, 0xFFFFAB91, 0xFFA5D6A7, 0xFF90CAF9});
    frame("SelectBox", 24, 21, 0xFFFFFFFF);
    rect("BulletCount", 30, 12, 0xFFFFA000);
    danger();
    rect("UIshuxing", 240, 320, 0xFF263238);
    rect("midlayer0", 480, 80, 0xFF2E4A3A);
    rect("midlayer1", 480, 80, 0xFF3A3A5A);
    rect("midlayer2", 480, 80, 0xFF5A3A2E);
    helpAbout();
  }

  static BufferedImage image(int w, int h) {
    // TYPE_INT_ARGB starts with every pixel fully transparent. triangle, frame, cells, face and
    // digits all depend on this for the pixels they leave unpainted.
    return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
  }

  static void save(String name, BufferedImage img) throws IOException {
    ImageIO.write(img, "png", new File(IMG + name + ".png"));
  }

  static void rect(String name, int w, int h, int argb) throws IOException {
    BufferedImage img = image(w, h);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(argb, true));
    g.fillRect(0, 0, w, h);
    save(name, img);
  }

  /** A solid triangle pointing right; the game mirrors it for the other side. */
  static void triangle(String name, int w, int h, int argb) throws IOException {
    BufferedImage img = image(w, h);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(argb, true));
    // The vertices are the left corners and the middle of the right edge. For the 12x14 Marrow
    // image, the tip is at (12, 7).
    g.fillPolygon(new int[] {0, w, 0}, new int[] {0, h / 2, h}, 3);
    save(name, img);
  }

  static void frame(String name, int w, int h, int argb) throws IOException {
    BufferedImage img = image(w, h);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(argb, true));
    // These are four 2-px bands: top, bottom, left and right. For the 24x21 SelectBox, the inner
    // 20x17 area stays transparent.
    g.fillRect(0, 0, w, 2);
    g.fillRect(0, h - 2, w, 2);
    g.fillRect(0, 0, 2, h);
    g.fillRect(w - 2, 0, 2, h);
    save(name, img);
  }

  /** One solid cell per icon, each its own colour, at a pitch of 25 pixels. */
  static void cells(String name, int pitch, int w, int h, int[] colours) throws IOException {
    BufferedImage img = image(pitch * colours.length, h);
    Graphics2D g = img.createGraphics();
    for (int i = 0; i < colours.length; i++) {
      g.setColor(new Color(colours[i], true));
      g.fillRect(i * pitch, 0, w, h);
    }
    save(name, img);
  }

  /** The HUD plate; the HP bars drawn before it show through its two windows. */
  static void face() throws IOException {
    BufferedImage img = image(130, 32);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(0xFF3E2723, true));
    g.fillRect(0, 0, 130, 32);
    // With the Clear composite, the next two fills erase pixels to transparent instead of painting
    // them. This cuts a 75x6 window at (54, 6) and a 62x4 window at (55, 25) out of the plate.
    g.setComposite(java.awt.AlphaComposite.Clear);
    g.fillRect(54, 6, 75, 6);
    g.fillRect(55, 25, 62, 4);
    save("face", img);
  }

  /** Two frames of 84x30, one above the other: the low-HP warning blinks between them. */
  static void danger() throws IOException {
    BufferedImage img = image(84, 60);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(0xFFD50000, true));
    g.fillRect(0, 0, 84, 30);
    // Alpha 0x80 makes the lower frame the same red at about half opacity.
    g.setColor(new Color(0x80D50000, true));
    g.fillRect(0, 30, 84, 30);
    save("danger", img);
  }

  /** "0123456789" in cells of equal width, as the number drawing code cuts them. */
  static void digits(String name, int w, int h, Color colour) throws IOException {
    BufferedImage img = image(w * 10, h);
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    // The font is one pixel taller than the cell, and the baseline sits at h - 1, so each digit
    // nearly fills its cell. For suzi, digit i starts at x = 7*i in a strip 70 px wide.
    g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h + 1));
    g.setColor(colour);
    for (int i = 0; i < 10; i++) {
      g.drawString(String.valueOf(i), i * w, h - 1);
    }
    save(name, img);
  }

  static void helpAbout() throws IOException {
    // try-with-resources closes the file even if a write throws. writeUTF stores a two-byte length
    // before the modified UTF-8 bytes, so each text must encode to at most 65535 bytes.
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/assets/bin/help_about.bin"))) {
      out.writeInt(1);
      out.writeUTF("操作说明：左右键移动，上键跳跃、攀爬，下键蹲下；5键或确定键攻击；"
          + "0键投手雷，7键切换武器，9键用补给恢复生命，1、3键冲刺；右软键暂停。"
          + "|击败敌人得分，拾取道具补充弹药与生命。");
      out.writeInt(1);
      out.writeUTF("关于：横版动作游戏的安卓移植版。|画面为占位图形。");
    }
  }
}
