/*
 * The drawer list is built from a fixed order of screen string ids, filtered by sign-in state and
 * login type, then closed by a header row and a Login or Logout row. Each row's string id is also
 * the key that openScreen switches on. Opening a screen marks the matching row selected, empties
 * the fragment back stack and replaces the container. The documents row starts a separate activity
 * instead, and an id with no screen case runs logout.
 */
package com.ta.ihealthkonnect;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.ta.ihealthkonnect.adapters.NavigationMenuAdapter;
import com.ta.ihealthkonnect.beans.BaseMenuItem;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.db.UserTableAdapter;
import com.ta.ihealthkonnect.facebook.FacebookLoginClass;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: a navigation drawer of the app's screens, each shown in R.id.container. Guests
 * (no stored auth_token) get the same screens apart from their documents, and Login in place of
 * Logout.
 */
public class HomeScreen extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "HomeScreen";
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private final List<BaseMenuItem> mMenuItems = new ArrayList<BaseMenuItem>();
	private NavigationMenuAdapter mMenuAdapter;
	private AQuery mAQuery;
	private boolean isGuestUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mAQuery = new AQuery(this);
		// An empty stored auth_token marks a guest. The flag is read once in onCreate and decides
		// the drawer rows.
		isGuestUser = UtilitySharedPref.getSharedPrefStringData(this, "auth_token").equals("");

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		buildMenu();
		mMenuAdapter = new NavigationMenuAdapter(this, mMenuItems);
		mDrawerList.setAdapter(mMenuAdapter);
		mDrawerList.setOnItemClickListener(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on first creation; after a recreation the fragment restored into the container is
		// kept.
		if (savedInstanceState == null) {
			openScreen(R.string.lbl_menu_specialities);
		}
	}

	private void buildMenu() {
		int[] screens = { R.string.lbl_menu_specialities, R.string.lbl_menu_domestic_patients,
				R.string.lbl_menu_international_patients, R.string.lbl_menu_my_documents,
				R.string.lbl_menu_wellness_tips, R.string.lbl_menu_recommend_doctor,
				R.string.lbl_menu_recommend_us, R.string.lbl_menu_recommend_contacts,
				R.string.lbl_menu_partner_with_us, R.string.lbl_menu_invite_friends,
				R.string.lbl_menu_contact_us };
		// A missing login type reads as empty, which hides the invite row.
		String loginType = PreferenceManager.getDefaultSharedPreferences(this).getString("login_type", "");
		for (int textId : screens) {
			// Documents are kept for signed-in users, and invitations go to LinkedIn connections.
			if ((textId == R.string.lbl_menu_my_documents && isGuestUser)
					|| (textId == R.string.lbl_menu_invite_friends && !loginType.equals("linkedin")))
				continue;
			mMenuItems.add(new BaseMenuItem(R.drawable.ic_menu, R.drawable.ic_menu_selected, textId));
		}
		// A header row with -1 ids. It carries no screen id, so it never matches in openScreen's
		// selection loop.
		BaseMenuItem separator = new BaseMenuItem(-1, -1, -1);
		separator.setHeader(true);
		mMenuItems.add(separator);
		// The last row is Login for guests and Logout otherwise; neither has a case in openScreen,
		// so both reach logout.
		mMenuItems.add(new BaseMenuItem(R.drawable.ic_menu, R.drawable.ic_menu_selected,
				isGuestUser ? R.string.lbl_menu_login : R.string.lbl_menu_logout));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only screen rows carry their string id as the tag; headers have none.
		if (view.getTag() instanceof Integer) {
			mDrawerLayout.closeDrawer(mDrawerList);
			openScreen((Integer) view.getTag());
		}
	}

	/** Shows the screen of a drawer item, keyed by the item's string id. */
	private void openScreen(int textId) {
		Fragment fragment;
		switch (textId) {
		case R.string.lbl_menu_specialities:
			fragment = new BrowseSpecialitiesFragment();
			break;
		case R.string.lbl_menu_domestic_patients:
			fragment = new DomesticPatientFragment();
			break;
		case R.string.lbl_menu_international_patients:
			fragment = new InternationalPatientFragment();
			break;
		case R.string.lbl_menu_wellness_tips:
			fragment = WellnessTipsFragment.newInstance();
			break;
		case R.string.lbl_menu_recommend_doctor:
			fragment = new RecommendDoctorFragment();
			break;
		case R.string.lbl_menu_recommend_us:
			fragment = new RecommendUsFragment();
			break;
		case R.string.lbl_menu_recommend_contacts:
			fragment = new ContactFragment();
			break;
		case R.string.lbl_menu_partner_with_us:
			fragment = new PartnerWithUsFragment();
			break;
		case R.string.lbl_menu_invite_friends:
			fragment = new InviteFriendsFragment();
			break;
		case R.string.lbl_menu_contact_us:
			fragment = new ContactUsFragment();
			break;
		case R.string.lbl_menu_my_documents:
			// Documents open in their own activity in edit mode, so the drawer selection and the
			// back stack are left as they are.
			startActivity(new Intent(this, ViewEditDocuments.class).putExtra("mode", "edit"));
			return;
		default:
			// Every id without a case ends the session; in this drawer that is only the Login or
			// Logout row.
			logout();
			return;
		}
		for (BaseMenuItem item : mMenuItems) {
			// Only the row whose string id matches is marked selected, and every other row is
			// cleared.
			item.setSelected(item.getRes_text_id() == textId);
		}
		mMenuAdapter.notifyDataSetChanged();
		// Popping everything first makes each drawer screen a new root, so Back leaves the
		// activity rather than returning to the previous screen.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList))
				mDrawerLayout.closeDrawer(mDrawerList);
			else
				mDrawerLayout.openDrawer(mDrawerList);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The signed-in user's name, e-mail, country and contact, or null for a guest.
	 */
	public User getUser_2() {
		// No stored user_id means a guest, and null is returned without opening the database.
		String userId = UtilitySharedPref.getSharedPrefStringData(this, "user_id");
		if (userId.equals(""))
			return null;
		UserTableAdapter userDb = new UserTableAdapter(this);
		userDb.openReadable();
		Cursor cur = userDb.getLeastInfoUser(userId);
		User user = null;
		// Columns 0 to 3 of getLeastInfoUser are read as name, e-mail, country and contact. With
		// no row the result stays null.
		if (cur.moveToFirst()) {
			user = new User();
			user.setUser_id(userId);
			user.setName(valueOf(cur, 0));
			user.setEmail(valueOf(cur, 1));
			user.setCountry(valueOf(cur, 2));
			user.setContact(valueOf(cur, 3));
		}
		cur.close();
		userDb.close();
		return user;
	}

	private static String valueOf(Cursor cur, int column) {
		// A SQL NULL column becomes an empty string instead of null.
		return cur.isNull(column) ? "" : cur.getString(column);
	}

	public AQuery getImageLoaderInstance() {
		return mAQuery;
	}

	/**
	 * Ends the session: the server is told, the stored user and tokens are removed, and Login
	 * opens.
	 */
	private void logout() {
		String userId = UtilitySharedPref.getSharedPrefStringData(this, "user_id");
		// A guest has no user_id, so the server call and local delete are skipped; the method then
		// only clears settings and opens Login.
		if (!userId.equals("")) {
			RestRequest reqLogout = new RestRequest(this,
					"https://backend.example/webservices/logout.php",
					RestParamsHelper.getLogoutParams(userId)) {

				@Override
				public void onResponse(String response) {
					Lg.i(TAG, "Logout - " + response);
				}

				@Override
				public void onFailureResponse(String failureResponse) {
				}
			};
			RestClient.execute(reqLogout);
			// The local user row is deleted right after the request is executed, independent of
			// its response callbacks.
			UserTableAdapter userDb = new UserTableAdapter(this);
			userDb.open();
			userDb.deleteUser(userId);
			userDb.close();
		}
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("login_type", "")
				.equals("facebook")) {
			new FacebookLoginClass(this).facebookLogout();
		}
		// login_type, auth_token and user_id are cleared, so the next HomeScreen treats the user
		// as a guest.
		PreferenceManager.getDefaultSharedPreferences(this).edit().remove("login_type").commit();
		UtilitySharedPref.setSharedPreStringData(this, "auth_token", "");
		UtilitySharedPref.setSharedPreStringData(this, "user_id", "");
		// finish comes before Login starts, so Back from Login does not return here.
		finish();
		startActivity(new Intent(this, LoginScreen.class));
	}
}
