/*
 * Drives the login screen through Facebook, Google and LinkedIn sign-in under Robolectric and
 * checks that each ends on Home with the network stored as login_type, the last social sign-in
 * request naming that network, and the domestic-patient form filled with the user's name. setUp
 * resets SDK state, clears the static Facebook session and the Google chosen-account flag, then
 * builds a fresh LoginScreen so every test starts signed out. The LinkedIn tests share
 * allowOnLinkedIn, which fetches the authorization page loaded in the dialog's WebView and hands
 * its Allow link to that WebView's client. Two tests reuse the LinkedIn token through the
 * invite-friends list.
 */
package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.StandIns.waitFor;
import static support.StandIns.waitForScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ta.ihealthkonnect.facebook.FacebookLoginClass;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServers;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

	private Context mApp;
	private LoginScreen mLogin;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		StandIns.resetSdk();
		// Both values are static, so without clearing them a session or chosen account left by an
		// earlier test in the same run would carry into this one.
		Session.setActiveSession(null);
		GoogleApiClient.sAccountChosen = false;
		mApp = RuntimeEnvironment.getApplication();
		mLogin = Robolectric.buildActivity(LoginScreen.class).setup().get();
	}

	/** After a sign-in: Home opens, the user is stored and the forms are filled with their name. */
	private void assertSignedInAs(String name, String network) throws Exception {
		// Home must be open before the stored login type, the form and the backend request are
		// checked.
		waitForScreen(".HomeScreen");
		assertEquals(network, PreferenceManager.getDefaultSharedPreferences(mApp).getString("login_type", ""));
		HomeScreen home = HomeScreenTest.openHome();
		View form = HomeScreenTest.choose(home, R.string.lbl_menu_domestic_patients).getView();
		assertEquals(name, ((EditText) form.findViewById(R.id.domestic_patient_name_edittext)).getText().toString());
		// Only the last body is read, so requests posted by earlier sign-ins in the same list do
		// not affect the check.
		List<JSONObject> logins = StandInServers.BACKEND.received("social_singup_and_login.php");
		assertEquals(network, logins.get(logins.size() - 1).getString("account_type"));
	}

	@Test
	public void facebookSignInEndsOnHome() throws Exception {
		mLogin.findViewById(R.id.login_fb_iv).performClick();
		assertSignedInAs("Kavya Menon", "facebook");
		// reduce keeping the second argument yields the last element, the same body as get(size -
		// 1); get() throws if nothing was received.
		assertEquals("100004711", StandInServers.BACKEND.received("social_singup_and_login.php").stream()
				.reduce((first, last) -> last).get().getString("social_networking_id"));
	}

	@Test
	public void googleSignInAsksForTheAccountUntilOneIsChosenThenEndsOnHome() throws Exception {
		mLogin.findViewById(R.id.login_gplus_iv).performClick();
		// Running the posted tasks first makes sure the chooser intent has been started before it
		// is read.
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(mLogin).getNextStartedActivityForResult().intent;
		assertEquals(GoogleApiClient.ACTION_CHOOSE_ACCOUNT, chooser.getAction());
		// getNextStartedActivityForResult takes the intent off the queue, so after this cancel the
		// next read can only see a chooser started by the second click.
		shadowOf(mLogin).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		mLogin.findViewById(R.id.login_gplus_iv).performClick();
		ShadowLooper.idleMainLooper();
		chooser = shadowOf(mLogin).getNextStartedActivityForResult().intent;
		assertEquals("a cancelled chooser asks again", GoogleApiClient.ACTION_CHOOSE_ACCOUNT, chooser.getAction());
		shadowOf(mLogin).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		assertSignedInAs("Rohan Verma", "google");
	}

	/**
	 * Depth-first search that checks the root itself, then each child in order, returning the
	 * first view of the given type or null when the tree holds none.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Plays the user on LinkedIn's sign-in page: loads it and follows its Allow link. */
	private static void allowOnLinkedIn() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The WebView sits somewhere inside the dialog's window, so the decor view is searched
		// rather than a fixed id.
		WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url.startsWith("https://www.linkedin.com/uas/oauth2/authorization?"));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// readAllBytes needs Java 9 or later; the page is decoded as UTF-8 before matching.
		String html = new String(connection.getInputStream().readAllBytes(), "UTF-8");
		// The pattern needs id and href in this order inside the same tag; group 1 is the raw href
		// value.
		Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(html);
		assertTrue(allow.find());
		// The href is entity-escaped in HTML, so "a?x=1&amp;y=2" becomes "a?x=1&y=2" before it is
		// handed to the client as the WebView would on navigation.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, allow.group(1).replace("&amp;", "&"));
	}

	@Test
	public void linkedInSignInKeepsTheTokenAndEndsOnHome() throws Exception {
		mLogin.findViewById(R.id.login_linkedin_iv).performClick();
		allowOnLinkedIn();
		assertSignedInAs("Anita Desai", "linkedin");
		// The expiry is stored as epoch milliseconds and must lie after the current time.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getLong("linkedin_access_token_expires", 0)
				> System.currentTimeMillis());
	}

	private static ListView openInviteFriends() {
		HomeScreen home = HomeScreenTest.openHome();
		return (ListView) HomeScreenTest.choose(home, R.string.lbl_menu_invite_friends).getView()
				.findViewById(R.id.invite_friends_listview);
	}

	@Test
	public void inviteFriendsListsTheConnectionsAndInvitesEachOnce() throws Exception {
		mLogin.findViewById(R.id.login_linkedin_iv).performClick();
		allowOnLinkedIn();
		waitForScreen(".HomeScreen");
		ListView friends = openInviteFriends();
		// The adapter is filled asynchronously; the wait ends only once it exists and holds
		// exactly two rows.
		waitFor("connections", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		// The row is built straight from the adapter with no recycled view, so clicks reach the
		// listeners the adapter set on it.
		View row = friends.getAdapter().getView(0, null, friends);
		assertEquals("Vikram Shah", ((android.widget.TextView) row.findViewById(R.id.invite_row_name_textview))
				.getText().toString());

		// The count is taken before clicking so only messages caused by these clicks are counted.
		int sent = StandInServers.LINKEDIN.messages().size();
		row.findViewById(R.id.invite_row_plus_imagwview).performClick();
		// A second click on the same friend must not send a second invitation.
		row.findViewById(R.id.invite_row_plus_imagwview).performClick();
		waitFor("invitation", () -> StandInServers.LINKEDIN.messages().size() == sent + 1);
		// Letting pending work finish after the first message arrives means a late duplicate would
		// fail the next assertion instead of slipping past the wait.
		StandIns.settle();
		List<JSONObject> messages = StandInServers.LINKEDIN.messages();
		assertEquals("one invitation per friend", sent + 1, messages.size());
		// Index sent is the first message added by the clicks; its first recipient must be the
		// first listed friend.
		assertEquals("/people/Cn7aa1", messages.get(sent).getJSONObject("recipients").getJSONArray("values")
				.getJSONObject(0).getJSONObject("person").getString("_path"));
		assertTrue(messages.get(sent).getString("body").endsWith("Recommended by Anita Desai"));
	}

	@Test
	public void anExpiredLinkedInTokenAsksForSignInFirst() throws Exception {
		// Stores a LinkedIn login whose token expired 1000 ms ago, so opening invite friends has
		// to go through sign-in again.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("login_type", "linkedin")
				.putString("linkedin_access_token", "old-token")
				.putLong("linkedin_access_token_expires", System.currentTimeMillis() - 1000).commit();
		ListView friends = openInviteFriends();
		// No login button is clicked here; the authorization dialog comes from the invite-friends
		// screen itself.
		allowOnLinkedIn();
		waitFor("connections", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		assertTrue(!PreferenceManager.getDefaultSharedPreferences(mApp).getString("linkedin_access_token", "")
				.equals("old-token"));
	}

	@Test
	public void facebookShareLoginOpensTheRequestDialog() throws Exception {
		Bundle request = new Bundle();
		request.putString("message", "Join me on iHealthKonnect");
		// The Bundle's message is expected to appear as the dialog's text.
		new FacebookLoginClass(mLogin).facebookLogin(false, request, "invite");
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog && dialog.isShowing());
		assertEquals("Join me on iHealthKonnect", String.valueOf(shadowOf(dialog).getMessage()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the positive button the active session must hold the publish permission.
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
	}
}
