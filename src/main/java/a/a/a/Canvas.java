package a.a.a;

import android.graphics.Bitmap;

import app.context.AppContext;
import app.display.Screen;

/**
 * MIDP Canvas: serviceRepaints paints one frame on the calling (game) thread into a 240x320
 * back buffer, then copies it under a lock into the frame that app.display.Screen shows.
 */
public abstract class Canvas {
	private final Image buffer = Image.createImage(240, 320);
	private final Graphics graphics = buffer.getGraphics();
	private final Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
	private final int[] pixels = new int[240 * 320];

	public Canvas() {
		frame.setDensity(Bitmap.DENSITY_NONE);
	}

	public abstract void paint(Graphics g);

	/** The activity has no title bar already. */
	public void setFullScreenMode(boolean fullScreen) {
	}

	/** Each serviceRepaints paints a frame, so nothing is queued here. */
	public void repaint() {
	}

	/** Paints exactly once, synchronously, unless the program is exiting. */
	public void serviceRepaints() {
		if (AppContext.exiting) {
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		paint(graphics);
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

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void hideNotify() {
	}

	public void showNotify() {
	}
}
