package a.a.c;

import app.context.BaseMidlet;

import java.io.InputStream;

/** Resource loader: Class.getResourceAsStream over the assets. */
public class ResourceLoader {
	/** Returns null when the asset cannot be opened. */
	public static InputStream getResourceAsStream(Class c, String path) {
		return BaseMidlet.getResourceStream(c, path);
	}
}
