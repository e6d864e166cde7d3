/*
 * Static helpers with no state of their own, each taking a Context or Activity from the caller.
 * The contact methods build provider queries and batch inserts. The media methods share queryPath,
 * which reads one column of the first matching row and closes its cursor. Failures in provider
 * access are logged through Lg and turned into false, null or an empty string instead of being
 * thrown.
 */
package com.ta.ihealthkonnect.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.custom.CircularProgressDrawable;

import java.util.ArrayList;

/**
 * Static platform helpers shared by the screens: network state, toasts, keyboard, contacts,
 * version and media paths.
 */
public class Utility {

	private static final String TAG = "Utility";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline. A network
		// that exists but is not yet connected also gives false.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastMessage(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void hideKeyboardForce(Activity activity) {
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view still supplies a window token for the input method
		// manager.
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * True when a device contact has this phone number. An unreadable contact book counts as no
	 * match.
	 */
	public static boolean contactExists(Context context, String phone) {
		Cursor cur = null;
		try {
			// Matches only phone data rows whose stored number equals the given string exactly, so
			// formatting differences such as spaces give no match.
			cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.CONTACT_ID },
					ContactsContract.Data.MIMETYPE + "=? AND "
							+ ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone },
					null);
			return cur != null && cur.getCount() > 0;
		} catch (Exception e) {
			Lg.e(TAG, "contactExists failed - " + e.getMessage());
			return false;
		} finally {
			// This runs after the return as well, so the cursor is closed on every path.
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Adds a device contact with a name, a work phone and an e-mail; the company is added only
	 * when given.
	 */
	public static void addContact(Context context, String name, String company, String phone,
			String email) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The raw contact with a null account type and name must stay at index 0, because every
		// data row's back reference reads the id that this first insert produces.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(dataRow(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name));
		ops.add(dataRow(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Phone.NUMBER, phone));
		ops.add(dataRow(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Email.ADDRESS, email));
		if (company != null && company.length() > 0) {
			ops.add(dataRow(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Organization.COMPANY, company));
		}
		try {
			// The whole batch is applied at once. On failure the error is only logged and the
			// caller is not told.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Lg.e(TAG, "addContact failed - " + e.getMessage());
		}
	}

	private static ContentProviderOperation dataRow(String mimeType, String column, String value) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType)
				.withValue(column, value).build();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string, not null, when the package cannot be found.
			return "";
		}
	}

	public static boolean isDeviceSupportCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * The file path behind a picked image: the path itself for a file URI, else the media
	 * store's DATA column, or null when the store has no such row.
	 */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		// A file URI already carries the path, so only other schemes go to the media store.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		return queryPath(activity, uri, MediaStore.Images.Media.DATA, null, null);
	}

	/**
	 * Path of the mini thumbnail that the media store keeps for an image, or "" when there is
	 * none.
	 */
	public static String getThumbnailPathForLocalFile(Activity activity, long imageId) {
		// The two selection arguments keep only this image's row of the mini kind, so other
		// thumbnail kinds are ignored.
		String path = queryPath(activity, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Thumbnails.DATA,
				MediaStore.Images.Thumbnails.IMAGE_ID + "=? AND "
						+ MediaStore.Images.Thumbnails.KIND + "=?",
				new String[] { String.valueOf(imageId),
						String.valueOf(MediaStore.Images.Thumbnails.MINI_KIND) });
		return path != null ? path : "";
	}

	private static String queryPath(Activity activity, Uri uri, String column, String selection,
			String[] args) {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] { column }, selection,
					args, null);
			// moveToFirst is false on an empty result, which falls through to null just as a
			// failed query does.
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
			Lg.e(TAG, "queryPath failed - " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Shows a progress ring in the given colours for the given time.
	 */
	public static void showProgressLoader(Activity activity, int millis, int[] colors) {
		final ProgressDialog loader = new ProgressDialog(activity);
		loader.setMessage(activity.getString(R.string.loader_please_wait));
		loader.setIndeterminateDrawable(new CircularProgressDrawable.Builder(activity).colors(colors)
				.build());
		loader.show();
		// The Handler is bound to the calling thread's looper, so this must be called on a thread
		// that has one, normally the UI thread. The dismiss runs there after millis.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The dialog may already be gone, for example cancelled by the user, so it is
				// dismissed only while still showing.
				if (loader.isShowing())
					loader.dismiss();
			}
		}, millis);
	}
}
