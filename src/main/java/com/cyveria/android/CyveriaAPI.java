package com.cyveria.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.cyveria.wom.ReferrerDetails;
import com.cyveria.wom.SocialShareHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * Static facade over the SDK. There is one listener slot per kind of callback, and each register
 * call replaces the previous listener. Some slots are cleared after they fire once: instance,
 * banner, popup, custom link, coupons, growth hack and referrer details. The other slots stay
 * until replaced.
 */
public class CyveriaAPI extends AVEnums {

	/**
	 * The unique id of the product
	 */
	public static String productID = null;
	/**
	 * The name of the product
	 */
	public static String productName = null;
	/**
	 * The url to be shared
	 */
	public static String productURL = null;
	/**
	 * The url for the product image
	 */
	public static String productImageURL = null;
	/**
	 * The name of the store
	 */
	public static String storeName = null;
	/**
	 * Whether the user is a premium user or not
	 */
	public static Premium isPremiumUser = Premium.No;
	public static Bitmap CR_CampaignImage = null;
	public static Bitmap CR_CampaignBGImage = null;
	public static Bitmap WOM_CampaignImage = null;
	public static Bitmap WOM_CampaignBGImage = null;
	public static Bitmap ReferrerImage = null;
	/**
	 * The image path to be shared for Instagram
	 */
	protected static String instagramImagePath = null;

	protected static String sharePath = null;

	public static String TwitterImagePath = null;

	public static long Campaign_Launch_Delay = 100;
	private static String pendingUserKey = null;
	/**
	 * The single object handed to every UserInstance callback. It is created when the class loads.
	 */
	private static CyveriaAPI instance = new CyveriaAPI();
	/**
	 * Set after the signup conversion event is sent. It is cleared only when notifyRewardClaimed
	 * finds a registered RewardClaimed listener.
	 */
	protected static boolean signUpRewardPending = false;

	public static CampaignReadyListner campaignListner_Popup;

	public static CampaignReadyListner campaignListner_Banner;

	private static UserEarningsListner userEarningsListner;

	private static ConversionEventListner conversionEventListner;

	public static CampaignReadyListner growthHackReadyListner;

	private static CustomLinkListner customLinkListner;

	private static RewardedDetailsListner rewardedDetailsListner;

	protected static ReferrerRewardListner referrerRewardListner;

	private static ReferrerDetailsListner referrerDetailsListner;

	private static FriendRewardListner friendRewardListner;

	private static RewardClaimed rewardClaimedListner;

	public static CampaignTermsListner CampaignTermsListner;

	private static UserCouponsListener userCouponsListener;

	private static UserRewardDetailsListener userRewardDetailsListener;

	private static UserInstance userInstanceListener;

	public interface UserInstance {
		public void onInstance(CyveriaAPI api);
	}

	public interface CampaignReadyListner {
		public void onCampaignReady(CampaignDetails cd);
	}

	public interface CampaignReadyListnerSDK {
		public void onCampaignReady(String completeUrl);
	}

	public interface UserEarningsListner {
		public void showUserEarnings(String totalEarnings);
	}

	public interface CustomLinkListner {
		public void onCustomLinkSaved(boolean isSaved);
	}

	public interface RewardedDetailsListner {
		public void setUserReawardDetails(UserRewardDetails urd);
	}

	public interface ReferrerRewardListner {
		public void onReferrerReward(JSONObject awrd);
	}

	public interface ReferrerDetailsListner {
		/**
		 * Will be called when the referrer details are available
		 */
		public void onReferrerDetailsReady(ReferrerDetails rd);
	}

	public interface FriendRewardListner {
		public void onFriendReward(JSONObject frnrwd);
	}

	public interface RewardClaimed {
		/**
		 * Will be called with the result of a reward claim
		 * 
		 * @param status
		 *            - True when the method call is success else false
		 * @param msg
		 *            - The status message
		 */
		public void OnResponse(boolean status, String msg);
	}

	public interface CampaignTermsListner {
		public void onSuccess(boolean status, String campterms);
	}

	public interface UserCouponsListener {
		public void onResponse(boolean status, List<CouponDetails> coupons);
	}

	public interface UserRewardDetailsListener {
		public void onRewardDetails(JSONObject response);
	}

	/**
	 * One-shot. The listener is dropped after it is called, so a later notify does nothing until
	 * getInstance registers again.
	 */
	protected static void notifyInstance() {
		if (userInstanceListener != null) {
			userInstanceListener.onInstance(instance);
			userInstanceListener = null;
		}

	}

	/**
	 * Posts to the current activity's UI thread. With no current activity, nothing is called and
	 * both listeners stay registered. The banner listener runs before the popup listener, both get
	 * the same details, and each is cleared after its call.
	 */
	protected static void notifyCampaignReady(final CampaignDetails cd) {
		try {
			if (CampaignLauncher.currentActivity != null) {
				CampaignLauncher.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (campaignListner_Banner != null) {
							campaignListner_Banner.onCampaignReady(cd);
							campaignListner_Banner = null;
						}
						if (campaignListner_Popup != null) {
							campaignListner_Popup.onCampaignReady(cd);
							campaignListner_Popup = null;

						}
					}
				});
			}
		} catch (Exception ex) {
		}

	}

	protected static void notifyUserRewardDetails(UserRewardDetails urd) {
		if (rewardedDetailsListner != null) {
			rewardedDetailsListner.setUserReawardDetails(urd);
		}
	}

	protected static void notifyUserEarnings(String usrearnings) {
		if (userEarningsListner != null) {
			userEarningsListner.showUserEarnings(usrearnings);
		}
	}

	protected static void notifyReferrerReward(JSONObject awrd) {
		if (referrerRewardListner != null) {
			referrerRewardListner.onReferrerReward(awrd);
		}
	}

	protected static void notifyCustomLinkSaved(boolean status) {
		if (customLinkListner != null) {
			customLinkListner.onCustomLinkSaved(status);
			customLinkListner = null;
		}
	}

	protected static void notifyCampaignTerms(boolean status, String cterms) {
		if (CampaignTermsListner != null) {
			CampaignTermsListner.onSuccess(status, cterms);
		}
	}

	protected static void notifyUserCoupons(boolean status,
			List<CouponDetails> coupons) {
		if (userCouponsListener != null) {
			userCouponsListener.onResponse(status, coupons);
			userCouponsListener = null;
		}
	}

	/**
	 * Only when a listener is present is it called, cleared, and, for a campaign, the counter
	 * bumped with false. With no current activity the listener is kept for a later attempt.
	 */
	protected static void notifyGrowthHackReady(final CampaignDetails cd) {
		try {
			if (CampaignLauncher.currentActivity != null) {
				CampaignLauncher.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (growthHackReadyListner != null) {
							growthHackReadyListner.onCampaignReady(cd);
							growthHackReadyListner = null;
							if (cd != null)
								CampaignLauncher.incrementCounter(cd.CampaignId,
										false);
						}
					}
				});
			}
		} catch (Exception ex) {
		}
	}

	protected static void notifyFriendReward(JSONObject frnrwd) {
		if (friendRewardListner != null) {
			friendRewardListner.onFriendReward(frnrwd);
		}
	}

	/**
	 * The pending sign-up flag is also cleared when an install claim answers, but only if a
	 * listener is registered at that moment.
	 */
	protected static void notifyRewardClaimed(boolean status, String msg) {
		if (rewardClaimedListner != null) {
			rewardClaimedListner.OnResponse(status, msg);
			signUpRewardPending = false;
		}
	}

	protected static void notifyRewardDetails(JSONObject response) {
		if (userRewardDetailsListener != null) {
			userRewardDetailsListener.onRewardDetails(response);
		}
	}

	/**
	 * Initialize the SDK
	 * 
	 * @param context
	 *            - From where init method is being called from
	 */
	public static void init(Context context, String landmark) {
		CampaignLauncher.initialize(context, landmark);
	}

	/**
	 * Initialize the SDK
	 * 
	 * @param context
	 *            - From where init method is being called from
	 */
	public static void init(Context context) {
		CampaignLauncher.initialize(context, null);
	}

	/**
	 * Registers a callback that receives the API instance. It is called right
	 * away unless the SDK is still waiting for the user data.
	 * 
	 * @param context
	 *            - Application context
	 * @param callback
	 *            - Receives the instance
	 */
	public static void getInstance(Context context, UserInstance callback) {
		CampaignLauncher.currentContext = context;
		userInstanceListener = callback;
		// The callback is deferred only when all three hold: no install referrer, no user key, and
		// ResponseParser.loaded. In that case it stays stored for a later notifyInstance.
		if (TextUtils.isEmpty(SessionState.getInstallReferrer())
				&& TextUtils.isEmpty(instance.getUserKey()) && ResponseParser.loaded)
			return;
		else
			notifyInstance();
	}

	/**
	 * Called to claim the reward when a referred user has installed the App
	 * 
	 * @param context
	 *            - Context from where the method is called
	 * @param promocode
	 *            - The promo code that user entered to get it claimed !
	 * @param rwdclaimed
	 *            - The listener where the return status will be available
	 */
	public static void claimRewardOnInstall(Context context, String promocode,
			RewardClaimed rwdclaimed) {

		try {
			// The listener is stored before the request starts so that a response can reach it.
			// Exceptions are swallowed, and the caller then gets no callback.
			rewardClaimedListner = rwdclaimed;
			SessionState.setPromoCode(promocode);
			SocialShareHelper.claimInstallReward(context);
		} catch (Exception e) {

		}
	}

	/**
	 * To claim the reward once a user registers to your App
	 * 
	 * @param context
	 *            - Application context
	 * @param rc
	 *            - The listener to where the return status will be available
	 */
	public static void claimRewardOnSignUp(Context context, RewardClaimed rc) {
		try {
			rewardClaimedListner = rc;
			// If sending throws, signUpRewardPending stays false because it is set only
			// afterwards.
			SessionState.sendConversionEvent(
					CyveRiaUtils.ActionType.Signup.toString(), null, null,
					null);
			signUpRewardPending = true;
		} catch (Exception e) {

		}
	}

	/**
	 * Requests the referrer reward
	 * 
	 * @param context
	 *            - Context from where the method is called
	 * @param rdwlst
	 *            - The listener to where the reward will be available
	 */
	public static void checkReferrerReward(Context context,
			ReferrerRewardListner rdwlst) {
		CampaignLauncher.currentContext = context;
		referrerRewardListner = rdwlst;
		CampaignLauncher.claimReferrerReward();
	}

	/**
	 * Sets the listener that is notified of a friend reward
	 * 
	 * @param context
	 *            - Application context
	 * @param lstner
	 *            - The listener to where the reward will be available
	 */
	public static void checkFriendReward(Context context,
			FriendRewardListner lstner) {
		// This only stores the listener; no request is made here.
		friendRewardListner = lstner;
	}

	/**
	 * To set the campaign handler. The first handler is kept for the banner,
	 * a later one for the popup.
	 * 
	 * @param act
	 *            - The Activity from where the handler is being called
	 * @param gh
	 *            - The Growth Hack type
	 * @param handler
	 *            - The Listener to be notified when the campaign is ready
	 */
	public static void setCampaignHandler(Activity act, GH gh,
			CampaignReadyListner handler) {
		// The first handler fills the banner slot. While that slot is still pending, later
		// handlers go to the popup slot, each replacing the one before.
		if (campaignListner_Banner == null)
			campaignListner_Banner = handler;
		else
			campaignListner_Popup = handler;
		CampaignLauncher.launchGrowthHack(act, gh);
	}

	/**
	 * To check the network availability
	 * 
	 * @return - True if available else False
	 */
	public static boolean isNetworkAvailable(Context context) {
		return CyveRiaUtils.isNetworkConnected(context);
	}

	/**
	 * To get the screen orientation
	 * 
	 * @param activity
	 *            - Activity from where the method is being called
	 * @return - The screen orientation value
	 */
	public static int getScreenOrientation(Activity activity) {
		return CyveRiaUtils.getOrientation(activity);
	}

	/**
	 * Always returns null
	 */
	public static String getLaunchMessage() {
		return null;
	}

	/**
	 * To record the click on campaign
	 * 
	 * @param campId
	 *            - The campaign id for which click has be tracked
	 */
	public static void ClickedCampaign(String campId) {
		CampaignLauncher.recordClick(campId);
	}

	/**
	 * To record the view of a campaign
	 * 
	 * @param campId
	 *            The campaign id for which the view has been tracked
	 */
	public static void ViewedCampaign(String campId) {
		CampaignLauncher.recordImpression(campId);
	}

	/**
	 * To pass the instance of any Dialog that is launched from your App
	 * 
	 * @param dlg
	 *            - The Dialog instance
	 */
	public static void setLaunchBarDialog(Dialog dlg) {
		SessionState.setDialog(dlg);
	}

	/**
	 * To pass the instance of any Popup that is launched from your App
	 * 
	 * @param launchbar
	 *            - The PopupWindow instance
	 */
	public static void setLaunchBarPopup(PopupWindow launchbar) {
		SessionState.setPopupWindow(launchbar);
	}

	/**
	 * Returns the stored user email id, or else one from the device accounts
	 * 
	 * @return - null if the context is null or no email id is found
	 */
	public static String getEmailIdFromAccounts(Context context) {
		String email = null;
		if (context != null) {
			UserDetailsStore uds = new UserDetailsStore(context);
			email = uds.getUserEmailId();
			// A stored email wins. Device accounts are read only when it is null or empty.
			if (TextUtils.isEmpty(email)) {
				email = CyveRiaUtils.getUserEmails(context, true, true);
			}
		}
		return email;
	}

	/**
	 * Called when the user earnings are to be fetched
	 * 
	 * @param cd
	 *            - The campaign details
	 * @param listner
	 *            - The listener where the total user earnings would be returned
	 */
	public static void getUserEarnings(CampaignDetails cd,
			UserEarningsListner listner) {
		// Replaces any earlier earnings listener. The listener is not cleared after use.
		userEarningsListner = listner;
		CampaignLauncher.fetchUserPoints(cd);
	}

	/**
	 * To get the reward details
	 * 
	 * @param campId
	 * @param listener
	 */
	public static void GetUserRewardDetails(
			RewardedDetailsListner listener, String campId) {
		rewardedDetailsListner = listener;
		CampaignLauncher.fetchUserData(campId);
	}

	/**
	 * To save a conversion event
	 * 
	 * @param convEntName
	 *            - The Event name that is been captured
	 * @param revenue
	 *            - NULL if there is no revenue associated
	 */
	public static void saveConversionEvent(String convEntName, String revenue,
			String user, JSONObject cd) {
		// The JSON argument is passed through as is; the three-argument overload sends null for
		// it.
		SessionState.sendConversionEvent(convEntName, revenue,
				user, cd);
	}
	public static void saveConversionEvent(String convEntName, String revenue,
			String user) {
		SessionState.sendConversionEvent(convEntName, revenue,
				user,null);
	}

	public static void remindLater(CampaignDetails cd) {
		CampaignLauncher.recordRemindMeLater(cd);
	}

	/**
	 * Set up listener for saved conversion events
	 * 
	 * @param context
	 * @param cel
	 */
	public static void onSuccessfullConversion(Context context,
			ConversionEventListner cel) {
		CampaignLauncher.currentContext = context;
		conversionEventListner = cel;
	}

	/**
	 * Dismisses any shown campaign popups
	 */
	public static void onStop() {
		CampaignLauncher.dismissPopups();
	}

	/**
	 * To launch the actvity ;
	 * 
	 * @param message
	 * @param cn
	 */
	public static void startActvity(String message, ComponentName cn,
			Context context) {
		// Shares with the stored Instagram and Twitter image paths. The list overload below sends
		// null for both paths.
		SocialShareHelper.shareToTarget(message, cn, context,
				instagramImagePath, null, TwitterImagePath, null, null);
	}

	/**
	 * To launch the actvity with lists of picture paths and links
	 */
	public static void startActvity(String emailIDs, ComponentName cn,
			Context context, List<String> pic_paths, List<String> pic_links) {
		SocialShareHelper.shareToTarget(emailIDs, cn, context, null,
				null, null, pic_paths, pic_links);
	}

	/**
	 * To enable the logs for debugging
	 * 
	 * @param value
	 */
	public static void enableLogs(boolean value) {
		CyveRiaUtils.loggingEnabled = value;
	}

	/**
	 * Action for copied to clip board
	 * 
	 * @param context
	 */
	public static void copiedToClipBoard(Context context) {
		// Sends the fixed message "copyclicked" with no target component.
		CyveriaAPI.startActvity("copyclicked", null,
				context);
	}

	/**
	 * Returns the status of GET_ACCOUNTS permission to the method calling
	 * 
	 * @param mcontext
	 */
	public static boolean hasGetAccountsPermission(Context mcontext) {
		return CyveRiaUtils.hasPermission(mcontext,
				"android.permission.GET_ACCOUNTS");
	}

	/**
	 * To get the Terms for a campaign
	 * 
	 * @param camp_id
	 * @param ctlist
	 */
	public static void getCampaignTerms(String camp_id,
			CampaignTermsListner ctlist) {
		// This is the static field that shares the interface's name, not the type.
		CampaignTermsListner = ctlist;
		CampaignLauncher.fetchCampaignTerms(camp_id);
	}

	/**
	 * Fetch the coupons for an User
	 * 
	 * @param cl
	 */
	public static void getUserCoupons(UserCouponsListener cl) {
		userCouponsListener = cl;
		CampaignLauncher.fetchUserCoupons();
	}

	/**
	 * Redeem the coupon of an User
	 * 
	 * @param jedets
	 *            - The JSON object containing all the details
	 * @param rdmlsnr
	 *            - Contains the status of redemption
	 */
	public static void Redeem(JSONObject jedets, RedeemListner rdmlsnr) {
		SessionState.redeemReward(jedets, rdmlsnr);
	}

	/**
	 * This is to update the status of reward
	 * 
	 * @param statusdetails
	 */
	public static void acceptReward(JSONObject statusdetails) {
		CampaignLauncher.updateRewardStatus(statusdetails);
	}

	/**
	 * To get the details of rewards claims corresponding to that User
	 * 
	 * @param rel
	 */
	public static void getUserRewardDetails(UserRewardDetailsListener rel) {
		userRewardDetailsListener = rel;
		CampaignLauncher.fetchRewardDetails();
	}

	/**
	 * To save the custom link created by the User
	 * 
	 * @param custom_link
	 * @param cstmlnk
	 */
	public static void setCustomLink(String custom_link,
			CustomLinkListner cstmlnk) {
		customLinkListner = cstmlnk;
		CampaignLauncher.setCustomUrl(custom_link);
	}

	/**
	 * Enables debug mode
	 */
	public static void setDebug() {
		CyveRiaUtils.testMode = true;
	}

	/**
	 * To set the GrowthHack handler. Launch the Growth Hacking API with the
	 * specified GrowthHack enum.
	 * 
	 * @param activity
	 * @param growthHackType
	 * @param listner
	 */
	public static void setGrowthhackHandler(Activity activity,
			GH growthHackType, final CampaignReadyListner listner) {
		growthHackReadyListner = listner;
		// The parser is marked initialized before launch. The campaign is launched by enum name,
		// for example "Word_of_Mouth".
		CampaignParser.initialized = true;
		CampaignLauncher.launchCampaign(activity, growthHackType.name());
	}

	/**
	 * To launch the Referrer details welcome screen
	 * 
	 * @param referrerDetailsListener
	 */
	public static void setReferrerDetailsHandler(
			ReferrerDetailsListner referrerDetailsListener) {
		referrerDetailsListner = referrerDetailsListener;
		CampaignLauncher.showWelcomeScreen();
	}

	/**
	 * One-shot. After delivery the listener is cleared and the stored referrer details are reset
	 * to null. Listener exceptions are caught and printed.
	 */
	public static void InvokeWelcomeScreen(ReferrerDetails rd) {
		try {
			if (referrerDetailsListner != null) {
				referrerDetailsListner.onReferrerDetailsReady(rd);
				referrerDetailsListner = null;
				SessionState.setReferrerDetails(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void InvokeSaveConversionEvent(JSONObject result) {
		if (conversionEventListner != null) {
			conversionEventListner.onConversionEventSuccess(result);
		}
	}

	/**
	 * 
	 * @return - The unique id associated with the user.
	 */
	public String getUserKey() {
		// Returns null when no context has been stored by getInstance, checkReferrerReward or
		// onSuccessfullConversion, or when reading fails.
		try {
			if (CampaignLauncher.currentContext != null) {
				UserDetailsStore UDS = new UserDetailsStore(
						CampaignLauncher.currentContext);
				return UDS.getUserKey();
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 
	 * @return - True if user is referred user
	 */
	public boolean hasReferrer() {
		// Returns false when no context is stored or reading fails.
		try {
			if (CampaignLauncher.currentContext != null) {
				UserDetailsStore UDS = new UserDetailsStore(
						CampaignLauncher.currentContext);
				return UDS.isReferredUser();
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * To register your test device, only when debug mode is set
	 */
	public void RegisterDebugDevice() {
		try {
			// No-op unless setDebug has set testMode first.
			if (CyveRiaUtils.testMode)
				CampaignLauncher.registerDebug();
		} catch (Exception ex) {

		}
	}

	/**
	 * To set the instagram image path to be shared.
	 * 
	 * @param filepath
	 */
	public static void setInstagramImagePath(String filepath) {
		instagramImagePath = filepath;
	}
	/**
	 * Every field is static, so all builders share one state. Values persist across setInstance
	 * calls; setInstance resets only isUserExistsSetByOwner. Setters return the shared instance so
	 * calls can be chained.
	 */
	public static class UserDetails {
		private static String email = null;
		private static String name = null;

		protected static boolean userAlreadyExists;
		protected static boolean isUserExistsSetByOwner;

		private static String storeId = null;
		private static String pfImage = null;
		private static String usercountry = null;
		private static String userstate = null;
		private static String usercity = null;
		private static String phone = null;
		private static String pushId = null;
		static UserDetails userDetails = new UserDetails();

		public static UserDetails setInstance(Context cntx) {
			isUserExistsSetByOwner = false;
			return userDetails;
		}

		public UserDetails setUserEmail(String emailId) {
			email = emailId;
			return userDetails;
		}
		public UserDetails setUserName(String userName) {
			name = userName;
			return userDetails;
		}
		public UserDetails setUseridInStore(String useridInStore) {
			storeId = useridInStore;
			return userDetails;
		}
		public UserDetails setProfileImage(String pfurl) {
			pfImage = pfurl;
			return userDetails;
		}

		public UserDetails setCountry(String country) {
			usercountry = country;
			return userDetails;
		}
		public UserDetails setState(String state) {
			userstate = state;
			return userDetails;
		}
		public UserDetails setCity(String city) {
			usercity = city;
			return userDetails;
		}
		public UserDetails setPhoneNumber(String phoneNo) {
			phone = phoneNo;
			return userDetails;
		}
		public UserDetails setPushRegID(String pushregid) {
			pushId = pushregid;
			return userDetails;
		}
		/**
		 * The parameter shadows the static field, hence the qualified name. This also marks the
		 * value as set by the app.
		 */
		public UserDetails isExistingUser(boolean userAlreadyExists) {
			UserDetails.userAlreadyExists = userAlreadyExists;
			isUserExistsSetByOwner = true;
			return userDetails;
		}
		/**
		 * Sends the current shared values; null fields are passed as null. userAlreadyExists is
		 * not part of this call.
		 */
		public void Update() {
			CampaignLauncher.updateAppUser(email, name, storeId, pfImage,
					usercity, userstate, usercountry, phone, pushId);
		}
	}


}
