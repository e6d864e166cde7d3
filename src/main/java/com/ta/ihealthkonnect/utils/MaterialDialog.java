/*
 * Builds an AlertDialog through chained setters and attaches the caller's button listeners only in
 * show(), once the dialog's buttons exist. The setters must be called before show. dismiss before
 * show does nothing.
 */
package com.ta.ihealthkonnect.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Fluent message dialog. The button listeners get the button view, and the dialog stays open
 * until the caller dismisses it.
 */
public class MaterialDialog {

	private AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;
	private View.OnClickListener mPositiveListener, mNegativeListener;

	public MaterialDialog(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public MaterialDialog setTitle(String title) {
		mBuilder.setTitle(title);
		return this;
	}

	public MaterialDialog setMessage(String message) {
		mBuilder.setMessage(message);
		return this;
	}

	public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		// A null dialog listener still makes the builder create the button, and its click handling
		// is replaced in show().
		mBuilder.setPositiveButton(text, (DialogInterface.OnClickListener) null);
		mPositiveListener = listener;
		return this;
	}

	public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		mBuilder.setNegativeButton(text, (DialogInterface.OnClickListener) null);
		mNegativeListener = listener;
		return this;
	}

	public void show() {
		mDialog = mBuilder.show();
		// Setting the button's own click listener takes over from the dialog's default handling,
		// which is what leaves the dialog open.
		if (mPositiveListener != null)
			mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(mPositiveListener);
		if (mNegativeListener != null)
			mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(mNegativeListener);
	}

	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}
}
