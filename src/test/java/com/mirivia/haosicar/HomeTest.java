/*
 * Checks the home tab after a truck partner signs in. The index fills the banner, two product
 * grids, a recommended layout and the fee settings, and get buttons add to the cart. Pulling down
 * reloads the banner, and each entry sends its own intent. The banner pages automatically only
 * while this tab is shown. BuyTest also uses home and entry to reach the buy screens. Everything
 * waits for the index call, which answers off the main thread.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mirivia.haosicar.activity.buy.CpjsActivity;
import com.mirivia.haosicar.activity.buy.ProductDetailsActivity;
import com.mirivia.haosicar.activity.buy.ShoppingCartActivity;
import com.mirivia.haosicar.activity.buy.YlcgActivity;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.fragment.Fragment2;
import com.mirivia.haosicar.pullrefresh.PullToRefreshBase;
import com.mirivia.haosicar.util.SharedConfig;

import java.time.Duration;

import org.junit.Test;

/** The home tab. */
public class HomeTest extends AppTestBase {

	@Test
	public void indexFillsTheHomeAndGetAddsToTheCart() {
		MainActivity main = home();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.banner)).getAdapter().getCount());
		// The group holds as many children as the banner has pages.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.group)).getChildCount());
		GridView g1 = grid(main, R.id.mPullGridView1), g2 = grid(main, R.id.mPullGridView2);
		assertEquals(3, g1.getAdapter().getCount());
		View cell = g1.getAdapter().getView(2, null, g1);
		assertEquals("秘制酱汁", text(cell, R.id.name));
		assertEquals("¥8.80", text(cell, R.id.price));
		assertEquals(3, g2.getAdapter().getCount());
		assertEquals("脆皮烤肠", text(g2.getAdapter().getView(2, null, g2), R.id.name));
		ViewGroup tj = main.findViewById(R.id.tj_layout);
		assertEquals(2, tj.getChildCount());
		assertEquals("台湾烤肠", text(tj.getChildAt(0), R.id.name));
		assertEquals("¥6.50", text(tj.getChildAt(1), R.id.price));
		SharedPreferences sp = new SharedConfig(main).GetConfig();
		// The index stores the start fee and the delivery fee in the shared preferences, where the
		// cart reads them.
		assertEquals("50.00", sp.getString("startMailFee", null));
		assertEquals("10.00", sp.getString("mailFee", null));

		TextView cartNum = main.findViewById(R.id.cartNum);
		// The badge starts at 0 because the test's cart table is empty.
		assertEquals("0", cartNum.getText().toString());
		View get = tj.getChildAt(0).findViewById(R.id.get);
		get.performClick();
		assertEquals("1", cartNum.getText().toString());
		// After a click, a get button swaps its background to the taken drawable.
		assertEquals(R.drawable.shopping_get_true, shadowOf(get.getBackground()).getCreatedFromResId());
		cell.findViewById(R.id.get).performClick();
		// A different product raises the badge to 2. The table then holds two kinds, with product
		// 104 at one unit in column 3.
		assertEquals("2", cartNum.getText().toString());
		ShopCarDbHelper db = new ShopCarDbHelper(main);
		Cursor c = db.select("104");
		assertTrue(c.moveToFirst());
		assertEquals("秘制酱汁", c.getString(1));
		assertEquals("1", c.getString(3));
		c.close();
		assertEquals(2, db.getKindCount());
		db.close();
	}

	@Test
	public void bannerPullDownAndEntries() {
		MainActivity main = home();
		assertEquals(backend.url() + "/home/App/H5/join", webPage(main).getStringExtra("urlpath"));

		ViewPager banner = main.findViewById(R.id.banner);
		PagerAdapter before = banner.getAdapter();
		pullDown(main.findViewById(R.id.mPullScrollView));
		// The pull reloads the index, which sets a new adapter. A change in adapter identity
		// therefore shows the reload has landed.
		waitFor(() -> banner.getAdapter() != before);
		assertEquals(3, banner.getAdapter().getCount());

		assertEquals(RankingListActivity.class.getName(), entry(main, R.id.toRankingList).getComponent().getClassName());
		Intent i = entry(main, R.id.toYlcgLayout);
		assertEquals(YlcgActivity.class.getName(), i.getComponent().getClassName());
		// The plain raw-material entry carries no tjCode, so its screen opens on the first
		// category.
		assertNull(i.getStringExtra("tjCode"));
		assertEquals("yl02", entry(main, R.id.toTjyl).getStringExtra("tjCode"));
		assertEquals(CpjsActivity.class.getName(), entry(main, R.id.toCpjsLayout).getComponent().getClassName());
		assertEquals("cp02", entry(main, R.id.toZxcp).getStringExtra("zxCode"));
		assertEquals(ShoppingCartActivity.class.getName(), entry(main, R.id.gouwuche).getComponent().getClassName());
		GridView g2 = grid(main, R.id.mPullGridView2);
		g2.getAdapter().getView(0, null, g2).performClick();
		i = nextStarted(main);
		assertEquals(ProductDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("201", i.getStringExtra("productId"));
		click(main, R.id.toCenterLayout);
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment swap is committed through the main looper, so the looper is idled before
		// the fragment is looked up.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentRoot) instanceof Fragment2);
	}

	@Test
	public void bannerPagesOnlyWhileTheHomeTabIsShown() {
		MainActivity main = home();
		ViewPager banner = main.findViewById(R.id.banner);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Six seconds on the home tab move the banner from page 0 to page 1.
		assertEquals(1, banner.getCurrentItem());
		click(main, R.id.layout2);
		// One page in 6 s puts the interval above 3 s and at most 6 s. So 13 s would have moved at
		// least two pages had paging kept running on the centre tab.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertEquals(1, banner.getCurrentItem());
		click(main, R.id.layout1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Back on the home tab, paging resumes and 6 s move the banner to page 2.
		assertEquals(2, banner.getCurrentItem());
	}

	/** The tabs after sign-in, with the home tab's index loaded. */
	static MainActivity home() {
		MainActivity main = signInTruckPartner();
		// The banner adapter is set when the index answers, so its presence marks the home as
		// loaded.
		waitFor(() -> ((ViewPager) main.findViewById(R.id.banner)).getAdapter() != null);
		return main;
	}

	/** The intent that a home entry sends. */
	static Intent entry(MainActivity main, int id) {
		click(main, id);
		return nextStarted(main);
	}

	/** Clicks the banners: only the type-2 one opens the web page. */
	static Intent webPage(MainActivity main) {
		ViewPager banner = main.findViewById(R.id.banner);
		// Idling lets the pager create its page views as children before they are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(banner.getChildCount() >= 2);
		Intent web = null;
		for (int k = 0; k < banner.getChildCount(); k++) {
			// Each click's intent is taken off the started queue at once, so a null means that
			// banner opened nothing. A second non-null intent fails assertNull.
			banner.getChildAt(k).performClick();
			Intent i = shadowOf(main).getNextStartedActivity();
			if (i != null) {
				assertNull(web);
				web = i;
			}
		}
		assertEquals(WebDialogActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("加盟好四餐车", web.getStringExtra("title"));
		return web;
	}

	private static void pullDown(PullToRefreshBase<?> v) {
		// All events share one timestamp. DOWN at y 10, sixteen MOVEs from 60 to 810 in steps of
		// 50, and UP at 810 make an 800 px drag downward.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 810; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 810, 0));
	}

	private static GridView grid(MainActivity main, int id) {
		// An unchecked cast: the view at this id is taken to be a PullToRefreshBase wrapping a
		// GridView.
		return ((PullToRefreshBase<GridView>) main.findViewById(id)).getRefreshableView();
	}
}
