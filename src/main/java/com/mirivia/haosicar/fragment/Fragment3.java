/*
 * Builds the personal "我的" screen. It shows the user's partner title and number and loads their
 * avatar, then wires buttons to the password, address, purchase-order, commission-detail and about
 * pages and to logout. On every resume it asks BusinessProcessor for the commission balance and
 * keeps the returned string so it can be passed to the detail screen. The root view is inflated
 * once and reused, in the same way as the other tab fragments.
 */
package com.mirivia.haosicar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.WebDialogActivity;
import com.mirivia.haosicar.activity.address.AddressList;
import com.mirivia.haosicar.activity.order.CgOrderActivity;
import com.mirivia.haosicar.activity.user.LoginActivity;
import com.mirivia.haosicar.activity.user.ModifyLoginPwd;
import com.mirivia.haosicar.activity.user.YongJinDetail;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.db.CurrentUserDbHelper;
import com.mirivia.haosicar.util.ImageLoaderUtil;
import com.mirivia.haosicar.util.MyTextUtils;
import com.mirivia.haosicar.util.SharedConfig;

import java.util.Map;

/**
 * 我的
 */
@SuppressLint("ValidFragment")
public class Fragment3 extends BaseFragment {
	private LayoutInflater inflater;
	private View mView;
	/**
	 * Holds the last balance string from the server. It is null until a fetch succeeds, and set to
	 * 0.00 when a successful reply carries no data.
	 */
	private String balance;//佣金余额
	private TextView yongjin;

	public static Fragment3 newInstance(MyApplication application,
			Activity activity, Context context) {
		return new Fragment3(application, activity, context);
	}

	public Fragment3() {
	}

	public Fragment3(MyApplication application, Activity activity,
			Context context) {
		super(application, activity, context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == mView) {
			this.inflater = inflater;
			mView = inflater.inflate(R.layout.fragment3, container, false);
			initViews();
			initEvents();
		}
		// Detaches the reused view from any earlier parent, because a View can be attached to only
		// one parent.
		ViewGroup p = (ViewGroup) mView.getParent();
		if (p != null) {
			p.removeView(mView);
		}
		return mView;
	}

	protected void initViews() {
		((TextView) mView.findViewById(R.id.title)).setText("我的");
		yongjin = (TextView) mView.findViewById(R.id.yongjin);
		TextView code = (TextView) mView.findViewById(R.id.code);
		TextView name = (TextView) mView.findViewById(R.id.name);
		// Identity 1 shows the startup-partner title with the cart number, and 2 shows the
		// city-partner title with the city number. Any other value leaves both texts as the layout
		// sets them.
		switch (MyApplication.getCurrentUser().getIdentity()) {
			case "1":
				name.setText("创业合伙人");
				code.setText("餐车编号:"+MyApplication.getCurrentUser().getCode());
				break;
			case "2":
				name.setText("城市合伙人");
				code.setText("城市编号:"+MyApplication.getCurrentUser().getCode());
				break;
		}
		ImageView headImg = (ImageView) mView.findViewById(R.id.head_image);
		// The avatar URL is the user's app root joined directly to the photo path, with
		// loading_default shown meanwhile.
		ImageLoaderUtil.instance().displayRemoteImage(
				MyApplication.getCurrentUser().getHaosiAppRoot()
						+ MyApplication.getCurrentUser().getPhoto(), headImg,R.drawable.loading_default);
	}

	protected void initEvents() {
		// 退出当前账号
		mView.findViewById(R.id.logout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logout runs in this order: delete the stored user row keyed by the id in
						// shared config, close the helper, clear that key, and drop the
						// CURRENT_USER session entry. It then opens login and finishes the host
						// activity, which removes it from the back stack.
						SharedConfig sc = new SharedConfig(getActivity());
						CurrentUserDbHelper db = new CurrentUserDbHelper(mActivity);
						//删除表中当前登录
						db.delete(sc.GetConfig().getString("db_userId", null));
						db.close();
						sc.GetConfig().edit().putString("db_userId", null).commit();
						MyApplication.getSession().remove("CURRENT_USER");
						Intent intent = new Intent(mActivity, LoginActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
				});
		// 修改密码
		mView.findViewById(R.id.toModifyPwd).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								ModifyLoginPwd.class);
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});
		//地址列表
		mView.findViewById(R.id.toAddressList).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								AddressList.class);
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});
		//采购单列表
		mView.findViewById(R.id.toCgOrder).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								CgOrderActivity.class);
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});
		//佣金明细
		mView.findViewById(R.id.yongjinDetail).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								YongJinDetail.class);
						// Passes the cached balance, which is still null if no fetch has succeeded
						// yet.
						intent.putExtra("yongjin", balance);
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});
		//关于我们
		mView.findViewById(R.id.toGywm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								WebDialogActivity.class);
						intent.putExtra("title", "关于我们");
						intent.putExtra("urlpath", "http://203.0.113.10/home/App/H5/aboutUs");
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});
	}

	//获取用户佣金余额
	private void getBalance() {
		// Requests the balance with the user's id and session id. The reply is a string map, and
		// the amount is read under the key balance.
		BusinessProcessor.asyncHandle("userBO", "getBalance",
				new Object[] { MyApplication.getCurrentUser().getUserId(),MyApplication.getCurrentUser().getSessionId()},
				new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						ResultBean<Map<String, String>> result = (ResultBean<Map<String, String>>) msg.obj;
						if (result.isSuccess()) {
							if (result.getData() != null) {
								balance = result.getData().get("balance");
								// MyTextUtils.priceToYuan converts the raw value into the display
								// text.
								yongjin.setText(MyTextUtils.priceToYuan(balance));
							}else {
								// A successful reply with no data counts as zero, matching the
								// ¥0.00 shown. A failed reply changes nothing, so the last value
								// stays.
								balance = "0.00";
								yongjin.setText("¥0.00");
							}
						}
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the balance on every resume, so it is current again after the user returns from
		// the detail screen or any other page.
		getBalance();
	}
}
