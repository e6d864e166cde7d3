/*
 * Stand-in for the Google Analytics v4 Tracker: it keeps every hit it is sent, with the screen
 * name set at the time.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String mTrackingId;
	private String mScreenName;
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> kept = new HashMap<String, String>(hit);
		kept.put("&tid", mTrackingId);
		if (mScreenName != null)
			kept.put("&cd", mScreenName);
		mHits.add(kept);
	}

	public List<Map<String, String>> getHits() {
		return mHits;
	}
}
