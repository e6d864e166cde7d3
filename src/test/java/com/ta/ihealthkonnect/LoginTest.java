/*
 * Robolectric tests of the login screen: signing in, local and server-side error messages, the
 * forgot-password dialog, and the guest path. setUp signs up a fresh account and builds
 * LoginScreen for each test, so each test starts with a known password and no stored session.
 * signIn only fills both fields and presses the button; a test then reads the dialog at once for
 * local checks, or waits for it when the answer comes from the server.
 */
package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.StandIns.lastDialogMessage;
import static support.StandIns.nextScreen;
import static support.StandIns.waitFor;
import static support.StandIns.waitForDialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.ta.ihealthkonnect.db.UserTableAdapter;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServers;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Context mApp;
	private LoginScreen mLogin;
	private String mEmail;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		StandIns.resetSdk();
		mApp = RuntimeEnvironment.getApplication();
		// nanoTime gives each test its own account, so sign-ups from earlier tests do not clash.
		mEmail = "kiran" + System.nanoTime() + "@mail.com";
		StandIns.signUp(mEmail, "secret1");
		mLogin = Robolectric.buildActivity(LoginScreen.class).setup().get();
	}

	private void signIn(String email, String password) {
		((EditText) mLogin.findViewById(R.id.login_username_edittext)).setText(email);
		((EditText) mLogin.findViewById(R.id.login_password_edittext)).setText(password);
		mLogin.findViewById(R.id.login_signin_button).performClick();
	}

	@Test
	public void loginStoresTheUserAndOpensHome() throws Exception {
		signIn(mEmail, "secret1");
		// The one-element array lets the lambda hand the started Intent back, since a lambda
		// cannot assign a local variable.
		final Intent[] next = new Intent[1];
		waitFor("home", () -> (next[0] = nextScreen()) != null);
		assertEquals(".HomeScreen", next[0].getComponent().getShortClassName());
		String userId = UtilitySharedPref.getSharedPrefStringData(mApp, "user_id");
		assertTrue(!UtilitySharedPref.getSharedPrefStringData(mApp, "auth_token").isEmpty());
		UserTableAdapter db = new UserTableAdapter(mApp);
		db.open();
		// A successful login stores both the session keys and the user row under the returned id.
		assertTrue(db.isUserExist(userId));
		db.close();
	}

	@Test
	public void loginErrorsAreShown() throws Exception {
		// Empty and malformed input is rejected on the device, so the dialog is already there and
		// needs no wait.
		signIn("", "secret1");
		assertEquals("Please enter email", lastDialogMessage());
		signIn("kiran@mail", "secret1");
		assertEquals("Please enter a valid email address", lastDialogMessage());
		signIn(mEmail, "");
		assertEquals("Please enter password", lastDialogMessage());

		// The wrong-password and unknown-account answers come from the server, so waitForDialog
		// polls for them.
		signIn(mEmail, "wrong-1");
		waitForDialog("The password is wrong.");
		signIn("nobody" + System.nanoTime() + "@mail.com", "secret1");
		waitForDialog("No account exists with this email.");
		// Neither failed login stores a token.
		assertEquals("", UtilitySharedPref.getSharedPrefStringData(mApp, "auth_token"));

		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, login stops on the device with the no-connection message and
		// sends no request.
		shadowOf(cm).setActiveNetworkInfo(null);
		signIn(mEmail, "secret1");
		assertEquals(mApp.getString(R.string.V_NO_INTERNET_CONNECTION), lastDialogMessage());
	}

	@Test
	public void forgotPasswordChecksTheEmailAndAnswersForKnownAndUnknownAccounts() throws Exception {
		mLogin.findViewById(R.id.login_forgot_password_tv).performClick();
		ShadowLooper.idleMainLooper();
		// The dialog is found by the tag the screen gives it, after idling so that it is attached.
		DialogFragment dialog = (DialogFragment) mLogin.getFragmentManager().findFragmentByTag("ForgotPasswordDialog");
		View form = dialog.getView();
		EditText email = (EditText) form.findViewById(R.id.update_profile_3_dialog_name_edit);

		// Pressing OK with the field empty, then with an address that has no domain, shows local
		// messages before any request.
		form.findViewById(R.id.upload_doc_ok_tv).performClick();
		assertEquals("Please enter email", lastDialogMessage());
		email.setText("kiran@");
		form.findViewById(R.id.upload_doc_ok_tv).performClick();
		assertEquals("Please enter a valid email", lastDialogMessage());

		email.setText("nobody" + System.nanoTime() + "@mail.com");
		form.findViewById(R.id.upload_doc_ok_tv).performClick();
		waitForDialog(mApp.getString(R.string.msg_no_account_exist_with_email));

		email.setText(mEmail);
		form.findViewById(R.id.upload_doc_ok_tv).performClick();
		waitForDialog(mApp.getString(R.string.msg_password_sent));
		// The request is asserted by its e-mail, since the recorded list can also hold requests
		// from other tests.
		assertTrue(StandInServers.BACKEND.received("forgot_password.php").stream()
				.anyMatch(sent -> sent.optString("email").equals(mEmail)));
	}

	@Test
	public void guestOpensHomeAndTheLoginScreenIsTracked() {
		// The screen records a tracker hit whose "&cd" field holds its screen name when it starts,
		// before any tap.
		assertTrue(((IHealthKonnectApp) mApp).getTracker(IHealthKonnectApp.TrackerName.APP_TRACKER).getHits()
				.stream().anyMatch(hit -> "Login Screen".equals(hit.get("&cd"))));
		mLogin.findViewById(R.id.login_login_as_guest_button).performClick();
		assertEquals(".HomeScreen", nextScreen().getComponent().getShortClassName());
		// The guest button opens home and also finishes the login screen.
		assertTrue(mLogin.isFinishing());
	}
}
