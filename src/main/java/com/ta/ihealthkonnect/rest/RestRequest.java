package com.ta.ihealthkonnect.rest;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * One web-service call that RestClient executes: a JSON body or form parameters, POST unless
 * told otherwise. Subclasses receive the reply text in onResponse, or the failure in
 * onFailureResponse after the optional failure dialog.
 */
public abstract class RestRequest {

	private static final String TAG = "RestRequest";

	public enum RequestDataType {
		JSON, NAME_VALUE_PAIR
	}

	public enum RequestType {
		GET, POST
	}

	private Context mContext;
	private String mUrl;
	private StringEntity mReqEntity;
	private RequestParams mReqParams;
	/**
	 * mType is private and nothing in this class changes it, so getType returns POST for every
	 * request.
	 */
	private RequestType mType = RequestType.POST;
	private String mProgressMessage;
	private ProgressDialog mProgressDialog;
	/**
	 * This is package-private, so RestClient in this package can read it. Each constructor sets it
	 * to match the body it was given.
	 */
	RequestDataType mRequestDataType;

	public boolean shouldShowFailureResponse = false;
	public boolean shouldShowProgressWheel = false;
	/**
	 * This only decides whether back can close the wheel. No cancel listener is set, so closing
	 * the wheel leaves the request running.
	 */
	public boolean isOperationCancelable = true;

	public RestRequest(Context context, String url, StringEntity entity) {
		mContext = context;
		mUrl = url;
		mReqEntity = entity;
		mRequestDataType = RequestDataType.JSON;
	}

	public RestRequest(Context context, String url, RequestParams params) {
		mContext = context;
		mUrl = url;
		mReqParams = params;
		mRequestDataType = RequestDataType.NAME_VALUE_PAIR;
	}

	public abstract void onResponse(String response);

	public abstract void onFailureResponse(String failureResponse);

	public Context getContext() {
		return mContext;
	}

	public String getUrl() {
		return mUrl;
	}

	public RequestType getType() {
		return mType;
	}

	public StringEntity getmReqEntity() {
		return mReqEntity;
	}

	public RequestParams getmReqParams() {
		return mReqParams;
	}

	public void setmRequestDataType(RequestDataType requestDataType) {
		mRequestDataType = requestDataType;
	}

	public void setProgressMessage(String message) {
		mProgressMessage = message;
	}

	/**
	 * Shows the progress wheel when the request asks for one; RestClient calls this just before
	 * sending.
	 */
	public void requestExecutionStarted() {
		if (shouldShowProgressWheel) {
			mProgressDialog = new ProgressDialog(mContext);
			// A null progress message falls back to the please-wait string.
			mProgressDialog.setMessage(mProgressMessage != null ? mProgressMessage
					: mContext.getString(R.string.loader_please_wait));
			mProgressDialog.setCancelable(isOperationCancelable);
			mProgressDialog.show();
		}
	}

	private void hideProgressWheel() {
		// The dialog exists only when shouldShowProgressWheel was set. The isShowing check also
		// covers a wheel the user has already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * A handler that hands the reply body on as text; it is made on the calling thread, so the
	 * callbacks come back on that thread's looper.
	 */
	public ResponseHandlerInterface getResponseHandler() {
		return new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The wheel is hidden before the callback, so whatever the callback shows is not
				// left under it.
				hideProgressWheel();
				onResponse(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				hideProgressWheel();
				// The status may be 0 and throwable may be null when no reply came; the log then
				// ends in an empty text.
				Lg.e(TAG, "Failed - " + mUrl + " - " + statusCode + " - "
						+ (throwable != null ? throwable.getMessage() : ""));
				// The dialog comes before onFailureResponse, so a subclass's own reaction appears
				// over it.
				if (shouldShowFailureResponse) {
					ValidatorHelper.showSimpleDialog(mContext, null,
							mContext.getString(R.string.msg_some_error));
				}
				// The subclass gets the reply body when there is one, else the throwable's
				// message, else an empty string.
				onFailureResponse(responseString != null ? responseString
						: (throwable != null ? throwable.getMessage() : ""));
			}
		};
	}
}
