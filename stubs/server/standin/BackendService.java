/*
 * Stand-in: the app's backend web services (<host>/webservices/<script>.php on every host the
 * app names), answered by path with the {"result", "msg", "data"} replies the app parses. It
 * keeps accounts (e-mail and social), sessions, device registrations, password-reset requests,
 * profiles with their photos, each user's bills and documents with the uploaded files, and the
 * enquiries, partner requests and recommendations sent to it. Specialities and wellness tips
 * come from stubs/data.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendService implements StandInServers.Service {

	private static final String UPLOADS = "/webservices/uploads/";
	private static final int TIPS_PER_PAGE = 10;
	private static final String[] PROFILE_FIELDS = { "name", "gender", "date_of_birth", "country", "height",
			"height_unit", "weight", "weight_unit", "blood_group", "additional_note", "contact", "email" };

	private static final class Account {
		String userId, email, password, authToken, socialId, accountType;
		final JSONObject profile = new JSONObject();
	}

	private final List<Account> mAccounts = new ArrayList<Account>();
	private final List<JSONObject> mDocuments = new ArrayList<JSONObject>();
	private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
	private final Map<String, List<JSONObject>> mReceived = new HashMap<String, List<JSONObject>>();

	/** What was received on a path (the part after /webservices/), in order. */
	public synchronized List<JSONObject> received(String script) {
		List<JSONObject> list = mReceived.get(script);
		return list != null ? new ArrayList<JSONObject>(list) : new ArrayList<JSONObject>();
	}

	/** A file uploaded with a profile, a document or an enquiry, by the name in its URL. */
	public synchronized byte[] upload(String url) {
		return mUploads.get(url.substring(url.lastIndexOf('/') + 1));
	}

	@Override
	public synchronized String answer(StandInServers.Request request) throws Exception {
		if (request.path.startsWith(UPLOADS)) {
			request.replyBytes = mUploads.get(request.path.substring(UPLOADS.length()));
			request.replyType = "image/jpeg";
			return null;
		}
		String script = request.path.substring("/webservices/".length());
		JSONObject in = request.json();
		if (!mReceived.containsKey(script))
			mReceived.put(script, new ArrayList<JSONObject>());
		mReceived.get(script).add(in);
		if (request.files.containsKey("image1"))
			in.put("image1", keepUpload(request, request.files.get("image1")));

		switch (script) {
			case "sign-up.php":
				return signUp(in).toString();
			case "login.php":
				return login(in).toString();
			case "social_singup_and_login.php":
				return socialLogin(in).toString();
			case "forgot_password.php":
				return reply(accountByEmail(in.optString("email")) != null,
						"Your password has been sent to your email").toString();
			case "register_device.php":
				return reply(!in.optString("unique_id").isEmpty(), "Device registered").toString();
			case "logout.php":
				return logout(in).toString();
			case "save_profile.php":
				return saveProfile(in).toString();
			case "get_documents_and_bills.php":
				return documents(in).toString();
			case "save_document_or_bill.php":
				return saveDocument(in).toString();
			case "delete_document_or_bill.php":
				return deleteDocument(in).toString();
			case "specialities_and_category.php":
				return reply(true, "").put("data", new JSONArray(StandInServers.readData("specialities.json")))
						.toString();
			case "wellness/getAllWellnessTips.php":
				return tips(in.optInt("page", 1)).toString();
			case "internationalpatient_or_domesticpatient.php":
				return required(in, "Thank you. Our team will contact you shortly.", "name", "email", "contact",
						"address", "query", "type").toString();
			case "partner-with-us.php":
				return required(in, "Thank you for your interest. We will get in touch.", "name", "email",
						"speciality", "hospital", "contact", "city").toString();
			case "recommend-us.php":
				return required(in, "Thank you for recommending us.", "email", "friend_email").toString();
			case "recommend-a-doc.php":
				return required(in, "Thank you for recommending your doctor.", "name", "docname", "docemail",
						"docnumber", "speciality", "hospital", "city").toString();
			default:
				return null;
		}
	}

	private static JSONObject reply(boolean result, String msg) throws Exception {
		return new JSONObject().put("result", result).put("msg", msg);
	}

	/**
	 * Accepts a submission that has every required field and, when given, a contact number of 10 to
	 * 15 digits; the message names what is wrong.
	 */
	private static JSONObject required(JSONObject in, String thanks, String... names) throws Exception {
		for (String name : names) {
			if (in.optString(name).trim().isEmpty())
				return reply(false, "Please provide " + name.replace('_', ' ') + ".");
		}
		if (!in.optString("contact").isEmpty() && !in.optString("contact").matches("\\+?[0-9]{10,15}"))
			return reply(false, "Please provide a valid contact number.");
		return reply(true, thanks);
	}

	private String keepUpload(StandInServers.Request request, byte[] file) {
		String name = UUID.randomUUID().toString() + ".jpg";
		mUploads.put(name, file);
		return "https://" + (request.host.isEmpty() ? "backend.example" : request.host) + UPLOADS + name;
	}

	private Account accountByEmail(String email) {
		for (Account account : mAccounts) {
			if (account.email != null && account.email.equalsIgnoreCase(email.trim()))
				return account;
		}
		return null;
	}

	private Account signedIn(JSONObject in) {
		for (Account account : mAccounts) {
			if (account.userId.equals(in.optString("user_id")) && account.authToken != null
					&& account.authToken.equals(in.optString("auth_token")))
				return account;
		}
		return null;
	}

	private Account newAccount() {
		Account account = new Account();
		account.userId = String.valueOf(mAccounts.size() + 1);
		mAccounts.add(account);
		return account;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The reply of a successful sign-in: a new session and the account's profile. */
	private JSONObject session(Account account) throws Exception {
		account.authToken = newToken();
		JSONObject data = new JSONObject(account.profile.toString());
		data.put("auth_token", account.authToken).put("user_id", account.userId);
		if (account.email != null)
			data.put("email", account.email);
		return reply(true, "Welcome").put("data", data);
	}

	private JSONObject signUp(JSONObject in) throws Exception {
		String email = in.optString("email").trim();
		if (email.isEmpty() || in.optString("password").length() < 6)
			return reply(false, "Please provide an email and a password of at least 6 characters.");
		if (accountByEmail(email) != null)
			return reply(false, "An account already exists with this email.");
		Account account = newAccount();
		account.email = email;
		account.password = in.optString("password");
		return session(account);
	}

	private JSONObject login(JSONObject in) throws Exception {
		Account account = accountByEmail(in.optString("email"));
		if (account == null || account.password == null)
			return reply(false, "No account exists with this email.");
		if (!account.password.equals(in.optString("password")))
			return reply(false, "The password is wrong.");
		return session(account);
	}

	/** Finds or creates the one account of a social network's user. */
	private JSONObject socialLogin(JSONObject in) throws Exception {
		String type = in.optString("account_type"), id = in.optString("social_networking_id");
		if (type.isEmpty() || id.isEmpty())
			return reply(false, "Social sign-in needs the network and the user's id.");
		Account account = null;
		for (Account known : mAccounts) {
			if (type.equals(known.accountType) && id.equals(known.socialId))
				account = known;
		}
		if (account == null) {
			account = newAccount();
			account.accountType = type;
			account.socialId = id;
			account.profile.put("name", in.optString("name")).put("profile_pic", in.optString("profile_pic"));
		}
		return session(account);
	}

	private JSONObject logout(JSONObject in) throws Exception {
		for (Account account : mAccounts) {
			if (account.userId.equals(in.optString("user_id"))) {
				account.authToken = null;
				return reply(true, "Logged out");
			}
		}
		return reply(false, "Unknown user");
	}

	private JSONObject saveProfile(JSONObject in) throws Exception {
		Account account = signedIn(in);
		if (account == null)
			return reply(false, "Please sign in again.");
		for (String field : PROFILE_FIELDS) {
			if (in.has(field))
				account.profile.put(field, in.getString(field));
		}
		if (in.has("email"))
			account.email = in.getString("email");
		if (in.has("image1"))
			account.profile.put("profile_pic", in.getString("image1"));
		JSONObject data = new JSONObject(account.profile.toString()).put("user_id", account.userId)
				.put("auth_token", account.authToken);
		if (account.email != null)
			data.put("email", account.email);
		return reply(true, "Profile saved").put("data", data);
	}

	private JSONObject documents(JSONObject in) throws Exception {
		Account account = signedIn(in);
		if (account == null)
			return reply(false, "Please sign in again.");
		JSONArray bills = new JSONArray(), documents = new JSONArray();
		for (JSONObject doc : mDocuments) {
			if (doc.getString("owner").equals(account.userId)) {
				JSONObject shown = new JSONObject().put("document_id", doc.get("document_id"))
						.put("name", doc.get("name")).put("created_on", doc.get("created_on")).put("url", doc.get("url"));
				(doc.getString("type").equals("bill") ? bills : documents).put(shown);
			}
		}
		return reply(true, "").put("data", new JSONObject().put("bills", bills).put("documents", documents));
	}

	private JSONObject saveDocument(JSONObject in) throws Exception {
		Account account = signedIn(in);
		if (account == null)
			return reply(false, "Please sign in again.");
		String type = in.optString("type");
		if (!type.equals("bill") && !type.equals("document") || in.optString("name").trim().isEmpty()
				|| !in.has("image1"))
			return reply(false, "A bill or document needs a name and a file.");
		mDocuments.add(new JSONObject().put("document_id", String.valueOf(mDocuments.size() + 1))
				.put("owner", account.userId).put("type", type).put("name", in.getString("name"))
				.put("created_on", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))
				.put("url", in.getString("image1")));
		return reply(true, "Uploaded");
	}

	/** Deletes one of the signed-in user's documents, by its id and type. */
	private JSONObject deleteDocument(JSONObject in) throws Exception {
		Account account = signedIn(in);
		if (account == null)
			return reply(false, "Please sign in again.");
		for (int i = 0; i < mDocuments.size(); i++) {
			JSONObject doc = mDocuments.get(i);
			if (doc.getString("owner").equals(account.userId) && doc.getString("type").equals(in.optString("type"))
					&& doc.getString("document_id").equals(in.optString("document_id"))) {
				mDocuments.remove(i);
				return reply(true, "Deleted");
			}
		}
		return reply(false, "No such document.");
	}

	private JSONObject tips(int page) throws Exception {
		JSONArray all = new JSONArray(StandInServers.readData("wellness-tips.json"));
		JSONArray shown = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * TIPS_PER_PAGE; i < all.length() && shown.length() < TIPS_PER_PAGE; i++)
			shown.put(all.get(i));
		return reply(true, "").put("data", shown);
	}
}
