package com.ta.ihealthkonnect.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ta.ihealthkonnect.utils.Lg;

/**
 * This is database class that contains all basic functionality of creating and
 * open database
 */
public class IHealthKonnectDB {
	private static final String TAG = "iHealthKonnectDB";
	public static final String DATABASE_NAME = "iHealthKonnectDB";
	/**
	 * Raising this number makes onUpgrade run on existing installs, and that deletes every stored
	 * user row.
	 */
	private static final int DATABASE_VERSION = 2;
	private DatabaseHelper dbHelper;
	protected SQLiteDatabase mDb;
	private Context mContext;

	/** Constructor to create IhealthKonnectDatabase */
	public IHealthKonnectDB(Context ctx) {
		mContext = ctx;
	}

	/** Database Helper used for Database operation */
	private class DatabaseHelper extends SQLiteOpenHelper {
		/** Constructor which is used to call own SEQLiteOpenHelper */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Called when the database is created for the first time. This is where
		 * the creation of tables and the initial population of the tables
		 * should happen.
		 * 
		 * @param db
		 *            The database.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(UserTableAdapter.USER_TABLE_CREATE);

			db.execSQL("PRAGMA foreign_keys=ON;");
			Lg.e(TAG, "Tables created.");

		}

		/**
		 * Called when the database needs to be upgraded. Drops the user table
		 * and creates it again.
		 * 
		 * @param db
		 *            The database.
		 * @param oldVersion
		 *            The old database version.
		 * @param newVersion
		 *            The new database version.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// The upgrade path keeps no data: the user table is dropped and then rebuilt from the
			// current create statement.
			db.execSQL("DROP TABLE IF EXISTS " + UserTableAdapter.TABLE_USER);
			Lg.e(TAG, "Tables dropped.");

			onCreate(db);
		}
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new instance
	 * of the database. If it cannot be created, throw an exception to signal
	 * the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public synchronized IHealthKonnectDB open() throws SQLException {
		// Each open builds a new helper and replaces any database handle that is already held, and
		// the old one is not closed here.
		dbHelper = new DatabaseHelper(mContext);
		mDb = dbHelper.getWritableDatabase();

		return this;
	}

	/**
	 * This is use to open ReadAble database.
	 */
	public synchronized IHealthKonnectDB openReadable() throws SQLException {
		dbHelper = new DatabaseHelper(mContext);
		mDb = dbHelper.getReadableDatabase();

		return this;
	}

	/** This function use to close database */
	public void close() {
		try {
			// This throws if open or openReadable was never called, because mDb is null; the catch
			// only logs it.
			mDb.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		dbHelper = null;
	}

}
