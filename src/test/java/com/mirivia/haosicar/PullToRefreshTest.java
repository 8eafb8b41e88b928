/*
 * Tests PullToRefreshListView on a bare activity, with pull-up loading off and scroll-to-end
 * loading on. The two listener callbacks increment the calls counters, drag feeds a synthetic
 * touch gesture, and settle runs the main looper for 500 ms so animations and posted work finish.
 * A short pull is checked not to refresh, a refresh is checked not to repeat while in progress,
 * and loading more is checked to stop after setHasMoreData(false).
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.haosicar.pullrefresh.PullToRefreshBase;
import com.mirivia.haosicar.pullrefresh.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's pull-to-refresh lists: pull down refreshes, scrolling to the end loads more until there is no more. */
public class PullToRefreshTest extends AppTestBase {

	/**
	 * Index 0 counts pull-down refreshes; index 1 counts load-more calls.
	 */
	private final int[] calls = new int[2];
	private PullToRefreshListView view;
	private ArrayAdapter<String> rows;

	/**
	 * Sets the listener and adapter before the view is laid out at a fixed 480 × 800, then settles
	 * so the first layout is done before a test touches it.
	 */
	private void build(int n) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullToRefreshListView(a);
		view.setPullLoadEnabled(false);
		view.setScrollLoadEnabled(true);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				calls[0]++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				calls[1]++;
			}
		});
		rows = new ArrayAdapter<>(a, android.R.layout.simple_list_item_1);
		add(n);
		view.getRefreshableView().setAdapter(rows);
		a.setContentView(view, new LayoutParams(480, 800));
		settle();
	}

	/**
	 * Row labels continue from the current count: after 30 rows, add(5) appends "row 30" to "row
	 * 34".
	 */
	private void add(int n) {
		for (int i = 0; i < n; i++) {
			rows.add("row " + rows.getCount());
		}
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * The first y gets DOWN, the last gets UP and any between get MOVE, 20 ms apart at x 240, so
	 * at least two values are needed. For example, 100, 120, 160, 160 is a 60 px pull.
	 */
	private void drag(float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 240, ys[i], 0);
			view.dispatchTouchEvent(e);
			// Returns the obtained event to its pool once the view has consumed it.
			e.recycle();
		}
		settle();
	}

	@Test
	public void pullPastTheHeaderRefreshesOnceAndShortPullDoesNot() {
		build(30);
		// A 60 px pull ends below the refresh threshold, so the header springs back and no refresh
		// is called.
		drag(100, 120, 160, 160);
		assertEquals(0, calls[0]);
		assertEquals(0, view.getScrollY());
		// A 300 px pull passes the threshold: refresh is called once and the header stays open
		// (scrollY below 0).
		drag(100, 120, 400, 400);
		assertEquals(1, calls[0]);
		assertTrue(view.isPullRefreshing() && view.getScrollY() < 0);
		// A second pull during the refresh must not call refresh again.
		drag(100, 120, 400, 400);
		assertEquals(1, calls[0]);
		// Completing the refresh scrolls the header away and allows the next pull to refresh.
		view.onPullDownRefreshComplete();
		settle();
		assertEquals(0, view.getScrollY());
		drag(100, 120, 400, 400);
		assertEquals(2, calls[0]);
		assertEquals(0, calls[1]);
	}

	@Test
	public void scrollToTheEndLoadsMoreUntilThereIsNoMore() {
		build(30);
		ListView list = view.getRefreshableView();
		assertEquals(0, calls[1]);
		// Reaching the last row loads more once by itself, without any touch.
		list.setSelection(rows.getCount() - 1);
		settle();
		assertEquals(1, calls[1]);
		add(5);
		// Completing the load with more data left re-arms loading, so the new last row triggers
		// the second call.
		view.onPullUpRefreshComplete();
		view.setHasMoreData(true);
		settle();
		list.setSelection(rows.getCount() - 1);
		settle();
		assertEquals(2, calls[1]);
		add(5);
		view.onPullUpRefreshComplete();
		// With no more data, reaching the end calls nothing, and the footer shows the no-more
		// text.
		view.setHasMoreData(false);
		list.setSelection(rows.getCount() - 1);
		settle();
		assertEquals(2, calls[1]);
		TextView hint = (TextView) list.findViewById(R.id.pull_to_load_footer_hint_textview);
		assertEquals("没有更多数据了", hint.getText().toString());
		assertEquals(0, calls[0]);
	}
}
