/*
 * Builds a JSON message for one recipient id and POSTs it to the URL given to execute.
 * onPostExecute then shows a toast for success or failure on the UI thread. Any exception,
 * including a context that is not a HomeScreen, is logged and reported as a failure.
 */
package com.ta.ihealthkonnect.linkedin;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ta.ihealthkonnect.HomeScreen;
import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.utils.Lg;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one LinkedIn message inviting a connection to the app; execute it with the mailbox URL.
 */
public class LinkedInMessageAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = "LinkedInMessage";
	private final Context mContext;
	private final String mRecipientId;

	public LinkedInMessageAsyncTask(Context context, String recipientId) {
		mContext = context;
		mRecipientId = recipientId;
	}

	@Override
	protected Boolean doInBackground(String... url) {
		try {
			// The cast requires the context to be a HomeScreen; otherwise the exception is caught
			// and reported as a failure.
			User user = ((HomeScreen) mContext).getUser_2();
			// Addresses the recipient by id, in the form "/people/<id>".
			JSONObject person = new JSONObject().put("_path", "/people/" + mRecipientId);
			JSONObject message = new JSONObject()
					.put("recipients", new JSONObject().put("values",
							new JSONArray().put(new JSONObject().put("person", person))))
					.put("subject", mContext.getString(R.string.msg_linkedin_invite_subject))
					.put("body", mContext.getString(R.string.msg_email_sms_body) + ((user != null) ? user.getName() : ""));
			HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(message.toString().getBytes("UTF-8"));
			out.close();
			// Any 2xx status counts as sent; the reply body is never read.
			boolean sent = connection.getResponseCode() / 100 == 2;
			connection.disconnect();
			return sent;
		} catch (Exception e) {
			Lg.e(TAG, "Invitation failed - " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		// Shows one of two fixed messages; the caller receives no other result.
		Toast.makeText(mContext, sent ? R.string.msg_invitation_sent : R.string.msg_some_error,
				Toast.LENGTH_SHORT).show();
	}
}
