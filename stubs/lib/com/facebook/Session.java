/*
 * Stand-in for the Facebook SDK 3.x Session (Facebook sign-in cannot be had here). Opening a
 * session signs in the stand-in account of stubs/data/social-accounts.json ("facebook") with the
 * permissions asked for; the status callback comes on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	private static Session sActiveSession;
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;
	private final List<String> mPermissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private StatusCallback mCallback;
		private List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	/**
	 * Opens at once and grants every permission asked for, with no login screen and no OPENING
	 * state, unlike the real Session.
	 */
	private void open(final OpenRequest request) {
		mState = SessionState.OPENED;
		mAccessToken = "EAA" + UUID.randomUUID().toString().replace("-", "");
		mPermissions.addAll(request.mPermissions);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (request.mCallback != null)
					request.mCallback.call(Session.this, mState, null);
			}
		});
	}

	/**
	 * Grants the permissions at once, without the dialog and status callback of the real Session.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		mPermissions.addAll(request.mPermissions);
	}

	/**
	 * Always false here, while the real Session consumes the result of its login activity.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		mState = SessionState.CLOSED;
		mAccessToken = null;
		mPermissions.clear();
	}
}
