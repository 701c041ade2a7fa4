/*
 * Stand-in for Google Analytics, which is not rebuilt here: it logs each event and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.LOG_TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
