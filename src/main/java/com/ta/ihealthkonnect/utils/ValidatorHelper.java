package com.ta.ihealthkonnect.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ta.ihealthkonnect.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates form EditTexts. On failure it shows one dialog naming the problem and returns false.
 */
public class ValidatorHelper {

	private static final String TAG = "ValidatorHelper";
	private static ValidatorHelper instance;
	private Context mContext;

	public static final int MOBILE_NO_MIN_LENGTH = 10;
	private static final int PASSWORD_MIN_LENGTH = 6;

	public ValidatorHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Validated First name
	 * 
	 * @param edit
	 *            - EditText which needs to be validated
	 * @return - <b>true</b> if validation is succeed else
	 *         <code><b>false</b></code>
	 */
	public boolean isValidFirstName(EditText edit) {
		boolean noERROR = true;
		if (isTextFieldEmpty(edit)) {
			showSimpleDialog(mContext, edit, mContext
					.getString(R.string.V_EMPTY_FIELD_PREFIX)
					+ mContext.getString(R.string.V_FIRST_NAME));
			noERROR = false;
		}
		return noERROR;
	}
	/**
	 * Validated Last name
	 * 
	 * @param edit
	 *            - EditText which needs to be validated
	 * @return - <b>true</b> if validation is succeed else
	 *         <code><b>false</b></code>
	 */
	public boolean isValidLastName(EditText edit) {
		boolean noERROR = true;
		if (isTextFieldEmpty(edit)) {
			showSimpleDialog(mContext, edit, mContext
					.getString(R.string.V_EMPTY_FIELD_PREFIX)
					+ mContext.getString(R.string.V_LAST_NAME));
			noERROR = false;
		}
		return noERROR;
	}

	/**
	 * Validated Email
	 * 
	 * @param edit
	 *            - EditText which needs to be validated
	 * @return - <b>true</b> if validation is succeed else
	 *         <code><b>false</b></code>
	 */
	public boolean isValidEmail(EditText edit) {
		boolean noERROR = true;
		// if it is empty
		if (isTextFieldEmpty(edit)) {
			showSimpleDialog(mContext, edit, mContext
					.getString(R.string.V_EMPTY_FIELD_PREFIX)
					+ " "
					+ mContext.getString(R.string.V_EMAIL));
			noERROR = false;
		} else if (!isEmailValid(edit.getText().toString().trim())) {
			showSimpleDialog(mContext, edit, mContext
					.getString(R.string.V_VALID_EMAIL_ADDRESS));
			noERROR = false;
		}
		return noERROR;
	}

	/**
	 * Validated Password
	 * 
	 * @param edit
	 *            - EditText which needs to be validated
	 * @return - <b>true</b> if validation is succeed else
	 *         <code><b>false</b></code>
	 */
	public boolean isValidPassword(EditText edit) {
		boolean noERROR = true;
		// if it is empty
		if (isTextFieldEmpty(edit)) {
			showSimpleDialog(mContext, edit, mContext
					.getString(R.string.V_EMPTY_FIELD_PREFIX)
					+ " "
					+ mContext.getString(R.string.V_PASSWORD));
			noERROR = false;
		} else {
			String password = edit.getText().toString();
			// The length is counted untrimmed, so spaces count towards the minimum of 6.
			if (password.length() < PASSWORD_MIN_LENGTH) {
				showSimpleDialog(mContext, edit, mContext
						.getString(R.string.V_PASSWORD_SHORT));
				noERROR = false;
			}
		}
		return noERROR;
	}

	/**
	 * Validated Password
	 * 
	 * @param edit
	 *            - EditText which needs to be validated
	 * @param message
	 *            - message to be displayed if edittext is empty
	 * @return - <b>true</b> if validation is succeed else
	 *         <code><b>false</b></code>
	 */
	public boolean isValidPassword(EditText edit, String message) {
		boolean noERROR = true;
		// if it is empty
		if (isTextFieldEmpty(edit)) {
			showSimpleDialog(mContext, edit, message);
			noERROR = false;
		} else {
			String password = edit.getText().toString();
			if (password.length() < PASSWORD_MIN_LENGTH) {
				showSimpleDialog(mContext, edit, mContext
						.getString(R.string.V_PASSWORD_SHORT));
				noERROR = false;
			}
		}
		return noERROR;
	}

	/**
	 * Validated Mobile
	 * 
	 * @param edit
	 *            - EditText which needs to be validated
	 * @return - <b>true</b> if validation is succeed else
	 *         <code><b>false</b></code>
	 */
	public boolean isValidMobile(EditText edit) {
		boolean noERROR = true;
		// if it is empty
		if (isTextFieldEmpty(edit)) {
			showSimpleDialog(mContext, edit, mContext
					.getString(R.string.V_EMPTY_FIELD_PREFIX)
					+ " "
					+ mContext.getString(R.string.V_MOBILE));
			noERROR = false;
		} else if (edit.getText().toString().trim().length() < MOBILE_NO_MIN_LENGTH) {
			showSimpleDialog(mContext, edit, mContext
					.getString(R.string.V_INVALID_PREFIX)
					+ " "
					+ mContext.getString(R.string.V_MOBILE));
			noERROR = false;
		}
		return noERROR;
	}

	/**
	 * Validation a edittext is empty or not.
	 * 
	 * @param context
	 *            - context for getting alert dialog and also getting string
	 *            from strings.xml.
	 * 
	 * @param edit
	 *            - EditText which needs to be validated
	 * 
	 * @param editName
	 *            - Name of the edittext interested in
	 * 
	 * @return - <b>true</b> if the field is empty else
	 *         <code><b>false</b></code>
	 */
	public boolean isEmptyTextField(Context context, EditText edit,
			String editName) {
		// Note the inverted sense: returns true when the field is empty, unlike the isValid
		// methods.
		boolean noERROR = false;

		String emptyFieldMessage = mContext
				.getString(R.string.V_EMPTY_FIELD_PREFIX)
				+ " "
				+ editName;

		// if it is empty
		if (isTextFieldEmpty(edit)) {
			showSimpleDialog(context, edit, emptyFieldMessage);
			noERROR = true;
		}
		return noERROR;
	}

	/**
	 * Validated matching of password and confirm password
	 * 
	 * @param editNewPassword
	 *            - EditText of new password
	 * @param editConfirmPassword
	 *            - EditText of confirm password
	 * @return - <b>true</b> if validation is succeed else
	 *         <code><b>false</b></code>
	 */
	public boolean isPasswordsMatch(Context context,
			EditText editNewPassword, EditText editConfirmPassword) {
		boolean matching = true;
		String newPaswd = editNewPassword.getText().toString();
		String confirmPaswd = editConfirmPassword.getText().toString();
		// if password and confirm password does not match
		if (!newPaswd.equals(confirmPaswd)) {
			showSimpleDialog(context, editConfirmPassword,
					mContext.getString(R.string.V_PASSWORD_NOT_MATCHING));

			matching = false;
		}

		return matching;
	}

	/**
	 * A null EditText counts as not empty. Whitespace-only text counts as empty.
	 */
	public static boolean isTextFieldEmpty(EditText ed) {
		if (ed != null) {
			String uname = ed.getText().toString().trim();
			if (uname.equals("")) {
				return true;
			} else if (uname.length() > 0) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Rejects null, "" and the literal text "null" in any letter case.
	 */
	public static boolean isValidString(String s) {
		if (s != null && !TextUtils.isEmpty(s)) {
			if (s != null && !s.equalsIgnoreCase("null")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEmailValid(String mail) {
		Pattern p = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(mail);
		boolean b = m.matches();
		if (b && mail.trim().length() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Shared by every caller. A second dialog shown before the first is closed replaces this
	 * reference, so the first one's OK button dismisses the newer dialog.
	 */
	private static MaterialDialog mMaterialDialog = null;

	public static Handler sHandler = new Handler();

	/**
	 * show simple dialog
	 * 
	 * @param context
	 * @param et
	 * @param msg
	 */
	public static void showSimpleDialog(Context context, EditText et,
			String msg) {
		mMaterialDialog = new MaterialDialog(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(msg)
				.setPositiveButton("OK", new View.OnClickListener() {

					public void onClick(View v) {
						mMaterialDialog.dismiss();

					}
				});

		mMaterialDialog.show();
	}

}
