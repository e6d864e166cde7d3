/*
 * Tests of the home screen's navigation drawer, plus static helpers that the other test classes
 * reuse to sign in, open home and pick drawer items. signedIn stores a session and a saved user
 * the way the login screen does, and it must run before openHome for the home screen to load that
 * user. choose finds a drawer row by the string resource id kept as its tag, clicks it, and
 * returns the fragment then in the container. The tests check which fragment each item shows,
 * which items a guest sees, and what logout clears.
 */
package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.StandIns.nextScreen;
import static support.StandIns.waitFor;

import android.app.Fragment;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.db.UserTableAdapter;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

import java.util.ArrayList;
import java.util.List;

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
public class HomeScreenTest {

	private Context mApp;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Signs a user in as the login screen leaves it: session stored and user saved. */
	static String signedIn(Context mApp) throws Exception {
		// nanoTime makes each call sign up a fresh account, so repeated calls in one run never
		// collide, and a second call switches to a different user.
		String email = "nisha" + System.nanoTime() + "@mail.com";
		String userId = StandIns.signUp(email, "secret1");
		// The token comes from the login response's data.auth_token and is stored under the same
		// key the app reads, next to the user id returned by signUp.
		UtilitySharedPref.setSharedPreStringData(mApp, "auth_token", StandIns.post(
				"https://backend.example/webservices/login.php", new org.json.JSONObject().put("email", email)
						.put("password", "secret1")).getJSONObject("data").getString("auth_token"));
		UtilitySharedPref.setSharedPreStringData(mApp, "user_id", userId);
		// The saved user carries the name and contact number that the tests later expect home to
		// expose through getUser_2.
		User user = new User();
		user.setUser_id(userId);
		user.setName("Nisha");
		user.setEmail(email);
		user.setContact("9876543210");
		UserTableAdapter db = new UserTableAdapter(mApp);
		// The table must be opened before the insert and closed afterwards, since each call makes
		// a new adapter.
		db.open();
		db.insertUser(db.userContentValues(user));
		db.close();
		return userId;
	}

	static HomeScreen openHome() {
		// setup() drives the activity through create, start and resume; idling the main looper
		// then lets queued work such as the first fragment transaction finish.
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/**
	 * Rows whose view has no tag are skipped, so the list holds only the string resource ids of
	 * tagged items.
	 */
	static List<Integer> drawerItems(HomeScreen home) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		List<Integer> items = new ArrayList<Integer>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			Object tag = drawer.getAdapter().getView(i, null, drawer).getTag();
			if (tag != null)
				items.add((Integer) tag);
		}
		return items;
	}

	/** Taps the drawer item with this text; the screen it shows. */
	static Fragment choose(HomeScreen home, int textId) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		ListAdapter adapter = drawer.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, drawer);
			if (Integer.valueOf(textId).equals(row.getTag())) {
				drawer.performItemClick(row, i, i);
				ShadowLooper.idleMainLooper();
				return home.getFragmentManager().findFragmentById(R.id.container);
			}
		}
		throw new AssertionError("no drawer item " + home.getString(textId));
	}

	@Test
	public void theDrawerOpensEachScreenAndTheUserIsAtHand() throws Exception {
		signedIn(mApp);
		HomeScreen home = openHome();
		// Right after start-up, the container shows the specialities screen.
		assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof BrowseSpecialitiesFragment);
		assertEquals("Nisha", home.getUser_2().getName());
		assertEquals("9876543210", home.getUser_2().getContact());
		assertTrue(home.getImageLoaderInstance() != null);

		assertTrue(choose(home, R.string.lbl_menu_domestic_patients) instanceof DomesticPatientFragment);
		assertEquals(home.getString(R.string.title_domestic_patients), home.getActionBar().getTitle());
		assertTrue(choose(home, R.string.lbl_menu_international_patients) instanceof InternationalPatientFragment);
		assertTrue(choose(home, R.string.lbl_menu_wellness_tips) instanceof WellnessTipsFragment);
		assertTrue(choose(home, R.string.lbl_menu_recommend_doctor) instanceof RecommendDoctorFragment);
		assertTrue(choose(home, R.string.lbl_menu_recommend_us) instanceof RecommendUsFragment);
		assertTrue(choose(home, R.string.lbl_menu_recommend_contacts) instanceof ContactFragment);
		assertTrue(choose(home, R.string.lbl_menu_partner_with_us) instanceof PartnerWithUsFragment);
		assertTrue(choose(home, R.string.lbl_menu_contact_us) instanceof ContactUsFragment);
		assertTrue(choose(home, R.string.lbl_menu_specialities) instanceof BrowseSpecialitiesFragment);
		// The documents item starts another activity, so only the started Intent's mode is
		// checked.
		choose(home, R.string.lbl_menu_my_documents);
		assertEquals("edit", nextScreen().getStringExtra("mode"));
	}

	@Test
	public void aGuestHasNoDocumentsAndCanLogIn() {
		HomeScreen home = openHome();
		// Without a stored session there is no user, and the drawer leaves out the documents and
		// invite items.
		assertNull(home.getUser_2());
		List<Integer> items = drawerItems(home);
		assertFalse(items.contains(R.string.lbl_menu_my_documents));
		assertFalse(items.contains(R.string.lbl_menu_invite_friends));
		choose(home, R.string.lbl_menu_login);
		assertEquals(".LoginScreen", nextScreen().getComponent().getShortClassName());
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
		String userId = signedIn(mApp);
		// A stored login type adds the invite-friends item, and logout must clear that key too.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("login_type", "linkedin").commit();
		HomeScreen home = openHome();
		assertTrue(drawerItems(home).contains(R.string.lbl_menu_invite_friends));
		choose(home, R.string.lbl_menu_logout);

		assertEquals(".LoginScreen", nextScreen().getComponent().getShortClassName());
		// Logout leaves the stored session keys as empty strings, not absent values.
		assertEquals("", UtilitySharedPref.getSharedPrefStringData(mApp, "auth_token"));
		assertEquals("", UtilitySharedPref.getSharedPrefStringData(mApp, "user_id"));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(mApp).getString("login_type", ""));
		UserTableAdapter db = new UserTableAdapter(mApp);
		db.open();
		assertFalse(db.isUserExist(userId));
		db.close();
		// The logout request is sent in the background, so the recorded logout.php requests are
		// polled for one carrying this user id.
		waitFor("server told", () -> StandInServers.BACKEND.received("logout.php").stream()
				.anyMatch(sent -> sent.optString("user_id").equals(userId)));
	}
}
