/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: Play services count as available
 * when their app (com.google.android.gms) is installed on the device; otherwise the error dialog
 * offers to get it from the store.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GooglePlayServicesUtil {

	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * Checks only that the package is installed, while the real method also reports an outdated or
	 * disabled Play services app.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	/**
	 * Ignores errorCode and always offers the store, while the real dialog fits its message and
	 * action to the error.
	 */
	public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("This app uses Google Play services, which are missing on this device.")
				.setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE)), requestCode);
					}
				}).create();
	}
}
