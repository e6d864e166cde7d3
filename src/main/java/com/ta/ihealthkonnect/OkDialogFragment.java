/*
 * A reusable dialog that shows one message under a fixed title with a single OK button.
 * newInstance packs the message and a pop flag into the fragment arguments. onCreateView reads
 * them back, so shouldPop reflects the flag only once the view exists. Pressing OK optionally pops
 * the host fragment manager's back stack and then dismisses.
 */
package com.ta.ihealthkonnect;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * OkDialogFragment.java
 * 
 *         <p>
 *         <b>Description-</b>This is the OkDialogFragment class used as a
 *         common ok dialog.
 */

public class OkDialogFragment extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Stays false when no arguments were supplied, so OK then only dismisses.
	 */
	boolean shouldPop = false;

	/**
	 * The platform recreates the fragment through this empty constructor, which is why the message
	 * and flag travel in the arguments.
	 */
	public OkDialogFragment() {
	}

	/**
	 * Creates the dialog with the given message and whether the parent
	 * fragment should be popped when ok is pressed.
	 */
	public static OkDialogFragment newInstance(String message,
			boolean popParentFragment) {
		OkDialogFragment frag = new OkDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		bundle.putBoolean("pop", popParentFragment);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_ok_dialog, container,
				false);

		getDialog().setTitle(R.string.lbl_sorry);

		rootView.findViewById(R.id.ok_dialog_ok_tv).setOnClickListener(this);
		TextView mTxtMsg = ((TextView) rootView
				.findViewById(R.id.ok_dialog_msg_tv));

		Bundle bundle = getArguments();
		if (bundle != null) {
			String message = bundle.getString("message");
			shouldPop = bundle.getBoolean("pop");
			mTxtMsg.setText(message);
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_dialog_ok_tv:
			if (shouldPop) {
				// The back stack is popped before the dialog dismisses itself.
				getFragmentManager().popBackStack();
			}
			dismiss();
			break;

		default:
			break;
		}
	}

}
