package com.ta.ihealthkonnect.analytics;

/**
 * This class is for GoogleAnalytics's Constants
 * 
 */
public class GAConstants {

	/**
	 * GoogleAnalytics Tracking Id
	 */
	public static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

}
