/*
 * Turns JSON responses from a server into stored user settings, result objects and cached campaign
 * images. Instance methods write through the UserDetailsStore made in the constructor, so they
 * need an instance built with a non-null context. Static members share the context saved there:
 * downloadBitmap uses it to check the network and saveBitmap to check storage. parseCampaigns is
 * the main path: it stores each current campaign's JSON, downloads its images into imageDir,
 * deletes images of campaigns no longer listed, and prunes expired remind-later records. Most
 * methods catch their own exceptions and report failure as null, false or an empty result.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

	/**
	 * Shared by all instances and static helpers; each constructor call with a non-null context
	 * replaces it, so the last one wins.
	 */
	private static Context context;
	/**
	 * Stays null when the constructor gets a null context, and the instance methods that read it
	 * need it set.
	 */
	private UserDetailsStore prefs;
	protected static boolean loaded = false;
	/**
	 * Folder that saveBitmap writes into; removeOldCampaignImages rebuilds the same path on its
	 * own, so the two must stay in step.
	 */
	protected static String imageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/androidlav";

	public ResponseParser(Context appContext) {
		if (appContext != null) {
			context = appContext;
			prefs = new UserDetailsStore(context);
		}
	}

	/**
	 * Returns the "message" field, or null when the text is not JSON or lacks that key.
	 */
	protected static String parseMessage(String msg) {
		String message = null;
		try {
			JSONObject jsonResponse = new JSONObject(msg);
			message = jsonResponse.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Returns null when the key is missing, empty or the text "null". A valid key is saved first,
	 * then the stats id is cleared, the location date set to today and the referrer flag stored.
	 * Because hasReferrer is read last, a response without it leaves the key saved but still
	 * returns null.
	 */
	protected final String parseUserKey(String userKey) {
		try {
			JSONObject jsonResponse = new JSONObject(userKey);
			userKey = jsonResponse.getString("userkey");
			// A JSON null comes back from getString as the text "null", so both checks are needed.
			if (!TextUtils.isEmpty(userKey) && !userKey.equals("null")) {
				prefs.setUserKey(userKey);
				prefs.clearStatsId();
				prefs.setLocationDate(CyveRiaUtils.formatDate(new Date()));
				prefs.setReferredUser(jsonResponse.getString("hasReferrer")
						.equalsIgnoreCase("True"));
			} else {
				userKey = null;
			}
		} catch (JSONException er) {
			er.printStackTrace();
			userKey = null;
		}
		return userKey;
	}

	/**
	 * For a body such as "true\n", removing newlines and trimming gives "true", so parseBoolean
	 * yields true. Any other text gives false, which also deletes the images of every stored
	 * campaign and clears the stored list, since the new list passed in is empty. An empty
	 * response changes nothing and returns the last stored status.
	 */
	protected final boolean handleActiveStatus(String response) {
		boolean status = false;
		if (!TextUtils.isEmpty(response)) {
			status = Boolean.parseBoolean(response.replaceAll("\\n", "")
					.trim());
			prefs.setRiStatus(status);
			if (!status) {
				removeOldCampaignImages(prefs.getListOfCampaigns(),
						new ArrayList<GrowthHack>(), prefs, true);
			}
		} else {
			status = prefs.isRiStatus();
		}
		return status;
	}

	/**
	 * Returns true only when a referrer code is present and isExistingUser is not "true".
	 * getString throws on any missing key, so parsing stops at that key. Values already stored are
	 * kept and the result is false.
	 */
	protected final boolean parseReferrerInfo(String response) {
		boolean fetchNewCampaigns = false;
		try {
			JSONObject jsonResponse = new JSONObject(response);

			String customUrl = jsonResponse.getString("customurl");
			if (!TextUtils.isEmpty(customUrl)
					&& !customUrl.equals("null"))
				prefs.setAppCustomShareUrl(customUrl);
			if (!TextUtils.isEmpty(jsonResponse.getString("ReferrerCode"))
					&& !jsonResponse.getString("ReferrerCode").equals(
							"null")) {
				// Read here but only stored and downloaded at the end, after the other referrer
				// fields.
				String ReferrerImageURL = jsonResponse.getString("ProfileImage");
				if (!TextUtils.isEmpty(jsonResponse.getString("ReferrerName"))
						&& !jsonResponse.getString("ReferrerName").equals(
								"null")) {
					prefs.setReferrerTitle(CampaignParser
							.urlDecode(jsonResponse.getString("ReferrerName")));
				}
				prefs.setReferrerDesc(CampaignParser
						.urlDecode(jsonResponse.getString("UserMessage")));
				prefs.setRewardType(jsonResponse.getString("RewardType"));
				prefs.setFriendReward(jsonResponse.getString("FriendReward"));
				prefs.setFriendRewardUnit(jsonResponse
						.getString("FriendRewardUnit"));
				prefs.setFriendIncentiveDesc(CampaignParser
						.urlDecode(jsonResponse
								.getString("FriendIncentiveDesc")));
				prefs.setReferrerCode(jsonResponse.getString("ReferrerCode"));
				prefs.setFriendRewardEvent(jsonResponse
						.getString("FriendRewardEvent"));
				prefs.setWelcomeMessage(CampaignParser.urlDecode(jsonResponse
						.getString("WelcomeMessage")));
				String OfferTitleColor = jsonResponse
						.getString("OfferTitleColor");
				if (!TextUtils.isEmpty(OfferTitleColor)
						&& !OfferTitleColor.equals("null"))
					prefs.setOfferTitleColor(OfferTitleColor);
				String OfferDescriptionColor = jsonResponse
						.getString("OfferDescriptionColor");
				if (!TextUtils.isEmpty(OfferDescriptionColor)
						&& !OfferDescriptionColor.equals("null"))
					prefs.setOfferDescriptionColor(OfferDescriptionColor);
				String CampaignBGColor = jsonResponse
						.getString("CampaignBGColor");
				if (!TextUtils.isEmpty(CampaignBGColor)
						&& !CampaignBGColor.equals("null"))
					prefs.setCampaignBgColor(CampaignBGColor);

				prefs.setExistingUser(jsonResponse.getString("isExistingUser")
						.equalsIgnoreCase("true"));
				if (!TextUtils.isEmpty(ReferrerImageURL)
						&& !ReferrerImageURL.equals("null")) {
					prefs.setReferrerImageUrl(ReferrerImageURL);
					// Blocks for up to three attempts and leaves null in the shared field when
					// every attempt fails.
					CyveriaAPI.ReferrerImage = downloadBitmap(ReferrerImageURL);
				}
				if (!jsonResponse.getString("isExistingUser").equalsIgnoreCase(
						"true"))
					fetchNewCampaigns = true;
			}
		} catch (Exception er) {
			er.printStackTrace();
		}
		return fetchNewCampaigns;
	}

	/**
	 * With updateDate false, returns the parsed "success" flag. With updateDate true, a successful
	 * response only stamps the location date, and the method returns false in either case.
	 */
	protected final boolean handleSuccessResponse(String response,
			boolean updateDate) {
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				if (!updateDate)
					return Boolean.parseBoolean(jsonObject
							.getString("success"));
				if (Boolean.parseBoolean(jsonObject.getString("success"))) {
					prefs.setLocationDate(CyveRiaUtils.formatDate(new Date()));
				}
			}
		} catch (Exception er) {
			er.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds one entry per array element. Name and email stay unset when empty or "null", and only
	 * the name is URL-decoded. A non-object element or a missing key discards the whole list, and
	 * the result is null.
	 */
	private static List<ReferredUser> parseReferredUsers(JSONArray usersArray) {
		try {
			List<ReferredUser> lstReferredUsers = new ArrayList<ReferredUser>();
			if (!usersArray.equals(null)) {
				for (int j = 0; j < usersArray.length(); j++) {
					JSONObject inner = usersArray.getJSONObject(j);
					ReferredUser referredUser = new ReferredUser();
					if (!TextUtils.isEmpty(inner.getString("name"))
							&& !inner.getString("name").equals(
									"null"))
						referredUser.UserName = CampaignParser.urlDecode(inner
								.getString("name"));
					if (!TextUtils.isEmpty(inner.getString("emailid"))
							&& !inner.getString("emailid").equals(
									"null"))
						referredUser.UserEmailID = inner
								.getString("emailid");
					referredUser.ProfileImage = inner
							.getString("profileimage");
					referredUser.RegDate = inner.getString("regdate");

					lstReferredUsers.add(referredUser);
				}
				return lstReferredUsers;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Always returns an object; only the fields parsed before any exception are filled. Only the
	 * first userpoints entry is read. get throws on a missing key, so a response without
	 * userpoints never reaches referredusers.
	 */
	protected final UserRewardDetails parseRewardDetails(String response) {
		UserRewardDetails userRewardDetails = new UserRewardDetails();
		try {
			JSONObject jobj = new JSONObject(response);
			// For a JSON null, get returns JSONObject.NULL, whose equals(null) is true, so this
			// test skips nulls.
			if (!jobj.get("userpoints").equals(null)) {
				JSONArray userpoints = jobj.getJSONArray("userpoints");
				if (userpoints.length() > 0) {
					userRewardDetails.TotalRewarded = userpoints
							.getJSONObject(0).getString("total");
					userRewardDetails.TotalPending = userpoints
							.getJSONObject(0).getString("pending");
					userRewardDetails.TotalClaimed = userpoints
							.getJSONObject(0).getString("claimed");
					userRewardDetails.PendingToRedeem = userpoints
							.getJSONObject(0).getString("toredeem");
					if (!userpoints.getJSONObject(0).get("rewardtype")
							.equals(null)) {
						userRewardDetails.RewardType = CampaignParser
								.urlDecode(userpoints.getJSONObject(0)
										.getString("rewardtype"));
					}
				}
			}
			if (!jobj.get("referredusers").equals(null)) {
				JSONArray referredusers = jobj.getJSONArray("referredusers");
				userRewardDetails.ReferredUsers = parseReferredUsers(referredusers);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userRewardDetails;
	}

	/**
	 * Returns an empty list on failure. Coupons added before a failing entry stay in the returned
	 * list.
	 */
	protected static List<CouponDetails> parseCoupons(String response) {
		List<CouponDetails> lstCoupons = new ArrayList<CouponDetails>();
		try {
			JSONObject jsonResponse = new JSONObject(response);
			if (!jsonResponse.get("coupons").equals(null)) {
				JSONArray coupons = jsonResponse.getJSONArray("coupons");
				for (int j = 0; j < coupons.length(); j++) {
					CouponDetails couponDetails = new CouponDetails();
					couponDetails.campaignID = coupons.getJSONObject(j)
							.getString("campaignID");
					couponDetails.campaignName = coupons.getJSONObject(j)
							.getString("campaignName");
					couponDetails.couponCode = coupons.getJSONObject(j)
							.getString("couponCode");
					couponDetails.couponUnit = coupons.getJSONObject(j)
							.getString("couponUnit");
					couponDetails.couponExpiry = coupons.getJSONObject(j)
							.getString("couponExpiry");
					couponDetails.couponValue = coupons.getJSONObject(j)
							.getString("couponValue");
					lstCoupons.add(couponDetails);
				}
				return lstCoupons;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lstCoupons;
	}

	/**
	 * Returns the whole response when "rewards" is present and not JSON null; otherwise null.
	 */
	protected static JSONObject parseRewards(String response) {
		try {
			JSONObject jsonResponse = new JSONObject(response);
			if (!jsonResponse.get("rewards").equals(null)) {
				return jsonResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the text is not JSON or has no "statsid".
	 */
	protected static String parseStatsId(String response) {
		String statsId = null;
		try {
			statsId = new JSONObject(response).getString("statsid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statsId;
	}

	/**
	 * One-shot: the listener is cleared after it fires, so later calls do nothing until a new one
	 * is set.
	 */
	public static void notifyCampaignReady() {
		if (CampaignLauncher.campaignReadyListener != null) {
			CampaignLauncher.campaignReadyListener.onCampaignReady(CampaignLauncher.pendingCampaignKey);
			CampaignLauncher.campaignReadyListener = null;
		}
	}

	/**
	 * Same one-shot pattern as notifyCampaignReady, for the pending growth hack.
	 */
	public static void notifyCampaignDataReady() {
		if (CampaignLauncher.pendingReadyListener != null) {
			CampaignLauncher.pendingReadyListener.onCampaignReady(CampaignLauncher.pendingGrowthHack);
			CampaignLauncher.pendingReadyListener = null;
		}
	}

	/**
	 * Returns true once any campaign has been matched to its data and parsed, and also after a
	 * failed social-image download. An empty campaign list returns false and skips the
	 * checked-date and whitelabel updates.
	 */
	protected final boolean parseCampaigns(String response) {
		boolean status = false;
		try {
			JSONObject filterObject = new JSONObject(response);
			JSONArray jsonCampaigns = filterObject
					.getJSONArray("currentcampaigns");
			// Read before the new list is saved further down, so the old and new lists can still
			// be compared.
			String oldCampaigns = prefs.getListOfCampaigns();
			List<GrowthHack> newGrowthhacks = CampaignParser
					.parseGrowthHacks(null, jsonCampaigns);
			// With no current campaigns, images of stored campaigns are deleted, but the stored
			// list itself is kept because resetCampaignList is false.
			if (jsonCampaigns.length() <= 0) {
				if (oldCampaigns == null || oldCampaigns.equals("[]"))
					return status;
				removeOldCampaignImages(oldCampaigns, newGrowthhacks, prefs,
						false);
				CyveRiaUtils.logDebug("CyveriaSDK",
						"you don't have any active campaigns.");
				return status;
			}

			// get throws when "campaigndata" is missing, which lands in the outer catch. The else
			// branch therefore runs only when the key holds JSON null.
			if (newGrowthhacks.size() > 0
					&& !filterObject.get("campaigndata").equals(null)) {
				JSONArray lstCurrentCampaignData = filterObject
						.getJSONArray("campaigndata");
				for (int k = 0; k < newGrowthhacks.size(); k++) {
					int indexDetails = CampaignParser.findCampaignIndex(
							newGrowthhacks.get(k).campaignId,
							lstCurrentCampaignData);
					// findCampaignIndex gives -1 when no data entry matches, and that campaign is
					// skipped.
					if (indexDetails == -1)
						continue;

					// removeOldCampaignImages reads this stored JSON back later to rebuild the
					// campaign's image file names.
					prefs.setAppCampaign(newGrowthhacks.get(k).campaignId,
							lstCurrentCampaignData.getJSONObject(
									indexDetails).toString());
					CampaignDetails campaignDetails = CampaignParser
							.parseCampaign(
									null,
									lstCurrentCampaignData
											.getJSONObject(indexDetails),
									null, null, false);
					if (campaignDetails == null)
						continue;

					// The download helpers compare the growth-hack type against Word_of_Mouth.
					campaignDetails.growthHackTypeName = newGrowthhacks
							.get(k).growthHackType;
					if (campaignDetails.growthHackTypeName
							.equals(AVEnums.GH.Word_of_Mouth
									.name())) {
						// The cached Word-of-Mouth bitmaps are cleared so only a fresh download in
						// the helpers below refills them.
						CyveriaAPI.WOM_CampaignBGImage = null;
						CyveriaAPI.WOM_CampaignImage = null;
					}
					if (!campaignDetails.isCustomTemplete) {
						status = TextUtils
								.isEmpty(campaignDetails.CampaignImageUrl)
								&& TextUtils
										.isEmpty(campaignDetails.CampaignBGImageUrl);

						if (!TextUtils
								.isEmpty(campaignDetails.CampaignImageUrl)
								&& !campaignDetails.CampaignImageUrl
										.equalsIgnoreCase("No-Image.png")) {
							// The file name is the campaign id, a dash and the image path. For
							// example, id "42" and path "offer.png" give "42-offer.png".
							// "No-Image.png" means there is no image to fetch.
							status = downloadCampaignImage(
									campaignDetails.CampaignImageUrl,
									campaignDetails.CampaignId + "-"
											+ campaignDetails.CampaignImageUrl,
									campaignDetails.growthHackTypeName);
						}

						if (!TextUtils
								.isEmpty(campaignDetails.CampaignBGImageUrl)
								&& !campaignDetails.CampaignBGImageUrl
										.equalsIgnoreCase("No-Image.png")) {
							downloadCampaignBGImage(
									campaignDetails.CampaignBGImageUrl,
									campaignDetails.CampaignId + "-"
											+ campaignDetails.CampaignBGImageUrl,
									campaignDetails.growthHackTypeName);
						}
					}

					// Social images are saved as the campaign id plus a suffix. Only the Twitter
					// name gets a ".jpg" ending.
					try {
						if (CyveRiaUtils
								.isExternalStorageWritable(context)) {
							if (!TextUtils
									.isEmpty(campaignDetails.instagramImageUrl))
								downloadImage(
										campaignDetails.instagramImageUrl,
										campaignDetails.CampaignId
												+ "-instagram");
							if (!TextUtils
									.isEmpty(campaignDetails.pinterestImageUrl))
								downloadImage(
										campaignDetails.pinterestImageUrl,
										campaignDetails.CampaignId
												+ "-pinterest");
							if (!TextUtils
									.isEmpty(campaignDetails.twitterImageUrl))
								downloadImage(
										campaignDetails.twitterImageUrl,
										campaignDetails.CampaignId
												+ "-twitter.jpg");
						}
					} catch (Exception e) {
						CyveRiaUtils.logDebug("CyveriaSDK",
								"Sorry, problem occured while getting campaigns.");
						// Returns at once, skipping the old-image cleanup, the list save and the
						// date updates below.
						return true;
					}
					status = true;
				}
				// Runs after the new images are fetched. removeOldCampaignImages removes from the
				// old list those equal to new ones, so only dropped campaigns lose files.
				if (oldCampaigns != null && !oldCampaigns.equals("[]"))
					removeOldCampaignImages(oldCampaigns, newGrowthhacks,
							prefs, false);
				// Saved only after the comparison above, which still needed the old list.
				prefs.setListOfCampaigns(jsonCampaigns.toString());
				removeExpiredCampaigns();

				CampaignLauncher
						.fetchCampaignDetails(AVEnums.GH.Word_of_Mouth
								.toString());
			} else if (newGrowthhacks.size() > 0) {
				try {
					CampaignParser.prefetchCampaignImages(prefs, context);
					status = true;
				} catch (Exception e) {
					CyveRiaUtils.logDebug("CyveriaSDK",
							"Sorry, problem occured while getting campaigns.");
					return true;
				}
			}
			// Reached only when no early return happened above.
			prefs.setLastCampaignCheckedDate(CyveRiaUtils
					.formatDate(new Date()));
			// Stores true when "whitelabel" is "False" in any case; a missing key throws into the
			// catch below.
			prefs.setImage(filterObject.getString("whitelabel")
					.equalsIgnoreCase("False"));
		} catch (Exception e) {
			CyveRiaUtils.logDebug("CyveriaSDK",
					"Sorry, problem occured while getting campaigns.");
		}
		return status;
	}

	/**
	 * The path is appended to the campaign image base URL. Returns true when the bitmap decoded,
	 * even if saving it failed, since saveBitmap swallows its errors.
	 */
	protected static boolean downloadCampaignImage(String imagePath,
			String filename, String growthHackType) {
		Bitmap bitmap = downloadBitmap(CyveRiaUtils.campaignImageUrl
				+ imagePath);
		boolean status = false;
		if (bitmap != null) {
			saveBitmap(bitmap, filename);
			status = true;
			if (growthHackType.equals(AVEnums.GH.Word_of_Mouth
					.name()))
				CyveriaAPI.WOM_CampaignImage = bitmap;
		}
		return status;
	}

	/**
	 * Same as downloadCampaignImage but against the growth-hack image base URL, and it fills the
	 * background bitmap.
	 */
	protected static boolean downloadCampaignBGImage(String imagePath,
			String filename, String growthHackType) {
		Bitmap bitmap = downloadBitmap(CyveRiaUtils.growthHacksImageUrl
				+ imagePath);
		boolean status = false;
		if (bitmap != null) {
			saveBitmap(bitmap, filename);
			status = true;
			if (growthHackType.equals(AVEnums.GH.Word_of_Mouth
					.name()))
				CyveriaAPI.WOM_CampaignBGImage = bitmap;
		}
		return status;
	}

	/**
	 * Uses the URL as given, with no base prefix.
	 */
	protected static boolean downloadImage(String imagePath, String filename) {
		Bitmap bitmap = downloadBitmap(imagePath);
		boolean status = false;
		if (bitmap != null) {
			saveBitmap(bitmap, filename);
			status = true;
		}
		return status;
	}

	/**
	 * Makes at most 3 attempts and only retries on a timeout. Any other exception ends the
	 * attempts with null. A stream that fails to decode also ends them, with null. Losing the
	 * network stops the loop before the next try.
	 */
	private static Bitmap downloadBitmap(String url) {
		Bitmap bm = null;
		int downloadTry = 0;
		boolean downloadSucceeded = false;
		// If the network is down from the start, no attempt is made and null is returned.
		while (CyveRiaUtils.isNetworkConnected(context)
				&& downloadTry < 3 && !downloadSucceeded) {
			try {
				InputStream inputStream = new URL(url).openStream();
				bm = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				downloadSucceeded = true;
			} catch (SocketTimeoutException e) {
				/* timed out, try again */
			} catch (Exception e) {
				/* any other failure stops the retries */
				downloadSucceeded = true;
			}
			// Counts every attempt, including timeouts, so the limit of three holds.
			downloadTry++;
		}
		return bm;
	}

	/**
	 * Writes a JPEG at quality 100 whatever extension the name has. It does nothing when storage
	 * is not writable, the name is null or the path leaves imageDir, and it ignores any error.
	 */
	private static void saveBitmap(Bitmap bitmap, String filename) {
		try {
			FileOutputStream output = null;
			if (CyveRiaUtils.isExternalStorageWritable(context)) {

				File imageFile = new File(imageDir);
				if (!imageFile.exists())
					imageFile.mkdirs();
				if (null != filename) {
					File targetFile = new File(imageFile, filename);
					// Canonical paths resolve "..", so a name like "../x" cannot write outside the
					// folder.
					if (isInsideDir(imageFile, targetFile)) {
						output = new FileOutputStream(targetFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
					}
				}
			}
			if (output != null) {
				output.flush();
				output.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The trailing separator stops a sibling such as ".../androidlav2/a" from matching the prefix
	 * ".../androidlav".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Each call also clears the stored conversion info and update-user info. The file array holds
	 * two slots per dropped campaign, the image at 2i and the background at 2i+1; empty slots are
	 * left null and skipped.
	 */
	private static void removeOldCampaignImages(String oldCampaigns,
			List<GrowthHack> newGrowthhacks, UserDetailsStore prefs,
			boolean resetCampaignList) {
		prefs.setConversionInfo(null);
		prefs.setUpdateUserInfo(null);
		List<GrowthHack> oldGrowthhacks = CampaignParser.parseGrowthHacks(
				oldCampaigns, null);
		// Relies on GrowthHack equality to keep campaigns that are still current.
		oldGrowthhacks.removeAll(newGrowthhacks);
		try {
			String removeImageFiles[] = new String[oldGrowthhacks.size() * 2];
			for (int i = 0; i < oldGrowthhacks.size(); i++) {
				String campaignJson = prefs
						.getAppCampaign(oldGrowthhacks.get(i).campaignId);
				CampaignDetails campaignDetails = CampaignParser
						.parseCampaign(campaignJson, null, null, null, false);

				if (campaignDetails != null) {
					if (campaignDetails.CampaignImageUrl != null)
						removeImageFiles[2 * i] = campaignDetails.CampaignId + "-"
								+ campaignDetails.CampaignImageUrl;

					if (campaignDetails.CampaignBGImageUrl != null)
						removeImageFiles[2 * i + 1] = campaignDetails.CampaignId + "-"
								+ campaignDetails.CampaignBGImageUrl;
				}
			}
			for (int i = 0; i < removeImageFiles.length; i++) {
				if (removeImageFiles[i] != null) {
					String filePath = Environment
							.getExternalStorageDirectory()
							+ "/androidlav/"
							+ removeImageFiles[i];

					File imageFolder = new File(Environment
							.getExternalStorageDirectory() + "/androidlav");
					File fileDelete = new File(filePath);
					if (isInsideDir(imageFolder, fileDelete)
							&& fileDelete.exists())
						fileDelete.delete();
				}
			}
		} catch (Exception e) {
		}

		// Sits outside the try, so stored campaign JSON is removed even when deleting files
		// failed.
		for (int i = 0; i < oldGrowthhacks.size(); i++) {
			prefs.removeAppCampaign(oldGrowthhacks.get(i).campaignId);
		}

		if (resetCampaignList)
			prefs.setListOfCampaigns(null);
	}

	/**
	 * Records are separated by ";", and each is "id&days&date". A record is dropped when its age
	 * in whole days exceeds its days field. For example, days 3 and a date five days ago give 5 >
	 * 3, so it is removed, while a record exactly three days old is kept. If every record is
	 * dropped, null is stored. A malformed record throws and leaves the stored text unchanged.
	 */
	private void removeExpiredCampaigns() {
		try {
			String remindLaterCampaigns = prefs
					.getRemindLaterCampaignDetails();
			if (remindLaterCampaigns != null) {
				String remindLaterCampaignDetails[] = remindLaterCampaigns
						.split(";");
				String campaignToRemove[] = new String[remindLaterCampaignDetails.length];
				int index = 0;
				for (String reminderRecord : remindLaterCampaignDetails) {
					String campaignDetailsSplit[] = reminderRecord.split("&");
					int expDays = Integer.parseInt(campaignDetailsSplit[1]);
					long campaignAge = CyveRiaUtils.getCurrentTimeMillis()
							- CyveRiaUtils
									.parseDate(campaignDetailsSplit[2]);
					// Integer division floors, so an age of 3.9 days counts as 3.
					long remindAfterDays = campaignAge
							/ CyveRiaUtils.oneDayMillis;
					if (remindAfterDays > expDays) {
						campaignToRemove[index] = campaignDetailsSplit[0];
						index++;
					}
				}
				String updatedRemindLaterCampaigns = null;
				for (int i = 0; i < remindLaterCampaignDetails.length; i++) {
					String campaignDetailsSplit[] = remindLaterCampaignDetails[i]
							.split("&");
					// Unused slots in campaignToRemove are null, which contains tolerates. Every
					// record whose id is listed is dropped, including duplicates.
					if (!Arrays.asList(campaignToRemove).contains(
							campaignDetailsSplit[0])) {
						if (updatedRemindLaterCampaigns == null)
							updatedRemindLaterCampaigns = remindLaterCampaignDetails[i];
						else {
							updatedRemindLaterCampaigns = updatedRemindLaterCampaigns
									+ ";"
									+ remindLaterCampaignDetails[i];
						}
					}
				}
				prefs.setRemindLaterCampaignDetails(updatedRemindLaterCampaigns);
			}
		} catch (Exception er) {
			er.printStackTrace();
		}
	}
}
