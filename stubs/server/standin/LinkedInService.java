/*
 * Stand-in: LinkedIn's sign-in page and the REST answers the app reads (www.linkedin.com/uas/oauth2
 * and api.linkedin.com/v1). The page signs in the stand-in account of
 * stubs/data/social-accounts.json ("linkedin"): its Allow link sends a one-time code to the app's
 * redirect URI, the code buys an access token, and the token reads the profile and connections
 * and sends mailbox messages, which are kept.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class LinkedInService implements StandInServers.Service {

	private static final long TOKEN_SECONDS = 60L * 24 * 3600;
	private final Map<String, String> mCodes = new HashMap<String, String>();
	private final Map<String, Long> mTokens = new HashMap<String, Long>();
	private final List<JSONObject> mMessages = new ArrayList<JSONObject>();

	/** The messages sent through the mailbox, in order. */
	public synchronized List<JSONObject> messages() {
		return new ArrayList<JSONObject>(mMessages);
	}

	private static JSONObject account() throws Exception {
		return new JSONObject(StandInServers.readData("social-accounts.json")).getJSONObject("linkedin");
	}

	@Override
	public synchronized String answer(StandInServers.Request request) throws Exception {
		if (request.path.equals("/uas/oauth2/authorization"))
			return signInPage(request);
		if (request.path.equals("/uas/oauth2/accessToken"))
			return accessToken(request);
		if (!request.path.startsWith("/v1/people/~"))
			return null;
		Long expires = mTokens.get(request.fields.get("oauth2_access_token"));
		if (expires == null || expires < System.currentTimeMillis()) {
			request.replyStatus = 401;
			return new JSONObject().put("status", 401).put("message", "Invalid access token.").toString();
		}
		if (request.path.startsWith("/v1/people/~/connections"))
			return new JSONObject().put("_total", account().getJSONArray("connections").length())
					.put("values", account().getJSONArray("connections")).toString();
		if (request.path.startsWith("/v1/people/~/mailbox")) {
			mMessages.add(request.json());
			request.replyStatus = 201;
			return "";
		}
		// Any other path under /v1/people/~ gets the whole profile, so field selectors are
		// ignored, unlike LinkedIn's v1 API, which returns only the selected fields.
		JSONObject profile = account();
		profile.remove("connections");
		return profile.toString();
	}

	private String signInPage(StandInServers.Request request) throws Exception {
		String redirect = request.fields.get("redirect_uri"), state = request.fields.get("state");
		if (redirect == null || request.fields.get("client_id") == null) {
			request.replyStatus = 400;
			return "{\"error\":\"invalid_request\"}";
		}
		String code = UUID.randomUUID().toString();
		mCodes.put(code, redirect);
		JSONObject account = account();
		request.replyType = "text/html; charset=utf-8";
		return "<html><body><h1>Sign in to LinkedIn</h1><p>Allow this app to use the LinkedIn account of "
				+ account.getString("firstName") + " " + account.getString("lastName") + "?</p>"
				+ "<a id=\"allow\" href=\"" + redirect + "?code=" + code + "&amp;state=" + state + "\">Allow</a> "
				+ "<a id=\"cancel\" href=\"" + redirect + "?error=user_cancelled_authorize&amp;state=" + state
				+ "\">Cancel</a></body></html>";
	}

	private String accessToken(StandInServers.Request request) throws Exception {
		// Only the code, redirect URI and grant type are checked, and a code never expires.
		// LinkedIn's token endpoint also requires the app's client_id and client_secret, which are
		// not checked here.
		String redirect = mCodes.remove(String.valueOf(request.fields.get("code")));
		if (redirect == null || !redirect.equals(request.fields.get("redirect_uri"))
				|| !"authorization_code".equals(request.fields.get("grant_type"))) {
			request.replyStatus = 400;
			return "{\"error\":\"invalid_grant\"}";
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
		return new JSONObject().put("access_token", token).put("expires_in", TOKEN_SECONDS).toString();
	}
}
