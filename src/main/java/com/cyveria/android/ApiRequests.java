/*
 * Each call builds its JSON body on the caller's thread from the session values of that moment,
 * then queues delivery on one worker shared by every instance. Delivery posts the body, stores it
 * through keepForLater, or parses the reply and hands the result to the main thread through
 * onMain. A GetUser reply that carries a user key stores it and queues GetUserCampaigns. That
 * campaign reply first replays what was kept, synchronously on the same worker, and only then
 * parses the campaigns. Requests that fail and are not kept reach handleReply with a null reply,
 * so their callers still hear of the failure.
 */
package com.cyveria.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyveria.android.CyveRiaUtils.ApiEndpoint;
import com.cyveria.wom.SocialShareHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the SDK's requests to the referral service as a JSON POST to serviceUrl/<endpoint>. The
 * body is taken when the call is made; requests go one at a time on a background thread, so
 * replies are handled in the order the requests were made.
 * Replies are parsed on that thread; listeners are called on the main thread. While offline,
 * conversion events, shares, user updates and the install claim are kept and sent after the next
 * campaign refresh.
 */
public class ApiRequests {

	/**
	 * Static, so requests from every ApiRequests instance share one worker thread and run strictly
	 * one after another. A request queued from inside a reply handler, such as GetUserCampaigns
	 * after GetUser, runs only after the current one returns.
	 */
	private static final ExecutorService requestQueue = Executors.newSingleThreadExecutor();
	private Context context;

	public ApiRequests(Context context) {
		// With neither a given context nor CampaignLauncher.currentContext, context stays null and
		// every runApiCall on this instance returns without sending.
		this.context = context != null ? context : CampaignLauncher.currentContext;
	}

	/**
	 * Entry point without a result listener; only ReedemReward replies use a listener, through the
	 * package-level overload.
	 */
	public void runApiCall(ApiEndpoint endpoint, String[] params) {
		runApiCall(endpoint, params, null);
	}

	void runApiCall(final ApiEndpoint endpoint, final String[] params, final RedeemListner listener) {
		if (context == null)
			return;
		final JSONObject body;
		// Building here rather than on the worker fixes the app key, user key and profile slots as
		// they are when the call is made. A params array too short for the endpoint, or a reward
		// detail that is not a JSON object, throws here; the request is then logged and dropped,
		// neither queued nor kept.
		try {
			body = buildBody(endpoint, params);
		} catch (Exception e) {
			CyveRiaUtils.logDebug("CyveriaSDK", endpoint + " not built " + e.getMessage());
			return;
		}
		requestQueue.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// An exception from sending, keeping or handling is logged here and ends only
					// this request; the next queued request still runs.
					deliver(endpoint, params, body, listener);
				} catch (Exception e) {
					CyveRiaUtils.logDebug("CyveriaSDK", endpoint + " failed " + e.getMessage());
				}
			}
		});
	}

	private static void onMain(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	private JSONObject buildBody(ApiEndpoint endpoint, String[] params) throws Exception {
		// RecordSocialActions starts from a new JSONObject parsed from the campaign's string form,
		// so the share record carries the campaign fields and later changes to the campaign do not
		// reach it. Every other endpoint starts empty.
		JSONObject body = endpoint == ApiEndpoint.RecordSocialActions && SessionState.getCampaignJson() != null
				? new JSONObject(SessionState.getCampaignJson().toString()) : new JSONObject();
		body.put("apikey", SessionState.getAppKey());
		// If getInstallReferrer returns null, org.json's put removes the key, so the body goes out
		// or is kept without userkey; withUserKey adds it when kept records are replayed.
		body.put("userkey", SessionState.getInstallReferrer());
		switch (endpoint) {
			case GetUser:
				body.put("referrer", SessionState.getDeviceToken());
				body.put("email", CyveriaAPI.getEmailIdFromAccounts(context));
				putDeviceDetails(body);
				break;
			case SaveConversionEvent:
				body.put("eventname", params[0]);
				body.put("eventvalue", params[1]);
				body.put("uniqueid", params[2]);
				body.put("eventparams", params[3]);
				break;
			case ClaimRewardOnInstall:
				body.put("eventname", params[0]);
				body.put("email", SessionState.getPromoCode());
				break;
			case UpdateAppUserInfo:
				body.put("email", SessionState.getPromoCode());
				body.put("name", SessionState.getCouponCode());
				body.put("storeid", SessionState.getRewardName());
				body.put("profileimage", SessionState.getRewardDescription());
				// phone and pushid come from params[0] and params[1]; the other profile fields are
				// read from the session slots named here.
				body.put("phone", params[0]);
				body.put("pushid", params[1]);
				if (CyveriaAPI.UserDetails.isUserExistsSetByOwner)
					body.put("isexistinguser", CyveriaAPI.UserDetails.userAlreadyExists);
				// falls through: the profile also carries the location slots
			case UpdateUserLocationInfo:
				body.put("address", SessionState.getSource());
				body.put("city", SessionState.getMedium());
				body.put("state", SessionState.getCampaign());
				body.put("country", SessionState.getContent());
				body.put("street", SessionState.getTerm());
				break;
			case GetUserPoints:
			case GetUserData:
			case GetCampaignTerms:
				body.put("campaignid", params[0]);
				break;
			case RecordImpressionsClicks:
				body.put("campaignid", params[0]);
				body.put("impression", params[1]);
				body.put("click", params[2]);
				break;
			case SetCustomurl:
				body.put("customurl", params[0]);
				break;
			case ReedemReward:
			case UpdateRewardStatus:
				// params[0] must be a JSON object string; it is nested as an object, not as a
				// string.
				body.put("rewarddetails", new JSONObject(params[0]));
				break;
			case RecordAppUserStats:
				putDeviceDetails(body);
				break;
			// Endpoints without a case, such as GetUserCampaigns, send only apikey and userkey and
			// never read params, so params may be null for them.
			default:
				break;
		}
		return body;
	}

	private void putDeviceDetails(JSONObject body) throws Exception {
		body.put("deviceid", CyveRiaUtils.getAndroidId(context));
		body.put("devicename", CyveRiaUtils.getDeviceName());
		body.put("os", CyveRiaUtils.getOsName());
		body.put("osversion", CyveRiaUtils.getOsVersion());
		body.put("appversion", CyveRiaUtils.getAppVersionName(context));
		body.put("networktype", CyveRiaUtils.getNetworkType(context));
	}

	private void deliver(ApiEndpoint endpoint, String[] params, JSONObject body, RedeemListner listener)
			throws Exception {
		// Offline, no connection is tried. A null reply therefore means offline, a non-200 status
		// or a send failure, and all three are handled alike.
		String reply = CyveRiaUtils.isNetworkConnected(context) ? post(endpoint, body) : null;
		// Only the four endpoints kept by keepForLater stop here. Any other failed request goes on
		// to handleReply with a null reply.
		if (reply == null && keepForLater(endpoint, params, body))
			return;
		handleReply(endpoint, params, reply, listener);
	}

	private String post(ApiEndpoint endpoint, JSONObject body) {
		HttpURLConnection connection = null;
		try {
			// The path is the enum constant's exact name, so the letter case of names such as
			// getusercoupons is part of the URL.
			connection = (HttpURLConnection) new URL(CyveRiaUtils.serviceUrl + "/" + endpoint.name())
					.openConnection();
			// Connect and read each give up after 30 seconds with an exception, which ends as a
			// null reply.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is treated as a failed send, and the error body is not
			// read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			CyveRiaUtils.logDebug("CyveriaSDK", endpoint + " not sent " + e.getMessage());
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Keeps a request that could not be sent; true when it was kept. The caller of a reward claim
	 * is told that the reward will follow once the network is back.
	 */
	private boolean keepForLater(ApiEndpoint endpoint, String[] params, JSONObject body) {
		switch (endpoint) {
			case SaveConversionEvent:
				// A Signup conversion also tells the app, if a sign-up reward is still pending,
				// that it will follow once the network is back. Other event names are kept without
				// notice.
				CampaignParser.appendConversionRecord(body, context);
				if (CyveRiaUtils.ActionType.Signup.toString().equals(params[0]))
					notifyRewardClaimedIfPending(false, CyveRiaUtils.networkUnavailableMessage);
				return true;
			case ClaimRewardOnInstall:
				// The whole claim body is stored as a string; sendKeptRequests restores it later
				// and sets its userkey. Unlike a conversion, a kept claim always notifies the app.
				new UserDetailsStore(context).setClaimOnInstall(body.toString());
				onMain(new Runnable() {
					@Override
					public void run() {
						CyveriaAPI.notifyRewardClaimed(false, CyveRiaUtils.networkUnavailableMessage);
					}
				});
				return true;
			case RecordSocialActions:
				CampaignParser.appendSocialActionRecord(body, context);
				return true;
			case UpdateAppUserInfo:
				CampaignParser.appendUserUpdateRecord(body, context);
				return true;
			default:
				return false;
		}
	}

	private void notifyRewardClaimedIfPending(final boolean status, final String msg) {
		onMain(new Runnable() {
			@Override
			public void run() {
				// The pending flag is read when the task runs on the main thread, not when it is
				// posted.
				if (CyveriaAPI.signUpRewardPending)
					CyveriaAPI.notifyRewardClaimed(status, msg);
			}
		});
	}

	private void handleReply(ApiEndpoint endpoint, final String[] params, final String reply,
							 final RedeemListner listener) throws Exception {
		ResponseParser parser = new ResponseParser(context);
		final UserDetailsStore store = new UserDetailsStore(context);
		// Only endpoints listed in answersSuccess have their reply checked. For all others success
		// stays false and the parser is not called.
		final boolean success = answersSuccess(endpoint) && parser.handleSuccessResponse(reply, false);
		switch (endpoint) {
			case GetUser:
				// A missing reply, or one without a user key, ends the start-up chain. Campaigns
				// are marked not loaded and waiters are released without a GetUserCampaigns
				// request.
				final String userKey = reply != null ? parser.parseUserKey(reply) : null;
				if (userKey != null) {
					// Stored before GetUserCampaigns is queued, so that request's body, built on
					// this thread, carries the new key.
					SessionState.setInstallReferrer(userKey);
					parser.parseReferrerInfo(reply);
					if (store.isReferredUser()) {
						onMain(new Runnable() {
							@Override
							public void run() {
								SocialShareHelper.saveReferrerDetails(context, SessionState.getPromoCode());
							}
						});
					}
					runApiCall(ApiEndpoint.GetUserCampaigns, null);
				} else {
					ResponseParser.loaded = false;
					notifyCampaignsLoaded();
				}
				// Posted whether or not a user key came back.
				onMain(new Runnable() {
					@Override
					public void run() {
						CyveriaAPI.notifyInstance();
					}
				});
				break;
			case GetUserCampaigns:
				if (reply != null) {
					// before the campaigns, whose refresh discards kept conversions and updates
					sendKeptRequests(store);
					// Parsed only after the kept requests have been sent and answered, because
					// deliver runs synchronously on this thread.
					parser.parseCampaigns(reply);
					onMain(new Runnable() {
						@Override
						public void run() {
							CampaignLauncher.recordUserStats();
						}
					});
				}
				// Also runs when the reply is null, so callers waiting for campaigns are released
				// on failure too.
				ResponseParser.loaded = false;
				notifyCampaignsLoaded();
				break;
			case PostOldSocialActions:
				// Only a confirmed success clears the three stores. After a failure they stay and
				// are sent again on the next campaign refresh.
				if (success) {
					store.setOldSocialActions(null);
					store.setConversionInfo(null);
					store.setUpdateUserInfo(null);
				}
				break;
			case SaveConversionEvent:
				final JSONObject result = reply != null ? new JSONObject(reply) : null;
				onMain(new Runnable() {
					@Override
					public void run() {
						CyveriaAPI.InvokeSaveConversionEvent(result);
						if (result.has("friend"))
							CyveriaAPI.notifyFriendReward(result.optJSONObject("friend"));
					}
				});
				if (CyveRiaUtils.ActionType.Signup.toString().equals(params[0]))
					notifyRewardClaimedIfPending(success, success ? CyveRiaUtils.rewardSuccessMessage
							: CyveRiaUtils.rewardFailureMessage);
				break;
			case ClaimRewardOnInstall:
				// The server's message wins; the default success or failure text is used only when
				// none is parsed.
				final String claimMessage = ResponseParser.parseMessage(reply);
				onMain(new Runnable() {
					@Override
					public void run() {
						CyveriaAPI.notifyRewardClaimed(success, claimMessage != null ? claimMessage
								: (success ? CyveRiaUtils.rewardSuccessMessage : CyveRiaUtils.rewardFailureMessage));
					}
				});
				break;
			case GetUserPoints:
				final String earnings = ResponseParser.parseMessage(reply);
				onMain(new Runnable() {
					@Override
					public void run() {
						CyveriaAPI.notifyUserEarnings(earnings);
					}
				});
				break;
			case GetUserData:
				final UserRewardDetails details = reply != null ? parser.parseRewardDetails(reply) : null;
				onMain(new Runnable() {
					@Override
					public void run() {
						CyveriaAPI.notifyUserRewardDetails(details);
					}
				});
				break;
			case GetCampaignTerms:
				final String terms = ResponseParser.parseMessage(reply);
				onMain(new Runnable() {
					@Override
					public void run() {
						// Missing terms are reported as false with the literal text
						// networkfailure. Terms that are present are URL-decoded before they are
						// passed on.
						if (terms != null)
							CyveriaAPI.notifyCampaignTerms(true, CampaignParser.urlDecode(terms));
						else
							CyveriaAPI.notifyCampaignTerms(false, "networkfailure");
					}
				});
				break;
			case SetCustomurl:
				// The link is saved locally and on the current campaign only after the server
				// confirms it. The notification goes out in both cases with the outcome.
				if (success) {
					store.setAppCustomShareUrl(params[0]);
					if (SessionState.getCurrentCampaign() != null)
						SessionState.getCurrentCampaign().UserCustomLink = params[0];
				}
				onMain(new Runnable() {
					@Override
					public void run() {
						CyveriaAPI.notifyCustomLinkSaved(success);
					}
				});
				break;
			case ClaimReferrerReward:
				if (reply != null) {
					final JSONObject reward = new JSONObject(reply);
					onMain(new Runnable() {
						@Override
						public void run() {
							CyveriaAPI.notifyReferrerReward(reward);
						}
					});
				}
				break;
			case getusercoupons:
				onMain(new Runnable() {
					@Override
					public void run() {
						CyveriaAPI.notifyUserCoupons(reply != null,
								reply != null ? ResponseParser.parseCoupons(reply) : null);
					}
				});
				break;
			case getUserRewardDetails:
				final JSONObject rewards = reply != null ? ResponseParser.parseRewards(reply) : null;
				onMain(new Runnable() {
					@Override
					public void run() {
						CyveriaAPI.notifyRewardDetails(rewards);
					}
				});
				break;
			case ReedemReward:
				if (listener != null) {
					onMain(new Runnable() {
						@Override
						public void run() {
							listener.onRedeemResponse(success);
						}
					});
				}
				break;
			case UpdateUserLocationInfo:
				// Here the reply is checked with the second argument true, and the result is not
				// used.
				parser.handleSuccessResponse(reply, true);
				break;
			default:
				break;
		}
	}

	private static boolean answersSuccess(ApiEndpoint endpoint) {
		switch (endpoint) {
			case PostOldSocialActions:
			case SaveConversionEvent:
			case ClaimRewardOnInstall:
			case SetCustomurl:
			case ReedemReward:
				return true;
			default:
				return false;
		}
	}

	private void notifyCampaignsLoaded() {
		onMain(new Runnable() {
			@Override
			public void run() {
				ResponseParser.notifyCampaignReady();
				ResponseParser.notifyCampaignDataReady();
			}
		});
	}

	/**
	 * Sends what was kept while offline: the shares, conversion events and user updates in one
	 * PostOldSocialActions request, then the install claim. Each gets the user key known now.
	 * Runs when the campaigns are fetched, i.e. once the user key is known and the service answers.
	 */
	private void sendKeptRequests(UserDetailsStore store) throws Exception {
		String userKey = SessionState.getInstallReferrer();
		JSONObject old = new JSONObject();
		old.put("apikey", SessionState.getAppKey());
		old.put("userkey", userKey);
		// withUserKey returns null when nothing was kept, and put with null leaves the key out, so
		// the has checks below see only the lists that were kept.
		old.put("socialactions", withUserKey(store.getOldSocialActions(), userKey));
		old.put("conversions", withUserKey(store.getConversionInfo(), userKey));
		old.put("userupdates", withUserKey(store.getUpdateUserInfo(), userKey));
		// Sent only when at least one list exists. Its handler clears all three stores on success,
		// before this method goes on to the claim.
		if (old.has("socialactions") || old.has("conversions") || old.has("userupdates"))
			deliver(ApiEndpoint.PostOldSocialActions, null, old, null);
		String claim = store.getClaimOnInstall();
		if (claim != null) {
			// Cleared before sending. If this send fails, keepForLater stores the claim again.
			store.setClaimOnInstall(null);
			JSONObject body = new JSONObject(claim);
			body.put("userkey", userKey);
			// The event name is read back from the stored body to fill params[0], the index
			// keepForLater and handleReply read.
			deliver(ApiEndpoint.ClaimRewardOnInstall, new String[]{body.optString("eventname")}, body, null);
		}
	}

	private static JSONArray withUserKey(String kept, String userKey) throws Exception {
		if (kept == null)
			return null;
		JSONArray items = new JSONArray(kept);
		for (int i = 0; i < items.length(); i++) {
			// Only records without a userkey get the current one. For example,
			// [{eventname:a},{userkey:k1}] with key k2 becomes
			// [{eventname:a,userkey:k2},{userkey:k1}].
			if (!items.getJSONObject(i).has("userkey"))
				items.getJSONObject(i).put("userkey", userKey);
		}
		return items;
	}
}
