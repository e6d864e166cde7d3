/*
 * Feeds sample JSON replies to the shared RestParser and checks the Response objects it builds.
 * The replies cover login, sign-up, specialities with their categories, documents with bills, and
 * wellness tips. Successes, failures, missing data and empty arrays are each checked.
 */
package com.ta.ihealthkonnect.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ta.ihealthkonnect.beans.Category;
import com.ta.ihealthkonnect.beans.Response;
import com.ta.ihealthkonnect.beans.Speciality;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.beans.UserDocument;
import com.ta.ihealthkonnect.beans.WellnessTip;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestParserTest {

	/**
	 * The parser is taken from getParser rather than constructed.
	 */
	private final RestParser mParser = RestParser.getParser();

	@Test
	public void loginReplyGivesTokenAndUser() {
		// Token and user fields come from inside "data"; "profile_pic" is expected in the user's
		// profile_pic_url.
		Response res = mParser.parseLoginResponse("{\"result\":true,\"msg\":\"ok\",\"data\":{"
				+ "\"auth_token\":\"t1\",\"user_id\":\"7\",\"name\":\"Asha\",\"profile_pic\":\"p.jpg\","
				+ "\"email\":\"asha@mail.com\",\"contact\":\"9876543210\",\"country\":\"India\"}}");
		assertTrue(res.isStatus());
		assertEquals("t1", res.getAuth_token());
		User user = (User) res.getData();
		assertEquals("7", user.getUser_id());
		assertEquals("p.jpg", user.getProfile_pic_url());
		assertEquals("India", user.getCountry());
	}

	@Test
	public void failedLoginKeepsMessageAndNoData() {
		// Here result is the string "false", not a boolean; the test expects status false, the
		// message kept, no data and isParsed false.
		Response res = mParser.parseLoginResponse("{\"result\":\"false\",\"msg\":\"Wrong password\"}");
		assertFalse(res.isStatus());
		assertEquals("Wrong password", res.getMessage());
		assertNull(res.getData());
		assertFalse(res.isParsed());
	}

	@Test
	public void signUpReplyGivesTokenAndUserId() {
		// In a sign-up reply the data is the user_id string itself, not a User object.
		Response res = mParser.parseSignUpResponse(
				"{\"result\":true,\"msg\":\"done\",\"data\":{\"auth_token\":\"abc\",\"user_id\":\"12\"}}");
		assertTrue(res.isParsed());
		assertEquals("abc", res.getAuth_token());
		assertEquals("12", res.getData());
		// A reply with result true but no "data" still gives status true, with null data.
		Response bare = mParser.parseSignUpResponse("{\"result\":true,\"msg\":\"done\"}");
		assertTrue("a success without data is still a response", bare.isStatus());
		assertNull(bare.getData());
	}

	@Test
	public void specialitiesFillGroupsAndChildLists() {
		// The parser fills these caller-owned lists; children.get(i) holds the List of Category
		// for groups.get(i).
		ArrayList<Speciality> groups = new ArrayList<Speciality>();
		ArrayList<Object> children = new ArrayList<Object>();
		// Dermatology has no "data" array yet still gets an empty child list, which keeps index 1
		// aligned with its group. Oncology (id 2) comes third, so the order follows the reply, not
		// the id.
		Response res = mParser.parseSpecialitiesResponse("{\"result\":true,\"data\":["
				+ "{\"specialities_id\":\"1\",\"specialities_name\":\"Cardiology\",\"data\":["
				+ "{\"specialities_category_id\":\"11\",\"category_name\":\"Bypass\"},"
				+ "{\"specialities_category_id\":\"12\",\"category_name\":\"Angioplasty\"}]},"
				+ "{\"specialities_id\":\"3\",\"specialities_name\":\"Dermatology\"},"
				+ "{\"specialities_id\":\"2\",\"specialities_name\":\"Oncology\",\"data\":["
				+ "{\"specialities_category_id\":\"21\",\"category_name\":\"Chemotherapy\"}]}]}",
				groups, children);
		assertTrue(res.isStatus());
		assertEquals(3, groups.size());
		assertEquals(3, children.size());
		assertEquals("Angioplasty", ((List<Category>) children.get(0)).get(1).get_name());
		assertTrue("a speciality without categories", ((List<Category>) children.get(1)).isEmpty());
		assertEquals("Chemotherapy", ((List<Category>) children.get(2)).get(0).get_name());
	}

	@Test
	public void documentsListBillsBeforeDocumentsWithTheirType() {
		// The reply lists documents before bills, but the result has bills first; each entry's
		// type is "bill" or "document" according to the array it came from.
		Response res = mParser.parseGetDocumentsResponse("{\"result\":true,\"data\":{"
				+ "\"documents\":[{\"document_id\":\"5\",\"name\":\"MRI\",\"created_on\":\"2026-01-02\",\"url\":\"u5\"}],"
				+ "\"bills\":[{\"document_id\":\"3\",\"name\":\"Pharmacy\",\"created_on\":\"2026-01-01\",\"url\":\"u3\"}]}}");
		List<UserDocument> docs = (List<UserDocument>) res.getData();
		assertEquals(2, docs.size());
		assertEquals("bill", docs.get(0).getType());
		assertEquals("Pharmacy", docs.get(0).get_name());
		assertEquals("document", docs.get(1).getType());
		assertEquals("u5", docs.get(1).getUrl());
	}

	@Test
	public void tipsKeepTheirHtmlBodyAndAnEmptyPageIsAnEmptyList() {
		// The description is kept unchanged as the tip's HTML content, tags included.
		Response res = mParser.parseWellnessTipsResponse("{\"result\":true,\"data\":[{\"tip_id\":\"1\","
				+ "\"title\":\"Sleep\",\"description\":\"<p>Sleep 8 hours</p>\",\"blogger_name\":\"Dr Rao\"}]}");
		List<WellnessTip> tips = (List<WellnessTip>) res.getData();
		assertEquals("<p>Sleep 8 hours</p>", tips.get(0).get_html_content());
		// An empty data array still parses, and gives an empty list rather than null.
		Response empty = mParser.parseWellnessTipsResponse("{\"result\":true,\"data\":[]}");
		assertTrue(empty.isParsed());
		assertTrue(((List<WellnessTip>) empty.getData()).isEmpty());
	}
}
