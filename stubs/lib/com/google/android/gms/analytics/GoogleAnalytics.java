/*
 * Stand-in for Google Analytics v4 (its client only forwards to the Play services app, which
 * these machines lack): one instance per app that hands out trackers and counts the activities
 * reported started and not yet stopped.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;
	private Context mContext;
	private int mActivitiesStarted;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new GoogleAnalytics();
			sInstance.mContext = context.getApplicationContext();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		mActivitiesStarted++;
	}

	public void reportActivityStop(Activity activity) {
		mActivitiesStarted--;
	}

	public int getActivitiesStarted() {
		return mActivitiesStarted;
	}
}
