/*
 * Runs insert, update, lookup and delete on the user table through UserTableAdapter, checking that
 * each call touches only the row with the given user id. It also checks that updating an id that
 * has no row changes no rows and does not create one.
 */
package com.ta.ihealthkonnect.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ta.ihealthkonnect.beans.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTableAdapterTest {

	/**
	 * Opened before each test and closed after it, so every test method works on an open adapter.
	 */
	private UserTableAdapter mDb;

	@Before
	public void open() {
		mDb = new UserTableAdapter(RuntimeEnvironment.getApplication());
		mDb.open();
	}

	@After
	public void close() {
		mDb.close();
	}

	private User user(String id, String name) {
		User user = new User();
		user.setUser_id(id);
		user.setName(name);
		user.setEmail(id + "@mail.com");
		return user;
	}

	@Test
	public void insertUpdateAndDeleteReachOnlyThatUser() {
		mDb.insertUser(mDb.userContentValues(user("1", "Asha")));
		mDb.insertUser(mDb.userContentValues(user("2", "Ravi")));
		assertTrue(mDb.isUserExist("1"));

		// updateUser returns the number of rows it changed, so an existing id gives 1.
		assertEquals(1, mDb.updateUser(mDb.userContentValues(user("1", "Asha K")), "1"));
		// The test expects the name in column 0 and the email in column 1 of this cursor.
		Cursor cur = mDb.getLeastInfoUser("1");
		cur.moveToFirst();
		assertEquals("Asha K", cur.getString(0));
		assertEquals("1@mail.com", cur.getString(1));
		cur.close();

		assertEquals(1, mDb.deleteUser("1"));
		assertFalse(mDb.isUserExist("1"));
		assertTrue(mDb.isUserExist("2"));
	}

	@Test
	public void updateOfAnUnknownUserChangesNothing() {
		// An unknown id gives 0 changed rows, and the check below shows the update does not insert
		// the user.
		assertEquals(0, mDb.updateUser(mDb.userContentValues(user("9", "Nobody")), "9"));
		assertFalse(mDb.isUserExist("9"));
	}
}
