/*
 * Checks the ad-transition animation factory and one flip animation's cleanup under Robolectric,
 * against a shared DomobAdView. Style picking is sampled many times because it is random, and the
 * cleanup is run directly so that its work is done before the assertions read the views.
 */
package cn.domob.android.ads.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import cn.domob.android.ads.DomobAdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdTransitionTest {
  /**
   * JUnit makes a new test instance for each test method, so every test gets a fresh view even
   * though the tests change its data and its parent.
   */
  private final DomobAdView adView = new DomobAdView(RuntimeEnvironment.getApplication());

  @Test
  public void randomStyleDrawsOddStylesOneToSevenThatTheAdDataAllows() {
    // Every one of the 200 draws must be 1, 3, 5 or 7.
    for (int i = 0; i < 200; i++) {
      int style = AnimationFactory.randomStyle(adView);
      assertTrue(style == 1 || style == 3 || style == 5 || style == 7);
    }
    // Once 5 is added through getDataItem().e(), each of 50 draws must give 5.
    adView.getDataItem().e().add(5);
    for (int i = 0; i < 50; i++) {
      assertEquals(5, AnimationFactory.randomStyle(adView));
    }
  }

  @Test
  public void createAnimationGivesEachStyleItsAnimationAndNullForAnUnknownOne() {
    assertTrue(AnimationFactory.createAnimation(1, adView) instanceof FlipAnimation);
    assertTrue(AnimationFactory.createAnimation(2, adView) instanceof FlipAnimation);
    assertTrue(AnimationFactory.createAnimation(3, adView) instanceof AlphaAnimation);
    assertTrue(AnimationFactory.createAnimation(4, adView) instanceof AlphaAnimation);
    assertTrue(AnimationFactory.createAnimation(5, adView) instanceof ScaleAnimation);
    assertTrue(AnimationFactory.createAnimation(7, adView) instanceof TranslateAnimation);
    // Style 6 has no animation, so the factory returns null.
    assertNull(AnimationFactory.createAnimation(6, adView));
  }

  @Test
  public void replaceBuilderSwapsTheOldAdViewForTheNewAndRecyclesTheBitmaps() {
    FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
    DomobAdView newAd = new DomobAdView(RuntimeEnvironment.getApplication());
    newAd.setVisibility(View.INVISIBLE);
    container.addView(adView);
    // The container, both ad views, the two bitmaps and the 3 by 16 grid are all set by hand. The
    // grid views are added to the container so that the run can be seen to remove them.
    FlipAnimation flip = new FlipAnimation(0, -90, 120, 25, 0, true);
    flip.container = container;
    flip.oldAdView = adView;
    flip.newAdView = newAd;
    flip.oldBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    flip.bitmaps = new Bitmap[] {Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)};
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 16; j++) {
        flip.imageGrid[i][j] = new ImageView(RuntimeEnvironment.getApplication());
        container.addView(flip.imageGrid[i][j]);
      }
    }
    // run() is called rather than start(), so no second thread is involved.
    flip.new ReplaceBuilderThread().run();
    // Of the old ad and the 48 grid views, only the new ad is left. It is visible, both bitmaps
    // are recycled and the old ad is detached.
    assertEquals(1, container.getChildCount());
    assertSame(newAd, container.getChildAt(0));
    assertEquals(View.VISIBLE, newAd.getVisibility());
    assertTrue(flip.oldBitmap.isRecycled());
    assertTrue(flip.bitmaps[0].isRecycled());
    assertFalse(adView.getParent() != null);
  }
}
