/*
 * Robolectric tests of the screen that recommends the app to device contacts by e-mail or SMS, and
 * of the contact-us screen, both reached through the home screen drawer. setUp registers
 * DeviceContacts as the contacts provider and seeds three entries: one with an address and a
 * number, one with an address only and one with a number only. The helpers read each adapter row's
 * name view and tick rows by name, and lastRecommendation reads the newest recorded
 * recommend-us.php request. Each test ticks rows or taps a channel, then checks the recorded
 * request, a dialog, the started Intent or a toast.
 */
package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.StandIns.nextScreen;
import static support.StandIns.waitFor;
import static support.StandIns.waitForDialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;
import support.DeviceContacts;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ContactsAndContactUsTest {

	private Context mApp;
	private DeviceContacts mContacts;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		// Registering DeviceContacts under ContactsContract.AUTHORITY sends the fragment's contact
		// queries to it; the reference is kept so rows can be seeded and closed queries checked
		// later.
		mContacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		// This seed decides both lists: the e-mail tab shows the two entries with an address, and
		// the SMS tab shows the two with a number.
		mContacts.add("Ravi Kumar", "ravi@mail.com", "9811111111");
		mContacts.add("Rani Das", "rani@mail.com", null);
		mContacts.add("Sunil Rao", null, "9822222222");
	}

	/**
	 * Each row is built with getView(i, null, list), so its text can be read without a layout
	 * pass; names come back in adapter order.
	 */
	private static List<String> shownNames(ContactFragment fragment) {
		ListView list = (ListView) fragment.getView().findViewById(R.id.contact_listview);
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_name_textview))
					.getText().toString());
		return names;
	}

	/**
	 * Only rows whose name matches exactly are clicked, and every such row is clicked; if no name
	 * matches, nothing happens and no error is raised.
	 */
	private static void tick(ContactFragment fragment, String name) {
		ListView list = (ListView) fragment.getView().findViewById(R.id.contact_listview);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.row_name_textview)).getText().toString().equals(name)) {
				row.findViewById(R.id.row_select_checkbox).performClick();
			}
		}
	}

	/**
	 * With no recorded request, sent.size() - 1 is -1 and get throws, so call this only after a
	 * submit has reached the server.
	 */
	private static JSONObject lastRecommendation() {
		List<JSONObject> sent = StandInServers.BACKEND.received("recommend-us.php");
		return sent.get(sent.size() - 1);
	}

	@Test
	public void contactsAreFilteredByNamePrefixAndRecommendedFromTheSignedInUser() throws Exception {
		HomeScreenTest.signedIn(mApp);
		HomeScreen home = HomeScreenTest.openHome();
		ContactFragment fragment = (ContactFragment) HomeScreenTest.choose(home, R.string.lbl_menu_recommend_contacts);
		// Before any filter, only contacts with an e-mail address are listed, in the order they
		// were seeded.
		assertEquals(List.of("Ravi Kumar", "Rani Das"), shownNames(fragment));

		// The lowercase prefix matches the capitalised first name, so the filter ignores case;
		// waitFor polls because the filtered list can arrive after setText returns.
		fragment.searchView.setText("rav");
		waitFor("filter", () -> shownNames(fragment).size() == 1);
		assertEquals(List.of("Ravi Kumar"), shownNames(fragment));
		fragment.searchView.setText("zz");
		waitFor("no match", () -> shownNames(fragment).isEmpty());
		// Clearing the filter text brings back both e-mail contacts.
		fragment.searchView.setText("");
		waitFor("all again", () -> shownNames(fragment).size() == 2);

		tick(fragment, "Ravi Kumar");
		tick(fragment, "Rani Das");
		fragment.getView().findViewById(R.id.contact_submit_textview).performClick();
		waitForDialog(mApp.getString(R.string.msg_recommended_successfully));
		JSONObject sent = lastRecommendation();
		// The ticked addresses are joined with each one followed by ';', so two ticks give two
		// entries and a trailing separator.
		assertEquals("ravi@mail.com;rani@mail.com;", sent.getString("friend_email"));
		// The sender's e-mail and name come from the user row that signedIn stored, not from
		// anything typed on this screen.
		assertEquals(home.getUser_2().getEmail(), sent.getString("email"));
		assertEquals("Nisha", sent.getString("name"));
		assertTrue(sent.getString("tell_us").endsWith(" Recommended by Nisha"));
	}

	@Test
	public void aGuestGivesTheSenderAddressAndPhoneNumbersGoToTheSmsApp() throws Exception {
		HomeScreen home = HomeScreenTest.openHome();
		ContactFragment fragment = (ContactFragment) HomeScreenTest.choose(home, R.string.lbl_menu_recommend_contacts);
		tick(fragment, "Rani Das");
		fragment.getView().findViewById(R.id.contact_submit_textview).performClick();
		// Running pending main-thread work attaches the dialog fragment tagged "dialog" before it
		// is looked up.
		ShadowLooper.idleMainLooper();
		// Without a signed-in user the screen has no sender address, so submitting opens a dialog
		// that asks for one.
		DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
		EditText email = (EditText) dialog.getView().findViewById(R.id.update_profile_3_dialog_name_edit);
		// An address whose domain has no dot is rejected, and nothing is sent.
		email.setText("guest@mail");
		dialog.getView().findViewById(R.id.upload_doc_ok_tv).performClick();
		waitForDialog("Please enter a valid email");
		email.setText("guest@mail.com");
		dialog.getView().findViewById(R.id.upload_doc_ok_tv).performClick();
		waitForDialog(mApp.getString(R.string.msg_recommended_successfully));
		assertEquals("guest@mail.com", lastRecommendation().getString("email"));

		// The SMS tab lists contacts with a phone number, so the e-mail-only entry drops out and
		// the number-only one appears.
		fragment.getView().findViewById(R.id.contact_sms_tab_btn).performClick();
		assertEquals(List.of("Ravi Kumar", "Sunil Rao"), shownNames(fragment));
		// DeviceContacts tracks the cursors it handed out; this fails if the fragment leaves a
		// query open.
		assertTrue("each query of the contact book is closed", mContacts.allClosed());
		tick(fragment, "Sunil Rao");
		fragment.getView().findViewById(R.id.contact_submit_textview).performClick();
		Intent sms = nextScreen();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The smsto URI lists the ticked numbers with each one followed by ';', as the e-mail list
		// does.
		assertEquals("smsto:9822222222;", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Try iHealthKonnect"));
	}

	@Test
	public void contactUsShowsTheVersionAndStartsEachChannel() {
		HomeScreen home = HomeScreenTest.openHome();
		View screen = HomeScreenTest.choose(home, R.string.lbl_menu_contact_us).getView();
		// The screen reads its version text from the app.
		assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.contact_us_version_tv)).getText().toString());

		screen.findViewById(R.id.contact_us_call_lyt).performClick();
		Intent call = nextScreen();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+910000000002", call.getData().toString());
		screen.findViewById(R.id.contact_us_sms_lyt).performClick();
		assertEquals("smsto:+910000000001", nextScreen().getData().toString());
		screen.findViewById(R.id.contact_us_email_lyt).performClick();
		// The e-mail channel starts a chooser, so the real Intent is the one carried in
		// EXTRA_INTENT.
		Intent email = nextScreen().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@support.example", email.getData().getSchemeSpecificPart());
		screen.findViewById(R.id.contact_us_whatsapp_lyt).performClick();
		// The messaging channel is also wrapped in a chooser, and its inner Intent is bound to one
		// app package.
		assertEquals("com.whatsapp", ((Intent) nextScreen().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		screen.findViewById(R.id.contact_us_skype_lyt).performClick();
		// With that app not installed, the channel opens its store page instead of the app.
		assertEquals("Skype missing: the store opens", "market://details?id=com.skype.raider",
				nextScreen().getData().toString());
		// Each tap started exactly one activity, so nothing is left in the queue.
		assertTrue(shadowOf(home).getNextStartedActivity() == null);

		// checkActivities(true) makes Robolectric resolve each Intent against installed
		// activities; with no handler, the screen shows a toast instead of starting anything.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		screen.findViewById(R.id.contact_us_sms_lyt).performClick();
		// The message text "a tablet" stands for a device that has no SMS app.
		assertEquals("a tablet", mApp.getString(R.string.MSG_NO_SMS_APP_FOUND), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.contact_us_call_lyt).performClick();
		assertEquals(mApp.getString(R.string.MSG_NO_PHONE_APP_FOUND), ShadowToast.getTextOfLatestToast());
	}
}
