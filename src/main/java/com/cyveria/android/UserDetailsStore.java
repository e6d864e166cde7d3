/*
 * Every value lives in one SharedPreferences file and is reached through a key literal, with each
 * get and set pair sharing its key. Reads go straight to the preferences with a default of null
 * for strings, false for booleans and 0 for the launch count, except isCampaignDetailsReady, which
 * defaults to true. Writes go through one editor made in the constructor, and each ends in commit,
 * so the value is on disk before the setter returns. Campaign values use a key built from the
 * campaign id, so any number of campaigns can be kept side by side.
 */
package com.cyveria.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores user and campaign details in the "cyveria_userdetails" preferences file. The key
 * literals are the stored format, so altering any spelling orphans values already saved under the
 * old key.
 */
public final class UserDetailsStore {
    /**
     * Getters read this object, so a value committed by any instance opened on the same file name
     * is seen, because the framework shares one in-memory copy per file.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public UserDetailsStore(Context context) {
        // The file is readable only by this app.
        sharedPreferences = context.getSharedPreferences("cyveria_userdetails", Context.MODE_PRIVATE);
        // One editor serves every write; each helper commits right after its put or remove, so no
        // edit stays pending between calls.
        editor = sharedPreferences.edit();
    }

    /**
     * A key never written, or removed, yields null; a key holding a non-string value makes
     * getString throw ClassCastException.
     */
    private String readString(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * Gives false for any key not yet written, so isImage, isReferredUser and isRiStatus start out
     * false.
     */
    private boolean readBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Commits at once; removing a key that is absent leaves the stored values as they were.
     */
    private void removeKey(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * commit blocks until the write finishes, and its boolean result is dropped here and in the
     * other write helpers.
     */
    private void writeBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    private void writeString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * The string is stored as given, and getClaimOnInstall returns it unchanged, or null before
     * the first call.
     */
    protected final void setClaimOnInstall(String eventInfo) {
        writeString("claimoninstall", eventInfo);
    }

    public final boolean isImage() {
        return readBoolean("image");
    }

    protected final String getClaimOnInstall() {
        return readString("claimoninstall");
    }
    protected final void setConversionInfo(String req) {
		writeString("saveconversininfo", req);
	}

	protected final String getConversionInfo() {
        return readString("saveconversininfo");
    }
    protected final void setUpdateUserInfo(String req) {
		writeString("updateuserinfo", req);
	}

	protected final String getUpdateUserInfo() {
        return readString("updateuserinfo");
    }
    protected final void setSaveUserDetails(String req) {
        writeString("saveuserdetails", req);
    }

    protected final String getSaveUserDetails() {
        return readString("saveuserdetails");
    }

    protected final void setOldSocialActions(String req) {
        writeString("oldsocialactions", req);
    }

    public final String getOldSocialActions() {
        return readString("oldsocialactions");
    }

    protected final void setAdverId(String adverId) {
        writeString("adverid", adverId);
    }

    protected final void setPushId(String pushId) {
        writeString("pushid", pushId);
    }

    /**
     * Shares its key with setReferredUser, so it reads false until that is called.
     */
    public final boolean isReferredUser() {
        return readBoolean("isreferrereduser");
    }

    public final String getAdverId() {
        return readString("adverid");
    }

    protected final void setUserEmailId(String email) {
        writeString("useremailid", email);
    }

    public final String getPushId() {
        return readString("pushid");
    }

    protected final String getUserEmailId() {
        return readString("useremailid");
    }

    protected final String getUserKey() {
        return readString("userkey");
    }

    /**
     * Writes with putInt directly rather than through a helper, with the same immediate commit; a
     * stored count of 0 and no stored count read back alike through getLaunchesCount.
     */
    protected final void setLaunchesCount(int count) {
        editor.putInt("launchescount", count);
        editor.commit();
    }

    protected final void setUserKey(String userkey) {
        writeString("userkey", userkey);
    }

    /**
     * Each campaign gets its own key, "appcampaign_" plus the id; id "42" gives "appcampaign_42".
     * A null id becomes "appcampaign_null", because concatenation appends "null".
     */
    protected final void setAppCampaign(final String campaignId, String appCampaignVal){
        writeString("appcampaign_" + campaignId, appCampaignVal);
    }

    protected final void setExistingUser(boolean isExisting) {
        writeBoolean("isexistinguser", isExisting);
    }

    protected final String getApiKey() {
        return readString("apikey");
    }

    protected final void setApiKey(String apiKey) {
        writeString("apikey", apiKey);
    }

    /**
     * Pairs with isCampaignDetailsReady, which treats a missing value as true, so only a stored
     * false marks the details as not ready.
     */
    protected final void setCampaignDetailsReady(boolean ready) {
        writeBoolean("iscampaigndetailsready", ready);
    }

    protected final String getStatsId() {
        return readString("statsid");
    }

    protected final void setStatsId(String userId) {
        writeString("statsid", userId);
    }

    protected final void setRiStatus(boolean status) {
        writeBoolean("ristatus", status);
    }

    /**
     * After this, getStatsId returns null until setStatsId runs again.
     */
    protected final void clearStatsId() {
        removeKey("statsid");
    }

    /**
     * The response string is stored whole; a new call overwrites the previous list rather than
     * merging with it.
     */
    protected final void setListOfCampaigns(String response) {
        writeString("listofcampaigns", response);
    }

    public final void setImage(boolean isImage) {
        writeBoolean("image", isImage);
    }

    protected final String getListOfCampaigns() {
        return readString("listofcampaigns");
    }

	/**
	 * Uses the same key as setAppCampaign; a campaign never stored, or removed by
	 * removeAppCampaign, gives null.
	 */
	protected final String getAppCampaign(final String campaignId){
		return readString("appcampaign_" + campaignId);
	}

	public final void setReferredUser(boolean isRefered) {
		writeBoolean("isreferrereduser", isRefered);
	}

	protected final void removeAppCampaign(final String campaignId) {
		// Deletes only that campaign's key; other appcampaign_ entries stay.
		removeKey("appcampaign_" + campaignId);
	}

	protected final boolean isCampaignDetailsReady(){
		// Default true, unlike the other boolean reads, so details count as ready before
		// setCampaignDetailsReady is ever called.
		return sharedPreferences.getBoolean("iscampaigndetailsready", true);
	}

	protected final boolean isRiStatus() {
		return readBoolean("ristatus");
	}
    /**
     * Dates are kept as whatever string the caller passes; nothing here parses or compares them,
     * so writers and readers must agree on one format.
     */
    protected final void setFirstLaunchDate(String currentToday) {
        writeString("firstlaunchdate", currentToday);
    }

    protected final String getFirstLaunchDate() {
        return readString("firstlaunchdate");
    }
    protected final void setLastCampaignCheckedDate(String lastCampaignCheckedDate) {
        writeString("lastcampaigncheckeddate", lastCampaignCheckedDate);
    }

    protected final int getLaunchesCount() {

        // Returns 0 when no count was ever stored.
        return sharedPreferences.getInt("launchescount", 0);
    }

    protected final void setLastLaunchDate(String lastLaunchDate) {
        writeString("lastlaunchdate", lastLaunchDate);
    }

    protected final String getLastCampaignCheckedDate() {
        return readString("lastcampaigncheckeddate");
    }
    protected final void setLocationDate(String locationDate) {
        writeString("locationdate", locationDate);
    }

    protected final String getCouponsDistributed() {

        return readString("couponsdistributed");
    }
    protected final void setCampaignsPrevious(String campaignsPrevious) {
        writeString("campaignsprevious", campaignsPrevious);
    }

    protected final String getLastLaunchDate() {
        return readString("lastlaunchdate");
    }
    protected final void setRemindLaterCampaignDetails(String remindLaterCampaignDetails) {
        writeString("remindlatercampaigndetails", remindLaterCampaignDetails);
    }

    protected final String getLocationDate() {
        return readString("locationdate");
    }
    /**
     * Referrer display texts are stored as plain strings and returned unchanged, each under its
     * own key.
     */
    protected final void setReferrerTitle(String referrerTitle) {
        writeString("referrertitle", referrerTitle);
    }

    protected final String getCampaignsPrevious() {
        return readString("campaignsprevious");
    }
    protected final void setReferrerDesc(String referrerDesc) {
        writeString("referrerdesc", referrerDesc);
    }

    protected final String getRemindLaterCampaignDetails() {
        return readString("remindlatercampaigndetails");

    }
    protected final void setReferrerImageUrl(String referrerImageUrl) {
        writeString("referrerimageurl", referrerImageUrl);
    }


    public final String getReferrerTitle() {
        return readString("referrertitle");

    }


    public final void setRewardType(String referrerRewardType) {
        writeString("rewardtype", referrerRewardType);
    }

    public final String getRewardType() {
        return readString("rewardtype");
    }

    /**
     * Friend reward value, unit, event and incentive text each sit under their own key, so
     * updating one leaves the others as stored.
     */
    protected final void setFriendReward(String friendReward) {
        writeString("friendreward", friendReward);
    }

    public final String getFriendReward() {
        return readString("friendreward");

    }

    protected final void setFriendRewardUnit(String friendRewardUnit) {
        writeString("friendrewardunit", friendRewardUnit);
    }

    public final String getFriendRewardUnit() {
        return readString("friendrewardunit");

    }

    protected final void setFriendIncentiveDesc(String friendRewardDesc) {
        writeString("friendincentivedesc", friendRewardDesc);
    }

    public final String getFriendRewardEvent() {
        return readString("friendrewardevent");

    }

    protected final void setFriendRewardEvent(String rewardEvent) {
        writeString("friendrewardevent", rewardEvent);
    }

    public final String getReferrerCode() {
        return readString("referrercode");
    }

    protected final void setReferrerCode(String referrerCode) {
        writeString("referrercode", referrerCode);
    }

    public final String getAppCustomShareUrl() {
        return readString("appcustomshareurl");
    }

    protected final void setAppCustomShareUrl(String appCustomShareUrl) {
        writeString("appcustomshareurl", appCustomShareUrl);
    }

    public final String getWelcomeMessage() {
        return readString("welcomemessage");
    }

    protected final void setWelcomeMessage(String welcomeMessage) {
        writeString("welcomemessage", welcomeMessage);
    }

    /**
     * Colour values are stored as given; no format is checked here, so a malformed value only
     * surfaces where a caller parses it.
     */
    public final String getOfferTitleColor() {
        return readString("offertitlecolor");
    }

    protected final void setOfferTitleColor(String offerTitleColor) {
        writeString("offertitlecolor", offerTitleColor);
    }

    public final String getCampaignBgColor() {
        return readString("campaignbgcolor");
    }

    protected final void setCampaignBgColor(String campaignBgColor) {
        writeString("campaignbgcolor", campaignBgColor);
    }

    public final String getOfferDescriptionColor() {
        return readString("offerdescriptioncolor");
    }

    protected final void setOfferDescriptionColor(String offerDescriptionColor) {
        writeString("offerdescriptioncolor", offerDescriptionColor);
    }
}
