package a.a.a;

import android.graphics.Bitmap;

import app.context.AppContext;
import app.display.Screen;

/**
 * MIDP Canvas: serviceRepaints (h()) paints one frame on the calling (game) thread into a 240x320
 * back buffer, then copies it under a lock into the frame that app.display.Screen shows.
 */
public abstract class c {
	private final m buffer = m.a(240, 320);
	private final e graphics = buffer.a();
	private final Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
	private final int[] pixels = new int[240 * 320];

	public c() {
		frame.setDensity(Bitmap.DENSITY_NONE);
	}

	/** paint. */
	public abstract void a(e g);

	/** setFullScreenMode: the activity has no title bar already. */
	public void e(boolean fullScreen) {
	}

	/** repaint: each serviceRepaints paints a frame, so nothing is queued here. */
	public void g() {
	}

	/** serviceRepaints: paints exactly once, synchronously, unless the program is exiting. */
	public void h() {
		if (AppContext.exiting) {
			return;
		}
		graphics.d(0, 0, 240, 320);
		a(graphics);
		buffer.bitmap().getPixels(pixels, 0, 240, 0, 0, 240, 320);
		synchronized (frame) {
			frame.setPixels(pixels, 0, 240, 0, 0, 240, 320);
		}
		Screen screen = AppContext.screen;
		if (screen != null) {
			screen.postInvalidate();
		}
	}

	/** The last whole frame; lock on it while reading. */
	public Bitmap frame() {
		return frame;
	}

	/** keyPressed. */
	public void f(int keyCode) {
	}

	/** keyReleased. */
	public void h(int keyCode) {
	}

	/** hideNotify. */
	public void i() {
	}

	/** showNotify. */
	public void j() {
	}
}
