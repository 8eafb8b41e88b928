/*
 * Checks the bottom tabs and the exit gesture. Each tab layout swaps the fragment in fragmentRoot
 * and its icon, and the selected tab stops being clickable. The first back press only warns. The
 * second finishes and calls System.exit(0), which a temporary SecurityManager turns into an
 * exception so the test JVM keeps running.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.mirivia.haosicar.fragment.Fragment1;
import com.mirivia.haosicar.fragment.Fragment2;
import com.mirivia.haosicar.fragment.Fragment3;

import java.security.Permission;

import org.junit.Test;

/** The three tabs and back twice to exit. */
public class TabsTest extends AppTestBase {

	@Test
	public void tabsSwitchFragmentsAndBackTwiceExits() {
		MainActivity main = signInTruckPartner();
		assertTrue(shown(main) instanceof Fragment1);
		click(main, R.id.layout2);
		assertTrue(shown(main) instanceof Fragment2);
		assertEquals(R.drawable.main_tab2_pressed, img(main, R.id.main_image2));
		assertEquals(R.drawable.main_tab1, img(main, R.id.main_image1));
		// The current tab is not clickable, so tapping it again does nothing; the other tabs stay
		// clickable.
		assertFalse(main.findViewById(R.id.layout2).isClickable());
		assertTrue(main.findViewById(R.id.layout1).isClickable());
		click(main, R.id.layout3);
		assertTrue(shown(main) instanceof Fragment3);
		click(main, R.id.layout1);
		assertTrue(shown(main) instanceof Fragment1);

		main.onBackPressed();
		assertEquals("再按一次返回键退出", commonToast());
		assertFalse(main.isFinishing());
		// Allows every permission but refuses exit, so the exit status arrives as the exception
		// message; the previous manager is always restored.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkPermission(Permission p, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// The activity is finishing after the second back press as well as calling exit.
		assertTrue(main.isFinishing());
	}

	private static int img(MainActivity main, int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Runs pending looper work first, so a fragment transaction queued by the click is committed
	 * before the lookup.
	 */
	private static Fragment shown(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentRoot);
	}
}
