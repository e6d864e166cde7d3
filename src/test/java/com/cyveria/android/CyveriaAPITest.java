/*
 * Robolectric tests that drive CyveriaAPI as an app would, checking both the callbacks it gives
 * and the requests recorded by StandInServers.REFERRAL. Each test starts on a cleared device
 * through newDevice. A second device comes from installFrom, which clears the state and delivers
 * an install-referrer broadcast carrying the first device's shortcode. restoreDevice brings a
 * saved preference map back. startSdk must run before SessionState's campaign is read, and each
 * waitFor holds the test until an asynchronous answer or recorded request appears.
 */
package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.StandIns.settle;
import static support.StandIns.waitFor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyveria.wom.ReferrerDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import standin.StandInServers;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CyveriaAPITest {

	/**
	 * The expected campaign terms, checked both on the launched campaign and on the
	 * getCampaignTerms answer.
	 */
	private static final String TERMS = "Rewards are given once per new user who signs up through your link"
			+ " & are valid for 90 days.";
	private Application mApp;
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		newDevice();
	}

	private SharedPreferences prefs() {
		// The preference file that the tests clear, copy and restore to represent one device's
		// saved SDK state.
		return mApp.getSharedPreferences("cyveria_userdetails", Context.MODE_PRIVATE);
	}

	/** Another device: no SDK state in memory or in the preferences. */
	private void newDevice() throws Exception {
		// Both steps are needed: resetSdk drops what the SDK holds in memory, and clearing the
		// file drops what it saved, so no user key carries over.
		StandIns.resetSdk();
		prefs().edit().clear().commit();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Back to a device whose preferences were saved earlier, as after a restart. */
	private void restoreDevice(Map<String, ?> saved) throws Exception {
		newDevice();
		SharedPreferences.Editor editor = prefs().edit();
		for (Map.Entry<String, ?> entry : saved.entrySet()) {
			// Only Boolean and Integer values get their own put. Any other type goes through the
			// String cast.
			if (entry.getValue() instanceof Boolean)
				editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
			else if (entry.getValue() instanceof Integer)
				editor.putInt(entry.getKey(), (Integer) entry.getValue());
			else
				editor.putString(entry.getKey(), (String) entry.getValue());
		}
		editor.commit();
	}

	/** Starts the SDK as Splash does; returns the user key once the campaign is loaded. */
	private String startSdk() throws Exception {
		// One-element arrays let the anonymous callbacks hand a result back to the test method.
		final String[] key = new String[1];
		CyveriaAPI.init(mApp);
		CyveriaAPI.getInstance(mApp, new CyveriaAPI.UserInstance() {
			@Override
			public void onInstance(CyveriaAPI api) {
				key[0] = api.getUserKey();
			}
		});
		waitFor("user key", () -> key[0] != null);
		// The key alone is not enough, since callers read SessionState.getCurrentCampaign right
		// after this returns.
		waitFor("campaign", () -> SessionState.getCurrentCampaign() != null);
		return key[0];
	}

	/** A device started through the referral link of a device with this code. */
	private void installFrom(String shortcode) throws Exception {
		newDevice();
		// The broadcast is addressed to this app's package, and its referrer text carries the
		// shortcode as utm_content. settle lets the receiver run before startSdk, so the new user
		// starts out as referred.
		mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(mApp.getPackageName())
				.putExtra("referrer", "utm_source=whatsapp&utm_content=" + shortcode));
		settle();
		startSdk();
	}

	private void setName(String name) throws Exception {
		CyveriaAPI.UserDetails.setInstance(mApp).setUserName(name).Update();
		// The count is taken before waiting, so only an update sent after this call ends the wait.
		final int updates = StandInServers.REFERRAL.recorded("UpdateAppUserInfo").size();
		waitFor("profile", () -> StandInServers.REFERRAL.recorded("UpdateAppUserInfo").size() > updates);
	}

	private List<Boolean> claimSignUp() throws Exception {
		final List<Boolean> answers = new ArrayList<Boolean>();
		// The Signup conversion event is saved before the claim is made.
		CyveriaAPI.saveConversionEvent("Signup", null, null);
		CyveriaAPI.claimRewardOnSignUp(mApp, new CyveriaAPI.RewardClaimed() {
			@Override
			public void OnResponse(boolean status, String msg) {
				answers.add(status);
			}
		});
		waitFor("claim answer", () -> !answers.isEmpty());
		// Letting pending work finish after the first answer means a second answer would also be
		// in the list, so callers can assert there was just one.
		settle();
		return answers;
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (online) {
			NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), info);
			// The Wi-Fi network is both added and set as the active network info. Going offline
			// clears both.
			shadowOf(cm).setActiveNetworkInfo(info);
		} else {
			shadowOf(cm).clearAllNetworks();
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	@Test
	public void startGivesAUserKeyThroughTheDeferredInstanceCallback() throws Exception {
		final CyveriaAPI[] api = new CyveriaAPI[1];
		// While requests are held, the instance callback must not fire, as the assertNull after
		// settle checks. Running release lets the requests through.
		Runnable release = StandIns.holdSdkRequests();
		CyveriaAPI.init(mApp);
		CyveriaAPI.getInstance(mApp, new CyveriaAPI.UserInstance() {
			@Override
			public void onInstance(CyveriaAPI instance) {
				api[0] = instance;
			}
		});
		settle();
		assertNull("deferred until the service answers", api[0]);
		release.run();
		waitFor("instance", () -> api[0] != null);
		assertTrue(api[0].getUserKey().startsWith("uk-"));
		assertFalse(api[0].hasReferrer());

		final boolean[] again = new boolean[1];
		// Once the key is known, a second getInstance calls back before returning, so no wait is
		// used.
		CyveriaAPI.getInstance(mApp, new CyveriaAPI.UserInstance() {
			@Override
			public void onInstance(CyveriaAPI instance) {
				again[0] = true;
			}
		});
		assertTrue("a known user is given at once", again[0]);
	}

	/** A geocoder that finds one address of one line, as is common. */
	@Implements(Geocoder.class)
	public static class OneLineGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			// One address with a single line at index 0, which the test expects as the stored
			// source.
			address.setAddressLine(0, "12 MG Road");
			return List.of(address);
		}
	}

	@Test
	@Config(shadows = OneLineGeocoder.class)
	public void theDeviceAccountsAndAddressAreReadWhole() throws Exception {
		shadowOf(mApp).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
		// Two accounts are added in this order. The GetUser request must carry the com.google
		// account's address, while getAllUserEmails lists both in the order added, joined by a
		// comma and a space.
		shadowOf(AccountManager.get(mApp)).addAccount(new Account("asha@work.example", "com.example.mail"));
		shadowOf(AccountManager.get(mApp)).addAccount(new Account("asha@gmail.com", "com.google"));
		startSdk();
		List<JSONObject> users = StandInServers.REFERRAL.recorded("GetUser");
		assertEquals("asha@gmail.com", users.get(users.size() - 1).getString("email"));
		assertEquals("asha@work.example, asha@gmail.com", CyveRiaUtils.getAllUserEmails(mApp));

		assertTrue(new LocationFinder(mApp).reverseGeocode(new Location("network")));
		assertEquals("12 MG Road", SessionState.getSource());
	}

	@Test
	public void userDetailsUpdateReachesTheService() throws Exception {
		String key = startSdk();
		CyveriaAPI.UserDetails.setInstance(mApp).setUserEmail("asha@mail.com").setUserName("Asha")
				.setCountry("India").isExistingUser(false).setPushRegID("reg-1").Update();
		waitFor("update", () -> {
			List<JSONObject> updates = StandInServers.REFERRAL.recorded("UpdateAppUserInfo");
			// Only a record carrying this device's user key ends the wait, so updates recorded
			// earlier in the run do not count.
			return !updates.isEmpty() && updates.get(updates.size() - 1).optString("userkey").equals(key);
		});
		List<JSONObject> updates = StandInServers.REFERRAL.recorded("UpdateAppUserInfo");
		JSONObject sent = updates.get(updates.size() - 1);
		assertEquals("asha@mail.com", sent.getString("email"));
		assertEquals("Asha", sent.getString("name"));
		assertEquals("India", sent.getString("country"));
		assertEquals("reg-1", sent.getString("pushid"));
		assertFalse(sent.getBoolean("isexistinguser"));
	}

	@Test
	public void aReferredNewUserIsRewardedOnceForSignUpAndOnceForInstall() throws Exception {
		// The first device is the referrer. installFrom then replaces it with a new device
		// referred through its shortcode.
		startSdk();
		String code = SessionState.getCurrentCampaign().Shortcode;
		installFrom(code);
		final List<JSONObject> friendRewards = new ArrayList<JSONObject>();
		final List<JSONObject> conversions = new ArrayList<JSONObject>();
		// Handlers are registered before the claim so they see its rewards and conversions.
		CyveriaAPI.checkFriendReward(mApp, reward -> friendRewards.add(reward));
		CyveriaAPI.onSuccessfullConversion(mApp, result -> conversions.add(result));

		assertEquals("the app's two Signup events give one answer", List.of(true), claimSignUp());
		assertEquals(1, friendRewards.size());
		assertEquals("100", friendRewards.get(0).getString("amount"));
		// After one claim, the friend reward arrives once and the conversion handler twice.
		assertEquals(2, conversions.size());
		assertEquals("a repeat is refused", List.of(false), claimSignUp());

		final List<Boolean> install = new ArrayList<Boolean>();
		// The install claim is a separate reward and succeeds even after the sign-up claim was
		// used.
		CyveriaAPI.claimRewardOnInstall(mApp, "friend@mail.com", (status, msg) -> install.add(status));
		waitFor("install claim", () -> !install.isEmpty());
		assertEquals(List.of(true), install);
	}

	@Test
	public void anUnreferredUserIsNotRewarded() throws Exception {
		startSdk();
		assertEquals(List.of(false), claimSignUp());
	}

	@Test
	public void aClaimWhileOfflineIsKeptAndRewardedWhenBackOnline() throws Exception {
		startSdk();
		installFrom(SessionState.getCurrentCampaign().Shortcode);
		// Read on the referred device. The kept events are later found in PostOldSocialActions by
		// this value as userkey.
		String friendKey = SessionState.getInstallReferrer();
		setOnline(false);
		final List<String> messages = new ArrayList<String>();
		CyveriaAPI.saveConversionEvent("Signup", null, null);
		CyveriaAPI.claimRewardOnSignUp(mApp, (status, msg) -> messages.add(status + " " + msg));
		waitFor("offline answer", () -> !messages.isEmpty());
		// Offline, the claim answers false with CyveRiaUtils.networkUnavailableMessage instead of
		// reaching the service.
		assertEquals("false " + CyveRiaUtils.networkUnavailableMessage, messages.get(0));

		setOnline(true);
		// Calling init again once online is what sends the kept events. Afterwards a coupon worth
		// 100 exists and the saved conversion info is cleared.
		CyveriaAPI.init(mApp);
		waitFor("kept events sent", () -> StandInServers.REFERRAL.recorded("PostOldSocialActions").stream()
				.anyMatch(sent -> sent.optString("userkey").equals(friendKey)));
		assertEquals("100", coupons().get(0).couponValue);
		assertNull(new UserDetailsStore(mApp).getConversionInfo());
	}

	@Test
	public void theReferrerIsRewardedOnceTheFriendSignsUp() throws Exception {
		startSdk();
		setName("Meera");
		// A copy of the referrer device's preferences, taken after the name update and before
		// installFrom clears them.
		Map<String, ?> referrer = new java.util.HashMap<String, Object>(prefs().getAll());
		installFrom(SessionState.getCurrentCampaign().Shortcode);
		claimSignUp();

		// Back on the referrer device, the friend's completed sign-up shows up as one claimed
		// reward with the referrer role.
		restoreDevice(referrer);
		startSdk();
		final JSONObject[] reward = new JSONObject[1];
		CyveriaAPI.checkReferrerReward(mApp, awrd -> reward[0] = awrd);
		waitFor("referrer reward", () -> reward[0] != null);
		JSONArray rewards = reward[0].getJSONArray("rewards");
		assertEquals(1, rewards.length());
		assertEquals("referrer", rewards.getJSONObject(0).getString("role"));
		assertEquals("claimed", rewards.getJSONObject(0).getString("status"));
	}

	@Test
	public void campaignHandlersDeliverTheCampaignAndViewsClicksAndRemindersAreKept() throws Exception {
		// Six share targets for plain text, so the campaign can list at least six social actions
		// while its top list is held to five.
		for (int i = 1; i <= 6; i++) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = app.activityInfo.name = "org.example.share" + i;
			app.activityInfo.applicationInfo = new ApplicationInfo();
			app.nonLocalizedLabel = "Share " + i;
			shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		}
		String key = startSdk();
		final CampaignDetails[] launched = new CampaignDetails[1];
		CyveriaAPI.setGrowthhackHandler(mActivity, AVEnums.GH.Word_of_Mouth, cd -> launched[0] = cd);
		waitFor("growth hack", () -> launched[0] != null);
		assertEquals("wom101", launched[0].CampaignId);
		assertTrue(launched[0].AllSocialActions.size() >= 6);
		assertEquals(5, launched[0].TopSocialActions.size());
		assertEquals(TERMS, launched[0].CampaignTerms);
		assertTrue(launched[0].OfferDescription.startsWith("Invite friends to iHealthKonnect"));

		final CampaignDetails[] ready = new CampaignDetails[1];
		CyveriaAPI.setCampaignHandler(mActivity, AVEnums.GH.Word_of_Mouth, cd -> ready[0] = cd);
		waitFor("campaign", () -> ready[0] != null);
		assertEquals(launched[0].Shortcode, ready[0].Shortcode);

		// Each record reads id-views-clicks, and opening the growth hack counted as the first
		// view.
		assertEquals("the launch is the first view", "wom101-1-0", new UserDetailsStore(mApp).getCampaignsPrevious());
		CyveriaAPI.ViewedCampaign("wom101");
		CyveriaAPI.ClickedCampaign("wom101");
		waitFor("view and click", () -> StandInServers.REFERRAL.recorded("RecordImpressionsClicks").stream()
				.filter(sent -> sent.optString("userkey").equals(key)).count() == 2);

		CyveriaAPI.remindLater(ready[0]);
		// After one ViewedCampaign, one ClickedCampaign and one remindLater, the record shows two
		// views and one click.
		assertEquals("two views and a remind-later click", "wom101-2-1",
				new UserDetailsStore(mApp).getCampaignsPrevious());
		CampaignDetails limits = new CampaignDetails();
		limits.CampaignId = "wom101";
		limits.showCampaignFor = "3-8";
		limits.limitForRemindMeLater = "2-8";
		// With the record at 2-1, limits of 3 views and 2 clicks still allow a launch. A view
		// limit of 2 or a click limit of 1 is reached and refuses it.
		assertTrue(CampaignLauncher.checkLaunchConditions(limits));
		limits.showCampaignFor = "2-8";
		assertFalse("views reached their limit", CampaignLauncher.checkLaunchConditions(limits));
		limits.showCampaignFor = "3-8";
		limits.limitForRemindMeLater = "1-8";
		assertFalse("clicks reached their limit", CampaignLauncher.checkLaunchConditions(limits));

		CyveriaAPI.ViewedCampaign("wom102");
		// A new id is appended after a colon with its own counts.
		assertEquals("another campaign gets its own record", "wom101-2-1:wom102-1-0",
				new UserDetailsStore(mApp).getCampaignsPrevious());
		limits.CampaignId = "wom102";
		limits.showCampaignFor = "1-8";
		assertFalse(CampaignLauncher.checkLaunchConditions(limits));
		// An id of 2 gets its own entry, 2-2-0, and leaves the counts of 2 in the other records
		// untouched.
		CyveriaAPI.ViewedCampaign("2");
		CyveriaAPI.ViewedCampaign("2");
		assertEquals("each count is its own campaign's", "wom101-2-1:wom102-1-0:2-2-0",
				new UserDetailsStore(mApp).getCampaignsPrevious());

		CyveriaAPI.remindLater(ready[0]);
		// A second remindLater for the same campaign does not add a second semicolon-separated
		// reminder.
		assertEquals("one reminder per campaign", 1,
				new UserDetailsStore(mApp).getRemindLaterCampaignDetails().split(";").length);

		Dialog dialog = new Dialog(mActivity);
		dialog.show();
		CyveriaAPI.setLaunchBarDialog(dialog);
		// onStop dismisses the dialog registered through setLaunchBarDialog.
		CyveriaAPI.onStop();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aSyncForgetsTheCampaignsTheServiceDropped() throws Exception {
		startSdk();
		UserDetailsStore store = new UserDetailsStore(mApp);
		// A copy of the stored wom101 campaign under the id wom100, with anonymous sharing on,
		// which still parses as launchable.
		JSONObject dropped = new JSONObject(store.getAppCampaign("wom101")).put("CampaignId", "wom100")
				.put("anonymoussharing", "1");
		assertTrue(CampaignParser.parseCampaign(null, dropped, "Word_of_Mouth", mApp, true).isLaunchEnabled);
		store.setAppCampaign("wom100", dropped.toString());
		// wom100 is added only to the locally stored campaign list, so the list from the service
		// at the next sync leaves it out.
		store.setListOfCampaigns(new JSONArray(store.getListOfCampaigns())
				.put(new JSONObject().put("campaignid", "wom100").put("growthhacktype", "Word_of_Mouth")).toString());
		// Campaign ids that differ only in case collapse to one GrowthHack in a HashSet.
		assertEquals("one campaign, whatever its case", 1, new HashSet<GrowthHack>(CampaignParser.parseGrowthHacks(
				"[{'campaignid':'wom100','growthhacktype':'x'},{'campaignid':'WOM100','growthhacktype':'x'}]", null)).size());

		CyveriaAPI.init(mApp);
		// init syncs the list. The wait ends when the stored list is down to one campaign, and the
		// dropped campaign's stored details go with it.
		waitFor("new list", () -> new JSONArray(store.getListOfCampaigns()).length() == 1);
		assertNull("the dropped campaign is forgotten", store.getAppCampaign("wom100"));
	}

	@Test
	public void aShareStartsTheTargetAppAndIsRecorded() throws Exception {
		String key = startSdk();
		String code = SessionState.getCurrentCampaign().Shortcode;
		// Starting a share for a package and component must launch an ACTION_SEND aimed at that
		// package, whose text holds the referral link built from the shortcode and action id 12.
		CyveriaAPI.startActvity("com.whatsapp", new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"),
				mActivity);
		Intent share = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.whatsapp", share.getComponent().getPackageName());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://r.referral-service.example/" + code + "/12"));

		CyveriaAPI.copiedToClipBoard(mActivity);
		// The share and the clipboard copy each record one social action for this user: 12 for the
		// share, then 11 for the copy.
		waitFor("shares recorded", () -> StandInServers.REFERRAL.recorded("RecordSocialActions").stream()
				.filter(sent -> sent.optString("userkey").equals(key)).count() == 2);
		List<JSONObject> shares = StandInServers.REFERRAL.recorded("RecordSocialActions");
		assertEquals("12", shares.get(shares.size() - 2).getString("socialActionId"));
		assertEquals("11", shares.get(shares.size() - 1).getString("socialActionId"));
	}

	@Test
	public void aCustomLinkIsSavedOnceAndAReferredUserGetsTheWelcome() throws Exception {
		startSdk();
		setName("Meera Rao");
		// nanoTime keeps the tag unused by earlier runs, since a custom link belongs to one user.
		String tag = "meera" + System.nanoTime();
		final List<Boolean> saved = new ArrayList<Boolean>();
		CyveriaAPI.setCustomLink(tag, saved::add);
		waitFor("custom link", () -> saved.size() == 1);
		assertEquals(List.of(true), saved);
		assertEquals(tag, SessionState.getCurrentCampaign().UserCustomLink);

		installFrom(SessionState.getCurrentCampaign().Shortcode);
		// From the referred device, the same tag is refused.
		CyveriaAPI.setCustomLink(tag, saved::add);
		waitFor("taken link", () -> saved.size() == 2);
		assertFalse("a link is one user's", saved.get(1));

		final ReferrerDetails[] welcome = new ReferrerDetails[1];
		CyveriaAPI.setReferrerDetailsHandler(rd -> welcome[0] = rd);
		// No wait is used here: on a referred device the handler is called before
		// setReferrerDetailsHandler returns.
		assertNotNull(welcome[0]);
		assertEquals("Meera Rao", welcome[0].ReferrerName);
		assertEquals("100", welcome[0].FriendReward);
		assertEquals("Signup", welcome[0].FriendRewardEvent);
	}

	@Test
	public void earningsRewardsCouponsRedeemAndTerms() throws Exception {
		startSdk();
		installFrom(SessionState.getCurrentCampaign().Shortcode);
		claimSignUp();
		CampaignDetails cd = SessionState.getCurrentCampaign();

		final String[] earnings = new String[1];
		CyveriaAPI.getUserEarnings(cd, total -> earnings[0] = total);
		final UserRewardDetails[] details = new UserRewardDetails[1];
		CyveriaAPI.GetUserRewardDetails(urd -> details[0] = urd, cd.CampaignId);
		final JSONObject[] rewards = new JSONObject[1];
		CyveriaAPI.getUserRewardDetails(response -> rewards[0] = response);
		final String[] terms = new String[1];
		CyveriaAPI.getCampaignTerms(cd.CampaignId, (status, text) -> terms[0] = text);
		// Four requests are started together, and one wait covers all of their answers.
		waitFor("answers", () -> earnings[0] != null && details[0] != null && rewards[0] != null && terms[0] != null);
		assertEquals("100", earnings[0]);
		assertEquals("100", details[0].PendingToRedeem);
		assertEquals(TERMS, terms[0]);

		String rewardId = rewards[0].getJSONArray("rewards").getJSONObject(0).getString("rewardid");
		CyveriaAPI.acceptReward(new JSONObject().put("rewardid", rewardId).put("status", "accepted"));
		// Cleared so that the wait below ends only on the new answer, not on the earlier one.
		rewards[0] = null;
		CyveriaAPI.getUserRewardDetails(response -> rewards[0] = response);
		waitFor("rewards", () -> rewards[0] != null);
		assertEquals("accepted", rewards[0].getJSONArray("rewards").getJSONObject(0).getString("status"));

		assertEquals(1, coupons().size());
		final List<Boolean> redeemed = new ArrayList<Boolean>();
		CyveriaAPI.Redeem(new JSONObject().put("rewardid", rewardId), redeemed::add);
		CyveriaAPI.Redeem(new JSONObject().put("rewardid", rewardId), redeemed::add);
		waitFor("redeem", () -> redeemed.size() == 2);
		// The first redeem succeeds and the second for the same reward is refused, and the coupon
		// is gone from the list.
		assertEquals("a reward is redeemed once", List.of(true, false), redeemed);
		assertTrue("a redeemed coupon is used up", coupons().isEmpty());
	}

	private List<CouponDetails> coupons() throws Exception {
		final List<CouponDetails> coupons = new ArrayList<CouponDetails>();
		final boolean[] answered = new boolean[1];
		CyveriaAPI.getUserCoupons((status, list) -> {
			coupons.addAll(list);
			answered[0] = status;
		});
		// The wait ends only on an answer whose status is true.
		waitFor("coupons", () -> answered[0]);
		return coupons;
	}

	@Test
	public void theInstallReferrerBroadcastMakesTheNewUserReferred() throws Exception {
		startSdk();
		String code = SessionState.getCurrentCampaign().Shortcode;
		newDevice();
		// Spaces around the referrer text are trimmed before it is stored as the stats id.
		mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(mApp.getPackageName())
				.putExtra("referrer", " utm_content=" + code + " "));
		settle();
		assertEquals("utm_content=" + code, new UserDetailsStore(mApp).getStatsId());
		startSdk();
		assertTrue(new UserDetailsStore(mApp).isReferredUser());
		// Starting the SDK turns the stored referrer text into a referred user and clears it.
		assertNull("the referrer string is used once", new UserDetailsStore(mApp).getStatsId());
	}
}
