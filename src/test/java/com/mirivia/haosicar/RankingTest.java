/*
 * Opens the ranking screen from its home entry and checks both tabs: the left one has four rows
 * and the right one has two. Each row is rendered through the adapter and read back as
 * username|price|num. The first three rows leave num empty and use a medal background; the fourth
 * shows its rank as text. A second test checks that a reply arriving late is stored under the tab
 * that requested it.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The ranking, types 1 and 2, top three marked. */
public class RankingTest extends AppTestBase {

	@Test
	public void twoTabsShowTheirRankingWithTheTopThreeMarked() {
		MainActivity main = HomeTest.home();
		RankingListActivity r = start(RankingListActivity.class, HomeTest.entry(main, R.id.toRankingList));
		assertEquals("原料采购排行榜（月）", text(r.findViewById(R.id.title)));
		ListView list = r.findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("13800000001|¥300.30|", row(list, 0));
		// The first place row has an empty num text, and its background comes from ranking_1.
		assertEquals(R.drawable.ranking_1, shadowOf(list.getAdapter().getView(0, null, list).findViewById(R.id.num).getBackground()).getCreatedFromResId());
		assertEquals("13800000004|¥75.00|", row(list, 2));
		// From fourth place on, the rank is written as a number.
		assertEquals("13800000005|¥25.00|4", row(list, 3));
		r.findViewById(R.id.rb_right).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("13900000006|¥126.00|", row(list, 0));
		assertEquals("13900000002|¥0.00|", row(list, 1));
		r.findViewById(R.id.rb_left).performClick();
		// Switching back fills the left list immediately, without a wait, so each tab's rows are
		// kept.
		assertEquals(4, list.getAdapter().getCount());
		click(r, R.id.left_imgbtn);
		assertTrue(r.isFinishing());
	}

	@Test
	public void aLateAnswerIsKeptUnderTheTabThatAskedForIt() {
		RankingListActivity r = start(RankingListActivity.class, HomeTest.entry(HomeTest.home(), R.id.toRankingList));
		ListView list = r.findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Switching right and back left before the right reply arrives must still leave the left
		// rows on screen; the right rows then appear at once when that tab is chosen.
		r.findViewById(R.id.rb_right).performClick();
		r.findViewById(R.id.rb_left).performClick();
		waitFor(() -> r.findViewById(R.id.error_layout).getVisibility() == View.GONE);
		assertEquals("13800000001|¥300.30|", row(list, 0));
		r.findViewById(R.id.rb_right).performClick();
		assertEquals("13900000006|¥126.00|", row(list, 0));
	}

	/**
	 * Builds a fresh row view each call (null convertView) and joins its three texts with "|".
	 */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return text(v.findViewById(R.id.username)) + "|" + text(v.findViewById(R.id.price)) + "|" + text(v.findViewById(R.id.num));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
