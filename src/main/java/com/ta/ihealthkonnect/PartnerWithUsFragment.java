/*
 * Collects a partnership enquiry from a form and posts it to a web service. The host activity is
 * captured on attach, styles the action bar, and is expected to be a HomeScreen whose user
 * pre-fills name, email and mobile. Pressing submit copies the trimmed field values into the
 * string fields. validateAndSubmit then checks them in order and, only if every check passes and a
 * network is available, callWebAPI sends those same strings. A response with a true result clears
 * the form and pops the back stack; the server message is shown either way.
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
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import org.json.JSONObject;

public class PartnerWithUsFragment extends Fragment {
	/**
	 * Set in onAttach, which runs before onCreateView and onViewCreated, so those methods see the
	 * host activity; it also serves as the dialog context.
	 */
	private ActionBarActivity mAct;
	private EditText mNameEditText, mEmailEditText, mSpecialityEditText,
			mHospitalClinicEditText, mMobileNoEditText, mTellUsMoreEditText;
	private TextView mSubmitTextView;
	private Spinner mCitySpinner;
	/**
	 * Snapshot of the form taken at each submit press; validateAndSubmit and callWebAPI read
	 * these, not the views, so edits made after pressing submit are not sent.
	 */
	private String mNameString = "", mEmailString = "", mSpecialityString = "",
			mHospitalClinicString = "", mMobileNoString = "",
			mTellUsMoreString = "", mCityString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.sendScreenNameToGoogleAnalytics(getActivity(),
				"PartnerWithUs Screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.partner_with_us_layout,
				container, false);
		if (mAct != null) {
			mAct.getSupportActionBar().setTitle(R.string.title_partner_with_us);
			mAct.getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.btn_partner_solid));
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host is not an ActionBarActivity; it must be assigned
		// here for onCreateView to style the action bar.
		mAct = (ActionBarActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mNameEditText = (EditText) view
				.findViewById(R.id.partner_with_us_name_edittext);
		mEmailEditText = (EditText) view
				.findViewById(R.id.partner_with_us_email_edittext);
		mSpecialityEditText = (EditText) view
				.findViewById(R.id.partner_with_us_speciality_edittext);
		mHospitalClinicEditText = (EditText) view
				.findViewById(R.id.partner_with_us_hospital_edittext);
		mMobileNoEditText = (EditText) view
				.findViewById(R.id.partner_with_us_mobile_no_edittext);
		mTellUsMoreEditText = (EditText) view
				.findViewById(R.id.partner_with_us_tellMore_edittext);
		mCitySpinner = (Spinner) view
				.findViewById(R.id.partner_with_us_city_spinner);
		mSubmitTextView = (TextView) view
				.findViewById(R.id.partner_with_us_submit_textview);
		mSubmitTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNameString = mNameEditText.getText().toString().trim();
				mEmailString = mEmailEditText.getText().toString().trim();
				mSpecialityString = mSpecialityEditText.getText().toString()
						.trim();
				mHospitalClinicString = mHospitalClinicEditText.getText()
						.toString().trim();
				mMobileNoString = mMobileNoEditText.getText().toString().trim();
				mTellUsMoreString = mTellUsMoreEditText.getText().toString()
						.trim();
				// With no selection the spinner returns null, which becomes an empty city string
				// rather than a NullPointerException.
				Object selectedCity = mCitySpinner.getSelectedItem();
				mCityString = selectedCity != null ? selectedCity.toString()
						.trim() : "";

				validateAndSubmit();
			}
		});

		// Fill Name, Email, Phone.
		if (mAct != null) {
			// This cast requires the host to be a HomeScreen; a null user leaves the three fields
			// empty.
			User user = ((HomeScreen) mAct).getUser_2();
			if (user != null) {
				mNameEditText.setText(user.getName());
				mEmailEditText.setText(user.getEmail());
				mMobileNoEditText.setText(user.getContact());
			}
		}

		super.onViewCreated(view, savedInstanceState);
	}

	private void validateAndSubmit() {

		// The tell-us-more text is the only optional field, and spinner position 0 counts as no
		// city chosen. For example, an empty name alone triggers the mandatory-fields dialog, and
		// no further check runs.
		if (TextUtils.isEmpty(mNameString) || TextUtils.isEmpty(mEmailString)
				|| TextUtils.isEmpty(mSpecialityString)
				|| TextUtils.isEmpty(mHospitalClinicString)
				|| TextUtils.isEmpty(mMobileNoString)
				|| mCitySpinner.getSelectedItemPosition() == 0) {
			ValidatorHelper.showSimpleDialog(mAct, null,
					getString(R.string.V_MANDATORY_FIELDS));
		} else {
			if (ValidatorHelper.isEmailValid(mEmailString)) {
				// Checks are ordered mandatory, email, mobile length, then network, and each
				// failure shows only its own message; the dialogs for email and mobile receive
				// their field, the other messages have none.
				if (mMobileNoString.length() >= ValidatorHelper.MOBILE_NO_MIN_LENGTH) {
					if (Utility.isNetworkAvailable(getActivity())) {
						callWebAPI();
					} else {
						Utility.showToastMessage(getActivity(),
								getString(R.string.V_NO_INTERNET_CONNECTION),
								Toast.LENGTH_LONG);
					}
				} else {
					ValidatorHelper.showSimpleDialog(mAct, mMobileNoEditText,
							getString(R.string.V_INVALID_PREFIX) + " "
									+ getString(R.string.V_MOBILE));
				}
			} else {
				ValidatorHelper.showSimpleDialog(mAct, mEmailEditText,
						getString(R.string.V_INVALID_PREFIX) + " "
								+ getString(R.string.V_EMAIL));
			}
		}
	}

	private void resetFields() {
		mNameEditText.setText("");
		mEmailEditText.setText("");
		mHospitalClinicEditText.setText("");
		mSpecialityEditText.setText("");
		mMobileNoEditText.setText("");
		mTellUsMoreEditText.setText("");
		mCitySpinner.setSelection(0);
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

	protected void callWebAPI() {
		// The parameters are built from the snapshot strings when the request is created, so later
		// changes to the fields do not alter this request.
		RestRequest partnerRequest = new RestRequest(getActivity(),
				"https://api.partner-portal.example/webservices/partner-with-us.php",
				RestParamsHelper.getPartnerUsParams(mNameString, mEmailString,
						mSpecialityString, mHospitalClinicString,
						mMobileNoString, mTellUsMoreString, mCityString)) {

			@Override
			public void onResponse(String response) {
				// A null or empty response is ignored silently, with no dialog.
				if (response != null && !response.equals("")) {
					Log.e("api response...", response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// getString throws if "msg" is missing, so the general error is shown and
						// the back stack is not popped. optBoolean treats a missing "result" as false.
						String messageString = jsonObject.getString("msg");
						boolean status = jsonObject.optBoolean("result");
						// Only a successful submission clears the fields and leaves the screen; a
						// failed one keeps the entered data.
						if (status) {
							resetFields();
							getFragmentManager().popBackStack();
						}
						ValidatorHelper.showSimpleDialog(mAct, null,
								messageString);
					} catch (Exception e) {
						e.printStackTrace();
						ValidatorHelper.showSimpleDialog(mAct, null, mAct.getString(R.string.msg_some_error));
					}

				}
			}

			@Override
			public void onFailureResponse(String failureResponse) {
			}
		};
		// Both flags are set before execute, since the request is handed to the client at that
		// point.
		partnerRequest.shouldShowFailureResponse = true;
		partnerRequest.shouldShowProgressWheel = true;
		RestClient.execute(partnerRequest);
	}

}
