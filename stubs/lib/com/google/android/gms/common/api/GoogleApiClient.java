/*
 * Stand-in for Google Play services' GoogleApiClient (the Play services app is a host program
 * these machines lack). The first connection asks the user to choose an account: it fails with a
 * resolution that opens the account chooser. The app connects that client again only when the
 * chooser returns OK, and from then on connecting succeeds with the stand-in account until the
 * default account is cleared; a cancelled chooser leaves the account unchosen. Callbacks come on
 * the main thread.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** Set once the account chooser returned OK; cleared by Plus.AccountApi.clearDefaultAccount. */
	public static boolean sAccountChosen;
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
	private boolean mConnected;
	private boolean mChooserShown;

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public static final class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListeners.add(listener);
			return this;
		}

		/**
		 * The API is ignored here, unlike Play services, whose build() refuses a client with no
		 * API.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	/**
	 * Always false here, unlike the real client, which reports true while a connection attempt
	 * runs.
	 */
	public boolean isConnecting() {
		return false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void connect() {
		if (mChooserShown)
			sAccountChosen = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sAccountChosen) {
					mConnected = true;
					for (ConnectionCallbacks callbacks : mCallbacks)
						callbacks.onConnected(null);
				} else {
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null) {
						@Override
						public boolean hasResolution() {
							return true;
						}

						@Override
						public void startResolutionForResult(Activity activity, int requestCode) {
							activity.startActivityForResult(new Intent(ACTION_CHOOSE_ACCOUNT), requestCode);
							mChooserShown = true;
						}
					};
					for (OnConnectionFailedListener listener : mFailedListeners)
						listener.onConnectionFailed(result);
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
	}

	public Context getContext() {
		return mContext;
	}
}
