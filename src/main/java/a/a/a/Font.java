package a.a.a;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MIDP Font over an android.graphics.Paint: faces system 0, monospace 32, proportional 64; style
 * bits bold 1, italic 2, underlined 4; sizes medium 0 (14 px), small 8 (12 px), large 16 (16 px).
 */
public class Font {
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(int face, int style, int size) {
		Typeface base = face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT;
		paint.setTypeface(Typeface.create(base, style & 3));
		paint.setUnderlineText((style & 4) != 0);
		paint.setTextSize(size == 8 ? 12 : size == 16 ? 16 : 14);
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public int getHeight() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}

	public int charWidth(char ch) {
		return stringWidth(String.valueOf(ch));
	}

	public int stringWidth(String s) {
		return Math.round(paint.measureText(s));
	}
}
