/*
 * Stand-in for Google Analytics v2's EasyTracker (not served by any package registry). Nothing is
 * sent anywhere: starts and events are written to the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
	static final String kTag = "GAV2";
	private static final EasyTracker kInstance = new EasyTracker();
	private static final Tracker kTracker = new Tracker();

	public static EasyTracker getInstance() {
		return kInstance;
	}

	public static Tracker getTracker() {
		return kTracker;
	}

	public void activityStart(Activity activity) {
		Log.i(kTag, "activityStart: " + activity.getClass().getName());
	}

	public void dispatch() {
		Log.i(kTag, "dispatch");
	}
}
