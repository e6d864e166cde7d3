/*
 * Reuses the document-name dialog layout, relabelled to ask for an e-mail address. OK trims the
 * text and passes it on only when it is non-empty and valid; Cancel only dismisses.
 */
package com.ta.ihealthkonnect;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

/**
 * Asks for the e-mail address a recommendation is sent from and hands a valid one to the
 * sender.
 */
public class EmailDialogFragment extends DialogFragment implements View.OnClickListener {

	public interface IEmailSender {
		void sendFrom(String sourceEmail);
	}

	private IEmailSender mSender;
	private EditText mEditEmail;

	public static EmailDialogFragment newInstance(boolean cancelable, IEmailSender sender) {
		EmailDialogFragment frag = new EmailDialogFragment();
		frag.setCancelable(cancelable);
		// The sender is kept in a field; newInstance must be used so that onClick has one to call.
		frag.mSender = sender;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_dialog_document_name, container, false);
		getDialog().setTitle(R.string.title_recommend_us);
		((TextView) rootView.findViewById(R.id.dialog_msg))
				.setText(getString(R.string.msg_enter_your_email));
		rootView.findViewById(R.id.upload_doc_ok_tv).setOnClickListener(this);
		rootView.findViewById(R.id.upload_doc_cancel_tv).setOnClickListener(this);
		mEditEmail = (EditText) rootView.findViewById(R.id.update_profile_3_dialog_name_edit);
		mEditEmail.setHint(getString(R.string.lbl_email));
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_doc_ok_tv:
			String email = mEditEmail.getText().toString().trim();
			// Empty and malformed addresses each get their own message, and the dialog stays open
			// with the text kept.
			if (TextUtils.isEmpty(email)) {
				ValidatorHelper.showSimpleDialog(getActivity(), mEditEmail,
						getString(R.string.V_EMPTY_FIELD_PREFIX) + " " + getString(R.string.V_EMAIL));
			} else if (!ValidatorHelper.isEmailValid(email)) {
				ValidatorHelper.showSimpleDialog(getActivity(), mEditEmail,
						getString(R.string.V_INVALID_PREFIX) + " " + getString(R.string.V_EMAIL));
			} else {
				// The keyboard is hidden and the dialog dismissed before the sender runs, so the
				// sender sees the dialog already closed.
				Utility.hideKeyboardForce(getActivity());
				dismiss();
				mSender.sendFrom(email);
			}
			break;
		case R.id.upload_doc_cancel_tv:
			dismiss();
			break;
		default:
			break;
		}
	}
}
