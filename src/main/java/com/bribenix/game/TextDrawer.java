package com.bribenix.game;

/**
 * Text scrolled inside a box.
 */
public class TextDrawer {
	/**
	 * Draws s wrapped to w in the current colour and the default font, clipped to (x, y, w, h),
	 * with its first line at y + scrollY. Returns the height of the whole text.
	 */
	public static int drawScrolling(a.a.a.Graphics g, String s, int scrollY, int x, int y, int w, int h, int anchor) {
		String[] lines = MathUtil.wrapText(s, Screen.defaultFont, w);
		g.setFont(Screen.defaultFont);
		g.setClip(x, y, w, h);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y + scrollY + i * Screen.lineHeight, anchor);
		}
		g.setClip(0, 0, Screen.width, Screen.height);
		return lines.length * Screen.lineHeight;
	}
}
