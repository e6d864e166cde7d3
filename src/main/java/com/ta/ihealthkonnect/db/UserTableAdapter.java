package com.ta.ihealthkonnect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ta.ihealthkonnect.beans.User;

/**
 * <p>
 * This is DB adapter class that contains Table creation command for
 * managing its Table with specific CRUD operation with user id reference and
 * this class also uses the open and close functionality defined in
 * IHealthKonnectDB.
 */
public class UserTableAdapter extends IHealthKonnectDB {
	/** CONSTANT FOR COLOUMN NAME */
	public static final String COLUMN_ROW_ID = "row_id";  // This holds column row id as column name
	/**
	 * IHealthKonnectDB.onUpgrade drops this table by name, so renaming it also changes which table
	 * an upgrade drops.
	 */
	public static final String TABLE_USER = "iUser"; // This holds table user name

	/**
	 * it contains USER_TABLE_CREATE ,which is used to create iUser table for insert iUser details
	 */
	public static final String USER_TABLE_CREATE = " Create table "
			+ TABLE_USER + " ( "
			+ COLUMN_ROW_ID
			+ " INTEGER primary key autoincrement , "
			+ "user_id"
			+ " TEXT , "
			+ "name"
			+ " TEXT , "
			+ "gender"
			+ " TEXT , "
			+ "profile_pic"
			+ " TEXT , "
			+ "date_of_birth"
			+ " TEXT , "
			+ "country"
			+ " TEXT , "
			+ "height"
			+ " TEXT , "
			+ "height_unit"
			+ " TEXT , "
			+ "weight"
			+ " TEXT , "
			+ "weight_unit"
			+ " TEXT , "
			+ "blood_group"
			+ " TEXT , "
			+ "additional_note"
			+ " TEXT , "
			+ "social_networking_id"
			+ " TEXT , "
			+ "account_type"
			+ " TEXT , "
			+ "email"
			+ " TEXT , "
			+ "contact"
			+ " TEXT"
			+ ");";

	/**
	 * This field shadows the private context kept in IHealthKonnectDB, and both hold the same
	 * context.
	 */
	private Context mContext; // This holds the context

	/** Constructor which is used to created User table */
	public UserTableAdapter(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

	/**
	 * Used to map a User object to ContentValues for the iUser table.
	 */
	public ContentValues userContentValues(User user) {
		// The keys must match the column names in USER_TABLE_CREATE. row_id is left out so that
		// SQLite assigns it on insert.
		ContentValues userContent = new ContentValues();
		userContent.put("user_id", user.getUser_id());
		userContent.put("gender", user.getGender());
		userContent.put("name", user.getName());
		userContent.put("profile_pic", user.getProfile_pic_url());
		userContent.put("date_of_birth", user.getDate_of_birth());
		userContent.put("country", user.getCountry());
		userContent.put("height", user.getHeight());
		userContent.put("height_unit", user.getHeight_unit());
		userContent.put("weight", user.getWeight());
		userContent.put("weight_unit", user.getWeight_unit());
		userContent.put("blood_group", user.getBlood_group());
		userContent.put("additional_note", user.getAdditional_note());
		userContent.put("social_networking_id",
				user.getSocial_networking_id());
		userContent.put("account_type", user.getAccount_type());
		userContent.put("email", user.getEmail());
		userContent.put("contact", user.getContact());
		return userContent;
	}

	/**
	 * <p>
	 * This method used to Insert new User Data in iUser Table.It accept
	 * ContentValues.If table is not open,this method open table.Return type is
	 * long.
	 * 
	 * @param c
	 *            <p>
	 *            It is used to insert a first time login user.
	 */
	public long insertUser(ContentValues c) {

		// mDb must already be set by open or openReadable, because isOpen on a null handle throws.
		// This check only reopens a database that was closed.
		if (!mDb.isOpen()) {
			open();
		}
		// This returns the new row_id, or -1 if the insert fails. Nothing here prevents two rows
		// with the same user_id.
		return mDb.insert(TABLE_USER, null, c);
	}

	/**
	 * <p>
	 * This method used to check User is already exist or not.
	 * 
	 * @param user_id
	 */
	public boolean isUserExist(String user_id) {
		if (!mDb.isOpen()) {
			// A readable handle is enough for this lookup, and it replaces mDb for later calls on
			// this adapter.
			openReadable();
		}

		Cursor cur = mDb.rawQuery("SELECT " + "user_id" + " FROM "
				+ TABLE_USER + " WHERE " + "user_id" + " = ? ",
				new String[] { user_id });
		// A null cursor is treated as not found.
		if (cur == null) {
			return false;
		}
		boolean exists = cur.getCount() > 0;
		cur.close();
		return exists;
	}

	/**
	 * <p>
	 * This method is used to update User data in User table.
	 * 
	 * @param c
	 * @param uid
	 */

	public int updateUser(ContentValues c, String uid) {
		if (!mDb.isOpen()) {
			open();
		}

		// This returns the number of rows changed; a user_id with no matching row gives 0.
		return mDb.update(TABLE_USER, c, "user_id" + " = ? ",
				new String[] { uid });

	}

	/**
	 * <p>
	 * This method used to delete any User based on its user id.If table
	 * is not open,it open table.
	 * 
	 * @param uid
	 *            <p>
	 *            This is for User table reference used to delete row of User
	 */
	public long deleteUser(String uid) {
		if (!mDb.isOpen()) {
			open();
		}

		// Every row with this user_id is deleted, and the count of deleted rows is returned.
		return mDb.delete(TABLE_USER, "user_id" + " = ? ",
				new String[] { uid });
	}

	/**
	 * <p>
	 * This method used to get User details by User id.
	 * 
	 * @param uid
	 *            <p>
	 *            The user id to look up
	 */
	public Cursor getUser(String uid) {
		if (!mDb.isOpen()) {
			openReadable();
		}
		// The caller owns the returned cursor and must close it; an unknown uid gives an empty
		// cursor.
		return mDb.rawQuery("SELECT * FROM " + TABLE_USER + " WHERE "
				+ "user_id" + " = ? ", new String[] { uid });
	}

	/**
	 * <p>
	 * This method used to get name, email, country and contact by User id.
	 * 
	 * @param uid
	 *            <p>
	 *            The user id to look up
	 */
	public Cursor getLeastInfoUser(String uid) {
		if (!mDb.isOpen()) {
			openReadable();
		}
		// Columns come back in the order name, email, country, contact, so index-based reads
		// depend on this order.
		return mDb
				.rawQuery("SELECT " + "name" + "," + "email"
						+ "," + "country" + "," + "contact" + " FROM "
						+ TABLE_USER + " WHERE " + "user_id"
						+ " = ? ", new String[] { uid });
	}

	/**
	 * <p>
	 * This method used to get profile picture, name, country and account type
	 * by User id.
	 * 
	 * @param uid
	 *            <p>
	 *            The user id to look up
	 */
	public Cursor getUserProfileInfo(String uid) {
		if (!mDb.isOpen()) {
			openReadable();
		}
		// Columns come back in the order profile_pic, name, country, account_type.
		return mDb.rawQuery("SELECT " + "profile_pic" + ","
				+ "name" + "," + "country" + ","
				+ "account_type" + " FROM " + TABLE_USER + " WHERE "
				+ "user_id" + " = ? ", new String[] { uid });
	}
}
