/*
 * Builds an order summary from the cart rows in ShopCarDbHelper, fetches the user's address from
 * "goCreateOrder", and submits the order. getData reads the cart table once in onCreate, adds one
 * item view per entry to all_layout, and totals price times count plus the mailFee config value.
 * onResume calls getOtherMsg while orderConfirmMsg is still null, so the address request repeats
 * on each resume until one succeeds. The address can then be changed through AddressList, which
 * returns via onActivityResult. Submit requires choosedAddress; createOrder sends the cart lines,
 * opens OrderPay on success, finishes this screen and clears the cart table.
 */
package com.mirivia.haosicar.activity.buy;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.activity.address.AddressList;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.Address;
import com.mirivia.haosicar.entity.CartEntity;
import com.mirivia.haosicar.entity.OrderConfirmMsg;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.util.ImageLoaderUtil;
import com.mirivia.haosicar.util.MyTextUtils;
import com.mirivia.haosicar.util.SharedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderConfirm extends BaseActivity {
	/**
	 * Filled by getData from the cart table, then reused by createOrder to build the goods string.
	 */
	private List<CartEntity> allCartEntityList;
	private ShopCarDbHelper db;
	/**
	 * Null means no delivery address; the submit button refuses to create an order while it is
	 * null.
	 */
	private Address choosedAddress;
	private OrderConfirmMsg orderConfirmMsg;
	private LinearLayout all_layout;
	private TextView address_detail;
	private LinearLayout address_layout;
	private TextView errorMsg;
	private ImageView errorImage;
	private AnimationDrawable animationDrawable;
	private TextView price;
	private TextView mailFee;
	/**
	 * Grand total built by getData: the sum of line totals plus the mail fee.
	 */
	private double allPrice=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		initViews();
		initEvents();
		// Runs after initViews because it writes into all_layout, price and mailFee.
		getData();
	}

	private void getData() {
		db = new ShopCarDbHelper(this);
		allCartEntityList = new ArrayList<CartEntity>();
		// Columns are read by index, 0 to 4 as id, name, photo, count and price, so this depends
		// on the column order returned by selectAll.
		Cursor mCursor = db.selectAll();
		while (mCursor.moveToNext()) {
			CartEntity c = new CartEntity();
			c.setId(mCursor.getString(0));
			c.setName(mCursor.getString(1));
			c.setPhoto(mCursor.getString(2));
			c.setCount(mCursor.getString(3));
			c.setPrice(mCursor.getString(4));
			allCartEntityList.add(c);
		}
		mCursor.close();
		db.close();
		for (int i = 0; i < allCartEntityList.size(); i++) {
			View p_view = getLayoutInflater().inflate(
					R.layout.ordercomfirm_product_item, null);
			ImageView img = (ImageView) p_view.findViewById(R.id.img);
			ImageLoaderUtil
					.instance()
					.displayRemoteImage(
							MyApplication.getCurrentUser().getHaosiAppRoot()
									+ allCartEntityList.get(i).getPhoto(), img,
							R.drawable.loading_default);
			TextView productName = (TextView) p_view
					.findViewById(R.id.productName);
			productName.setText(allCartEntityList.get(i).getName());
			TextView num = (TextView) p_view.findViewById(R.id.num);
			num.setText("x" + allCartEntityList.get(i).getCount());
			// This local variable hides the price field; it is the row's unit price, while the
			// summary field is set at the end of the method.
			TextView price = (TextView) p_view.findViewById(R.id.price);
			price.setText(MyTextUtils.priceToYuan(allCartEntityList.get(i)
					.getPrice()));
			TextView item_total = (TextView) p_view
					.findViewById(R.id.item_total);
			// Example: count "2" and price "15.5" give 31.0, passed to priceToYuan as "31.0".
			item_total.setText(MyTextUtils.priceToYuan(String
					.valueOf(Double.parseDouble(allCartEntityList.get(i)
							.getCount())
							* Double.parseDouble(allCartEntityList.get(i).getPrice()))));
			// The same product of price and count is added to the running total.
			allPrice+=Double.parseDouble(allCartEntityList.get(i)
					.getPrice()) * Double.parseDouble(allCartEntityList.get(i).getCount());
			all_layout.addView(p_view);
		}
		SharedConfig sc = new SharedConfig(this);
		// The fee is kept as a string in SharedConfig and added to the total. Example: items 31.0
		// plus fee "10" give 41.0, so price shows 41.0 while mailFee shows the fee alone.
		allPrice +=Double.parseDouble(sc.GetConfig().getString("mailFee",""));
		price.setText(MyTextUtils.priceToYuan(String
				.valueOf(allPrice)));
		mailFee.setText(MyTextUtils.priceToYuan(sc.GetConfig().getString("mailFee","")));
		
	}

	@Override
	protected void initViews() {
		initNormalViews();
		address_detail = (TextView) findViewById(R.id.address_detail);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		price=(TextView) findViewById(R.id.price);
		mailFee=(TextView) findViewById(R.id.mailFee);
	}

	private void initNormalViews() {
		errorMsg = (TextView) this.findViewById(R.id.errorMsg);
		errorImage = (ImageView) this.findViewById(R.id.errorImage);
		// Retry re-requests only the address data; the cart rows from getData stay as they are.
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOtherMsg();
			}
		});
		((TextView) findViewById(R.id.title)).setText("订单确认");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderConfirm.this.finish();
				OrderConfirm.this.overridePendingTransition(R.anim.no_move,
						R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Same spinner pattern as stopLoadingImg: the waiting background is set before the cast to
	 * AnimationDrawable.
	 */
	private void showLoadingImg() {
		this.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		errorImage.setClickable(false);
		animationDrawable = (AnimationDrawable) errorImage.getBackground();
		animationDrawable.start();
	}

	/**
	 * Calls stop on the drawable from showLoadingImg, so it must follow it.
	 */
	private void stopLoadingImg() {
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	private void getOtherMsg() {
		showLoadingImg();
		// Sends userId and sessionId; the ResultBean arrives in msg.obj.
		BusinessProcessor.asyncHandle("orderBO", "goCreateOrder",
				new Object[] { MyApplication.getCurrentUser().getUserId(),
						MyApplication.getCurrentUser().getSessionId() },
				new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						ResultBean<OrderConfirmMsg> result = (ResultBean<OrderConfirmMsg>) msg.obj;
						if (result.isSuccess()) {
							findViewById(R.id.error_layout).setVisibility(
									View.GONE);
							orderConfirmMsg = result.getData();
							 // A null province is treated as no saved address: choosedAddress is
							 // cleared and green add-address text is shown.
							 if(orderConfirmMsg.getAddress().getProvince()==null){
							 choosedAddress = null;
							address_detail.setTextColor(getResources().getColor(R.color.green));
							 address_detail.setText("+ 添加配送地址");
							}else{
								choosedAddress=orderConfirmMsg.getAddress();
								address_detail.setTextColor(getResources().getColor(R.color.text_color_3));
								// The contact name and phone appear on the first line, and
								// province, city, area and street follow on the second line.
								address_detail.setText(choosedAddress.getContactName()
										+ "    "
										+ choosedAddress.getContactTel()
										+ "\n" + choosedAddress.getProvince()
										+ choosedAddress.getCity()
										+ choosedAddress.getArea()
										+ choosedAddress.getAddress());
							}
							// Attached only after a successful reply, so tapping the address row
							// does nothing before then.
							address_layout
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													OrderConfirm.this,
													AddressList.class);
											// Passes the current choice, possibly null, and a
											// flag; request code 1 is not checked on return.
											intent.putExtra("choosedAddress",
													choosedAddress);
											intent.putExtra("isFromOrderConfirm",true);
											OrderConfirm.this
													.startActivityForResult(
															intent, 1);
											OrderConfirm.this.overridePendingTransition(R.anim.right_in,
													R.anim.no_move);
										}
									});

						} else {
							ErrorCodeEnum.showErrorMsg(result,
									OrderConfirm.this, errorMsg);
						}
						stopLoadingImg();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code; only 2 is handled, and other codes
		// leave the address unchanged.
		switch (resultCode) {
		case 2:
			if (data.getSerializableExtra("theChooseAddress") != null) {
				choosedAddress = (Address) data
						.getSerializableExtra("theChooseAddress");
				address_detail.setTextColor(getResources().getColor(R.color.text_color_3));
				address_detail.setText(choosedAddress.getContactName() + "    "
						+ choosedAddress.getContactTel() + "\n"
						+ choosedAddress.getProvince()
						+ choosedAddress.getCity() + choosedAddress.getArea()
						+ choosedAddress.getAddress());
			}else{
				 choosedAddress = null;
				address_detail.setTextColor(getResources().getColor(R.color.green));
				 address_detail.setText("+ 添加配送地址");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choosedAddress == null) {
					showCommonToast("请添加配送地址");
				} else {
					createOrder();
				}
			}
		});
	}

	private void createOrder() {
		// Example: ids "7" and "9" with counts "2" and "1" give "7_2,9_1,", and the last comma is
		// dropped to give "7_2,9_1".
		String goods = "";
		for (CartEntity ce : allCartEntityList) {
			goods += ce.getId() + "_" + ce.getCount() + ",";
		}
		goods = goods.substring(0, goods.length() - 1);
		showLoadingDialog(null);
		// Arguments: userId, sessionId, the goods string, the chosen address id and the user's
		// purchase store id.
		BusinessProcessor.asyncHandle("orderBO", "createOrder", new Object[] {
				MyApplication.getCurrentUser().getUserId(),
				MyApplication.getCurrentUser().getSessionId(),
				goods,
				choosedAddress.getId(),MyApplication.getCurrentUser().getPurchaseStoreId()},
				new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						ResultBean<Map<String, String>> result = (ResultBean<Map<String, String>>) msg.obj;
						if (result.isSuccess()) {
							Intent intent = new Intent(OrderConfirm.this,
									OrderPay.class);
							// orderCode and realPrice from the reply map are passed on to
							// OrderPay.
							intent.putExtra("orderCode", result.getData()
									.get("orderCode"));
							intent.putExtra("realPrice", result.getData()
									.get("realPrice"));
							startActivity(intent);
							OrderConfirm.this.overridePendingTransition(
									R.anim.right_in, R.anim.no_move);
							OrderConfirm.this.finish();
							// The cart table is cleared only after the server accepts the order,
							// so a failed submit keeps the cart.
							db = new ShopCarDbHelper(OrderConfirm.this);
							db.clean();
							db.close();
						} else {
							ErrorCodeEnum
									.showErrorMsg(result, OrderConfirm.this);
						}
						// Runs in both branches so the dialog from showLoadingDialog always
						// closes.
						dismissLoadingDialog();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also covers the first resume after onCreate, which is where the address request first
		// starts.
		if(orderConfirmMsg==null){
			getOtherMsg();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes with the same slide-out as the title-bar button; false is returned for
		// every key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			this.overridePendingTransition(R.anim.no_move, R.anim.right_out);
			break;
		}
		return false;
	}
}
