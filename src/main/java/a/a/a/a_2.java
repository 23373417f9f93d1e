package a.a.a;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MIDP Font over an android.graphics.Paint: faces system 0, monospace 32, proportional 64; style
 * bits bold 1, italic 2, underlined 4; sizes medium 0 (14 px), small 8 (12 px), large 16 (16 px).
 */
public class a_2 {
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private a_2(int face, int style, int size) {
		Typeface base = face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT;
		paint.setTypeface(Typeface.create(base, style & 3));
		paint.setUnderlineText((style & 4) != 0);
		paint.setTextSize(size == 8 ? 12 : size == 16 ? 16 : 14);
	}

	/** getFont. */
	public static a_2 a(int face, int style, int size) {
		return new a_2(face, style, size);
	}

	/** getHeight. */
	public int a() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}

	/** charWidth. */
	public int a(char ch) {
		return a(String.valueOf(ch));
	}

	/** stringWidth. */
	public int a(String s) {
		return Math.round(paint.measureText(s));
	}
}
