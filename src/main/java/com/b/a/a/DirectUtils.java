/*
 * Wraps a MIDP Graphics in a new DirectGraphics that draws through it on each call.
 */
package com.b.a.a;

import a.a.a.Graphics;

/** Nokia DirectUtils. */
public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
