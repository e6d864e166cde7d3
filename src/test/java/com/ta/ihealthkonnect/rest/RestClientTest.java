/*
 * Checks when RestClient starts a request, using a RestRequest subclass that records the start
 * callback and every answer. One test sends from an application context, from a finished activity
 * and from a running one. The other holds the HTTP client's worker thread so that stopping an
 * activity's requests happens before its form post can run, then expects no answer.
 */
package com.ta.ihealthkonnect.rest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	/**
	 * Sets started when the client calls requestExecutionStarted, and adds both success and
	 * failure texts to the same answers list.
	 */
	private static class Probe extends RestRequest {
		boolean started;
		final List<String> answers = new ArrayList<String>();

		/**
		 * The default probe carries the login parameters; the second constructor takes any
		 * parameters.
		 */
		Probe(Context context) {
			super(context, "https://backend.example/webservices/login.php",
					RestParamsHelper.getLoginParams("a@b.com", "secret", ""));
		}

		/** A form post. */
		Probe(Context context, RequestParams params) {
			super(context, "https://backend.example/webservices/forgot_password.php", params);
		}

		@Override
		public void requestExecutionStarted() {
			started = true;
		}

		@Override
		public void onResponse(String response) {
			answers.add(response);
		}

		@Override
		public void onFailureResponse(String failureResponse) {
			answers.add(failureResponse);
		}
	}

	@Test
	public void aRequestIsSentOnlyFromARunningActivity() {
		// The application context is not an activity, so the test expects the request never to
		// start.
		Probe fromApp = new Probe(RuntimeEnvironment.getApplication());
		RestClient.execute(fromApp);
		assertFalse(fromApp.started);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A finished activity counts as not running; the request it makes must not start either.
		activity.finish();
		Probe fromFinished = new Probe(activity);
		RestClient.execute(fromFinished);
		assertFalse(fromFinished.started);

		Probe fromActivity = new Probe(Robolectric.buildActivity(Activity.class).setup().get());
		RestClient.execute(fromActivity);
		assertTrue(fromActivity.started);
	}

	@Test
	public void stoppingAnActivitysRequestsCancelsItsFormPost() throws Exception {
		StandIns.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Probe post = new Probe(activity, new RequestParams("email", "a@b.com"));
		// The client cancels on a thread of its own, so the post waits until that has run.
		CountDownLatch held = new CountDownLatch(1);
		ExecutorService pool = Executors.newSingleThreadExecutor();
		// The only worker thread is taken by a task blocked on the latch, so the post queues
		// behind it until countDown.
		pool.submit(() -> {
			held.await();
			return null;
		});
		ExecutorService before = RestClient.sHttpClient.getThreadPool();
		// sHttpClient is static, so the original pool is swapped back in finally for the tests
		// that follow.
		RestClient.sHttpClient.setThreadPool(pool);
		try {
			RestClient.execute(post);
			RestClient.StopPendingRequests(activity);
			// The first settle lets StopPendingRequests take effect while the post is still held;
			// after the latch is released, two more settles give any reply time to reach the main
			// looper.
			StandIns.settle();
			held.countDown();
			StandIns.settle();
			StandIns.settle();
		} finally {
			RestClient.sHttpClient.setThreadPool(before);
			pool.shutdown();
		}
		assertTrue("the screen is gone; nothing answers it", post.answers.isEmpty());
	}
}
