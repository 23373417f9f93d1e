package com.bribenix.game;

import java.util.Random;
import java.util.Vector;

/**
 * Image loading, text drawing and the integer math the game shares. Boxes are {x1, y1, x2, y2}
 * with inclusive edges. Angles in degrees follow BulletManager.vectorAngle: 0 points right, 90 up
 * (the y axis grows downward).
 */
public class MathUtil {
	private static final Random rand = new Random();
	/** sin of whole degrees 0..359, scaled by 1 << 16. */
	private static final int[] sinDegrees = new int[360];
	/** sin of 1/256 turns 0..255, scaled by 1 << 16. */
	private static final int[] sinTurns = new int[256];

	static {
		for (int i = 0; i < 360; i++) {
			sinDegrees[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 65536);
		}
		for (int i = 0; i < 256; i++) {
			sinTurns[i] = (int) Math.round(Math.sin(i * Math.PI / 128) * 65536);
		}
	}

	/** Loads "/img/<name>.png"; null when it cannot be read. */
	public static a.a.a.Image loadImage(String name) {
		try {
			return a.a.a.Image.createImage("/img/" + name + ".png");
		} catch (Exception e) {
			System.out.println("loadImage failed: " + name);
			return null;
		}
	}

	/** Draws s in g's font; outline < 0 draws no outline, else s is first drawn at the four one-unit offsets. */
	public static void drawString(a.a.a.Graphics g, String s, int x, int y, int anchor, int color, int outline) {
		if (outline >= 0) {
			g.setColor(outline);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x, y + 1, anchor);
			g.drawString(s, x, y - 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Draws s centred in the box (x, y, w, h). */
	public static void drawStringInBox(a.a.a.Graphics g, String s, int x, int y, int w, int h, int color, int outline) {
		drawString(g, s, x + w / 2, y + (h - g.getFont().getHeight()) / 2, 17, color, outline);
	}

	/** Draws the lines on GameMain.graphics, one per Screen.lineHeight. */
	public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor) {
		for (int i = 0; i < lines.length; i++) {
			drawString(GameMain.graphics, lines[i], x, y + i * Screen.lineHeight, anchor, color, outline);
		}
	}

	/** The message in the middle of the screen; yes and no, when given, at the two soft-key corners. */
	public static void drawConfirm(a.a.a.Graphics g, String msg, String yes, String no, int color, int outline) {
		drawString(g, msg, Screen.centerX, Screen.centerY, 33, color, outline);
		if (yes != null) {
			drawString(g, yes, 4, Screen.height - 4, 36, color, outline);
		}
		if (no != null) {
			drawString(g, no, Screen.width - 4, Screen.height - 4, 40, color, outline);
		}
	}

	/**
	 * Draws num with a strip of ten equal digit cells (0..9), left to right from rect[1], rect[2]
	 * (rect is {unused, x, y, w, h}). A character other than a digit leaves a gap of one cell.
	 */
	public static void drawNumber(a.a.a.Graphics g, a.a.a.Image digits, String num, int[] rect) {
		int cellWidth = digits.getWidth() / 10;
		int cellHeight = digits.getHeight();
		int x = rect[1];
		for (int i = 0; i < num.length(); i++) {
			int d = num.charAt(i) - '0';
			if (d >= 0 && d <= 9) {
				g.drawRegion(digits, d * cellWidth, 0, cellWidth, cellHeight, 0, x, rect[2], 20);
			}
			x += cellWidth;
		}
	}

	/** Greedy wrap by the font's character widths; '|' and '\n' also break the line. */
	public static String[] wrapText(String s, a.a.a.Font font, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '|' || c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}
			int w = font.charWidth(c);
			if (lineWidth + w > width && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += w;
		}
		if (line.length() > 0 || lines.size() == 0) {
			lines.addElement(line.toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Translucent fill; the top byte of argb is the alpha. */
	public static void fillAlpha(a.a.a.Graphics g, int x, int y, int w, int h, int argb) {
		g.fillArgb(x, y, w, h, argb);
	}

	/** Fills a full-width band. */
	public static void fillBackground(a.a.a.Graphics g, int color, int y, int h) {
		g.setColor(color);
		g.fillRect(0, y, Screen.width, h);
	}

	/** A big-endian short from two bytes. */
	public static short toShort(byte hi, byte lo) {
		return (short) ((hi << 8) | (lo & 0xFF));
	}

	public static boolean intersects(short[] a, short[] b) {
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	public static boolean containsPoint(short[] box, int x, int y) {
		return box[0] <= x && x <= box[2] && box[1] <= y && y <= box[3];
	}

	public static void offsetBox(short[] box, int dx, int dy) {
		box[0] += dx;
		box[1] += dy;
		box[2] += dx;
		box[3] += dy;
	}

	/** a[i] -= b[i] for the four box words, in place. */
	public static void subtractBoxes(short[] a, short[] b) {
		for (int i = 0; i < 4; i++) {
			a[i] -= b[i];
		}
	}

	/** A random number from lo to hi, both included. */
	public static int random(int lo, int hi) {
		return lo + rand.nextInt(hi - lo + 1);
	}

	/** Integer length of the vector (dx, dy). */
	public static int distance(int dx, int dy) {
		return (int) Math.sqrt((long) dx * dx + (long) dy * dy);
	}

	/** Angle of (dx, dy) in degrees, as BulletManager.vectorAngle, for inputs of any size. */
	public static int atan2(int dx, int dy) {
		while (Math.abs(dx) >= 2048 || Math.abs(dy) >= 2048) {
			dx >>= 1;
			dy >>= 1;
		}
		return BulletManager.vectorAngle(dx, dy);
	}

	private static int sinOf(int deg) {
		deg %= 360;
		if (deg < 0) {
			deg += 360;
		}
		return sinDegrees[deg];
	}

	/** len * cos(angle), angle in degrees. */
	public static int cosScale(int len, int angle) {
		return (int) ((long) len * sinOf(angle + 90) >> 16);
	}

	/** The y step for len at angle degrees: negative for 0 < angle < 180 (up), as velocityFromAngle. */
	public static int sinScale(int len, int angle) {
		return (int) (-(long) len * sinOf(angle) >> 16);
	}

	/** len * cos(angle), angle in 1/256 turns: 64 gives 0. */
	public static int cosScaled(int len, int angle) {
		return (int) ((long) len * sinTurns[(angle + 64) & 0xFF] >> 16);
	}

	/** len * sin(angle), angle in 1/256 turns: 64 gives +len (straight down). */
	public static int sinScaled(int len, int angle) {
		return (int) ((long) len * sinTurns[angle & 0xFF] >> 16);
	}

	/** which 0 = sin, 1 = cos of angle degrees, scaled by 1024. */
	public static int lookupTrig(int which, int angle) {
		return (which == 0 ? sinOf(angle) : sinOf(angle + 90)) >> 6;
	}

	/** False when a solid tile (id 10 and up) lies on the line between the two pixel points. */
	public static boolean lineClear(int x1, int y1, int x2, int y2) {
		int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 8 + 1;
		for (int i = 0; i <= steps; i++) {
			int x = x1 + (x2 - x1) * i / steps;
			int y = y1 + (y2 - y1) * i / steps;
			if (GameMain.mapView.map.tileAt(x >> 4, y >> 4) >= 10) {
				return false;
			}
		}
		return true;
	}
}
