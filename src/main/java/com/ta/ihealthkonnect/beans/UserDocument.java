package com.ta.ihealthkonnect.beans;

import java.io.Serializable;

/**
 * A bill or medical document of the user; its type is "bill" or "document" and its url is the server link, or a local path before upload.
 */
public class UserDocument implements Serializable {

	/**
	 * A fixed version id keeps serialised documents readable across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String _id = "";
	private String _name = "";
	private String created_on = "";
	/**
	 * Check whether the document has been uploaded before treating this as a remote link, because
	 * before upload it holds a local path.
	 */
	private String url = "";
	/**
	 * Nothing here checks that the value is "bill" or "document".
	 */
	private String type = "";

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public String getCreated_on() {
		return created_on;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
