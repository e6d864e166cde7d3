/*
 * Holds one tip's id, author, intro, title, HTML body, date and category name. Each is a string
 * starting as "", with a plain getter and setter.
 */
package com.ta.ihealthkonnect.beans;

/**
 * One wellness tip; the html content is the tip's full body.
 */
public class WellnessTip {

	private String tip_id = "";
	private String blogger_name = "";
	private String intro_text = "";
	private String title = "";
	/**
	 * Raw markup text, with no escaping or parsing here; a screen that renders it receives it
	 * exactly as set.
	 */
	private String _html_content = "";
	/**
	 * Kept as text; no date format is checked here.
	 */
	private String date = "";
	/**
	 * The category's name text, not a Category object.
	 */
	private String category_name = "";

	public String getTip_id() {
		return tip_id;
	}

	public void setTip_id(String tip_id) {
		this.tip_id = tip_id;
	}

	public String getBlogger_name() {
		return blogger_name;
	}

	public void setBlogger_name(String blogger_name) {
		this.blogger_name = blogger_name;
	}

	public String getIntro_text() {
		return intro_text;
	}

	public void setIntro_text(String intro_text) {
		this.intro_text = intro_text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String get_html_content() {
		return _html_content;
	}

	public void set_html_content(String _html_content) {
		this._html_content = _html_content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
