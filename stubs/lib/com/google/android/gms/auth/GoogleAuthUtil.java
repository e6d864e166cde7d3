/*
 * Stand-in for Google Play services' GoogleAuthUtil: an OAuth token for the stand-in account and
 * a scope, which that account has consented to.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;

public class GoogleAuthUtil {

	/**
	 * This never asks for consent, so no UserRecoverableAuthException is thrown here.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null)
			throw new GoogleAuthException("BadUsername");
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((accountName + " " + scope).getBytes("UTF-8"));
			return "ya29." + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
