/*
 * Stand-in for the Facebook SDK 3.x WebDialog (the Facebook web dialogs cannot be had here): a
 * dialog showing what will be shared or sent, with Send and Cancel. Send completes with the ids
 * a real dialog returns (the post, or the request and the friends it went to); Cancel completes
 * with a cancellation.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import org.json.JSONArray;

import standin.accounts.StandInAccount;

/**
 * Here it is an AlertDialog with Send and Cancel, where the real WebDialog loads the Facebook
 * dialog page in a WebView.
 */
public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, final boolean isRequest, Bundle parameters,
			final OnCompleteListener listener) {
		super(context);
		setTitle(isRequest ? "Send a request" : "Share on Facebook");
		String text = parameters != null ? parameters.getString("message", parameters.getString("name", "")) : "";
		setMessage(text);
		setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				String id = String.valueOf(System.currentTimeMillis());
				if (isRequest) {
					values.putString("request", id);
					JSONArray friends = StandInAccount.profile("facebook").optJSONArray("friends");
					for (int i = 0; friends != null && i < friends.length(); i++)
						values.putString("to[" + i + "]", friends.optJSONObject(i).optString("id"));
				} else {
					values.putString("post_id", StandInAccount.profile("facebook").optString("id") + "_" + id);
				}
				if (listener != null)
					listener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onComplete(new Bundle(), new FacebookOperationCanceledException("User canceled"));
			}
		});
	}

	private static class Builder<B extends Builder<B>> {
		private final Context mContext;
		private final Bundle mParameters;
		private final boolean mIsRequest;
		private OnCompleteListener mListener;

		Builder(Context context, Bundle parameters, boolean isRequest) {
			mContext = context;
			mParameters = parameters;
			mIsRequest = isRequest;
		}

		@SuppressWarnings("unchecked")
		public B setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return (B) this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mIsRequest, mParameters, mListener);
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
		/**
		 * The session is ignored here, where the real builder uses its access token.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, parameters, false);
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, parameters, true);
		}
	}
}
