/*
 * Creates a tracker for a TrackerName on its first request and returns that same tracker
 * afterwards. The method is synchronized so that concurrent first calls create only one. Every
 * name is built from the same tracking id.
 */
package com.ta.ihealthkonnect;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ta.ihealthkonnect.analytics.GAConstants;

import java.util.HashMap;

/**
 * The application: it keeps one analytics tracker per tracker name.
 */
public class IHealthKonnectApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(GAConstants.GA_TRACKING_ID));
		}
		return mTrackers.get(trackerId);
	}
}
