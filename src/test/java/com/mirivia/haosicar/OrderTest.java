/*
 * Drives ordering end to end: two products go into the cart, the cart is submitted to the
 * confirmation screen, the address is swapped through the address list, and submitting opens the
 * pay screen. The payment tests then steer the Alipay and WeChat paths through static test state
 * on PayTask and WXAPIFactory. Because that state is static, resetBilling puts it back after each
 * test.
 */
package com.mirivia.haosicar;

import static com.mirivia.haosicar.CartTest.cart;
import static com.mirivia.haosicar.CartTest.home;
import static com.mirivia.haosicar.CartTest.kinds;
import static com.mirivia.haosicar.CartTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.mirivia.haosicar.activity.address.AddressList;
import com.mirivia.haosicar.activity.buy.OrderConfirm;
import com.mirivia.haosicar.activity.buy.OrderPay;
import com.mirivia.haosicar.activity.buy.ShoppingCartActivity;
import com.mirivia.haosicar.bo.OrderBO;
import com.mirivia.haosicar.entity.Address;
import com.mirivia.haosicar.entity.Order;
import com.mirivia.haosicar.entity.UserInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Order confirmation and payment. */
public class OrderTest extends AppTestBase {

	/**
	 * Restores the shared billing state so one test's payment status or WeChat request cannot leak
	 * into the next; with status "6001" an Alipay attempt ends in "支付失败".
	 */
	@After
	public void resetBilling() {
		PayTask.setResultStatus("6001");
		WXAPIFactory.setInstalled(false);
		WXAPIFactory.lastReq = null;
	}

	/**
	 * Builds a cart of 38.00 × 1 plus 8.80 × 2 = 55.60 and submits it. The address text is filled
	 * only after the screen starts, so the wait keeps later assertions from reading an empty
	 * field.
	 */
	static OrderConfirm confirmation(String user, String pwd) {
		MainActivity main = home(user, pwd);
		put(main, "101", "黑椒牛排", "38.00", 1);
		put(main, "104", "秘制酱汁", "8.80", 2);
		ShoppingCartActivity cart = cart(main);
		click(cart, R.id.submit);
		OrderConfirm c = start(OrderConfirm.class, nextStarted(cart));
		waitFor(() -> text(c, R.id.address_detail).length() > 0);
		return c;
	}

	/**
	 * Clicks submit and returns whatever activity that started, which may be none.
	 */
	static Intent submit(OrderConfirm c) {
		click(c, R.id.submit);
		return nextStarted(c);
	}

	@Test
	public void defaultAddressOtherChosenSubmitCreatesOrderEmptiesCartOpensPayment() {
		OrderConfirm c = confirmation("13800000001", "123456");
		assertEquals("张三    13800000001\n广东省深圳市南山区科技园南路18号", text(c, R.id.address_detail));
		// The shown price is goods plus delivery fee: 55.60 + 10.00 = 65.60.
		assertEquals("¥10.00", text(c, R.id.mailFee));
		assertEquals("¥65.60", text((View) c.findViewById(R.id.submit).getParent(), R.id.price));
		ViewGroup lines = c.findViewById(R.id.all_layout);
		assertEquals(2, lines.getChildCount());
		// The second line is 8.80 × 2, shown as "x2" and "¥17.60".
		assertEquals("x2", text(lines.getChildAt(1), R.id.num));
		assertEquals("¥17.60", text(lines.getChildAt(1), R.id.item_total));

		// The address picker is told it was opened from confirmation and is given the current
		// address (id "1"), so picking a row returns it instead of editing it.
		click(c, R.id.address_layout);
		Intent toList = nextStarted(c);
		assertTrue(toList.getBooleanExtra("isFromOrderConfirm", false));
		assertEquals("1", ((Address) toList.getSerializableExtra("choosedAddress")).getId());
		AddressList list = start(AddressList.class, toList);
		ViewGroup rows = list.findViewById(R.id.all_layout);
		waitFor(() -> rows.getChildCount() == 2);
		// Only the default address shows the main-address mark; the second row hides it.
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.is_main_layout).getVisibility());
		rows.getChildAt(1).findViewById(R.id.all_item).performClick();
		assertTrue(list.isFinishing());
		// The picked address comes back with result code 2 under "theChooseAddress"; feeding that
		// result to the confirmation screen replaces the shown address.
		assertEquals(2, shadowOf(list).getResultCode());
		Intent back = shadowOf(list).getResultIntent();
		assertEquals("2", ((Address) back.getSerializableExtra("theChooseAddress")).getId());
		shadowOf(c).receiveResult(toList, 2, back);
		assertEquals("李四    13700000002\n广东省深圳市福田区深南大道100号", text(c, R.id.address_detail));

		// Submitting passes 65.60 including delivery to the pay screen, closes confirmation and
		// empties the cart. The stored order keeps the chosen contact and the goods-only total of
		// 55.60.
		Intent pay = submit(c);
		assertEquals(OrderPay.class.getName(), pay.getComponent().getClassName());
		assertEquals("65.60", pay.getStringExtra("realPrice"));
		assertTrue(c.isFinishing());
		assertEquals(0, kinds(c));
		UserInfo u = MyApplication.getCurrentUser();
		Order o = new OrderBO().orderList(u.getUserId(), u.getSessionId(), "0").getData().get(0);
		assertTrue(pay.getStringExtra("orderCode").startsWith("HS"));
		assertEquals("李四", o.getContactName());
		assertEquals("55.60", o.getTotalPrice());
	}

	@Test
	public void noAddressAsksToAddOne() {
		// This user has no address, so submit only shows a toast, starts nothing and leaves both
		// cart lines in place.
		OrderConfirm c = confirmation("13900000002", "654321");
		assertEquals("+ 添加配送地址", text(c, R.id.address_detail));
		click(c, R.id.submit);
		assertEquals("请添加配送地址", commonToast());
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals(2, kinds(c));
	}

	@Test
	public void alipayUnpaidFailsThenPaidOpensTabs() {
		OrderPay p = start(OrderPay.class, submit(confirmation("13800000001", "123456")));
		assertEquals("¥65.60", text(p, R.id.pay_price));
		assertTrue(p.findViewById(R.id.zfb_layout).isShown());
		// Under the default failing status, the pay screen stays open and starts nothing.
		click(p, R.id.submit);
		waitFor(() -> "支付失败".equals(toast()));
		assertNull(shadowOf(p).getNextStartedActivity());
		assertFalse(p.isFinishing());

		// With status "9000" the same click counts as paid, opens the tabs and closes the pay
		// screen.
		PayTask.setResultStatus("9000");
		click(p, R.id.submit);
		assertEquals(MainActivity.class.getName(), nextStarted(p).getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	@Test
	public void wechatNotInstalledThenPayReqFromTheBackend() {
		OrderPay p = start(OrderPay.class, submit(confirmation("13800000001", "123456")));
		assertTrue(p.findViewById(R.id.rb_2).isShown());
		// Choosing WeChat while it is reported as not installed only shows a toast; no pay request
		// is built.
		p.findViewById(R.id.rb_2).performClick();
		click(p, R.id.submit);
		assertEquals("未安装微信客户端", commonToast());
		assertNull(WXAPIFactory.lastReq);

		// Once WeChat is reported installed, the request fields come from the backend: fixed app
		// and partner ids, the "Sign=WXPay" package, and a prepay id starting with "wx".
		WXAPIFactory.setInstalled(true);
		click(p, R.id.submit);
		waitFor(() -> WXAPIFactory.lastReq != null);
		PayReq r = WXAPIFactory.lastReq;
		assertEquals("YOUR_WX_APP_ID", r.appId);
		assertEquals("1900000109", r.partnerId);
		assertEquals("Sign=WXPay", r.packageValue);
		assertTrue(r.prepayId.startsWith("wx") && r.nonceStr.length() > 0 && r.timeStamp.length() > 0);
		assertFalse(r.sign.isEmpty());
	}

	@Test
	public void zeroPriceHidesWechatAndAlipay() {
		// A price of "0" hides both paid channels and shows "¥0.00".
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPay.class)
				.putExtra("orderCode", "HS20240308001").putExtra("realPrice", "0");
		OrderPay p = start(OrderPay.class, i);
		assertEquals("¥0.00", text(p, R.id.pay_price));
		assertEquals(View.GONE, p.findViewById(R.id.rb_2).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.zfb_layout).getVisibility());
	}
}
