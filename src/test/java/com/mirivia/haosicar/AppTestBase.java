package com.mirivia.haosicar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirivia.haosicar.activity.user.LoginActivity;
import com.mirivia.haosicar.backend.Backend;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh backend replacement from the seed, and the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		// Set before any activity is built, so the app talks to this test's backend and not to one
		// from an earlier test.
		System.setProperty("haosicar.server", backend.url());
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/**
	 * Runs the main looper, its clock going on 10 ms a turn (delayed posts), until the condition holds:
	 * the BO calls answer from their own threads.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// The wait is capped at 10 s of wall-clock time, however far the looper clock has moved.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is advanced before the first check, so posts that are already queued run
			// before the condition is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The real sleep gives backend threads time to answer; advancing only the looper
				// clock would not.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts an activity from the intent the app would send, as Android does. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, resume and makes the activity visible, so its views can be
		// found and clicked.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent of the next activity that a started from itself, waiting for it. */
	public static Intent nextStarted(Activity a) {
		// getNextStartedActivity removes the intent it returns, so the one seen inside the lambda
		// is kept in this array.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest BaseActivity.showCommonToast. */
	public static String commonToast() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return ((TextView) dialog.findViewById(R.id.toast_text)).getText().toString();
	}

	/** The text of the latest android Toast (ErrorCodeEnum's messages). */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Signs in through the login screen as a user would; returns the tabs that open. */
	public static MainActivity signIn(String username, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.username, username);
		type(login, R.id.password, password);
		click(login, R.id.login);
		Intent next = nextStarted(login);
		// The intent the login screen sent, with its extras, is the one handed to the tabs.
		return start(MainActivity.class, next);
	}

	public static MainActivity signInTruckPartner() {
		// These are seed credentials; tests that rely on the truck partner's data start here.
		return signIn("13800000001", "123456");
	}
}
