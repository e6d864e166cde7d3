/*
 * Sends REST calls described by a RestRequest through one shared static AsyncHttpClient, choosing
 * GET or POST and the body form from the request's type and data type. execute gives up quietly
 * unless the request's context is an Activity that is not finishing, and shows a no-connection
 * dialog on the UI thread when the network is down. Headers, the cookie store and the timeout all
 * live on the shared client. prepareSecuredHttpClient replaces that client, so calling it after
 * prepareCookieStore or addHeader leaves those settings on the old client. Requests carry their
 * context so StopPendingRequests can cancel everything started from it.
 */
package com.ta.ihealthkonnect.rest;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RestClient {

	private static final String TAG = "RestClient";
	/**
	 * Shared by every request and setting in this class; prepareSecuredHttpClient swaps in a new
	 * instance.
	 */
	public static AsyncHttpClient sHttpClient = new AsyncHttpClient();
	/**
	 * Null until prepareCookieStore runs; the null check there makes the store be created and
	 * attached at most once.
	 */
	public static PersistentCookieStore sCookieStore = null;

	public static void execute(final RestRequest restReq) {
		if (restReq.getContext() == null)
			return;

		Context context = restReq.getContext();
		// Requests are only issued from a running activity
		if (!(context instanceof Activity))
			return;
		Activity activity = (Activity) context;
		if (activity.isFinishing())
			return;
		if (Utility.isNetworkAvailable(restReq.getContext())) {
			Lg.i("Rest Request", "Calling - " + restReq.getUrl());
			// 60000 ms is 60 seconds; set on the shared client, so it also holds for any later
			// request.
			sHttpClient.setTimeout(60000);
			// Called before the request is handed to the client, whichever branch follows.
			restReq.requestExecutionStarted();

			// Only GET with name-value pairs, POST with JSON and POST with name-value pairs are
			// sent; any other combination falls through without a network call, even though
			// requestExecutionStarted has already run.
			switch (restReq.getType()) {
			case GET:
				switch (restReq.mRequestDataType) {
				case NAME_VALUE_PAIR:
					// Sent with the context, as every request is, so StopPendingRequests can cancel
					// it.
					sHttpClient.get(restReq.getContext(), restReq.getUrl(),
							restReq.getResponseHandler());
					break;

				default:
					break;
				}
				break;

			case POST:
				switch (restReq.mRequestDataType) {
				case JSON:
					// The prepared entity is the whole body, labelled application/json.
					sHttpClient.post(restReq.getContext(), restReq.getUrl(),
							restReq.getmReqEntity(), "application/json",
							restReq.getResponseHandler());
					break;

				case NAME_VALUE_PAIR:
					sHttpClient.post(restReq.getContext(), restReq.getUrl(), restReq.getmReqParams(),
							restReq.getResponseHandler());
					break;

				default:
					break;
				}
				break;

			default:

				break;
			}

		} else {
			// Inform the user that there is no internet connection
			Activity act = (Activity) restReq.getContext();
			// The cast holds because non-Activity contexts returned early; the dialog is posted to
			// the UI thread since execute may run on another thread.
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ValidatorHelper.showSimpleDialog(restReq.getContext(),
							null, restReq.getContext().getString(
									R.string.V_NO_INTERNET_CONNECTION));
				}
			});
		}

	}

	public static void addHeader(String key, String value) {
		sHttpClient.addHeader(key, value);
		Lg.i(TAG, "Header Added - " + key + "-" + value);
	}

	public static void removeHeader(String key) {
		sHttpClient.removeHeader(key);
	}

	/**
	 * The application context is used so the store does not hold the calling activity, and the
	 * cookies it keeps persist across launches.
	 */
	public static void prepareCookieStore(Context context) {
		if (sCookieStore == null) {
			// Create a new persistent cookie store
			sCookieStore = new PersistentCookieStore(
					context.getApplicationContext());
			sHttpClient.setCookieStore(sCookieStore);
			Lg.e(TAG, "new cookie store created and set to httpclient");
		}
	}

	/**
	 * Builds a fresh client whose registry maps http to plain sockets on port 80 and https to the
	 * default SSL factory on 443; the new client starts without the old one's headers, timeout or
	 * cookie store.
	 */
	public static void prepareSecuredHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			sHttpClient = new AsyncHttpClient(registry);
		} catch (Exception e) {
		}

	}

	/**
	 * Passing true lets requests already running be interrupted as well as queued ones; only
	 * requests sent with this same context are affected.
	 */
	public static synchronized void StopPendingRequests(Context context) {
		sHttpClient.cancelRequests(context, true);
		Lg.e("Rest Client", "All Pending Requests Cancelled !");
	}
}
