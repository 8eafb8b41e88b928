/*
 * Base class for the app's screens that fills shared fields in onCreate: the application object, a
 * loading dialog, network utilities and screen metrics. Subclasses provide initViews and
 * initEvents and call them after setContentView. A short-lived centred dialog stands in for a
 * toast, shown by showCommonToast and closed by a delayed callback. onDestroy cancels that
 * callback and closes the dialog. changeUiOfShopCart picks a cart icon by looking up the product
 * in the local cart database.
 */
package com.mirivia.haosicar;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mirivia.haosicar.entity.Product;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.pullrefresh.view.HandyTextView;
import com.mirivia.haosicar.pullrefresh.view.LoadingDialog;
import com.mirivia.haosicar.util.NetWorkUtils;

public abstract class BaseActivity extends FragmentActivity
{
	protected abstract void initViews();

	protected abstract void initEvents();

	protected float mDensity;
	protected MyApplication myApplication;
	protected LoadingDialog mLoadingDialog;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected NetWorkUtils mNetWorkUtils;
	protected Dialog toastDialog;
	protected ShopCarDbHelper db;
	protected Cursor myCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myApplication = (MyApplication) getApplication();
		mLoadingDialog = new LoadingDialog(this, "请求提交中");
		mNetWorkUtils = new NetWorkUtils(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels - 40;
		mDensity = metric.density;
	}

	protected void showLoadingDialog(String text)
	{
		// A null text keeps whatever text the dialog already shows.
		if (text != null)
		{
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog()
	{
		if (mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Created during field initialisation, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	private Handler toastHandler = new Handler();

	protected void showCommonToast(String text)
	{
		// The runnable reads toastDialog when it fires, so a leftover callback from an earlier
		// toast would close this new one early; clearing it first gives each toast its full 2000
		// ms.
		dismissCommonToast();
		toastDialog = new Dialog(this, R.style.my_dialog);
		toastDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.common_toast, null);
		HandyTextView toastTitle = (HandyTextView) layout.findViewById(R.id.toast_text);
		toastTitle.setText(text);
		toastDialog.setContentView(layout);
		Window dialogWindow = toastDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// A dim amount of zero leaves the screen behind the dialog at full brightness, like a real
		// toast.
		lp.dimAmount = 0.0f;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		toastDialog.show();
		toastHandler.postDelayed(run, 2000);
	}

	/**
	 * Shared by every toast so removeCallbacks can cancel the pending dismiss by identity.
	 */
	Runnable run = new Runnable()
	{

		@Override
		public void run()
		{
			toastDialog.dismiss();
		}
	};

	@Override
	protected void onDestroy()
	{
		// Cancels the pending dismiss and closes the dialog before the window goes away.
		dismissCommonToast();
		super.onDestroy();
	}

	private void dismissCommonToast()
	{
		if (toastDialog != null)
		{
			toastHandler.removeCallbacks(run);
			toastDialog.dismiss();
		}
	}

	protected int dip2px(Context context, int dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 10 dp at density 1.5 gives 15.5, then
		// 15; 3 dp gives 4.5 plus 0.5, then 5.
		return (int) (dpValue * scale + 0.5);
	}

	/**
	 * A product with no row in the cart table gets the plain icon, otherwise the selected one. The
	 * cursor is closed before the helper, and both fields still point at the closed objects
	 * afterwards.
	 */
	protected void changeUiOfShopCart(Context context, View v, Product p)
	{
		db = new ShopCarDbHelper(context);
		myCursor = db.select(p.getId());
		if (myCursor.getCount() == 0)
		{
			v.setBackgroundResource(R.drawable.shopping_get);
		}
		else
		{
			v.setBackgroundResource(R.drawable.shopping_get_true);
		}
		myCursor.close();
		db.close();
	}
}
