package com.mirivia.haosicar;

import static com.mirivia.haosicar.CenterTest.paged;
import static com.mirivia.haosicar.CenterTest.row;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.mirivia.haosicar.activity.user.HistoryYjjsActivity;
import com.mirivia.haosicar.activity.user.YongJinDetail;

import org.junit.Test;

/** Commissions and their settlement history. */
public class YongJinTest extends AppTestBase {

	@Test
	public void commissionsAndHistory() {
		MainActivity main = signInTruckPartner();
		click(main, R.id.layout3);
		waitFor(() -> main.findViewById(R.id.yongjin) != null && "¥195.75".equals(text(main, R.id.yongjin)));
		click(main, R.id.yongjinDetail);
		YongJinDetail d = start(YongJinDetail.class, nextStarted(main));
		assertEquals("195.75", text(d, R.id.yongjin));
		ListView lv = paged(d, 7);
		assertEquals("推荐奖励", row(lv, 0, R.id.name));
		assertEquals("+100.00", row(lv, 0, R.id.price));
		assertEquals("佣金提现", row(lv, 1, R.id.name));
		assertEquals("-30.00", row(lv, 1, R.id.price));
		assertEquals("+15.25", row(lv, 6, R.id.price));

		click(d, R.id.goToHistoryYjjs);
		HistoryYjjsActivity h = start(HistoryYjjsActivity.class, nextStarted(d));
		ListView hl = paged(h, 6);
		assertEquals("2024年2月佣金结算", row(hl, 0, R.id.name));
		assertEquals("+210.00", row(hl, 0, R.id.price));
		assertEquals("结算扣减", row(hl, 3, R.id.name));
		assertEquals("-20.00", row(hl, 3, R.id.price));
	}
}
