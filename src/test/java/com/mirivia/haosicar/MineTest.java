/*
 * Tests the profile tab: after sign-in the third tab is opened and its balance awaited, then the
 * identity labels are checked and each entry row is clicked to confirm which activity it starts
 * and with what extras. Logout is checked last, because it ends the main screen, removes the saved
 * user id from shared config and deletes the stored user row.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.mirivia.haosicar.activity.address.AddressList;
import com.mirivia.haosicar.activity.order.CgOrderActivity;
import com.mirivia.haosicar.activity.user.LoginActivity;
import com.mirivia.haosicar.activity.user.ModifyLoginPwd;
import com.mirivia.haosicar.activity.user.YongJinDetail;
import com.mirivia.haosicar.entity.db.CurrentUserDbHelper;
import com.mirivia.haosicar.util.SharedConfig;

import org.junit.Test;

/** The mine tab. */
public class MineTest extends AppTestBase {

	/**
	 * Signs in, switches to the third tab, and waits until the balance view exists and shows
	 * exactly the expected text, so callers only continue once the tab's data has arrived, not
	 * merely once the view is inflated.
	 */
	static MainActivity mine(String user, String pwd, String balance) {
		MainActivity main = signIn(user, pwd);
		click(main, R.id.layout3);
		waitFor(() -> main.findViewById(R.id.yongjin) != null && balance.equals(text(main, R.id.yongjin)));
		return main;
	}

	/**
	 * Clicks the row, takes the intent it started and checks its target class; the intent is
	 * returned so callers can also check its extras.
	 */
	static Intent open(MainActivity main, int id, Class<?> cls) {
		click(main, id);
		Intent i = nextStarted(main);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Counts the rows that CurrentUserDbHelper returns for "1"; try-with-resources closes the
	 * cursor even when the count fails.
	 */
	static int saved(MainActivity main) {
		try (Cursor c = new CurrentUserDbHelper(main).select("1")) {
			return c.getCount();
		}
	}

	@Test
	public void truckPartnerEntriesAndLogout() {
		MainActivity main = mine("13800000001", "123456", "¥195.75");
		assertEquals("创业合伙人", text(main, R.id.name));
		assertEquals("餐车编号:HS1001", text(main, R.id.code));
		open(main, R.id.toModifyPwd, ModifyLoginPwd.class);
		open(main, R.id.toAddressList, AddressList.class);
		open(main, R.id.toCgOrder, CgOrderActivity.class);
		// The balance extra carries the bare amount: "¥195.75" is shown, and "195.75" is passed
		// on.
		assertEquals("195.75", open(main, R.id.yongjinDetail, YongJinDetail.class).getStringExtra("yongjin"));
		Intent web = open(main, R.id.toGywm, WebDialogActivity.class);
		assertEquals("关于我们", web.getStringExtra("title"));
		assertEquals("http://203.0.113.10/home/App/H5/aboutUs", web.getStringExtra("urlpath"));
		// One stored user row before logout and none after, matching the cleared db_userId.
		assertEquals(1, saved(main));
		open(main, R.id.logout, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertNull(new SharedConfig(main).GetConfig().getString("db_userId", null));
		assertEquals(0, saved(main));
	}

	@Test
	public void cityPartnerIdentity() {
		// A zero balance is still formatted with two decimals, "¥0.00".
		MainActivity main = mine("13900000002", "654321", "¥0.00");
		assertEquals("城市合伙人", text(main, R.id.name));
		assertEquals("城市编号:SZ0755", text(main, R.id.code));
	}
}
