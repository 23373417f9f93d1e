package app.display;

import a.a.a.Canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

/**
 * The view that shows the MIDP canvas: onDraw copies the canvas' last whole frame, and keys reach
 * the canvas as MIDP key codes.
 */
public class Screen extends View {
	private Canvas canvas;

	public Screen(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// drawn at once in onDraw, while the frame is locked
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		requestFocus();
		postInvalidate();
	}

	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	protected void onDraw(android.graphics.Canvas g) {
		if (canvas == null) {
			return;
		}
		Bitmap frame = canvas.frame();
		synchronized (frame) {
			g.drawBitmap(frame, 0, 0, null);
		}
	}

	/**
	 * MIDP key code for an Android one, 0 if none: arrows -1 to -4, fire -5, soft keys -6 (MENU)
	 * and -7 (BACK), digits 48-57, '*' 42, '#' 35.
	 */
	public static int midpKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP: return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: return -5;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SOFT_LEFT: return -6;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_SOFT_RIGHT: return -7;
		case KeyEvent.KEYCODE_STAR: return 42;
		case KeyEvent.KEYCODE_POUND: return 35;
		}
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return 48 + keyCode - KeyEvent.KEYCODE_0;
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = midpKey(keyCode);
		if (key == 0 || canvas == null) {
			return super.onKeyDown(keyCode, event);
		}
		if (event.getRepeatCount() == 0) {
			canvas.keyPressed(key);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = midpKey(keyCode);
		if (key == 0 || canvas == null) {
			return super.onKeyUp(keyCode, event);
		}
		canvas.keyReleased(key);
		return true;
	}
}
