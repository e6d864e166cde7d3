/*
 * Runs a Google+ sign-in for an activity and turns the result into a JSON profile and a User bean,
 * which are passed to LoginScreen. initGPlusIntegration builds and connects the client. A
 * connection failure that has a resolution is resolved through RC_SIGN_IN, so the host activity
 * must forward its results to onActivityResult. onConnected copies the current person into user
 * and json_data_google_plus, then starts GetAccessToken. On success that task adds the token and
 * loads visible people, and onResult appends a friends array and calls socialSignIn. Both the
 * success and error endings clear the default account and disconnect.
 */
package com.ta.ihealthkonnect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.ta.ihealthkonnect.LoginScreen;
import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.beans.User;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusIntegration implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<People.LoadPeopleResult> {

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set while a resolution activity is showing, so repeated onConnectionFailed calls do not
	 * launch a second one. It is cleared when a non-canceled result arrives or when the resolution
	 * fails to start.
	 */
	private boolean mIntentInProgress;
	private Activity mActivity;
	/**
	 * Request code for the connection-resolution activity. It must differ from
	 * AUTH_CODE_REQUEST_CODE, because onActivityResult branches on these two values.
	 */
	public static final int RC_SIGN_IN = 0;
	/**
	 * Built up across onConnected, onPostExecute and onResult and never reset. Keys written only
	 * conditionally, such as address and work, keep earlier values if a later sign-in on the same
	 * instance lacks them.
	 */
	private JSONObject json_data_google_plus;
	public static final int AUTH_CODE_REQUEST_CODE = 1;
	User user;

	/**
	 * cnt must be an Activity, or this cast throws ClassCastException. onResult further assumes it
	 * is a LoginScreen.
	 */
	public GooglePlusIntegration(Context cnt, String stringFrom) {
		mActivity = (Activity) cnt;
		json_data_google_plus = new JSONObject();
		user = new User();
	}

	/**
	 * Must run before the other methods, because most of them use mGoogleApiClient without a null
	 * check. The outcome arrives in onConnected or onConnectionFailed.
	 */
	public void initGPlusIntegration() {
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		// Try to connect if not connecting.
		if (!mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
	}

	// Signout from GooglePlus
	public void googleSignOut() {
		if (mGoogleApiClient != null) {
			// Unlike signOutFromGooglePlus, this leaves the default account set.
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution the user cannot fix the problem in-app, so Play services' error
		// dialog is shown and the client stays disconnected.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					mActivity, 0).show();
			return;
		}
		if (!mIntentInProgress) {
			try {
				mIntentInProgress = true;
				// The result is routed back through onActivityResult's sign-in branch.
				result.startResolutionForResult(mActivity, RC_SIGN_IN);
			} catch (Exception e) {
				// Resolution could not be started. Return to the default
				// state and attempt to connect to get an updated
				// ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	public void onActivityResult(int requestCode, int responseCode,
			Intent intentData) {
		if (requestCode == RC_SIGN_IN) {
			// A canceled resolution does not reconnect, so the sign-in stops here.
			if (responseCode != Activity.RESULT_CANCELED) {
				mIntentInProgress = false;
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
		} else if (requestCode == AUTH_CODE_REQUEST_CODE) {
			// Runs after the consent screen returns. The account is read again from the
			// still-connected client, and both token requests are repeated from the start.
			final String user_email = Plus.AccountApi
					.getAccountName(mGoogleApiClient);
			new GetAccessToken().execute(user_email);
		}
	}

	/**
	 * GoogleAuthUtil.getToken blocks, so it runs off the UI thread. Token, consentIntent and
	 * failed carry the outcome to onPostExecute, which runs on the UI thread.
	 */
	class GetAccessToken extends AsyncTask<String, String, String> {
		String Token = "";
		Intent consentIntent;
		boolean failed;

		@Override
		protected String doInBackground(String... data) {
			try {
				String scope = "oauth2:profile";
				Token = GoogleAuthUtil.getToken(mActivity, data[0], scope);
				String extendedScope = "oauth2:https://www.googleapis.com/auth/plus.login profile https://www.googleapis.com/auth/plus.profile.emails.read";
				// The return value is not stored. A UserRecoverableAuthException thrown here still
				// leads to the consent path.
				GoogleAuthUtil.getToken(mActivity, data[0], extendedScope);
			} catch (UserRecoverableAuthException e) {
				// Launched from onPostExecute, on the UI thread. The result returns with
				// AUTH_CODE_REQUEST_CODE, and onActivityResult then restarts this task.
				consentIntent = e.getIntent();
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			} catch (GoogleAuthException e) {
				e.printStackTrace();
				failed = true;
			}
			// The result is always null; callers read the fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(String feed) {
			// While consent is asked the client stays connected for the retry; a failed fetch
			// ends the login with an error, so the next press starts again.
			if (consentIntent != null) {
				mActivity.startActivityForResult(consentIntent, AUTH_CODE_REQUEST_CODE);
				return;
			}
			if (failed) {
				signInFailed();
				return;
			}
			// Reached only when both token calls succeeded.
			try {
				json_data_google_plus.put("accesstoken", Token);
				// The loaded people arrive in the outer instance's onResult.
				Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(GooglePlusIntegration.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects right away on any suspension cause.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Any exception in this block, including a JSONException, ends the login through
		// signInFailed.
		try {
			Person currentPerson = Plus.PeopleApi
					.getCurrentPerson(mGoogleApiClient);
			String user_email = Plus.AccountApi.getAccountName(mGoogleApiClient);
		
			// These defaults let the fixed keys below always be written, even when the person
			// lacks a field.
			String username = "";
			String profile_pic = "";
			String birthday="";
			String gender="";
			String relationship_status="";
			String language="";
			
			user.setUser_id(currentPerson.getId());
			user.setSocial_networking_id(currentPerson.getId());

			if (currentPerson.hasDisplayName()) {
				username = currentPerson.getDisplayName();
				user.setName(username);
			}

			if (currentPerson.hasImage()) {
				profile_pic = currentPerson.getImage().getUrl();
				user.setProfile_pic_url(profile_pic);
			}

			if(currentPerson.hasBirthday())
			{
				birthday = currentPerson.getBirthday();
				user.setDate_of_birth(birthday);
			}
			if(currentPerson.hasGender()){
				// getGender returns an int, and the empty-string concatenation turns it into text.
				gender = ""+currentPerson.getGender();
				user.setGender(gender);
			}
			if(currentPerson.hasRelationshipStatus()){
				relationship_status=""+currentPerson.getRelationshipStatus();
			}
			if(currentPerson.hasPlacesLived()){
				JSONArray address_array=new JSONArray();
				List<Person.PlacesLived> location_lived=currentPerson.getPlacesLived();

				for(int i=0;i<location_lived.size();i++){
					JSONObject json_obj=new JSONObject();
					// Only the free-text value is sent; the structured address parts are left as
					// empty strings.
					json_obj.put("address", location_lived.get(i).getValue());
					json_obj.put("city", "");
					json_obj.put("state", "");
					json_obj.put("country", "");
					json_obj.put("zipcode", "");
					json_obj.put("visible", "1");
					address_array.put(json_obj);
				}
				json_data_google_plus.put("address", address_array);
			}
			if(currentPerson.hasLanguage()){
				language=currentPerson.getLanguage();
			}
			if(currentPerson.hasOrganizations()){
				JSONArray work_array=new JSONArray();
				List<Person.Organizations> list_organization=currentPerson.getOrganizations();

				for(int i=0;i<list_organization.size();i++){
					JSONObject json_obj=new JSONObject();
					json_obj.put("description", list_organization.get(i).getDescription());
					json_obj.put("value", list_organization.get(i).getTitle());
					json_obj.put("locationName", list_organization.get(i).getLocation());
					json_obj.put("positionName", list_organization.get(i).getName());
					json_obj.put("startDate", list_organization.get(i).getStartDate());
					json_obj.put("endDate", list_organization.get(i).getEndDate());
					json_obj.put("visible", "1");
					
					work_array.put(json_obj);
				}
				json_data_google_plus.put("work", work_array);
			}

			json_data_google_plus.put("socialId", currentPerson.getId());
			json_data_google_plus.put("socialMediaType", "google");
			json_data_google_plus.put("username", username);
			json_data_google_plus.put("profilePic", profile_pic);
			json_data_google_plus.put("deviceType", "android");
			json_data_google_plus.put("deviceToken", "");
			json_data_google_plus.put("lattitude", "");
			json_data_google_plus.put("longitude", "");
			json_data_google_plus.put("socialURL", currentPerson.getUrl());
			// Example: "Ann Lee Smith" gives firstname "Ann" and lastname "Lee Smith". The check
			// is > 0, so a name starting with a space, or with no space at all, goes whole into
			// firstname.
			if(username.indexOf(" ")>0){
				json_data_google_plus.put("firstname", username.substring(0, username.indexOf(" ")));
				json_data_google_plus.put("lastname", username.substring(username.indexOf(" ")+1, username.length()));
			}else{
				json_data_google_plus.put("firstname", username);
				json_data_google_plus.put("lastname", "");
			}

			json_data_google_plus.put("fullname", username);
			json_data_google_plus.put("birthday", birthday);
			json_data_google_plus.put("gender", gender);
			json_data_google_plus.put("relationshipStatus", relationship_status);
			json_data_google_plus.put("religion", "");
			json_data_google_plus.put("language", language);
			json_data_google_plus.put("email", new JSONArray());
			json_data_google_plus.put("phone", new JSONArray());
			json_data_google_plus.put("school", new JSONArray());

			// The token task runs only after the profile is filled. Its success path then adds
			// accesstoken and starts the friends load.
			new GetAccessToken().execute(user_email);
		} catch (Exception e) {
			e.printStackTrace();
			signInFailed();
		}
	}

	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		// On any non-success status the buffer is closed and the login ends with an error.
		if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
			// The buffer holds resources and must be closed. The finally block below does this on
			// the success path.
			PersonBuffer personBuffer = peopleData.getPersonBuffer();

			try {

				int count = personBuffer.getCount();
				JSONArray friends_array = new JSONArray();

				for (int i = 0; i < count; i++) {

					JSONObject json_obj = new JSONObject();
					String people_id = personBuffer.get(i).getId();
					// A person without a name or an image is listed with empty ones.
					String friend_name = personBuffer.get(i).hasDisplayName() ? personBuffer.get(i).getDisplayName() : "";
					String people_image = personBuffer.get(i).hasImage() ? personBuffer.get(i).getImage()
							.getUrl() : null;

					if(friend_name.indexOf(" ")>0){
						json_obj.put("firstname",friend_name.substring(0, friend_name.indexOf(" ")));			  
						json_obj.put("lastname",friend_name.substring(friend_name.indexOf(" ")+1, friend_name.length()));
					}else{
						json_obj.put("firstname",friend_name);
						json_obj.put("lastname","");
					}
					json_obj.put("fullname", friend_name);
					json_obj.put("socialId", people_id);

					if (people_image == null)
						json_obj.put("profilePic", "");
					else
						json_obj.put("profilePic", people_image);

					friends_array.put(json_obj);
				}

				json_data_google_plus.put("friends", friends_array);

				// Without a network only a toast is shown, yet the finally block still signs out.
				// The user must start the sign-in again.
				if (Utility.isNetworkAvailable(mActivity)) {
					user.setAccount_type("google");
					((LoginScreen) mActivity).socialSignIn(user);
				} else {
					Utility.showToast("No Internet Connection.",mActivity);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs on the success, offline and exception paths alike, so the buffer is
				// released and the client disconnected on each of them.
				personBuffer.close();
				signOutFromGooglePlus();
			}

		} else {
			peopleData.getPersonBuffer().close();
			signInFailed();
		}
	}

	/** Tells the user that the login failed and disconnects, so that the next press starts again. */
	private void signInFailed() {
		Utility.showToast(mActivity.getString(R.string.msg_some_error), mActivity);
		signOutFromGooglePlus();
	}

	/**
	 * A client that is not connected is left as is, so calling this after an earlier sign-out does
	 * nothing. Clearing the default account makes the next connection ask for an account again.
	 */
	public void signOutFromGooglePlus() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

}
