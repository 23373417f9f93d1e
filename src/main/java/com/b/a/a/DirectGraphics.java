package com.b.a.a;

import a.a.a.Graphics;
import a.a.a.Image;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Nokia DirectGraphics over a MIDP Graphics. Manipulations (counter-clockwise rotations 90, 180,
 * 270, FLIP_HORIZONTAL 8192, FLIP_VERTICAL 16384 and the flipped rotations 8282, 8462) are drawn
 * as the matching MIDP transforms.
 */
public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int transform;
		switch (manipulation) {
		case 90: transform = 6; break;     // ROT270
		case 180: transform = 3; break;    // ROT180
		case 270: transform = 5; break;    // ROT90
		case 8192: transform = 2; break;   // MIRROR
		case 16384: transform = 1; break;  // MIRROR_ROT180
		case 8282: transform = 7; break;   // MIRROR_ROT90
		case 8462: transform = 4; break;   // MIRROR_ROT270
		default: transform = 0; break;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/** fillPolygon: nPoints corners from xPoints[xOffset..] and yPoints[yOffset..], 0xAARRGGBB. */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		Path path = new Path();
		path.moveTo(xPoints[xOffset], yPoints[yOffset]);
		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
		}
		path.close();
		Paint paint = new Paint();
		paint.setColor(argbColor);
		g.canvas().drawPath(path, paint);
	}
}
