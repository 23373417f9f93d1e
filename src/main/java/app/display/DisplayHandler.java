package app.display;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the UI thread.
 */
public class DisplayHandler extends Handler {
	public DisplayHandler() {
		super(Looper.getMainLooper());
	}
}
