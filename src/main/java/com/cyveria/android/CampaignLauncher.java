package com.cyveria.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.cyveria.android.CyveRiaUtils.ApiEndpoint;
import com.cyveria.android.CyveRiaUtils.ConditionOperator;
import com.cyveria.wom.Items;
import com.cyveria.wom.ReferrerDetails;
import com.cyveria.wom.SocialShareHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public final class CampaignLauncher {
    public static Context currentContext;
    public static Activity currentActivity;
    private static UserDetailsStore preferences;
    private static String appKey;
    protected static String pendingGrowthHack;
    protected static String pendingCampaignKey;

    protected static CyveriaAPI.CampaignReadyListnerSDK campaignReadyListener;

    protected static CyveriaAPI.CampaignReadyListnerSDK growthHackListener = new CyveriaAPI.CampaignReadyListnerSDK() {
        @Override
        public void onCampaignReady(String campaignKey) {

            // Campaigns reported here take the non-launch path, with launch conditions checked and
            // no further refresh.
            launchCampaignFromCallback(campaignKey);

        }

    };

    protected static CyveriaAPI.CampaignReadyListnerSDK activityCampaignListener = new CyveriaAPI.CampaignReadyListnerSDK() {
        @Override
        public void onCampaignReady(String campaignKey) {

            try {
                // Parser state and any pending ready listener are reset before launching on the
                // current activity, and failures are ignored.
                CampaignParser.initialized = false;
                pendingReadyListener = null;
                launchCampaign(currentActivity, campaignKey);
            } catch (Exception exception) {
            }
        }

    };

    static {
        new CyveriaAPI.ReferrerDetailsListner() {

            @Override
            public void onReferrerDetailsReady(ReferrerDetails details) {
                try {
                    CyveriaAPI.InvokeWelcomeScreen(details);
                }catch (Exception e)
                {}



            }
        };
    }
    protected static CyveriaAPI.CampaignReadyListnerSDK pendingReadyListener;

    public static SocialActions findSocialAction(List<SocialActions> list, String id) {

        // Case-insensitive, first match wins, and null is returned when nothing matches. id must
        // not be null.
        for (int i = 0; i < list.size(); i++) {

            if (id.equalsIgnoreCase(list.get(i).socialActionName)) {

                return list.get(i);
            }

        }
        return null;

    }

    /**
     * The function gets app key and other twitter keys from cyveria.properties file in assets folder.
     *
     * @param applicationContext
     * @return appKey
     */
    private static String readAppKeyFromAssets(Context applicationContext) {
        String appKey = null;
        InputStream inputstream = null;
        try {
            inputstream = applicationContext
                    .getResources().getAssets()
                    .open("cyveria.properties");
            Properties properties = new Properties();

            properties.load(inputstream);

            // Values are trimmed. Besides the returned app key, these entries set fields in
            // CyveRiaUtils, so callers may read the file only for that side effect.
            for (Map.Entry<?, ?> e : properties.entrySet()) {

                String key = (String) e.getKey();
                String value = (String) e.getValue();

                if (key.equals("twitter.com.consumer_key")) {

                    CyveRiaUtils.twitterConsumerKey = value.trim();
                }
                if (key.equals("twitter.com.consumer_secret")) {
                    CyveRiaUtils.twitterConsumerSecret = value.trim();
                }
                if (key.equals("graph.facebook.com.consumer_key")) {
                    CyveRiaUtils.deviceToken = value.trim();
                }

                if (key.equals("cyveria.appkey")) {
                    appKey = value.trim();
                }
                if (key.equals("cyveria.debug")) {
                    CyveRiaUtils.testMode = Boolean.parseBoolean(value
                            .trim());
                }
            }
            return appKey;
        } catch (Exception ignored) {
            // A missing or unreadable file is logged only while no app key has been set. The key
            // found before the failure, usually null, is returned.
            if (CampaignLauncher.appKey == null)
                CyveRiaUtils.logDebug("CyveriaSDK",
                        "problem in getting details from cyveria.properties."
                        );
        } finally {
            try {
                if (inputstream != null)
                    inputstream.close();
            } catch (Exception ignored) {
            }
        }

        return appKey;

    }

    /**
     * This method gives the corresponding growthhack to a campaign or vice versa.
     *
     * @param campaignKey    campaignId , growthhack
     * @param fromGrowthHack if fromGrowthHack is true , we are getting campaignId from
     *                       growthhack for all other cases we are getting growthhack from
     *                       campaignId.
     */
    protected static String translateCampaignName(String campaignKey,
                                                  boolean fromGrowthHack) {
        String campaigns = getPreferences().getListOfCampaigns();
        if (!TextUtils.isEmpty(campaigns)) {
            List<GrowthHack> allActiveGrowthHacks = CampaignParser
                    .parseGrowthHacks(campaigns, null);
            if (allActiveGrowthHacks != null) {
                // Matching is case-insensitive and the first match wins. The method returns null
                // when no list is stored or nothing matches, and campaignKey must not be null.
                for (int i = 0; i < allActiveGrowthHacks.size(); i++) {
                    if (fromGrowthHack
                            && campaignKey
                            .equalsIgnoreCase(allActiveGrowthHacks
                                    .get(i).growthHackType)) {
                        return allActiveGrowthHacks.get(i).campaignId;
                    } else if (campaignKey
                            .equalsIgnoreCase(allActiveGrowthHacks
                                    .get(i).campaignId)) {
                        return allActiveGrowthHacks.get(i).growthHackType;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives the name of the app using package name from the packageDetails.
     *
     * @param PackageDetails
     * @param packagename
     * @return
     */
    public static String findAppName(ArrayList<Items> PackageDetails,
                                     String packagename) {

        // Case-insensitive, first match wins, and null is returned when nothing matches.
        // packagename must not be null.
        for (int i = 0; i < PackageDetails.size(); i++) {

            if (packagename.equalsIgnoreCase(PackageDetails.get(i).packagename)) {

                return PackageDetails.get(i).appname;
            }

        }
        return null;

    }

    public static JSONObject buildActionJson(String socialAction,
                                             String photourl, String caption,
                                             String campaignId, String shortcode,
                                             String shareMessage) {

        // Only the share fields are set here, and every other field is passed as null.
        return buildActionJson(socialAction, null,
                null, campaignId, shortcode, shareMessage, null,

                null, null, null, null, null, null,
                null);

    }

    private static JSONObject buildActionJson(String socialAction,
                                              String emailid, String username, String campaignId,
                                              String shortcode, String shareMessage,
                                              String friendslist, String productDetails,
                                              String twitteraccesstoken, String twittersecret, String twitterhandle,
                                              String twitterfollowers, String twitterfriends,
                                              String twittterprofilepicture) {

        // org.json removes a key that is put with a null value, so null arguments leave their keys
        // out of the payload. The install referrer is sent as userkey.
        JSONObject actionJson = new JSONObject();
        try {
            actionJson.put("apikey", SessionState.getAppKey());
            actionJson.put("userkey", SessionState.getInstallReferrer());
            actionJson.put("campaignid", campaignId);
            actionJson.put("shortcode", shortcode);
            actionJson.put("socialActionId", socialAction);
            actionJson.put("FBAccessToken", friendslist);
            actionJson.put("emailid", emailid);
            actionJson
                    .put("username", CampaignParser.urlEncode(username));
            actionJson.put("TwitterHandle", twitterhandle);
            actionJson.put("TwitterAccessToken", twitteraccesstoken);
            actionJson.put("TwitterSecret", twittersecret);
            actionJson.put("TwitterFriends", twitterfriends);
            actionJson.put("TwitterFollowers", twitterfollowers);
            actionJson.put("TwitterProfilePicture", twittterprofilepicture);
            actionJson.put("shareMessage",
                    CampaignParser.urlEncode(shareMessage));
            actionJson.put("productdetails",
                    CampaignParser.urlEncode(productDetails));
        } catch (Exception e) {

            e.printStackTrace();
        }

        return actionJson;
    }

    protected static void recordUserStats() {
        // Either location permission is enough to go through LocationFinder. With neither, user
        // stats are recorded directly.
        if (CyveRiaUtils.hasPermission(currentContext,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                || CyveRiaUtils.hasPermission(currentContext,
                Manifest.permission.ACCESS_FINE_LOCATION))
            new LocationFinder(currentContext).requestLocation();
        else
            new ApiRequests(currentContext).runApiCall(
                    ApiEndpoint.RecordAppUserStats, null);
    }

    protected static void launchGrowthHack(Activity activityContext,
                                           AVEnums.GH growthHack) {

        try {
            if (activityContext == null) {
                CyveRiaUtils.logDebug("CyveriaSDK",
                        "activity should not be null");
            } else {

                currentActivity = activityContext;
                currentContext = activityContext;

                // Premium users get nothing from this method.
                if (CyveriaAPI.isPremiumUser.equals(AVEnums.Premium.No)) {

                    // Called for its effect on CyveRiaUtils fields, and the returned key is
                    // not used.
                    readAppKeyFromAssets(currentContext);

                    // Word_of_Mouth, or any growth hack whose campaign list was checked within the
                    // reminder gap, is loaded from stored data. Otherwise campaigns are requested
                    // again when a user key exists.
                    if (growthHack.equals(AVEnums.GH.Word_of_Mouth)
                            || isReminderDue(false)) {
                        launchCampaignFromCallback(growthHack.name());
                    } else if (!TextUtils.isEmpty(SessionState.getInstallReferrer()))
                        new ApiRequests(currentContext).runApiCall(
                                ApiEndpoint.GetUserCampaigns, null);

                }
            }
        } catch (Exception e) {
            CyveRiaUtils.logDebug("CyveriaSDK",
                    "Error in displaying lauch bar deatils " + e.getMessage());
        }

    }

    protected static void launchCampaign(Activity activityContext,
                                         String campaignId) {


        currentActivity = activityContext;

        currentContext = activityContext;

        loadCampaign(campaignId, true, false);
    }

    /**
     * This method is used for initializing the library, it must be called before
     * using any feature.
     *
     * @param applicationContext
     */
    public static void initialize(Context applicationContext,
                                  String cyveriaApiKey) {

        if (applicationContext == null) {
            CyveRiaUtils.logDebug("CyveriaSDK",
                    "context should not be null");
        } else {

            try {

                /**
                 currentContext is used in all the static functions of this library.
                 */


                currentContext = applicationContext;

                /**
                 * Set campaigndetails ready true false, If it is true we have active campaigns for the user and
                 * vice versa.
                 */
                getPreferences().setCampaignDetailsReady(false);
                // An explicit key takes precedence. cyveria.properties is read only when no
                // key is given.
                String apiKey = cyveriaApiKey;
                if (apiKey == null)
                    apiKey = readAppKeyFromAssets(applicationContext);

                // Offline, only the key and the session are set up. No launch is counted, and
                // there is no user or campaign request and no reward claim.
                if(CyveRiaUtils.isNetworkConnected(applicationContext)) {

                    if (!TextUtils.isEmpty(apiKey)) {
                        /* Saves the apikey in the sharedpreferences*/
                        appKey = apiKey.trim();

                        syncUserSession();
                        refreshUser(true);

                    }
                    if (CyveriaAPI.referrerRewardListner != null)
                        claimReferrerReward();
                    // The shake detector starts once, only in test mode and only when online.
                    if (CyveRiaUtils.testMode && !ShakeDetector.isRunning()) {
                        ShakeDetector.start(currentContext);
                    }
                } else {
                    if (!TextUtils.isEmpty(apiKey)) {
                        /* Saves the apikey in the sharedpreferences*/
                        appKey = apiKey.trim();

                        syncUserSession();
                    }
                }


            } catch (Exception exception) {

                exception.printStackTrace();
            }
        }
    }

    /**
     * Loads the word of mouth campaign details for the given growth hack on a
     * background thread and stores them as the current campaign.
     *
     * @param growthHack
     */
    protected static void fetchCampaignDetails(final String growthHack) {

        // Runs on its own thread and reports nothing back. The result becomes visible only through
        // SessionState.setCurrentCampaign.
        new Thread() {

            @Override
            public void run() {

                try {

                    String campaigns = getPreferences().getListOfCampaigns();

                    CampaignParser.parseGrowthHacks(campaigns, null);

                    String campaignId = translateCampaignName(growthHack, true);
                    String couponJson = getPreferences().getAppCampaign(campaignId);
                    // Parsed as Word_of_Mouth whatever growthHack is.
                    String growthHackType = AVEnums.GH.Word_of_Mouth.toString();

                    CampaignDetails campaignDetails = CampaignParser.parseCampaign(couponJson, null, growthHackType, currentContext, true);

                    if (campaignDetails != null) {
                        campaignDetails.growthHackTypeName = growthHack;
                        // A name that is not an AVEnums.GH constant throws here, and nothing is
                        // stored.
                        campaignDetails.growthHackType = AVEnums.GH.valueOf(growthHack);

                        campaignDetails.AllSocialActions = SocialShareHelper
                                .buildShareTargets(
                                        campaignDetails.CampaignSocialActions,
                                        campaignDetails.CampaignId,
                                        ResponseParser.imageDir,
                                        CyveriaAPI.instagramImagePath,
                                        Color.parseColor(campaignDetails.OfferDescriptionColor),
                                        currentContext, campaignDetails.showCustomLink, null,CyveriaAPI.TwitterImagePath);
                        campaignDetails.TopSocialActions = SocialShareHelper
                                .takeFirstFive(campaignDetails.AllSocialActions);
                        SessionState.setCurrentCampaign(campaignDetails);

                        if (campaignDetails.AllSocialActions.size() == 0) {
                            campaignDetails.NoSocialActionsFound = true;
                            campaignDetails.NoSocialActionsMessage = CyveRiaUtils.noAppsMessage;
                        }

                        campaignDetails.UserCustomLink = getPreferences()
                                .getAppCustomShareUrl();
                        SessionState.setCurrentCampaign(campaignDetails);
                    }
                } catch (Exception exception) {

                    exception.printStackTrace();

                }

            }

        }.start();

    }

    /**
     * This method used to update the user details like name,email and
     * set session values using passed arguments.
     */

    protected static void updateAppUser(String promocode, String coupon,
                                        String rewardname, String rewarddescription, String source,
                                        String medium, String campaign,

                                        String userName, String email) {
        // The session values change locally before the update request is sent, whatever its
        // outcome.
        SessionState.setRewardName(rewardname);
        SessionState.setPromoCode(promocode);
        SessionState.setRewardDescription(rewarddescription);
        SessionState.setCouponCode(coupon);

        SessionState.setUtmParams(null,
                source, medium, campaign, null);

        new ApiRequests(currentContext).runApiCall(
                ApiEndpoint.UpdateAppUserInfo, new String[]{userName,
                        email});
    }

    /**
     * Loads the campaign of a growth hack. When isLaunch is true the growth hack
     * ready callback is notified, otherwise the campaign ready callback.
     *
     * @param growthHack
     * @param isLaunch
     * @param invokedFromCompletion when true, no further user refresh is requested
     *                              if no campaign is found
     */
    private static void loadCampaign(final String growthHack, boolean isLaunch, boolean invokedFromCompletion) {

        try {
            // Without an activity nothing is loaded. The caller still gets a null result through
            // the listener that matches isLaunch.
            if (currentActivity == null) {

                CyveRiaUtils.logDebug("CyveriaSDK",
                        "activity should not be null");

                if (isLaunch) {
                    pendingReadyListener = null;
                    CyveriaAPI.notifyGrowthHackReady(null);
                } else
                    CyveriaAPI.notifyCampaignReady(null);
            } else {

                /**
                 * Every time , the current growth hack is saved as a session value.
                 */
                CampaignParser.saveSessionValue(growthHack, isLaunch);

                // Other growth hacks need stored campaign details. Until those are ready, a null
                // campaign is reported only when no refresh is in progress.
                if (isLaunch
                        || growthHack
                        .equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.toString())
                        || getPreferences()
                        .isCampaignDetailsReady()) {

                    String campaignId = translateCampaignName(growthHack, true);



                    // A stored campaign id holding the text "null" is treated as no campaign.
                    if (campaignId != null && !campaignId.equals("null")) {
                        /*
						* If campaignId is wordof mouth we use campaign stored in
						* app details or else parse campaign details store them
						* in sharepreferences.
						*/

                        if (growthHack
                                .equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.toString())
                                && SessionState.currentCampaign != null) {

                            // An explicit launch skips the launch conditions, while a
                            // campaign-ready request must pass checkLaunchConditions.
                            if (isLaunch)
                                CyveriaAPI.notifyGrowthHackReady(SessionState.currentCampaign);
                            else if (checkLaunchConditions(SessionState.currentCampaign)) {
                                CyveriaAPI.notifyCampaignReady(SessionState.currentCampaign);

                            } else
                                CyveriaAPI.notifyCampaignReady(null);
                        } else {

                            // Parsing and share-target building run off the calling thread, and
                            // the notify calls below are made from this worker thread.
                            new Thread() {

                                @Override
                                public void run() {

                                    try {

					/*
					 *We call parseGrowthHacks funtion to get the
					 * product details fom sharepreferences.
					 */

                                        String campaigns = getPreferences()
                                                .getListOfCampaigns();

                                        CampaignParser
                                                .parseGrowthHacks(
                                                        campaigns, null);
                                        String couponJson = getPreferences()
                                                .getAppCampaign(campaignId);
                                        CampaignDetails launchDetails = CampaignParser
                                                .parseCampaign(couponJson, null,
                                                        growthHack, currentContext, true);
                                        if (launchDetails != null) {
                                            launchDetails.growthHackTypeName = growthHack;
                                            launchDetails.growthHackType = AVEnums.GH
                                                    .valueOf(growthHack);

                                            if (!isLaunch) {

                                                if (checkLaunchConditions(launchDetails)) {

                                                    // Growth hacks other than Word_of_Mouth get only the
                                                    // names of their social actions. Full share targets
                                                    // are built only for Word_of_Mouth.
                                                    if (!growthHack
                                                            .equalsIgnoreCase(AVEnums.GH.Word_of_Mouth
                                                                    .name())) {
                                                        ArrayList<String> cr_socialactions = new ArrayList<String>();
                                                        for (int i = 0; i < launchDetails.CampaignSocialActions
                                                                .size(); i++) {

                                                            cr_socialactions
                                                                    .add(launchDetails.CampaignSocialActions
                                                                            .get(i).socialActionName);
                                                        }
                                                        launchDetails.CR_SocialActions = cr_socialactions;
                                                    } else if (growthHack
                                                            .equalsIgnoreCase(AVEnums.GH.Word_of_Mouth
                                                                    .name())) {
                                                        launchDetails.AllSocialActions = SocialShareHelper
                                                                .buildShareTargets(
                                                                        launchDetails.CampaignSocialActions,
                                                                        launchDetails.CampaignId,
                                                                        ResponseParser.imageDir,
                                                                        CyveriaAPI.instagramImagePath,
                                                                        Color.parseColor(launchDetails.OfferDescriptionColor),
                                                                        currentContext, launchDetails.showCustomLink, null,CyveriaAPI.TwitterImagePath);
                                                        launchDetails.TopSocialActions = SocialShareHelper
                                                                .takeFirstFive(launchDetails.AllSocialActions);
                                                        SessionState
                                                                .setCurrentCampaign(launchDetails);

                                                        if (launchDetails.AllSocialActions
                                                                .size() == 0) {
                                                            launchDetails.NoSocialActionsFound = true;
                                                            launchDetails.NoSocialActionsMessage = CyveRiaUtils.noAppsMessage;
                                                        }
                                                        launchDetails.UserCustomLink = getPreferences()
                                                                .getAppCustomShareUrl();
                                                        SessionState
                                                                .setCurrentCampaign(launchDetails);
                                                    }

                                                    CyveriaAPI.notifyCampaignReady(launchDetails);
                                                    // The launch date is recorded only after a campaign
                                                    // is reported, and checkElapsedTime measures the
                                                    // every-N period from it.
                                                    recordLaunchTime();
                                                } else
                                                    CyveriaAPI.notifyCampaignReady(null);
                                            } else {

                                                // Launch path: no launch conditions are checked, and
                                                // share targets are always built.
                                                launchDetails.AllSocialActions = SocialShareHelper
                                                        .buildShareTargets(
                                                                launchDetails.CampaignSocialActions,
                                                                launchDetails.CampaignId,
                                                                ResponseParser.imageDir,
                                                                CyveriaAPI.instagramImagePath,
                                                                Color.parseColor(launchDetails.OfferDescriptionColor),
                                                                currentContext, launchDetails.showCustomLink, null,CyveriaAPI.TwitterImagePath);
                                                launchDetails.TopSocialActions = SocialShareHelper
                                                        .takeFirstFive(launchDetails.AllSocialActions);
                                                SessionState
                                                        .setCurrentCampaign(launchDetails);

                                                if (launchDetails.AllSocialActions
                                                        .size() == 0) {
                                                    launchDetails.NoSocialActionsFound = true;
                                                    launchDetails.NoSocialActionsMessage = CyveRiaUtils.noAppsMessage;
                                                }

                                                launchDetails.UserCustomLink = getPreferences()
                                                        .getAppCustomShareUrl();
                                                CyveriaAPI.notifyGrowthHackReady(launchDetails);
                                                recordLaunchTime();
                                            }

                                        } else {
                                            // While a refresh is in progress (loaded true), no
                                            // null result is sent from here.
                                            if (ResponseParser.loaded == false) {
                                                if (isLaunch) {
                                                    pendingReadyListener = null;
                                                    CyveriaAPI
                                                            .notifyGrowthHackReady(null);
                                                } else
                                                    CyveriaAPI.notifyCampaignReady(null);
                                            }
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        CyveriaAPI.notifyCampaignReady(null);
                                    }

                                }

                            }.start();

                        }

                    } else {

                        // Calls through launchCampaignFromCallback pass true for
                        // invokedFromCompletion, so they never start another refresh from here.
                        // refreshUser(false) does not count a launch.
                        if (!invokedFromCompletion
                                && !ResponseParser.loaded
                                && !TextUtils.isEmpty(SessionState.getAppKey())) {
                            refreshUser(false);

                        } else if (ResponseParser.loaded == false) {
                            if (isLaunch) {
                                pendingReadyListener = null;
                                CyveriaAPI.notifyGrowthHackReady(null);
                            } else
                                CyveriaAPI.notifyCampaignReady(null);
                            CyveRiaUtils.logDebug("CyveriaSDK",
                                    "you don't have any active campaigns for "
                                            + growthHack);
                        }
                    }

                } else if (!ResponseParser.loaded) {
                    // Reached for a non-launch request other than Word_of_Mouth whose campaign
                    // details are not ready yet.
                    CyveriaAPI.notifyCampaignReady(null);
                }
            }
        } catch (Exception exception) {

            CyveriaAPI.notifyCampaignReady(null);
        }
    }

    /**
     * Sends the reward status of the user when reward details are given.
     *
     * @param rewardDetails
     */
    protected static void updateRewardStatus(JSONObject rewardDetails) {
        try {
            // Sent only with a known user key and a non-null JSON object holding at least one key.
            if (!TextUtils.isEmpty(SessionState.getInstallReferrer())
                    && rewardDetails != null && rewardDetails.length() > 0) {
                new ApiRequests(currentContext).runApiCall(
                        ApiEndpoint.UpdateRewardStatus, new String[]{rewardDetails.toString()});
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Decides whether the launch bar should be shown or not depending on
     * daysafterlaunch , minimumlaunches and reminder due conditions.
     *
     * @param campaignDetails
     * @return
     */

    public static boolean checkLaunchConditions(CampaignDetails campaignDetails) {
        // value returned when one of the checks throws
        boolean parsed = false;

        // Checks run in a fixed order and the first failing one returns false. showCampaignFor and
        // limitForRemindMeLater are the impression and click limits. A null field skips its
        // check. The limit check always runs, and an empty limit means no limit.
        try {
            /* Check if user satisfies the conditions for display of the Popup */
            if (campaignDetails.daysAfterLaunch != null) {
                if (!checkDaysAfterLaunch(campaignDetails.daysAfterLaunch)) {

                    CyveRiaUtils.logDebug("CyveriaSDK",
                            "DaysAfterlaunch condition failed");
                    return false;
                }
                parsed = true;
            }

            if (campaignDetails.numberOfLaunches != null) {
                if (!checkNumberOfLaunches(campaignDetails.numberOfLaunches)) {

                    CyveRiaUtils.logDebug("CyveriaSDK",
                            "NumberofLaunches condition failed");
                    return false;
                }
                parsed = true;
            }
            if (campaignDetails.forEveryNDays != null) {
                if (!checkForEveryNDays(campaignDetails.forEveryNDays)) {

                    CyveRiaUtils.logDebug("CyveriaSDK",
                            "ForEveryNDays condition failed");
                    return false;
                }
                parsed = true;
            }
            if (campaignDetails.onRemindMeLater != null) {
                if (!checkRemindMeLater(campaignDetails.onRemindMeLater,
                        campaignDetails.CampaignId)) {

                    CyveRiaUtils.logDebug("CyveriaSDK",
                            "OnRemindMeLater condition failed");
                    return false;
                }
            }
            // parsed becomes true here whether or not any earlier check ran, so an exception from
            // the coupon or limit checks makes the method return true.
            parsed = true;

            if (campaignDetails.couponsPerUser != null) {
                if (!checkCouponsPerUser(campaignDetails.couponsPerUser,
                        campaignDetails.CampaignId)) {

                    CyveRiaUtils.logDebug("CyveriaSDK",
                            "CouponsperUser condition failed");
                    return false;
                }
            }

            if (!checkMaxImpressions(campaignDetails.showCampaignFor,
                    campaignDetails.limitForRemindMeLater, campaignDetails.CampaignId)) {

                CyveRiaUtils.logDebug("CyveriaSDK",
                        "Failed max impressions or max remind later clicks");

                return false;
            }

            return true;
        } catch (Exception ignored) {
        }
        return parsed;
    }

    /**
     * Checks the remindmelater condition for a campaign.
     *
     * @param pendingPopupData the remindmelater data
     * @param campaignId       the campaignid
     * @return
     */
    private static boolean checkRemindMeLater(String pendingPopupData,
                                              String campaignId) {

        try {
            if (pendingPopupData != null) {

                String pendingPopupDetails = getPreferences()
                        .getRemindLaterCampaignDetails();

                if (pendingPopupDetails != null) {

                    // Records are separated by ';' with fields campaignId&days&date. info[2] is
                    // the date the reminder was stored.
                    String[] pendingCampaigns = pendingPopupDetails.split(";");

                    for (String current : pendingCampaigns) {

                        String[] info = current.split("&");

                        if (info[0].equals(campaignId)) {
                            // pendingPopupData is days-operator. The day count is compared with
                            // the days elapsed since info[2].
                            String[] remindParts = pendingPopupData.split("-");

							/*
                             * Verifies if the difference of today's date and the last
							 * date against the condition of the popup to be
							 * displayed after 'x' days. For example, if the popup needs
							 * to be displayed after 3 days, it will check
							 * whether 'x' is greater than or equal to 3. In other
							 * words, it checks for the value of 'x' based on the
							 * condition and by comparing date difference and,
							 * returns the Boolean value accordingly.
							 */
                            return checkDateRange(info[2], false,
                                    remindParts[0], -1,
                                    Integer.parseInt(remindParts[1]));

                        }
                    }
                }

            }

        } catch (Exception ignored) {
        }

        // A campaign with no reminder record, or a malformed one, passes.
        return true;
    }

    /**
     * Checks the whether the impressions and clicks for the
     * campaign are exceeded or not.
     *
     * @param max_impressions the maximum number of impressions permitted
     * @param max_clicks      the maximum number of clicks permitted
     * @param campaignId      for what campaign to check
     * @return
     */
    private static boolean checkMaxImpressions(String max_impressions,
                                               String max_clicks, String campaignId) {
        // Only the part before the first '-' of each limit is used, so "5-1" gives 5. An empty
        // limit becomes 0, meaning no limit.
        try {

            String data = preferences.getCampaignsPrevious();

            // 0 if no limit
            int impressionscount = TextUtils.isEmpty(max_impressions) ? 0
                    : Integer.parseInt(max_impressions.split("-")[0]);
            // 0 if no limit
            int clickscount = TextUtils.isEmpty(max_clicks) ? 0 : Integer
                    .parseInt(max_clicks.split("-")[0]);

            if (data != null) {
                String[] campaigns = data.split(":");
                for (String current : campaigns) {

                    // Each record is campaignId-impressions-clicks, and records are joined by ':',
                    // as incrementCounter writes them. For example, "c1-3-1" against an
                    // impressions-only limit of 5 gives 3 < 5, so the campaign may still show.
                    String[] components = current.split("-");
                    if (components[0] != null
                            && components[0].equals(campaignId)) {
                        // With both limits set, the campaign is blocked once either count reaches
                        // its limit. If neither is reached, the loop goes on and the method ends
                        // up returning true.
                        if (impressionscount == 0 && clickscount == 0) {
                            return true;
                        } else if (impressionscount == 0 && clickscount != 0) {
                            // check for clicks count
                            return Integer.parseInt(components[2]) < clickscount;
                        } else if (impressionscount != 0 && clickscount == 0) {
                            // check for impressions count
                            return Integer.parseInt(components[1]) < impressionscount;
                        } else if (Integer.parseInt(components[1]) >= impressionscount
                                || Integer.parseInt(components[2]) >= clickscount) {

                            return false;
                        }

                    }

                }

            }

            // A campaign with no record yet passes, and so does malformed stored data, through the
            // catch below.
            return true;

        } catch (Exception exception) {
            exception.printStackTrace();

        }
        return true;
    }

    /**
     * Verifies if the difference of today's date and the last
     * launched date is of 'x' days for example, if the popup needs
     * to be displayed after 3 days, it will check whether 'x' is greater than or equal to 3
     * @param lastDate                            last launched date
     * @param numberOfImpressionsORLaunchesBased, when set true, maxValue is compared
     *                                            instead of the elapsed days;
     *                                            for remind later this will be false
     * @param threshold                           the value the elapsed days are compared with
     * @param maxValue                            add max value for condition type -inbetween
     * @param operatorValue                       the value of the condition operator
     * @return
     */
    private static boolean checkDaysCondition(String lastDate,
                                              boolean numberOfImpressionsORLaunchesBased, int threshold,
                                              int maxValue, int operatorValue) {
        long elapsedTimeDifference = 0;

        try {
            ConditionOperator condition = ConditionOperator.fromValue(operatorValue);

            if (!numberOfImpressionsORLaunchesBased) {

                long currentDay = CyveRiaUtils.getCurrentTimeMillis();
                long lastLaunchDate = CyveRiaUtils.parseDate(lastDate);

                // Whole days, truncated toward zero. 3.5 days since lastDate gives 3, and a
                // lastDate less than a day in the future gives 0.
                elapsedTimeDifference = (currentDay - lastLaunchDate) / CyveRiaUtils.oneDayMillis;
            } else if (condition == ConditionOperator.equalto) {

                // For launch counts only the equalto operator is decided here, and maxValue
                // carries the launch count. With a threshold of 5, five or more launches pass.
                return maxValue >= threshold;
            }

			/*
             * if condition is less than number of impressions
			 * /launchsdates/days after launch
			 */
            if (condition == ConditionOperator.lessthan) {

                return elapsedTimeDifference < threshold;
            } else if (condition == ConditionOperator.greaterthan) {

                return elapsedTimeDifference > threshold;
            } else if (condition == ConditionOperator.equalto) {

                // equalto is treated as "at least". Three elapsed days pass a threshold of 3 and
                // also a threshold of 2.
                return elapsedTimeDifference >= threshold;
            } else if (condition == ConditionOperator.inbetween) {

                // Both bounds are exclusive. With threshold 2 and maxValue 7, only days 3 to 6
                // pass.
                return elapsedTimeDifference > threshold
                        && elapsedTimeDifference < maxValue;

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // An operator that matches none of the cases, or an exception, counts as passing.
        return true;
    }

    /**
     * @param lastDate                            last launched date
     * @param numberOfImpressionsORLaunchesBased, when set true, maxValue is compared
     *                                            instead of the elapsed days;
     *                                            for remind later this will be false
     * @param dateRange                           a single value or two values separated by a comma
     * @param maxValue                            add max value for condition type -inbetween
     * @param conditionOperator                   the value of the condition operator
     * @return boolean
     */
    private static boolean checkDateRange(String lastDate,
                                          boolean numberOfImpressionsORLaunchesBased, String dateRange,
                                          int maxValue, int conditionOperator) {

        // verified starts true, so a range that does not parse passes the check.
        boolean verified = true;
        try {
            // A value like "2,7" passes 2 as the threshold and 7 as maxValue, the upper bound used
            // by inbetween. A single value keeps the caller's maxValue.
            if (dateRange.contains(",")) {
                String[] bounds = dateRange.split(",");
				/*
				 * separate the two values, convert them as
				 * integers
				 */

                int threshold = Integer.parseInt(bounds[0]);

                int upperBound = Integer.parseInt(bounds[1]);

                verified = checkDaysCondition(lastDate,
                        numberOfImpressionsORLaunchesBased, threshold,
                        upperBound, conditionOperator);

            } else {
				/*
                 * if there is no comma...we just apply <,>,=,>=,<= conditions
				 * if condition is lessthan.
				 */

                verified = checkDaysCondition(lastDate,
                        numberOfImpressionsORLaunchesBased,
                        Integer.parseInt(dateRange), maxValue,
                        conditionOperator);
            }
        } catch (Exception ignored) {
        }
        return verified;
    }

    /**
     * Returns true when no date is stored yet or the stored date (location date
     * or last campaign checked date) is still within its interval.
     */
    public static boolean isReminderDue(boolean fetchLocation_ListingCampaigns) {

        try {
            String lastDate = fetchLocation_ListingCampaigns ? getPreferences()
                    .getLocationDate()
                    : getPreferences().getLastCampaignCheckedDate();

            if (TextUtils.isEmpty(lastDate))
                return true;
            else {
                long currentday = CyveRiaUtils.getCurrentTimeMillis();
                long checkedDay = CyveRiaUtils.parseDate(lastDate);
                // oneWeekMillis is the gap for the location date, and thirtyMinutesMillis is the
                // gap for the last campaign check.
                long daysGap = fetchLocation_ListingCampaigns ? CyveRiaUtils.oneWeekMillis
                        : CyveRiaUtils.thirtyMinutesMillis;

                // True only while less than one full gap has passed. With the thirty-minute gap,
                // 20 minutes gives 0 and is due, and 45 minutes gives 1 and is not. A stored date
                // in the future also yields 0 or less and counts as due.
                return (currentday - checkedDay) / daysGap <= 0;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // A date that cannot be parsed reports not due.
        return false;
    }

    /**
     * Records the date on which last launching occurred and stores it in the
     * Shared Preferences. This value is used to track the date on which the
     * last launch occurred for example, such a date can be used for reference
     * to check whether the bar should be displayed for the next 'two' days for
     * example, in case the user has selected that the bar should not be
     * displayed for the next two days after launching.
     */
    protected static void recordLaunchTime() {

        // Read back by checkElapsedTime as the start of the every-N period.
        getPreferences().setLastLaunchDate(CyveRiaUtils.formatDate(new Date()));
    }

    /**
     * Records the details of the user if the user has clicked on the reminder
     * link

     */
    public static void recordRemindMeLater(CampaignDetails details) {
        try {

            if (details != null) {
                String campaignId = details.CampaignId;
                String passeddays = details.onRemindMeLater;

                if (passeddays != null) {

                    try {
                        // Only the day count before the first '-' is stored, so "3-2" stores "3".
                        passeddays = passeddays.split("-")[0];

                        // A remind-later click is counted as a click, and that count is what
                        // checkMaxImpressions limits.
                        incrementCounter(campaignId, true);
                        String data = preferences
                                .getRemindLaterCampaignDetails();
                        if (data != null) {

                            String[] campaigns = data.split(";");

                            for (String current : campaigns) {

                                String[] components = current.split("&");
                                if (components[0] != null
                                        && components[0].equals(campaignId)) {

                                    // Written as campaignId&days&date, the layout
                                    // checkRemindMeLater reads.
                                    String newFormat = campaignId + "&"
                                            + passeddays + "&"
                                            + CyveRiaUtils.formatDate(new Date());

                                    // Only the whole record is replaced, not another one
                                    // that ends the same way.
                                    data = (";" + data + ";").replace(";" + current + ";", ";" + newFormat + ";");
                                    data = data.substring(1, data.length() - 1);

                                    preferences.setRemindLaterCampaignDetails(data);

                                    return;
                                }

                            }
                        }

                        String newFormat = campaignId + "&" + passeddays + "&"
                                + CyveRiaUtils.formatDate(new Date());
                        preferences.setRemindLaterCampaignDetails(data != null ? data + ";" + newFormat : newFormat);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    protected static void launchCampaignFromCallback(String campaignId) {

        try {

            campaignReadyListener = null;
			/*
			 * invokedFromCompletion is true here, so no further user refresh is
			 * requested when no campaign is found.
			 */

            loadCampaign(campaignId, false, true);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * This function is used increase the counter of number of times it is
     * looked at and also the number of times user clicks the campaign because
     * we need to disable the campaigns according to the maximum number of
     * impressions and maximum number of clicks configured in dashboard.
     *
     * @param campaignId the campaign for which we want to increase the number of
     *                   impressions or clicks
     * @param isClick    Set this parameter to true if this counter is to be
     *                   maintained for clicks OR else set it false for
     *                   impressions.
     */
    protected static void incrementCounter(String campaignId, boolean isClick) {
        try {
            String data = preferences.getCampaignsPrevious();
            if (data != null) {
                String[] campaigns = data.split(":");

                for (String current : campaigns) {

                    String[] components = current.split("-");
                    if (components[0] != null
                            && components[0].equals(campaignId)) {

                        if (!isClick)
                            components[1] = String.valueOf(Integer
                                    .parseInt(components[1]) + 1);
                        else
                            components[2] = String.valueOf(Integer
                                    .parseInt(components[2]) + 1);

                        // For example, "c1-2-0:c2-0-1" becomes "c1-3-0:c2-0-1" after an impression
                        // for c1.
                        String newFormat = components[0] + "-" + components[1]
                                + "-" + components[2];

                        // Only the whole record is replaced, so "c11-2-0" is untouched when c1 is
                        // counted.
                        data = (":" + data + ":").replace(":" + current + ":", ":" + newFormat + ":");
                        data = data.substring(1, data.length() - 1);

                        preferences.setCampaignsPrevious(data);

                        return;
                    }

                }

            }

            // A campaign's first record is written as campaignId-1-0, after any others.
            preferences.setCampaignsPrevious((data != null ? data + ":" : "") + campaignId + "-" + 1 + "-" + 0);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Requests the user, or the user campaigns when the user key is known.
     * When countLaunch is true the first launch date and the launch count are updated.
     */
    private static void refreshUser(boolean countLaunch) {
        ApiRequests apiRequests = new ApiRequests(currentContext);
        try {
            // Without a user key the user is fetched, and with one the campaigns are fetched
            // directly. Nothing is requested without an app key.
            if (TextUtils.isEmpty(SessionState.getInstallReferrer())
                    && !TextUtils.isEmpty(SessionState.getAppKey())) {
                // loaded is set before the request. While it is true, loadCampaign does not report
                // a null campaign itself.
                ResponseParser.loaded = true;
                apiRequests.runApiCall(ApiEndpoint.GetUser, null);
            } else if (!TextUtils.isEmpty(SessionState.getAppKey())
                    && !TextUtils.isEmpty(SessionState.getInstallReferrer())) {
                ResponseParser.loaded = true;
                apiRequests.runApiCall(ApiEndpoint.GetUserCampaigns, null);
            }
            // Only initialize with a network connection counts a launch. The first launch date is
            // written once and is never overwritten here.
            if (countLaunch) {
                if (getPreferences().getFirstLaunchDate() == null) {
                    getPreferences().setFirstLaunchDate(CyveRiaUtils.formatDate(new Date()));
                }
                getPreferences().setLaunchesCount(getPreferences().getLaunchesCount() + 1);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * This function uses the coupons received the user from the previous
     * campaigns and checks if user is allowed to receive another coupon or not
     * in a particular time frame which is configured in dashboard.
     *
     * @param couponsPerUser max allowed number if coupons for a campaign
     * @param campaignId     for which campaign are we checking
     * @return
     */
    private static boolean checkCouponsPerUser(String couponsPerUser,
                                               String campaignId) {

        try {
            // 0 means no restriction. A value that does not parse as a number also passes, through
            // the catch.
            if (Integer.parseInt(couponsPerUser) != 0) {
                String data = getPreferences().getCouponsDistributed();

                if (data != null && !TextUtils.isEmpty(couponsPerUser)) {

                    String[] campaigns = data.split(";");

                    for (String current : campaigns) {

                        // Records are campaignId%date and are joined by ';'.
                        String[] components = current.split("%");
                        if (components[0] != null
                                && components[0].equals(campaignId)) {

                            if (!TextUtils.isEmpty(components[1])) {
                                long currentDay = CyveRiaUtils
                                        .getCurrentTimeMillis();
                                long checkedDay = CyveRiaUtils
                                        .parseDate(components[1]);
                                long differenceInDays = (currentDay - checkedDay)
                                        / CyveRiaUtils.oneDayMillis;

                                // Passes once that many whole days have passed since the stored
                                // date. With 7 and a date 5 days back it fails, and at 7 days it
                                // passes.
                                return differenceInDays >= Integer
                                        .parseInt(couponsPerUser);
                            }

                        }

                    }
                }
            }
        } catch (Exception ignored) {
        }

        // No record for the campaign, or an empty stored date, passes.
        return true;
    }

    /**
     * Claims the referrer reward of the user.
     */
    protected static void claimReferrerReward() {
        // Requires a user key, and nothing is requested without one.
        if (!TextUtils.isEmpty(SessionState.getInstallReferrer())) {
            new ApiRequests(currentContext).runApiCall(
                    ApiEndpoint.ClaimReferrerReward, null);
        }
    }

    /**
     * Function gets all the points of a users to be displayed.
     *
     * @param campaignDetails
     */

    protected static void fetchUserPoints(CampaignDetails campaignDetails) {

        new ApiRequests(currentContext).runApiCall(
                ApiEndpoint.GetUserPoints,
                new String[]{campaignDetails.CampaignId});

    }

    /**
     * Records the impressions of the campaign. This is used to displays the
     * number of times the campaign has been looked at by the user. If it is a
     * counter type popup, the number of time it is looked at is important to
     * limit the ads.
     */
    protected static void recordImpression(String campaignId) {
        // The local count feeds checkMaxImpressions. The flags mark an impression, and recordClick
        // sends them the other way round.
        incrementCounter(campaignId, false);
        new ApiRequests(currentContext).runApiCall(
                ApiEndpoint.RecordImpressionsClicks, new String[]{
                        campaignId, "true", "false"});
    }

    protected static void registerDebug() {

        new ApiRequests(currentContext).runApiCall(
                ApiEndpoint.debugregister, null);

    }

    /**
     * logs the corresponding click for a campaign.
     *
     * @param campaignId
     */
    protected static void recordClick(String campaignId) {
        new ApiRequests(currentContext).runApiCall(
                ApiEndpoint.RecordImpressionsClicks, new String[]{campaignId,
                        "false", "true"});
    }

    /**
     * Gets coupons of the all the active campains for a user.
     */

    protected static void fetchUserCoupons() {
        // Requires a user key, and nothing is requested without one.
        if (!TextUtils.isEmpty(SessionState.getInstallReferrer()))
            new ApiRequests(currentContext).runApiCall(
                    ApiEndpoint.getusercoupons, null);
    }

    protected static void setCustomUrl(String customurl) {

        new ApiRequests(currentContext).runApiCall(ApiEndpoint.SetCustomurl,
                new String[]{customurl});
    }

    protected static void fetchRewardDetails() {

        if (!TextUtils.isEmpty(SessionState.getInstallReferrer()))
            new ApiRequests(currentContext).runApiCall(
                    ApiEndpoint.getUserRewardDetails, null);
    }

    /**
     * Retrieves the terms and conditions for a campaign
     *
     * @param campaignId the campaignId of the campaign that the terms and conditions are
     *                   requested for
     */

    protected static void fetchCampaignTerms(String campaignId) {

        new ApiRequests(currentContext).runApiCall(
                ApiEndpoint.GetCampaignTerms, new String[]{
                        campaignId
                });
    }

    public static void showWelcomeScreen() {

        // Shown only when referrer details are stored in the session.
        if(SessionState.getReferrerDetails()!=null)
             CyveriaAPI.InvokeWelcomeScreen(SessionState.getReferrerDetails());
    }

    /**
     * Requests the user data for a campaign.
     *
     * @param campaignId
     */

    protected static void fetchUserData(String campaignId) {

        new ApiRequests(currentContext).runApiCall(ApiEndpoint.GetUserData,
                new String[]{
                        campaignId
                });
    }

    /**
     * Dismisses the popwindow if it is currently displayed for the user
     */

    protected static void dismissPopups() {

        try {
            PopupWindow popupWindow = SessionState
                    .getPopupWindow();
            // Dismisses only what is currently showing, and any failure while dismissing is
            // ignored.
            if (popupWindow != null) {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
            }
            Dialog dialog = SessionState.getDialog();
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * The function calculates the difference in days ,weeks ,hours etc.. and
     * compares it to the corresponding value in foreveryndays in remindmelater
     * section in dashboard
     *
     * @param everyndays
     * @return
     */
    private static boolean checkForEveryNDays(String everyndays) {

        try {
            // With a comma, the text after it names the period. For example, "2,weeks" checks that
            // at least one full week has passed since the last launch.
            if (everyndays.contains(",")) {
                String period = everyndays.split(",")[1];

                return checkElapsedTime(period);
            } else {
                // Without a comma, a leading 0 disables the check. Any other leading value
                // requires at least one full day since the last launch.
                String data = everyndays.split("-")[0];
                if (Integer.parseInt(data) != 0) {
                    return checkElapsedTime("days");
                }

            }

        } catch (Exception exception) {
            exception.printStackTrace();

        }
        return true;
    }

    /**
     * Checks whether at least one full period ("hours", "days", "weeks" or
     * "months") has passed since the last launch date.
     */
    private static boolean checkElapsedTime(String period) {
        try {

            // last launch date
            String lastLaunch = getPreferences().getLastLaunchDate();

            String HOURS = "hours", DAYS = "days", WEEKS = "weeks", MONTHS = "months";
            // With no stored last launch date or a null period, the check passes.
            if (!TextUtils.isEmpty(lastLaunch) && period != null) {

                // days unless another period matches
                long periodMillis = CyveRiaUtils.oneDayMillis;

                if (period.equalsIgnoreCase(HOURS))
                    periodMillis = CyveRiaUtils.oneHourMillis;

                if (period.equalsIgnoreCase(DAYS))
                    periodMillis = CyveRiaUtils.oneDayMillis;

                if (period.equalsIgnoreCase(WEEKS))
                    periodMillis = CyveRiaUtils.oneWeekMillis;

                // A month is the fixed thirtyDaysMillis span. Period names match
                // case-insensitively.
                if (period.equalsIgnoreCase(MONTHS))
                    periodMillis = CyveRiaUtils.thirtyDaysMillis;

                long currentDay = CyveRiaUtils.getCurrentTimeMillis();
                long lastLaunchDate = CyveRiaUtils.parseDate(lastLaunch);
                long difference = (currentDay - lastLaunchDate)
                        / periodMillis;

                // At least one whole period must have passed. With "weeks", 10 days since the last
                // launch gives 1 and passes, while 6 days gives 0 and fails.
                return difference > 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * This method should be given as parameter to functions if they require
     * access to shared preferences.
     *
     * @return
     */
    static UserDetailsStore getPreferences() {
        // Created once with whatever currentContext is at the first call, then reused for the life
        // of the process.
        if (preferences == null) {
            preferences = new UserDetailsStore(currentContext);
        }
        return preferences;
    }

    /**
     * Check if the distance between firstLaunchDate and current day is equal to
     * daysAfterLaunch in dashboard.
     *
     * @param daysAfterLaunch
     * @return
     */

    private static boolean checkDaysAfterLaunch(String daysAfterLaunch) {
        try {
            String firstLaunch = getPreferences().getFirstLaunchDate();

            String[] components = daysAfterLaunch.split("-");
            // A zero or negative day count passes, and so does the absence of a first launch date,
            // which refreshUser writes on the first counted launch.
            if (firstLaunch != null && Integer.parseInt(components[0]) > 0) {
                return checkDateRange(firstLaunch, false, components[0], -1,
                        Integer.parseInt(components[1]));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }

    private static void syncUserSession() {

        String savedKey = getPreferences().getApiKey();

        // When the new app key differs from the stored one, the cyveria_userdetails shared
        // preferences are cleared before the new key is saved, so values kept under the earlier
        // key are not carried over.
        if (savedKey != null && appKey != null && !appKey.equals(savedKey)) {

            getPreferences();
            SharedPreferences sharedPreferences = currentContext
                    .getSharedPreferences("cyveria_userdetails",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();

        }

        getPreferences().setApiKey(appKey);

        // Session values load after the clear and the key save, so a cleared file leaves no stale
        // session state.
        SessionState.loadStoredValues(currentContext);

        String install_referrer = SessionState.getInstallReferrer();

        if (install_referrer == null) {

            String keyFromAssets=null;
            if (!TextUtils.isEmpty(keyFromAssets)) {

                SessionState.setInstallReferrer(keyFromAssets);
                getPreferences().setUserKey(keyFromAssets);
            }
        }

    }

    /**
     * This function takes the minimumlaunches value and checks if the user is
     * eligible to see the bar or not using the launch count stored in the
     * preferences.
     *
     * @param minimumLaunches
     * @return
     */
    private static boolean checkNumberOfLaunches(String minimumLaunches) {

        try {

            // The format is threshold-operator. Both parts must parse as integers, or the check
            // passes.
            String[] components = minimumLaunches.split("-");
            int conditionValue = Integer.parseInt(components[1]);

            // Thresholds below 2 always pass.
            if (Integer.parseInt(components[0]) >= 2) {

                // The stored launch count goes in as maxValue. checkDaysCondition compares it with
                // the threshold only for the equalto operator.
                return checkDateRange(null, true, components[0],
                        getPreferences().getLaunchesCount(), conditionValue);
            } else
                return true;
        } catch (Exception ignored) {
        }
        return true;

    }

}
