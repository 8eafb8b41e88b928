/*
 * Lists recommended cities for the current user, loaded asynchronously through "centerBO"
 * getTuijcityList, and opens CityAccountDetail for the tapped city. onCreate runs initViews,
 * initEvents and getData in that order, because loading uses the error views and the reply handler
 * uses the adapter. The reply replaces tuiJCitys, and the adapter reads that field on each call.
 * The error layout serves as the loading spinner and, after a failure, as a tap-to-retry button.
 */
package com.mirivia.haosicar.activity.center;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.mirivia.haosicar.entity.TuiJCity;
import com.mirivia.haosicar.enums.ErrorCodeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述:推荐城市列表页面
 * 
 */
public class CityListActivity extends BaseActivity {

	private ListViewAdapter adapter;

	private ListView myListView;

	/**
	 * Empty until the first successful reply, so the list shows no rows before then.
	 */
	private List<TuiJCity> tuiJCitys = new ArrayList<TuiJCity>();

	private TextView errorMsg;
	private ImageView errorImage;

	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citylist);

		initViews();
		initEvents();
		getData();
	}

	private void getData() {

		showLoadingImg();// 显示loading

		// The Handler is built on the UI thread, so the reply is handled there. Its msg.obj is
		// cast to a ResultBean holding the city list.
		BusinessProcessor.asyncHandle("centerBO", "getTuijcityList",
				new Object[] { MyApplication.getCurrentUser().getUserId(),
						MyApplication.getCurrentUser().getSessionId() },
				new Handler() {

					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						ResultBean<List<TuiJCity>> result = (ResultBean<List<TuiJCity>>) msg.obj;
						if (result.isSuccess()) {
							// Hiding error_layout on success means the failure image set by
							// stopLoadingImg stays out of sight.
							findViewById(R.id.error_layout).setVisibility(View.GONE);
							tuiJCitys = result.getData();
							// Works because the adapter reads tuiJCitys afresh in getCount and
							// getView.
							adapter.notifyDataSetChanged();
						} else {
							ErrorCodeEnum.showErrorMsg(result,CityListActivity.this,errorMsg);
						}
						stopLoadingImg();// 隐藏loading
					}

				});
	}

	/** 初始化ListView操作 */
	private void initListView() {
		myListView = (ListView) findViewById(R.id.layout_listView);

		adapter = new ListViewAdapter();
		myListView.setAdapter(adapter);
	}
	
	
	private void showLoadingImg() {
		findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		// Blocks retry taps while a request is in flight; stopLoadingImg re-enables them.
		errorImage.setClickable(false);
		animationDrawable = (AnimationDrawable) errorImage.getBackground();
		animationDrawable.start();
	}

	/**
	 * 描述：停止显示动画.
	 */
	private void stopLoadingImg() {
		// The failure drawable plus clickability make the image a retry button. It shows only if
		// the failure branch left error_layout visible.
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);

		// 状态为stop
		animationDrawable.stop();
	}

	@Override
	protected void initViews() {
		errorMsg =(TextView) findViewById(R.id.errorMsg);
		errorImage =(ImageView) findViewById(R.id.errorImage);
		
		
		// A retry reruns getData, which restarts the spinner before the new request.
		errorImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("推荐城市列表");


		// 左侧按钮
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();// 结束当前页面
				overridePendingTransition(R.anim.no_move, R.anim.right_out);// 修改页面进入离开时的效果
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvents() {
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 设置需要重写的按键
			finish();
			overridePendingTransition(R.anim.no_move, R.anim.right_out);// 修改页面进入离开时的效果
			break;
		default:
			break;
		}
		return false;
	}

	class ListViewAdapter extends BaseAdapter {
		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return tuiJCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return tuiJCitys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.tuij_city_item,
						null);
				holder = new ViewHolder();
				holder.city = (TextView) convertView.findViewById(R.id.city);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.city.setText(tuiJCitys.get(position).getName());
			// A new listener is set on every bind so a recycled row opens the city now at this
			// position. The city is looked up again at click time.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CityListActivity.this,
							CityAccountDetail.class);
					// CityAccountDetail reads these two extras; "name" becomes part of its title.
					intent.putExtra("code", tuiJCitys.get(position).getCode());
					intent.putExtra("name", tuiJCitys.get(position).getName());
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.no_move);
				}
			});
			return convertView;
		}

		/** 页面UI控件定义部分 */
		private class ViewHolder {
			TextView city;
		}

	}

}
