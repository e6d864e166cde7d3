/*
 * Serves as a contacts provider in tests, keeping raw contacts and their data rows in an in-memory
 * SQLite database. add inserts a raw contact, then its name row, then any e-mail and phone rows.
 * Each data row gets the raw contact's display name so queries can read it as they would from the
 * Data table. Every cursor from query is kept so a test can check that the code under test closed
 * them all.
 */
package support;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contact book for tests: raw contacts and their data rows (name, phone, e-mail) in
 * an in-memory database, queried as the platform's Data table is.
 */
public class DeviceContacts extends ContentProvider {

	/**
	 * Created in onCreate, so only usable after the provider has been created.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Holds every cursor query returned, closed or not, for allClosed.
	 */
	private final List<Cursor> mQueried = new ArrayList<Cursor>();

	@Override
	public boolean onCreate() {
		// Passing null to create gives an in-memory database that exists only as long as this
		// provider.
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE raw (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
		mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " contact_id INTEGER, display_name TEXT, mimetype TEXT, data1 TEXT)");
		return true;
	}

	/** Adds a contact with an e-mail and/or a phone number, as the contacts app would. */
	public void add(String name, String email, String phone) {
		// The name row goes in before the e-mail and phone rows, so those rows can copy its
		// display name when they are inserted.
		long raw = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		insertData(raw, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
		if (email != null)
			insertData(raw, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email);
		if (phone != null)
			insertData(raw, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
	}

	private void insertData(long raw, String mimeType, String value) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		values.put(ContactsContract.Data.MIMETYPE, mimeType);
		values.put(ContactsContract.Data.DATA1, value);
		insert(ContactsContract.Data.CONTENT_URI, values);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The caller's values are ignored for raw contacts; one column is set to null because
		// SQLite cannot insert a row with no columns at all.
		if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
			ContentValues raw = new ContentValues();
			raw.putNull("account_type");
			return ContentUris.withAppendedId(uri, mDb.insert("raw", null, raw));
		}
		// The caller's values are copied, so adding contact and display-name columns leaves them
		// unchanged.
		ContentValues row = new ContentValues(values);
		long raw = row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
		// contact_id is set to the raw contact id, so each raw contact is its own contact.
		row.put(ContactsContract.Data.CONTACT_ID, raw);
		// A name row writes its name as display_name on every earlier row of that raw contact, as
		// well as on itself.
		if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
			ContentValues name = new ContentValues();
			name.put("display_name", row.getAsString("data1"));
			mDb.update("data", name, "raw_contact_id=?", new String[] { String.valueOf(raw) });
			row.put("display_name", row.getAsString("data1"));
		} else {
			// Other rows copy the display name from any row of that raw contact that already has
			// one; with none, it stays null until a name row is added.
			Cursor named = mDb.rawQuery("SELECT display_name FROM data WHERE raw_contact_id=? AND display_name"
					+ " IS NOT NULL", new String[] { String.valueOf(raw) });
			if (named.moveToFirst())
				row.put("display_name", named.getString(0));
			named.close();
		}
		return ContentUris.withAppendedId(uri, mDb.insert("data", null, row));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Every URI is answered from the data table, with the caller's selection and sort used as
		// given, so they must name this table's columns.
		Cursor cursor = mDb.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		mQueried.add(cursor);
		return cursor;
	}

	/** Whether every cursor this book handed out has been closed. */
	public boolean allClosed() {
		// Returns true when nothing has been queried yet.
		for (Cursor cursor : mQueried) {
			if (!cursor.isClosed())
				return false;
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
