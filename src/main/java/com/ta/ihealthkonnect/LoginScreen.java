/*
 * An activity that signs users in by email and password or through Facebook, Google+ or LinkedIn.
 * It can also let them enter as a guest, open sign-up, or ask for a password reset through a
 * nested dialog. Email login goes through onClick validation to signIn. The social buttons record
 * the provider in mLoginTypeString, and provider results return through onActivityResult;
 * socialSignIn posts a provider's User to the server. Both server paths store the auth token and
 * user id in shared preferences, then call saveUser. saveUser upserts the row in the local user
 * table in the background and then opens HomeScreen. The table adapter is opened in onStart and
 * closed in onStop, so the background save depends on the activity being started.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveria.android.CyveriaAPI;
import com.facebook.Session;
import com.ta.ihealthkonnect.analytics.GoogleAnalyticsUtils;
import com.ta.ihealthkonnect.beans.Response;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.db.UserTableAdapter;
import com.ta.ihealthkonnect.facebook.FacebookLoginClass;
import com.ta.ihealthkonnect.linkedin.LinkedInLoginWithData;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestParser;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.FontsUtils;
import com.ta.ihealthkonnect.utils.GooglePlusIntegration;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

/**
 * LoginScreen.java
 * 
 *         <p>
 *         <b>Description-</b>Users can login from here. User can also login
 *         as guest.
 */

public class LoginScreen extends Activity implements View.OnClickListener {

	private final static String TAG = LoginScreen.class.getSimpleName();
	private EditText mEditEmail, mEditPassword;
	private ProgressDialog mDialog;
	private SharedPreferences mMyPrefs;
	/**
	 * An editor over the default preferences; socialSignIn writes and commits the login type
	 * through it.
	 */
	private SharedPreferences.Editor mMyEdit;
	/**
	 * Created and opened in onStart, closed in onStop; SaveUserDBAsync reads and writes through it
	 * on a background thread.
	 */
	private UserTableAdapter mUserDbHelper;
	private ValidatorHelper mValidator;
	/**
	 * Holds the provider of the last social button clicked and stays empty until one is clicked;
	 * socialSignIn saves it under "login_type".
	 */
	private String mLoginTypeString = "";
	/**
	 * Created lazily on the first Facebook click and reused for later clicks.
	 */
	private FacebookLoginClass mFBLoginObj;
	/**
	 * Replaced on each Google+ click; onActivityResult forwards the Google+ request codes to
	 * whichever instance is current.
	 */
	GooglePlusIntegration gPlusOBJ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The same animation pair is used again when SaveUserDBAsync leaves for HomeScreen.
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		mMyPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mMyEdit = mMyPrefs.edit();

		FontsUtils.updateFonts(findViewById(R.id.root), null);

		mValidator = new ValidatorHelper(this);
		mDialog = new ProgressDialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage("Loading...");

		mEditEmail = (EditText) findViewById(R.id.login_username_edittext);
		mEditPassword = (EditText) findViewById(R.id.login_password_edittext);

		// Every clickable view shares this activity as its listener, and onClick dispatches on the
		// view id.
		findViewById(R.id.login_signin_button).setOnClickListener(this);
		findViewById(R.id.login_fb_iv).setOnClickListener(this);
		findViewById(R.id.login_gplus_iv).setOnClickListener(this);
		findViewById(R.id.login_linkedin_iv).setOnClickListener(this);
		findViewById(R.id.login_signup_tv).setOnClickListener(this);
		findViewById(R.id.login_login_as_guest_button).setOnClickListener(this);
		findViewById(R.id.login_forgot_password_tv).setOnClickListener(this);

		((TextView) findViewById(R.id.login_signup_tv))
				.setPaintFlags(((TextView) findViewById(R.id.login_signup_tv))
						.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		((TextView) findViewById(R.id.login_forgot_password_tv))
				.setPaintFlags(((TextView) findViewById(R.id.login_signup_tv))
						.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		GoogleAnalyticsUtils.sendScreenNameToGoogleAnalytics(this,
				"Login Screen");
	}

	/**
	 * This method used to after user social sign in on server after success
	 * full social login from social network site facebook/google.
	 */
	public void socialSignIn(final User user) {
		// The push registration id is read here so the reward-service user details below can carry
		// it.
		final String reg = UtilitySharedPref.getGlobalSharedPrefStringData(
				LoginScreen.this, "gcm_register_id");
		// Posts the provider's user fields plus the push registration id to the social
		// signup-and-login service; the result arrives in onResponse.
		RestRequest reqLogin = new RestRequest(
				LoginScreen.this,
				"https://backend.example/webservices/social_singup_and_login.php",
				RestParamsHelper
						.getSocialLoginParams(user, UtilitySharedPref
								.getGlobalSharedPrefStringData(
										LoginScreen.this, "gcm_register_id"))) {

			@Override
			public void onResponse(String response) {
				// A null or empty reply is ignored: no dialog is shown and no navigation happens.
				if (response != null && !response.equals("")) {
					final Response res = RestParser.getParser()
							.parseLoginResponse(response);
					// Only a successful status stores the login type and the socially logged
					// flag, and records the signup conversion and the referral details; they are
					// sent as a new user on every successful social login.
					if (res.isStatus()) {
						mMyEdit.putString("login_type", mLoginTypeString);
						mMyEdit.commit();
						UtilitySharedPref.setSharedPrefBooleanData(
								LoginScreen.this,
								"is_socially_logged", true);
						CyveriaAPI.saveConversionEvent("Signup", null, null);
						CyveriaAPI.UserDetails
								.setInstance(
										LoginScreen.this.getApplicationContext())
								.setUserEmail(user.getEmail())
								.setUserName(user.getName())
								.setProfileImage(user.getProfile_pic_url())
								.setCountry(user.getCountry())
								.isExistingUser(false).setPushRegID(reg)
								.Update();

						// The reward callback shows one of two toasts through the application
						// context, so the toast does not depend on this activity, which saveUser
						// later finishes.
						CyveriaAPI.claimRewardOnSignUp(
								LoginScreen.this.getApplicationContext(),
								new CyveriaAPI.RewardClaimed() {

									@Override
									public void OnResponse(
											boolean isRewarded, String msg) {
										if (isRewarded)
											Toast.makeText(
													LoginScreen.this
															.getApplicationContext(),
													"You will receive the reward shortly, please check your email.",
													Toast.LENGTH_LONG).show();
										else
											Toast.makeText(
													LoginScreen.this
															.getApplicationContext(),
													"Sorry..! Reward is only for new users, But you can earn by referring your friends.",
													Toast.LENGTH_LONG).show();
									}
								});
						// The token is stored before the data check, so it is saved even when the
						// reply carries no User.
						UtilitySharedPref.setSharedPreStringData(
								LoginScreen.this,
								"auth_token",
								res.getAuth_token());
						// Only a User payload is stored and saved; with any other payload the user
						// stays on this screen despite the successful status.
						if (res.getData() != null
								&& res.getData() instanceof User) {
							UtilitySharedPref.setSharedPreStringData(
									LoginScreen.this,
									"user_id",
									((User) res.getData()).getUser_id());
							((User) res.getData()).setAccount_type(user
									.getAccount_type());
							saveUser((User) res.getData());
						}
					} else {
						// A failed status shows the server's own message.
						ValidatorHelper.showSimpleDialog(LoginScreen.this,
								null, res.getMessage());
					}
				}
			}

			@Override
			public void onFailureResponse(String failureResponse) {
			}
		};
		// Failure display and the spinner are left to RestClient through these flags;
		// onFailureResponse itself does nothing.
		reqLogin.shouldShowFailureResponse = true;
		reqLogin.shouldShowProgressWheel = true;
		// Only the social path sets a custom progress message; signIn keeps the request's default.
		reqLogin.setProgressMessage(getString(R.string.loader_signing_in));
		RestClient.execute(reqLogin);
	}

	/**
	 * This method used to sign in on server with email id and password by
	 * passing it to server through web service to request url.
	 */
	private void signIn() {

		// Email and password are trimmed before sending, so leading or trailing spaces in either
		// are dropped.
		RestRequest reqLogin = new RestRequest(
				LoginScreen.this,
				"https://backend.example/webservices/login.php",
				RestParamsHelper.getLoginParams(mEditEmail.getText().toString()
						.trim(), mEditPassword.getText().toString().trim(),
						UtilitySharedPref.getGlobalSharedPrefStringData(
								LoginScreen.this, "gcm_register_id"))) {

			@Override
			public void onResponse(String response) {
				if (response != null && !response.equals("")) {
					final Response res = RestParser.getParser()
							.parseLoginResponse(response);
					// This success path matches socialSignIn except that it writes no login type
					// or social flag, so values from an earlier social login remain in
					// preferences.
					if (res.isStatus()) {
						UtilitySharedPref.setSharedPreStringData(
								LoginScreen.this,
								"auth_token",
								res.getAuth_token());
						if (res.getData() != null
								&& res.getData() instanceof User) {
							UtilitySharedPref.setSharedPreStringData(
									LoginScreen.this,
									"user_id",
									((User) res.getData()).getUser_id());
							saveUser((User) res.getData());
						}
					} else {
						ValidatorHelper.showSimpleDialog(LoginScreen.this,
								null, res.getMessage());
					}
				}
			}

			@Override
			public void onFailureResponse(String failureResponse) {
			}
		};
		reqLogin.shouldShowFailureResponse = true;
		reqLogin.shouldShowProgressWheel = true;
		RestClient.execute(reqLogin);
	}

	/**
	 * This method used to start an async task SaveUserDBAsync for save user
	 * after sign in.
	 */
	public void saveUser(User user) {
		// Each call starts a fresh task; leaving for HomeScreen happens only after the database
		// write, in onPostExecute.
		new SaveUserDBAsync().execute(user);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_signin_button:

			Utility.hideKeyboardForce(LoginScreen.this);
			// The password is checked only after the email passes, because the && short-circuits.
			if (mValidator.isValidEmail(mEditEmail)
					&& mValidator.isValidPassword(mEditPassword)) {
				if (Utility.isNetworkAvailable(this)) {
					signIn();
				} else {
					ValidatorHelper.showSimpleDialog(
							LoginScreen.this,
							null,
							getString(R.string.V_NO_INTERNET_CONNECTION));
				}
			}
			break;
		case R.id.login_login_as_guest_button:

			Utility.hideKeyboardForce(LoginScreen.this);
			// The guest path skips the server and the database, so no auth token or user id is
			// stored.
			finish();
			startActivity(new Intent(LoginScreen.this, HomeScreen.class));
			break;
		case R.id.login_forgot_password_tv:

			ForgotPasswordFragment frag = new ForgotPasswordFragment();
			frag.show(getFragmentManager(), "ForgotPasswordDialog");
			break;
		case R.id.login_signup_tv:

			// Sign-up reopens the welcome pager with a flag asking it to show the sign-up form.
			finish();
			Intent in = new Intent(LoginScreen.this,
					WelcomeScreenPagerActivity.class);
			in.putExtra("isSignUpFormReq", true);
			startActivity(in);
			break;
		case R.id.login_fb_iv:
			
			// The provider is recorded before the network check, so it stays set even when the
			// offline dialog is shown.
			mLoginTypeString = "facebook";
			if (Utility.isNetworkAvailable(this)) {
				if (mFBLoginObj == null) {
					mFBLoginObj = new FacebookLoginClass(this);
				}
				Bundle bundle = new Bundle();
				mFBLoginObj.facebookLogin(true, bundle, "login_type");
			} else {
				ValidatorHelper.showSimpleDialog(LoginScreen.this, null,
						getString(R.string.V_NO_INTERNET_CONNECTION));
			}
			break;
		case R.id.login_linkedin_iv:
			
			mLoginTypeString = "linkedin";
			if (Utility.isNetworkAvailable(this)) {
				Bundle bundle = new Bundle();
				// A new LinkedIn helper is built on each click, unlike the reused Facebook helper.
				LinkedInLoginWithData linkedIn = new LinkedInLoginWithData(
						LoginScreen.this, bundle, "linkedin", null);
				linkedIn.initLoginView();
			} else {
				ValidatorHelper.showSimpleDialog(LoginScreen.this, null,
						getString(R.string.V_NO_INTERNET_CONNECTION));
			}
			break;
		case R.id.login_gplus_iv:
			
			mLoginTypeString = "google";
			if (Utility.isNetworkAvailable(this)) {
				getGooglePlus();
			} else {
				ValidatorHelper.showSimpleDialog(LoginScreen.this, null,
						getString(R.string.V_NO_INTERNET_CONNECTION));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * this method used to integrate the google plus.
	 */
	public void getGooglePlus() {
		// Any exception from building or starting the helper is printed and ignored, so the click
		// then shows nothing; a failed constructor leaves the previous gPlusOBJ in place.
		try {
			gPlusOBJ = new GooglePlusIntegration(LoginScreen.this,
					"google");
			gPlusOBJ.initGPlusIntegration();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		// The adapter is created once per activity but reopened on every start, pairing with the
		// close in onStop.
		if (mUserDbHelper == null) {
			mUserDbHelper = new UserTableAdapter(this);
		}
		mUserDbHelper.open();
		super.onStart();
		GoogleAnalyticsUtils.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		if (mUserDbHelper != null) {
			mUserDbHelper.close();
		}
		super.onStop();
		GoogleAnalyticsUtils.onActivityStop(this);
	}

	@Override
	/**
	 * This is used for calling back the activity result once we return from third party sdk.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The Google+ helper's sign-in and consent codes are sent to it; every other code goes
			// to the active Facebook session. One of its codes before any Google+ login would
			// dereference a null gPlusOBJ, which the catch swallows.
			if (requestCode == GooglePlusIntegration.RC_SIGN_IN
					|| requestCode == GooglePlusIntegration.AUTH_CODE_REQUEST_CODE) {
				gPlusOBJ.onActivityResult(requestCode, resultCode,
						data);
			} else {
				// Other results are forwarded only when a Facebook session is active; otherwise
				// they are dropped.
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().onActivityResult(
							LoginScreen.this, requestCode, resultCode,
							data);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A static dialog with a public no-argument constructor, so the platform can recreate it
	 * without a LoginScreen instance; it collects an email and calls the forgot-password service.
	 */
	public static class ForgotPasswordFragment extends DialogFragment implements
			View.OnClickListener {

		private EditText mEditEmailForgot;

		/**
		 * this is the default constructor.
		 */
		public ForgotPasswordFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Reuses a generic one-field dialog layout and relabels its message, cancel text and
			// field hint for this purpose.
			View rootView = inflater.inflate(
					R.layout.layout_dialog_document_name, container, false);

			getDialog().setTitle(R.string.lbl_forgot_password);

			((TextView) rootView.findViewById(R.id.dialog_msg))
					.setText(getString(R.string.msg_enter_email_registered));

			TextView txtOk = (TextView) rootView
					.findViewById(R.id.upload_doc_ok_tv);
			TextView txtCancel = (TextView) rootView
					.findViewById(R.id.upload_doc_cancel_tv);
			txtOk.setOnClickListener(this);
			txtCancel.setOnClickListener(this);

			txtCancel.setText(getString(R.string.lbl_wait_i_remember));

			mEditEmailForgot = ((EditText) rootView
					.findViewById(R.id.update_profile_3_dialog_name_edit));
			mEditEmailForgot.setHint(getString(R.string.lbl_email));

			return rootView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.upload_doc_ok_tv:

				// Checks run in order: empty field, then email format, then network. The first two
				// pass the field to the dialog, while the offline dialog passes null.
				if (TextUtils.isEmpty(mEditEmailForgot.getText().toString())) {
					ValidatorHelper
							.showSimpleDialog(
									getActivity(),
									mEditEmailForgot,
									getString(R.string.V_EMPTY_FIELD_PREFIX)
											+ " "
											+ getString(R.string.V_EMAIL));
				} else if (!ValidatorHelper.isEmailValid(mEditEmailForgot
						.getText().toString())) {
					ValidatorHelper.showSimpleDialog(getActivity(),
							mEditEmailForgot,
							getString(R.string.V_INVALID_PREFIX) + " "
									+ getString(R.string.V_EMAIL));
				} else {
					mEditEmailForgot.clearFocus();
					Utility.hideKeyboardForce(getActivity());
					if (Utility.isNetworkAvailable(getActivity())) {
						// The raw field text is sent, not trimmed as in signIn.
						forgotPassword(mEditEmailForgot.getText().toString());
					} else {
						ValidatorHelper
								.showSimpleDialog(
										getActivity(),
										null,
										getString(R.string.V_NO_INTERNET_CONNECTION));
					}
				}
				break;
			case R.id.upload_doc_cancel_tv:
				Utility.hideKeyboardForce(getActivity());
				dismiss();
				break;

			default:
				break;
			}
		}

		/**
		 * This method used to call forgot password web service for sending the password to user's emailID.
		 */
		private void forgotPassword(String email) {

			RestRequest reqForgotPassword = new RestRequest(
					getActivity(),
					"https://backend.example/webservices/forgot_password.php",
					RestParamsHelper.getForgotPasswordParams(email)) {

				@Override
				public void onResponse(String response) {
					if (response != null && !response.equals("")) {
						final Response res = RestParser.getParser()
								.parseGeneralResponse(response);
						// Success dismisses the dialog before showing the confirmation. Any false
						// status shows a fixed no-account message rather than the server's
						// message.
						if (res.isStatus()) {
							dismiss();
							ValidatorHelper.showSimpleDialog(getActivity(),
									null,
									getString(R.string.msg_password_sent));
						} else {
							ValidatorHelper
									.showSimpleDialog(
											getActivity(),
											null,
											getString(R.string.msg_no_account_exist_with_email));
						}
					}
				}

				@Override
				public void onFailureResponse(String failureResponse) {
				}
			};
			reqForgotPassword.shouldShowFailureResponse = true;
			reqForgotPassword.shouldShowProgressWheel = true;
			reqForgotPassword
					.setProgressMessage(getString(R.string.loader_please_wait));
			RestClient.execute(reqForgotPassword);
		}

	}

	/**
	 * This class used as a async task for saving user data to database.
	 */
	public class SaveUserDBAsync extends AsyncTask<User, Void, Void> {

		@Override
		protected Void doInBackground(User... user) {
			// Upserts by user id, updating the existing row or inserting a new one; only the first
			// argument is used.
			if (mUserDbHelper.isUserExist(user[0].getUser_id())) {
				mUserDbHelper.updateUser(mUserDbHelper
						.userContentValues(user[0]), user[0].getUser_id());
			} else {
				mUserDbHelper
						.insertUser(mUserDbHelper.userContentValues(user[0]));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread once the write is done. It finishes the login screen and
			// opens HomeScreen with the same animations as onCreate.
			finish();
			startActivity(new Intent(LoginScreen.this, HomeScreen.class));
			overridePendingTransition(R.anim.activity_open_translate,
					R.anim.activity_close_scale);
			super.onPostExecute(result);
		}
	}

}
