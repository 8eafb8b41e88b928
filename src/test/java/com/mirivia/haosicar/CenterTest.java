/*
 * Checks the partner centre tab for a truck partner and a city partner. From that tab it also
 * checks the truck list and the recommended-city list, along with their account details. centre
 * signs in and opens the tab. account walks from an entry to its list, then to the first row, then
 * to the detail screen. paged checks that the detail's purchase list loads page by page until
 * every row is there. Rows are counted without footer views, since a paged list may carry them.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.haosicar.activity.center.CarAccountDetail;
import com.mirivia.haosicar.activity.center.CarListActivity;
import com.mirivia.haosicar.activity.center.CityAccountDetail;
import com.mirivia.haosicar.activity.center.CityListActivity;
import com.mirivia.haosicar.backend.Backend;
import com.mirivia.haosicar.bo.CenterBO;
import com.mirivia.haosicar.pullrefresh.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

import org.junit.Test;

/** Partner centre tab; trucks and recommended cities with their accounts. */
public class CenterTest extends AppTestBase {

	static String row(ListView lv, int i, int id) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	static int rows(ListView lv) {
		// Footer views are adapter items too, so they are subtracted to leave only data rows.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static MainActivity centre(String user, String pwd) {
		MainActivity main = signIn(user, pwd);
		click(main, R.id.layout2);
		// The centre fragment is created on the click and filled by a call that answers later, so
		// the city view may be absent or empty at first.
		waitFor(() -> main.findViewById(R.id.city) != null && text(main, R.id.city).length() > 0);
		assertEquals("深圳", text(main, R.id.city));
		assertEquals("3", text(main, R.id.car_num));
		return main;
	}

	/** Opens the first row of the list the centre entry starts, then checks the account it opens. */
	static void account(MainActivity main, int entry, Class<? extends Activity> listCls, int nameId, String name,
			Class<? extends Activity> detailCls, String price, String fee, String first, String last) {
		click(main, entry);
		Intent i = nextStarted(main);
		assertEquals(listCls.getName(), i.getComponent().getClassName());
		Activity list = start(listCls, i);
		ListView lv = list.findViewById(R.id.layout_listView);
		waitFor(() -> rows(lv) > 0);
		View item = lv.getAdapter().getView(0, null, lv);
		assertEquals(name, ((TextView) item.findViewById(nameId)).getText());
		item.performClick();
		Activity d = start(detailCls, nextStarted(list));
		// The detail's purchase list has 7 rows: a first page of PAGE_SIZE rows, and the rest
		// loaded on scrolling.
		ListView bl = paged(d, 7);
		// A full list does not mean the sums are shown yet, so they are awaited as well.
		waitFor(() -> text(d, R.id.pirce).length() > 0);
		assertEquals(name + "采购汇总", text(d, R.id.title));
		assertEquals(price, text(d, R.id.pirce));
		assertEquals(fee, text(d, R.id.fee));
		assertEquals(first, row(bl, 0, R.id.price));
		assertEquals(last, row(bl, 6, R.id.price));
	}

	/** A list that pages by 5: the first page, the rest when scrolled to its end, then no more. */
	static ListView paged(Activity a, int all) {
		PullToRefreshListView p = a.findViewById(R.id.mPullListView);
		ListView lv = p.getRefreshableView();
		// With 7 rows, the first page brings 5. Selecting row 4 reaches the end and loads the
		// other 2, after which hasMoreData is false.
		waitFor(() -> rows(lv) >= Backend.PAGE_SIZE);
		lv.setSelection(Backend.PAGE_SIZE - 1);
		waitFor(() -> rows(lv) == all);
		assertFalse(p.hasMoreData());
		// Scrolling to the end again and running half a second of the looper must append nothing.
		lv.setSelection(all - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(all, rows(lv));
		return lv;
	}

	@Test
	public void truckPartnerSeesBaseDataAndWebPages() {
		MainActivity main = centre("13800000001", "123456");
		assertEquals(View.GONE, main.findViewById(R.id.cityLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tuiJLayout).getVisibility());
		int[] ids = { R.id.toJmjs, R.id.toQgbu, R.id.toXxZx };
		String[] titles = { "加盟介绍", "全国布局", "消息中心" }, pages = { "join", "layout", "news" };
		// ids, titles and pages run in parallel by index k. Each entry must open the web dialog
		// with its own title and page path.
		for (int k = 0; k < ids.length; k++) {
			click(main, ids[k]);
			Intent i = nextStarted(main);
			assertEquals(WebDialogActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(titles[k], i.getStringExtra("title"));
			assertEquals("http://203.0.113.10/home/App/H5/" + pages[k], i.getStringExtra("urlpath"));
		}
	}

	@Test
	public void cityPartnerSeesSumsAndTruckAccount() throws Exception {
		MainActivity main = centre("13900000002", "654321");
		assertEquals(View.VISIBLE, main.findViewById(R.id.cityLayout).getVisibility());
		// Serialising the centre data into a discarded stream throws, and so fails the test, if
		// any object in it is not Serializable. The call runs on the test thread with the
		// signed-in user's id and session.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new CenterBO().getCenterData(
				MyApplication.getCurrentUser().getUserId(), MyApplication.getCurrentUser().getSessionId()).getData());
		// In the seed, the city partner's fees are a tenth of the total: 2830.50 gives 283.05, and
		// the truck account's 1930.50 gives 193.05.
		assertEquals("2830.50", text(main, R.id.cityAllPirce));
		assertEquals("283.05", text(main, R.id.cityAllfees));
		account(main, R.id.toCarList, CarListActivity.class, R.id.carName, "南山1号餐车", CarAccountDetail.class,
				"¥1930.50", "¥193.05", "¥320.00", "¥190.00");
	}

	@Test
	public void cityPartnerSeesRecommendedCityAccount() {
		MainActivity main = centre("13900000002", "654321");
		assertEquals(View.VISIBLE, main.findViewById(R.id.tuiJLayout).getVisibility());
		assertEquals("7660.00", text(main, R.id.tuijAllPirce));
		assertEquals("383.00", text(main, R.id.tuijAllfees));
		// In the seed, recommended-city fees are a twentieth of the totals: 7660.00 gives 383.00,
		// and 6960.00 gives 348.00.
		account(main, R.id.toCityList, CityListActivity.class, R.id.city, "东莞", CityAccountDetail.class,
				"¥6960.00", "¥348.00", "¥1200.00", "¥660.00");
	}
}
