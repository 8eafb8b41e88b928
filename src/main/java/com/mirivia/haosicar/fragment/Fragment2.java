/*
 * Shows the partner-center screen: the root view is inflated once, a detail layout is placed
 * inside a pull-to-refresh scroll view, and the center data is requested through BusinessProcessor
 * with the current user's id and session id. The Handler that receives the ResultBean fills in the
 * city and car count, shows or hides the city and recommended-city sections, and ends the refresh.
 * The full-screen loading animation is shown only before the first response. After that, a
 * pull-down or a tap on the error image requests the data again. initViews has to run before any
 * request, because the response handler writes into the widgets that initViews looks up.
 */
package com.mirivia.haosicar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.WebDialogActivity;
import com.mirivia.haosicar.activity.center.CarListActivity;
import com.mirivia.haosicar.activity.center.CityListActivity;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.CenterData;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.pullrefresh.PullToRefreshBase;
import com.mirivia.haosicar.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.mirivia.haosicar.pullrefresh.PullToRefreshScrollView;

import java.text.SimpleDateFormat;

@SuppressLint("ValidFragment")
public class Fragment2 extends BaseFragment {

	private AnimationDrawable animationDrawable;
	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;
	/**
	 * The root view is inflated once and kept for the fragment's life, so its widgets and
	 * listeners survive the view being torn down and requested again.
	 */
	private View mView;

	private TextView city, car_num;
	private TextView cityAllfees, cityAllPirce, tuijAllPirce, tuijAllfees;
	private LayoutInflater inflater;

	private LinearLayout cityLayout, tuiJLayout;
	private LinearLayout toCarList, toCityList;

	// 合伙人分成数据
	private CenterData cDate;
	private TextView errorMsg;
	private ImageView errorImage;

	/**
	 * Stays true until the first response, of any outcome, has been handled. Only while it is true
	 * does getCenterData show the overlay animation; later reloads rely on the pull-to-refresh
	 * header.
	 */
	private boolean firstOpen = true;// 第一次加载
	public static Fragment2 newInstance(MyApplication application,
			Activity activity, Context context) {
		return new Fragment2(application, activity, context);
	}

	public Fragment2() {
	}

	public Fragment2(MyApplication application, Activity activity,
			Context context) {
		super(application, activity, context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化给this.inflater赋值

		if (null == mView) {
			// The inflater is stored before initViews runs, because putInView inside it inflates
			// the detail layout with this inflater.
			this.inflater = inflater;
			mView = inflater.inflate(R.layout.fragment2, container, false);
			// initViews must run before the data request: the response handler writes into the
			// TextViews and layouts it looks up.
			initViews();
			initEvents();
			// 获取合伙人中心数据
			getCenterData();
		}
		// The cached view may still be attached to the container from an earlier onCreateView. A
		// View can have only one parent, so it is detached here before being returned for
		// re-attachment.
		ViewGroup p = (ViewGroup) mView.getParent();
		if (p != null) {
			p.removeView(mView);
		}
		return mView;
	}

	private void initViews() {
		((TextView) mView.findViewById(R.id.title)).setText("合伙人中心");
		/* ************************************公用模块************************************ */
		errorMsg = (TextView) mView.findViewById(R.id.errorMsg);
		errorImage = (ImageView) mView.findViewById(R.id.errorImage);
		// Tapping the error image retries the fetch. showLoadingImg makes the image unclickable
		// while a load runs, and stopLoadingImg makes it clickable again.
		errorImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCenterData();
			}
		});
		// 下拉刷新
		mPullScrollView = (PullToRefreshScrollView) mView
				.findViewById(R.id.mPullScrollView);
		mPullScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				getCenterData();
			}

			// Pull-up does nothing; only pull-down reloads.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		// The detail layout goes inside the inner ScrollView, which accepts a single child, so
		// putInView returns one root view that holds all the content.
		mScrollView = mPullScrollView.getRefreshableView();
		mScrollView.addView(putInView());
		mScrollView.setVerticalScrollBarEnabled(false);
		// Seeds the header label with the time the view was built; each handled response refreshes
		// it.
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		// Formats the current time as month-day hour:minute, with no year; for example, 7 March at
		// 14:05 gives 03-07 14:05.
		String text = new SimpleDateFormat("MM-dd HH:mm").format(System
				.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}

	private void initEvents() {
		// 加盟介绍
		mView.findViewById(R.id.toJmjs).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three entries open the same web page activity and differ only in the title
				// and urlpath extras. Each slides the new screen in from the right while the
				// current one stays still.
				Intent intent = new Intent(mActivity,WebDialogActivity.class);
				intent.putExtra("title", "加盟介绍");
				intent.putExtra("urlpath", "http://203.0.113.10/home/App/H5/join");
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
		// 全国布局
		mView.findViewById(R.id.toQgbu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,WebDialogActivity.class);
				intent.putExtra("title", "全国布局");
				intent.putExtra("urlpath", "http://203.0.113.10/home/App/H5/layout");
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
		// 消息中心
		mView.findViewById(R.id.toXxZx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,WebDialogActivity.class);
				intent.putExtra("title", "消息中心");
				intent.putExtra("urlpath", "http://203.0.113.10/home/App/H5/news");
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
	}

	private View putInView() {
		// Inflated with no parent, so the layout params of the layout's own root are not applied;
		// the caller attaches the view to the scroll view.
		View v = inflater.inflate(R.layout.fragment2_detial_layout, null);
		city = (TextView) v.findViewById(R.id.city);// 城市信息
		car_num = (TextView) v.findViewById(R.id.car_num);// 车辆数
		cityAllPirce = (TextView) v.findViewById(R.id.cityAllPirce);
		cityAllfees = (TextView) v.findViewById(R.id.cityAllfees);
		tuijAllPirce = (TextView) v.findViewById(R.id.tuijAllPirce);
		tuijAllfees = (TextView) v.findViewById(R.id.tuijAllfees);
		// 城市信息
		cityLayout = (LinearLayout) v.findViewById(R.id.cityLayout);
		// 推荐城市信息
		tuiJLayout = (LinearLayout) v.findViewById(R.id.tuiJLayout);
		toCarList = (LinearLayout) v.findViewById(R.id.toCarList);// 车辆列表
		toCityList = (LinearLayout) v.findViewById(R.id.toCityList);// 推荐城市列表
		return v;
	}

	// 获取合伙人中心数据
	private void getCenterData() {
		if (firstOpen)
			showLoadingImg();
		// Calls getCenterData on centerBO with the current user's id and session id, and the
		// ResultBean comes back in msg.obj of this Handler. A Handler created without a Looper
		// binds to the looper of the thread that creates it, here the main thread, so
		// handleMessage can touch the widgets.
		BusinessProcessor.asyncHandle(
				"centerBO",
				"getCenterData",
				new Object[] { MyApplication.getCurrentUser().getUserId(),
						MyApplication.getCurrentUser().getSessionId() },
				new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						ResultBean<CenterData> result = (ResultBean<CenterData>) msg.obj;
						if (result.isSuccess()) {
							// On success the whole error/loading overlay is hidden, so the fail
							// image that stopLoadingImg sets below stays out of sight.
							mView.findViewById(R.id.error_layout).setVisibility(View.GONE);
							cDate = result.getData();
							city.setText(cDate.getBaseData().getCity());
							car_num.setText(cDate.getBaseData().getCarNum());
							// 如果业绩信息不为空
							if (null != cDate.getCityData()) {
								// The city section and its link to the car list are shown only
								// when city data came back. Otherwise the section is hidden, so a
								// refresh that returns no city data hides it again.
								cityLayout.setVisibility(View.VISIBLE);
								cityAllPirce.setText(cDate.getCityData().getRealPirce());
								cityAllfees.setText(cDate.getCityData().getFees());
								// 为车辆列表绑定点击事件
								toCarList.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(mActivity,CarListActivity.class);
												startActivity(intent);
												mActivity.overridePendingTransition(R.anim.right_in,R.anim.no_move);
											}
										});
							} else {
								cityLayout.setVisibility(View.GONE);
							}
							// The recommended-city section follows the same show-or-hide rule,
							// with a link to the city list.
							if (null != cDate.getTuijData()) {
								tuiJLayout.setVisibility(View.VISIBLE);
								tuijAllPirce.setText(cDate.getTuijData().getRealPirce());
								tuijAllfees.setText(cDate.getTuijData().getFees());
								// 为推荐城市列表绑定点击事件
								toCityList.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mActivity, CityListActivity.class);
										startActivity(intent);
										mActivity.overridePendingTransition(R.anim.right_in,R.anim.no_move);
									}
								});
							}else {
								tuiJLayout.setVisibility(View.GONE);
							}
						} else {
							 // On failure the overlay stays up, and ErrorCodeEnum fills errorMsg
							 // from the result.
							 ErrorCodeEnum.showErrorMsg(result,mActivity,errorMsg);	
						}
						// These steps run for either outcome: clear firstOpen, swap the animation
						// for the retry image, end any pull-down in progress and stamp the update
						// time.
						firstOpen = false;
						stopLoadingImg();
						mPullScrollView.onPullDownRefreshComplete();
						setLastUpdateTime();
					}
				});
	}

	private void showLoadingImg() {
		// Shows the overlay with only the animated image: the message is hidden and taps are
		// disabled, so no retry can start while this load is pending.
		mView.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		errorImage.setClickable(false);
		// 动画开始
		animationDrawable = (AnimationDrawable) errorImage.getBackground();
		animationDrawable.start();
	}

	private void stopLoadingImg() {
		// Leaves the overlay showing the fail image and its message, ready for a retry tap. After
		// a success the overlay is already hidden.
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
