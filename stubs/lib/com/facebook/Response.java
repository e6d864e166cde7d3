/*
 * Stand-in for the Facebook SDK 3.x Response: a graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;

	Response(GraphObject graphObject, String error) {
		mGraphObject = graphObject;
		mError = error != null ? new FacebookRequestError(error) : null;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
