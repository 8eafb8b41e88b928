/*
 * Shows the signed-in user's purchase orders in a pull-to-refresh list and loads them page by page
 * from the business layer. onCreate runs initViews first, which binds mListView, and then
 * initEvents, which calls initListView; that step attaches the adapter and refresh listener and
 * then starts a refresh. Both refresh directions call orderList, which asks "orderBO" for the page
 * that begins at nextStartId, appends it to orderList and stores the next cursor. The adapter
 * reads orderList on every call, so the list and the cursor are the state that the loader and the
 * rows share. A header button opens the dialer with the user's purchase phone number.
 */
package com.mirivia.haosicar.activity.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.Order;
import com.mirivia.haosicar.entity.Product;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.pullrefresh.PullToRefreshBase;
import com.mirivia.haosicar.pullrefresh.PullToRefreshListView;
import com.mirivia.haosicar.util.MyTextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 采购订单
 * 
 */
public class CgOrderActivity extends BaseActivity {
	/**
	 * Wrapper that owns the refresh gestures; the plain ListView inside it is taken out as
	 * mListView.
	 */
	private PullToRefreshListView pullListView;
	private ListView mListView;
	private BaseAdapter listViewAdapter;
	/**
	 * Rows accumulated across pages; a pull-down swaps in a new empty list instead of clearing
	 * this one.
	 */
	private List<Order> orderList = new ArrayList<Order>();
	/**
	 * Paging cursor sent with each request; "0" asks for the first page and "-1" from the server
	 * means no more pages.
	 */
	private String nextStartId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cg_order);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("采购订单");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CgOrderActivity.this.finish();
				CgOrderActivity.this.overridePendingTransition(R.anim.no_move,
						R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);
		ImageButton right_imgbtn = (ImageButton) findViewById(R.id.right_imgbtn);
		right_imgbtn.setImageResource(R.drawable.tel);
		right_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so the user still
				// has to place the call.
				Uri uri = Uri.parse("tel:"+MyApplication.getCurrentUser().getPurchaseTel());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
	            startActivity(intent);
			}
		});
		right_imgbtn.setVisibility(View.VISIBLE);

		pullListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Further pages are loaded by scrolling to the bottom, not by a pull-up gesture.
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		mListView = pullListView.getRefreshableView();
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(R.color.transparent);
		mListView.setDivider(null);
	}

	/**
	 * Needs initViews to have run first, because it uses mListView and pullListView.
	 */
	private void initListView() {
		listViewAdapter = new ListViewAdapter();
		mListView.setAdapter(listViewAdapter);

		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting the cursor and the list makes a pull-down reload from the
						// first page instead of appending duplicates after the old rows.
						nextStartId = "0";
						orderList = new ArrayList<Order>();
						orderList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						orderList();
					}

				});
		// 设置刷新时间
		setLastUpdateTime();
		// Starts a refresh as soon as the listener is in place, so the first page is loaded
		// through the same path as a manual pull.
		pullListView.doPullRefreshing(true, 100);
	}

	private void setLastUpdateTime() {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		pullListView.setLastUpdatedLabel(text);
	}

	/**
	 * The Handler is built on the calling thread, so handleMessage runs on that thread's looper,
	 * where the views may be touched.
	 */
	private void orderList() {
		BusinessProcessor.asyncHandle("orderBO", "orderList",
				new Object[] { MyApplication.getCurrentUser().getUserId(),
						MyApplication.getCurrentUser().getSessionId(),
						nextStartId }, new Handler() {
					public void handleMessage(Message msg) {
						// The result is expected in msg.obj; the cast is unchecked.
						ResultBean<List<Order>> result = (ResultBean<List<Order>>) msg.obj;
						if (result.isSuccess()) {
							List<Order> newOrderList = result.getData();
							orderList.addAll(newOrderList);
							// For example, a server cursor of 20 is stored as "20" and sent with
							// the next scroll-load.
							nextStartId = String.valueOf(result
									.getNextStartId());
						} else {
							ErrorCodeEnum.showErrorMsg(result,
									CgOrderActivity.this);
						}

						// This runs after success and after failure alike, so both refresh
						// indicators are always closed and the spinner never stays on. The same
						// callback serves both directions, which is why both complete calls are
						// made.
						listViewAdapter.notifyDataSetChanged();
						pullListView.onPullDownRefreshComplete();
						pullListView.onPullUpRefreshComplete();
						// Once the server returns -1, scroll-loading stops offering more data
						// until a pull-down resets the cursor.
						pullListView.setHasMoreData(!"-1".equals(nextStartId));
						setLastUpdateTime();
					};
				});
	}

	class ListViewAdapter extends BaseAdapter {

		/**
		 * Holds the row's child views so findViewById runs only when a row is first inflated, not
		 * on every bind.
		 */
		private class ViewHolder {
			TextView status;
			TextView mailFee, createTime;
			TextView contact_name, contact_tel, address, realPrice;
			LinearLayout p_all_layout;
		}

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when the list offers no recycled row; otherwise the cached holder is
			// reused.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.order_item_cg, null);
				holder = new ViewHolder();

				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				holder.mailFee = (TextView) convertView
						.findViewById(R.id.mailFee);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.createTime);
				holder.contact_name = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.contact_tel = (TextView) convertView
						.findViewById(R.id.contact_tel);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.p_all_layout = (LinearLayout) convertView
						.findViewById(R.id.p_all_layout);
				holder.realPrice = (TextView) convertView
						.findViewById(R.id.realPrice);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Codes 1 to 4 are purchase stages (unpaid, paid and awaiting delivery, in delivery,
			// complete), while -1 and -2 mark an order that has expired or been cancelled.
			switch (orderList.get(position).getStatus()) {
			case "1":
				holder.status.setText("采购状态：未付款");
				break;
			case "2":
				holder.status.setText("采购状态：已付款，等待配送");
				break;
			case "3":
				holder.status.setText("采购状态：配送中");
				break;
			case "4":
				holder.status.setText("采购状态：订单完成");
				break;
			case "-1":
				holder.status.setText("订单状态：失效");
				break;
			case "-2":
				holder.status.setText("订单状态：已取消");
				break;
			default:
				break;
			}

			// createTime is a string of seconds, multiplied by 1000 to get milliseconds; a value
			// of "60" becomes 60000 ms. Text that is not numeric throws NumberFormatException.
			holder.createTime.setText("下单时间："
					+ new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long
							.parseLong(orderList.get(position).getCreateTime()) * 1000)));

			holder.contact_name.setText(orderList.get(position).getContactName());
			holder.contact_tel.setText(orderList.get(position).getContactTel());
			holder.address.setText(orderList.get(position).getProvince()
					+ orderList.get(position).getCity()
					+ orderList.get(position).getArea()
					+ orderList.get(position).getAddress());

			// A recycled row still holds the product lines of its previous order, so they are
			// removed before this order's lines are added.
			holder.p_all_layout.removeAllViews();
			for (int i = 0; i < orderList.get(position).getProductList().size(); i++) {
				View pView = getLayoutInflater().inflate(
						R.layout.product_item2, null);

				TextView product_name = (TextView) pView
						.findViewById(R.id.product_name);
				product_name.setText(orderList.get(position).getProductList()
						.get(i).getProductName());
				TextView item_num = (TextView) pView
						.findViewById(R.id.item_num);
				item_num.setText(orderList.get(position).getProductList()
						.get(i).getNum() + "份");
				TextView item_price = (TextView) pView
						.findViewById(R.id.item_price);
				// Each line's total is unit price times quantity; price "250" with num "2" passes
				// "500.0" to priceToYuan.
				item_price.setText(MyTextUtils
						.priceToYuan(String.valueOf(Double.parseDouble(orderList.get(position).getProductList()
								.get(i).getPrice())
								* Integer.parseInt(orderList.get(position)
										.getProductList().get(i).getNum()))));

				holder.p_all_layout.addView(pView);
			}
			
			// Shown total is totalPrice plus mailFee; "1000" and "500" pass "1500.0" to
			// priceToYuan.
			holder.realPrice.setText(MyTextUtils.priceToYuan(String.valueOf(Double.parseDouble(orderList.get(position).getTotalPrice()) + Double.parseDouble(orderList.get(position).getMailFee()))));
			// The mail fee is shown as the raw string, without priceToYuan formatting.
			holder.mailFee.setText(orderList.get(position).getMailFee());

			return convertView;
		}

	}

	@Override
	protected void initEvents() {
		initListView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key closes the screen with the same slide-out animation as the header back
		// button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			CgOrderActivity.this.overridePendingTransition(R.anim.no_move,
					R.anim.right_out);
			break;
		}
		return false;
	}

}
