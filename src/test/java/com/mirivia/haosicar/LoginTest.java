/*
 * Checks the login screen. A right password starts the tabs, finishes the screen and stores the
 * user. Each new message dialog replaces the last one, and destroying the screen dismisses
 * whichever is open. A missing field or a wrong password keeps the user on the screen.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.mirivia.haosicar.activity.user.LoginActivity;
import com.mirivia.haosicar.util.SharedConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign in. */
public class LoginTest extends AppTestBase {

	@Test
	public void rightPasswordStoresTheUserAndOpensTheTabs() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "123456");
		click(login, R.id.login);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("1", new SharedConfig(login).GetConfig().getString("db_userId", null));
		// Once the in-memory session is cleared, the current user must still be found from what
		// sign-in stored.
		MyApplication.getSession().clear();
		assertEquals("HS1001", MyApplication.getCurrentUser().getCode());
	}

	@Test
	public void aNewToastClosesTheLastAndNoneOutlivesTheScreen() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		// Both fields are empty, so each click shows the common toast dialog.
		click(c.get(), R.id.login);
		Dialog first = ShadowDialog.getLatestDialog();
		click(c.get(), R.id.login);
		assertFalse(first.isShowing());
		Dialog second = ShadowDialog.getLatestDialog();
		c.destroy();
		assertFalse(second.isShowing());
	}

	@Test
	public void emptyFieldIsRefusedAndWrongPasswordShowsTheBackendError() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.username, "13800000001");
		click(login, R.id.login);
		assertEquals("请输入密码", commonToast());
		type(login, R.id.password, "000000");
		click(login, R.id.login);
		// The backend rejects the wrong password, and its answer arrives off the main thread as an
		// android Toast, so the toast is awaited.
		waitFor(() -> toast() != null);
		assertEquals("用户名或密码错误", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
