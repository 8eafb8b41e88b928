/*
 * Lists the user's commission settlement history in a pull-to-refresh list, loaded a page at a
 * time from "userBO". onCreate runs initViews to bind mListView and then initEvents, which
 * attaches the adapter and listener and starts a refresh. Both refresh directions call
 * userDetailsList, which appends the returned page to userYongJinList and advances nextStartId;
 * the adapter reads that list on every call. Each row shows a title, a timestamp and an amount
 * signed by the entry's type.
 */
package com.mirivia.haosicar.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.UserYongJin;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.pullrefresh.PullToRefreshBase;
import com.mirivia.haosicar.pullrefresh.PullToRefreshListView;
import com.mirivia.haosicar.util.MyTextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 佣金结算
 * 
 */
public class HistoryYjjsActivity extends BaseActivity {
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	/**
	 * Rows gathered across pages; a pull-down replaces it with a new empty list so reloads do not
	 * duplicate entries.
	 */
	private List<UserYongJin> userYongJinList = new ArrayList<UserYongJin>();
	private BaseAdapter listViewAdapter;
	/**
	 * Paging cursor: "0" means the first page and "-1" from the server means the end.
	 */
	private String nextStartId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_yjjs);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("历史佣金结算");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HistoryYjjsActivity.this.finish();
				HistoryYjjsActivity.this.overridePendingTransition(
						R.anim.no_move, R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);

		mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		mListView.setDivider(null);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(R.color.transparent);
	}

	private void initListView() {
		listViewAdapter = new ListViewAdapter();
		mListView.setAdapter(listViewAdapter);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets both the cursor and the list so a pull-down starts over from the
						// first page.
						nextStartId = "0";
						userYongJinList = new ArrayList<UserYongJin>();
						userDetailsList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						userDetailsList();
					}
				});
		mPullListView.doPullRefreshing(true, 100);
	}

	protected void userDetailsList() {
		// Sends the user id, session id, cursor and a fixed "1" as the fourth argument. The
		// Handler is created on the calling thread, so the reply is handled on that thread's
		// looper.
		BusinessProcessor.asyncHandle("userBO", "userDetailsList", new Object[] {
				MyApplication.getCurrentUser().getUserId(),
				MyApplication.getCurrentUser().getSessionId(), nextStartId,
				"1" }, new Handler() {
			public void handleMessage(Message msg) {
				ResultBean<List<UserYongJin>> result = (ResultBean<List<UserYongJin>>) msg.obj;
				if (result.isSuccess()) {
					List<UserYongJin> newUserAccountList = result.getData();
					userYongJinList.addAll(newUserAccountList);
					nextStartId = String.valueOf(result.getNextStartId());
				} else {
					ErrorCodeEnum.showErrorMsg(result, HistoryYjjsActivity.this);
				}

				// Runs after success and after failure, so the adapter is refreshed and both
				// refresh indicators are always closed.
				listViewAdapter.notifyDataSetChanged();

				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// A cursor of "-1" turns off scroll-loading until the next pull-down resets it to
				// "0".
				mPullListView.setHasMoreData(!"-1".equals(nextStartId));

				setLastUpdateTime();
			};
		});
	}

	private void setLastUpdateTime() {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	class ListViewAdapter extends BaseAdapter {

		/**
		 * Caches the three text views so lookups happen only when a row is first inflated.
		 */
		private class ViewHolder {
			TextView name, createTime, price;
		}

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return userYongJinList.size();
		}

		@Override
		public Object getItem(int position) {
			return userYongJinList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.yongjin_item, null);
				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.createTime);
				holder.price = (TextView) convertView.findViewById(R.id.price);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(userYongJinList.get(position).getTitle());

			// This screen shows the year, unlike the refresh label's month-day format.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// createTime is in seconds and is scaled by 1000 to milliseconds; "3600" becomes
			// 3600000 ms. Text that is not numeric throws NumberFormatException.
			holder.createTime.setText(df.format(new Date(Long
					.parseLong(userYongJinList.get(position)
							.getCreateTime()) * 1000)));

			// Only type "1" gets a plus sign; any other type, including null, is shown with a
			// minus.
			if ("1".equals(userYongJinList.get(position).getType())) {
				holder.price.setText("+" + MyTextUtils.priceToYuan_double(userYongJinList.get(position).getPrice()));
			} else {
				holder.price.setText("-" + MyTextUtils.priceToYuan_double(userYongJinList.get(position).getPrice()));
			}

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
		// The back key finishes with the same slide-out animation as the header back button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			HistoryYjjsActivity.this.overridePendingTransition(R.anim.no_move,
					R.anim.right_out);
			break;
		}
		return false;
	}

}
