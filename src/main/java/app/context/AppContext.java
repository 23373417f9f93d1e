/*
 * Holds process-wide static references that other classes read and set directly: the Android
 * activity, its assets, package manager, layout, audio manager, the midlet and engine, eleven
 * shared bitmaps and screen state. The sizing helpers query the default display through the
 * activity, so activity must be set before any of them runs. A fixed design size of 240 by 320
 * takes the place of the real display size wherever it is not -1. The scale methods go through
 * computeScale.
 */
package app.context;

import app.display.Screen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

public class AppContext {
	
	static public AssetManager assets;
	static public PackageManager packageManager;
	static public Activity activity;
	static public AbsoluteLayout layout;
	static public BaseMidlet midlet;
	static public com.game.engine.core.Engine engine;
	static public AudioManager audioManager;
	
	static public Bitmap image1;
	static public Bitmap image2;
	static public Bitmap image3;
	static public Bitmap image4;
	static public Bitmap image5;
	static public Bitmap image6;
	static public Bitmap image7;
	static public Bitmap image8;
	static public Bitmap image9;
	static public Bitmap image10;
	static public Bitmap image11;
	
	static public Screen screen = null;
	/**
	 * BaseMidlet.exit sets this to true before finishing the activity.
	 */
	public static boolean exiting = false;
	static public int displayMode = 0;
	
	
	/**
	 * Returns 1.0f for any pair of sizes, so getScaleX and getScaleY yield 1.0 whether or not a
	 * design size is set.
	 */
	static public float computeScale(int designsize, int screensize) {
		return 1.0f;
	}

	public static int getDesignWidth() { 
        return 240; 
	} 
	public static int getDesignHeight() {
        return 320;
        
	}
	
	/**
	 * Returns the design width unless it is -1, in which case it returns the display's pixel
	 * width; with 240 fixed here, the result is 240.
	 */
	public static int getViewWidth() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
        int vw = displayMetrics.widthPixels;

		int dw = getDesignWidth();

		if (dw != -1)
			return dw;
		else
			return vw;
	}
	
	public static int getViewHeight() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
        int vh = displayMetrics.heightPixels;
		
		int dh = getDesignHeight();
		
		if (dh != -1)
			return dh;
		else
			return vh;
	}
	
	/**
	 * True when a design dimension is set and differs from the display; for example, a 480 by 800
	 * display gives 240 != 480, so true, and only a 240 by 320 display gives false.
	 */
	public static boolean isCustomSize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
        int vw = displayMetrics.widthPixels;

        int vh = displayMetrics.heightPixels;
        
		int dw = getDesignWidth();
		int dh = getDesignHeight();
		
		return (dw != -1 && dw != vw) || (dh != -1 && dh != vh);
	}
	
	public static float getScaleX() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
        int vw = displayMetrics.widthPixels;
		
		int dw = getDesignWidth();
		
		if (dw != -1)
			return computeScale(dw,vw);
		else
			return 1.0f;
	}
	
	public static float getScaleY() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
        int vh = displayMetrics.heightPixels;
		
		int dh = getDesignHeight();
		
		if (dh != -1)
			return computeScale(dh,vh);
		else
			return 1.0f;
	}

}
