/*
 * Runs LinkedIn sign-in in several steps. initLoginView opens a web view on the authorization page
 * and catches the redirect, then AccessTokenTask trades the code for a token and saves it. After
 * that, mFrom decides the next step. For "invite", exevuteLinkedInDataAsync fetches the user's
 * connections and passes them to mFrag. For any other value, the profile is fetched and turned
 * into a User for LoginScreen.socialSignIn, which requires mAct to be a LoginScreen. Every HTTP
 * call goes through fetch on a background thread.
 */
package com.ta.ihealthkonnect.linkedin;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ta.ihealthkonnect.InviteFriendsFragment;
import com.ta.ihealthkonnect.LoginScreen;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.utils.Lg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LinkedIn sign-in (OAuth 2 in a web view) and the LinkedIn data the app reads. The access token
 * is kept as "linkedin_access_token" and its expiry, in epoch milliseconds, as
 * "linkedin_access_token_expires" in the default preferences. After sign-in, "linkedin" signs the
 * user in to the app with their profile, and "invite" lists their connections.
 */
public class LinkedInLoginWithData {

	private static final String TAG = "LinkedIn";
	private static final String API_KEY = "YOUR_LINKEDIN_API_KEY";
	private static final String SECRET_KEY = "YOUR_LINKEDIN_SECRET_KEY";
	private static final String REDIRECT_URI = "https://healthportal.example/linkedin/callback";
	private static final String SCOPE = "r_basicprofile r_emailaddress r_network w_messages";
	private static final String AUTHORIZATION_URL = "https://www.linkedin.com/uas/oauth2/authorization";
	private static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/uas/oauth2/accessToken";
	private static final String PROFILE_URL = "https://api.linkedin.com/v1/people/~";
	private static final String PROFILE_FIELDS = ":(id,first-name,last-name,picture-url,email-address)";
	/**
	 * Appended to PROFILE_URL, this turns the profile address into the connections address with
	 * the fields the invite list needs.
	 */
	private static final String CONNECTION_FIELDS = "/connections:(maiden-name,last-name,first-name,id,picture-url)";

	private final Activity mAct;
	private final String mFrom;
	private final InviteFriendsFragment mFrag;
	/**
	 * A new random value for each instance. It is sent with the login request and compared on the
	 * redirect, so an answer carrying any other state is dropped.
	 */
	private final String mState = UUID.randomUUID().toString();
	/**
	 * Created in initLoginView before the page loads, so the web view client can close it when the
	 * redirect arrives.
	 */
	private Dialog mLoginDialog;

	/**
	 * mFrom must not be null, because it is compared with equals later. mFrag may be null, in
	 * which case the connections are fetched but not shown.
	 */
	public LinkedInLoginWithData(Activity act, Bundle bundle, String from, InviteFriendsFragment frag) {
		mAct = act;
		mFrom = from;
		mFrag = frag;
	}

	/** Shows LinkedIn's sign-in page; its answer comes back through the redirect URI. */
	public void initLoginView() {
		WebView webView = new WebView(mAct);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any page other than the redirect loads normally inside the web view.
				if (!url.startsWith(REDIRECT_URI))
					return false;
				Uri answer = Uri.parse(url);
				// Closed on every redirect, including a refusal without a code; in that case
				// nothing else happens and no message is shown.
				mLoginDialog.dismiss();
				// For example, a redirect carrying code=abc and this instance's state starts the
				// token exchange; a missing or different state is ignored silently.
				if (mState.equals(answer.getQueryParameter("state")) && answer.getQueryParameter("code") != null)
					new AccessTokenTask().execute(answer.getQueryParameter("code"));
				return true;
			}
		});
		mLoginDialog = new Dialog(mAct);
		mLoginDialog.setContentView(webView);
		mLoginDialog.show();
		// The scope and redirect are encoded, while the state, a UUID, needs no encoding.
		webView.loadUrl(AUTHORIZATION_URL + "?response_type=code&client_id=" + API_KEY + "&scope="
				+ Uri.encode(SCOPE) + "&state=" + mState + "&redirect_uri=" + Uri.encode(REDIRECT_URI));
	}

	/** Fetches the connections at this URL and lists them on the invite screen. */
	public void exevuteLinkedInDataAsync(String url) {
		new AsyncTask<String, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(String... urls) {
				try {
					// A reply without "values" leaves connections null, and the loop condition
					// then yields an empty array.
					JSONArray connections = new JSONObject(fetch(urls[0], null)).optJSONArray("values");
					JSONArray friends = new JSONArray();
					for (int i = 0; connections != null && i < connections.length(); i++) {
						JSONObject person = connections.getJSONObject(i);
						String first = person.optString("firstName");
						// Each entry maps to the fields the invite list reads. optString gives ""
						// for a missing key, so firstName "Ann" with no last name gives fullname
						// "Ann" after trim.
						friends.put(new JSONObject().put("socialId", person.optString("id"))
								.put("fullname", (first + " " + person.optString("lastName")).trim())
								.put("firstname", first).put("profilePic", person.optString("pictureUrl")));
					}
					return friends;
				} catch (Exception e) {
					Lg.e(TAG, "Connections failed - " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONArray friends) {
				// An error leaves null, so nothing is shown and the user gets no message.
				if (friends != null && mFrag != null)
					mFrag.showLinkedInList(friends);
			}
		}.execute(url);
	}

	/** Trades the sign-in code for an access token, then goes on as the caller asked. */
	private class AccessTokenTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... code) {
			try {
				// POSTs the code as a form body; the code and redirect are URL-encoded.
				JSONObject token = new JSONObject(fetch(ACCESS_TOKEN_URL, "grant_type=authorization_code&code="
						+ URLEncoder.encode(code[0], "UTF-8") + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8")
						+ "&client_id=" + API_KEY + "&client_secret=" + SECRET_KEY));
				String accessToken = token.getString("access_token");
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mAct).edit();
				editor.putString("linkedin_access_token", accessToken);
				// The expiry is the current time plus expires_in seconds converted to
				// milliseconds. For example, 3600 seconds gives now plus 3,600,000 ms.
				editor.putLong("linkedin_access_token_expires",
						System.currentTimeMillis() + token.getLong("expires_in") * 1000);
				// commit writes synchronously, which is acceptable because this runs off the UI
				// thread.
				editor.commit();
				// The invite path skips the profile fetch and passes only the token on to
				// onPostExecute.
				if (mFrom.equals("invite"))
					return new JSONObject().put("access_token", accessToken);
				return new JSONObject(fetch(PROFILE_URL + PROFILE_FIELDS + "?oauth2_access_token=" + accessToken
						+ "&format=json", null));
			} catch (Exception e) {
				Lg.e(TAG, "Sign-in failed - " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Any exception above ends as null, so the flow stops with only a log entry.
			if (result == null)
				return;
			if (mFrom.equals("invite")) {
				exevuteLinkedInDataAsync(PROFILE_URL + CONNECTION_FIELDS + "?oauth2_access_token="
						+ result.optString("access_token") + "&format=json");
			} else {
				User user = new User();
				// trim removes the stray space when either name part is missing.
				user.setName((result.optString("firstName") + " " + result.optString("lastName")).trim());
				user.setSocial_networking_id(result.optString("id"));
				user.setProfile_pic_url(result.optString("pictureUrl"));
				user.setEmail(result.optString("emailAddress"));
				// Marks the User as coming from LinkedIn for the app's social sign-in.
				user.setAccount_type("linkedin");
				((LoginScreen) mAct).socialSignIn(user);
			}
		}
	}

	/** A GET, or a form POST when a body is given; the reply text. */
	static String fetch(String url, String formBody) throws Exception {
		// Serves both GETs and the form POST; callers catch its exceptions and log them.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (formBody != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(formBody.getBytes("UTF-8"));
				out.close();
			}
			// Any status outside 200 to 299 throws with the code, so the error body is never read.
			if (connection.getResponseCode() / 100 != 2)
				throw new Exception("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads the stream to its end in 4096-byte chunks, then decodes it as UTF-8.
			for (int n; (n = in.read(buffer)) != -1;)
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is always released.
			connection.disconnect();
		}
	}
}
