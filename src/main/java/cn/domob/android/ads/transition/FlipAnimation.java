/*
 * An Animation that rotates its view about the vertical axis through a given center, moving the
 * angle linearly from start to end with a Camera created in initialize. The inner Runnable works
 * on a 3 by 16 grid of image views, a container, the old and new ad views and some bitmaps. It
 * removes the grid, shows and fades in the new ad, removes the old ad, and recycles the bitmaps.
 */
package cn.domob.android.ads.transition;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import cn.domob.android.ads.DomobAdView;

final class FlipAnimation extends
		Animation {
	// 旋转的起始中心点X坐标
	private final float centerX, centerY;
	// true 时深度随时间递增，否则递减
	private final boolean reverse;
	// 相机
	private Camera camera;
	// 起始角度
	private final float fromDegrees;
	// 结束角度
	private final float toDegrees;
	// 深度
	private final float depth;
	// 替换广告时的格子图片、容器、新旧广告与要回收的位图
	ImageView[][] imageGrid = new ImageView[3][16];
	ViewGroup container;
	DomobAdView newAdView;
	DomobAdView oldAdView;
	Bitmap oldBitmap;
	Bitmap[] bitmaps;

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depth, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = 0.0f;
		this.reverse = reverse;

	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation t) {

		final float fromDegrees = this.fromDegrees;
		// Linear in the interpolated time: going from 0 to -90, a time of 0.5 gives -45 degrees.
		final float degrees = fromDegrees + (toDegrees - fromDegrees)
				* interpolatedTime;
		final float centerX = this.centerX;
		final float centerY = this.centerY;

		final Camera camera = this.camera;
		final Matrix matrix = t.getMatrix();

		// Saving and restoring the camera keeps each frame's translate and rotate from piling up
		// on the shared camera.
		camera.save();

		if (reverse) {
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
		}

		camera.rotateY(degrees);

		camera.getMatrix(matrix);
		camera.restore();

		// Shifting the center to the origin before the camera matrix and back afterward makes the
		// turn pivot on centerX, centerY instead of the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation reads this camera, so initialize must run before the first frame.
		camera = new Camera();

	}

	/**
	 * Every grid cell, the container, both ad views, oldBitmap and bitmaps must be set before run;
	 * a missing one raises an exception that is only logged, and the remaining steps are skipped.
	 */
	final class ReplaceBuilderThread implements Runnable {
		@Override
		public final void run() {
			try {
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 16; j++) {
						imageGrid[i][j].setImageBitmap(null);
						container.removeView(imageGrid[i][j]);
					}
				}

				newAdView.setVisibility(View.VISIBLE);
				DomobAdView.setBuilder(container, newAdView);
				Animation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
				alphaAnimation.setDuration(1600);
				newAdView.startAnimation(alphaAnimation);
				
				container.removeView(oldAdView);
				oldAdView.j();
				if (!oldBitmap.isRecycled()) {
					oldBitmap.recycle();
				}
				// Only bitmaps not yet recycled are recycled, so an entry repeated in the array is
				// not recycled twice.
				for (Bitmap bitmap : bitmaps) {
					if (bitmap.isRecycled() == false) {
						bitmap.recycle();
					}
				}
				// The recycle message is logged only when this tag is loggable at DEBUG level.
				if (Log.isLoggable("DomobSDK", Log.DEBUG))
					Log.i("DomobSDK", "recycle");
			} catch (Exception e) {
				Log.e("DomobSDK", "ReplaceBuilderThread error " + e.getMessage());
			}
		}
	}
}
