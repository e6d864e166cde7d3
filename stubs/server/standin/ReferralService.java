/*
 * Stand-in: the referral service (api.referral-service.example/AVService.svc/v1_1_1/<endpoint>)
 * that the com.cyveria SDK reports to. It keeps users with their referral codes, one
 * word-of-mouth campaign from stubs/data/referral-campaign.json, conversion events, a reward
 * ledger with coupons, custom links and the counters of impressions, clicks, shares and stats.
 * A referred new user's Signup or Install is rewarded once; a repeat, an existing or an
 * unreferred user is refused.
 */
package standin;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReferralService implements StandInServers.Service {

	private static final class User {
		String userKey, shortcode, email, name, profileImage, customUrl;
		User referredBy;
		boolean existing;
		long created = System.currentTimeMillis();
		JSONObject profile = new JSONObject();
	}

	private static final class Reward {
		int id, amount;
		User owner;
		String event, role, unit, status, coupon;
	}

	private JSONObject mConfig;
	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final List<Reward> mRewards = new ArrayList<Reward>();
	private final Map<String, List<JSONObject>> mRecorded = new HashMap<String, List<JSONObject>>();
	private final Random mRandom = new Random();

	private JSONObject config() throws Exception {
		if (mConfig == null)
			mConfig = new JSONObject(StandInServers.readData("referral-campaign.json"));
		return mConfig;
	}

	/** The requests received for an endpoint, in order. */
	public synchronized List<JSONObject> recorded(String endpoint) {
		List<JSONObject> list = mRecorded.get(endpoint);
		return list != null ? new ArrayList<JSONObject>(list) : new ArrayList<JSONObject>();
	}

	private void record(String endpoint, JSONObject request) {
		if (!mRecorded.containsKey(endpoint))
			mRecorded.put(endpoint, new ArrayList<JSONObject>());
		mRecorded.get(endpoint).add(request);
	}

	@Override
	public synchronized String answer(StandInServers.Request request) throws Exception {
		String endpoint = request.path.substring(request.path.lastIndexOf('/') + 1);
		JSONObject in = request.json();
		record(endpoint, in);
		if (!config().getString("appkey").equals(in.optString("apikey")))
			return result(false, "Unknown app key").toString();
		if (endpoint.equals("GetUser"))
			return newUser(in).toString();
		User user = mUsers.get(in.optString("userkey"));
		if (user == null)
			return result(false, "Unknown user").toString();
		JSONObject details = in.optJSONObject("rewarddetails");
		switch (endpoint) {
			case "GetUserCampaigns":
				return campaigns(user).toString();
			case "SaveConversionEvent":
			case "ClaimRewardOnInstall":
				return conversion(user, in).toString();
			case "UpdateAppUserInfo":
				updateProfile(user, in);
				return result(true, "Saved").toString();
			case "GetUserPoints":
				return new JSONObject().put("message", String.valueOf(sum(user, null))).toString();
			case "GetUserData":
				return userData(user).toString();
			case "ClaimReferrerReward":
				return claimReferrerRewards(user).toString();
			case "getusercoupons":
				return coupons(user).toString();
			case "getUserRewardDetails":
				JSONArray rewards = rewardsOf(user);
				return new JSONObject().put("rewards", rewards.length() > 0 ? rewards : JSONObject.NULL).toString();
			case "ReedemReward":
				return result(changeStatus(user, details, "redeemed"), "").toString();
			case "UpdateRewardStatus":
				return result(changeStatus(user, details, details != null ? details.optString("status") : null), "")
						.toString();
			case "GetCampaignTerms":
				return new JSONObject().put("message",
						encode(config().getJSONObject("campaign").getString("CampaignTerms"))).toString();
			case "SetCustomurl":
				return result(setCustomUrl(user, in.optString("customurl")), "").toString();
			case "PostOldSocialActions":
				replay(in);
				return result(true, "Saved").toString();
			case "RecordImpressionsClicks":
			case "RecordSocialActions":
			case "RecordAppUserStats":
			case "UpdateUserLocationInfo":
			case "debugregister":
				return result(true, "Saved").toString();
			default:
				return null;
		}
	}

	private static JSONObject result(boolean success, String message) throws Exception {
		return new JSONObject().put("success", success).put("message", message);
	}

	private static String encode(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	private String newCode(int length) {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < length; i++)
			code.append(letters.charAt(mRandom.nextInt(letters.length())));
		return code.toString();
	}

	/** The referrer named by an install-referrer string: any of its words that is a user's code. */
	private User referrerIn(String installReferrer) {
		for (String word : installReferrer.split("[&=?/ ]")) {
			for (User user : mUsers.values()) {
				if (user.shortcode.equalsIgnoreCase(word))
					return user;
			}
		}
		return null;
	}

	private JSONObject newUser(JSONObject in) throws Exception {
		User user = new User();
		user.userKey = "uk-" + newCode(12);
		user.shortcode = newCode(6);
		user.email = in.optString("email", null);
		user.referredBy = referrerIn(in.optString("referrer", ""));
		mUsers.put(user.userKey, user);

		JSONObject reply = new JSONObject();
		reply.put("userkey", user.userKey);
		reply.put("hasReferrer", user.referredBy != null ? "True" : "False");
		reply.put("customurl", JSONObject.NULL);
		reply.put("isExistingUser", "false");
		if (user.referredBy == null) {
			reply.put("ReferrerCode", JSONObject.NULL);
			return reply;
		}
		JSONObject rule = config().getJSONObject("rewards").getJSONObject("Signup");
		JSONObject welcome = config().getJSONObject("welcome");
		JSONObject campaign = config().getJSONObject("campaign");
		User referrer = user.referredBy;
		reply.put("ReferrerCode", referrer.shortcode);
		reply.put("ReferrerName", referrer.name != null ? encode(referrer.name) : JSONObject.NULL);
		reply.put("ProfileImage", referrer.profileImage != null ? referrer.profileImage : JSONObject.NULL);
		reply.put("UserMessage", encode(welcome.getString("UserMessage")));
		reply.put("WelcomeMessage", encode(welcome.getString("WelcomeMessage")));
		reply.put("RewardType", rule.getString("type"));
		reply.put("FriendReward", String.valueOf(rule.getInt("friend")));
		reply.put("FriendRewardUnit", rule.getString("unit"));
		reply.put("FriendIncentiveDesc", encode(rule.getString("description")));
		reply.put("FriendRewardEvent", "Signup");
		for (String colour : new String[] { "OfferTitleColor", "OfferDescriptionColor", "CampaignBGColor" })
			reply.put(colour, campaign.getString(colour));
		return reply;
	}

	private JSONObject campaigns(User user) throws Exception {
		JSONObject campaign = new JSONObject(config().getJSONObject("campaign").toString());
		for (String key : new String[] { "CampaignName", "OfferTitle", "OfferDescription", "LaunchMessage",
				"LaunchButtonText", "RemindButtonText", "CampaignTerms" })
			campaign.put(key, encode(campaign.getString(key)));
		JSONArray actions = campaign.getJSONArray("socialactions");
		for (int i = 0; i < actions.length(); i++) {
			JSONObject action = actions.getJSONObject(i);
			action.put("shareMessage", encode(action.getString("shareMessage")));
			action.put("shareTitle", encode(action.getString("shareTitle")));
		}
		campaign.put("shortcode", user.shortcode);
		JSONObject current = new JSONObject().put("campaignid", campaign.getString("CampaignId"))
				.put("growthhacktype", "Word_of_Mouth");
		return new JSONObject().put("currentcampaigns", new JSONArray().put(current))
				.put("campaigndata", new JSONArray().put(campaign)).put("whitelabel", "False");
	}

	private void updateProfile(User user, JSONObject in) throws Exception {
		for (String key : new String[] { "email", "name", "storeid", "profileimage", "phone", "pushid", "address",
				"city", "state", "country", "street" }) {
			if (in.has(key))
				user.profile.put(key, in.getString(key));
		}
		user.email = user.profile.optString("email", user.email);
		user.name = user.profile.optString("name", user.name);
		user.profileImage = user.profile.optString("profileimage", user.profileImage);
		if (in.has("isexistinguser"))
			user.existing = in.getBoolean("isexistinguser");
	}

	/** Records a conversion event and decides its reward: once per referred new user and event. */
	private JSONObject conversion(User user, JSONObject in) throws Exception {
		String event = in.optString("eventname");
		if (in.has("email"))
			user.email = in.getString("email");
		JSONObject rule = config().getJSONObject("rewards").optJSONObject(event);
		if (rule == null)
			return result(true, "Event saved").put("rewarded", false);
		String refusal = user.referredBy == null ? "Reward is only for referred users"
				: user.existing ? "Reward is only for new users"
				: rewarded(user, event) ? "Reward already given" : null;
		if (refusal != null)
			return result(false, refusal).put("rewarded", false);
		Reward friend = addReward(user, event, "friend", rule.getInt("friend"), rule.getString("unit"), "approved");
		addReward(user.referredBy, event, "referrer", rule.getInt("referrer"), rule.getString("unit"), "pending");
		return result(true, "You will receive " + rule.getString("description")).put("rewarded", true)
				.put("friend", rewardJson(friend));
	}

	private boolean rewarded(User user, String event) {
		for (Reward reward : mRewards) {
			if (reward.owner == user && reward.role.equals("friend") && reward.event.equals(event))
				return true;
		}
		return false;
	}

	private Reward addReward(User owner, String event, String role, int amount, String unit, String status) {
		Reward reward = new Reward();
		reward.id = mRewards.size() + 1;
		reward.owner = owner;
		reward.event = event;
		reward.role = role;
		reward.amount = amount;
		reward.unit = unit;
		reward.status = status;
		reward.coupon = "IHK-" + newCode(8);
		mRewards.add(reward);
		return reward;
	}

	private JSONObject rewardJson(Reward reward) throws Exception {
		return new JSONObject().put("rewardid", String.valueOf(reward.id))
				.put("campaignid", config().getJSONObject("campaign").getString("CampaignId"))
				.put("event", reward.event).put("role", reward.role).put("amount", String.valueOf(reward.amount))
				.put("unit", reward.unit).put("status", reward.status).put("coupon", reward.coupon);
	}

	private int sum(User user, String status) {
		int total = 0;
		for (Reward reward : mRewards) {
			if (reward.owner == user && (status == null || reward.status.equals(status)))
				total += reward.amount;
		}
		return total;
	}

	private JSONObject userData(User user) throws Exception {
		JSONObject points = new JSONObject().put("total", String.valueOf(sum(user, null)))
				.put("pending", String.valueOf(sum(user, "pending")))
				.put("claimed", String.valueOf(sum(user, "claimed")))
				.put("toredeem", String.valueOf(sum(user, null) - sum(user, "pending") - sum(user, "redeemed")))
				.put("rewardtype", config().getJSONObject("rewards").getJSONObject("Signup").getString("unit"));
		JSONArray referred = new JSONArray();
		for (User other : mUsers.values()) {
			if (other.referredBy == user) {
				referred.put(new JSONObject().put("name", other.name != null ? encode(other.name) : "null")
						.put("emailid", other.email != null ? other.email : "null")
						.put("profileimage", other.profileImage != null ? other.profileImage : "null")
						.put("regdate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(other.created)));
			}
		}
		return new JSONObject().put("userpoints", new JSONArray().put(points)).put("referredusers", referred);
	}

	private JSONObject claimReferrerRewards(User user) throws Exception {
		JSONArray claimed = new JSONArray();
		for (Reward reward : mRewards) {
			if (reward.owner == user && reward.role.equals("referrer") && reward.status.equals("pending")) {
				reward.status = "claimed";
				claimed.put(rewardJson(reward));
			}
		}
		return new JSONObject().put("success", claimed.length() > 0).put("rewards", claimed);
	}

	private JSONObject coupons(User user) throws Exception {
		JSONArray coupons = new JSONArray();
		JSONObject campaign = config().getJSONObject("campaign");
		for (Reward reward : mRewards) {
			if (reward.owner == user && !reward.status.equals("pending") && !reward.status.equals("redeemed")) {
				coupons.put(new JSONObject().put("campaignID", campaign.getString("CampaignId"))
						.put("campaignName", campaign.getString("CampaignName")).put("couponCode", reward.coupon)
						.put("couponUnit", reward.unit).put("couponValue", String.valueOf(reward.amount))
						.put("couponExpiry", "90 days"));
			}
		}
		return new JSONObject().put("coupons", coupons);
	}

	private JSONArray rewardsOf(User user) throws Exception {
		JSONArray rewards = new JSONArray();
		for (Reward reward : mRewards) {
			if (reward.owner == user)
				rewards.put(rewardJson(reward));
		}
		return rewards;
	}

	/** Moves one of the user's rewards to a new status; a redeemed reward stays redeemed. */
	private boolean changeStatus(User user, JSONObject details, String status) {
		if (details == null || status == null || status.isEmpty())
			return false;
		for (Reward reward : mRewards) {
			if (reward.owner == user && String.valueOf(reward.id).equals(details.optString("rewardid"))
					&& !reward.status.equals("redeemed") && !reward.status.equals("pending")) {
				reward.status = status;
				return true;
			}
		}
		return false;
	}

	private boolean setCustomUrl(User user, String tag) {
		if (tag.isEmpty())
			return false;
		for (User other : mUsers.values()) {
			if (other != user && tag.equalsIgnoreCase(other.customUrl))
				return false;
		}
		user.customUrl = tag;
		return true;
	}

	/** Requests kept by an offline device: shares, conversion events and profile updates. */
	private void replay(JSONObject in) throws Exception {
		String[][] kinds = { { "socialactions", "RecordSocialActions" }, { "conversions", "SaveConversionEvent" },
				{ "userupdates", "UpdateAppUserInfo" } };
		for (String[] kind : kinds) {
			JSONArray items = in.optJSONArray(kind[0]);
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				User user = mUsers.get(item.optString("userkey"));
				if (user == null)
					continue;
				record(kind[1], item);
				if (kind[1].equals("SaveConversionEvent"))
					conversion(user, item);
				else if (kind[1].equals("UpdateAppUserInfo"))
					updateProfile(user, item);
			}
		}
	}
}
