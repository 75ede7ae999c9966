/*
 * Stand-in for Google Analytics v2's Tracker (not served by any package registry): events are
 * written to the log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void trackEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.kTag, "event: " + category + "/" + action + "/" + label + "/" + value);
	}
}
