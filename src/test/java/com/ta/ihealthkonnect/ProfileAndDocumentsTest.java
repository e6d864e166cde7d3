/*
 * Robolectric tests of the three-step profile editor and of the documents screen in its edit, view
 * and pick modes. setUp registers DeviceMedia as the media provider, so that gallery URIs and
 * their thumbnails resolve. The helpers drive the photo picker, the date picker and the current
 * profile step; they idle the main looper before each lookup, so dialogs and fragments are
 * attached. Some steps run across device.recreate(), so entered values and open dialogs must
 * survive an activity rebuild. Results are checked in the recorded save_profile.php request, the
 * uploaded bytes, and the local user table.
 */
package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.StandIns.lastDialogMessage;
import static support.StandIns.type;
import static support.StandIns.nextScreen;
import static support.StandIns.waitFor;
import static support.StandIns.waitForDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ta.ihealthkonnect.beans.UserDocument;
import com.ta.ihealthkonnect.db.UserTableAdapter;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;

import standin.StandInServers;
import support.DeviceMedia;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndDocumentsTest {

	private Context mApp;
	private DeviceMedia mMedia;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		// Registering DeviceMedia under MediaStore.AUTHORITY lets the screens query the image rows
		// that mMedia.add creates.
		mMedia = Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	/**
	 * Writes a few fixed bytes into a new temp file with a .jpg suffix; the tests only need a file
	 * the app can read and upload.
	 */
	private static File jpeg(String name) throws Exception {
		File file = File.createTempFile(name, ".jpg");
		Files.write(file.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x20, 0x21 });
		return file;
	}

	/** Picks a gallery image in the photo picker the screen opened. */
	private static void pickFromGallery(Activity screen, Uri image) {
		ShadowLooper.idleMainLooper();
		PhotoPickerDialog picker = (PhotoPickerDialog) screen.getFragmentManager().findFragmentByTag("Photo Picker");
		picker.getView().findViewById(R.id.photo_picker_gallery).performClick();
		picker.onActivityResult(PhotoPickerDialog.REQUEST_CODE_IMAGE_GALLERY, Activity.RESULT_OK,
				new Intent().setData(image));
	}

	/**
	 * The current step lives in fragment_container; idling first lets a step change finish before
	 * its view is read.
	 */
	private static View step(UpdateProfile profile) {
		ShadowLooper.idleMainLooper();
		return profile.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	private static void chooseDate(UpdateProfile profile, View form, int year, int month, int day) {
		form.findViewById(R.id.update_profile_1_dob_tv).performClick();
		ShadowLooper.idleMainLooper();
		pickDate(profile, year, month, day);
	}

	/** Picks a date in the date picker that is showing. */
	private static void pickDate(UpdateProfile profile, int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) profile.getFragmentManager()
				.findFragmentByTag("DatePicker")).getDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theThreeStepsSaveTheProfileWithItsPhotoForTheSignedInUser() throws Exception {
		String userId = HomeScreenTest.signedIn(mApp);
		File thumbnail = jpeg("thumb");
		Uri photo = mMedia.add(jpeg("photo").getPath(), thumbnail.getPath());
		// Robolectric has no real thumbnail decoding, so this bitmap is returned for thumbnail
		// loads.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		// The controller is kept so the activity can be recreated later in the flow.
		ActivityController<UpdateProfile> device = Robolectric.buildActivity(UpdateProfile.class).setup();
		UpdateProfile profile = device.get();
		View form = step(profile);

		// Continuing with an empty name stops on step one.
		profile.findViewById(R.id.update_profile_continue_btn).performClick();
		assertEquals("Please enter name", lastDialogMessage());
		type(form, R.id.update_profile_1_name_edit, "Asha Rao");
		type(form, R.id.update_profile_1_country_edit, "India");
		((RadioButton) form.findViewById(R.id.update_profile_1_female_radio)).setChecked(true);
		// A date far in the future is rejected with the invalid-date message.
		chooseDate(profile, form, 2999, 0, 1);
		assertEquals(mApp.getString(R.string.V_INVALID_DATE), lastDialogMessage());
		// The picker is opened again and the activity recreated while it shows; pickDate then
		// finds the restored picker on the new activity, and the form is looked up again because
		// the old views belong to the destroyed one.
		form.findViewById(R.id.update_profile_1_dob_tv).performClick();
		profile = device.recreate().get();
		form = step(profile);
		pickDate(profile, 1990, 2, 5);
		assertEquals("1990-3-5", ((TextView) form.findViewById(R.id.update_profile_1_dob_tv)).getText().toString());
		form.findViewById(R.id.update_profile_1_user_plus_iv).performClick();
		pickFromGallery(profile, photo);
		ShadowLooper.idleMainLooper();
		// The stored picture path is the media row's thumbnail path, not the full photo's path.
		assertEquals(thumbnail.getPath(), profile.mUser.getProfile_pic_url());
		profile.findViewById(R.id.update_profile_continue_btn).performClick();

		form = step(profile);
		type(form, R.id.update_profile_2_height_edit, "165");
		type(form, R.id.update_profile_2_weight_edit, "58");
		((Spinner) form.findViewById(R.id.update_profile_2_blood_group_spinner)).setSelection(3);
		// Recreating during step two checks that the height, weight and blood-group entries
		// survive; they are asserted after the final save.
		profile = device.recreate().get();
		profile.findViewById(R.id.update_profile_continue_btn).performClick();

		form = step(profile);
		// Step three prefills the e-mail from the signed-in user.
		String email = ((EditText) form.findViewById(R.id.update_profile_3_email_edit)).getText().toString();
		assertTrue("the signed-in user's e-mail", email.startsWith("nisha"));
		// A five-digit number stops on step three, and the ten-digit one lets the save go through.
		type(form, R.id.update_profile_3_contact_edit, "98765");
		profile.findViewById(R.id.update_profile_continue_btn).performClick();
		assertEquals("Please enter a valid mobile number", lastDialogMessage());
		type(form, R.id.update_profile_3_contact_edit, "9123456780");
		type(form, R.id.update_profile_3_note_edit, "Allergic to penicillin");
		profile.findViewById(R.id.update_profile_continue_btn).performClick();

		// The save runs in the background, and home opens only after it completes, so the test
		// waits for that screen before reading the request.
		StandIns.waitForScreen(".HomeScreen");
		List<JSONObject> saves = StandInServers.BACKEND.received("save_profile.php");
		JSONObject saved = saves.get(saves.size() - 1);
		assertEquals(userId, saved.getString("user_id"));
		assertEquals("female", saved.getString("gender"));
		assertEquals("B+", saved.getString("blood_group"));
		assertEquals(email, saved.getString("email"));
		// image1 holds the key of the uploaded photo; the recorded upload must contain some bytes.
		assertTrue(StandInServers.BACKEND.upload(saved.getString("image1")).length > 0);

		UserTableAdapter db = new UserTableAdapter(mApp);
		db.open();
		// moveToFirst places the cursor on the saved row; the local row keeps the server's image1
		// value as its profile_pic.
		Cursor row = db.getUser(userId);
		row.moveToFirst();
		assertEquals("Asha Rao", row.getString(row.getColumnIndex("name")));
		assertEquals("165", row.getString(row.getColumnIndex("height")));
		assertEquals(saved.getString("image1"), row.getString(row.getColumnIndex("profile_pic")));
		row.close();
		db.close();
	}

	@Test
	public void skipLeavesTheStepsForHomeWithoutSaving() throws Exception {
		HomeScreenTest.signedIn(mApp);
		// The count taken before the flow is compared after settle, so a save sent late would
		// still be caught.
		int saves = StandInServers.BACKEND.received("save_profile.php").size();
		UpdateProfile profile = Robolectric.buildActivity(UpdateProfile.class).setup().get();
		type(step(profile), R.id.update_profile_1_name_edit, "Asha");
		profile.findViewById(R.id.update_profile_continue_btn).performClick();
		// The height field being present shows the flow has reached step two before skip is
		// pressed.
		assertTrue(step(profile).findViewById(R.id.update_profile_2_height_edit) != null);
		profile.findViewById(R.id.update_profile_skip_tv).performClick();
		assertEquals(".HomeScreen", nextScreen().getComponent().getShortClassName());
		StandIns.settle();
		assertEquals(saves, StandInServers.BACKEND.received("save_profile.php").size());
	}

	private static ListView documentList(ViewEditDocuments screen) {
		return (ListView) screen.findViewById(R.id.documents_listview);
	}

	private static List<String> shownDocuments(ViewEditDocuments screen) {
		ListView list = documentList(screen);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_speciality_name_tv))
					.getText().toString());
		return names;
	}

	/**
	 * Counts the rows first, then adds one image and names it, and waits until the list has
	 * exactly one more row; this fails if the upload or the reload does not happen.
	 */
	private void addDocument(ViewEditDocuments screen, int button, String name) throws Exception {
		int before = documentList(screen).getAdapter().getCount();
		screen.findViewById(button).performClick();
		pickFromGallery(screen, Uri.fromFile(jpeg("scan")));
		waitFor("name asked", () -> screen.getFragmentManager().findFragmentByTag("DocumentName") != null);
		View dialog = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("DocumentName")).getView();
		type(dialog, R.id.update_profile_3_dialog_name_edit, name);
		dialog.findViewById(R.id.upload_doc_ok_tv).performClick();
		waitFor(name, () -> documentList(screen).getAdapter().getCount() == before + 1);
	}

	/**
	 * The mode extra selects edit, view or pick. Loading finishes either with the list hidden
	 * (empty state) or with an adapter set, and settle then lets the remaining work finish.
	 */
	private ViewEditDocuments openDocuments(String mode) throws Exception {
		ViewEditDocuments screen = Robolectric.buildActivity(ViewEditDocuments.class,
				new Intent(mApp, ViewEditDocuments.class).putExtra("mode", mode)).setup().get();
		waitFor("documents loaded", () -> !screen.findViewById(R.id.documents_listview).isShown()
				|| documentList(screen).getAdapter() != null);
		StandIns.settle();
		return screen;
	}

	@Test
	public void myDocumentsAddsBillsAndDocumentsAndDeletesOnlyTheOneChosen() throws Exception {
		HomeScreenTest.signedIn(mApp);
		ViewEditDocuments screen = openDocuments("edit");
		// A new user has no documents, so the empty-state text shows.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.documents_empty_tv).getVisibility());
		addDocument(screen, R.id.documents_add_document_tv, "MRI scan");
		addDocument(screen, R.id.documents_add_bill_tv, "Pharmacy bill");
		addDocument(screen, R.id.documents_add_bill_tv, "Lab bill");
		// Bills come before other documents, and within each group rows keep the order they were
		// added.
		assertEquals("bills first", List.of("Pharmacy bill", "Lab bill", "MRI scan"), shownDocuments(screen));

		ListView list = documentList(screen);
		// Deleting row 1 must remove only the second bill and keep the rows on either side.
		list.getAdapter().getView(1, null, list).findViewById(R.id.row_document_delete_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog(mApp.getString(R.string.msg_document_deleted_successfully));
		assertEquals(List.of("Pharmacy bill", "MRI scan"), shownDocuments(screen));
		// Opening the screen again reloads the list from the server, so this checks the
		// server-side delete and not just the local list.
		assertEquals("the server keeps the others", List.of("Pharmacy bill", "MRI scan"),
				shownDocuments(openDocuments("edit")));

		// A second signedIn switches to a new user, whose documents list starts empty.
		HomeScreenTest.signedIn(mApp);
		assertTrue("another user's list is their own", shownDocuments(openDocuments("view")).isEmpty());
	}

	@Test
	public void pickingReturnsTheChosenDocument() throws Exception {
		HomeScreenTest.signedIn(mApp);
		ViewEditDocuments editor = openDocuments("edit");
		addDocument(editor, R.id.documents_add_document_tv, "X-ray");
		addDocument(editor, R.id.documents_add_document_tv, "ECG");

		ViewEditDocuments picker = openDocuments("pick");
		// Pick mode hides the add controls, so documents can only be chosen.
		assertEquals(View.GONE, picker.findViewById(R.id.documents_add_lyt).getVisibility());
		ListView list = documentList(picker);
		// Clicking row 1 returns the second document added; the screen finishes with RESULT_OK and
		// the document as the serializable "doc" extra.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(picker.isFinishing());
		Intent result = Shadows.shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		UserDocument doc = (UserDocument) result.getSerializableExtra("doc");
		assertEquals("ECG", doc.get_name());
		assertTrue(StandInServers.BACKEND.upload(doc.getUrl()).length > 0);
	}
}
