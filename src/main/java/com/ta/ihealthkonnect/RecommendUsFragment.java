/*
 * Shows a form for recommending the app to a friend and posts it to a web service. onViewCreated
 * binds the fields and wires the submit view. Each tap copies the trimmed field texts and the city
 * label into member strings, and validateAndSubmit and callWebAPI both read those strings, so
 * validation and the request see the same values. The JSON reply's msg is shown in a dialog, and
 * when its result is true the form is cleared and the back stack popped.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.ihealthkonnect.analytics.GoogleAnalyticsUtils;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import org.json.JSONObject;

public class RecommendUsFragment extends Fragment{

	/**
	 * Snapshots of the form, written only by the submit click handler and empty until the first
	 * tap.
	 */
	private String mNameString = "";
	private String mEmailString = "";
	private String mFriendNameString = "";
	private String mFriendEmailString = "";
	private String mMobileNoString = "";
	private String mTellUsMoreString = "";
	/**
	 * The chosen city's label, taken from the spinner at click time like the other fields.
	 */
	private String mCityString = "";
	
	private EditText mNameEditText; 
	private EditText mEmailEditText;
	private EditText mFriendNameEditText;
	private EditText mFriendEmailEditText;
	private EditText mMobileNoEditText;
	private EditText mTellUsMoreEditText;
	private TextView mSubmitTextView;
	private Spinner mCitySpinner;
	/**
	 * Host activity, set in onAttach; it styles the action bar and owns every dialog.
	 */
	private ActionBarActivity mAct;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.sendScreenNameToGoogleAnalytics(getActivity(),
				"RecommendUs Screen");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recommend_us_layout,
				container, false);
		// The action bar is left unstyled if the fragment has no attached activity.
		if (mAct != null) {
			mAct.getSupportActionBar().setTitle(R.string.title_recommend_us);
			mAct.getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(
							R.drawable.btn_recommend_us_solid));
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		mAct = (ActionBarActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mNameEditText = (EditText)view.findViewById(R.id.recommend_us_name_edittext);
		mEmailEditText = (EditText)view.findViewById(R.id.recommend_us_email_edittext);
		mFriendNameEditText = (EditText)view.findViewById(R.id.recommend_us_friend_name_edittext);
		mFriendEmailEditText = (EditText)view.findViewById(R.id.recommend_us_friend_email_edittext);
		mMobileNoEditText = (EditText)view.findViewById(R.id.recommend_us_mobile_no_edittext);
		mTellUsMoreEditText = (EditText)view.findViewById(R.id.recommend_us_tellMore_edittext);
		mCitySpinner = (Spinner)view.findViewById(R.id.recommend_us_city_spinner);
		mSubmitTextView = (TextView)view.findViewById(R.id.recommend_us_submit_textview);
		
		// The snapshot must be taken before validation, since validateAndSubmit checks the member
		// strings rather than the views.
		mSubmitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNameString = mNameEditText.getText().toString().trim();
				mEmailString = mEmailEditText.getText().toString().trim();
				mFriendNameString = mFriendNameEditText.getText().toString().trim();
				mFriendEmailString = mFriendEmailEditText.getText().toString().trim();
				mMobileNoString = mMobileNoEditText.getText().toString().trim();
				mTellUsMoreString = mTellUsMoreEditText.getText().toString().trim();
				// String.valueOf turns a null selection into the text "null" instead of throwing.
				mCityString = String.valueOf(mCitySpinner.getSelectedItem()).trim();
				validateAndSubmit();
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalyticsUtils.onActivityStart(getActivity());	
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalyticsUtils.onActivityStop(getActivity());
	}

	/**
	 * Five text snapshots are mandatory, and the city spinner must be past its placeholder at
	 * position 0; tell-us-more is optional. After that only the friend's email is format-checked,
	 * then the mobile's length, so the user's own email only has to be non-empty.
	 */
	private void validateAndSubmit() {
		if (TextUtils.isEmpty(mNameString)
				|| TextUtils.isEmpty(mEmailString)
				|| TextUtils.isEmpty(mFriendNameString)
				|| TextUtils.isEmpty(mFriendEmailString)
				|| TextUtils.isEmpty(mMobileNoString)
				|| mCitySpinner.getSelectedItemPosition()==0) {
			ValidatorHelper.showSimpleDialog(mAct, null,
					getString(R.string.V_MANDATORY_FIELDS));
		} else if (!(ValidatorHelper.isEmailValid(mFriendEmailString))) {
			ValidatorHelper.showSimpleDialog(mAct, mFriendEmailEditText,
					getString(R.string.V_INVALID_PREFIX) + " " +getString(R.string.V_EMAIL));
		} else if (!(mMobileNoString.length() >= ValidatorHelper.MOBILE_NO_MIN_LENGTH)) {
			ValidatorHelper.showSimpleDialog(mAct, mMobileNoEditText,
					getString(R.string.V_INVALID_PREFIX) + " " +getString(R.string.V_MOBILE));
		} else { 
			// Nothing is sent without a connection, and the entered data stays in place.
			if(Utility.isNetworkAvailable(getActivity())){
				callWebAPI();	
			}else{
				Utility.showToastMessage(getActivity(),getString(R.string.V_NO_INTERNET_CONNECTION),Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * Clears the views only; the member strings keep the last submission until the next tap
	 * overwrites them.
	 */
	private void resetFields() {
		mNameEditText.setText("");
		mEmailEditText.setText("");
		mFriendNameEditText.setText("");
		mFriendEmailEditText.setText("");
		mMobileNoEditText.setText("");
		mTellUsMoreEditText.setText("");
		mCitySpinner.setSelection(0);
	}
	
	/**
	 * Sends the member strings captured by the last click, not the current contents of the views.
	 */
	protected void callWebAPI() {
		RestRequest recommendUsRequest = new RestRequest(getActivity(),"https://backend.example/webservices/recommend-us.php", 
				RestParamsHelper.getRecommendUsParams(
						mNameString, mEmailString,
						mFriendNameString, mFriendEmailString,
						mMobileNoString, mTellUsMoreString, mCityString)) {

			@Override
			public void onResponse(String response) {
				// A null or empty body is dropped with no dialog.
				if (response != null && !response.equals("")) {
					Log.e("api response...", response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// A missing "msg" throws, so the general error is shown and the back
						// stack is not popped.
						String messageString = jsonObject
								.getString("msg");
						boolean status = jsonObject
								.optBoolean("result");
						// Only when "result" is true are the fields reset and the screen popped.
						if (status == true) {
							resetFields();
							getFragmentManager().popBackStack();
						}
						// The server's msg is shown for both outcomes, in a dialog owned by the
						// activity rather than this fragment.
						ValidatorHelper
								.showSimpleDialog(mAct, null, messageString);
					} catch (Exception e) {
						e.printStackTrace();
						// Reached for unparsable JSON as well as a missing msg.
						ValidatorHelper.showSimpleDialog(mAct, null, mAct.getString(R.string.msg_some_error));
					}
				}
			}

			@Override
			public void onFailureResponse(String failureResponse) {
			}
		};
		recommendUsRequest.shouldShowFailureResponse = true;
		recommendUsRequest.shouldShowProgressWheel = true;
		RestClient.execute(recommendUsRequest);
	}
}
