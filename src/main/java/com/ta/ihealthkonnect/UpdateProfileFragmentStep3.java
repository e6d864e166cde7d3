/*
 * Prefills the e-mail from the local user table and checks the optional e-mail and contact. It
 * then copies the note, contact, e-mail and the stored user_id into the host UpdateProfile's
 * shared user and passes that user to RCUtils.saveProfile together with the host. The host
 * registration in onAttach works as in the earlier profile step.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ta.ihealthkonnect.db.UserTableAdapter;
import com.ta.ihealthkonnect.rest.RCUtils;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

/**
 * Last profile step: a note, the contact number and the e-mail; Continue saves the whole profile
 * for the signed-in user.
 */
public class UpdateProfileFragmentStep3 extends Fragment implements UpdateProfile.OnUserAction {

	private UpdateProfile mAct;
	private EditText mEditNote, mEditContact, mEditEmail;

	public static UpdateProfileFragmentStep3 newInstance() {
		return new UpdateProfileFragmentStep3();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_update_profile_step3, container, false);
		mEditNote = (EditText) rootView.findViewById(R.id.update_profile_3_note_edit);
		mEditContact = (EditText) rootView.findViewById(R.id.update_profile_3_contact_edit);
		mEditEmail = (EditText) rootView.findViewById(R.id.update_profile_3_email_edit);
		// storedEmail reads mAct, which onAttach sets before onCreateView runs.
		mEditEmail.setText(storedEmail());
		return rootView;
	}

	/** The e-mail kept for the signed-in user, if any. */
	private String storedEmail() {
		UserTableAdapter userDb = new UserTableAdapter(mAct);
		userDb.openReadable();
		Cursor cur = userDb.getLeastInfoUser(UtilitySharedPref.getSharedPrefStringData(mAct, "user_id"));
		// Column 1 of getLeastInfoUser is the e-mail, the same column HomeScreen.getUser_2 reads.
		// With no row or a null column the field starts empty.
		String email = cur.moveToFirst() && !cur.isNull(1) ? cur.getString(1) : "";
		cur.close();
		userDb.close();
		return email;
	}

	@Override
	public void onAttach(Activity activity) {
		mAct = (UpdateProfile) activity;
		mAct.updateCurrentFragmentInstance(this);
		super.onAttach(activity);
	}

	@Override
	public void onUserContinued(int step) {
		String contact = mEditContact.getText().toString().trim();
		String email = mEditEmail.getText().toString().trim();
		// Both fields are optional: an empty e-mail or contact passes, and only a non-empty one is
		// checked. The e-mail is checked first, so at most one message shows per tap.
		if (!email.equals("") && !ValidatorHelper.isEmailValid(email)) {
			ValidatorHelper.showSimpleDialog(mAct, mEditEmail,
					getString(R.string.V_INVALID_PREFIX) + " " + getString(R.string.V_EMAIL));
		} else if (!contact.equals("") && contact.length() < ValidatorHelper.MOBILE_NO_MIN_LENGTH) {
			ValidatorHelper.showSimpleDialog(mAct, mEditContact,
					getString(R.string.V_INVALID_PREFIX) + " " + getString(R.string.V_MOBILE));
		} else {
			mAct.mUser.setAdditional_note(mEditNote.getText().toString().trim());
			mAct.mUser.setContact(contact);
			mAct.mUser.setEmail(email);
			mAct.mUser.setUser_id(UtilitySharedPref.getSharedPrefStringData(mAct, "user_id"));
			// Nothing else happens here after saving; what follows is up to saveProfile and the
			// host passed to it.
			RCUtils.saveProfile(mAct, mAct.mUser, mAct);
		}
	}

	@Override
	public void onUserSkipped(int step) {
		// Skipping writes none of this step's fields to the user and leaves the profile flow for
		// HomeScreen.
		getActivity().finish();
		startActivity(new Intent(getActivity(), HomeScreen.class));
	}
}
