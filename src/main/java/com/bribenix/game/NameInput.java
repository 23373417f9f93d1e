package com.bribenix.game;

/**
 * High-score name entry. In mode 0 the name is shown with its cursor: fire starts picking a
 * character (mode 1) and left deletes the last one. In mode 1 the arrows step through the
 * character table and fire appends the shown character; the right soft key (handled by GameMain)
 * goes back to mode 0.
 */
public class NameInput {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int MAX_LENGTH = 6;

	public String text = "";
	public int mode;
	private int x;
	private int y;
	private int w;
	private int h;
	private int fgColor;
	private int bgColor;
	private int cursorColor;
	private int charIndex;
	private int blink;

	public NameInput() {
	}

	public void setup(int x, int y, int w, int h, int fg, int bg, int cursor) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.fgColor = fg;
		this.bgColor = bg;
		this.cursorColor = cursor;
		text = "";
		mode = 0;
		charIndex = 0;
	}

	public void update() {
		blink++;
		if (mode == 0) {
			if (Input.isPressed(16384)) {
				if (text.length() < MAX_LENGTH) {
					mode = 1;
				}
			} else if (Input.isPressed(4) && text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			}
		} else if (mode == 1) {
			if (Input.isPressed(5)) {
				charIndex = (charIndex + CHARS.length() - 1) % CHARS.length();
			} else if (Input.isPressed(10)) {
				charIndex = (charIndex + 1) % CHARS.length();
			} else if (Input.isPressed(16384)) {
				text += CHARS.charAt(charIndex);
				if (text.length() >= MAX_LENGTH) {
					mode = 0;
				}
			}
		}
	}

	public void draw(a.a.a.Graphics g) {
		g.setFont(Screen.defaultFont);
		g.setColor(bgColor);
		g.fillRect(x, y, w, h);
		g.setColor(fgColor);
		g.drawRect(x, y, w, h);
		int textY = y + (h - Screen.defaultFont.getHeight()) / 2;
		g.drawString(text, x + 4, textY, 20);
		int cursorX = x + 4 + Screen.defaultFont.stringWidth(text);
		if (mode == 1) {
			// the character on offer sits at the cursor; its neighbours are shown below the box
			g.setColor(cursorColor);
			g.drawChar(CHARS.charAt(charIndex), cursorX, textY, 20);
			for (int i = -3; i <= 3; i++) {
				char c = CHARS.charAt((charIndex + i + CHARS.length()) % CHARS.length());
				g.setColor(i == 0 ? cursorColor : fgColor);
				g.drawChar(c, x + w / 2 + i * Screen.charWidth, y + h + 4, 17);
			}
		}
		if ((blink & 4) == 0) {
			g.setColor(cursorColor);
			g.fillRect(cursorX, y + h - 6, Screen.charWidth / 2, 2);
		}
	}
}
