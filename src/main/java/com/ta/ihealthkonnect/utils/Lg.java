package com.ta.ihealthkonnect.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log and toast helpers. A null message is logged as "null", since android.util.Log throws on
 * null.
 */
public class Lg {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void showToast(Context context, String msg) {
		// As with the log calls, a null message shows as "null".
		Toast.makeText(context, String.valueOf(msg), Toast.LENGTH_SHORT).show();
	}
}
