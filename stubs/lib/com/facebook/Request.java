/*
 * Stand-in for the Facebook SDK 3.x Request: the Graph calls the app makes (me, me/friends,
 * me/likes, a post to me/feed), answered for the stand-in account of an open session; the
 * callback comes on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.accounts.StandInAccount;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final HttpMethod mMethod;
	private Callback mCallback;
	private GraphUserCallback mUserCallback;
	private GraphUserListCallback mUserListCallback;

	/**
	 * The parameters bundle is ignored here, while the real Request sends it with the call.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		mSession = session;
		mGraphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		mMethod = method;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.mUserCallback = callback;
		return request;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		Request request = new Request(session, "me/friends", null, HttpMethod.GET, null);
		request.mUserListCallback = callback;
		return request;
	}

	/**
	 * Runs on the main thread with no network call, while the real executeAsync runs the request
	 * in the background and posts the callback.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	private void execute() {
		JSONObject account = StandInAccount.profile("facebook");
		boolean open = mSession != null && mSession.isOpened();
		String error = !open ? "An active access token must be used to query information about the current user."
				: null;
		if (mUserCallback != null) {
			JSONObject me = new JSONObject();
			for (String key : new String[] { "id", "username", "first_name", "last_name", "birthday", "gender",
					"email", "address" })
				copy(account, key, me);
			mUserCallback.onCompleted(open ? new GraphUser(me) : null, new Response(null, error));
		} else if (mUserListCallback != null) {
			List<GraphUser> friends = new ArrayList<GraphUser>();
			JSONArray list = account.optJSONArray("friends");
			for (int i = 0; open && list != null && i < list.length(); i++)
				friends.add(new GraphUser(list.optJSONObject(i)));
			mUserListCallback.onCompleted(friends, new Response(null, error));
		} else if (mCallback != null) {
			mCallback.onCompleted(open ? answer(account) : new Response(null, error));
		}
	}

	/**
	 * Only a GET of me/likes, or a POST to me/feed with publish_actions granted, gets an answer,
	 * and any other path gets an error, while the real Request sends every path to the Graph API.
	 */
	private Response answer(JSONObject account) {
		try {
			if (mMethod == HttpMethod.GET && mGraphPath.equals("me/likes"))
				return new Response(new GraphObject(new JSONObject().put("data", account.optJSONArray("likes"))), null);
			if (mMethod == HttpMethod.POST && mGraphPath.equals("me/feed") && mSession.getPermissions()
					.contains("publish_actions")) {
				return new Response(new GraphObject(new JSONObject().put("id",
						account.optString("id") + "_" + System.currentTimeMillis())), null);
			}
		} catch (Exception e) {
			return new Response(null, e.getMessage());
		}
		return new Response(null, "Unsupported request to " + mGraphPath);
	}

	private static void copy(JSONObject from, String key, JSONObject to) {
		try {
			if (from.has(key))
				to.put(key, from.get(key));
		} catch (Exception ignored) {
		}
	}
}
