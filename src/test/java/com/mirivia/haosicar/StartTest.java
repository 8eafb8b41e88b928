package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mirivia.haosicar.activity.user.LoginActivity;


import org.junit.Test;

/** Job 1: start and update check. */
public class StartTest extends AppTestBase {

	@Test
	public void noUpdateAndNoSavedUserOpensLogin() {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		Intent next = nextStarted(welcome);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
