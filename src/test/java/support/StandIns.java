package support;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServers;

/**
 * Test helpers: the stand-in servers, waiting for replies while the main looper runs, and a
 * fresh referral SDK for each simulated device (its state is static and outlives a test).
 */
public final class StandIns {

	public static void start() throws Exception {
		StandInServers.start();
	}

	/** Posts a JSON body to a stand-in, as another device would; the reply. */
	public static JSONObject post(String url, JSONObject body) throws Exception {
		// Goes straight to the server, so none of the app's code or state is involved.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// getInputStream() sends the request and throws IOException on an HTTP error status.
		String reply = new String(connection.getInputStream().readAllBytes(), "UTF-8");
		connection.disconnect();
		return new JSONObject(reply);
	}

	/** Creates an account on the backend; its user id. */
	public static String signUp(String email, String password) throws Exception {
		// Throws JSONException when the reply has no data, for example when the email is already
		// taken.
		return post("https://api-backend.example/webservices/sign-up.php",
				new JSONObject().put("email", email).put("password", password).put("device_token", ""))
				.getJSONObject("data").getString("user_id");
	}

	/** The next screen the app started, or null. */
	public static Intent nextScreen() {
		// Each call removes the intent it returns, so a second call gives the next one or null.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the app starts this screen of its own, passing over other apps' screens. */
	public static void waitForScreen(String shortClassName) throws Exception {
		waitFor(shortClassName, () -> {
			// Drains the queue: intents that do not match are consumed and lost to later checks.
			for (Intent next = nextScreen(); next != null; next = nextScreen()) {
				// A null component is an implicit intent meant for another app.
				if (next.getComponent() != null && next.getComponent().getShortClassName().equals(shortClassName))
					return true;
			}
			return false;
		});
	}

	/** Opens the next screen the app started, as the device would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openNextScreen() throws Exception {
		Intent intent = nextScreen();
		if (intent == null)
			throw new AssertionError("no screen was started");
		// The intent must name a component; an implicit one throws here.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types text into a form's field. */
	public static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Chooses an entry of a form's spinner and lets its listener run. */
	public static void select(View form, int id, int position) {
		((Spinner) form.findViewById(id)).setSelection(position);
		// Spinner selection callbacks are posted, so the looper must run before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	/** The message of the dialog shown last. */
	public static String lastDialogMessage() {
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog was shown. A dialog without a message gives the string "null".
		return dialog == null ? null
				: String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}

	/** Waits until the dialog shown last has this message. */
	public static void waitForDialog(String message) throws Exception {
		waitFor("dialog \"" + message + "\"", () -> message.equals(lastDialogMessage()));
	}

	/** Lets time pass on the main looper, running what falls due. */
	public static void idleFor(long millis) {
		// Advances the looper's clock without sleeping, running delayed tasks that fall due.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline uses the real clock, because replies come from other threads in real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper runs before each check, so callbacks posted by background threads have
			// run.
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// A short real pause gives network threads time to make progress.
			Thread.sleep(20);
		}
	}

	/** Lets queued work and replies run for a while, for checks that something did not happen. */
	public static void settle() throws Exception {
		// 25 rounds of 20 ms, about half a second of real time.
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Holds the SDK's requests back until the returned task runs. */
	public static Runnable holdSdkRequests() throws Exception {
		final CountDownLatch latch = new CountDownLatch(1);
		// The task blocks a queue thread until the latch opens. If the queue runs one task at a
		// time, every later SDK request waits behind it.
		sdkQueue().submit(() -> {
			latch.await();
			return null;
		});
		return latch::countDown;
	}

	private static ExecutorService sdkQueue() throws Exception {
		// Read through reflection, so a rename of this class or field fails here with an
		// exception.
		Field queue = Class.forName("com.cyveria.android.ApiRequests").getDeclaredField("requestQueue");
		queue.setAccessible(true);
		return (ExecutorService) queue.get(null);
	}

	/**
	 * Lets the SDK finish what it was doing, then forgets its in-memory state, as on a new device;
	 * the caller clears its preferences.
	 */
	public static void resetSdk() throws Exception {
		String p = "com.cyveria.android.";
		for (int i = 0; i < 20; i++) {
			// get() waits until the queue reaches this empty task. The loop makes at most 20
			// passes and stops once the main looper is idle, never before the third pass, since a
			// reply can post more work.
			sdkQueue().submit(() -> null).get();
			Thread.sleep(20);
			if (Shadows.shadowOf(Looper.getMainLooper()).isIdle() && i > 1)
				break;
			ShadowLooper.idleMainLooper();
		}
		// Field names must match exactly, or NoSuchFieldException is thrown.
		nullStatics(p + "SessionState", "deviceToken", "appKey", "installReferrer", "sessionId", "promoCode",
				"couponCode", "referrerDetails", "currentCampaign", "source", "medium", "campaign", "content",
				"term", "rewardName", "rewardDescription", "campaignJson");
		nullStatics(p + "CampaignLauncher", "currentContext", "currentActivity", "preferences", "appKey",
				"pendingGrowthHack", "pendingCampaignKey", "campaignReadyListener", "pendingReadyListener");
		nullStatics(p + "CyveriaAPI", "campaignListner_Popup", "campaignListner_Banner", "userEarningsListner",
				"conversionEventListner", "growthHackReadyListner", "customLinkListner", "rewardedDetailsListner",
				"referrerRewardListner", "referrerDetailsListner", "friendRewardListner", "rewardClaimedListner",
				"CampaignTermsListner", "userCouponsListener", "userRewardDetailsListener",
				"userInstanceListener", "ReferrerImage");
		// Flags are reset to false, because setting null on a primitive field throws
		// IllegalArgumentException.
		setStatic(p + "CyveriaAPI", "signUpRewardPending", false);
		setStatic(p + "ResponseParser", "loaded", false);
		setStatic("com.cyveria.wom.SocialShareHelper", "installRewardClaimed", false);
	}

	private static void nullStatics(String className, String... names) throws Exception {
		for (String name : names)
			setStatic(className, name, null);
	}

	private static void setStatic(String className, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared in that class itself, not inherited ones.
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
