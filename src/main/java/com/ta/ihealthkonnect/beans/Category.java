/*
 * Holds a category's id and name; both start as "" and stay non-null unless a setter is given
 * null.
 */
package com.ta.ihealthkonnect.beans;

/**
 * A category of a speciality.
 */
public class Category {

	private String _id = "";
	private String _name = "";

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
}
