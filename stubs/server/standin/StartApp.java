/*
 * Stand-in device: starts the stand-in servers, then launches the app's Splash in Robolectric
 * (the app's host) as a launcher would, lets its delay pass, opens the screen it starts and
 * reports that screen. Run by the README's start command: mvn -q test -Dtest=StartApp
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ta.ihealthkonnect.Splash;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServers.start();
		Robolectric.buildActivity(Splash.class).setup();
		System.out.println("Started: Splash");
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("Splash opened no screen");
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
	}
}
