/*
 * Stand-in for Google Cloud Messaging (the Play services app is a host program these machines
 * lack): registering gives this device and app one registration id per sender.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;

public class GoogleCloudMessaging {

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The id hashes only the first sender, and no server is asked.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		try {
			String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((device + "/" + mContext.getPackageName() + "/" + senderIds[0]).getBytes("UTF-8"));
			return "APA91b" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			throw new IOException("SERVICE_NOT_AVAILABLE", e);
		}
	}
}
