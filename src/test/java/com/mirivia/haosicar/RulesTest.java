/*
 * Checks the non-screen rules the screens depend on. The cart table tracks counts per product id;
 * ErrorCodeEnum maps a ResultBean error code to a message shown in a TextView or a toast. Prices
 * are formatted with half-up rounding to two decimals, and BusinessProcessor calls a named method
 * on a named BO and posts the result to a Handler.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mirivia.haosicar.bo.ConfigBO;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.bo.util.http.Http;
import com.mirivia.haosicar.entity.CartEntity;
import com.mirivia.haosicar.entity.Product;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.update.UpdateBean;
import com.mirivia.haosicar.util.MyTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules the screens rest on: cart lines, Http error codes, prices, BO dispatch. */
public class RulesTest extends AppTestBase {

	@Test
	public void cartLinesGrowShrinkToNothingAndClean() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ShopCarDbHelper db = new ShopCarDbHelper(a);
		Product steak = product("101", "38.00"), leg = product("102", "12.50");
		db.changeData(steak, 1);
		db.changeData(steak, 2);
		assertEquals(1, db.getKindCount());
		assertEquals("3", count(db, "101"));
		db.changeData(leg, 1);
		assertEquals(2, db.getKindCount());
		db.changeData(steak, -1);
		assertEquals("2", count(db, "101"));
		db.changeData(steak, -2);
		assertFalse(db.selectContain("101"));
		CartEntity line = new CartEntity();
		line.setId("102");
		db.changeDataCart(line, 1);
		assertEquals("2", count(db, "102"));
		db.changeDataCart(line, -2);
		assertEquals(0, db.getKindCount());
		db.changeData(steak, 1);
		db.changeData(leg, 1);
		db.clean();
		assertEquals(0, db.getKindCount());
	}

	@Test
	public void httpErrorCodesShowTheirMessages() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TextView msg = new TextView(a);
		// A reply the client cannot use gives "数据异常", an unknown path gives the no-response
		// message, and an unlisted code falls back to "未知错误".
		ErrorCodeEnum.showErrorMsg(call(backend.url() + "/home/App/H5/join"), a, msg);
		assertEquals("数据异常", msg.getText().toString());
		ErrorCodeEnum.showErrorMsg(call(backend.url() + "/home/App/System/none"), a, msg);
		assertEquals("服务器无响应，请稍后再试", msg.getText().toString());
		ResultBean<?> other = new ResultBean<Object>();
		other.setErrorCode("SOMETHING_ELSE");
		ErrorCodeEnum.showErrorMsg(other, a, msg);
		assertEquals("未知错误", msg.getText().toString());
		// With mobile data reported as disconnected, ConfigBO.update fails with NO_NETWORK. The
		// two showErrorMsg overloads put the same message into the TextView or into a toast.
		shadowOf((ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, 0, 0, true, false));
		ResultBean<UpdateBean> r = new ConfigBO().update("1.0");
		assertFalse(r.isSuccess());
		assertEquals("NO_NETWORK", r.getErrorCode());
		ErrorCodeEnum.showErrorMsg(r, a, msg);
		assertEquals("网络不可用，请检查网络连接", msg.getText().toString());
		ErrorCodeEnum.showErrorMsg(r, a);
		assertEquals("网络不可用，请检查网络连接", toast());
	}

	@Test
	public void pricesRoundHalfUpToTwoDecimals() {
		// 38.0 × 3 + 12.5 = 126.5 shows as ¥126.50. 8.8 × 3 in double lands just off 26.4 and
		// still shows ¥26.40, and "1.0E7" is read as 10000000.
		assertEquals("¥12.50", MyTextUtils.priceToYuan("12.5"));
		assertEquals("¥126.50", MyTextUtils.priceToYuan(String.valueOf(38.0 * 3 + 12.5)));
		assertEquals("¥26.40", MyTextUtils.priceToYuan(String.valueOf(8.8 * 3)));
		assertEquals("¥10000000.00", MyTextUtils.priceToYuan(String.valueOf(1.0E7)));
		// "1.005" gives "1.01", so the rounding works on the decimal text and not on the nearest
		// double, which lies just below 1.005. Empty and null both give "0.00".
		assertEquals("1.01", MyTextUtils.priceToYuan_double("1.005"));
		assertEquals("283.04", MyTextUtils.priceToYuan_double("283.044"));
		assertEquals("195.75", MyTextUtils.priceToYuan_double("195.75"));
		assertEquals("0.00", MyTextUtils.priceToYuan_double(""));
		assertEquals("0.00", MyTextUtils.priceToYuan_double(null));
	}

	@Test
	public void processorCallsTheBoMethodByNameAndArgCount() {
		List<Object> got = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				got.add(m.obj);
			}
		};
		BusinessProcessor.asyncHandle("configBO", "update", new Object[] { "1.0" }, h);
		waitFor(() -> got.size() == 1);
		ResultBean<?> r = (ResultBean<?>) got.get(0);
		assertTrue(r.isSuccess());
		assertEquals("1.0", ((UpdateBean) r.getData()).getVersionName());
		BusinessProcessor.asyncHandle("configBO", "update", new Object[] { "1.0", "1" }, h);
		BusinessProcessor.asyncHandle("configBO", "noSuchMethod", null, h);
		waitFor(() -> got.size() == 3);
		for (Object o : got.subList(1, 3)) {
			assertEquals("SYSTEM_EXCEPTION", ((ResultBean<?>) o).getErrorCode());
		}
	}

	/**
	 * Makes a minimal product with an id, a name derived from it and a price.
	 */
	private static Product product(String id, String price) {
		Product p = new Product();
		p.setId(id);
		p.setName("p" + id);
		p.setPrice(price);
		return p;
	}

	/**
	 * Reads the "count" column of the product's line as text and fails if the product has no line.
	 */
	private static String count(ShopCarDbHelper db, String id) {
		try (Cursor c = db.select(id)) {
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndex("count"));
		}
	}

	/**
	 * Sends a request with no parameters straight through Http and parses the raw reply as a
	 * ResultBean, bypassing any BO.
	 */
	private static ResultBean<?> call(String url) {
		return JSON.parseObject(Http.request(url, new HashMap<>(), true), ResultBean.class);
	}
}
