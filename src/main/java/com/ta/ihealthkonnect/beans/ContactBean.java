package com.ta.ihealthkonnect.beans;

/**
 * A device contact with one e-mail address or phone number as its data.
 */
public class ContactBean {

	private String ID = "";
	private String name = "";
	/**
	 * Holds either an e-mail address or a phone number; nothing here records which of the two it
	 * is.
	 */
	private String data = "";
	/**
	 * Defaults to false, so a new contact starts unselected.
	 */
	private boolean checked;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
