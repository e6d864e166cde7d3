/*
 * Static helpers and constants for an Android referral and reward client. It holds the remote
 * service URLs, user-facing messages, global feature flags and duration constants. Enums name the
 * API operations, numeric condition operators and share targets keyed by Android package name. The
 * remaining methods read device, account, app, screen and network details from a Context, catch
 * their own exceptions and return a fallback value instead. A pair of date helpers converts
 * between Date and one fixed text pattern. Callers share the public static fields as mutable
 * global state.
 */
package com.cyveria.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Surface;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Final and holds only static members, so it cannot be subclassed and every caller sees the same
 * field values.
 */
public final class CyveRiaUtils {

	/**
	 * Not assigned in this class, so both keys stay null until other code in the package sets
	 * them.
	 */
	protected static String twitterConsumerKey;
	protected static String twitterConsumerSecret;

	private static String apiHost = "api.referral-service.example/";
	private static String httpsBaseUrl = "https://" + apiHost;
	/**
	 * The derived URLs are built once at class initialization, so later reassigning httpsBaseUrl
	 * does not change serviceUrl or the image URLs.
	 */
	public static String serviceUrl = httpsBaseUrl + "AVService.svc/v1_1_1";
	public static String riUrl = "https://ri.referral-service.example/RI.svc/v1";
	public static String campaignImageUrl = httpsBaseUrl + "Images/CampaignImage/";
	public static String growthHacksImageUrl = httpsBaseUrl + "Images/GrowthHacksImages/";
	public static String shortLinkUrl = "http://r.referral-service.example/";
	/**
	 * Null until some caller assigns it.
	 */
	public static String deviceToken;

	protected static String rewardSuccessMessage = "Hurray..! you will receive the reward shortly.";
	protected static String rewardFailureMessage = "Sorry..! you are not eligible for this reward";
	protected static String networkUnavailableMessage = "Network Unavailable - You will receive your reward shortly";

	/**
	 * Ends in "utm_source=" so a caller appends the source value directly.
	 */
	public static String utmSourceUrl = "https://www.referral-service.example/?utm_source=";
	public static String noAppsMessage = "you doesn't have any apps to share this message. \nplease copy this message and share in any social medias.";

	/**
	 * All three flags start false. Of the three, only loggingEnabled is read in this class, by
	 * logDebug.
	 */
	public static boolean sdkEnabled = false;
	public static boolean loggingEnabled = false;
	public static boolean testMode = false;

	public static String versionHeader = "x-version-av1.1";

	/**
	 * 86400000 is 24 * 60 * 60 * 1000. Because this is a long, the products below are long too: a
	 * week is 604800000 and thirty days is 2592000000, which would overflow an int.
	 */
	public static long oneDayMillis = 86400000;
	public static long oneWeekMillis = oneDayMillis * 7;
	public static long thirtyDaysMillis = oneDayMillis * 30;
	/**
	 * These two products are computed as int (3600000 and 1800000) and fit easily before widening
	 * to long.
	 */
	public static long oneHourMillis = 1000 * 60 * 60;
	public static long thirtyMinutesMillis = 1000 * 60 * 30;

	/**
	 * The constants carry no values, so only their names and declaration order distinguish them.
	 */
	public static enum ApiEndpoint {
		RI,
		GetUser,
		GetUserCampaigns,
		UpdateUserLocationInfo,
		RecordImpressionsClicks,
		RecordSocialActions,
		ClaimRewardOnInstall,
		UpdateAppUserInfo,
		GetUserPoints,
		GetUserData,
		SetCustomurl,
		SaveConversionEvent,
		ClaimReferrerReward,
		UpdateRewardStatus,
		RecordAppUserStats,
		PostOldSocialActions,
		GetCampaignTerms,
		ReedemReward,
		debugregister,
		getusercoupons,
		getUserRewardDetails
	}

	/**
	 * Each operator carries a numeric code from 1 to 15 in declaration order, so codes must stay
	 * unique for fromValue to map them back.
	 */
	public static enum ConditionOperator {
		equals(1),
		doesnotequal(2),
		contains(3),
		doesnotcontain(4),
		Is(5),
		isnot(6),
		inbetween(7),
		equalto(8),
		lessthan(9),
		greaterthan(10),
		True(11),
		False(12),
		waslessthan(13),
		wasgreaterthan(14),
		willoccurwithin(15);

		private int value;

		ConditionOperator(int value) {
			this.value = value;
		}

		/**
		 * Linear scan over all constants. For example, 7 returns inbetween, while 0 or 16 match
		 * nothing and return null.
		 */
		public static ConditionOperator fromValue(int value) {
			for (ConditionOperator enumProperty : values()) {
				if (enumProperty.value == value) {
					return enumProperty;
				}
			}
			return null;
		}
	}

	/**
	 * Each target carries an Android package name, except CustomLink, which carries its own name.
	 */
	public static enum ShareTarget {
		CustomLink("CustomLink"),
		Facebook("com.facebook.katana"),
		Twitter("com.twitter.android"),
		WhatsApp("com.whatsapp"),
		Messaging("com.android.mms"),
		Mail("com.android.email"),
		Instagram("com.instagram.android"),
		WeChat("com.tencent.mm"),
		GooglePlus("com.google.android.apps.plus"),
		GMail("com.google.android.gm"),
		Pinterest("com.pinterest"),
		HangOuts("com.google.android.talk"),
		Messenger("com.facebook.orca"),
		Line("jp.naver.line.android"),
		AppInvite("com.facebook.invite"),
		InviteContacts("com.android.contacts");

		private String packageName;

		ShareTarget(String packageName) {
			this.packageName = packageName;
		}

		public final String getPackageName() {
			return packageName;
		}

		/**
		 * Case-insensitive match on the constant name, so "mail" returns Mail. No match returns
		 * null, and a null name throws NullPointerException.
		 */
		public static ShareTarget fromName(String name) {
			for (ShareTarget enumProperty : ShareTarget.values()) {
				if (name.equalsIgnoreCase(enumProperty.name())) {
					return enumProperty;
				}
			}
			return null;
		}

		/**
		 * Case-insensitive match on the package string, so "com.android.mms" returns Messaging.
		 * Unknown packages return null, and null input throws.
		 */
		public static ShareTarget fromPackageName(String packageName) {
			for (ShareTarget enumProperty : ShareTarget.values()) {
				if (packageName.equalsIgnoreCase(enumProperty.packageName)) {
					return enumProperty;
				}
			}
			return null;
		}
	}

	public static enum ShareNameSource {
		ProductName,
		StoreName,
		AppName
	}

	public static enum ActionType {
		Install,
		Signup,
		Transaction;
	}

	/**
	 * Returns 1 or 0. The first branch applies when the reported dimensions agree with the
	 * rotation, meaning taller than wide at 0 or 180 degrees and wider than tall at 90 or 270. Any
	 * exception falls back to 1.
	 */
	protected static int getOrientation(Activity activity) {
		int orientation = 1;
		try {
			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			// Example: a phone at ROTATION_0 that is taller than wide enters this branch and
			// yields 1. A device at ROTATION_0 that is wider than tall goes to the else branch and
			// yields 0.
			if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
				switch (rotation) {
					case Surface.ROTATION_0:
						orientation = 1;
						break;
					case Surface.ROTATION_90:
						orientation = 0;
						break;
					case Surface.ROTATION_180:
						orientation = 1;
						break;
					case Surface.ROTATION_270:
						orientation = 0;
						break;
				}
			} else {
				switch (rotation) {
					case Surface.ROTATION_0:
						orientation = 0;
						break;
					case Surface.ROTATION_90:
						orientation = 1;
						break;
					case Surface.ROTATION_180:
						orientation = 0;
						break;
					case Surface.ROTATION_270:
						orientation = 1;
						break;
					default:
						orientation = 0;
						break;
				}
			}
			// On large screens the result is inverted
			int screenLayout = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// The mask leaves only the size bits, so both the large and xlarge size classes pass
			// this test and flip the value computed above.
			boolean forceLandscape = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			if (forceLandscape) {
				if (orientation == 0) {
					orientation = 1;
				} else {
					orientation = 0;
				}
			}
		} catch (Exception e) {
			orientation = 1;
		}
		return orientation;

	}

	/**
	 * Uses the same pattern as formatDate, so text produced there parses back at second precision.
	 * Null or unparseable input is swallowed and returns 0.
	 */
	protected static long parseDate(String dateString){
		long dtime = 0;
		try {
			dtime = getDateFormat().parse(dateString).getTime();
		}catch (Exception e){}
		return dtime;
	}

	/**
	 * Avoids repeating the maker. For example, manufacturer "acme" with model "acme X1" gives
	 * "Acme X1", and model "X1" gives "Acme X1".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model == null) {
			return "";
		}
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	public static String getAllUserEmails(Context context) {
		return getUserEmails(context, false, true);
	}

	/**
	 * Returns null when GET_ACCOUNTS is not granted. In primary mode it keeps the first
	 * email-shaped account name but replaces it with the first one whose type contains
	 * "com.google", then stops.
	 */
	public static String getUserEmails(Context context, boolean primaryEmail, boolean includeType) {
		if (hasPermission(context, "android.permission.GET_ACCOUNTS")) {
			AccountManager manager = AccountManager.get(context);
			Account[] accounts = manager.getAccounts();
			// When primaryEmail is false, this returns every distinct email-shaped account name
			// joined by ", ", or null if there are none.
			if (!primaryEmail) {
				List<String> emails = new ArrayList<String>();
				for (Account account : accounts) {
					if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
						if (!emails.contains(account.name)) {
							emails.add(account.name);
						}
					}
				}
				if (emails.size() > 0) {
					return TextUtils.join(", ", emails);
				}
			} else {
				String possibleEmail = null;
				for (Account account : accounts) {
					if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
						if (possibleEmail == null) {
							possibleEmail = account.name;
						}
						if (account.type.contains("com.google")) {
							possibleEmail = account.name;
							break;
						}
					}
				}
				return possibleEmail;
			}
		}
		return null;
	}

	/**
	 * Reads the JVM system property, which is null if the runtime never set it.
	 */
	public static String getUserAgent() {
		Properties properties = System.getProperties();
		return properties.getProperty("http.agent");
	}

	protected static String getAndroidId(Context context) {
		String aid = null;
		try {
			aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return aid;
	}

	/**
	 * The annotation only silences the lint check. A missing permission surfaces as an exception
	 * that is caught and yields null.
	 */
	@SuppressLint("MissingPermission")
	protected static String getDeviceId(Context context) {
		String did = null;
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			did = telephonyManager.getDeviceId();
		} catch (Exception e) {
		}
		return did;
	}

	@SuppressLint("MissingPermission")
	protected static String getPhoneNumber(Context context) {
		String phoneNumber = null;
		try {
			TelephonyManager mnger = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = mnger.getLine1Number();
		} catch (Exception e) {
		}
		return phoneNumber;
	}

	@SuppressLint("MissingPermission")
	public static String getNetworkType(Context context) {
		String networkType = NETWORK_TYPE_NAMES[0];
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			networkType = NETWORK_TYPE_NAMES[telephonyManager.getNetworkType()];
		} catch (Exception e) {
		}
		return networkType;
	}

	public static String getAppName(Context context) {
		String name = "";
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			name = applicationInfo.loadLabel(context.getPackageManager()).toString();
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * Loaded by reflection so the class has no compile-time dependency on that library. A missing
	 * class or a failing call returns null. The static method ignores the receiver passed to
	 * invoke.
	 */
	public static String getAdvertisingId(Context context) {
		String advertisingId = null;
		try {
			Class advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Class infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
			Object advertisingIdInfo = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class).invoke(advertisingIdClientClass, context);
			advertisingId = (String) infoClass.getMethod("getId").invoke(advertisingIdInfo);
		} catch (Exception ignored) {
		}
		return advertisingId;
	}

	/**
	 * Returns the name of the first account of that type, or null without the permission or
	 * without such accounts.
	 */
	public static String getTwitterAccountName(Context context) {
		try {
			if (hasPermission(context, "android.permission.GET_ACCOUNTS")) {
				AccountManager accountManager = AccountManager.get(context);
				Account[] accounts = accountManager.getAccountsByType("com.twitter.android.auth.login");
				if (accounts.length > 0) {
					return accounts[0].name;
				}
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	public static boolean isAppUpdated(Context context) {
		boolean isAppUpdated = false;
		// lastUpdateTime and firstInstallTime only exist from Gingerbread. Any reinstall or update
		// makes the two times differ.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				isAppUpdated = (packageInfo.lastUpdateTime != packageInfo.firstInstallTime);
			} catch (Exception ignored) {

			}
		}
		return isAppUpdated;
	}

	/**
	 * True only when storage is mounted read-write and WRITE_EXTERNAL_STORAGE is granted. Any
	 * exception gives false.
	 */
	public static boolean isExternalStorageWritable(Context context) {
		boolean writable = false;
		try {
			String extStorage = Environment.getExternalStorageState();
			writable = Environment.MEDIA_MOUNTED.equals(extStorage) && hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
		} catch (Exception ignored) {
		}
		return writable;
	}

	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6.
	 * Returns null if there is none or on error.
	 */
	protected static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	protected static long getCurrentTimeMillis() {
		long millis = 0L;
		try {
			millis = new Date().getTime();
		} catch (Exception ignored) {
		}
		return millis;
	}

	/**
	 * Messages are dropped unless loggingEnabled is set, and kept messages are written at info
	 * level.
	 */
	protected static void logDebug(String TAG, String message) {
		if (loggingEnabled) {
			Log.i(TAG, message);
		}
	}

	public static String getOsName() {
		return "Android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception ignored) {

		}
		return versionName;
	}

	/**
	 * Pixel count of the default display as text, or "" on error. getScreenWidth works the same
	 * way.
	 */
	public static String getScreenHeight(Context context) {
		String height = "";
		try {
			height = String.valueOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight());
		} catch (Exception ignored) {
		}
		return height;
	}

	public static String getScreenWidth(Context context) {
		String width = "";
		try {
			width = String.valueOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
		} catch (Exception ignored) {
		}
		return width;
	}

	/**
	 * Returns null instead of throwing, for example on a null date.
	 */
	public static String formatDate(Date date) {
		String dateString = null;
		try {
			dateString = getDateFormat().format(date);
		} catch (Exception e) {
		}
		return dateString;
	}

	/**
	 * A fresh instance on each call means no formatter state is shared between threads. "MMM"
	 * gives month abbreviations in the default locale.
	 */
	private static SimpleDateFormat getDateFormat(){
		return new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	}

	/**
	 * Strings shorter than two characters, including null, come back unchanged. Otherwise only the
	 * first character is uppercased, so "acme" becomes "Acme".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() < 2) {
			return s;
		}
		char firstChar = s.charAt(0);
		if (Character.isUpperCase(firstChar)) {
			return s;
		} else {
			return Character.toUpperCase(firstChar) + s.substring(1);
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. Returns false when the service or the
	 * list is null.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean connected;
		try {
			connected = false;
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				NetworkInfo[] networks = conn.getAllNetworkInfo();
				if (networks != null) {
					for (int i = 0; i < networks.length; i++) {
						NetworkInfo ni = networks[i];
						if (ni.getState() == NetworkInfo.State.CONNECTED) {
							connected = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Assume a connection when the state cannot be read
			connected = true;
		}
		return connected;
	}

	/**
	 * Indexed directly by the telephony network-type code, so the order must match those codes
	 * from 0 to 15.
	 */
	private static final String[] NETWORK_TYPE_NAMES = {
			"UNKNOWN", //NETWORK_TYPE_UNKNOWN = 0;
			"GPRS", //NETWORK_TYPE_GPRS = 1;
			"EDGE", //NETWORK_TYPE_EDGE = 2;
			"UMTS", //NETWORK_TYPE_UMTS = 3;
			"CDMA", //NETWORK_TYPE_CDMA = 4;
			"EVDO_0", //NETWORK_TYPE_EVDO_0 = 5;
			"EVDO_A", //NETWORK_TYPE_EVDO_A = 6;
			"1xRTT", //NETWORK_TYPE_1xRTT = 7;
			"HSDPA", //NETWORK_TYPE_HSDPA = 8;
			"HSUPA", //NETWORK_TYPE_HSUPA = 9;
			"HSPA", //NETWORK_TYPE_HSPA = 10;
			"IDEN", //NETWORK_TYPE_IDEN = 11;
			"EVDO_B", //NETWORK_TYPE_EVDO_B = 12;
			"LTE", //NETWORK_TYPE_LTE = 13;
			"EHRPD", //NETWORK_TYPE_EHRPD = 14;
			"HSPAP" //NETWORK_TYPE_HSPAP = 15;
	};

	/**
	 * checkCallingOrSelfPermission passes if either this app or the current IPC caller holds the
	 * permission.
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
