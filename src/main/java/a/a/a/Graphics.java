package a.a.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * MIDP Graphics over an android.graphics.Canvas that draws into an image's bitmap.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final Image image;
	private Bitmap target;
	private Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// save count of the unclipped state; setClip goes back to it before clipping again
	private int baseCount;
	private int clipX, clipY, clipW, clipH;
	private int color;
	private Font font;

	Graphics(Image image) {
		this.image = image;
		paint.setAntiAlias(false);
		clipW = image.getWidth();
		clipH = image.getHeight();
		open();
		setColor(0);
		setFont(Font.getFont(0, 0, 0));
	}

	/** A canvas on the image's present bitmap, clipped as set. */
	private void open() {
		target = image.bitmap();
		canvas = new Canvas(target);
		canvas.setDensity(Bitmap.DENSITY_NONE);
		baseCount = canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	/**
	 * The canvas for the next drawing. Every 512 drawings the image takes a copy of its bitmap (same
	 * pixels), so that a canvas that records its drawings (as under test) keeps no ever-growing
	 * history.
	 */
	public Canvas canvas() {
		if (++image.draws > 512) {
			image.renew();
		}
		if (target != image.bitmap()) {
			open();
		}
		return canvas;
	}

	/** 0xRRGGBB. */
	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
		textPaint.setColor(0xFF000000 | color);
	}

	public int getColor() {
		return color;
	}

	public void setFont(Font f) {
		font = f;
		textPaint.setTypeface(f.paint.getTypeface());
		textPaint.setTextSize(f.paint.getTextSize());
		textPaint.setUnderlineText(f.paint.isUnderlineText());
	}

	public Font getFont() {
		return font;
	}

	/** TOP draws at y - ascent, BOTTOM at y - descent, BASELINE at y. */
	public void drawString(String s, int x, int y, int anchor) {
		if ((anchor & HCENTER) != 0) {
			x -= font.stringWidth(s) / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= font.stringWidth(s);
		}
		Paint.FontMetricsInt fm = font.paint.getFontMetricsInt();
		if ((anchor & BOTTOM) != 0) {
			y -= fm.descent;
		} else if ((anchor & BASELINE) == 0) {
			y -= fm.ascent;
		}
		canvas().drawText(s, x, y, textPaint);
	}

	public void drawChar(char ch, int x, int y, int anchor) {
		drawString(String.valueOf(ch), x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		if ((anchor & HCENTER) != 0) {
			x -= img.getWidth() / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= img.getWidth();
		}
		if ((anchor & VCENTER) != 0) {
			y -= img.getHeight() / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= img.getHeight();
		}
		canvas().drawBitmap(img.bitmap(), x, y, null);
	}

	/**
	 * The w by h area at (sx, sy) of img, turned by a MIDP transform (NONE 0,
	 * MIRROR_ROT180 1, MIRROR 2, ROT180 3, MIRROR_ROT270 4, ROT90 5, ROT270 6, MIRROR_ROT90 7);
	 * the anchor applies to the turned size. Image.createImage(..,transform) and DirectGraphics
	 * draw through here too.
	 */
	public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		int dw = (transform & 4) != 0 ? h : w;
		int dh = (transform & 4) != 0 ? w : h;
		if ((anchor & HCENTER) != 0) {
			x -= dw / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= dw;
		}
		if ((anchor & VCENTER) != 0) {
			y -= dh / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= dh;
		}
		// region coordinates (u, v) -> destination: x' = a*u + b*v + tx, y' = c*u + d*v + ty
		float[] t;
		switch (transform) {
		case 1: t = new float[] { 1, 0, 0, 0, -1, h, 0, 0, 1 }; break;
		case 2: t = new float[] { -1, 0, w, 0, 1, 0, 0, 0, 1 }; break;
		case 3: t = new float[] { -1, 0, w, 0, -1, h, 0, 0, 1 }; break;
		case 4: t = new float[] { 0, 1, 0, 1, 0, 0, 0, 0, 1 }; break;
		case 5: t = new float[] { 0, -1, h, 1, 0, 0, 0, 0, 1 }; break;
		case 6: t = new float[] { 0, 1, 0, -1, 0, w, 0, 0, 1 }; break;
		case 7: t = new float[] { 0, -1, h, -1, 0, w, 0, 0, 1 }; break;
		default: t = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 }; break;
		}
		Matrix turn = new Matrix();
		turn.setValues(t);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-sx, -sy);
		matrix.postConcat(turn);
		matrix.postTranslate(x, y);
		Canvas g = canvas();
		int count = g.save();
		g.clipRect(x, y, x + dw, y + dh);
		g.drawBitmap(img.bitmap(), matrix, null);
		g.restoreToCount(count);
	}

	/** Both end points included. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		Canvas g = canvas();
		g.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
		g.drawPoint(x1 + 0.5f, y1 + 0.5f, paint);
		g.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas().drawRect(x, y, x + w, y + h, paint);
	}

	/** Replaces the clip. */
	public void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
		canvas().restoreToCount(baseCount);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	/** Fills with a translucent 0xAARRGGBB colour. */
	public void fillArgb(int x, int y, int w, int h, int argb) {
		paint.setColor(argb);
		fillRect(x, y, w, h);
		paint.setColor(0xFF000000 | color);
	}

	public void setColor(int r, int g, int b) {
		setColor((r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
	}

	/** drawRect: outlines w + 1 by h + 1 pixels. */
	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		canvas().drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, paint);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		canvas().drawRoundRect(new RectF(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f),
				arcWidth / 2f, arcHeight / 2f, paint);
	}
}
