package com.b.a.a;

import a.a.a.e;

/** Nokia DirectUtils. */
public class a_2 {
	/** getDirectGraphics. */
	public static b a(e g) {
		return new b(g);
	}
}
