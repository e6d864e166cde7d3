/*
 * First profile step: it collects name, country, gender, date of birth and a photo, and copies
 * them into the host activity's mUser. On attach it registers with the host, so Continue and Skip
 * reach its handlers. Continue requires a name before calling the host's next(). The date picker
 * dialog reads and writes this fragment's date fields through its target fragment. The photo
 * picker callback loads a thumbnail into the host's bitmap and records a local thumbnail path as
 * the profile picture.
 */
package com.ta.ihealthkonnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import java.util.Calendar;

public class UpdateProfileFragmentStep1 extends Fragment implements UpdateProfile.OnUserAction, View.OnClickListener{

	private EditText mEditName, mEditCountry;
	private static final String TAG = "UpdateProfileFragmentStep1";
	private TextView mTextDateOfBirth;
	private RadioGroup mRGGender;
	private RadioButton mRadioMale,mRadioFemale;
	private UpdateProfile mAct;
	private ImageView mImgUser,mImgUserAdd;
	/**
	 * Millis of the last accepted birth date; 0 means none has been accepted.
	 */
	private long mDobSelected = 0;
	/**
	 * cal is reused for every picked date, and today is fixed when the fragment is created; both
	 * keep that creation time of day.
	 */
	private Calendar cal = Calendar.getInstance();
	private Calendar today = Calendar.getInstance();
	/**
	 * Set when the date field is tapped and cleared when a date is rejected; onDateSet ignores
	 * picks while it is false.
	 */
	private boolean isDOBSelected = false;
	private Uri outputFileUri,thumbUri;
	private long image_id = 0;
	
	
	public static UpdateProfileFragmentStep1 newInstance(){
		UpdateProfileFragmentStep1 frag = new UpdateProfileFragmentStep1();
		return frag;
	}
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After recreation a restored date picker still finds the date state it works with.
		if(savedInstanceState != null){
			isDOBSelected = savedInstanceState.getBoolean("dob_selected");
			mDobSelected = savedInstanceState.getLong("dob");
		}
		View rootView = inflater.inflate(R.layout.fragment_update_profile_step1, container, false);
		return rootView;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}

	
	
	private void initView(View v){
		mImgUser = (ImageView) v.findViewById(R.id.update_profile_1_user_iv);
		mImgUserAdd = (ImageView) v.findViewById(R.id.update_profile_1_user_plus_iv);
		mEditName = (EditText) v.findViewById(R.id.update_profile_1_name_edit);
		mEditCountry = (EditText) v.findViewById(R.id.update_profile_1_country_edit);
		mTextDateOfBirth = (TextView) v.findViewById(R.id.update_profile_1_dob_tv);
		mRGGender = (RadioGroup) v.findViewById(R.id.update_profile_1_radiogroup);
		mRadioMale = (RadioButton) v.findViewById(R.id.update_profile_1_male_radio);
		mRadioFemale = (RadioButton) v.findViewById(R.id.update_profile_1_female_radio);
		
		mImgUser.setOnClickListener(this);
		mTextDateOfBirth.setOnClickListener(this);
		mImgUserAdd.setOnClickListener(this);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("dob_selected", isDOBSelected);
		outState.putLong("dob", mDobSelected);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be UpdateProfile; any other activity throws
		// ClassCastException here.
		mAct = (UpdateProfile) activity;
		mAct.updateCurrentFragmentInstance(UpdateProfileFragmentStep1.this);
		super.onAttach(activity);
	}
	
	@Override
	public void onUserContinued(int step) {
		// Name is required, and input made only of spaces counts as empty.
		if(mEditName.getText() != null && !mEditName.getText().toString().trim().equals("")){
			mAct.mUser.setName(mEditName.getText().toString().trim());
			mAct.mUser.setCountry(mEditCountry.getText().toString().trim());
			// When neither radio button is checked, the gender already in mUser is left as it was.
			if(mRadioMale.isChecked()){
				mAct.mUser.setGender("male");
			}else if(mRadioFemale.isChecked()){
				mAct.mUser.setGender("female");
			}
			mAct.next();
		}else{
			ValidatorHelper.showSimpleDialog(mAct, mEditName, getString(R.string.V_EMPTY_FIELD_PREFIX)+" "+getString(R.string.V_NAME));
		}
		
	}

	@Override
	public void onUserSkipped(int step) {
		// Skipping leaves the flow without storing anything entered on this step.
		getActivity().finish();
		startActivity(new Intent(getActivity(), HomeScreen.class));
	}
	
	
	
	/**
	 * Date picker dialog fragment. It is static so that the framework can make it again after
	 * recreation; it works on the step it targets.
	 */
	@SuppressLint("NewApi")
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				// The picker opens on the last accepted date, or on today if none has been
				// accepted.
				UpdateProfileFragmentStep1 step = (UpdateProfileFragmentStep1) getTargetFragment();
				// Use the previously selected date, or the current date, as the default date in the picker
				Calendar Cal = Calendar.getInstance();
				if(step.isDOBSelected && step.mDobSelected != 0){
					Cal.setTimeInMillis(step.mDobSelected);
				}
				int yy = Cal.get(Calendar.YEAR);
				int mm = Cal.get(Calendar.MONTH);
				int dd = Cal.get(Calendar.DAY_OF_MONTH);
				// Create a new instance of DatePickerDialog and return it
				return new DatePickerDialog(getActivity(), this, yy, mm, dd);
			}
			
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				UpdateProfileFragmentStep1 step = (UpdateProfileFragmentStep1) getTargetFragment();
				if(step.isDOBSelected){
					// Only year, month and day change, so cal keeps its creation time of day.
					// Because that matches today's, picking today gives equal millis and is
					// rejected; yesterday passes.
					step.cal.set(Calendar.MONTH, monthOfYear);
					step.cal.set(Calendar.YEAR, year);
					step.cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					if(step.cal.getTimeInMillis() >= step.today.getTimeInMillis()){
						step.isDOBSelected = false;
						ValidatorHelper.showSimpleDialog(step.mAct, null, getString(R.string.V_INVALID_DATE));
					}else{
						step.mDobSelected = step.cal.getTimeInMillis();
						// The picker's month is zero-based, and the string has no zero padding:
						// year 1990, monthOfYear 0, day 5 is stored as "1990-1-5".
						step.mAct.mUser.setDate_of_birth(String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth));
						step.mTextDateOfBirth.setText(step.mAct.mUser.getDate_of_birth());
					}
					
				}
			}
			
	}
	
	/** Show date picker dialogue */
	@SuppressLint("NewApi")
	public void selectDate() {
		DialogFragment newFragment = new SelectDateFragment();
		// The target link is how SelectDateFragment finds this step again to read and update its
		// date fields.
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getActivity().getFragmentManager(), "DatePicker");
	}
	
	/** Open photo picker dialog to select profile image. */
	private void openImageIntent() {
		PhotoPickerDialog photoPicker = new PhotoPickerDialog();
		// The picker is told not to compress, and the callback is attached after show().
		photoPicker.setCompress(false);
		photoPicker.show(getFragmentManager(), "Photo Picker");
		photoPicker.setCallback(new PhotoPick());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_profile_1_dob_tv:
			isDOBSelected = true;
			selectDate();
			break;
		case R.id.update_profile_1_user_iv:
			openImageIntent();
			break;
		case R.id.update_profile_1_user_plus_iv:
			openImageIntent();
			break;
		}
	}
	
	private class PhotoPick implements PhotoPickerDialog.PhotoPickCallback {

		@Override
		public void onPhotoPicked(Uri uri, String path) {
			Lg.i(TAG, "onPhotoPicked - URI - " + uri.toString());
			// Takes the numeric id from the last path segment of the picked content URI; this
			// fails with NumberFormatException if that segment is not a number.
			image_id = ContentUris.parseId(uri);
			Lg.i(TAG, "onPhotoPicked - ImageId - " + image_id);
			// Asks MediaStore for the MINI_KIND thumbnail of that image id; a null result leaves
			// the current picture and profile URL untouched.
			mAct.bitmap = MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), image_id,
					MediaStore.Images.Thumbnails.MINI_KIND, (BitmapFactory.Options) null);
			
			thumbUri = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, uri.getLastPathSegment());
			Lg.e(TAG, "Thumb Uri - " + thumbUri.toString());
			// The view update and profile URL are posted to the UI thread, whatever thread
			// delivers the callback.
			mAct.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mAct.bitmap != null ){
						mImgUser.setImageBitmap(mAct.bitmap);
						mAct.mUser.setProfile_pic_url(Utility.getThumbnailPathForLocalFile(mAct, image_id));
					}
				}
			});
			
		}
		
	}
	
	
	
}
