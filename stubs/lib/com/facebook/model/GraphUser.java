/*
 * Stand-in for the Facebook SDK 3.x GraphUser.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getUsername() {
		return getInnerJSONObject().optString("username", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}

	public String getLastName() {
		return getInnerJSONObject().optString("last_name", null);
	}

	public String getBirthday() {
		return getInnerJSONObject().optString("birthday", null);
	}
}
