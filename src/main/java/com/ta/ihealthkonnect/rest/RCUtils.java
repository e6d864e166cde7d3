package com.ta.ihealthkonnect.rest;

import android.app.Activity;
import android.provider.Settings;

import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.beans.Response;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

/**
 * Web-service calls shared by several screens: the device registration and the profile save.
 */
public class RCUtils {

	private static final String TAG = "RCUtils";

	/**
	 * Called once per save, on success or failure, with the profile to show next.
	 */
	public interface OnUserProfileUpdate {
		void onUserProfileUpdated(User user, boolean success);
	}

	/**
	 * Registers this device and its push id with the server, quietly: the reply is only logged.
	 */
	public static void registerDeviceOnServer(Activity activity) {
		// The push id comes from the Global store, so before any push registration it is sent as
		// "" rather than null.
		String uniqueId = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		RestRequest reqRegister = new RestRequest(activity,
				"https://backend.example/webservices/register_device.php",
				RestParamsHelper.getRegDeviceParams(uniqueId, UtilitySharedPref
						.getGlobalSharedPrefStringData(activity, "gcm_register_id"))) {

			@Override
			public void onResponse(String response) {
				Lg.i(TAG, "Device registration - " + response);
			}

			@Override
			public void onFailureResponse(String failureResponse) {
				Lg.e(TAG, "Device registration failed - " + failureResponse);
			}
		};
		RestClient.execute(reqRegister);
	}

	/**
	 * Saves the signed-in user's profile, with its photo; the callback gets the profile the
	 * server keeps, or the one sent when the save failed.
	 */
	public static void saveProfile(Activity activity, final User user,
			final OnUserProfileUpdate callback) {
		RestRequest reqSave = new RestRequest(activity,
				"https://backend.example/webservices/save_profile.php",
				RestParamsHelper.getSaveProfileParams(activity, user,
						UtilitySharedPref.getSharedPrefStringData(activity, "auth_token"),
						UtilitySharedPref.getSharedPrefStringData(activity, "user_id"))) {

			@Override
			public void onResponse(String response) {
				// Only a User in the reply's data replaces the profile sent. The success flag is
				// the server's status even when that data is missing.
				Response res = RestParser.getParser().parseLoginResponse(response);
				callback.onUserProfileUpdated(res.getData() instanceof User ? (User) res.getData()
						: user, res.isStatus());
			}

			@Override
			public void onFailureResponse(String failureResponse) {
				// The failure dialog has already been shown by RestRequest before this runs,
				// because shouldShowFailureResponse is set below.
				callback.onUserProfileUpdated(user, false);
			}
		};
		// These must be set before execute, since requestExecutionStarted reads them when the
		// request starts.
		reqSave.shouldShowFailureResponse = true;
		reqSave.shouldShowProgressWheel = true;
		reqSave.setProgressMessage(activity.getString(R.string.loader_please_wait));
		RestClient.execute(reqSave);
	}
}
