/*
 * Stand-in for the Facebook SDK 3.x GraphObject: a JSON object from the Graph.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	private final JSONObject mJson;

	public GraphObject(JSONObject json) {
		mJson = json;
	}

	public JSONObject getInnerJSONObject() {
		return mJson;
	}

	public Object getProperty(String propertyName) {
		return mJson.opt(propertyName);
	}
}
