/*
 * Tests the welcome screen: where it navigates and the update dialog it may show first. The test
 * backend sets the latest version and whether it is forced; shared config remembers a declined
 * optional update. Navigation happens after a delay, so next idles the looper while polling.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.mirivia.haosicar.activity.user.LoginActivity;
import com.mirivia.haosicar.util.SharedConfig;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Start and update check. */
public class StartTest extends AppTestBase {

	/**
	 * With the backend stopped, the launcher entry still reaches login, and not sooner than 1500
	 * ms after start.
	 */
	@Test
	public void launcherWithNoBackendAnsweringOpensLoginAfterTheWait() {
		backend.stop();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		long t0 = SystemClock.uptimeMillis();
		WelcomeActivity welcome = start(WelcomeActivity.class, launch);
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(SystemClock.uptimeMillis() - t0 >= 1500);
	}

	@Test
	public void noUpdateAndNoSavedUserOpensLogin() {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), next(welcome));
	}

	/**
	 * A signed-in user is remembered, so a fresh start goes straight to the tabs.
	 */
	@Test
	public void savedUserOpensTheTabs() {
		signInTruckPartner();
		assertEquals(MainActivity.class.getName(), next(start(WelcomeActivity.class, new Intent())));
	}

	@Test
	public void mustUpdateOffersOnlyUpdateWhichDownloadsAndInstalls() {
		backend.setLatestVersion("2.0", true);
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		Dialog d = updateDialog();
		assertEquals("新版更新（更新了才能用）", text(d, R.id.title));
		assertEquals("更新", text(d, R.id.submit));
		assertEquals("退出", text(d, R.id.cancel));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		d.findViewById(R.id.submit).performClick();
		Intent install = nextStarted(welcome);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("haosicar.apk", apk.getName());
		assertEquals(4096, apk.length());
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndSaysSo() {
		backend.setLatestVersion("2.0", true);
		start(WelcomeActivity.class, new Intent());
		Dialog d = updateDialog();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend.stop();
		d.findViewById(R.id.submit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(() -> "下载新版本失败".equals(toast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void optionalUpdateCancelledIsRememberedForSevenDays() {
		backend.setLatestVersion("2.0", false);
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		Dialog d = updateDialog();
		assertEquals("新版更新", text(d, R.id.title));
		assertTrue(text(d, R.id.detail).contains("优化采购流程"));
		assertEquals("取消", text(d, R.id.cancel));
		long before = System.currentTimeMillis();
		d.findViewById(R.id.cancel).performClick();
		assertTrue(!d.isShowing());
		SharedPreferences sp = new SharedConfig(welcome).GetConfig();
		assertEquals("2.0", sp.getString("updateVersion", null));
		assertTrue(sp.getLong("updateShowTime", 0) >= before);
		assertEquals(LoginActivity.class.getName(), next(welcome));

		// A second start within the period shows no new dialog: the latest dialog is still the one
		// from before.
		assertEquals(LoginActivity.class.getName(), next(start(WelcomeActivity.class, new Intent())));
		assertEquals(d, ShadowDialog.getLatestDialog());

		// Moves the stored time back 8 days (691,200,000 ms), beyond the seven-day window, so the
		// dialog is offered again.
		sp.edit().putLong("updateShowTime", before - 8 * 24 * 3600 * 1000L).commit();
		start(WelcomeActivity.class, new Intent());
		waitFor(() -> ShadowDialog.getLatestDialog() != d);
		assertEquals("新版更新", text(ShadowDialog.getLatestDialog(), R.id.title));
	}

	/**
	 * Idles 100 ms per poll until the delayed start happens; the one-element array carries the
	 * intent out of the lambda.
	 */
	private static String next(WelcomeActivity welcome) {
		Intent[] n = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (n[0] = shadowOf(welcome).getNextStartedActivity()) != null;
		});
		return n[0].getComponent().getClassName();
	}

	/**
	 * Waits for a dialog that has a detail view, so the update dialog is told apart from other
	 * dialogs such as progress.
	 */
	private static Dialog updateDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.detail) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
