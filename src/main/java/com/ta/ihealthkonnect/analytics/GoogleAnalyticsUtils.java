package com.ta.ihealthkonnect.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ta.ihealthkonnect.IHealthKonnectApp;

/**
 * This is class is for google analytics
 * 
 */
public class GoogleAnalyticsUtils {

	/**
	 * This function is to send google analytics tracker
	 * 
	 * @param cnt
	 *            {@link Context}
	 * @param Name
	 *            {@link String} Screen Name
	 */
	public static void sendScreenNameToGoogleAnalytics(Context cnt, String Name) {
		try {
			// The context must be an Activity whose application is IHealthKonnectApp; any other
			// context makes the casts throw, and the catch below turns that into a logged stack
			// trace.
			Tracker tracker = ((IHealthKonnectApp) ((Activity) cnt)
					.getApplication())
					.getTracker(IHealthKonnectApp.TrackerName.APP_TRACKER);
			tracker.setScreenName(Name);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception ex) {
			// Analytics failures are only logged, so a screen view that is not sent never
			// interrupts the caller.
			ex.printStackTrace();

		}
	}

	/**
	 * To start activity for google analytics
	 * 
	 * @param act
	 *            {@link Activity}
	 */
	public static void onActivityStart(Activity act) {

		// Call this from the activity's onStart and pair it with onActivityStop so activity
		// reporting stays balanced.
		GoogleAnalytics.getInstance(act).reportActivityStart(act);

	}

	/**
	 * To stop activity for google analytics
	 * 
	 * @param act
	 *            {@link Activity}
	 */
	public static void onActivityStop(Activity act) {

		GoogleAnalytics.getInstance(act).reportActivityStop(act);

	}

}
