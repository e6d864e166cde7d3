/*
 * Shows a form for recommending a doctor, with the user's and the doctor's contact details and
 * seven spinners, and posts it to a recommendation web service. The host activity is captured in
 * onAttach. The action bar is styled and the feedback value array loaded when the view is built,
 * and the fields are bound and prefilled from the host's user once the view exists. A tap on the
 * submit view runs validation, then a network check, then the request. A reply whose result is
 * true clears the form and pops the back stack, and the reply's msg text is shown in a dialog.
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

public class RecommendDoctorFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Host activity, set in onAttach before any view callback runs; it is used for the action bar,
	 * for HomeScreen's user and as the owner of every dialog.
	 */
	private ActionBarActivity mAct;
	/**
	 * Values sent for the six rating spinners, looked up by selected position, so this array must
	 * hold at least as many entries as each rating spinner has items; picking position 3, for
	 * example, sends mFeedbackValues[3] rather than the label shown.
	 */
	private String[] mFeedbackValues;
	
	private EditText mEditYourName,mEditYourEmail,mEditYourMobile,mEditDoctorName,mEditDoctorEmail,mEditDoctorMobile,
			mEditSpeciality,mEditHospital,mEditMore;
	private Spinner mSpinCity,mSpinDiagnostic,mSpinTreatment,mSpinCleanliness,
			mSpinStaffCourtesy,mSpinStaffEfficiency,mSpinFacility;
	private TextView mTxtSubmit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.sendScreenNameToGoogleAnalytics(getActivity(),
				"RecommendDoctor Screen");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.recommend_doctor_layout, container, false);
		
		// mAct is null only if the fragment was never attached, and then the action bar is left as
		// it is.
		if(mAct!=null){
			mAct.getSupportActionBar().setTitle(R.string.title_recommend_a_doctor);
			mAct.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_recommend_doctor_solid));
		}
		
		// callWebAPI reads this array, so it has to be loaded with the view, before the submit
		// view can be tapped.
		mFeedbackValues = getResources().getStringArray(R.array.array_feedback_values);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views must be bound before the prefill below writes into them.
		initViews(view);
		User user= null;
		if(mAct!=null){
			// The cast requires the host to be a HomeScreen; with no user, the three fields are
			// left untouched for the user to fill in.
			user = ((HomeScreen)mAct).getUser_2();
			if (user != null) {
				mEditYourName.setText(user.getName());
				mEditYourEmail.setText(user.getEmail());
				mEditYourMobile.setText(user.getContact());
			}
		}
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

	private void initViews(View v) {
		mEditYourName = (EditText) v
				.findViewById(R.id.recommend_doctor_your_name_edittext);
		mEditYourEmail = (EditText) v
				.findViewById(R.id.recommend_doctor_your_email_edittext);
		mEditYourMobile = (EditText) v
				.findViewById(R.id.recommend_doctor_your_mobile_edittext);
		mEditDoctorName = (EditText) v
				.findViewById(R.id.recommend_doctor_doctor_name_edittext);
		mEditDoctorEmail = (EditText) v
				.findViewById(R.id.recommend_doctor_doctor_email_edittext);
		mEditDoctorMobile = (EditText) v
				.findViewById(R.id.recommend_doctor_doctor_mobile_edittext);
		mEditSpeciality = (EditText) v
				.findViewById(R.id.recommend_doctor_speciality_edittext);
		mEditHospital = (EditText) v
				.findViewById(R.id.recommend_doctor_hospital_clinic_edittext);
		mEditMore = (EditText) v
				.findViewById(R.id.recommend_doctor_tell_more_edittext);
		
		mSpinCity = (Spinner) v.findViewById(R.id.recommend_doctor_city_spinner);
		mSpinDiagnostic = (Spinner) v.findViewById(R.id.recommend_doctor_diagnostic_spinner);
		mSpinTreatment = (Spinner) v.findViewById(R.id.recommend_doctor_treatment_spinner);
		mSpinCleanliness = (Spinner) v.findViewById(R.id.recommend_doctor_cleanliness_spinner);
		mSpinStaffCourtesy = (Spinner) v.findViewById(R.id.recommend_doctor_courtesy_spinner);
		mSpinStaffEfficiency = (Spinner) v.findViewById(R.id.recommend_doctor_efficiency_spinner);
		mSpinFacility = (Spinner) v.findViewById(R.id.recommend_doctor_facility_spinner);
		
		mTxtSubmit = (TextView) v.findViewById(R.id.recommend_doctor_submit_textview);
		// The fragment itself receives the click, which onClick dispatches by view id.
		mTxtSubmit.setOnClickListener(this);
	}
	
	/**
	 * Builds the request from the current form: text fields are trimmed, the city is sent as its
	 * displayed label, and each rating spinner is sent as the matching entry of mFeedbackValues.
	 * It is called here only after validateAndSubmit has passed every check.
	 */
	protected void callWebAPI() {
		RestRequest recommendDocRequest = new RestRequest(
				getActivity(), "https://backend.example/webservices/recommend-a-doc.php",
				RestParamsHelper.getRecommendDoctorParams(
						mEditYourName.getText().toString().trim(),
						mEditYourEmail.getText().toString().trim(),
						mEditDoctorName.getText().toString().trim(),
						mEditDoctorEmail.getText().toString().trim(),
						mEditDoctorMobile.getText().toString().trim(),
						mEditSpeciality.getText().toString().trim(),
						mEditHospital.getText().toString().trim(),
						mEditYourMobile.getText().toString().trim(),
						mSpinCity.getSelectedItem().toString(),
						mFeedbackValues[mSpinDiagnostic.getSelectedItemPosition()],
						mFeedbackValues[mSpinTreatment.getSelectedItemPosition()],
						mFeedbackValues[mSpinCleanliness.getSelectedItemPosition()],
						mFeedbackValues[mSpinStaffCourtesy.getSelectedItemPosition()],
						mFeedbackValues[mSpinStaffEfficiency.getSelectedItemPosition()],
						mFeedbackValues[mSpinFacility.getSelectedItemPosition()],
						mEditMore.getText().toString().trim())) {

			@Override
			public void onResponse(String response) {
				// A null or empty body is ignored with no dialog.
				if (response != null && !response.equals("")) {
					Log.e("api response...", response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// getString throws when "msg" is absent, which skips the pop and shows the
						// general error; a missing "result" reads as false.
						String messageString = jsonObject
								.getString("msg");
						boolean status = jsonObject
								.optBoolean("result");
						if (status == true) {
							// Fields are cleared and the screen left only on success, so a
							// rejected submission keeps its data.
							resetFields();
							getFragmentManager().popBackStack();
						}
						// Shown for both outcomes with the server's own message, and owned by the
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
		recommendDocRequest.shouldShowFailureResponse = true;
		recommendDocRequest.shouldShowProgressWheel =  true;
		RestClient.execute(recommendDocRequest);
	}
	
	/**
	 * Returns every text field to empty and every spinner to position 0, the placeholder that
	 * validateAndSubmit rejects, leaving the form in its unfilled state.
	 */
	private void resetFields(){
		mEditYourName.setText("");
		mEditYourEmail.setText("");
		mEditYourMobile.setText("");
		mEditDoctorName.setText("");
		mEditDoctorEmail.setText("");
		mEditDoctorMobile.setText("");
		mEditSpeciality.setText("");
		mEditHospital.setText("");
		mEditMore.setText("");
		mSpinCity.setSelection(0);
		mSpinDiagnostic.setSelection(0);
		mSpinTreatment.setSelection(0);
		mSpinCleanliness.setSelection(0);
		mSpinStaffCourtesy.setSelection(0);
		mSpinStaffEfficiency.setSelection(0);
		mSpinFacility.setSelection(0);
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so only one dialog appears.
	 * Mandatory text fields and non-placeholder spinners come first, then the doctor's email
	 * format, then the doctor's mobile length, and only then network availability. The user's own
	 * email and mobile are not checked here.
	 */
	private void validateAndSubmit() {
		if (TextUtils.isEmpty(mEditYourName.getText().toString())
				|| TextUtils.isEmpty(mEditDoctorName.getText().toString())
				|| TextUtils.isEmpty(mEditDoctorEmail.getText().toString())
				|| TextUtils.isEmpty(mEditDoctorMobile.getText().toString())
				|| TextUtils.isEmpty(mEditSpeciality.getText().toString())
				|| TextUtils.isEmpty(mEditHospital.getText().toString())
				|| mSpinCity.getSelectedItemPosition()==0
				|| mSpinDiagnostic.getSelectedItemPosition()==0
				|| mSpinTreatment.getSelectedItemPosition()==0
				|| mSpinCleanliness.getSelectedItemPosition()==0
				|| mSpinStaffCourtesy.getSelectedItemPosition()==0
				|| mSpinStaffEfficiency.getSelectedItemPosition()==0
				|| mSpinFacility.getSelectedItemPosition()==0) {
			ValidatorHelper.showSimpleDialog(mAct, null,
					getString(R.string.V_MANDATORY_FIELDS));
		}else if (!(ValidatorHelper.isEmailValid(mEditDoctorEmail.getText()
				.toString()))) {
			ValidatorHelper.showSimpleDialog(mAct, mEditDoctorEmail,
					getString(R.string.V_INVALID_PREFIX) + " " +getString(R.string.V_EMAIL));
		}else if (!(mEditDoctorMobile.getText().toString().length() >= ValidatorHelper.MOBILE_NO_MIN_LENGTH)) {
			ValidatorHelper.showSimpleDialog(mAct, mEditDoctorMobile,
					getString(R.string.V_INVALID_PREFIX) + " " +getString(R.string.V_MOBILE));
		}else{
			if(Utility.isNetworkAvailable(getActivity())){
				callWebAPI();
			}else{
				// Without a connection nothing is sent and the form keeps its contents.
				Utility.showToastMessage(getActivity(),
						getString(R.string.V_NO_INTERNET_CONNECTION),
						Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires an ActionBarActivity host, which the getSupportActionBar calls in
		// onCreateView depend on.
		mAct = (ActionBarActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// Only the submit view registers this listener; any other id falls through and is ignored.
		switch (v.getId()) {
		case R.id.recommend_doctor_submit_textview:
			validateAndSubmit();
			break;
		default:
			break;
		}
	}
}
