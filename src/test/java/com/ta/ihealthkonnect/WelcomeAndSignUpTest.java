/*
 * Covers WelcomeScreenPagerActivity: its four pages and footer, the sign-up form's checks and the
 * server's refusal, the two choices after a successful sign-up, guest entry, and the referral SDK
 * being told of the sign-up even once the screen is destroyed. open builds the activity with the
 * isSignUpFormReq extra, runs posted tasks and keeps its controller in mDevice so a test can drive
 * the lifecycle. Emails carry System.nanoTime() so each sign-up uses an address the server has not
 * seen.
 */
package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.StandIns.lastDialogMessage;
import static support.StandIns.nextScreen;
import static support.StandIns.waitFor;
import static support.StandIns.waitForDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.cyveria.android.CyveriaAPI;
import com.ta.ihealthkonnect.db.UserTableAdapter;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAndSignUpTest {

	private Context mApp;
	/**
	 * Controller of the most recently opened activity; each call to open replaces it.
	 */
	private ActivityController<WelcomeScreenPagerActivity> mDevice;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		StandIns.resetSdk();
		mApp = RuntimeEnvironment.getApplication();
	}

	private WelcomeScreenPagerActivity open(boolean signUpForm) {
		mDevice = Robolectric.buildActivity(WelcomeScreenPagerActivity.class,
				new Intent(mApp, WelcomeScreenPagerActivity.class).putExtra("isSignUpFormReq", signUpForm)).setup();
		WelcomeScreenPagerActivity activity = mDevice.get();
		// Runs posted tasks so any page move made on creation is done before the test reads the
		// pager.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private void signUp(WelcomeScreenPagerActivity activity, String email, String password) {
		((EditText) activity.findViewById(R.id.signup_username_edittext)).setText(email);
		((EditText) activity.findViewById(R.id.signup_password_edittext)).setText(password);
		activity.findViewById(R.id.signup_signup_button).performClick();
	}

	@Test
	public void theWelcomePagesEndOnTheSignUpFormWithoutFooter() {
		WelcomeScreenPagerActivity activity = open(false);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_screen_viewPager);
		// Four pages, so the last one, the sign-up form, has index 3.
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(UtilitySharedPref.getSharedPrefBooleanData(mApp, "welcome_board_shown"));

		// Footer and indicator are hidden on the last page and shown again on the others.
		pager.setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, activity.findViewById(R.id.welcome_screen_footer_lyt).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.indicator).getVisibility());
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_screen_footer_lyt).getVisibility());

		activity.findViewById(R.id.welcome_footer_login_tv).performClick();
		assertEquals(".LoginScreen", nextScreen().getComponent().getShortClassName());
		open(false).findViewById(R.id.welcome_footer_connect_tv).performClick();
		assertEquals(".HomeScreen", nextScreen().getComponent().getShortClassName());
		// With the extra set to true the pager opens on page 3.
		assertEquals(3, ((ViewPager) open(true).findViewById(R.id.welcome_screen_viewPager)).getCurrentItem());
	}

	@Test
	public void signUpStoresTheSessionAndTellsTheReferralService() throws Exception {
		CyveriaAPI.init(mApp);
		CyveriaAPI.getInstance(mApp, api -> {
		});
		// The SDK's user key must exist before sign-up so it can be matched in the recorded
		// requests.
		waitFor("SDK user", () -> new CyveriaAPI().getUserKey() != null);
		String userKey = new CyveriaAPI().getUserKey();
		String email = "asha" + System.nanoTime() + "@mail.com";
		WelcomeScreenPagerActivity activity = open(true);
		// SDK requests are held until the returned Runnable runs, which happens only after the
		// activity is destroyed.
		Runnable answer = StandIns.holdSdkRequests();
		signUp(activity, email, "secret1");
		waitForDialog(mApp.getString(R.string.msg_on_signup_success));

		String userId = UtilitySharedPref.getSharedPrefStringData(mApp, "user_id");
		assertTrue(!userId.isEmpty() && !UtilitySharedPref.getSharedPrefStringData(mApp, "auth_token").isEmpty());
		waitFor("user saved", () -> {
			UserTableAdapter db = new UserTableAdapter(mApp);
			db.open();
			boolean saved = db.isUserExist(userId);
			db.close();
			return saved;
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(".UpdateProfile", nextScreen().getComponent().getShortClassName());
		// Destroying the screen before releasing the answer checks that the reply still shows a
		// toast with no activity left.
		mDevice.pause().stop().destroy();
		answer.run();
		waitFor("reward answer after the screen is gone", () -> ShadowToast.getTextOfLatestToast() != null);
		// The user-info update must carry both the SDK user key and the email that signed up.
		waitFor("SDK told", () -> StandInServers.REFERRAL.recorded("UpdateAppUserInfo").stream()
				.anyMatch(sent -> sent.optString("userkey").equals(userKey) && sent.optString("email").equals(email)));
		List<JSONObject> events = StandInServers.REFERRAL.recorded("SaveConversionEvent");
		assertTrue(events.stream().anyMatch(sent -> sent.optString("userkey").equals(userKey)
				&& sent.optString("eventname").equals("Signup")));
	}

	@Test
	public void signUpChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		String email = "ravi" + System.nanoTime() + "@mail.com";
		// Registering the email first makes the final sign-up attempt a duplicate.
		StandIns.signUp(email, "secret1");
		WelcomeScreenPagerActivity activity = open(true);
		// Checks run in order: email format first, then a password shorter than six characters
		// ("123"), then the server.
		signUp(activity, "ravi@mail", "secret1");
		assertEquals("Please enter a valid email address", lastDialogMessage());
		signUp(activity, email, "123");
		assertEquals("Password must be at least 6 characters", lastDialogMessage());

		signUp(activity, email, "secret1");
		waitForDialog("An account already exists with this email.");
		// A refused sign-up stores no auth token.
		assertEquals("", UtilitySharedPref.getSharedPrefStringData(mApp, "auth_token"));
	}

	@Test
	public void notNowAfterSignUpAndGuestOpenHome() throws Exception {
		WelcomeScreenPagerActivity activity = open(true);
		signUp(activity, "meera" + System.nanoTime() + "@mail.com", "secret1");
		waitForDialog(mApp.getString(R.string.msg_on_signup_success));
		// The negative button skips the profile step and opens Home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(".HomeScreen", nextScreen().getComponent().getShortClassName());

		open(true).findViewById(R.id.signup_login_as_guest_button).performClick();
		assertEquals(".HomeScreen", nextScreen().getComponent().getShortClassName());
	}
}
