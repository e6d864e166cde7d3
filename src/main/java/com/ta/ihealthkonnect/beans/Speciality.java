/*
 * Holds a speciality's id and name, each starting as "", plus a selection flag.
 */
package com.ta.ihealthkonnect.beans;

/**
 * A speciality; selected marks the expanded group in the list.
 */
public class Speciality {

	private String _id = "";
	private String _name = "";
	/**
	 * Starts false; only setSelected changes it, so the list code must clear it on the previously
	 * expanded item.
	 */
	private boolean selected;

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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
