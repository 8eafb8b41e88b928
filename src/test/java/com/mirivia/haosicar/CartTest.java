/*
 * Checks the shopping cart screen against cart rows written straight into ShopCarDbHelper before
 * the screen opens. The helpers sign in and wait for the start fee, fill the table and open the
 * cart from the home tab. They also read rows back from the table and confirm the dialog the cart
 * shows before deleting. Totals are compared with the stored start fee of 50.00 and delivery fee
 * of 10.00.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.haosicar.activity.buy.OrderConfirm;
import com.mirivia.haosicar.activity.buy.ShoppingCartActivity;
import com.mirivia.haosicar.entity.Product;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.util.SharedConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The cart. */
public class CartTest extends AppTestBase {

	static MainActivity home(String user, String pwd) {
		MainActivity main = signIn(user, pwd);
		// The cart's shortfall and fee texts depend on startMailFee, which the home index stores
		// after it answers.
		waitFor(() -> new SharedConfig(main).GetConfig().getString("startMailFee", null) != null);
		return main;
	}

	static void put(Context c, String id, String name, String price, int n) {
		Product p = new Product();
		p.setId(id);
		p.setName(name);
		p.setPhoto("img/" + id + ".jpg");
		p.setPrice(price);
		ShopCarDbHelper db = new ShopCarDbHelper(c);
		for (int i = 0; i < n; i++) {
			// Each call adds one unit, so n calls leave a count of n.
			db.changeData(p, 1);
		}
		db.close();
	}

	static ShoppingCartActivity cart(MainActivity main) {
		click(main, R.id.gouwuche);
		return start(ShoppingCartActivity.class, nextStarted(main));
	}

	static String count(Context c, String id) {
		ShopCarDbHelper db = new ShopCarDbHelper(c);
		Cursor cur = db.select(id);
		// Returns null, not 0, when the product has no row; the delete checks rely on this.
		String n = cur.moveToFirst() ? cur.getString(3) : null;
		cur.close();
		db.close();
		return n;
	}

	static long kinds(Context c) {
		ShopCarDbHelper db = new ShopCarDbHelper(c);
		long n = db.getKindCount();
		db.close();
		return n;
	}

	static View row(ShoppingCartActivity a, int i) {
		ListView list = a.findViewById(R.id.layout_listView);
		// Robolectric lays out no ListView children on its own. populateItems creates them so
		// getChildAt returns a row.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	static String confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message is read before submit is clicked, because the click confirms the dialog and
		// runs its action.
		String msg = ((TextView) d.findViewById(R.id.msg)).getText().toString();
		d.findViewById(R.id.submit).performClick();
		return msg;
	}

	@Test
	public void linesPlusMinusAndTotalAgainstTheStartFee() {
		MainActivity main = home("13800000001", "123456");
		put(main, "101", "黑椒牛排", "38.00", 1);
		put(main, "104", "秘制酱汁", "8.80", 1);
		ShoppingCartActivity a = cart(main);
		assertEquals(2, ((ListView) a.findViewById(R.id.layout_listView)).getAdapter().getCount());
		View r = row(a, 1);
		assertEquals("秘制酱汁", text(r, R.id.productName));
		assertEquals("¥8.80", text(r, R.id.current_price));
		assertEquals("1", text(r, R.id.num));
		// 38.00 + 8.80 = 46.80, which is 3.20 below the 50.00 start fee, so submit shows the
		// shortfall and is not clickable.
		assertEquals("¥46.80", text(a, R.id.all_price));
		assertEquals("还差3.20元", text(a, R.id.submit).trim());
		assertFalse(a.findViewById(R.id.submit).isClickable());
		assertEquals("另需配送费10.00元", text(a, R.id.mail_fee));

		r.findViewById(R.id.add_btn).performClick();
		assertEquals("2", text(r, R.id.num));
		assertEquals("2", count(a, "104"));
		// A second unit at 8.80 gives 55.60, past the start fee. Submit then becomes the checkout
		// button and opens the order confirmation.
		assertEquals("¥55.60", text(a, R.id.all_price));
		assertEquals("去结算", text(a, R.id.submit).trim());
		click(a, R.id.submit);
		assertEquals(OrderConfirm.class.getName(), nextStarted(a).getComponent().getClassName());

		r.findViewById(R.id.cut_btn).performClick();
		assertEquals("1", count(a, "104"));
		assertEquals("还差3.20元", text(a, R.id.submit).trim());
		assertFalse(a.findViewById(R.id.submit).isClickable());
	}

	@Test
	public void minusAtOneAndLongPressDeleteAfterAskingAndClearEmpties() {
		MainActivity main = home("13800000001", "123456");
		put(main, "101", "黑椒牛排", "38.00", 2);
		put(main, "104", "秘制酱汁", "8.80", 1);
		put(main, "105", "孜然粉", "6.50", 3);
		ShoppingCartActivity a = cart(main);
		// Pressing minus at one unit asks first. Confirming removes the row instead of leaving a
		// count of 0.
		row(a, 1).findViewById(R.id.cut_btn).performClick();
		assertEquals("确定要删除商品吗?", confirm());
		assertNull(count(a, "104"));
		assertEquals("孜然粉", text(row(a, 1), R.id.productName));
		// What remains is 2 × 38.00 + 3 × 6.50 = 95.50.
		assertEquals("¥95.50", text(a, R.id.all_price));

		row(a, 0).performLongClick();
		assertEquals("确定要删除商品吗?", confirm());
		assertEquals(1, kinds(a));
		assertEquals("孜然粉", text(row(a, 0), R.id.productName));
		// Only 3 × 6.50 = 19.50 is left, which is 30.50 short of 50.00.
		assertEquals("还差30.50元", text(a, R.id.submit).trim());

		click(a, R.id.right_btn);
		assertEquals("确定要清空购物车吗?", confirm());
		assertEquals(0, kinds(a));
		assertEquals(0, ((ListView) a.findViewById(R.id.layout_listView)).getAdapter().getCount());
		assertEquals("你的购物车是空的，赶紧去选购商品吧", text(a, R.id.errorMsg));
		assertTrue(a.findViewById(R.id.error_layout).isShown());
		// With the cart emptied, the shortfall is the whole 50.00.
		assertEquals("还差50.00元", text(a, R.id.submit).trim());
	}
}
