/*
 * Boots the app as a launcher would and prints the visible texts of each screen it reaches. The
 * launcher activity named in the manifest is started first. The activity it starts by itself is
 * then awaited through nextStarted and started in turn. When the haosicar.user property is set,
 * the test signs in on that second screen and prints the screen the login click opens.
 */
package com.mirivia.haosicar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/**
 * The start command (README): `mvn -B -q test -Dtest=AppStart`. Starts the backend replacement,
 * lets Robolectric start the application and the launcher activity from the manifest, and prints
 * the screen reached; with -Dhaosicar.user and -Dhaosicar.password it signs in there.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent names the activity class in its component, and start
		// needs the class itself.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		print(screen);
		screen = open(nextStarted(screen));
		print(screen);
		String user = System.getProperty("haosicar.user");
		if (user != null) {
			type(screen, R.id.username, user);
			type(screen, R.id.password, System.getProperty("haosicar.password", ""));
			click(screen, R.id.login);
			Activity home = open(nextStarted(screen));
			// Waits, for at most the 10 s of waitFor, until the home screen's error layout is gone
			// before printing it.
			waitFor(() -> home.findViewById(R.id.error_layout).getVisibility() == View.GONE);
			print(home);
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static void print(Activity screen) {
		StringBuilder sb = new StringBuilder("== " + screen.getClass().getSimpleName() + "\n");
		texts(screen.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE is skipped along with its whole
	 * subtree. Any TextView subclass with text is printed on its own indented line.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
