package com.ta.ihealthkonnect.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.Session;
import com.ta.ihealthkonnect.LoginScreen;
import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.custom.CircularProgressDrawable;
import com.ta.ihealthkonnect.utils.Lg;

/**
 * This class is used as a class between FBImplementation and the login screen
 */

public class FacebookLoginClass  implements FB_Callback {

	private Context context;
	private FBImplementation fbImpl;
	private FBBean userDataBean;
	protected String regIdPushNotif ="";
	private ProgressDialog mProgress;
	
	public FacebookLoginClass(Context con) {
		this.context = con;
		fbImpl = FBImplementation.getInstance(context, this);
	}
	private String  mStringFrom="";

	/**
	 * The fragment is not used; only the activity is kept as the context.
	 */
	public FacebookLoginClass(FragmentActivity act, Fragment frag) {
		this.context = act;
		fbImpl = FBImplementation.getInstance(context,this);
	}


	public String getRegIdPushNotif() {
		return regIdPushNotif;
	}
	public void setRegIdPushNotif(String regIdPushNotif) {
		this.regIdPushNotif = regIdPushNotif;
	}

	/** Call when want to login using facebook. */
	public void facebookLogin(boolean isFetch,Bundle data,String mFrom) {
		mStringFrom =mFrom;
		Log.w("from", mStringFrom);
		fbImpl.CheckSession(isFetch,data);
	}

	/** Use to logout from Facebook. */
	public void facebookLogout() {
		fbImpl.fbLogout();
	}

	@Override
	public void onLogin(Session s) {
		Lg.e("Facebook", "Logged In ");
		// The dialog is dismissed in onUserData, or in onAuthFailiure when the profile request
		// fails.
		mProgress = ProgressDialog.show(context, "", context.getString(R.string.loader_signing_in));
		mProgress.setIndeterminateDrawable(new CircularProgressDrawable.Builder(context)
		.colors(new int[] { 0xff2373b0, 0xffd1632d }).build());
		fbImpl.getDataFromFB(s);
	}

	@Override
	public void onAuthFailiure() {
		if (mProgress != null)
			mProgress.dismiss();
	}

	/** this is callback of facebook when we want to get user profile. */
	@Override
	public void onUserData(FBBean bean) {
		userDataBean = bean;
		try {
			User user = new User();
			// When both name parts are empty this joins to a single space, never an empty string.
			user.setName(userDataBean.getFirstNAme() + " " + userDataBean.getLastName());
			user.setSocial_networking_id(userDataBean.getUserID());
			user.setAccount_type("facebook");
			user.setGender(userDataBean.getGender());
			user.setDate_of_birth(userDataBean.getUserBirthday());
			// The address property is stored as the country.
			user.setCountry(userDataBean.getUserAddress());
			user.setProfile_pic_url(userDataBean.getProfileUrl());
			if (mProgress != null)
				mProgress.dismiss();
			((LoginScreen) context).socialSignIn(user);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPost(boolean status, String message) {

	}

	@Override
	public void onFriendRequest(boolean status) {

	}

	@Override
	public void onLogout(boolean status) {

	}

	/** Call when want to share on facebook; opens the friend request dialog. */
	@Override
	public void onLoginForShareData() {
		Log.w("mStringFrom", mStringFrom) ;
		Log.w("sendRequestDialog", "sendRequestDialog") ;
		// Only the request dialog opens here; the feed dialog named in the log below is not
		// called.
		fbImpl.sendRequestDialog();
		Log.w("a", "publishFeedDialogUsingDialogBox") ;
	}

	@Override
	public void onSendNotificationToFriend() {
		fbImpl.sendRequestDialog();
	}
}
