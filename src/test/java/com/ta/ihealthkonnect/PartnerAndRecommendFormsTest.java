/*
 * Robolectric tests of three forms opened from the home screen drawer: partner with us, recommend
 * a doctor, and recommend us. setUp signs a user in before opening home, so forms can prefill from
 * that user. Each test fills fields with the StandIns type and select helpers, submits once to get
 * a local validation message, fixes the input, then waits for the success dialog and checks the
 * newest request recorded for that form's script.
 */
package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static support.StandIns.lastDialogMessage;
import static support.StandIns.type;
import static support.StandIns.select;
import static support.StandIns.waitForDialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PartnerAndRecommendFormsTest {

	private Context mApp;
	private HomeScreen mHome;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		HomeScreenTest.signedIn(mApp);
		mHome = HomeScreenTest.openHome();
	}

	/**
	 * Returns the newest request recorded for the script, and throws if none was recorded.
	 */
	private static JSONObject last(String script) {
		List<JSONObject> sent = StandInServers.BACKEND.received(script);
		return sent.get(sent.size() - 1);
	}

	@Test
	public void partnerWithUsIsCheckedAndSent() throws Exception {
		View form = HomeScreenTest.choose(mHome, R.string.lbl_menu_partner_with_us).getView();
		// The name field is prefilled from the signed-in user's saved row.
		assertEquals("Nisha", ((EditText) form.findViewById(R.id.partner_with_us_name_edittext)).getText().toString());
		type(form, R.id.partner_with_us_speciality_edittext, "Cardiology");
		type(form, R.id.partner_with_us_hospital_edittext, "Clinique Sainte-Thérèse");
		form.findViewById(R.id.partner_with_us_submit_textview).performClick();
		// Until a city is chosen, submitting shows the mandatory-fields message and sends nothing.
		assertEquals("a city is required", mApp.getString(R.string.V_MANDATORY_FIELDS), lastDialogMessage());
		select(form, R.id.partner_with_us_city_spinner, 2);
		// A five-digit number is rejected, and the ten-digit one below passes.
		type(form, R.id.partner_with_us_mobile_no_edittext, "98765");
		form.findViewById(R.id.partner_with_us_submit_textview).performClick();
		assertEquals("Please enter a valid mobile number", lastDialogMessage());
		type(form, R.id.partner_with_us_mobile_no_edittext, "9876543210");
		form.findViewById(R.id.partner_with_us_submit_textview).performClick();
		waitForDialog("Thank you for your interest. We will get in touch.");
		JSONObject sent = last("partner-with-us.php");
		// The city is sent as the text of the chosen spinner entry, not its position.
		assertEquals("Delhi", sent.getString("city"));
		// Non-ASCII text in the hospital name must reach the server unchanged.
		assertEquals("Clinique Sainte-Thérèse", sent.getString("hospital"));
	}

	@Test
	public void recommendADoctorSendsEachRatingsValueWithoutTheOptionalFields() throws Exception {
		View form = HomeScreenTest.choose(mHome, R.string.lbl_menu_recommend_doctor).getView();
		// Both of the user's own contact fields are cleared, and the form still submits, so they
		// are optional.
		type(form, R.id.recommend_doctor_your_email_edittext, "");
		type(form, R.id.recommend_doctor_your_mobile_edittext, "");
		type(form, R.id.recommend_doctor_doctor_name_edittext, "Dr Meena Iyer");
		type(form, R.id.recommend_doctor_doctor_email_edittext, "meena@clinic.com");
		type(form, R.id.recommend_doctor_doctor_mobile_edittext, "9812345678");
		type(form, R.id.recommend_doctor_speciality_edittext, "Orthopaedics");
		type(form, R.id.recommend_doctor_hospital_clinic_edittext, "Sunrise Hospital");
		select(form, R.id.recommend_doctor_city_spinner, 3);
		int[] ratings = { R.id.recommend_doctor_diagnostic_spinner, R.id.recommend_doctor_treatment_spinner,
				R.id.recommend_doctor_cleanliness_spinner, R.id.recommend_doctor_courtesy_spinner,
				R.id.recommend_doctor_efficiency_spinner };
		// 1 + i % 4 selects positions 1, 2, 3, 4 and then 1 again for the five rating spinners.
		for (int i = 0; i < ratings.length; i++)
			select(form, ratings[i], 1 + i % 4);
		form.findViewById(R.id.recommend_doctor_submit_textview).performClick();
		// The facility rating is still unset, so the mandatory-fields message shows even though
		// the other five are chosen.
		assertEquals("every rating is required", mApp.getString(R.string.V_MANDATORY_FIELDS), lastDialogMessage());
		select(form, R.id.recommend_doctor_facility_spinner, 4);
		form.findViewById(R.id.recommend_doctor_submit_textview).performClick();
		waitForDialog("Thank you for recommending your doctor.");
		JSONObject sent = last("recommend-a-doc.php");
		assertEquals("Bengaluru", sent.getString("city"));
		// Each rating is sent as 5 minus its position: diagnostic at position 1 gives "4",
		// treatment at 2 gives "3", and facility at 4 gives "1".
		assertEquals("4", sent.getString("diagnostic"));
		assertEquals("3", sent.getString("treatment_provided"));
		assertEquals("1", sent.getString("facilities"));
	}

	@Test
	public void recommendUsSendsTheChosenCity() throws Exception {
		View form = HomeScreenTest.choose(mHome, R.string.lbl_menu_recommend_us).getView();
		type(form, R.id.recommend_us_name_edittext, "Nisha");
		type(form, R.id.recommend_us_email_edittext, "nisha@mail.com");
		type(form, R.id.recommend_us_friend_name_edittext, "Ravi");
		// A friend address whose domain has no dot blocks the submit with a local message.
		type(form, R.id.recommend_us_friend_email_edittext, "ravi@mail");
		type(form, R.id.recommend_us_mobile_no_edittext, "9876543210");
		select(form, R.id.recommend_us_city_spinner, 5);
		form.findViewById(R.id.recommend_us_submit_textview).performClick();
		assertEquals("Please enter a valid email", lastDialogMessage());
		type(form, R.id.recommend_us_friend_email_edittext, "ravi@mail.com");
		form.findViewById(R.id.recommend_us_submit_textview).performClick();
		waitForDialog("Thank you for recommending us.");
		// Position 5 of this form's city spinner is sent as its text.
		assertEquals("Hyderabad", last("recommend-us.php").getString("city"));
	}
}
