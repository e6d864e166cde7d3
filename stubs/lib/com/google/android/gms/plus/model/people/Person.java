/*
 * Stand-in for Google+ Person, read from the stand-in account's profile (stubs/data).
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Play services defines Person as an interface; here it is a class over a JSON profile, where an
 * absent key gives null from the string getters and getImage, 0 from getGender and
 * getRelationshipStatus, and an empty list from the list getters.
 */
public class Person {

	private final JSONObject mJson;

	public Person(JSONObject json) {
		mJson = json;
	}

	public static final class Image {
		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}

	public static final class PlacesLived {
		private final String mValue;

		PlacesLived(String value) {
			mValue = value;
		}

		public String getValue() {
			return mValue;
		}
	}

	public static final class Organizations {
		private final JSONObject mJson;

		Organizations(JSONObject json) {
			mJson = json;
		}

		public String getName() {
			return mJson.optString("name", null);
		}

		public String getTitle() {
			return mJson.optString("title", null);
		}

		public String getDescription() {
			return mJson.optString("description", null);
		}

		public String getLocation() {
			return mJson.optString("location", null);
		}

		public String getStartDate() {
			return mJson.optString("startDate", null);
		}

		public String getEndDate() {
			return mJson.optString("endDate", null);
		}
	}

	public String getId() {
		return mJson.optString("id", null);
	}

	public String getUrl() {
		return mJson.optString("url", null);
	}

	public boolean hasDisplayName() {
		return mJson.has("displayName");
	}

	public String getDisplayName() {
		return mJson.optString("displayName", null);
	}

	public boolean hasImage() {
		return mJson.has("image");
	}

	public Image getImage() {
		return hasImage() ? new Image(mJson.optString("image")) : null;
	}

	public boolean hasBirthday() {
		return mJson.has("birthday");
	}

	public String getBirthday() {
		return mJson.optString("birthday", null);
	}

	public boolean hasGender() {
		return mJson.has("gender");
	}

	public int getGender() {
		return mJson.optInt("gender");
	}

	public boolean hasRelationshipStatus() {
		return mJson.has("relationshipStatus");
	}

	public int getRelationshipStatus() {
		return mJson.optInt("relationshipStatus");
	}

	public boolean hasLanguage() {
		return mJson.has("language");
	}

	public String getLanguage() {
		return mJson.optString("language", null);
	}

	public boolean hasPlacesLived() {
		return mJson.has("placesLived");
	}

	public List<PlacesLived> getPlacesLived() {
		List<PlacesLived> places = new ArrayList<PlacesLived>();
		JSONArray array = mJson.optJSONArray("placesLived");
		for (int i = 0; array != null && i < array.length(); i++)
			places.add(new PlacesLived(array.optString(i)));
		return places;
	}

	public boolean hasOrganizations() {
		return mJson.has("organizations");
	}

	public List<Organizations> getOrganizations() {
		List<Organizations> organizations = new ArrayList<Organizations>();
		JSONArray array = mJson.optJSONArray("organizations");
		for (int i = 0; array != null && i < array.length(); i++)
			organizations.add(new Organizations(array.optJSONObject(i)));
		return organizations;
	}
}
