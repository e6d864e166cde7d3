package com.ta.ihealthkonnect.beans;

/**
 * Result of parsing a server reply: its status and message, the auth token and the parsed data.
 */
public class Response {

	private boolean status;
	/**
	 * Unlike the other beans, these text fields start as null, not "".
	 */
	private String message;
	private String auth_token;
	/**
	 * Typed as Object, so readers must cast it to whatever the parser stored.
	 */
	private Object data;
	/**
	 * Kept apart from status, so a parsed reply and a successful one are two separate facts.
	 */
	private boolean parsed;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAuth_token() {
		return auth_token;
	}

	public void setAuth_token(String auth_token) {
		this.auth_token = auth_token;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isParsed() {
		return parsed;
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}
}
