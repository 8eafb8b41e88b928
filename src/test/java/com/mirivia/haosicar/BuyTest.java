/*
 * Drives the raw-material list, the showcase list and the product details screen, reached through
 * the home tab's entries and grid. It checks what each screen shows against the seeded backend and
 * what reaches the cart. Cart contents are read straight from the ShopCarDbHelper table, so a
 * click on a get button is checked both on the screen's badge and in the stored count. Category
 * groups and product rows are filled by backend calls that answer later, so the helpers wait for
 * them before asserting.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirivia.haosicar.activity.buy.CpjsActivity;
import com.mirivia.haosicar.activity.buy.ProductDetailsActivity;
import com.mirivia.haosicar.activity.buy.YlcgActivity;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.pullrefresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Raw-material purchase, showcase, product details. */
public class BuyTest extends AppTestBase {

	@Test
	public void rawMaterialsPreselectTheTjCodeCategoryAndAddToTheCart() {
		MainActivity main = HomeTest.home();
		YlcgActivity y = start(YlcgActivity.class, HomeTest.entry(main, R.id.toTjyl));
		RadioGroup rg = categories(y);
		assertEquals("肉类原料", text(rg.getChildAt(0)));
		// Opened with the entry's tjCode, the screen checks the second of the two categories
		// instead of the first.
		assertTrue(((CompoundButton) rg.getChildAt(1)).isChecked());
		ListView list = y.findViewById(R.id.layout_listView);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("秘制酱汁|¥8.80", text(row.findViewById(R.id.name)) + "|" + text(row.findViewById(R.id.price)));
		row.findViewById(R.id.get).performClick();
		// Badge and table agree here: one kind of product holding one unit.
		assertEquals("1", text(y.findViewById(R.id.cartNum)));
		assertEquals(1, inCart("104"));
		// Clicking the first category reloads the list with that category's products.
		rg.getChildAt(0).performClick();
		assertEquals("黑椒牛排", text(list.getAdapter().getView(0, null, list).findViewById(R.id.name)));

		YlcgActivity all = start(YlcgActivity.class, HomeTest.entry(main, R.id.toYlcgLayout));
		assertTrue(((CompoundButton) categories(all).getChildAt(0)).isChecked());
		// The badge is built from the stored cart, so a second screen shows the item added on the
		// first.
		assertEquals("1", text(all.findViewById(R.id.cartNum)));
	}

	@Test
	public void showcasePreselectsTheZxCodeCategoryAndOpensAProduct() {
		MainActivity main = HomeTest.home();
		CpjsActivity c = start(CpjsActivity.class, HomeTest.entry(main, R.id.toZxcp));
		RadioGroup rg = categories(c);
		assertEquals("招牌套餐", text(rg.getChildAt(0)));
		// zxCode preselects the second category, just as tjCode does for raw materials.
		assertTrue(((CompoundButton) rg.getChildAt(1)).isChecked());
		ListView list = c.findViewById(R.id.layout_listView);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("孜然鸡块|香辣下饭", text(row.findViewById(R.id.name)) + "|" + text(row.findViewById(R.id.desc)));
		row.performClick();
		Intent i = nextStarted(c);
		assertEquals(ProductDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("204", i.getStringExtra("productId"));

		CpjsActivity all = start(CpjsActivity.class, HomeTest.entry(main, R.id.toCpjsLayout));
		assertTrue(((CompoundButton) categories(all).getChildAt(0)).isChecked());
	}

	@Test
	public void productDetailsShowPurchasesThatGoToTheCartAndTheHotlineDials() {
		MainActivity main = HomeTest.home();
		GridView g2 = ((PullToRefreshBase<GridView>) main.findViewById(R.id.mPullGridView2)).getRefreshableView();
		g2.getAdapter().getView(0, null, g2).performClick();
		ProductDetailsActivity p = start(ProductDetailsActivity.class, nextStarted(main));
		ViewGroup purchases = p.findViewById(R.id.allLayout);
		// The purchase rows are added only after the details call answers, so the test waits for
		// both rows before reading any of them.
		waitFor(() -> purchases.getChildCount() == 2);
		assertEquals("黑椒牛排饭", text(p.findViewById(R.id.name)));
		assertEquals("餐车销量第一", text(p.findViewById(R.id.desc)));
		assertEquals(View.GONE, p.findViewById(R.id.error_layout).getVisibility());
		View second = purchases.getChildAt(1);
		assertEquals("秘制酱汁|8.80", text(second.findViewById(R.id.name)) + "|" + text(second.findViewById(R.id.price)));
		second.findViewById(R.id.get).performClick();
		second.findViewById(R.id.get).performClick();
		// Two clicks on the same product leave the badge at 1 but the stored count at 2. The badge
		// tracks kinds of product, not units.
		assertEquals("1", text(p.findViewById(R.id.cartNum)));
		assertEquals(2, inCart("104"));

		click(p, R.id.hot_tel);
		// The hotline button opens a dialog. Each of its two number buttons sends an ACTION_DIAL
		// intent, which dialled reads, and cancel closes the dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.sj_tel).performClick();
		assertEquals("tel:13600000009", dialled(p));
		d.findViewById(R.id.kf_tel).performClick();
		assertEquals("tel:4008001001", dialled(p));
		d.findViewById(R.id.cancel).performClick();
		assertFalse(d.isShowing());
	}

	private static RadioGroup categories(Activity a) {
		RadioGroup rg = a.findViewById(R.id.rg_switch);
		// Categories arrive from the backend after the screen starts; the seed provides two.
		waitFor(() -> rg.getChildCount() == 2);
		return rg;
	}

	private static String dialled(Activity a) {
		Intent i = nextStarted(a);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		return i.getDataString();
	}

	private static int inCart(String id) {
		ShopCarDbHelper db = new ShopCarDbHelper(MyApplication.getContext());
		Cursor c = db.select(id);
		// Column 3 holds the unit count as text, and a product with no row counts as 0.
		int n = c.moveToFirst() ? Integer.parseInt(c.getString(3)) : 0;
		c.close();
		db.close();
		return n;
	}

	private static String text(View v) {
		// Trimmed, so whitespace around the shown text is ignored.
		return ((TextView) v).getText().toString().trim();
	}
}
