// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.EasyTracker
// (getInstance(Context) gets the tracker, activityStart and activityStop mark an activity's start and
// stop): records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public final class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
