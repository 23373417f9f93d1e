package app.context;

import app.display.DisplayHandler;

import app.sound.SoundManager;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseMidlet {
	
	/**
	 * Returns null when the asset cannot be opened, unlike openStream, which throws. Example:
	 * "/_data.gz" opens "z_data.gzz".
	 */
	public static InputStream getResourceStream( Class cl , String res )  {
		
		String path = res;
		
		if (path.startsWith("/"))
			path = path.substring(1);
		
		if (path.endsWith(".gz")) {
			// assets ending in .gz are packaged with an extra 'z'
			path += "z";
		}
		
		if (path.startsWith("_")) {
			// assets starting with '_' are packaged with a 'z' prefix
			path = "z"+path;
		}
		
		InputStream is = null;
		try {
			is = AppContext.assets.open(path);
		} catch (Exception ex) {
		}
		return is;
	}

	public static InputStream openStream(String res) throws IOException {
		
		String path = res;
		
		if (path.startsWith("/"))
			path = path.substring(1);
		
		// The two renames touch opposite ends of the name, so their order does not change the
		// result.
		if (path.startsWith("_")) {
			// assets starting with '_' are packaged with a 'z' prefix
			path = "z"+path;
		}
		
		if (path.endsWith(".gz")) {
			// assets ending in .gz are packaged with an extra 'z'
			path += "z";
		}
		
		return AppContext.assets.open(path);
	}

	public static BaseMidlet instance = null;
	public DisplayHandler displayHandler = null;
	
	public abstract void startApp();
	public abstract void destroyApp();
	
	/**
	 * Sound is muted before the activity finishes, and the exiting flag is raised first.
	 */
	public void exit() {
		
		SoundManager.muteAll();
		AppContext.exiting = true;
		
		AppContext.activity.finish();
		
		
	}
}
