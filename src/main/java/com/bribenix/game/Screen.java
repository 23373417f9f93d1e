package com.bribenix.game;

/**
 * Design-screen metrics and the game's three fonts (not app.display.Screen, the Android view).
 */
public class Screen {
	public static final int width = 240;
	public static final int height = 320;
	public static int centerX = width / 2;
	public static int centerY = height / 2;
	public static a.a.a.Font defaultFont = a.a.a.Font.getFont(0, 0, 0);
	public static a.a.a.Font altFont = a.a.a.Font.getFont(0, 1, 0);
	public static a.a.a.Font titleFont = a.a.a.Font.getFont(0, 1, 16);
	public static int lineHeight = defaultFont.getHeight() + 2;
	/** Width of one CJK character in the default font. */
	public static int charWidth = defaultFont.charWidth('\u4e2d');
	/** Text colour palette read through ActorTypes.textStyles; index 0 is white. */
	public static int[] colors = {
			0xFFFFFF,
			0xFFFF00,
			0x00FF00,
			0xFF0000,
			0x00FFFF,
			0xFF8000,
			0x8080FF,
			0x808080
	};
	/** Soft-key labels: left (confirm), right (back). */
	public static String[] labels = {
			"确定",
			"返回"
	};
}
