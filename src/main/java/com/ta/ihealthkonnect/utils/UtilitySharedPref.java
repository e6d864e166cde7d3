/*
 * Each accessor opens the named private preference file and reads or writes one key, so callers
 * pass raw keys and choose the store by the method they call. Writes use commit, which returns
 * after the value is saved, so a read straight after sees it.
 */
package com.ta.ihealthkonnect.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Two preference stores: the session store (auth token, user id, welcome flag) and the "Global"
 * store (push registration), which a logout leaves alone. Strings are never returned as null.
 */
public class UtilitySharedPref {

	private static final String PREF_SESSION = "iHealthKonnectPrefs";
	private static final String PREF_GLOBAL = "iHealthKonnectGlobalPrefs";

	private static SharedPreferences getPrefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getSharedPrefStringData(Context context, String key) {
		// Missing keys read as an empty string here, and as false and 0 in the other getters. A
		// stored empty string, false or 0 therefore cannot be told apart from an absent key.
		return getPrefs(context, PREF_SESSION).getString(key, "");
	}

	public static void setSharedPreStringData(Context context, String key, String value) {
		getPrefs(context, PREF_SESSION).edit().putString(key, value).commit();
	}

	public static boolean getSharedPrefBooleanData(Context context, String key) {
		return getPrefs(context, PREF_SESSION).getBoolean(key, false);
	}

	public static void setSharedPrefBooleanData(Context context, String key, boolean value) {
		getPrefs(context, PREF_SESSION).edit().putBoolean(key, value).commit();
	}

	public static String getGlobalSharedPrefStringData(Context context, String key) {
		return getPrefs(context, PREF_GLOBAL).getString(key, "");
	}

	public static void setGlobalSharedPreStringData(Context context, String key, String value) {
		getPrefs(context, PREF_GLOBAL).edit().putString(key, value).commit();
	}

	public static int getGlobalSharedPrefIntData(Context context, String key) {
		return getPrefs(context, PREF_GLOBAL).getInt(key, 0);
	}

	public static void setGlobalSharedPrefIntData(Context context, String key, int value) {
		getPrefs(context, PREF_GLOBAL).edit().putInt(key, value).commit();
	}
}
