/*
 * Reads screen facts for an Activity: its default Display, its DisplayMetrics, pixel width and
 * height, density and density dpi, and a summary string. getDisplay and getDisplayMetrics return
 * null when the activity or its manager or resources are missing, but the size and density methods
 * call straight into the Display, so they need an activity with a window manager.
 */
package com.melvalix.cinema.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfo {

	protected DisplayInfo() {
		throw new UnsupportedOperationException();
	}
	
	@SuppressWarnings("deprecation")
	public static Display getDisplay(Activity activity) {
		if (activity != null) {
			WindowManager wm = activity.getWindowManager();
			if (wm != null) {
				return wm.getDefaultDisplay();
			}
		}
		return null;
	}
	
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		if (activity != null) {
			Resources resources = activity.getResources();
			if (resources != null) {
				return resources.getDisplayMetrics();
			}
		}
		return null;
	}
	
	/**
	 * getRealSize needs API 17; it includes system decorations, unlike getSize, which older
	 * devices use.
	 */
	@SuppressLint("NewApi")
	public static int getDisplayWidthPixel(Activity activity) {
		Display display = getDisplay(activity);
		Point point = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) display.getRealSize(point); else display.getSize(point);
		return point.x;
	}
	
	/**
	 * Same API choice as the width: the real height on API 17 and later, else getSize's height.
	 */
	@SuppressLint("NewApi")
	public static int getDisplayHeightPixel(Activity activity) {
		Display display = getDisplay(activity);
		Point point = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) display.getRealSize(point); else display.getSize(point);
		return point.y;
	}
	
	/**
	 * densityDpi is dots per inch, for example 480, while getDisplayDensity returns the scale
	 * factor densityDpi / 160, so 480 gives 3.0.
	 */
	public static int getDisplayDensityDpi(Activity activity) {
		Display display = getDisplay(activity);
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.densityDpi;
	}
	
	public static float getDisplayDensity(Activity activity) {
		Display display = getDisplay(activity);
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.density;
	}
	
	/**
	 * For a 1080 by 1920 screen at 480 dpi this yields 1080x1920x480.
	 */
	public static String toString(Activity activity) {
		StringBuilder builder = new StringBuilder();
		builder.append(getDisplayWidthPixel(activity));
		builder.append("x");
		builder.append(getDisplayHeightPixel(activity));
		builder.append("x");
		builder.append(getDisplayDensityDpi(activity));
		return builder.toString();
	}
	
}
