/*
 * Shows the user's commission balance and a list of commission records that grows a page at a
 * time. The balance comes from the starting intent. Records are fetched through BusinessProcessor.
 * The Handler callback appends each page to userYongJinList and moves the nextStartId cursor. The
 * adapter reads that same list field on every call. initViews must run before initEvents, because
 * initListView attaches the adapter and listener to the list views that initViews looks up.
 */
package com.mirivia.haosicar.activity.user;

import android.content.Intent;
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
 * Function:    佣金明细
 */

public class YongJinDetail extends BaseActivity {

	/**
	 * Set once from the intent extra "yongjin" and not updated when the record list reloads.
	 */
	private TextView yongjin;
	private BaseAdapter listViewAdapter;

	/**
	 * Shared by the adapter and the response handler. Pull-down swaps in a new list instead of
	 * clearing this one. The adapter always goes through this field, so it sees the swap on its
	 * next call.
	 */
	private List<UserYongJin> userYongJinList = new ArrayList<UserYongJin>();
	
	/**
	 * Paging cursor sent with each request. "0" asks for the first page, the server's next value
	 * follows each good response, and "-1" turns off further loading.
	 */
	private String nextStartId = "0";

	private PullToRefreshListView mPullListView;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yongjin_detail);
		// This order is required: initEvents calls initListView, which uses mListView and
		// mPullListView, and those are null until initViews has run.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		yongjin = (TextView) findViewById(R.id.yongjin);
		yongjin.setText(MyTextUtils.priceToYuan_double(getIntent().getStringExtra("yongjin")));

		((TextView) findViewById(R.id.title)).setText("佣金账户信息");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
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
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor and the list together makes a refresh start from the first
				// page instead of appending a duplicate page.
				nextStartId = "0";
				userYongJinList = new ArrayList<UserYongJin>();
				
				userDetailsList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads the next page with the cursor saved by the last good response.
				userDetailsList();
			}
		});
		// userDetailsList is only called from this listener, so the first load also starts here.
		mPullListView.doPullRefreshing(true, 100);	
	}
	
	protected void userDetailsList() {
		// The four arguments are passed by position: user id, session id, current cursor, and a
		// fixed "2".
		BusinessProcessor.asyncHandle("userBO", "userDetailsList", new Object[]{MyApplication.getCurrentUser().getUserId(), 
				MyApplication.getCurrentUser().getSessionId(), nextStartId, "2"}, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResultBean<List<UserYongJin>> result = (ResultBean<List<UserYongJin>>) msg.obj;
                if (result.isSuccess()) {
                    List<UserYongJin> newUserAccountList = result.getData();
                    // Pages pile up in the list. On failure neither the list nor the cursor
                    // changes, so the next load asks for the same page again.
                    userYongJinList.addAll(newUserAccountList);
					nextStartId = String.valueOf(result.getNextStartId());
                } else {
                	ErrorCodeEnum.showErrorMsg(result, YongJinDetail.this);
                }
				// Runs on success and on failure, so both refresh indicators always stop. Either
				// gesture may have started the request.
				listViewAdapter.notifyDataSetChanged();
				
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// For example, a cursor of "-1" sets hasMoreData to false; "25" keeps loading on.
				mPullListView.setHasMoreData(!"-1".equals(nextStartId));
				setLastUpdateTime();
            }
        });
	}

	private void setLastUpdateTime() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		// Label in month-day hour:minute form, using the device's default time zone.
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
        mPullListView.setLastUpdatedLabel(text);
    }
	
	@Override
	protected void initEvents() {
		initListView();
		
		findViewById(R.id.goToHistoryYjjs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YongJinDetail.this, HistoryYjjsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
				break;
			default:
				break;
		}
		// Returns false for every key. Back has already finished the activity with the slide-out
		// animation.
		return false;
	}
	
	class ListViewAdapter extends BaseAdapter {
		public ListViewAdapter() {
			super();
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
				convertView = getLayoutInflater().inflate(R.layout.yongjin_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
				holder.price = (TextView) convertView.findViewById(R.id.price);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(userYongJinList.get(position).getTitle());
			// createTime is a string of seconds since the epoch, multiplied by 1000 for Date's
			// milliseconds: "60" becomes 60000 ms. A non-numeric value throws
			// NumberFormatException.
			holder.createTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(userYongJinList.get(position).getCreateTime()) * 1000)));
			// Only type "1" gets a plus sign. Any other value, null included, is shown with a
			// minus.
			if("1".equals(userYongJinList.get(position).getType())) {
				holder.price.setText("+" + MyTextUtils.priceToYuan_double(userYongJinList.get(position).getPrice()));
			} else {
				holder.price.setText("-" + MyTextUtils.priceToYuan_double(userYongJinList.get(position).getPrice()));
			}

			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView createTime;
			TextView price;
		}
	}
}
