package a.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.context.BaseMidlet;

import java.io.IOException;
import java.io.InputStream;

/** MIDP Image over an android.graphics.Bitmap. */
public class Image {
	private Bitmap bitmap;
	// drawings since the bitmap was last renewed (see Graphics.canvas())
	int draws;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** A mutable image, white as in MIDP. */
	public static Image createImage(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new Image(b);
	}

	/** The w by h area at (x, y) of src under a MIDP transform. */
	public static Image createImage(Image src, int x, int y, int w, int h, int transform) {
		boolean swap = (transform & 4) != 0;
		Image img = new Image(Bitmap.createBitmap(swap ? h : w, swap ? w : h, Bitmap.Config.ARGB_8888));
		img.getGraphics().drawRegion(src, x, y, w, h, transform, 0, 0, 0);
		return img;
	}

	/** From an asset, e.g. "/img/logo.png". */
	public static Image createImage(String path) throws IOException {
		InputStream in = BaseMidlet.openStream(path);
		try {
			Bitmap b = BitmapFactory.decodeStream(in);
			if (b == null) {
				throw new IOException("cannot decode " + path);
			}
			return new Image(b);
		} finally {
			in.close();
		}
	}

	/** From PNG bytes. */
	public static Image createImage(byte[] data, int off, int len) {
		return new Image(BitmapFactory.decodeByteArray(data, off, len));
	}

	public Graphics getGraphics() {
		return new Graphics(this);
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

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** The width by which a wrapping copy is shifted. */
	public int getWrapWidth() {
		return getWidth();
	}

	public Bitmap bitmap() {
		return bitmap;
	}
}
