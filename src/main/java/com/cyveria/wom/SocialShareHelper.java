/*
 * Builds the list of share apps offered for a referral campaign, launches the share a user picks,
 * and stores the details of an incoming referrer. buildShareTargets asks the PackageManager which
 * apps accept plain-text sends and keeps those that match the campaign's social actions. It adds
 * Facebook App Invites, Instagram and contact invites only when their extra checks pass, then
 * sorts the list by campaign order. shareToTarget reads the current campaign from SessionState,
 * builds the message, starts the matching intent, and then stores and posts the action through
 * ApiRequests. The static fields hold per-process state that survives across calls: the
 * install-reward flag and the last referrer details built.
 */
package com.cyveria.wom;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.cyveria.android.CyveRiaUtils;
import com.cyveria.android.CyveRiaUtils.ActionType;
import com.cyveria.android.CyveRiaUtils.ApiEndpoint;
import com.cyveria.android.CyveRiaUtils.ShareTarget;
import com.cyveria.android.ApiRequests;
import com.cyveria.android.CyveriaAPI;
import com.cyveria.android.CampaignDetails;
import com.cyveria.android.CampaignLauncher;
import com.cyveria.android.CampaignParser;
import com.cyveria.android.SessionState;
import com.cyveria.android.SocialActions;
import com.cyveria.android.UserDetailsStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SocialShareHelper {

    /**
     * Set before the reward request is sent, so only the first claimInstallReward call in a
     * process posts the install reward.
     */
    public static boolean installRewardClaimed = false;
    /**
     * Replaced with a fresh object on each saveReferrerDetails call, and then handed to
     * SessionState.
     */
    private static ReferrerDetails referrerDetails = new ReferrerDetails();

    /**
     * Calls AppInviteDialog.canShow through reflection, so the Facebook SDK is needed only at
     * runtime. A missing class or a failed call is swallowed and gives false.
     */
    private static Boolean canShowFacebookAppInvite() {
        Boolean canShow = false;
        try {
            Class<?> classz = Class.forName("com.facebook.share.widget.AppInviteDialog");
            Method canShowMethod = classz.getMethod("canShow");
            canShow = (Boolean) canShowMethod.invoke(null);
        } catch (Exception ex) {
        }
        return canShow;
    }

    /**
     * Copies items by position while the index is below 5. A list of 8 gives its first 5 in order,
     * and a list of 3 gives all 3.
     */
    public static ArrayList<Items> takeFirstFive(ArrayList<Items> list) {
        ArrayList<Items> targetsToShow = new ArrayList<Items>();
        for (int i = 0; i < list.size(); i++) {
            if (i < 5)
                targetsToShow.add(list.get(i));
        }
        return targetsToShow;
    }

    /**
     * Each resolved activity becomes an Items entry with its icon, label, package, activity name
     * and sort order. Any exception stops the work and returns the entries gathered so far, which
     * may be an empty list.
     */
    public static ArrayList<Items> buildShareTargets(List<SocialActions> socialActions, String id, String path, String instaImagePath, int titleColor, Context context, boolean showDisabledSocialActions, String pinterestCustomUrl, String twitterCustomUrl) {
        ArrayList<Items> list = new ArrayList<Items>();
        try {
            PackageManager manager = context.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            ArrayList<String> enabledPackageNames = new ArrayList<String>();
            try {
                for (int i = 0; i < socialActions.size(); i++) {
                    // An unknown action name or a null list breaks this loop. The names added
                    // before the failure are kept.
                    enabledPackageNames.add(ShareTarget.fromName(socialActions.get(i).socialActionName).getPackageName());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // When the Twitter image check passes, the shared Twitter image path is set to
                // path/id-twitter.jpg for later use by the caller.
                if (enabledPackageNames.contains(ShareTarget.Twitter.getPackageName()) && CampaignParser.isInstagramImageCached(path, context, twitterCustomUrl, id, "twitter.jpg")) {
                    CyveriaAPI.TwitterImagePath = path + '/' + id + "-twitter.jpg";
                }

                // Pinterest shares an image, so it is dropped from the enabled set when its image
                // check fails.
                if (enabledPackageNames.contains(ShareTarget.Pinterest.getPackageName()) && !(CampaignParser.isInstagramImageCached(path, context, pinterestCustomUrl, id, "pinterest"))) {
                    enabledPackageNames.remove(ShareTarget.Pinterest.getPackageName());
                }
            } catch (Exception ex) {
            }

            // Every known ShareTarget not enabled by the campaign counts as disabled. Apps that
            // are not ShareTargets are in neither list.
            ArrayList<String> disabledPackageNames = new ArrayList<String>();

            for (ShareTarget shareTarget : ShareTarget.values()) {
                if (!enabledPackageNames.contains(shareTarget.getPackageName())) {
                    disabledPackageNames.add(shareTarget.getPackageName());
                }
            }

            // Resolves every activity that accepts a plain-text send. This is the base list of
            // candidate apps.
            List<ResolveInfo> resInfo = manager.queryIntentActivities(shareIntent, 0);
            String facebookPackageName = ShareTarget.Facebook.getPackageName();
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                String launcherName = resolveInfo.activityInfo.name;
                CharSequence label = resolveInfo.loadLabel(manager);
                Drawable icon = resolveInfo.loadIcon(manager);

                // With showDisabledSocialActions true, any app is kept unless it is a known but
                // non-enabled target, so unrelated apps also appear. With it false, only enabled
                // targets are kept.
                if (showDisabledSocialActions ? !disabledPackageNames.contains(packageName) : enabledPackageNames.contains(packageName)) {
                    // Enabled targets take their campaign order. Other apps get 1000, so an
                    // enabled target at order 2 sorts ahead of them.
                    list.add(new Items(icon, label.toString(), packageName, launcherName, enabledPackageNames.contains(packageName) ? CampaignParser.getSocialActionOrder(socialActions, packageName) : 1000, titleColor));
                }

                // App Invites has no text-send activity of its own, so it is added beside the
                // Facebook entry and reuses Facebook's icon and activity name.
                if (facebookPackageName.equals(packageName) && enabledPackageNames.contains(ShareTarget.AppInvite.getPackageName())) {
                    if (canShowFacebookAppInvite()) {
                        list.add(new Items(icon, "App Invites", ShareTarget.AppInvite.getPackageName(), launcherName, enabledPackageNames.contains(packageName) ? CampaignParser.getSocialActionOrder(socialActions, packageName) : 1000, titleColor));
                    }
                }
            }

            try {
                if (enabledPackageNames.contains(ShareTarget.Instagram.getPackageName()) && CampaignParser.isInstagramImageCached(path, context, instaImagePath, id, "instagram")) {
                    Intent imageShareIntent = new Intent(Intent.ACTION_SEND);
                    imageShareIntent.setType("image/*");
                    imageShareIntent.setPackage(ShareTarget.Instagram.getPackageName());
                    resInfo = manager.queryIntentActivities(imageShareIntent, 0);

                    ResolveInfo resolveInfo = resInfo.get(0);
                    String packageName = resolveInfo.activityInfo.packageName;
                    String launcherName = resolveInfo.activityInfo.name;
                    CharSequence label = resolveInfo.loadLabel(manager);
                    Drawable icon = resolveInfo.loadIcon(manager);
                    list.add(new Items(icon, label.toString(), packageName, launcherName, CampaignParser.getSocialActionOrder(socialActions, packageName), titleColor));
                }
            } catch (Exception ex) {
            }

            try {
                // Contact invites need the READ_CONTACTS permission, checked against
                // CampaignLauncher.currentContext rather than the context passed in.
                if (enabledPackageNames.contains(ShareTarget.InviteContacts.getPackageName()) && CyveRiaUtils.hasPermission(CampaignLauncher.currentContext, Manifest.permission.READ_CONTACTS)) {
                    ResolveInfo contactInfo = null;
                    Intent theIntent = new Intent();
                    theIntent.setPackage(ShareTarget.InviteContacts.getPackageName());
                    List<ResolveInfo> acts = manager.queryIntentActivities(theIntent, 0);
                    // The PeopleActivity entry is preferred wherever it appears in the results. If
                    // there is none, the first resolved activity is used.
                    for (int i = 0; i < acts.size(); i++) {
                        contactInfo = acts.get(i).activityInfo.name.equals("com.android.contacts.activities.PeopleActivity") ? acts.get(i) : contactInfo;
                    }
                    if (acts.size() > 0) {
                        if (contactInfo == null)
                            contactInfo = acts.get(0);
                        String packageName = contactInfo.activityInfo.packageName;
                        String launcherName = contactInfo.activityInfo.name;
                        Drawable icon = contactInfo.loadIcon(manager);
                        list.add(new Items(icon, "Invite Contacts", packageName, launcherName, CampaignParser.getSocialActionOrder(socialActions, packageName), titleColor));
                    }
                }
            } catch (Exception ex) {
            }

            // Sorts by displayOrder in ascending order. Collections.sort is stable, so items with
            // equal order, such as all the 1000 entries, keep their query order.
            Collections.sort(list, new Comparator<Items>() {
                public int compare(Items a, Items b) {
                    return Integer.compare(a.displayOrder, b.displayOrder);
                }
            });
            return list;
        } catch (Exception ex) {
            return list;
        }
    }

    /**
     * The flag is set before the request is made, so a failed request is not retried in the same
     * process.
     */
    public static void claimInstallReward(Context context) {
        if (!installRewardClaimed) {
            installRewardClaimed = true;
            new ApiRequests(context).runApiCall(ApiEndpoint.ClaimRewardOnInstall, new String[]{ActionType.Install.toString()});
        }
    }

    /**
     * A reward type that is not an integer throws NumberFormatException, and the catch then skips
     * both the session update and the welcome screen.
     */
    public static void saveReferrerDetails(Context context, String referrerEmail) {
        try {
            UserDetailsStore sharedPreferences = new UserDetailsStore(context);
            int rewardType = Integer.parseInt(sharedPreferences.getRewardType());
            referrerDetails = new ReferrerDetails();

            String referrerUserName = sharedPreferences.getReferrerTitle();

            // A blank title or the literal text "null" falls back to the referrer code as the
            // display name.
            referrerDetails.ReferrerName = TextUtils.isEmpty(referrerUserName) || referrerUserName.equals("null") ? sharedPreferences.getReferrerCode() : referrerUserName;
            referrerDetails.FriendReward = sharedPreferences.getFriendReward();
            referrerDetails.FriendRewardUnit = sharedPreferences.getFriendRewardUnit();
            referrerDetails.ProfileImage = CyveriaAPI.ReferrerImage;
            referrerDetails.RewardType = sharedPreferences.getRewardType();
            // Marks that the referrer email exists only when it is non-empty and matches the
            // platform email pattern.
            referrerDetails.isEmailExists = !TextUtils.isEmpty(referrerEmail) && Patterns.EMAIL_ADDRESS.matcher(referrerEmail).matches();
            // Empty or "null" stored events are normalised to a null value, so the checks below
            // treat both the same way.
            String friendRewardEvent = !TextUtils.isEmpty(sharedPreferences.getFriendRewardEvent()) && !sharedPreferences.getFriendRewardEvent().equals("null") ? sharedPreferences.getFriendRewardEvent() : null;
            referrerDetails.WelcomeMessage = sharedPreferences.getWelcomeMessage();
            referrerDetails.OfferTitleColor = sharedPreferences.getOfferTitleColor();
            referrerDetails.OfferDescriptionColor = sharedPreferences.getOfferDescriptionColor();
            referrerDetails.CampaignBGColor = sharedPreferences.getCampaignBgColor();
            // True only when the reward event is Install, compared without case, and the reward
            // type is 2 or 3. For example, event "install" with type 3 gives true, while type 1
            // gives false.
            referrerDetails.isRewardExists = TextUtils.isEmpty(friendRewardEvent) || !friendRewardEvent.equalsIgnoreCase(ActionType.Install.toString()) || (rewardType != 2 && rewardType != 3) ? false : true;
            referrerDetails.FriendRewardEvent = TextUtils.isEmpty(friendRewardEvent) ? "None" : friendRewardEvent;

            // With no stored welcome text and referrer "Ann", the message becomes "Your friend Ann
            // has invited you to explore this app!".
            if (TextUtils.isEmpty(referrerDetails.WelcomeMessage) || referrerDetails.WelcomeMessage.equals("null")) {
                referrerDetails.WelcomeMessage = "Your friend " + (referrerDetails.ReferrerName != null ? (referrerDetails.ReferrerName + " ") : "") + "has invited you to explore this app!";
            }
            // The details must be stored before the welcome screen is shown, which presumably
            // reads them from SessionState.
            SessionState.setReferrerDetails(referrerDetails);
            CampaignLauncher.showWelcomeScreen();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every branch, including copy and App Invites, ends by recording the action with the API. Any
     * exception is printed, and then nothing is recorded.
     */
    public static void shareToTarget(String targetPackageName, ComponentName componentName, Context calledContext, String instagramImagePath, String pinterestImagePath, String twitterImagePath, List<String> emailAddresses, List<String> phoneNumbers) {
        try {
            CampaignDetails campaignDetails = SessionState.getCurrentCampaign();

            // This intent is aimed at the exact activity that was chosen. It is sent only by the
            // generic branch, and the type set later there may override text/plain.
            Intent emailIntent = new Intent();
            emailIntent.setComponent(componentName);
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            ShareTarget shareTarget = ShareTarget.fromPackageName(targetPackageName);

            SocialActions actionTaken = new SocialActions();
            String shareUrl, shareMessage = null, shareChannelName = null, shareId = null;

            // Known targets use their own campaign action. Apps that match none fall back to the
            // first campaign action, the custom link id and the campaign-wide share URL.
            if (shareTarget != null)
                actionTaken = CampaignLauncher.findSocialAction(campaignDetails.CampaignSocialActions, shareTarget.toString());

            if (shareTarget != null && actionTaken != null) {
                shareChannelName = shareTarget.toString();
                shareId = actionTaken.socialActionId;
                shareUrl = actionTaken.shareUrl;
            } else {
                shareChannelName = CampaignLauncher.findAppName(campaignDetails.AllSocialActions, targetPackageName);
                actionTaken = campaignDetails.CampaignSocialActions.get(0);
                shareId = CampaignParser.getCustomLinkId(campaignDetails.CampaignSocialActions);
                shareUrl = campaignDetails.ShareUrl;
            }

            // App Invites is shown through Facebook's dialog by reflection, using the action's
            // share URL and preview image. A reflection failure is ignored, and no message text is
            // built, so shareMessage stays null.
            if (targetPackageName.equals(ShareTarget.AppInvite.getPackageName())) {
                String shareImageUrl = actionTaken.shareImageUrl;
                Activity calledActivity = (Activity) calledContext;

                try {
                    Class<?> clazz = Class.forName("com.facebook.share.widget.AppInviteDialog");
                    Class<?> builderClass = Class.forName("com.facebook.share.model.AppInviteContent$Builder");
                    Object builder = builderClass.newInstance();

                    Method setAppLinkUrlMethod = builderClass.getMethod("setApplinkUrl", String.class);
                    setAppLinkUrlMethod.invoke(builder, shareUrl);

                    Method setPreviewImageLinkUrlMethod = builderClass.getMethod("setPreviewImageUrl", String.class);
                    setPreviewImageLinkUrlMethod.invoke(builder, shareImageUrl);

                    Method buildMethod = builderClass.getMethod("build");
                    Object appLinkContent = buildMethod.invoke(builder);

                    Class<?> appLinkContentClass = Class.forName("com.facebook.share.model.AppInviteContent");
                    Method showMethod = clazz.getMethod("show", Activity.class, appLinkContentClass);
                    showMethod.invoke(showMethod, calledActivity, appLinkContent);
                } catch (Exception ex) {
                }
            } else {
                UserDetailsStore sharedPreferences = new UserDetailsStore(calledContext);
                String appCustomShareUrl = sharedPreferences.getAppCustomShareUrl();

                if (actionTaken.shareMessage != null && actionTaken.shareMessage.contains("SHARE_URL"))
                    shareMessage = actionTaken.shareMessage.replaceAll("SHARE_URL", " " + shareUrl + (!TextUtils.isEmpty(appCustomShareUrl) ? ("/" + appCustomShareUrl) : "") + " ");
                else
                    shareMessage = (actionTaken.shareMessage != null ? actionTaken.shareMessage + " " : "") + shareUrl + (!TextUtils.isEmpty(appCustomShareUrl) ? ("/" + appCustomShareUrl) : "");

                shareMessage = shareMessage.replaceAll("  ", " ");

                // Contact invites can open both an SMS composer and an email composer when both
                // phone numbers and addresses are given.
                if (targetPackageName.equals(ShareTarget.InviteContacts.getPackageName())) {
                    if (phoneNumbers != null && phoneNumbers.size() > 0) {
                        try {
                            // Samsung's messaging app expects comma-separated recipients
                            String addressSeparator = Build.MANUFACTURER.equalsIgnoreCase("Samsung") ? ", " : "; ";
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            smsIntent.putExtra("address", TextUtils.join(addressSeparator, phoneNumbers));
                            smsIntent.putExtra("sms_body", shareMessage);
                            smsIntent.setType("vnd.android-dir/mms-sms");
                            calledContext.startActivity(smsIntent);
                        } catch (Exception ex) {
                            Toast.makeText(calledContext, "sms app not found, please try again later!", Toast.LENGTH_LONG).show();
                        }
                    }
                    if (emailAddresses != null && emailAddresses.size() > 0) {
                        try {
                            // The Gmail campaign action is used only for its title, which becomes
                            // the email subject.
                            actionTaken = CampaignLauncher.findSocialAction(campaignDetails.CampaignSocialActions, ShareTarget.GMail.toString());
                            final Intent emailIntentOld = new Intent(Intent.ACTION_SEND);
                            emailIntentOld.setType("message/rfc822");
                            // The addresses are joined and split again to turn the list into the
                            // String array that EXTRA_EMAIL expects.
                            String implodeString = TextUtils.join(":", emailAddresses);
                            emailIntentOld.putExtra(Intent.EXTRA_EMAIL, implodeString.split(":"));
                            emailIntentOld.putExtra(Intent.EXTRA_SUBJECT, actionTaken.shareTitle);
                            emailIntentOld.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            calledContext.startActivity(emailIntentOld);
                        } catch (Exception ex) {
                            Toast.makeText(calledContext, "Email failed, please try again later!", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (!targetPackageName.equals("copyclicked")) {
                    emailIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

                    // The channel is matched by enum name, ignoring case. The image checks that
                    // follow run later, so any of them would override the email type.
                    if (shareChannelName.equalsIgnoreCase(ShareTarget.Mail.name()) || shareChannelName.equalsIgnoreCase(ShareTarget.GMail.name())) {
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, actionTaken.shareTitle);
                        emailIntent.setType("message/rfc822");
                    }

                    if (shareChannelName.equalsIgnoreCase(ShareTarget.Instagram.name())) {
                        emailIntent.setType("image/*");
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + instagramImagePath));
                    }
                    if (shareChannelName.equalsIgnoreCase(ShareTarget.Pinterest.name())) {
                        emailIntent.setType("image/*");
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pinterestImagePath));

                    }
                    // Twitter switches to an image share only when an image path was given.
                    // Otherwise it stays a text share.
                    if (shareChannelName.equalsIgnoreCase(ShareTarget.Twitter.name()) && !TextUtils.isEmpty(twitterImagePath)) {
                        emailIntent.setType("image/*");
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + twitterImagePath));
                    }
                    calledContext.startActivity(emailIntent);
                }
            }

            // The session JSON has to be set before RecordSocialActions runs, and the call passes
            // no arguments of its own.
            SessionState.setCampaignJson(CampaignLauncher.buildActionJson(shareId, null, null, campaignDetails.CampaignId, campaignDetails.Shortcode, shareMessage));
            new ApiRequests(calledContext).runApiCall(ApiEndpoint.RecordSocialActions, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
