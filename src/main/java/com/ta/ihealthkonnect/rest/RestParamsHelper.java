/*
 * Builds the request bodies for each server call. Most methods put their arguments into a
 * JSONObject under fixed keys and hand it to convertToStringEntity, which returns a UTF-8
 * StringEntity for a JSON POST. The profile, document and international or doctor-patient methods
 * instead return RequestParams that hold the JSON under "json" and, when a file goes along, the
 * file under "image1". Exceptions while building are caught and printed, so a caller gets whatever
 * keys were put before the failure, or a null entity if conversion fails.
 */
package com.ta.ihealthkonnect.rest;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.beans.UserDocument;
import com.ta.ihealthkonnect.utils.Lg;

import java.io.File;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RestParamsHelper {

	private static final String TAG = "RestParamsHelper";

	/**
	 * A null argument simply drops its key, because JSONObject.put with a null value removes the
	 * name.
	 */
	public static StringEntity getSignUpParams(String email, String password,
			String device_token) {

		JSONObject parentObj = new JSONObject();

		try {
			parentObj.put("email", email);
			parentObj.put("password", password);
			parentObj.put("device_token", device_token);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "SignUp");
	}
	/**
	 * The same single "id" key serves both blog and doctor lookups.
	 */
	public static StringEntity getBlogOrDoctorParams(String id) {
		
		JSONObject parentObj = new JSONObject();
		
		try {
			parentObj.put("id", id);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "BlogDetail");
	}

	public static StringEntity getLoginParams(String email, String password,
			String device_token) {
		JSONObject parentObj = new JSONObject();

		try {
			parentObj.put("email", email);
			parentObj.put("password", password);
			parentObj.put("device_token", device_token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "Login");
	}

	public static StringEntity getForgotPasswordParams(String email) {
		JSONObject parentObj = new JSONObject();

		try {
			parentObj.put("email", email);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "Forgot Password");
	}

	public static StringEntity getRegDeviceParams(String uniqueId,
			String device_token) {
		JSONObject parentObj = new JSONObject();

		try {
			parentObj.put("unique_id", uniqueId);
			parentObj.put("device_token", device_token);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "Register Device");
	}

	/**
	 * A null user throws at getName, the exception is caught, and the result is the entity "{}"
	 * built from the still-empty object.
	 */
	public static StringEntity getSocialLoginParams(User user,
			String device_token) {

		JSONObject parentObj = new JSONObject();

		try {
			parentObj.put("name", user.getName());
			parentObj.put("social_networking_id",
					user.getSocial_networking_id());
			parentObj.put("profile_pic", user.getProfile_pic_url());
			parentObj.put("account_type", user.getAccount_type());
			parentObj.put("device_token", device_token);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertToStringEntity(parentObj, "Social Login");
	}

	/**
	 * Email is sent only when non-empty. If getEmail returns null, the exception is caught before
	 * "json" is put, so the returned params are empty.
	 */
	public static RequestParams getSaveProfileParams(Context context,
			User user, String auth_token, String user_id) {

		RequestParams params = new RequestParams();
		JSONObject userObj = null;
		try {
			userObj = new JSONObject();
			userObj.put("name", user.getName());
			userObj.put("auth_token", auth_token);
			userObj.put("user_id", user_id);
			userObj.put("gender", user.getGender());
			userObj.put("date_of_birth", user.getDate_of_birth());
			userObj.put("country", user.getCountry());
			userObj.put("height", user.getHeight());
			userObj.put("height_unit", user.getHeight_unit());
			userObj.put("weight", user.getWeight());
			userObj.put("weight_unit", user.getWeight_unit());
			userObj.put("blood_group", user.getBlood_group());
			userObj.put("additional_note", user.getAdditional_note());
			userObj.put("contact", user.getContact());

			if (!user.getEmail().equals("")) {
				userObj.put("email", user.getEmail());
			}

			params.put("json", userObj);
			Lg.i(TAG, "ProfilePic Path - " + user.getProfile_pic_url());
			// If putting the file throws, the catch leaves the "json" part already added, so the
			// request goes out without image1.
			File file = new File(user.getProfile_pic_url());
			params.put("image1", file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;

	}
	public static StringEntity getGetProfileParams(String user_id,String auth_token) {

		JSONObject parentObj = new JSONObject();

		try {
			parentObj.put("user_id", user_id);
			parentObj.put("auth_token", auth_token);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "GetProfile");
	}

	/**
	 * Same shape as the profile upload: the JSON goes under "json" and the file read from the
	 * document's url goes under "image1".
	 */
	public static RequestParams getSaveDocumentParams(Context context,
			UserDocument doc, String auth_token, String user_id) {
		RequestParams params = new RequestParams();
		JSONObject userObj = null;
		try {
			userObj = new JSONObject();
			userObj.put("auth_token", auth_token);
			userObj.put("user_id", user_id);
			userObj.put("type", doc.getType());
			userObj.put("name", doc.get_name());

			params.put("json", userObj);
			Lg.i(TAG, "Document path - " + doc.get_name());
			// The upload reads the local path from the url field, while the JSON "name" comes from
			// get_name.
			File file = new File(doc.getUrl());
			params.put("image1", file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static StringEntity getDeleteDocumentParams(String user_id,
			String auth_token, String doc_id, String doc_type) {
		JSONObject parentObj = new JSONObject();

		try {
			parentObj.put("user_id", user_id);
			parentObj.put("auth_token", auth_token);
			parentObj.put("document_id", doc_id);
			parentObj.put("type", doc_type);

		} catch (JSONException je) {
			Lg.e(TAG, "getDeleteDocumentParams Failed - " + je.getMessage());
		}

		return convertToStringEntity(parentObj, "Delete Document");
	}

	/**
	 * Returns null when the entity cannot be built, and each JSON builder passes that null
	 * straight on to its caller.
	 */
	private static StringEntity convertToStringEntity(JSONObject parentObj,
			String serviceName) {
		StringEntity entity = null;
		try {
			// The body may hold passwords and tokens, so only the service is logged
			Lg.i(TAG, serviceName + " JSON Request prepared");
			// JSON goes as UTF-8, so names and notes in any script reach the server intact.
			entity = new StringEntity(parentObj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			Lg.e(TAG, "convertToStringEntity()--failed --for--" + serviceName
					+ " - due to - " + e.getMessage());
		}
		return entity;
	}

	/**
	 * Screen values are renamed for the server: hospital or clinic goes under "hospital", mobile
	 * number under "contact" and the free text under "tell_us".
	 */
	public static StringEntity getPartnerUsParams(String name, String email,
			String specialityString, String hospitalClinicString,
			String mobileNoString, String tellUsMoreString, String cityString) {

		JSONObject parentObj = new JSONObject();

		try {
			parentObj.put("name", name);
			parentObj.put("email", email);
			parentObj.put("speciality", specialityString);
			parentObj.put("hospital", hospitalClinicString);
			parentObj.put("contact", mobileNoString);
			parentObj.put("city", cityString);
			parentObj.put("tell_us", tellUsMoreString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "Login");

	}

	public static StringEntity getRecommendUsParams(String name, String email,
			String friendName, String friendEmail, String mobileNoString,
			String tellUsMoreString, String cityString) {
		
		JSONObject parentObj = new JSONObject();
		
		try {
			parentObj.put("name", name);
			parentObj.put("email", email);
			parentObj.put("friend_name", friendName);
			parentObj.put("friend_email", friendEmail);
			parentObj.put("contact", mobileNoString);
			parentObj.put("city", cityString);
			parentObj.put("tell_us", tellUsMoreString);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "RecommendUs");
		
	}
	
	public static StringEntity getRecommendUsAltParams(String emails, String extra) {
		
		JSONObject parentObj = new JSONObject();
		
		try {
			parentObj.put("extra", extra);
			parentObj.put("emails", emails);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "RecommendUs - Alt");
		
	}
	
	/**
	 * Needs 16 values in fixed order, from args[0] as "name" to args[15] as "tell_us". With only
	 * 10 values, args[10] throws, the exception is caught, and the body holds just the keys from
	 * "name" through "diagnostic".
	 */
	public static StringEntity getRecommendDoctorParams(String... args) {
		
		JSONObject parentObj = new JSONObject();
		
		try {
			parentObj.put("name", args[0]);
			parentObj.put("email", args[1]);
			parentObj.put("docname", args[2]);
			parentObj.put("docemail",args[3]);
			parentObj.put("docnumber", args[4]);
			parentObj.put("speciality", args[5]);
			parentObj.put("hospital", args[6]);
			parentObj.put("contact", args[7]);
			parentObj.put("city", args[8]);
			parentObj.put("diagnostic", args[9]);
			parentObj.put("treatment_provided", args[10]);
			parentObj.put("cleanliness", args[11]);
			parentObj.put("knowledge", args[12]);
			parentObj.put("efficiency", args[13]);
			parentObj.put("facilities", args[14]);
			parentObj.put("tell_us", args[15]);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "Recommend Doctor");
		
	}
	
	/**
	 * args needs 13 values. args[11] is a document URL for signed-in users and a local file path
	 * for guests. If fewer are given, the exception comes before "json" is put, so empty params
	 * are returned.
	 */
	public static RequestParams getInternationalOrDoctorPatientParams(boolean isGuestUser,boolean isDocAttached,String... args) {
		
		RequestParams paramList = new RequestParams();
		
		try {
				
			JSONObject parentObj = new JSONObject();
			parentObj.put("name", args[0]);
			parentObj.put("email", args[1]);
			parentObj.put("contact", args[2]);
			parentObj.put("country", args[3]);
			parentObj.put("address", args[4]);
			parentObj.put("query", args[5]);
			parentObj.put("speciality", args[6]);
			parentObj.put("tell_us", args[7]);
			parentObj.put("hearus",  args[8]);
			parentObj.put("type", args[9]);
			parentObj.put("request_type", args[10]);
			
			// For signed-in users args[11] is sent as the "doc_url" string and no file is
			// attached, whatever isDocAttached says.
			if(!isGuestUser) {
				parentObj.put("doc_url", args[11]);
			}
			// args[12] is read in every case, so a 13th value must be passed even when args[11]
			// goes unused.
			parentObj.put("referral_name", args[12]);
			paramList.put("json", parentObj);
			// Only a guest with an attachment uploads args[11] as a file; a guest without one
			// sends neither doc_url nor image1.
			if (isGuestUser && isDocAttached) {
				paramList.put("image1",new File(args[11]));
			}
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return paramList;
	}
	
	public static StringEntity getHealthTipParams(String tipId){
		
		JSONObject parentObj = new JSONObject();
		
		try {
			parentObj.put("tipId", tipId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "HealthTip");
	}
	
	/**
	 * The page number goes as a string, exactly as the caller passes it.
	 */
	public static StringEntity getWellnessTipParams(String page) {
	    
		JSONObject parentObj = new JSONObject();
	                                                                                              
	    try {
	        parentObj.put("page", page);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return convertToStringEntity(parentObj, "WellnessTip");
	}
	
	public static StringEntity getGetDocumentParams(String auth_token,String user_id){
		
		JSONObject parentObj = new JSONObject();
		
		try {
			parentObj.put("auth_token", auth_token);
			parentObj.put("user_id", user_id);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "GetDocumentParams");
	}
	
	public static StringEntity getLogoutParams(String user_id){
		
		JSONObject parentObj = new JSONObject();
		
		try {
			parentObj.put("user_id", user_id);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToStringEntity(parentObj, "getLogoutParams");
	}
	
}
