/*
 * Gathers a Facebook user's profile fields, friend list and likes through setters. Unlike the
 * app's other beans, every field starts null, so each getter returns null until its setter has
 * run. Getters exist only for the id, first and last name, birthday, profile URL, gender and
 * address.
 */
package com.ta.ihealthkonnect.facebook;

import com.facebook.model.GraphUser;

import java.util.List;

import org.json.JSONArray;

/**
 * A Facebook user's profile, friends and likes as FBImplementation gathers them.
 */
public class FBBean {

	/**
	 * Stored only through its setter; this class gives no way to read it back.
	 */
	private String accessToken;
	private String userID;
	private String userName;
	private String firstNAme;
	private String lastName;
	/**
	 * Kept as the text it is given; no date parsing happens here.
	 */
	private String userBirthday;
	private String profileUrl;
	private String gender;
	private String userRelationshipStatus;
	private String userReligion;
	private String userLanguage;
	private String mailId;
	private String userPhone;
	private String userSchool;
	private String userWork;
	private String userAddress;
	/**
	 * The setter stores the caller's list object itself, so later changes to that list show
	 * through here.
	 */
	private List<GraphUser> friends;
	/**
	 * Stored by reference like friends; the array is not copied or validated.
	 */
	private JSONArray facebook_interest_data;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstNAme() {
		return firstNAme;
	}

	public void setFirstNAme(String firstNAme) {
		this.firstNAme = firstNAme;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setUserRelationshipStatus(String userRelationshipStatus) {
		this.userRelationshipStatus = userRelationshipStatus;
	}

	public void setUserReligion(String userReligion) {
		this.userReligion = userReligion;
	}

	public void setUserLanguage(String userLanguage) {
		this.userLanguage = userLanguage;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setUserSchool(String userSchool) {
		this.userSchool = userSchool;
	}

	public void setUserWork(String userWork) {
		this.userWork = userWork;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public void setFriends(List<GraphUser> friends) {
		this.friends = friends;
	}

	public void setFacebook_interest_data(JSONArray facebook_interest_data) {
		this.facebook_interest_data = facebook_interest_data;
	}
}
