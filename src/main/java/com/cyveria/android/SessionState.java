package com.cyveria.android;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.cyveria.wom.ReferrerDetails;

import org.json.JSONObject;

/**
 * This class contains getters/setters for the SDK Session state represented by local variables in memory.
 *
 */
public class SessionState {
	
	//SDK Info
	private static String deviceToken, appKey, installReferrer, sessionId, promoCode, couponCode;
	private static PopupWindow popupWindow;
	private static Dialog dialog;
	private static ReferrerDetails referrerDetails;
	static CampaignDetails currentCampaign = null;
	private static String source, medium, campaign, content, term, rewardName, rewardDescription;
	private static JSONObject campaignJson;
	
	/**
	 * Gets the current campaign details.
	 * 
	 * @return CampaignDetails
	 * 
	 */
	public static CampaignDetails getCurrentCampaign() {
		return currentCampaign;
	}

	/**
	 * Sets the current campaign details.
	 *
	 * @param cd the cd
	 */
	public static void setCurrentCampaign(CampaignDetails cd) {
		SessionState.currentCampaign = cd;
	}
	
	/**
	 * The fields are filled from the store as they stand: installReferrer from getUserKey,
	 * deviceToken from getStatsId, and sessionId from getListOfCampaigns.
	 */
	protected static void loadStoredValues(Context context){
		try
		{
			UserDetailsStore userDetailsStore = new UserDetailsStore(context);
			installReferrer	= userDetailsStore.getUserKey();
			appKey	= userDetailsStore.getApiKey();
			deviceToken = userDetailsStore.getStatsId();
			sessionId = userDetailsStore.getListOfCampaigns();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the popup window reference.
	 *
	 * @param popupWindow the currently open popup window reference in Current SDK session.
	 */
	public static void setPopupWindow(PopupWindow popupWindow) {
		SessionState.popupWindow = popupWindow;
	}
	
	/**
	 * Gets the popup window.
	 *
	 * @return the popup window set in Current SDK session.
	 */
	public static PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	/**
	 * Sets the dialog referrence.
	 *
	 * @param dialog the currently open dialog reference in Current SDK Session.
	 */
	public static void setDialog(Dialog dialog) {
		SessionState.dialog = dialog;
	}
	
	/**
	 * Gets the dialog reference.
	 *
	 * @return dialog the dialog reference open in The Current SDK Session.
	 */
	public static Dialog getDialog() {
		return dialog;
	}
		
	/**
	 * Gets install referrer, loading the stored values if not yet loaded.
	 *
	 * @return the install referrer
	 */
	public static String getInstallReferrer() 
	{
		// A stored null leaves this null, so every call reloads from the store again.
		if(installReferrer == null)
			loadStoredValues(CampaignLauncher.currentContext);
		return installReferrer;
	}
	
	/**
	 * Gets the referrer details.
	 *
	 * @return the referrer details
	 */
	public static ReferrerDetails getReferrerDetails() {
		return referrerDetails;
	}
	
	/**
	 * @param referrerDetails the referrer details to set
	 */
	public static void setReferrerDetails(ReferrerDetails referrerDetails) {
		SessionState.referrerDetails = referrerDetails;
	}
	
	/**
	 * @param installReferrer the installReferrer to set
	 */
	protected static void setInstallReferrer(String installReferrer) {
		SessionState.installReferrer = installReferrer;
	}
	
	/**
	 * Sets the promo code and stores it; an empty value keeps the current one.
	 *
	 * @param promoCode the promo code to set
	 */
	public static void setPromoCode(String promoCode) {
		// The value is persisted through setUserEmailId only when a current context exists.
		// Otherwise it lives in memory only.
		SessionState.promoCode = (TextUtils.isEmpty(promoCode))?SessionState.promoCode:promoCode;
		if(!TextUtils.isEmpty(SessionState.promoCode) && CampaignLauncher.currentContext!=null){
			UserDetailsStore userDetailsStore = new UserDetailsStore(CampaignLauncher.currentContext);
			userDetailsStore.setUserEmailId(SessionState.promoCode);
		}
	}
	
	/**
	 * Gets the promo code.
	 */
	public static String getPromoCode() {
		return SessionState.promoCode;
	}

	/**
	 * @param couponCode the CouponCode to set
	 */
	public static void setCouponCode(String couponCode) {
		// An empty value keeps the current code. It is not persisted.
		SessionState.couponCode = (TextUtils.isEmpty(couponCode))?SessionState.couponCode:couponCode;
	}

	/**
	 * Gets the current coupon code.
	 */
	public static String getCouponCode() {
		return SessionState.couponCode;
	}
	
	protected static void setUtmParams(String source, String medium, String campaign, String content, String term){
		SessionState.source = source;
		SessionState.medium = medium;
		SessionState.campaign = campaign;
		SessionState.content = content;
		SessionState.term = term;
	}
	
	/**
	 * Gets the source of the Launch.
	 */
	public static String getSource() {
		return SessionState.source;
	}
	
	/**
	 * Gets Term of the Launch.
	 */
	public static String getTerm() {
		return SessionState.term;
	}
	
	/**
	 * Gets the medium of the Launch.
	 */
	public static String getMedium() {
		return SessionState.medium;
	}
	
	/**
	 * Gets the campaign of the Launch.
	 */
	public static String getCampaign() {
		return SessionState.campaign;
	}
	
	/**
	 * Gets Content of the launch.
	 */
	public static String getContent() {
		return SessionState.content;
	}
	
	protected static void sendConversionEvent(String eventName, String eventValue, String unique_id, final JSONObject eventParams){
		// Null or empty params are sent as null rather than "{}".
		String eventParamsTxt = (eventParams != null && eventParams.length() != 0) ? eventParams.toString() : null;
		new ApiRequests(CampaignLauncher.currentContext).runApiCall(CyveRiaUtils.ApiEndpoint.SaveConversionEvent, new String[]{eventName, eventValue, unique_id, eventParamsTxt});
	}
	
	/**
	 * Sets the current campaign json.
	 *
	 * @param campaignJson the new current campaign json
	 */
	public static void setCampaignJson(JSONObject campaignJson) {
		SessionState.campaignJson = campaignJson;
	}
	
	/**
	 * Gets the current campaign json.
	 *
	 * @return the current campaign json
	 */
	public static JSONObject getCampaignJson() {
		return campaignJson;
	}
	
	protected static void redeemReward(JSONObject postData , final RedeemListner listener){
		new ApiRequests(CampaignLauncher.currentContext).runApiCall(CyveRiaUtils.ApiEndpoint.ReedemReward, new String[]{postData.toString()}, listener);
	}
	
	/**
	 * @param rewardName the Reward Name to set
	 */
	public static void setRewardName(String rewardName){
		// An empty value keeps the current name.
		SessionState.rewardName = (TextUtils.isEmpty(rewardName))?SessionState.rewardName:rewardName;
	}
	
	/**
	 * Gets the reward name.
	 */
	public static String getRewardName(){
		return SessionState.rewardName;
	}
	
	/**
	 * @param rewardDescription the Reward Description to set
	 */
	public static void setRewardDescription(String rewardDescription){
		// An empty value keeps the current description.
		SessionState.rewardDescription = (TextUtils.isEmpty(rewardDescription))?SessionState.rewardDescription:rewardDescription;
	}
	
	/**
	 * Gets the reward description.
	 */
	public static String getRewardDescription(){
		return SessionState.rewardDescription;
	}
	
	/**
	 * Gets the app key, loading the stored values if not yet loaded.
	 */
	public static String getAppKey() {
		if(appKey == null)
			loadStoredValues(CampaignLauncher.currentContext);
		return appKey;
	}
	
	/**
	 * Gets the current Device identifier used in the SDK.
	 *
	 * @return the Device identifier used in the SDK.
	 */
	public static String getDeviceToken() {
		// Does not trigger loading, so this stays null until getInstallReferrer or getAppKey has
		// loaded the stored values.
		return deviceToken;
	}
	
	/**
	 * Gets the current SessionId of the SDK Launch session.
	 *
	 * @return the current session Id of the SDK.
	 */
	public static String getSessionId() {
		// Filled only by loadStoredValues, like the device token.
		return sessionId;
	}
}
