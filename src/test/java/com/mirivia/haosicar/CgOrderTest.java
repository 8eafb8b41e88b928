/*
 * Checks the purchase order list reached from the third tab. It first checks the first page's
 * rows, with status, contact, address, order lines and totals. It then checks the remaining page,
 * loaded by scrolling. Finally it checks that scrolling past the end loads nothing more and shows
 * no toast.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirivia.haosicar.activity.order.CgOrderActivity;
import com.mirivia.haosicar.pullrefresh.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;

/** Purchase orders. */
public class CgOrderTest extends AppTestBase {

	static void toTheEnd(ListView lv) {
		// Scrolls 300 px at a time, at most 30 times, until the last adapter item is visible.
		// waitFor(() -> true) runs one 10 ms looper turn, so the scroll is laid out and any load
		// it triggers gets posted.
		for (int i = 0; i < 30 && lv.getLastVisiblePosition() < lv.getAdapter().getCount() - 1; i++) {
			lv.scrollListBy(300);
			waitFor(() -> true);
		}
	}

	@Test
	public void statusLinesTotalsPagedToTheEnd() {
		MainActivity main = signInTruckPartner();
		click(main, R.id.layout3);
		waitFor(() -> main.findViewById(R.id.toCgOrder) != null);
		click(main, R.id.toCgOrder);
		CgOrderActivity a = start(CgOrderActivity.class, nextStarted(main));
		PullToRefreshListView pull = a.findViewById(R.id.listView);
		ListView lv = pull.getRefreshableView();
		// Runs 200 ms of the main looper first, so posts delayed from the screen's start have run
		// before polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> lv.getAdapter().getCount() == 6);
		assertTrue(pull.hasMoreData());
		View r = lv.getAdapter().getView(0, null, lv);
		assertEquals("采购状态：未付款", text(r, R.id.status));
		assertEquals("张三", text(r, R.id.contact_name));
		assertEquals("广东省深圳市南山区科技园南路18号", text(r, R.id.address));
		ViewGroup lines = r.findViewById(R.id.p_all_layout);
		assertEquals(2, lines.getChildCount());
		assertEquals("奥尔良鸡腿", text(lines.getChildAt(0), R.id.product_name));
		assertEquals("2份", text(lines.getChildAt(0), R.id.item_num));
		assertEquals("¥25.00", text(lines.getChildAt(0), R.id.item_price));
		assertEquals("10.00", text(r, R.id.mailFee));
		assertEquals("¥41.50", text(r, R.id.realPrice));

		toTheEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 9);
		String[] status = { "采购状态：未付款", "采购状态：已付款，等待配送", "采购状态：配送中", "订单状态：已取消", "订单状态：失效",
				"采购状态：订单完成", "采购状态：订单完成", "采购状态：订单完成" };
		// Only the first eight items are checked for status, out of the 9 adapter items counted.
		for (int i = 0; i < 8; i++) {
			assertEquals(status[i], text(lv.getAdapter().getView(i, null, lv), R.id.status));
		}
		assertFalse(pull.hasMoreData());
		toTheEnd(lv);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(9, lv.getAdapter().getCount());
		// No android Toast was shown at any point, including on the scroll past the end.
		assertNull(toast());
	}
}
