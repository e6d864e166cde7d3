/*
 * Checks the speciality browser on Home and both patient enquiry forms, reading each sent enquiry
 * as the last body BACKEND received at one endpoint. The first test expands a category, picks a
 * speciality, chooses the international path in the advisory dialog and finds the form prefilled,
 * then goes back and expects the same six groups with the same expanded state. The second walks
 * the domestic form's checks in their order (mandatory fields, a shown referral field, email,
 * mobile), attaches a stored document and inspects the sent fields. The third has a guest attach a
 * gallery photo and expects an uploaded image instead of a document URL.
 */
package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.StandIns.lastDialogMessage;
import static support.StandIns.type;
import static support.StandIns.select;
import static support.StandIns.waitFor;
import static support.StandIns.waitForDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ta.ihealthkonnect.beans.UserDocument;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServers;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SpecialitiesAndEnquiriesTest {

	/**
	 * Both forms post here; the body's "type" field tells them apart.
	 */
	private static final String ENQUIRY = "internationalpatient_or_domesticpatient.php";
	private Context mApp;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing has been sent to the endpoint.
	 */
	private JSONObject lastEnquiry() throws Exception {
		List<JSONObject> sent = StandInServers.BACKEND.received(ENQUIRY);
		return sent.get(sent.size() - 1);
	}

	@Test
	public void aCategoryLeadsToAnEnquiryFormForItsSpecialityAndBackKeepsTheList() throws Exception {
		HomeScreen home = HomeScreenTest.openHome();
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.browse_specialities_listview);
		waitFor("specialities", () -> list.getExpandableListAdapter().getGroupCount() == 6);

		// Flat position 0 is group 0's header, so this click toggles group 0 open.
		list.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(list.isGroupExpanded(0));
		// With group 0 open and holding three children, flat positions are 0 header, 1 first
		// child, 2 second child, so this picks group 0's second child.
		list.performItemClick(null, 2, 0);
		Dialog advisory = ShadowDialog.getLatestDialog();
		// The child click opens an advisory dialog; choosing international replaces the list with
		// the international form.
		advisory.findViewById(R.id.international_patient_textview).performClick();
		ShadowLooper.idleMainLooper();

		Fragment form = home.getFragmentManager().findFragmentById(R.id.container);
		assertTrue(form instanceof InternationalPatientFragment);
		EditText speciality = (EditText) form.getView().findViewById(R.id.international_patient_speciality_required_edittext);
		assertEquals("Angioplasty", speciality.getText().toString());

		home.onBackPressed();
		ShadowLooper.idleMainLooper();
		// The list is looked up again after going back rather than reusing the earlier reference.
		ExpandableListView again = (ExpandableListView) home.findViewById(R.id.browse_specialities_listview);
		StandIns.settle();
		// Settling first means a reload that appended the groups a second time would show up as
		// more than six.
		assertEquals("no duplicates", 6, again.getExpandableListAdapter().getGroupCount());
		assertEquals(3, again.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(again.isGroupExpanded(0));
		assertEquals("-", sign(again, 0));
		assertEquals("+", sign(again, 1));
		again.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertFalse(again.isGroupExpanded(0));
		assertEquals("+", sign(again, 0));
	}

	/**
	 * Builds the group's header view with its current expanded state and returns the arrow text:
	 * "-" when open, "+" when closed.
	 */
	private static String sign(ExpandableListView list, int group) {
		return ((TextView) list.getExpandableListAdapter().getGroupView(group, list.isGroupExpanded(group), null, list)
				.findViewById(R.id.row_department_arrow_tv)).getText().toString();
	}

	@Test
	public void domesticEnquiryChecksInOrderAndSendsThePickedDocument() throws Exception {
		// A stored signed-in user lets the form prefill the name.
		HomeScreenTest.signedIn(mApp);
		HomeScreen home = HomeScreenTest.openHome();
		View form = HomeScreenTest.choose(home, R.string.lbl_menu_domestic_patients).getView();
		assertEquals("Nisha", ((TextView) form.findViewById(R.id.domestic_patient_name_edittext)).getText().toString());
		// The speciality field stays hidden on the form opened from the menu.
		assertEquals(View.GONE, form.findViewById(R.id.domestic_patient_speciality_required_edittext).getVisibility());

		// An empty submit must fail on mandatory fields before any format check runs.
		form.findViewById(R.id.domestic_patient_submit_textview).performClick();
		assertEquals(mApp.getString(R.string.V_MANDATORY_FIELDS), lastDialogMessage());
		type(form, R.id.domestic_patient_address_edittext, "12 MG Road, Pune");
		type(form, R.id.domestic_patient_query_edittext, "Knee pain for two years");
		// Choosing entry 1 shows the referral field, which then counts as mandatory.
		select(form, R.id.domestic_patient_howDidHear_spinner, 1);
		assertEquals(View.VISIBLE, form.findViewById(R.id.domestic_patient_referral_patient_edittext).getVisibility());
		form.findViewById(R.id.domestic_patient_submit_textview).performClick();
		assertEquals("the shown referral field is required", mApp.getString(R.string.V_MANDATORY_FIELDS),
				lastDialogMessage());
		// Entry 3 hides the referral field again, and a hidden field is no longer required.
		select(form, R.id.domestic_patient_howDidHear_spinner, 3);
		assertEquals(View.GONE, form.findViewById(R.id.domestic_patient_referral_patient_edittext).getVisibility());

		// With the mandatory fields filled, email format is checked next: a domain with no dot is
		// refused.
		type(form, R.id.domestic_patient_email_edittext, "nisha@mail");
		form.findViewById(R.id.domestic_patient_submit_textview).performClick();
		assertEquals("Please enter a valid email", lastDialogMessage());
		type(form, R.id.domestic_patient_email_edittext, "nisha@mail.com");
		// Five digits fail the mobile check; ten digits pass.
		type(form, R.id.domestic_patient_mobile_edittext, "98765");
		form.findViewById(R.id.domestic_patient_submit_textview).performClick();
		assertEquals("Please enter a valid mobile number", lastDialogMessage());
		type(form, R.id.domestic_patient_mobile_edittext, "9876543210");
		((CheckBox) form.findViewById(R.id.need_estimate_checkbox)).setChecked(true);
		((CheckBox) form.findViewById(R.id.need_doctor_checkbox)).setChecked(true);
		// Checking the doctor box unchecked the estimate box, so at most one of the two stays on
		// when the form is sent.
		assertTrue("one of the two", !((CheckBox) form.findViewById(R.id.need_estimate_checkbox)).isChecked());

		// Upload starts a picker activity for result in "pick" mode instead of a photo dialog.
		form.findViewById(R.id.domestic_patient_upload_report_textview).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("pick", pick.getStringExtra("mode"));
		UserDocument doc = new UserDocument();
		doc.set_name("MRI report");
		doc.setUrl("https://backend.example/webservices/uploads/mri.jpg");
		// The picked document comes back under the "doc" extra; its name plus the ready-for-upload
		// text becomes the label.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("doc", doc));
		assertEquals("MRI report " + mApp.getString(R.string.lbl_ready_for_upload),
				((TextView) form.findViewById(R.id.domestic_doc_attached_tv)).getText().toString());

		form.findViewById(R.id.domestic_patient_submit_textview).performClick();
		waitForDialog("Thank you. Our team will contact you shortly.");
		JSONObject sent = lastEnquiry();
		assertEquals("domestic-patient", sent.getString("type"));
		assertEquals("opinion", sent.getString("request_type"));
		// Spinner entry 3 is sent as its label text, not its index.
		assertEquals("Internet search", sent.getString("hearus"));
		assertEquals(doc.getUrl(), sent.getString("doc_url"));
		// The hidden referral field is sent empty.
		assertEquals("", sent.getString("referral_name"));
		// A successful send clears the attachment label.
		assertEquals("the label goes with the document", "",
				((TextView) form.findViewById(R.id.domestic_doc_attached_tv)).getText().toString());
	}

	@Test
	public void aGuestsInternationalEnquiryUploadsTheirPhoto() throws Exception {
		// No signed-in user is stored, so this form is filled by a guest.
		HomeScreen home = HomeScreenTest.openHome();
		View form = HomeScreenTest.choose(home, R.string.lbl_menu_international_patients).getView();
		type(form, R.id.international_patient_name_edittext, "John Smith");
		type(form, R.id.international_patient_email_edittext, "john@mail.co.uk");
		type(form, R.id.international_patient_mobile_edittext, "447700900123");
		type(form, R.id.international_patient_address_edittext, "1 High Street, Leeds");
		type(form, R.id.international_patient_query_edittext, "Cost of a hip replacement");
		// Entry 1 shows the referral field, which is filled so the mandatory check passes.
		select(form, R.id.international_patient_howDidHear_spinner, 1);
		type(form, R.id.international_patient_referral_patient_edittext, "Mary Jones");

		form.findViewById(R.id.international_patient_upload_report_textview).performClick();
		ShadowLooper.idleMainLooper();
		PhotoPickerDialog picker = (PhotoPickerDialog) home.getFragmentManager().findFragmentByTag("Photo Picker");
		picker.getView().findViewById(R.id.photo_picker_gallery).performClick();
		File photo = File.createTempFile("report", ".jpg");
		// A short temp file is returned as the gallery result by calling the picker's
		// onActivityResult directly.
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3 });
		picker.onActivityResult(PhotoPickerDialog.REQUEST_CODE_IMAGE_GALLERY, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// The picker removes itself once it has kept the photo.
		waitFor("photo kept", () -> home.getFragmentManager().findFragmentByTag("Photo Picker") == null);

		form.findViewById(R.id.international_patient_submit_textview).performClick();
		waitForDialog("Thank you. Our team will contact you shortly.");
		JSONObject sent = lastEnquiry();
		assertEquals("international-patient", sent.getString("type"));
		assertEquals("Mary Jones", sent.getString("referral_name"));
		assertTrue("a guest sends no stored document", !sent.has("doc_url"));
		// image1 names an upload held by BACKEND, which must have content.
		assertTrue(StandInServers.BACKEND.upload(sent.getString("image1")).length > 0);
	}
}
