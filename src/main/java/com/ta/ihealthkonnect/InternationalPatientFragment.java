/*
 * Shows an international-patient enquiry form, fills it from the host screen's user, checks it and
 * posts it to a web service as name/value pairs. onAttach must run before the view is built,
 * because mAct drives the guest check, the action bar and the prefill. initViews, called from
 * onViewCreated, binds the widgets and listeners. An attachment reaches mDocUrl from a document
 * picker activity (request code 200, signed-in users) or from a photo picker dialog (guests).
 * validateAndSubmit gates callWebAPI, and a true "result" in the reply resets the form and pops
 * the fragment.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.ihealthkonnect.analytics.GoogleAnalyticsUtils;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.beans.UserDocument;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.FontsUtils;
import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import org.json.JSONObject;

public class InternationalPatientFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = InternationalPatientFragment.class.getSimpleName();

	/**
	 * Set in onAttach and null until then; onViewCreated also casts it to HomeScreen, so the host
	 * must be that class for the prefill to work.
	 */
	private ActionBarActivity mAct;
	private EditText mNameEditText, mEmailEditText, mCountryEditText,
			mAddressEditText, mMobileNoEditText,mTellUsMoreEditText,mReferralNameEditText,mQueryEditText,mSpecialityEditText;
	private Spinner mHearUsSpinner;
	
	private TextView mSubmitTextView,mUploadTextView,mReferralLabelTextView, mSpecialityLabelTextView,mTxtDocAttach;
	private CheckBox mChkOpinion,mChkEstimate;
	/**
	 * Empty means no attachment; callWebAPI sends a has-attachment flag based on this. It holds a
	 * server document URL after onActivityResult, a local file path after PhotoPick, and is
	 * cleared by resetFields.
	 */
	private String mDocUrl = "";
	/**
	 * Indexed by the spinner's selected position in callWebAPI, so it needs an entry for every
	 * spinner item; position 0 never gets here because validation rejects it.
	 */
	private String[] mSourceValues;
	private String mSpecialityRequired="";
	/**
	 * True when no auth token is stored; onClick uses it to choose between the stored-document
	 * picker and the photo picker.
	 */
	private boolean isGuestUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.sendScreenNameToGoogleAnalytics(getActivity(), "InternationalPatient Screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.international_patient_layout,container, false);

		// An empty stored "auth_token" marks a guest. This is read once per view creation, so
		// signing in while the screen is open does not change the upload path.
		isGuestUser = UtilitySharedPref.getSharedPrefStringData(mAct, "auth_token").equals("");
		
		FontsUtils.updateFonts(rootView.findViewById(R.id.root_international), null);
		// Loaded here, but only read at submit time to map the spinner position to the value sent.
		mSourceValues = getResources().getStringArray(R.array.array_source);
		if (mAct != null) {
			mAct.getSupportActionBar().setTitle(
					R.string.title_international_patients);
			mAct.getSupportActionBar()
					.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.btn_international));
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		initViews(view);

		if (mAct != null) {
			User user = ((HomeScreen) mAct).getUser_2();
			if (user != null) {
				mNameEditText.setText(user.getName());
				mEmailEditText.setText(user.getEmail());
				mMobileNoEditText.setText(user.getContact());
				mCountryEditText.setText(user.getCountry());
			}
		}
		
		// With arguments but no "spec" key, getString returns null and the speciality views keep
		// the layout's visibility; they are hidden only when there are no arguments at all.
		if (getArguments() != null) {
			mSpecialityRequired = getArguments().getString("spec");
			if (mSpecialityRequired != null) {
				mSpecialityEditText.setVisibility(View.VISIBLE);
				mSpecialityLabelTextView.setVisibility(View.VISIBLE);
				mSpecialityEditText.setText(mSpecialityRequired);
			}
		} else {
			mSpecialityEditText.setVisibility(View.GONE);
			mSpecialityLabelTextView.setVisibility(View.GONE);
		}

		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews(View view) {
		mNameEditText = (EditText) view
				.findViewById(R.id.international_patient_name_edittext);
		mEmailEditText = (EditText) view
				.findViewById(R.id.international_patient_email_edittext);
		mCountryEditText = (EditText) view
				.findViewById(R.id.international_patient_country_edittext);
		mAddressEditText = (EditText) view
				.findViewById(R.id.international_patient_address_edittext);
		mMobileNoEditText = (EditText) view
				.findViewById(R.id.international_patient_mobile_edittext);
		mTellUsMoreEditText = (EditText) view
				.findViewById(R.id.international_patient_tell_usMore_edittext);
		mReferralNameEditText = (EditText) view
				.findViewById(R.id.international_patient_referral_patient_edittext);
		mQueryEditText = (EditText) view
				.findViewById(R.id.international_patient_query_edittext);
		mSpecialityEditText = (EditText) view
				.findViewById(R.id.international_patient_speciality_required_edittext);
		
		mHearUsSpinner = (Spinner) view
				.findViewById(R.id.international_patient_howDidHear_spinner);
		mSubmitTextView = (TextView) view
				.findViewById(R.id.international_patient_submit_textview);
		mUploadTextView = (TextView) view
				.findViewById(R.id.international_patient_upload_report_textview);
		mReferralLabelTextView = (TextView) view
				.findViewById(R.id.international_patient_referral_name_label_tv);
		mSpecialityLabelTextView = (TextView) view
				.findViewById(R.id.international_patient_speciality_label);
		mTxtDocAttach = (TextView) view.findViewById(R.id.international_doc_attached_tv);
		
		mChkEstimate = (CheckBox) view.findViewById(R.id.need_estimate_checkbox);
		mChkOpinion = (CheckBox) view.findViewById(R.id.need_doctor_checkbox);
		
		// The two listeners keep at most one box checked: checking one unchecks the other.
		// Unchecking passes false and changes nothing, so the calls do not loop. Both boxes may be
		// left unchecked.
		mChkEstimate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mChkOpinion.setChecked(false);
				}
			}
		});
		
		mChkOpinion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mChkEstimate.setChecked(false);
				}
			}
		});
		

		mHearUsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the second item shows the referral field. validateAndSubmit then requires
				// it, because it tests isShown().
				if (position == 1) {
					mReferralNameEditText.setVisibility(View.VISIBLE);
					mReferralLabelTextView.setVisibility(View.VISIBLE);
				} else {
					mReferralNameEditText.setVisibility(View.GONE);
					mReferralLabelTextView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mSubmitTextView.setOnClickListener(this);
		mUploadTextView.setOnClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		mAct = (ActionBarActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.international_patient_upload_report_textview:
			// Signed-in users pick a stored document in ViewEditDocuments in "pick" mode, and the
			// result comes back through onActivityResult under code 200. Guests pick a photo
			// through the dialog instead.
			if (!isGuestUser) {
				Intent in = new Intent(getActivity(), ViewEditDocuments.class);
				in.putExtra("mode", "pick");
				startActivityForResult(in, 200);
			} else {
				openImageIntent();
			}

			break;
		case R.id.international_patient_submit_textview:
			Utility.hideKeyboardForce(mAct);
			
			validateAndSubmit();
			break;

		default:
			break;
		}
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

	private void openImageIntent() {
		PhotoPickerDialog photoPicker = new PhotoPickerDialog();
		photoPicker.show(getFragmentManager(), "Photo Picker");
		// The callback is attached after show(); PhotoPick only writes mDocUrl and does not update
		// mTxtDocAttach.
		photoPicker.setCallback(new PhotoPick());

	}

	/**
	 * Rules are checked in order: mandatory fields, then email format, then mobile length, and
	 * only the first failure is shown. Country and "tell us more" are optional. For example, a
	 * full form with the spinner left on item 0 gets the mandatory-fields dialog, not the email
	 * check.
	 */
	private void validateAndSubmit() {
		// if any mandatory field is empty, show a dialog to the user
		if (TextUtils.isEmpty(mNameEditText.getText().toString())
				|| TextUtils.isEmpty(mEmailEditText.getText().toString())
				|| TextUtils.isEmpty(mQueryEditText.getText().toString())
				|| TextUtils.isEmpty(mAddressEditText.getText().toString())
				|| TextUtils.isEmpty(mMobileNoEditText.getText().toString())
				|| mHearUsSpinner.getSelectedItemPosition() == 0
				|| (mReferralNameEditText.isShown() && TextUtils.isEmpty(mReferralNameEditText.getText().toString()))) {

			ValidatorHelper.showSimpleDialog(mAct, null,
					getString(R.string.V_MANDATORY_FIELDS));
		}else if(!ValidatorHelper.isEmailValid(mEmailEditText.getText().toString())){
			ValidatorHelper.showSimpleDialog(mAct, mEmailEditText, getString(R.string.V_INVALID_PREFIX)+" "+ getString(R.string.V_EMAIL));
		} else if (!(mMobileNoEditText.getText().toString().length() >= ValidatorHelper.MOBILE_NO_MIN_LENGTH)) {
			ValidatorHelper.showSimpleDialog(mAct, mMobileNoEditText, getString(R.string.V_INVALID_PREFIX)+" "+ getString(R.string.V_MOBILE));
		} else {
			// The request is only built when a network is reported; otherwise a toast is shown and
			// nothing is sent.
			if (Utility.isNetworkAvailable(getActivity()))
				callWebAPI();
			else
				Utility.showToastMessage(getActivity(),
						getString(R.string.V_NO_INTERNET_CONNECTION), 1);
		}
	}

	private void callWebAPI() {

		String url = "https://webservice.example/webservices/internationalpatient_or_domesticpatient.php";
		// The first flag is true for a guest and is recomputed here from the stored token. The
		// second flag is true when something is attached. Speciality and referral are sent only
		// while visible, else empty, and unlike the other fields they are not trimmed. The request
		// type is "estimate" when that box is checked, else "opinion" if that one is, else empty.
		RestRequest request = new RestRequest(getActivity(), url, 
				RestParamsHelper.getInternationalOrDoctorPatientParams(
						UtilitySharedPref.getSharedPrefStringData(mAct, "auth_token").equals(""), 
						!mDocUrl.equals(""), 
						mNameEditText.getText().toString().trim(), 
						mEmailEditText.getText().toString().trim(), 
						mMobileNoEditText.getText().toString().trim(), 
						mCountryEditText.getText().toString().trim(), 
						mAddressEditText.getText().toString().trim(), 
						mQueryEditText.getText().toString().trim(), 
						mSpecialityEditText.isShown() ? mSpecialityEditText.getText().toString() : "", 
						mTellUsMoreEditText.getText().toString().trim(), 
						mSourceValues[mHearUsSpinner.getSelectedItemPosition()], 
						"international-patient", 
						mChkEstimate.isChecked() ? "estimate" : (mChkOpinion.isChecked() ? "opinion" : ""), 
						mDocUrl, 
						mReferralNameEditText.isShown() ? mReferralNameEditText.getText().toString() : ""
						)
				)
		{
					
				@Override
				public void onResponse(String response) {
					// Empty or null responses are ignored silently. A response missing "msg"
					// throws, and the general error is shown.
					if (response != null && !response.equals("")) {
						Log.e("api response...", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String messageString = jsonObject.getString("msg");
							boolean status = jsonObject.optBoolean("result");
							// Fields are cleared and the screen popped only when "result" is true;
							// the server message is shown in both cases.
							if (status) {
								resetFields();
								getFragmentManager().popBackStack();
							}
							ValidatorHelper.showSimpleDialog(mAct, null, messageString);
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
		
		request.shouldShowFailureResponse = true;
		request.shouldShowProgressWheel = true;
		request.setmRequestDataType(RestRequest.RequestDataType.NAME_VALUE_PAIR);
		
		RestClient.execute(request);

	}

	/**
	 * Clears the visible inputs, the attachment and its label; the checkboxes, speciality and
	 * referral fields are not reset here.
	 */
	private void resetFields() {
		mNameEditText.setText("");
		mEmailEditText.setText("");
		mMobileNoEditText.setText("");
		mCountryEditText.setText("");
		mAddressEditText.setText("");
		mQueryEditText.setText("");
		mTellUsMoreEditText.setText("");
		mHearUsSpinner.setSelection(0);
		mDocUrl = "";
		mTxtDocAttach.setText("");
	}

	/**
	 * Receives the photo picker's result and keeps the file path, not the URI, as the attachment.
	 */
	private class PhotoPick implements PhotoPickerDialog.PhotoPickCallback {

		@Override
		public void onPhotoPicked(Uri uri, String path) {
			Lg.i(TAG, "onPhotoPicked - URI - " + uri.toString());
			mDocUrl = path;
			Toast.makeText(mAct,
					getString(R.string.MSG_DOCUMENT_ATTACHED_IN_FORM),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 200:
			// Only an OK result carrying a "doc" extra changes the attachment; a cancel leaves any
			// earlier mDocUrl in place.
			if (resultCode == Activity.RESULT_OK && data != null) {
				UserDocument doc = (UserDocument) data
						.getSerializableExtra("doc");
				if (doc != null) {
					mDocUrl = doc.getUrl();
					Toast.makeText(mAct,
							getString(R.string.MSG_DOCUMENT_ATTACHED_IN_FORM),
							Toast.LENGTH_SHORT).show();
					
					String msg = getString(R.string.lbl_ready_for_upload);
					// The label is the document name, a space, then the ready-for-upload string;
					// for a document named "scan.pdf" it starts with "scan.pdf ".
					mTxtDocAttach.setText(doc.get_name() + " " + msg);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
