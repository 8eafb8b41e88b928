/*
 * Takes an order code and a price handed in by the caller and lets the user pay for that order
 * through Alipay or WeChat. The radio group keeps pay_flag at "1" or "2", and the submit button
 * reads it to choose alipay() or wxPay(). Each path first asks the "payBO" business object for
 * signed payment data, then gives that data to the matching SDK. Only the Alipay result comes back
 * here, through mHandler. Both the back button and the back key open MainActivity.
 */
package com.mirivia.haosicar.activity.buy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MainActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.util.MyTextUtils;
import com.mirivia.haosicar.utilalipay.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class OrderPay extends BaseActivity {
	private RadioGroup group;
	private RadioButton rb_1, rb_2;
	/**
	 * Holds "1" for rb_1, which leads to alipay(), or "2" for rb_2, which leads to wxPay().
	 */
	private String pay_flag;
	private TextView pay_price;
	/**
	 * Both values come from the intent extras. realPrice must parse as a double, because initViews
	 * compares it to zero.
	 */
	private String orderCode, realPrice;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
		orderCode = getIntent().getStringExtra("orderCode");
		realPrice = getIntent().getStringExtra("realPrice");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		group = (RadioGroup) findViewById(R.id.group);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		// Checks the buttons rather than checkedId, so any other id in the group leaves pay_flag
		// unchanged.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rb_1.isChecked()) {
					pay_flag = "1";
				} else if (rb_2.isChecked()) {
					pay_flag = "2";
				}
			}
		});
		// Set before rb_1 is checked so that submit has a value even if the listener does not
		// fire.
		pay_flag = "1";
		rb_1.setChecked(true);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("订单支付");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderPay.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);
		
		pay_price = (TextView) findViewById(R.id.pay_price);
		pay_price.setText(MyTextUtils.priceToYuan(realPrice));
		// A price of exactly zero hides the second option, so pay_flag stays "1" and submit can
		// only take the alipay() path.
		if(Double.parseDouble(realPrice)==0){
			findViewById(R.id.rb_2).setVisibility(View.GONE);
			findViewById(R.id.zfb_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.rb_2).setVisibility(View.VISIBLE);
			findViewById(R.id.zfb_layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pay_flag.equals("1")) {
					alipay();
				} else {
					wxPay();
				}
			}
		});
	}

	protected void wxPay() {
		// Without the WeChat client installed, nothing is requested from the server and the user
		// only sees a toast.
		if (!api.isWXAppInstalled()) {
			showCommonToast("未安装微信客户端");
		} else {
			//将应用的appid注册到微信中
			api.registerApp("YOUR_WX_APP_ID");
			showLoadingDialog(null);
			// Runs the server call off the UI thread. The Handler, built on the main thread,
			// receives a ResultBean whose data map holds the fields of the signed WeChat request.
			BusinessProcessor.asyncHandle("payBO", "wxPayOrder", new Object[] { MyApplication.getCurrentUser().getUserId(), MyApplication.getCurrentUser().getSessionId(), orderCode },
					new Handler() {
						public void handleMessage(Message msg) {
							ResultBean<Map<String, String>> result = (ResultBean<Map<String, String>>) msg.obj;
							if (result.isSuccess()) {
								PayReq req = new PayReq();
								req.appId = result.getData().get("appid");
								req.partnerId = result.getData().get("partnerid");
								req.prepayId = result.getData().get("prepayid");
								req.nonceStr = result.getData().get("noncestr");
								req.timeStamp = result.getData().get("timestamp");
								req.packageValue = result.getData().get("package");
								req.sign = result.getData().get("sign");
								// Only hands the request to the WeChat client; the payment outcome
								// is not delivered to this activity.
								api.sendReq(req);
							} else {
								ErrorCodeEnum.showErrorMsg(result, OrderPay.this);
							}
							// Runs on both success and failure, so the loading dialog never stays
							// open after the server replies.
							dismissLoadingDialog();
						};
					});
		}
	}

	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success it opens MainActivity and finishes this screen, so back cannot
					// return to an order that is already paid. Any other status only shows a
					// toast.
					Intent intent = new Intent(OrderPay.this, MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.no_move);
				} else {
					Toast.makeText(OrderPay.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	public void alipay() {
		showLoadingDialog(null);
		BusinessProcessor.asyncHandle("payBO", "alipayPayOrder", new Object[] { MyApplication.getCurrentUser().getUserId(), MyApplication.getCurrentUser().getSessionId(), orderCode },
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The server returns the order string already signed, and it is passed to
						// the SDK unchanged.
						ResultBean<String> result = (ResultBean<String>) msg.obj;
						if (result.isSuccess()) {
							final String payInfo = result.getData();
							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									PayTask alipay = new PayTask(OrderPay.this);
									// payV2 blocks until the user finishes or cancels in the
									// Alipay UI. The second argument asks the SDK to show its
									// loading indicator.
									Map<String, String> result = alipay.payV2(payInfo, true);

									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};
							// 必须异步调用
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						} else {
							ErrorCodeEnum.showErrorMsg(result, OrderPay.this);
						}
						// Dismisses the dialog as soon as the thread starts, not when payment
						// ends, so the Alipay UI is not covered by it.
						dismissLoadingDialog();
					};
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity without finishing this screen. Every key, back included, returns
		// false, so none is reported as consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(OrderPay.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.no_move, R.anim.right_out);
			break;
		}
		return false;
	}
}
