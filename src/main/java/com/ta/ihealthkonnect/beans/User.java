/*
 * Carries one user's profile as plain text fields, each with a getter and setter, and applies no
 * checks or conversions. Height and weight keep their units in separate fields. Being
 * Serializable, it can travel in an Intent extra or a Bundle. It declares no serialVersionUID, so
 * the runtime derives one from the class shape, and adding, removing or retyping a field makes
 * earlier serialized copies unreadable.
 */
package com.ta.ihealthkonnect.beans;

import java.io.Serializable;

/**
 * A signed-in or social user; every text field starts as "" so that screens and request builders can read it without a null check.
 */
public class User implements Serializable {

	/**
	 * Stays "" until a setter fills it; a setter given null replaces the "" default with null.
	 */
	private String user_id = "";
	private String name = "";
	private String gender = "";
	private String profile_pic_url = "";
	/**
	 * Kept as text; no date format is checked or parsed here.
	 */
	private String date_of_birth = "";
	private String country = "";
	/**
	 * The value and its unit are separate strings; nothing here parses the number, so any text is
	 * accepted.
	 */
	private String height = "";
	private String height_unit = "";
	/**
	 * Paired with weight_unit in the same way as height and height_unit.
	 */
	private String weight = "";
	private String weight_unit = "";
	private String blood_group = "";
	private String additional_note = "";
	/**
	 * The sign-in path of LinkedInLoginWithData fills this with the LinkedIn profile id.
	 */
	private String social_networking_id = "";
	/**
	 * LinkedInLoginWithData sets "linkedin" here for its sign-ins.
	 */
	private String account_type = "";
	private String email = "";
	/**
	 * Free text, with no phone format enforced.
	 */
	private String contact = "";

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getProfile_pic_url() {
		return profile_pic_url;
	}

	public void setProfile_pic_url(String profile_pic_url) {
		this.profile_pic_url = profile_pic_url;
	}

	public String getDate_of_birth() {
		return date_of_birth;
	}

	public void setDate_of_birth(String date_of_birth) {
		this.date_of_birth = date_of_birth;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight_unit() {
		return height_unit;
	}

	public void setHeight_unit(String height_unit) {
		this.height_unit = height_unit;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWeight_unit() {
		return weight_unit;
	}

	public void setWeight_unit(String weight_unit) {
		this.weight_unit = weight_unit;
	}

	public String getBlood_group() {
		return blood_group;
	}

	public void setBlood_group(String blood_group) {
		this.blood_group = blood_group;
	}

	public String getAdditional_note() {
		return additional_note;
	}

	public void setAdditional_note(String additional_note) {
		this.additional_note = additional_note;
	}

	public String getSocial_networking_id() {
		return social_networking_id;
	}

	public void setSocial_networking_id(String social_networking_id) {
		this.social_networking_id = social_networking_id;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
