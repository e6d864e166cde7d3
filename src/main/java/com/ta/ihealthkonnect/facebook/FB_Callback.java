package com.ta.ihealthkonnect.facebook;

import com.facebook.Session;

/**
 * it is callbak of facebook whene any facebook operation completed its call back come in this. 
 */
public interface FB_Callback {

	/**
	 * This receives the profile once the profile, friends and likes requests have all finished.
	 */
	void onUserData(FBBean bean);

	void onLogin(Session session);

	void onAuthFailiure();

	/**
	 * This is called once the session is open for the publish or share flow instead of data fetch.
	 */
	void onLoginForShareData();

	void onPost(boolean status,String message);

	void onLogout(boolean status);

	void onFriendRequest(boolean status);

	void onSendNotificationToFriend();
}
