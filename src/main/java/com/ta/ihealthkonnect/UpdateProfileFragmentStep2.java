/*
 * Copies height, weight, their units and the blood group into the host UpdateProfile's shared
 * user, then asks the host for the next step. onAttach registers this fragment as the host's
 * current step, and the host then calls onUserContinued or onUserSkipped on it. Skipping leaves
 * the profile flow for HomeScreen.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Second profile step: height and weight with their units, and the blood group.
 */
public class UpdateProfileFragmentStep2 extends Fragment implements UpdateProfile.OnUserAction {

	private UpdateProfile mAct;
	private EditText mEditHeight, mEditWeight;
	private Spinner mSpinHeightUnit, mSpinWeightUnit, mSpinBloodGroup;

	public static UpdateProfileFragmentStep2 newInstance() {
		return new UpdateProfileFragmentStep2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_update_profile_step2, container, false);
		mEditHeight = (EditText) rootView.findViewById(R.id.update_profile_2_height_edit);
		mEditWeight = (EditText) rootView.findViewById(R.id.update_profile_2_weight_edit);
		mSpinHeightUnit = (Spinner) rootView.findViewById(R.id.update_profile_2_height_unit_spinner);
		mSpinWeightUnit = (Spinner) rootView.findViewById(R.id.update_profile_2_weight_unit_spinner);
		mSpinBloodGroup = (Spinner) rootView.findViewById(R.id.update_profile_2_blood_group_spinner);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be UpdateProfile; any other activity throws
		// ClassCastException.
		mAct = (UpdateProfile) activity;
		mAct.updateCurrentFragmentInstance(this);
		super.onAttach(activity);
	}

	@Override
	public void onUserContinued(int step) {
		// Height and weight are stored as trimmed text with no validation, so empty values pass.
		mAct.mUser.setHeight(mEditHeight.getText().toString().trim());
		mAct.mUser.setHeight_unit(mSpinHeightUnit.getSelectedItem().toString());
		mAct.mUser.setWeight(mEditWeight.getText().toString().trim());
		mAct.mUser.setWeight_unit(mSpinWeightUnit.getSelectedItem().toString());
		// Position 0 is the "select" placeholder, i.e. no blood group given.
		mAct.mUser.setBlood_group(mSpinBloodGroup.getSelectedItemPosition() == 0 ? ""
				: mSpinBloodGroup.getSelectedItem().toString());
		mAct.next();
	}

	@Override
	public void onUserSkipped(int step) {
		// Nothing from this step is written to the user before leaving. finish runs first, so Back
		// from HomeScreen does not return to the profile.
		getActivity().finish();
		startActivity(new Intent(getActivity(), HomeScreen.class));
	}
}
