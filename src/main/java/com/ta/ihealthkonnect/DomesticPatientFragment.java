/*
 * Runs an enquiry form for a domestic patient and posts it to the server. onAttach keeps the host
 * activity. onCreateView decides guest mode from an empty stored auth token and loads the source
 * values array. onViewCreated binds the views, pre-fills contact fields from the HomeScreen user,
 * and shows the speciality field when a "spec" argument is passed. An attachment comes from the
 * ViewEditDocuments picker for signed-in users (result code 200) or from PhotoPickerDialog for
 * guests; either way it lands in mDocUrl. On submit, validateAndSubmit checks the fields, then
 * callWebAPI posts them through RestClient; on server success it clears the form and pops the
 * fragment off the back stack.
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

public class DomesticPatientFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "DomesticPatientFragment";

    private ActionBarActivity mAct;
    private EditText mNameEditText;
    private EditText mCountryEditText;
    private EditText mEmailEditText;
    private EditText mMobileNoEditText;
    private EditText mAddressEditText;
    private EditText mQueryEditText;
    private EditText mSpecialityEditText;
    private EditText mTellUsMoreEditText;
    private EditText mReferralNameEditText;
    private Spinner mHearUsSpinner;
    private TextView mSubmitTextView;
    private TextView mUploadTextView;
    private TextView mSpecialityLabelTextView;
    private TextView mReferralLabelTextView;
    private TextView mTxtDocAttach;
    private CheckBox mChkEstimate;
    private CheckBox mChkOpinion;


    /**
     * An empty string means nothing is attached. Otherwise it holds either a stored document URL
     * from onActivityResult or a local file path from the photo picker, and callWebAPI sends both
     * the value and a has-attachment flag derived from it.
     */
    private String mDocUrl = "";
    /**
     * Indexed directly by the spinner's selected position in callWebAPI, so this array must match
     * the spinner entries in order and length.
     */
    private String[] mSourceValues;
    private String mSpecialityRequired = "";
    /**
     * True when the stored auth token is empty; it decides which attachment flow the upload button
     * opens.
     */
    private boolean isGuestUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsUtils.sendScreenNameToGoogleAnalytics(
                getActivity(), "DomesticPatient Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.domestic_patient_layout, container, false);
        isGuestUser = UtilitySharedPref.getSharedPrefStringData(mAct, "auth_token").equals("");
        FontsUtils.updateFonts(rootView.findViewById(R.id.root_domestic), null);
        if (mAct != null) {

            // The source values are loaded only when a host is present; callWebAPI indexes them
            // later and relies on this having run.
            mSourceValues = getResources().getStringArray(R.array.array_source);
            mAct.getSupportActionBar().setTitle(R.string.title_domestic_patients);
            mAct.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_domestic));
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

        initViews(view);

        if (mAct != null) {

            // The host must be a HomeScreen or this cast throws. A null user leaves the fields
            // empty for the user to type.
            User user = ((HomeScreen) mAct).getUser_2();
            if (user != null) {
                mNameEditText.setText(user.getName());
                mEmailEditText.setText(user.getEmail());
                mMobileNoEditText.setText(user.getContact());
                mCountryEditText.setText(user.getCountry());

            }
        }

        // With arguments but no "spec" key, neither branch changes visibility, so the speciality
        // field keeps whatever visibility the layout gives it.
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

    private void initViews(View view) {
        mNameEditText = (EditText) view.findViewById(R.id.domestic_patient_name_edittext);
        mEmailEditText = (EditText) view.findViewById(R.id.domestic_patient_email_edittext);
        mCountryEditText = (EditText) view.findViewById(R.id.domestic_patient_country_edittext);
        mAddressEditText = (EditText) view.findViewById(R.id.domestic_patient_address_edittext);
        mMobileNoEditText = (EditText) view.findViewById(R.id.domestic_patient_mobile_edittext);
        mTellUsMoreEditText = (EditText) view.findViewById(R.id.domestic_patient_tell_usMore_edittext);
        mReferralNameEditText = (EditText) view.findViewById(R.id.domestic_patient_referral_patient_edittext);
        mQueryEditText = (EditText) view.findViewById(R.id.domestic_patient_query_edittext);
        mSpecialityEditText = (EditText) view.findViewById(R.id.domestic_patient_speciality_required_edittext);
        mHearUsSpinner = (Spinner) view.findViewById(R.id.domestic_patient_howDidHear_spinner);
        mSubmitTextView = (TextView) view.findViewById(R.id.domestic_patient_submit_textview);
        mUploadTextView = (TextView) view.findViewById(R.id.domestic_patient_upload_report_textview);
        mReferralLabelTextView = (TextView) view.findViewById(R.id.domestic_patient_referral_name_label_tv);
        mSpecialityLabelTextView = (TextView) view.findViewById(R.id.domestic_patient_speciality_label);


        mChkEstimate = (CheckBox) view.findViewById(R.id.need_estimate_checkbox);
        mChkOpinion = (CheckBox) view.findViewById(R.id.need_doctor_checkbox);
        mTxtDocAttach = (TextView) view.findViewById(R.id.domestic_doc_attached_tv);

        // Clearing the other box fires its listener with isChecked false, which does nothing, so
        // the two listeners never loop. At most one box stays checked, and unchecking a box leaves
        // the other alone.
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


        // Only position 1 reveals the referral name field and its label. Because validation and
        // submit test isShown(), a hidden referral field is neither required nor sent.
        mHearUsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.domestic_patient_upload_report_textview:

                // Signed-in users pick from their stored documents; guests choose a photo instead.
                if (!isGuestUser) {
                    Intent in = new Intent(getActivity(), ViewEditDocuments.class);
                    in.putExtra("mode", "pick");
                    // Request code 200 is matched in onActivityResult, which reads the picked
                    // document.
                    startActivityForResult(in, 200);
                } else {
                    openImageIntent();
                }

                break;
            case R.id.domestic_patient_submit_textview:
                Utility.hideKeyboardForce(mAct);
                validateAndSubmit();
                break;
            default:
                break;
        }
    }

    private void openImageIntent() {

        PhotoPickerDialog photoPicker = new PhotoPickerDialog();
        photoPicker.show(getFragmentManager(), "Photo Picker");
        photoPicker.setCallback(new PhotoPick());

    }

    private class PhotoPick implements PhotoPickerDialog.PhotoPickCallback {

        @Override
        public void onPhotoPicked(Uri uri, String mImgAbsoluteFilePath) {
            Lg.i(TAG, "onPhotoPicked - URI - " + uri.toString());

            // Keeps the absolute file path, not the URI. This path only shows a toast and does not
            // fill mTxtDocAttach, unlike the stored-document path.
            mDocUrl = mImgAbsoluteFilePath;
            Toast.makeText(mAct, getString(R.string.MSG_DOCUMENT_ATTACHED_IN_FORM), Toast.LENGTH_SHORT).show();
        }
    }

    private void validateAndSubmit() {
        // Name, email, query, address and mobile are required, spinner position 0 counts as no
        // choice, and the referral name is required only while shown. Country, speciality and
        // tell-us-more may be left empty.
        if (TextUtils.isEmpty(mNameEditText.getText().toString())
                || TextUtils.isEmpty(mEmailEditText.getText().toString())
                || TextUtils.isEmpty(mQueryEditText.getText().toString())
                || TextUtils.isEmpty(mAddressEditText.getText().toString())
                || TextUtils.isEmpty(mMobileNoEditText.getText().toString())
                || mHearUsSpinner.getSelectedItemPosition() == 0
                || (mReferralNameEditText.isShown() && TextUtils.isEmpty(mReferralNameEditText.getText().toString()))
                ) {
            ValidatorHelper.showSimpleDialog(mAct, null, getString(R.string.V_MANDATORY_FIELDS));

            return;
        }

        // Checks run in order, and the first failure shows one dialog and stops, so only one
        // problem is reported per tap.
        if (!ValidatorHelper.isEmailValid(mEmailEditText.getText().toString())) {
            ValidatorHelper.showSimpleDialog(mAct, mEmailEditText, getString(R.string.V_INVALID_PREFIX) + " " + getString(R.string.V_EMAIL));

            return;
        }

        // Only the length is checked here, so a long enough entry passes whatever characters it
        // holds.
        if (mMobileNoEditText.getText().toString().length() < ValidatorHelper.MOBILE_NO_MIN_LENGTH) {
            ValidatorHelper.showSimpleDialog(mAct, mMobileNoEditText, getString(R.string.V_INVALID_PREFIX) + " " + getString(R.string.V_MOBILE));
            return;
        }

        // Without a network the form is kept as is and only a toast is shown; nothing is queued.
        if (Utility.isNetworkAvailable(getActivity())) {
            callWebAPI();
        } else {
            Utility.showToastMessage(getActivity(), getString(R.string.V_NO_INTERNET_CONNECTION), Toast.LENGTH_LONG);
        }

    }

    private void callWebAPI() {

        // Guest status is worked out again from the token at submit time. The has-attachment flag
        // is true whenever mDocUrl is non-empty. Speciality and referral are sent only while
        // visible, and untrimmed. The source is looked up by spinner position. The request type is
        // "estimate" if that box is checked, else "opinion" if that one is, else empty.
        RestRequest patientRequest = new RestRequest(getActivity(),
                "https://api.example/webservices/internationalpatient_or_domesticpatient.php",
                RestParamsHelper.getInternationalOrDoctorPatientParams(
                        UtilitySharedPref.getSharedPrefStringData(mAct, "auth_token").equals(""),
                        !mDocUrl.equals(""), mNameEditText.getText().toString().trim(),
                        mEmailEditText.getText().toString().trim(),
                        mMobileNoEditText.getText().toString().trim(),
                        mCountryEditText.getText().toString().trim(),
                        mAddressEditText.getText().toString().trim(),
                        mQueryEditText.getText().toString().trim(),
                        mSpecialityEditText.isShown() ? mSpecialityEditText.getText().toString() : "",
                        mTellUsMoreEditText.getText().toString().trim(),
                        mSourceValues[mHearUsSpinner.getSelectedItemPosition()], "domestic-patient",
                        mChkEstimate.isChecked() ? "estimate" : (mChkOpinion.isChecked() ? "opinion" : ""), mDocUrl,
                        mReferralNameEditText.isShown()? mReferralNameEditText.getText().toString() : ""
                )) {

            @Override
            public void onResponse(String response) {

                // A null or empty response is skipped without any message to the user.
                if (response != null && !response.equals("")) {
                    Log.e("api response...", response);
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when "msg" is absent, so the screen stays and the
                        // general error is shown; a missing "result" reads as false.
                        String messageString = jsonObject.getString("msg");
                        boolean status = jsonObject.optBoolean("result");
                        // The screen is popped only when the server reports success; the server
                        // message is always shown after.
                        if (status) {
                            // Fields are reset before the pop, and the dialog after it still uses
                            // mAct, so the message appears on the screen the user returns to.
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

        patientRequest.shouldShowFailureResponse = true;
        patientRequest.shouldShowProgressWheel = true;
        patientRequest.setmRequestDataType(RestRequest.RequestDataType.NAME_VALUE_PAIR);
        RestClient.execute(patientRequest);
    }

    /**
     * Clears the main fields, the spinner and the attachment. It leaves speciality, referral name
     * and both checkboxes untouched.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200: // document picked to attach to the form
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The picker returns a serialized UserDocument under "doc". Its URL
                        // becomes the attachment, and its name plus the ready-for-upload label is
                        // shown under the form.
                        UserDocument doc_to_attach = (UserDocument) data.getSerializableExtra("doc");
                        if (doc_to_attach != null) {
                            mDocUrl = doc_to_attach.getUrl();
                            Toast.makeText(mAct, getString(R.string.MSG_DOCUMENT_ATTACHED_IN_FORM), Toast.LENGTH_SHORT).show();
                            String msg = getString(R.string.lbl_ready_for_upload);
                            mTxtDocAttach.setText(doc_to_attach.get_name() + " " + msg);
                        }
                    }

                }
                break;

        }

        // Other request codes fall through to the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
