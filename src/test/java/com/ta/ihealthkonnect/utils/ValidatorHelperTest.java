/*
 * Checks ValidatorHelper's email and password rules against EditText fields made in a running
 * activity. When a field is rejected, it checks the message of the alert dialog the validator
 * showed.
 */
package com.ta.ihealthkonnect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ValidatorHelperTest {

	private Activity mActivity;
	private ValidatorHelper mValidator;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mValidator = new ValidatorHelper(mActivity);
	}

	/**
	 * Fields need a context, so they are made in the test's activity.
	 */
	private EditText field(String text) {
		EditText edit = new EditText(mActivity);
		edit.setText(text);
		return edit;
	}

	/**
	 * Reads the message of the latest dialog through its shadow; String.valueOf turns a null
	 * message into "null".
	 */
	private String shownMessage() {
		return String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow
				.extract(ShadowDialog.getLatestDialog())).getMessage());
	}

	@Test
	public void emailRules() {
		// The static check rejects a domain without a dot and an address containing a space.
		assertTrue(ValidatorHelper.isEmailValid("asha.k@mail.co.in"));
		assertFalse(ValidatorHelper.isEmailValid("asha@mail"));
		assertFalse(ValidatorHelper.isEmailValid("asha mail.com"));

		// A field holding only spaces counts as empty and gets the "enter email" message, not the
		// "valid email" one.
		assertFalse(mValidator.isValidEmail(field("  ")));
		assertEquals("Please enter email", shownMessage());
		assertFalse(mValidator.isValidEmail(field("asha@")));
		assertEquals("Please enter a valid email address", shownMessage());
		// Spaces around an address are accepted, so the value is checked after trimming.
		assertTrue(mValidator.isValidEmail(field(" asha@mail.com ")));
	}

	@Test
	public void passwordRules() {
		assertFalse(mValidator.isValidPassword(field("")));
		assertEquals("Please enter password", shownMessage());
		// Five characters fail and six pass, so six is the minimum length.
		assertFalse(mValidator.isValidPassword(field("12345")));
		assertEquals("Password must be at least 6 characters", shownMessage());
		assertTrue(mValidator.isValidPassword(field("123456")));
	}
}
