/*
 * Turns server JSON strings into Response objects. Every parse method copies "result" into status
 * and "msg" into message, and fills data only when result is true. Text that is not valid JSON is
 * caught and logged, and the Response comes back with none of its setters called. getParser
 * creates one shared instance lazily, and the class keeps no per-call state.
 * parseSpecialitiesResponse is the exception to the pattern: it writes its results into lists the
 * caller supplies rather than into the Response.
 */
package com.ta.ihealthkonnect.rest;

import com.ta.ihealthkonnect.beans.Category;
import com.ta.ihealthkonnect.beans.Response;
import com.ta.ihealthkonnect.beans.Speciality;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.beans.UserDocument;
import com.ta.ihealthkonnect.beans.WellnessTip;
import com.ta.ihealthkonnect.utils.Lg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestParser {

	private static final String TAG = "## PARSER ##";
	private static RestParser parser;

	/**
	 * The parser holds no fields, so one lazily created instance serves every caller.
	 */
	public static RestParser getParser() {
		if (parser == null) {
			parser = new RestParser();
		}
		return parser;
	}

	public Response parseGeneralResponse(String response) {
		Response res = new Response();
		try {
			JSONObject parentObj = new JSONObject(response);
			// optBoolean yields false when "result" is missing, and optString yields "" when "msg"
			// is missing. For example, {"msg":"x"} gives status false and message "x".
			res.setStatus(parentObj.optBoolean("result"));
			res.setMessage(parentObj.optString("msg"));
		} catch (JSONException je) {
			Lg.e(TAG, "parseGeneralResponse failed-" + je.getMessage());
		}

		return res;
	}

	public Response parseSignUpResponse(String response) {
		Response res = new Response();
		String auth_token, user_id;
		try {

			JSONObject parent_obj = new JSONObject(response);
			boolean status = parent_obj.optBoolean("result");
			String message = parent_obj.optString("msg");
			res.setMessage(message);
			res.setStatus(status);
			// On success the auth token goes into its own field and the user id string becomes the
			// Response data.
			if (status) {

				JSONObject data_obj = parent_obj.optJSONObject("data");
				// As with login, a success without "data" gives no token and no user id.
				if (data_obj != null) {
					auth_token = data_obj.optString("auth_token");
					res.setAuth_token(auth_token);
					user_id = data_obj.optString("user_id");
					res.setData(user_id);
					res.setParsed(true);
				}
			}
		} catch (JSONException je) {
			Lg.e(TAG, "parsing sign up response failed - " + je.getMessage());
		}

		return res;
	}

	public Response parseLoginResponse(String response) {
		Response res = new Response();
		User user;
		String auth_token, user_id;
		try {

			JSONObject parent_obj = new JSONObject(response);
			boolean status = parent_obj.optBoolean("result");
			String message = parent_obj.optString("msg");
			res.setMessage(message);
			res.setStatus(status);
			if (status) {

				JSONObject data_obj = parent_obj.optJSONObject("data");
				// Missing fields become "" through optString rather than failing the parse.
				if (data_obj != null) {
					user = new User();
					auth_token = data_obj.optString("auth_token");
					res.setAuth_token(auth_token);
					user_id = data_obj.optString("user_id");
					user.setUser_id(user_id);
					user.setName(data_obj.optString("name"));
					user.setGender(data_obj.optString("gender"));
					user.setProfile_pic_url(data_obj.optString("profile_pic"));
					user.setDate_of_birth(data_obj.optString("date_of_birth"));
					user.setCountry(data_obj.optString("country"));
					user.setHeight(data_obj.optString("height"));
					user.setHeight_unit(data_obj.optString("height_unit"));
					user.setWeight(data_obj.optString("weight"));
					user.setWeight_unit(data_obj.optString("weight_unit"));
					user.setBlood_group(data_obj.optString("blood_group"));
					user.setAdditional_note(data_obj
							.optString("additional_note"));
					user.setEmail(data_obj.optString("email"));
					user.setContact(data_obj.optString("contact"));

					res.setData(user);
				}

				// Unlike sign-up, parsed is set on every success, even when "data" is absent and
				// no User is attached.
				res.setParsed(true);
			}
		} catch (JSONException je) {
			Lg.e(TAG, "parsing sign up response failed - " + je.getMessage());
		}

		return res;
	}

	/**
	 * Fills the caller's lists. objList gets a category list for each speciality, empty when it
	 * has no categories, so its indexes match spList.
	 */
	public Response parseSpecialitiesResponse(String response,
			ArrayList<Speciality> spList,
			ArrayList<Object> objList) {

		Response res = new Response();
		try {

			JSONObject parent_obj = new JSONObject(response);
			boolean status = parent_obj.optBoolean("result");
			String message = parent_obj.optString("msg");
			res.setMessage(message);
			res.setStatus(status);
			if (status) {
				JSONArray spArray = parent_obj.optJSONArray("data");
				// Each speciality object carries its categories in a nested "data" array.
				if (spArray != null && spArray.length() > 0) {
					for (int i = 0; i < spArray.length(); i++) {
						JSONObject spObj = spArray.optJSONObject(i);
						Speciality sp = new Speciality();
						sp.set_id(spObj.optString("specialities_id"));
						sp.set_name(spObj.optString("specialities_name"));
						spList.add(sp);

						JSONArray categoryArray = spObj.optJSONArray("data");

						if (categoryArray != null && categoryArray.length() > 0) {
							ArrayList<Category> catList = new ArrayList<Category>(categoryArray.length());
							for (int j = 0; j < categoryArray.length(); j++) {
								JSONObject categoryObj = categoryArray.optJSONObject(j);
								Category cat = new Category();
								cat.set_id(categoryObj.optString("specialities_category_id"));
								cat.set_name(categoryObj.optString("category_name"));
								catList.add(cat);
							} objList.add(catList);
						} else {
							objList.add(new ArrayList<Category>());
						}
					}
				}

				// Parsed is set on success even when "data" is missing or empty, in which case
				// both lists are left as they were.
				res.setParsed(true);
			}
		} catch (JSONException je) {
			Lg.e(TAG, "parsing sign up response failed - " + je.getMessage());
		}

		return res;
	}

	/**
	 * Missing fields become "". Type is not set here; each caller tags it.
	 */
	private static UserDocument parseDocument(JSONObject docObj) {
		UserDocument doc = new UserDocument();
		doc.set_id(docObj.optString("document_id"));
		doc.set_name(docObj.optString("name"));
		doc.setCreated_on(docObj.optString("created_on"));
		doc.setUrl(docObj.optString("url"));
		return doc;
	}

	/**
	 * Bills come first and documents after, in one list tagged "bill" or "document". For example,
	 * 2 bills and 3 documents give 5 entries, with bills at indexes 0 and 1.
	 */
	public Response parseGetDocumentsResponse(String response) {

		Response res = new Response();
		try {
			JSONObject parent_obj = new JSONObject(response);
			boolean status = parent_obj.optBoolean("result");
			String message = parent_obj.optString("msg");
			res.setMessage(message);
			res.setStatus(status);
			if (status) {
				JSONObject dataObj = parent_obj.optJSONObject("data");

				ArrayList<UserDocument> docList = new ArrayList<UserDocument>();
				if (dataObj != null) {
					JSONArray billsArray = dataObj.optJSONArray("bills");

					if (billsArray != null && billsArray.length() > 0) {
						for (int i = 0; i < billsArray.length(); i++) {

							UserDocument bill = parseDocument(billsArray
									.optJSONObject(i));
							bill.setType("bill");
							docList.add(bill);
						}
					}

					JSONArray docsArray = dataObj.optJSONArray("documents");
					if (docsArray != null && docsArray.length() > 0)

						for (int i = 0; i < docsArray.length(); i++) {
							UserDocument doc = parseDocument(docsArray
									.optJSONObject(i));
							doc.setType("document");
							docList.add(doc);
						}
					// The list is attached only when a "data" object exists, and it is empty if
					// that object has neither array.
					res.setData(docList);
				}
				res.setParsed(true);
			}

		} catch (JSONException je) {
			Lg.e(TAG, "parsing sign up response failed - " + je.getMessage());
		}

		return res;

	}

	public Response parseWellnessTipsResponse(String response) {
	    
		Response res = new Response();
	    try {
	        JSONObject parent_obj = new JSONObject(response);
	        boolean status = parent_obj.optBoolean("result");
	        String message = parent_obj.optString("msg");
	        res.setMessage(message);
	        res.setStatus(status);
	        
	        if (status) {
	            JSONArray data_obj = parent_obj.optJSONArray("data");
	            List<WellnessTip> TipList = new ArrayList<WellnessTip>();
	            
	            if (data_obj != null && data_obj.length() > 0) {
	                for (int i = 0; i < data_obj.length(); i++) {
	                	JSONObject tip_obj = data_obj.optJSONObject(i);
	                	WellnessTip tip = parseWellnessTip(tip_obj);
	                	TipList.add(tip);
	                }
	            }
	            // On success the list is always attached, and it is empty when "data" is missing
	            // or empty.
	            res.setData(TipList);
	            res.setParsed(true);
	        }
	    } catch (JSONException je) {
	        Lg.e(TAG, "parseBlogResponse failed - " + je.getMessage());
	    }
	    return res;
	}
	
	private WellnessTip parseWellnessTip(JSONObject blog_obj) {
		
	    String tip_id = blog_obj.optString("tip_id");
	    String blogger_name = blog_obj.optString("blogger_name");
	    String intro_text = blog_obj.optString("intro_text");
	    String title = blog_obj.optString("title");
	    String description = blog_obj.optString("description");
	    String date = blog_obj.optString("date");
	    String category_name = blog_obj.optString("category_name");
	    
	    WellnessTip tip = new WellnessTip();
	    tip.setDate(date);
	    tip.setTip_id(tip_id);
	    tip.setIntro_text(intro_text);
	    // The tip's "description" field is kept as its HTML content.
	    tip.set_html_content(description);
	    tip.setTitle(title);
	    tip.setBlogger_name(blogger_name);
	    tip.setCategory_name(category_name);
	    
	    return tip;
	}


}
