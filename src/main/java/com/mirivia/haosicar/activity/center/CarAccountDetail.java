/*
 * Shows a purchase summary for one entry named by the "code" and "name" intent extras. One async
 * call fills the header with the total price and fees, and another fetches bill rows page by page
 * into accountList for the list. Paging is driven by nextStartId: "0" asks for the first page,
 * each successful response sets the id for the next page, and "-1" means there is nothing more to
 * load. getData resets paging and starts both calls, a pull-down resets and reloads only the list,
 * and onPullUpToRefresh appends the next page. The loading and failure overlay follows only the
 * totals call.
 */
package com.mirivia.haosicar.activity.center;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.pullrefresh.PullToRefreshBase;
import com.mirivia.haosicar.pullrefresh.PullToRefreshListView;
import com.mirivia.haosicar.util.MyTextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CarAccountDetail extends BaseActivity {
	// 接收传递参数
	private String name, code;

	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private BaseAdapter listViewAdapter;
	private TextView pirce, fee;
	/**
	 * Resets replace this list rather than clearing it; the adapter reads the field at every call,
	 * so the new list shows after the next notify.
	 */
	private List<Map<String, String>> accountList = new ArrayList<Map<String, String>>();
	/**
	 * Paging cursor: "0" for the first page, then the server's next start id, and "-1" after the
	 * last page.
	 */
	private String nextStartId = "0";
	private AnimationDrawable animationDrawable;
	private ImageView errorImage;
	private TextView errorMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_account_detail);
		code = getIntent().getStringExtra("code");
		name = getIntent().getStringExtra("name");
		initViews();
		// initEvents attaches the adapter, which has to exist before getData because the list
		// callback calls listViewAdapter.notifyDataSetChanged.
		initEvents();
		getData();
	}

	private void showLoadingImg() {
		findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		errorImage.setClickable(false);
		animationDrawable = (AnimationDrawable) errorImage.getBackground();
		animationDrawable.start();
	}

	private void stopLoadingImg() {
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	@Override
	protected void initViews() {
		errorMsg = (TextView) findViewById(R.id.errorMsg);
		errorImage = (ImageView) findViewById(R.id.errorImage);
		errorImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(name + "采购汇总");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);
		pirce = (TextView) findViewById(R.id.pirce);
		fee = (TextView) findViewById(R.id.fee);
		mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		// The inner ListView gets a transparent cache hint, no divider, no scrollbar and a
		// transparent selector.
		mListView = mPullListView.getRefreshableView();
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		mListView.setDivider(null);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(R.color.transparent);
	}

	/**
	 * Both requests run at the same time, and their callbacks can arrive in either order.
	 */
	protected void getData() {
		nextStartId = "0";
		accountList = new ArrayList<Map<String, String>>();
		getCartotalData();
		getCarbillList();
	}

	private void getCartotalData() {
		showLoadingImg();
		BusinessProcessor.asyncHandle("centerBO", "getCartotalData", new Object[] { MyApplication.getCurrentUser().getUserId(), MyApplication.getCurrentUser().getSessionId(), code }, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultBean<Map<String, String>> result = (ResultBean<Map<String, String>>) msg.obj;
				if (result.isSuccess()) {
					findViewById(R.id.error_layout).setVisibility(View.GONE);
					Map<String, String> m = result.getData();
					// The map keys are read exactly as spelled, "realPirce" and "fees", and
					// MyTextUtils.priceToYuan formats the values.
					pirce.setText(MyTextUtils.priceToYuan(m.get("realPirce")));
					fee.setText(MyTextUtils.priceToYuan(m.get("fees")));
				} else {
					ErrorCodeEnum.showErrorMsg(result, CarAccountDetail.this, errorMsg);
				}
				// Only this request drives the overlay; a failed list request shows its message
				// through the two-argument showErrorMsg and leaves the overlay alone.
				stopLoadingImg();
			}
		});
	}

	private void initListView() {
		listViewAdapter = new ListViewAdapter();
		mListView.setAdapter(listViewAdapter);

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same reset as getData, but the totals are not fetched again.
				nextStartId = "0";
				accountList = new ArrayList<Map<String, String>>();
				getCarbillList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCarbillList();
			}
		});
	}

	protected void getCarbillList() {
		BusinessProcessor.asyncHandle("centerBO", "getCarbillList", new Object[] { MyApplication.getCurrentUser().getUserId(), MyApplication.getCurrentUser().getSessionId(), code, nextStartId },
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						ResultBean<List<Map<String, String>>> result = (ResultBean<List<Map<String, String>>>) msg.obj;
						if (result.isSuccess()) {
							List<Map<String, String>> newAccountList = result.getData();
							// New rows are appended. A pull-down replaced the list before the
							// request, so a refresh shows only the fresh first page.
							accountList.addAll(newAccountList);
							// The server's cursor becomes the next start id. For example, a
							// returned 20 makes the next request start at "20", and a returned -1
							// ends paging.
							nextStartId = String.valueOf(result.getNextStartId());
						} else {
							ErrorCodeEnum.showErrorMsg(result, CarAccountDetail.this);
						}
						// These three calls run on failure too, so the refresh indicators always
						// stop.
						listViewAdapter.notifyDataSetChanged();
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						// After a failure nextStartId is unchanged, so the next attempt asks for
						// the same page again.
						mPullListView.setHasMoreData("-1".equals(nextStartId) ? false : true);
						setLastUpdateTime();
					};
				});
	}

	private void setLastUpdateTime() {
		// The label shows the local time as month-day hour:minute.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	@Override
	protected void initEvents() {
		initListView();
	}

	class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return accountList.size();
		}

		@Override
		public Object getItem(int position) {
			return accountList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.account_detail_item, null);
				holder = new ViewHolder();
				holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.fee = (TextView) convertView.findViewById(R.id.fee);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.price.setText(MyTextUtils.priceToYuan(accountList.get(position).get("realPirce")));
			// create_time is in seconds and is multiplied by 1000 to get milliseconds, so "1500"
			// becomes 1,500,000 ms. A missing or non-numeric value throws NumberFormatException.
			holder.createTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(accountList.get(position).get("create_time")) * 1000)));
			holder.fee.setText(MyTextUtils.priceToYuan(accountList.get(position).get("fees")));
			return convertView;
		}

		private class ViewHolder {

			TextView createTime;
			TextView price;
			TextView fee;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity with the same slide-out animation as the title-bar
		// back button.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
				break;
		}
		return false;
	}
}
