/*
 * Changes the password and checks both rejections and the effect on login. A mismatched repeat is
 * refused at once, before any server reply, while a wrong old password is refused only after the
 * server answers. After success the old password no longer signs in and the new one does.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mirivia.haosicar.activity.user.LoginActivity;
import com.mirivia.haosicar.activity.user.ModifyLoginPwd;

import org.junit.Test;

/** Change password. */
public class PasswordTest extends AppTestBase {

	/**
	 * Fills old, new and repeated password in that order, then submits.
	 */
	static void submit(ModifyLoginPwd a, String old, String pwd, String again) {
		type(a, R.id.old_pwd, old);
		type(a, R.id.new_pwd, pwd);
		type(a, R.id.re_new_pwd, again);
		click(a, R.id.submit);
	}

	@Test
	public void changePassword() {
		MainActivity main = signInTruckPartner();
		click(main, R.id.layout3);
		waitFor(() -> main.findViewById(R.id.toModifyPwd) != null);
		click(main, R.id.toModifyPwd);
		ModifyLoginPwd a = start(ModifyLoginPwd.class, nextStarted(main));
		submit(a, "123456", "abcdef", "abcdeg");
		// No wait is needed here because the mismatch is caught before any request is sent.
		assertEquals("两次输入的新密码不一致", commonToast());
		submit(a, "000000", "abcdef", "abcdef");
		waitFor(() -> "原密码错误".equals(toast()));
		submit(a, "123456", "abcdef", "abcdef");
		waitFor(() -> "密码修改成功".equals(toast()));
		assertTrue(a.isFinishing());

		// Logs in with the old password on a fresh login screen; the failure toast must appear and
		// no activity may start.
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "123456");
		click(login, R.id.login);
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		signIn("13800000001", "abcdef");
	}
}
