/*
 * Launches Splash as the launcher would and checks which screen it opens after its delay, given
 * stored preferences, no network, or Play Services being present, and that it adds the support
 * contact only once. setUp installs DeviceContacts as the contacts provider so rows Splash inserts
 * can be queried back through the content resolver.
 */
package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.StandIns.idleFor;
import static support.StandIns.nextScreen;
import static support.StandIns.waitFor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.ta.ihealthkonnect.utils.UtilitySharedPref;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;
import support.DeviceContacts;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private Context mApp;
	private DeviceContacts mContacts;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		StandIns.resetSdk();
		mApp = RuntimeEnvironment.getApplication();
		// Registering under ContactsContract.AUTHORITY routes the app's contact inserts to
		// DeviceContacts.
		mContacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/** Starts the app as the launcher does; the screen Splash opens after its delay. */
	private String start() {
		Robolectric.buildActivity(Splash.class).setup();
		// Idling 2500 ms passes Splash's delay so the next screen has been started before it is
		// read.
		idleFor(2500);
		return nextScreen().getComponent().getShortClassName();
	}

	private int supportContacts() {
		// Counts Data rows whose data1 equals the support contact's number.
		Cursor cur = mApp.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "data1=?",
				new String[] { "+910000000000" }, null);
		int count = cur.getCount();
		cur.close();
		return count;
	}

	@Test
	public void aFreshInstallOpensTheWelcomePagesAndAddsTheSupportContactOnce() {
		assertEquals(".WelcomeScreenPagerActivity", start());
		assertEquals(1, supportContacts());
		// A second start in the same test must find the contact already present and add none.
		assertEquals(".WelcomeScreenPagerActivity", start());
		assertEquals("no second copy on the next start", 1, supportContacts());
	}

	@Test
	public void splashRoutesByTheStoredSession() {
		// With the welcome pages marked as shown Splash opens login; adding an auth token makes it
		// open Home.
		UtilitySharedPref.setSharedPrefBooleanData(mApp, "welcome_board_shown", true);
		assertEquals(".LoginScreen", start());
		UtilitySharedPref.setSharedPreStringData(mApp, "auth_token", "token-1");
		assertEquals(".HomeScreen", start());
	}

	@Test
	public void splashMovesOnWithoutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network leaves Splash with no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(".WelcomeScreenPagerActivity", start());
	}

	@Test
	public void withPlayServicesTheDeviceRegistersItsPushIdOnTheServer() throws Exception {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Installing a package with the Play Services name makes the services appear present.
		shadowOf(mApp.getPackageManager()).installPackage(playServices);
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The earlier count lets the wait detect a new registration request.
		int before = StandInServers.BACKEND.received("register_device.php").size();

		Robolectric.buildActivity(Splash.class).setup();
		waitFor("registration", () -> StandInServers.BACKEND.received("register_device.php").size() > before);
		List<JSONObject> sent = StandInServers.BACKEND.received("register_device.php");
		String pushId = UtilitySharedPref.getGlobalSharedPrefStringData(mApp, "gcm_register_id");
		assertTrue(pushId.startsWith("APA91b"));
		assertEquals(pushId, sent.get(sent.size() - 1).getString("device_token"));
		assertEquals("9774d56d682e549c", sent.get(sent.size() - 1).getString("unique_id"));
		// Registration must not stop Splash from moving on after its delay.
		idleFor(2500);
		assertEquals(".WelcomeScreenPagerActivity", nextScreen().getComponent().getShortClassName());
	}
}
