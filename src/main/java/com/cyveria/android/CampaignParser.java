/*
 * Turns campaign JSON from the server into CampaignDetails and SocialActions objects, and keeps
 * related local state: cached campaign images, queued tracking records and pending launch values.
 * parseCampaign is the hub: it decodes URL-encoded text, fills '#'-delimited placeholders,
 * normalizes the share domain, builds the social actions through parseSocialActions and attaches
 * bitmaps from loadCachedImage. prefetchCampaignImages walks the stored campaign list with a light
 * parse and requests downloads for images not found locally. The three append methods grow JSON
 * arrays kept in UserDetailsStore by one record per call. Most methods catch exceptions and fall
 * back to null, an empty list, -1 or a default.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CampaignParser {
	protected static boolean initialized;
	
	/**
	 * Returns the displayOrder of the first action whose name matches, ignoring case, the share
	 * target mapped from the package name. With no match, or if the lookup or the list throws, the
	 * default 1000 is returned.
	 */
	public static int getSocialActionOrder(List<SocialActions> list, String packageName){
		int order=1000;
		try
		{
			for (int i = 0; i < list.size(); i++)
			{
				if(list.get(i).socialActionName.equalsIgnoreCase(CyveRiaUtils.ShareTarget.fromPackageName(packageName).name()))
					return list.get(i).displayOrder;
			}
		}
		catch (Exception e)
		{	}
		return order;
	}
	
	/**
	 * Looks for a file named "<campaignId>-<imageUrl>" in "androidlav" on external storage. Only
	 * when storage is writable and that file exists is it decoded; otherwise the in-memory bitmap
	 * held on CyveriaAPI for the given filetype ("CampaignImage" or "CampaignBGImage") is used.
	 * Any other filetype with no file gives null.
	 */
	private static Bitmap loadCachedImage(String filetype, String imageUrl, String campaignid, Context context){
		Bitmap bmImage = null;
		File imgFile = new File(Environment.getExternalStorageDirectory() + "/androidlav/" + campaignid + "-" + imageUrl);		   
		if (CyveRiaUtils.isExternalStorageWritable(context) && imgFile.exists()){
			// A failed decode leaves null here and does not fall back to the in-memory bitmaps.
			try{bmImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());}catch(Exception ex){}
		}
		else if(filetype.equals("CampaignImage")){
			if(CyveriaAPI.WOM_CampaignImage!=null)
				bmImage = CyveriaAPI.WOM_CampaignImage;
		}
		else if(filetype.equals("CampaignBGImage")){
			if(CyveriaAPI.WOM_CampaignBGImage!=null)
				bmImage = CyveriaAPI.WOM_CampaignBGImage;
		}
	    return bmImage;
	}

	/**
	 * jsonStr, when given, replaces jobj. With isEnlargeImage false only ids, image URLs and the
	 * three share image URLs are read, and growthHack and context are not touched, so they may be
	 * null; the full parse needs a non-null growthHack. Any exception is printed and gives null.
	 */
	protected static CampaignDetails parseCampaign(String jsonStr, JSONObject jobj, String growthHack, Context context, boolean isEnlargeImage){
		try
		{
			if(jsonStr!=null)
				jobj=new JSONObject(jsonStr);
			
			// org.json's getString throws for a missing key, so a campaign lacking CampaignId or
			// campaignsocialactions ends in the catch and returns null.
			if(jobj==null || jobj.getString("CampaignId")==null || jobj.getString("campaignsocialactions")==null)
				return null;
			
			if(jobj!=null)
			{
				CampaignDetails currentcampaign = new CampaignDetails();
				currentcampaign.CampaignId = jobj.getString("CampaignId");
				
				String imgUrl = jobj.getString("CampaignImage");
				String bgimgUrl = jobj.getString("CampaignBGImage");
				// "No-Image.png" marks an image that is not set; turning it into null lets the
				// TextUtils.isEmpty checks below skip loading it.
				if(imgUrl!=null && imgUrl.equals("No-Image.png"))
					imgUrl=null;
				if(bgimgUrl!=null && bgimgUrl.equals("No-Image.png"))
					bgimgUrl=null;
				currentcampaign.CampaignImageUrl=imgUrl;
				currentcampaign.CampaignBGImageUrl=bgimgUrl;
				// Only the text "1" marks a custom template; without the key the field keeps its
				// default.
				if(jobj.has("iscustom"))
					currentcampaign.isCustomTemplete=jobj.getString("iscustom").equals("1");
				
				// Without a full parse only the share image urls are read
				if(!isEnlargeImage){
					currentcampaign.instagramImageUrl = getShareImageUrl(jobj.getJSONArray("socialactions"), CyveRiaUtils.ShareTarget.Instagram.toString());
					currentcampaign.pinterestImageUrl = getShareImageUrl(jobj.getJSONArray("socialactions"), CyveRiaUtils.ShareTarget.Pinterest.toString());
					currentcampaign.twitterImageUrl = getShareImageUrl(jobj.getJSONArray("socialactions"), CyveRiaUtils.ShareTarget.Twitter.toString());
					return currentcampaign;
				}
				currentcampaign.CampaignName = urlDecode(jobj.getString("CampaignName"));
				currentcampaign.OfferTitle = replacePlaceholders(urlDecode(jobj.getString("OfferTitle")), context);
				currentcampaign.OfferDescription = replacePlaceholders(urlDecode(jobj.getString("OfferDescription")), context);
				currentcampaign.OfferDescriptionColor = jobj.getString("OfferDescriptionColor");
				currentcampaign.OfferTitleColor = jobj.getString("OfferTitleColor");
				currentcampaign.LaunchMessage = replacePlaceholders(urlDecode(jobj.getString("LaunchMessage")), context);
				currentcampaign.LaunchIconId = parseLayoutType(jobj.getString("LaunchIconId"));
				currentcampaign.LaunchBGColor = jobj.getString("LaunchBGColor");
				currentcampaign.LaunchMsgColor = jobj.getString("LaunchMsgColor");
				currentcampaign.LaunchButtonBGColor = jobj.getString("LaunchButtonBGColor");
				String launchButtonText=urlDecode(jobj.getString("LaunchButtonText"));
				// Both an empty value and the literal text "null" from the server are stored as
				// null, so callers test a single case.
				currentcampaign.LaunchButtonText = (TextUtils.isEmpty(launchButtonText) || launchButtonText.equals("null"))?null:launchButtonText;
				currentcampaign.LaunchButtonTextColor = jobj.getString("LaunchButtonTextColor");
				currentcampaign.CampaignBGColor = jobj.getString("CampaignBGColor");
				currentcampaign.CampaignTerms = urlDecode(jobj.getString("CampaignTerms"));
				// Launch is enabled only when anonymoussharing is exactly "1".
				currentcampaign.isLaunchEnabled = jobj.getString("anonymoussharing").equals("1");
				currentcampaign.CustomDomin = jobj.getString("customdomain");
				String remindMeLaterButtonText=urlDecode(jobj.getString("RemindButtonText"));
				currentcampaign.RemindButtonText = (TextUtils.isEmpty(remindMeLaterButtonText) || remindMeLaterButtonText.equals("null"))?null:remindMeLaterButtonText;
				
				String customDomain = (TextUtils.isEmpty(currentcampaign.CustomDomin) || currentcampaign.CustomDomin.equals("null"))?null:currentcampaign.CustomDomin;
				currentcampaign.EnableLaunchBar = jobj.getString("EnableMini").equalsIgnoreCase("True");
				currentcampaign.EnablePopup = jobj.getString("EnablePopup").equalsIgnoreCase("True");
				
				// Reduce the custom domain to scheme and host with a trailing slash
				if(customDomain == null)
					customDomain = CyveRiaUtils.shortLinkUrl;
				else{
					customDomain = customDomain.trim();
					if(!customDomain.startsWith("http"))
						customDomain = "http://" + customDomain;
					if(customDomain.length() > 9 && customDomain.indexOf("/",8) != -1)
						customDomain = customDomain.substring(0, customDomain.indexOf("/",8)) + "/";
					else if(!customDomain.endsWith("/"))
						customDomain = customDomain +"/";
				}
				// Actions are built after the domain is normalized because each action's share URL
				// is that domain plus shortcode and action id.
				currentcampaign.CampaignSocialActions = parseSocialActions(jobj.getJSONArray("socialactions"), jobj.getString("shortcode"), context, customDomain);
				currentcampaign.lastModifiedDate	= jobj.getString("lastmodifieddate");
				currentcampaign.CampaignTerms	= urlDecode(jobj.getString("CampaignTerms"));
				currentcampaign.couponsPerUser	= jobj.getString("couponsperuser");
				currentcampaign.showCampaignAfter= jobj.getString("showcampaignafter");
				currentcampaign.Shortcode		= jobj.getString("shortcode");
				
				// Targeting rules are read only for Word_of_Mouth campaigns; for those, a missing
				// campaignusertargettingdetails key makes get throw, so the whole parse returns
				// null.
				if(growthHack.equals(AVEnums.GH.Word_of_Mouth.toString()) && jobj.get("campaignusertargettingdetails")!=null)
					currentcampaign = parseTargetingRules(jobj.getJSONArray("campaignusertargettingdetails"), currentcampaign);
				
				// The id is used only to flag that a CustomLink action exists.
				final String customLinkId = getCustomLinkId(currentcampaign.CampaignSocialActions);
				currentcampaign.ShareUrl = customDomain + currentcampaign.Shortcode;
				if(customLinkId != null)
					currentcampaign.showCustomLink = true;
				Bitmap campaignPhoto = null;
				Bitmap campaignBmImage = null;
				if(!TextUtils.isEmpty(imgUrl))
					campaignPhoto = loadCachedImage("CampaignImage", imgUrl, currentcampaign.CampaignId, context);
				if(!TextUtils.isEmpty(bgimgUrl))
					campaignBmImage = loadCachedImage("CampaignBGImage", bgimgUrl, currentcampaign.CampaignId, context);
				// When a URL is set but no bitmap was found, the image field is left unset and a
				// debug line is logged; prefetchCampaignImages requests downloads for such images.
				if(TextUtils.isEmpty(imgUrl) || campaignPhoto!=null)
					currentcampaign.CampaignImage = campaignPhoto;
				else
					CyveRiaUtils.logDebug("CyveriaSDK", "Sorry, campaign images are not available.");
				if(TextUtils.isEmpty(bgimgUrl) || campaignBmImage!=null)
					currentcampaign.CampaignBGImage = campaignBmImage;
				else
					CyveRiaUtils.logDebug("CyveriaSDK", "Sorry, campaign images are not available.");
				String rewardType = jobj.getString("RewardType");
				// A reward exists unless RewardType is empty, the text "null" or "0".
				currentcampaign.isRewardExists = (TextUtils.isEmpty(rewardType) || rewardType.equals("null") || rewardType.equals("0"))?false:true;
				return currentcampaign;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Stores each recognized rule as "<TargetValue>-<TargetvalueCondition>", e.g. value "3" with
	 * condition "1" gives "3-1". Names match ignoring case, unknown names are skipped, and a later
	 * rule with the same name overwrites an earlier one. If an entry throws, fields already set
	 * stay and the same object is returned.
	 */
	private static CampaignDetails parseTargetingRules(JSONArray targetingRules, CampaignDetails campaignDetails) {
		try {
			for (int i = 0; i < targetingRules.length(); i++) {
				JSONObject targetRule = targetingRules.getJSONObject(i);
				String ruleName = targetRule.getString("targetName");
				String ruleValue = targetRule.getString("TargetValue") + "-" + targetRule.getString("TargetvalueCondition");
				if(ruleName.equalsIgnoreCase("Days_After_launch")){
					campaignDetails.daysAfterLaunch = ruleValue;
				}
				if(ruleName.equalsIgnoreCase("Number_of_Launches")){
					campaignDetails.numberOfLaunches = ruleValue;
				}
				if(ruleName.equalsIgnoreCase("For_Every_NDays")){
					campaignDetails.forEveryNDays = ruleValue;
				}
				if(ruleName.equalsIgnoreCase("On_RemindMeLater")){
					campaignDetails.onRemindMeLater = ruleValue;
				}
				if(ruleName.equalsIgnoreCase("Show_Campaign_For")){
					campaignDetails.showCampaignFor = ruleValue;
				}
				if(ruleName.equalsIgnoreCase("Limit_for_RemindMeLater")){
					campaignDetails.limitForRemindMeLater = ruleValue;
				}
			}
			return campaignDetails;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return campaignDetails;
	}

	/**
	 * Decodes as UTF-8, turning "+" into a space and "%xx" sequences into characters; on malformed
	 * input or null the input is returned unchanged.
	 */
	protected static String urlDecode(String urlString){
		String decodeString = urlString;
		try{decodeString = URLDecoder.decode(decodeString, "UTF-8");}catch(Exception ex){}
		return decodeString;
	}
	
	/**
	 * Replaces markers made of '#', a ShareNameSource value and '#' with the product, store and
	 * app names, in that order. Null product or store names become empty text; if the app name
	 * lookup throws, that marker stays. Empty input and the text "null" are returned as they are.
	 */
	private static String replacePlaceholders(String inputString, Context context){
		String finalString = inputString;
		try
		{
			if(TextUtils.isEmpty(inputString) || inputString.equals("null")){
				return inputString;
			}
			final String productPlaceHolder = CyveRiaUtils.ShareNameSource.ProductName.toString();
			if(inputString.contains("#" + productPlaceHolder + "#")){
				finalString = finalString.replaceAll("#" + productPlaceHolder + "#", (CyveriaAPI.productName==null)?"":CyveriaAPI.productName);
			}
			final String storePlaceHolder = CyveRiaUtils.ShareNameSource.StoreName.toString();
			if(finalString.contains("#" + storePlaceHolder + "#")){
				finalString = finalString.replaceAll("#" + storePlaceHolder + "#", (CyveriaAPI.storeName == null)?"":CyveriaAPI.storeName);
			}
			try
			{
				final String AppPlaceHolder = CyveRiaUtils.ShareNameSource.AppName.toString();
				if(finalString.contains("#" + AppPlaceHolder + "#"))
					finalString = finalString.replaceAll("#" + AppPlaceHolder + "#", CyveRiaUtils.getAppName(context));
			}
			catch (Exception e) 
			{}
		}
		catch (Exception e) {
		}
		return finalString;
	}
	
	/**
	 * Returns the socialActionId of the first action named CustomLink, ignoring case, or null when
	 * there is none.
	 */
	public static String getCustomLinkId(List<SocialActions> list){
		String customLinkId = null;
		for (int i = 0; i < list.size(); i++)
		{
			if(list.get(i).socialActionName.equalsIgnoreCase(CyveRiaUtils.ShareTarget.CustomLink.name())){
				customLinkId = list.get(i).socialActionId;
				return customLinkId;
			}
		}
		return customLinkId;
	}
	
	/**
	 * Returns the shareImageUrl of the first action with the given name whose URL is not
	 * "No-Image.png"; a matching action with that marker is passed over and the scan goes on. A
	 * missing key ends the scan with null.
	 */
	private static String getShareImageUrl(JSONArray socialActions, String socialActionName) {
		try
		{
			for (int i = 0; i < socialActions.length(); i++)
			{
				if(socialActions.getJSONObject(i).getString("socialActionName").equalsIgnoreCase(socialActionName) && !socialActions.getJSONObject(i).getString("shareImageUrl").equalsIgnoreCase("No-Image.png"))
					return socialActions.getJSONObject(i).getString("shareImageUrl");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A given array is used first; otherwise response is parsed, and with both null the list is
	 * empty. An entry that throws stops the loop but keeps the entries already added.
	 */
	protected static List<GrowthHack> parseGrowthHacks(String response, JSONArray growthHacks){
		List<GrowthHack> list = new ArrayList<GrowthHack>();
		try
		{
			JSONArray campaignsArray = growthHacks != null ? growthHacks : response==null ? null : new JSONArray(response);
			
			if(campaignsArray!=null)
			{
				for (int i = 0; i < campaignsArray.length(); i++)
				{
					GrowthHack growthHack = new GrowthHack();
					growthHack.campaignId = campaignsArray.getJSONObject(i).getString("campaignid");
					growthHack.growthHackType = campaignsArray.getJSONObject(i).getString("growthhacktype");
					list.add(growthHack);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private static List<SocialActions> parseSocialActions(JSONArray socialActions, String shortUrlCode, Context context, String domainName){
		List<SocialActions> list = new ArrayList<SocialActions>();
		try
		{
			for (int i = 0; i < socialActions.length(); i++)
			{
				JSONObject socialActionObj = socialActions.getJSONObject(i);
				SocialActions socialAction = new SocialActions();
				socialAction.socialActionId = socialActionObj.getString("socialActionId");
				socialAction.shareMessage = replacePlaceholders(urlDecode(socialActionObj.getString("shareMessage")),context);
				socialAction.socialActionName = socialActionObj.getString("socialActionName");
				socialAction.shareTitle = replacePlaceholders(urlDecode(socialActionObj.getString("shareTitle")) , context);
				socialAction.shareImageUrl = socialActionObj.getString("shareImageUrl");
				socialAction.displayOrder = Integer.parseInt(socialActionObj.getString("displayOrder"));
				socialAction.shareUrl = domainName + shortUrlCode+"/"+socialAction.socialActionId;
				// The action is enabled only when isActionConfirmedReqired is "false", ignoring
				// case; any other value disables it.
				socialAction.isEnabled = socialActionObj.getString("isActionConfirmedReqired").equalsIgnoreCase("false");
				// The literal "null" and "No-Image.png" both mean no share image.
				if(socialAction.shareImageUrl!=null && 
						(socialAction.shareImageUrl.equals("null") || socialAction.shareImageUrl.equals("No-Image.png")))
					socialAction.shareImageUrl=null;
				list.add(socialAction);
			}
			// A GMail action is added as a copy of the Mail action
			final SocialActions mailAction = CampaignLauncher.findSocialAction(list, CyveRiaUtils.ShareTarget.Mail.toString());
			// The copy shares the Mail action's id, texts, order and share URL, differs only in
			// its name, and is appended after all parsed actions.
			if(mailAction != null){
				SocialActions gmailAction = new SocialActions();
				gmailAction.socialActionName = CyveRiaUtils.ShareTarget.GMail.toString();
				gmailAction.socialActionId = mailAction.socialActionId;
				gmailAction.shareMessage = mailAction.shareMessage;
				gmailAction.shareTitle = mailAction.shareTitle;
				gmailAction.shareImageUrl = mailAction.shareImageUrl;
				gmailAction.displayOrder = mailAction.displayOrder;
				gmailAction.shareUrl = mailAction.shareUrl;
				gmailAction.isEnabled = mailAction.isEnabled;
				list.add(gmailAction);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * The stored campaign list supplies the ids, and each campaign's stored JSON gets the light
	 * parse, which needs no context or growth hack. A campaign or background image is requested
	 * only when loadCachedImage finds neither a file nor an in-memory bitmap, using the same
	 * "<campaignId>-<url>" name that loadCachedImage looks for. Any exception silently ends the
	 * whole pass.
	 */
	protected static void prefetchCampaignImages(UserDetailsStore userDetailsStore, Context applicationContext){
		try
		{
			List<GrowthHack> growthHacks = parseGrowthHacks(userDetailsStore.getListOfCampaigns(), null);
			for (int i=0; i<growthHacks.size(); i++)
			{
				String campaignJson = userDetailsStore.getAppCampaign(growthHacks.get(i).campaignId);
				CampaignDetails campaignDetails = CampaignParser.parseCampaign(campaignJson, null, null, null, false);
				if(campaignDetails != null){
					// The growth hack type is carried into the download calls.
					campaignDetails.growthHackTypeName = growthHacks.get(i).growthHackType;
					if(!TextUtils.isEmpty(campaignDetails.CampaignImageUrl))
					{
						Bitmap campaignPhoto = loadCachedImage("CampaignImage", campaignDetails.CampaignImageUrl, campaignDetails.CampaignId, applicationContext);
						if(campaignPhoto==null)
							ResponseParser.downloadCampaignImage(campaignDetails.CampaignImageUrl, campaignDetails.CampaignId + "-" + campaignDetails.CampaignImageUrl, campaignDetails.growthHackTypeName);
					}
					if(!TextUtils.isEmpty(campaignDetails.CampaignBGImageUrl))
					{
						Bitmap campaignBmImage = loadCachedImage("CampaignBGImage", campaignDetails.CampaignBGImageUrl, campaignDetails.CampaignId, applicationContext);
						if(campaignBmImage==null)
							ResponseParser.downloadCampaignBGImage(campaignDetails.CampaignBGImageUrl, campaignDetails.CampaignId + "-" + campaignDetails.CampaignBGImageUrl, campaignDetails.growthHackTypeName);
					}
					if(CyveRiaUtils.isExternalStorageWritable(applicationContext))
					{
						// Each isInstagramImageCached call stores its checked path on CyveriaAPI,
						// so after these checks it holds the path of the last network checked.
						if(!TextUtils.isEmpty(campaignDetails.instagramImageUrl) && !isInstagramImageCached(ResponseParser.imageDir, applicationContext, CyveriaAPI.instagramImagePath, campaignDetails.CampaignId, "instagram"))
							ResponseParser.downloadImage(campaignDetails.instagramImageUrl, campaignDetails.CampaignId + "-instagram");
						if(!TextUtils.isEmpty(campaignDetails.pinterestImageUrl) && !isInstagramImageCached(ResponseParser.imageDir, applicationContext, null, campaignDetails.CampaignId, "pinterest"))
							ResponseParser.downloadImage(campaignDetails.pinterestImageUrl, campaignDetails.CampaignId + "-pinterest");
						if(!TextUtils.isEmpty(campaignDetails.twitterImageUrl) && !isInstagramImageCached(ResponseParser.imageDir, applicationContext, CyveriaAPI.TwitterImagePath, campaignDetails.CampaignId, "twitter"))
							ResponseParser.downloadImage(campaignDetails.twitterImageUrl, campaignDetails.CampaignId + "-twitter.jpg");
					}
				}
			}
		}
		catch (Exception e) {} 
	}
	
	/**
	 * A non-activity campaign always replaces the pending key and listener; an activity campaign
	 * is stored only once ResponseParser.loaded is true and is otherwise dropped.
	 */
	protected static void saveSessionValue(String value, boolean isActivityCampaign){
		if(!isActivityCampaign){
			CampaignLauncher.campaignReadyListener = CampaignLauncher.growthHackListener;
			CampaignLauncher.pendingCampaignKey = value;
		}
		else if(ResponseParser.loaded){
			CampaignLauncher.pendingReadyListener = CampaignLauncher.activityCampaignListener;
			CampaignLauncher.pendingGrowthHack = value;
		}
	}

	/**
	 * The first record gets id "" and each later one gets the array length before it is added, so
	 * ids run "", 1, 2 and so on. put also changes the caller's JSONObject, since JSONObject.put
	 * returns the same object.
	 */
	protected static void appendSocialActionRecord(JSONObject socialActionJson, Context mContext){
		try
		{
			UserDetailsStore userDetailsStore = new UserDetailsStore(mContext);
			String currentOldSocialAction = userDetailsStore.getOldSocialActions();
			if(currentOldSocialAction==null)
			{
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(socialActionJson.put("id", ""));
				userDetailsStore.setOldSocialActions(jsonArray.toString());
			}
			else
			{
				// A stored value that is not a JSON array throws here, so the record is not saved.
				JSONArray jsonArray=new JSONArray(currentOldSocialAction);
				jsonArray.put(socialActionJson.put("id", jsonArray.length()));
				userDetailsStore.setOldSocialActions(jsonArray.toString());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With writable external storage, checks the given path or, when it is empty,
	 * "<imageDir>/<CampaignId>-<networkName>", storing that path on CyveriaAPI before testing it.
	 * Returns false when storage is not writable or anything throws.
	 */
	public static boolean isInstagramImageCached(String imageDir,Context context, String InstagramImagePath,String CampaignId, String networkName) {
		try
		{
			if(CyveRiaUtils.isExternalStorageWritable(context))
			{
				if(TextUtils.isEmpty(InstagramImagePath))
					InstagramImagePath = imageDir + "/" + CampaignId + "-" + networkName;
				File imageFile = new File(InstagramImagePath);
				CyveriaAPI.setInstagramImagePath(InstagramImagePath);
				return imageFile.exists();
			}
		}
		catch (Exception e) {}
		return false;
	}

	/**
	 * Returns the index of the first entry whose CampaignId equals the given id exactly, or -1
	 * when the array is null, nothing matches or an entry throws.
	 */
	protected static int findCampaignIndex(String currentCampaignId, JSONArray campProperty) {
		try
		{
			if(campProperty!=null)
				for (int i = 0; i < campProperty.length(); i++) {
					String campaignId = campProperty.getJSONObject(i).getString("CampaignId");
					if(currentCampaignId.equals(campaignId))
						return i;
				}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Encodes as UTF-8 form data, so a space becomes "+"; null stays null and a failure returns
	 * the input.
	 */
	protected static String urlEncode(String urlString){
		String encodeString = urlString;
		try{if(encodeString!= null)encodeString = URLEncoder.encode(encodeString, "UTF-8");}catch(Exception ex){}
		return encodeString;
	}

	/**
	 * Uses the same id numbering as appendSocialActionRecord.
	 */
	protected static void appendConversionRecord(JSONObject conversionJson, Context applicationContext){
		try
		{
			UserDetailsStore userDetailsStore = new UserDetailsStore(applicationContext);
			String conversionRecords = userDetailsStore.getConversionInfo();
			if(conversionRecords==null)
			{
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(conversionJson.put("id", ""));
				userDetailsStore.setConversionInfo(jsonArray.toString());
			}
			else
			{
				// A stored value that is not a JSON array throws here, so nothing is saved.
				JSONArray jsonArray=new JSONArray(conversionRecords);
				jsonArray.put(conversionJson.put("id", jsonArray.length()));
				userDetailsStore.setConversionInfo(jsonArray.toString());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps values 1 to 5; any other number, non-numeric text or null falls back to 1.
	 */
	private static int parseLayoutType(String layoutType){
		int intLayoutType=1;
		try
		{
			switch (Integer.parseInt(layoutType)) {
				case 1:
					intLayoutType = 1;
					break;
				case 2:
					intLayoutType = 2;
					break;
				case 3:
					intLayoutType = 3;
					break;
				case 4:
					intLayoutType = 4;
					break;
				case 5:
					intLayoutType = 5;
					break;
				default:
					intLayoutType=1;
					break;
			}
		}
		catch (Exception e) {}
		return intLayoutType;
	}
	
	/**
	 * Uses the same id numbering as appendSocialActionRecord.
	 */
	protected static void appendUserUpdateRecord(JSONObject userUpdateJson, Context packageContext) {
		try
		{
			UserDetailsStore userDetailsStore = new UserDetailsStore(packageContext);
			String userUpdateRecords = userDetailsStore.getUpdateUserInfo();
			if(userUpdateRecords==null)
			{
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(userUpdateJson.put("id", ""));
				userDetailsStore.setUpdateUserInfo(jsonArray.toString());
			}
			else
			{
				// A stored value that is not a JSON array throws here, so nothing is saved.
				JSONArray jsonArray=new JSONArray(userUpdateRecords);
				jsonArray.put(userUpdateJson.put("id", jsonArray.length()));
				userDetailsStore.setUpdateUserInfo(jsonArray.toString());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
