/*
 * Chooses and builds transition animations for an ad view. randomStyle returns one of the odd
 * styles 1, 3, 5 or 7. createAnimation maps a style number to a configured Animation: a flip out
 * for 1 and a flip in for 2, a fade out for 3 and a fade in for 4, a grow from the center for 5,
 * and a horizontal slide for 7.
 */
package cn.domob.android.ads.transition;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import cn.domob.android.ads.DomobAdView;

import java.util.ArrayList;
import java.util.Random;

public class AnimationFactory {
	
	public static int randomStyle(DomobAdView adView) {
		Random random = new Random();
		// nextInt(5) gives 0 to 4, and shifting left then adding one gives 1, 3, 5, 7 or 9; for
		// example, 3 becomes 7.
		int style = (random.nextInt(5) << 1) + 1;// 1-9奇数
		ArrayList<Integer> styles = adView.getDataItem().e();
		// An empty list accepts the first draw; otherwise draws repeat until one is in the list,
		// so the list must hold at least one of the values 1, 3, 5, 7 or 9 for the loop to end.
		while (styles.size() > 0 && !styles.contains(style)) {
			style = (random.nextInt(5) << 1) + 1;// 1-9奇数
		}
		// Style 9 is folded into 7, so callers only ever receive 1, 3, 5 or 7.
		if (style == 9) {
			style = 7;
		}
		return style;
	}

	/**
	 * Any style outside 1 to 5 and 7, such as 6 or 9, matches no case and returns null.
	 */
	public static Animation createAnimation(int style, DomobAdView adView) {
		Animation animation = null;
		switch (style) {
		case 1:
			float centerX = adView.getWidth() / 2.0f;
			float centerY = adView.getHeight() / 2.0f;
			// Turns the view from face-on to edge-on about its center over 500 ms, speeding up,
			// and holds the end state; style 2 is the matching turn back in from 90 degrees,
			// slowing down.
			final FlipAnimation holdAnimation = new FlipAnimation(0,
					-90, centerX, centerY, 0.0f, true);
			
			holdAnimation.setDuration(500);
			holdAnimation.setFillAfter(true);
			holdAnimation.setInterpolator(new AccelerateInterpolator());
			return holdAnimation;
		case 2:
			float centerX1 = adView.getWidth() / 2.0f;
			float centerY1 = adView.getHeight() / 2.0f;
			final FlipAnimation nextAnimation = new FlipAnimation(90, 0,
					centerX1, centerY1, 0.0f, false);
			nextAnimation.setDuration(500);
			nextAnimation.setFillAfter(true);
			nextAnimation.setInterpolator(new DecelerateInterpolator());
			return nextAnimation;
		case 3:
			AlphaAnimation holdAlpha = new AlphaAnimation(1f, 0.2f);
			holdAlpha.setDuration(1000);// 动画时间
			holdAlpha.setFillAfter(true);// 守住动画后状态
			holdAlpha.setInterpolator(new DecelerateInterpolator());
			animation = holdAlpha;
			break;
		case 4:
			AlphaAnimation nextAlpha = new AlphaAnimation(0.3f, 1.0f);
			nextAlpha.setDuration(1600);// 动画时间
			nextAlpha.setFillAfter(true);// 守住动画后状态
			nextAlpha.setInterpolator(new DecelerateInterpolator());
			animation = nextAlpha;
			break;
		case 5:
			// Grows both axes from zero to full size about the view's own center over one second.
			animation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1000);
			animation.setFillAfter(false);
			animation.setInterpolator(new DecelerateInterpolator());
			break;
		case 7:
			Random random = new Random();
			// The value is 0 to 2 and only 0 slides in from the left, so entry from the right is
			// twice as likely.
			int direction = random.nextInt(3);
			if (direction == 0) {// 从左向右
				animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(1500);
			} else {// 从右向左
				animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(1500);
			}
			animation.setFillAfter(false);
			animation.setInterpolator(new DecelerateInterpolator());
			break;
		}
		return animation;
	}
}
