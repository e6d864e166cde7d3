package com.ta.ihealthkonnect.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * this the implementation class of facebook api and it is called by FacebookLoginClass
 */
public class FBImplementation {
	/**
	 * These read permissions are requested when a session is opened for data fetch.
	 */
	public static List<String> READ_PERMISSIONS = 
            Arrays.asList("public_profile", "email",
                    "user_birthday",
                    "user_about_me",
                    "user_education_history",
                    "user_hometown",
                    "user_interests",
                    "user_likes",
                    "user_location",
                    "user_relationships",
                    "user_relationship_details",
                    "user_religion_politics",
                    "user_work_history");

	/**
	 * This publish permission is used both for publish logins and for the permission request in
	 * publishFeedDialog.
	 */
	public List<String> WRITE_PERMISSIONS = Arrays.asList("publish_actions");

	private static FBImplementation fbImpl; // instance variable for FBImplementation
	/**
	 * Held statically, so the activity from the last getInstance call is used until the next one.
	 */
	private static Activity activity; // activity for FBImplementation

	/**
	 * Stored by CheckSession and read by the feed, dialog and request methods.
	 */
	private Bundle postParams;
	/**
	 * Recreated by each getDataFromFB call and handed to onUserData at the end of the chain.
	 */
	private FBBean fbUserDataBean;
	private FB_Callback mInterface;

	/**
	 * Static Method used to create instance of this class.
	 * 
	 * @param con
	 * @param mInterface
	 * @return
	 */
	public static FBImplementation getInstance(Context con,	FB_Callback mInterface)
	{
		// The activity is static and is replaced on every call, so the singleton always uses the
		// most recent caller's activity and callback.
		activity = (Activity) con;
		if (fbImpl == null) 
			fbImpl = new FBImplementation();
		// Overwritten on each call, so earlier callers stop receiving results.
		fbImpl.mInterface = mInterface;
		return fbImpl;
	}

	/** Use to logout from Facebook and clear the active session. */
	public void fbLogout() {
		if (Session.getActiveSession() != null){
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		// The active session is cleared even when none existed, and onLogout is always reported as
		// true.
		Session.setActiveSession(null);
		mInterface.onLogout(true);
	}


	/**
	 * CheckSession sets this through fbImpl, which is this same object once getInstance has
	 * created it.
	 */
	private boolean isDataFetch =false;
	/** Check for current facebook session. */
	public void CheckSession(boolean isfetch,Bundle _post)
	{
		// The fetch flag is stored on the shared instance and is read later by mFBCallback to
		// decide which callback to fire.
		fbImpl.isDataFetch =isfetch;
		// A null bundle keeps the post parameters from an earlier call instead of clearing them.
		if(_post!=null)
			postParams = _post;
		Session session = Session.getActiveSession();
		// A missing or closed session is replaced by a new one before its state is checked.
		if (session == null || session.getState().isClosed()) {
			session = new Session.Builder(activity).build();
			Session.setActiveSession(session);
		}
		// An already open session skips the login and reports straight away.
		if (session.isOpened()) {
			if(isDataFetch)
				mInterface.onLogin(session);
			else
				mInterface.onLoginForShareData();
		}
		else if (!session.isOpened()) {
			  // The status callback decides what happens once the login completes.
			  Session.OpenRequest op = new Session.OpenRequest(activity);
			  // SSO is suppressed, so login goes through the SDK's own login flow rather than
			  // single sign-on.
			  op.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			  op.setCallback(mFBCallback);
			// A data fetch asks for read permissions and opens for read; otherwise it asks for
			// publish permission and opens for publish.
			if(isDataFetch)  {
				op.setPermissions(READ_PERMISSIONS);
				// A fresh session is built for the open request; the one created above is
				// discarded.
				session = new Session.Builder(activity).build();
				Session.setActiveSession(session);
				session.openForRead(op);
			}
			else {
				op.setPermissions(WRITE_PERMISSIONS);
				session = new Session.Builder(activity).build();
				Session.setActiveSession(session);
				session.openForPublish(op);
			}
		}
	}

	/** This is the FacebookLogin call back for android. */
	Session.StatusCallback mFBCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The opened state goes on to the login; a cancelled or failed login, which comes
			// with an exception, is reported as an auth failure.
			if (state.isOpened()) {
				// The flag is read when the callback fires, so a later CheckSession call changes
				// which callback this one reports to.
				if(isDataFetch)
					mInterface.onLogin(session);
				else
					mInterface.onLoginForShareData();
			} else if (exception != null) {
				mInterface.onAuthFailiure();
			}
		}
	};

	/** This is to get the user profile data from facebook. */
	public void getDataFromFB(final Session session) {
		// The bean is filled in by a chain of asynchronous requests: profile, then friends, then
		// likes, and only the last one calls onUserData.
		fbUserDataBean = new FBBean();

		Request.newMeRequest(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				// A null user ends the chain and is reported as an auth failure.
				if (user != null) {
					fbUserDataBean.setAccessToken(session.getAccessToken()); 
					String userId;
					// A missing id becomes an empty string, so the picture URL below never
					// contains the word null.
					if (user.getId() == null)
						userId = "";
					else
						userId = user.getId();
					// Every text field gets "" in place of null, so the bean holds no null for
					// these fields.
					fbUserDataBean.setUserID(user.getId() == null ? "" : user.getId());
					fbUserDataBean.setUserName(user.getUsername() == null ? "" : user.getUsername());
					fbUserDataBean.setFirstNAme(user.getFirstName() == null ? "" : user.getFirstName());
					fbUserDataBean.setLastName(user.getLastName() == null ? "" : user.getLastName());
					fbUserDataBean.setUserBirthday(user.getBirthday() == null ? "" : user.getBirthday());
					fbUserDataBean.setProfileUrl("https://graph.facebook.com/" + userId + "/picture?type=large");
					// Any gender value other than male, compared without case, is stored as F.
					if(user.getProperty("gender")!=null && !user.getProperty("gender").equals(null))
						fbUserDataBean.setGender((user.getProperty("gender").toString() .equalsIgnoreCase("male")) ? "M" : "F");
					else
						fbUserDataBean.setGender("");
					fbUserDataBean.setUserRelationshipStatus(user.getProperty("relationship_status") == null ? "": user.getProperty("relationship_status").toString());
					fbUserDataBean.setUserReligion(user.getProperty("religion") == null ? "": user.getProperty("religion").toString());
					fbUserDataBean.setUserLanguage(user.getProperty("languages") == null ? "": user.getProperty("languages").toString());
					fbUserDataBean.setMailId(user.getProperty("email") == null ? "": user.getProperty("email").toString());
					fbUserDataBean.setUserPhone(user.getProperty("phone") == null ? "": user.getProperty("phone").toString());
					fbUserDataBean.setUserSchool(user.getProperty("education") == null ? "": user.getProperty("education").toString());
					fbUserDataBean.setUserWork(user.getProperty("work") == null ? "": user.getProperty("work").toString());
					fbUserDataBean.setUserAddress(user.getProperty("address") == null ? "": user.getProperty("address").toString());
					// The friends request starts only after the profile fields are set.
					getFriendsDataFromFB(session);
				} else {
					mInterface.onAuthFailiure();
				}
			}
		}).executeAsync();
	}

	/** This is to get friend List from facebook account. */
	public void getFriendsDataFromFB(final Session session) {
		
		Request.newMyFriendsRequest(session,
				new Request.GraphUserListCallback() {

					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						// Set even when the friends request fails; the chain goes on to the likes
						// request either way.
						fbUserDataBean.setFriends(users);
						getUserLikesDataFromFB(session);
					}
				}).executeAsync();
	}


	/** This is to get User interest hobbies. */
	public void getUserLikesDataFromFB(Session session) {
	new Request(
			    session,
			    "/me/likes",
			    null,
			    HttpMethod.GET,
			    new Request.Callback() {

			        @Override
			        public void onCompleted(Response response) {
			        	try {
							JSONArray data_array  = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
							fbUserDataBean.setFacebook_interest_data(data_array);
						} catch (Exception e) {
							// A failed likes request, or one without data, leaves the interests
							// out; the user data is still delivered.
							e.printStackTrace();
						}
						// Called in every case, so the caller always gets the bean once the likes
						// request completes.
						mInterface.onUserData(fbUserDataBean);
			        }
			    }
			).executeAsync();
	} 


	// ----------facebook post-------------------------------------
	/** To publish feed using call back
	 * publish post using call back and the stored post parameters; nothing is
	 * posted if they are null.  **/
	public void publishFeedDialog() {
		if (postParams != null) {
			Session s = Session.getActiveSession();
			// If publish permission is missing, only the permission is requested and nothing is
			// posted; the caller has to call again.
			if (!s.getPermissions().contains("publish_actions")) {
				// Uses the static activity from the last getInstance call.
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity,WRITE_PERMISSIONS);
				s.requestNewPublishPermissions(newPermissionsRequest);
			} else {
				Request request = new Request(s, "me/feed", postParams,	HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// A reply with a graph object counts as posted; otherwise the SDK's error
						// message is reported.
						if (response.getGraphObject() != null)
							mInterface.onPost(true, "success");
						else
							mInterface.onPost(false, response.getError().getErrorMessage());
					}
				});
				request.executeAsync();
			}
		}
	}



	/**
	 * To publish feed using own web dialog and
	 * publish post using dialog box and the stored post parameters; nothing is
	 * shown if they are null.
	 */
	public void publishFeedDialogUsingDialogBox() {
		if (postParams != null) {
			// Built on the active session and the stored post parameters.
			WebDialog feedDialog = (
					new WebDialog.FeedDialogBuilder(activity,Session.getActiveSession(),	postParams))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							if (error == null) {
								// When the story is posted, report the success.
								final String postId = values.getString("post_id");
								if (postId != null) {
									mInterface.onPost(true, "success");
									// The toast uses the static activity, so it shows on the
									// latest caller's screen.
									Toast.makeText(activity,"Post shared successfully.", Toast.LENGTH_SHORT).show();
								} else {
									// User clicked the Cancel button
									Log.w("ERROR", "Publish cancelled");
								}
							} else if (error instanceof FacebookOperationCanceledException) {
								// User clicked the "x" button
								Log.w("ERROR", "Publish cancelled");
							} else {
								// Generic, ex: network error
								Log.w("ERROR", "Error posting story");
							}
						}

					}).build();
			feedDialog.show();
		}
	}

	/**  To send request to the friend along with any text.*/
	public void sendRequestDialog() {
		// The stored post parameters are passed as they are, which is null if CheckSession never
		// stored any.
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, 
				Session.getActiveSession(),postParams))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// The keys are only logged; the to[ prefix check takes no action.
						if (values != null) {
							Set<String> keys = values.keySet();
							Iterator<String> it = keys.iterator();
							String toString = "to[";
							try{
							while (it.hasNext()) {
								String key = it.next();
								if (key.startsWith(toString)) {

								}
								Log.w("Bundle type...",key);
							}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}

						// A cancel arrives as FacebookOperationCanceledException; any other error
						// is logged as a network error.
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								Log.w("ERROR", "Request cancelled");
							} else {
								Log.w("ERROR", "Network Error");
							}
						} else {
							// When there is no error, values is read without a null check.
							final String requestId = values.getString("request");
							// No request id means the dialog closed without sending.
							if (requestId != null) {
								Log.w("ERROR", "Request sent");
							} else {
								Log.w("ERROR", "Request cancelled");
							}
						}
					}

				})
				.build();
		requestsDialog.show();
	}
}
