/*
 * Serves as a media store provider in tests, keeping gallery images and their mini thumbnails in
 * an in-memory SQLite database. add stores an image path, stores a thumbnail row that points at
 * the image's id, and returns a content URI ending in that id. query answers thumbnail URIs with
 * the caller's selection, and other URIs by the image id in the last path segment.
 */
package support;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The device's media store for tests: gallery images with their files and mini thumbnails.
 */
public class DeviceMedia extends ContentProvider {

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		// Each image row holds only the file path; its thumbnails point back at it through
		// image_id.
		mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)");
		mDb.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER,"
				+ " kind INTEGER, _data TEXT)");
		return true;
	}

	/** Adds a gallery image and its mini thumbnail; the image's content URI. */
	public Uri add(String path, String thumbnailPath) {
		ContentValues image = new ContentValues();
		image.put("_data", path);
		// The auto-incremented id links the thumbnail to its image and ends the returned URI.
		long id = mDb.insert("images", null, image);
		ContentValues thumbnail = new ContentValues();
		thumbnail.put("image_id", id);
		// Every thumbnail added here is of mini kind.
		thumbnail.put("kind", MediaStore.Images.Thumbnails.MINI_KIND);
		thumbnail.put("_data", thumbnailPath);
		mDb.insert("thumbnails", null, thumbnail);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Any URI whose path contains "thumbnails" is answered from the thumbnails table, using
		// the caller's projection, selection and sort.
		if (uri.getPath().contains("thumbnails"))
			return mDb.query("thumbnails", projection, selection, selectionArgs, null, null, sortOrder);
		// Other URIs look up one image by the id in their last path segment; the caller's
		// selection and sort are ignored.
		return mDb.query("images", projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as a JPEG image.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts through the provider store nothing; images are added only through add.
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
