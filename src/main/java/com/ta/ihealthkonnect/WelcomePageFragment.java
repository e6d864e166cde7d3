/*
 * Builds one page of the welcome pager from a position argument. Positions 0 to 2 inflate
 * onboarding boards. Position 3 inflates a sign-up form with email and password fields, a linked
 * terms notice, and buttons to continue as a guest or go to login. A sign-up tap is validated and
 * checked for network, then sent as a REST request. Its success callback records the sign-up with
 * the tracking API, requests a sign-up reward, stores the auth token and user id in shared
 * preferences, writes the user to the local database in the background and asks whether to fill in
 * a profile. The database adapter is opened in onStart and closed in onStop, and the background
 * insert uses that same adapter.
 */
package com.ta.ihealthkonnect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveria.android.CyveriaAPI;
import com.ta.ihealthkonnect.beans.Response;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.db.UserTableAdapter;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestParser;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.FontsUtils;
import com.ta.ihealthkonnect.utils.MaterialDialog;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import java.util.Locale;

public class WelcomePageFragment extends Fragment implements View.OnClickListener{

	/**
	 * Layout for each pager position, indexed by the pos argument, so only 0 to 3 are valid; only
	 * index 3 gets views wired up in initViews.
	 */
	private static final int [] layoutIds = {
		
		R.layout.fragment_welcome_board1,
		R.layout.fragment_welcome_board2,
		R.layout.fragment_welcome_board3,
		R.layout.fragment_signup,
		};
	
	/**
	 * Holds -1 only until onCreateView reads the position from the arguments.
	 */
	private int mPos = -1;
	
	private EditText mEditEmail, mEditPassword;
	
	private ValidatorHelper mValidatorHelper = null;
	
	private MaterialDialog mMaterialDialog;
	
	private UserTableAdapter mUserDbHelper;

	/**
	 * The position travels in the arguments bundle, so it is still there when the framework
	 * re-creates the fragment through its no-argument constructor.
	 */
	public static WelcomePageFragment newInstance(int pos) {
		WelcomePageFragment frag = new WelcomePageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("pos", pos);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPos = getArguments().getInt("pos");
		mValidatorHelper = new ValidatorHelper(getActivity());
        mUserDbHelper = new UserTableAdapter(getActivity());
		// Inflated without a parent, so root layout params from the XML are not resolved against
		// the container.
		View layout = inflater.inflate(layoutIds[mPos], null);
		// Arabic is detected by language code alone, so every Arabic locale gets right-aligned
		// text before fonts and listeners are applied.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
			setForArabic(layout);
		}
		initViews(layout);
		return layout;
	}
	
	/**
	 * Right-aligns each child of the board's text layout by giving it wrap-content LinearLayout
	 * params with RIGHT gravity, and all children share the one params object. A page without that
	 * text layout is left unchanged, and every child must be a TextView for the cast to succeed.
	 */
	void setForArabic(View layout) {
		ViewGroup textLayout = (ViewGroup)layout.findViewById(R.id.welcome_board_text_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
		if (textLayout != null) {
			for(int i=0;i<textLayout.getChildCount();i++) {
				TextView textView = (TextView)textLayout.getChildAt(i);
				textView.setLayoutParams(params);
			}
		}
		
	}
	
	private void initViews(View view) {
	// Fonts are applied to every page from its root view before the position-specific setup.
	FontsUtils.updateFonts(view.findViewById(R.id.root),null);
		
		switch (mPos) {
		
		// Only the sign-up page has interactive views; the board pages keep their static layouts.
		case 3:
			TextView tv = (TextView) view.findViewById(R.id.signup_terms_tv);
			String disclaimer = getLinkableText();
			// The anchors built in getLinkableText become tappable links only because
			// LinkMovementMethod is set below; without it they render as plain coloured text.
			tv.setText(Html.fromHtml(disclaimer));
			tv.setLinkTextColor(getResources().getColor(R.color.orange));
			tv.setMovementMethod(LinkMovementMethod.getInstance());

			mEditEmail = (EditText) view.findViewById(R.id.signup_username_edittext);
			mEditPassword = (EditText) view.findViewById(R.id.signup_password_edittext);
			view.findViewById(R.id.signup_signup_button).setOnClickListener(this);
			view.findViewById(R.id.signup_login_as_guest_button).setOnClickListener(this);
			
			((TextView) view.findViewById(R.id.signup_already_have_acount_tv)).setPaintFlags(((TextView) view.findViewById(R.id.signup_already_have_acount_tv)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			view.findViewById(R.id.signup_already_have_acount_tv).setOnClickListener(this);
	
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Builds the terms notice as HTML in this order: intro text, an anchor around the terms label,
	 * the word and, an anchor around the privacy policy label, then the second message.
	 */
	private String getLinkableText() {
		String seperator = " ";
		String ds = getString(R.string.msg_terms_conditions);
		ds += seperator;
		ds += "<a href='"+"http://healthportal.example/terms-of-use.php"+"'>";
		ds += getString(R.string.lbl_terms);
		ds += "</a>";
		ds += seperator;
		ds += "and";
		ds += seperator;
		ds += "<a href='"+"http://healthportal.example/privacy-policy.php"+"'>";
		ds += getString(R.string.lbl_privacy_policy);
		ds += "</a>";
		ds += seperator+"\n";
		ds += getString(R.string.msg_terms_conditions_2);
		return ds.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signup_signup_button :
			// Because of &&, a failed email check stops the password from being validated at all,
			// and signUp runs only after both checks pass and a network is found.
			if (mValidatorHelper.isValidEmail(mEditEmail) && mValidatorHelper.isValidPassword(mEditPassword)) {
				if (Utility.isNetworkAvailable(getActivity())) {
					signUp();
				} else {
					ValidatorHelper.showSimpleDialog(getActivity(), null, getString(R.string.V_NO_INTERNET_CONNECTION));
				}
			}
			break;
			
		case R.id.signup_login_as_guest_button :
			// Finishing before starting the next screen takes the welcome activity off the back
			// stack, so Back does not return to it.
			getActivity().finish();
			startActivity(new Intent(getActivity(), HomeScreen.class));
			break;
		case R.id.signup_already_have_acount_tv :
			getActivity().finish();
			startActivity(new Intent(getActivity(), LoginScreen.class));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends the trimmed email and password together with the push registration id stored in shared
	 * preferences.
	 */
	private void signUp() {
		Utility.hideKeyboardForce(getActivity());
	    RestRequest reqSignUp = new RestRequest(getActivity(), "https://api-backend.example/webservices/sign-up.php", RestParamsHelper.getSignUpParams(mEditEmail.getText().toString().trim(), mEditPassword.getText().toString().trim(), UtilitySharedPref.getGlobalSharedPrefStringData(getActivity(), "gcm_register_id"))) {

			@Override
			public void onResponse(String response) {
				// A null or empty body is ignored with no message.
				if (response != null && !response.equals("")) {
					Response res = RestParser.getParser().parseSignUpResponse(response); 
					// On success the steps run in this order: tracking events, reward claim,
					// stored token and user id, background database insert, then the follow-up
					// dialog.
					if (res.isStatus()) {
						
						//to Track in CyveRia dashboard
						CyveriaAPI.saveConversionEvent("Signup", null, null);

						// The push id is read again so the tracking user details can carry it,
						// with the user marked as new.
						String reg = UtilitySharedPref.getGlobalSharedPrefStringData(getActivity(), "gcm_register_id");
						CyveriaAPI.UserDetails.setInstance(getActivity().getApplicationContext())
								.setUserEmail(mEditEmail.getText().toString().trim())
								.isExistingUser(false).setPushRegID(reg).Update();

						//To Claim the Reward after Signup. The answer may come after this screen is
						//gone, so the toasts use the application context.
						final Context appContext = getActivity().getApplicationContext();
						CyveriaAPI.claimRewardOnSignUp(appContext, new CyveriaAPI.RewardClaimed() {
							@Override
							public void OnResponse(boolean isRewarded, String message) {
								if(isRewarded){
									Toast.makeText(appContext, "You will receive the reward shortly, please check your email.", Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(appContext, "Sorry..! Reward is only for new users, But you can earn by referring your friends.", Toast.LENGTH_LONG).show();
								}
							}
						});

						// The server returns the new user's id as the response data, which is cast
						// to String; both the token and the id go to shared preferences.
						UtilitySharedPref.setSharedPreStringData(getActivity(), "auth_token", res.getAuth_token());
						User user = new User();
						user.setUser_id((String)res.getData());
						UtilitySharedPref.setSharedPreStringData(getActivity(), "user_id", user.getUser_id());
						// The insert runs on an AsyncTask, which keeps the database write off the
						// main thread.
						saveUser(user);
						
						// Yes leads to UpdateProfile and No leads to HomeScreen; either button
						// dismisses the dialog and finishes this activity before starting the next
						// one.
						mMaterialDialog = new MaterialDialog(getActivity()).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.msg_on_signup_success))
								.setPositiveButton(getString(R.string.lbl_yes), new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										getActivity().finish();
										startActivity(new Intent(getActivity(), UpdateProfile.class));
									}
								}).setNegativeButton(getString(R.string.lbl_no_not_now), new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										getActivity().finish();
										startActivity(new Intent(getActivity(), HomeScreen.class));
									}
								});
						mMaterialDialog.show();
					} else {
						// A rejected sign-up shows the message sent back by the server.
						ValidatorHelper.showSimpleDialog(getActivity(), null, res.getMessage());
					}
				}
			}

			@Override
			public void onFailureResponse(String failureResponse) {
				
			}				
		};
		// These flags pass failure messages and the progress wheel, with the message set below, to
		// the request itself.
		reqSignUp.shouldShowFailureResponse = true;	
		reqSignUp.shouldShowProgressWheel = true;
		reqSignUp.setProgressMessage(getString(R.string.loader_please_wait));			
		RestClient.execute(reqSignUp);		
	}
	
	private void saveUser(User user) {
		new SaveUserDBAsync().execute(user);
	}

	@Override
	public void onStart() {
		// Opens the adapter each time the fragment starts, and onStop closes it, so database work
		// belongs between the two calls.
		if (mUserDbHelper != null) {
			mUserDbHelper.open();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (mUserDbHelper != null) {
			mUserDbHelper.close();
		}
		super.onStop();
	}

	/**
	 * Inserts only the first user passed, after the adapter turns it into ContentValues; any
	 * further arguments are ignored.
	 */
	public class SaveUserDBAsync extends AsyncTask<User, Void, Void> {

		@Override
		protected Void doInBackground(User... user) {
			mUserDbHelper.insertUser(mUserDbHelper.userContentValues(user[0]));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
