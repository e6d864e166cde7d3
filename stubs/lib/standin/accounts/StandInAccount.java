/*
 * Stand-in helper: the one account that the sign-in stand-ins (Facebook SDK, Google Play
 * services) sign in, read from stubs/data/social-accounts.json (the directory is the stubs.dir
 * system property, "stubs" by default).
 */
package standin.accounts;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public final class StandInAccount {

	/** The account's profile on one network: "facebook" or "google". */
	public static JSONObject profile(String network) {
		try {
			File file = new File(System.getProperty("stubs.dir", "stubs"), "data/social-accounts.json");
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			return new JSONObject(text).getJSONObject(network);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in account for " + network, e);
		}
	}
}
