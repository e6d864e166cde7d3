/*
 * Stand-in for the Facebook SDK 3.x SessionState.
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
