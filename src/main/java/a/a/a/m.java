package a.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.context.BaseMidlet;

import java.io.IOException;
import java.io.InputStream;

/** MIDP Image over an android.graphics.Bitmap. */
public class m {
	private Bitmap bitmap;
	// drawings since the bitmap was last renewed (see e.canvas())
	int draws;

	private m(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** createImage(w, h): a mutable image, white as in MIDP. */
	public static m a(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new m(b);
	}

	/** createImage(src, x, y, w, h, transform) with a MIDP transform. */
	public static m a(m src, int x, int y, int w, int h, int transform) {
		boolean swap = (transform & 4) != 0;
		m img = new m(Bitmap.createBitmap(swap ? h : w, swap ? w : h, Bitmap.Config.ARGB_8888));
		img.a().a(src, x, y, w, h, transform, 0, 0, 0);
		return img;
	}

	/** createImage(path) from an asset, e.g. "/img/logo.png". */
	public static m a(String path) throws IOException {
		InputStream in = BaseMidlet.openStream(path);
		try {
			Bitmap b = BitmapFactory.decodeStream(in);
			if (b == null) {
				throw new IOException("cannot decode " + path);
			}
			return new m(b);
		} finally {
			in.close();
		}
	}

	/** createImage(data, offset, length) from PNG bytes. */
	public static m a(byte[] data, int off, int len) {
		return new m(BitmapFactory.decodeByteArray(data, off, len));
	}

	/** getGraphics. */
	public e a() {
		return new e(this);
	}

	/** Goes on with a new bitmap holding the same pixels. */
	void renew() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		draws = 0;
	}

	/** getWidth. */
	public int b() {
		return bitmap.getWidth();
	}

	/** getHeight. */
	public int c() {
		return bitmap.getHeight();
	}

	public int getWidth() {
		return b();
	}

	public int getHeight() {
		return c();
	}

	/** The width by which a wrapping copy is shifted. */
	public int getWrapWidth() {
		return b();
	}

	public Bitmap bitmap() {
		return bitmap;
	}
}
