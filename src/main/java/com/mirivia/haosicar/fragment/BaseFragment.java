/*
 * Base fragment that gives subclasses the application, activity, context and screen width. The
 * argument constructor fills these in. After the system recreates the fragment through the
 * no-argument constructor, onAttach fills them from the host activity.
 */
package com.mirivia.haosicar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.entity.Product;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {

	protected MyApplication myApplication;
	protected Activity mActivity;
	protected Context mContext;
	protected int mScreenWidth;

	public BaseFragment() {
		super();
	}

	/**
	 * The screen width is read from the given context here. onAttach keeps these values as long as
	 * mActivity is non-null.
	 */
	public BaseFragment(MyApplication application, Activity activity, Context context) {
		myApplication = application;
		mActivity = activity;
		mContext = context;
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 系统重建时走无参构造, 此时从所附着的 Activity 取
		if (mActivity == null) {
			mActivity = activity;
			mContext = activity;
			myApplication = (MyApplication) activity.getApplication();
			mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		}
	}

	/**
	 * Rounds positive values to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5. It
	 * reads mActivity, so call it only after construction or onAttach has set it.
	 */
	protected int dip2px(int dpValue) {
		float scale = mActivity.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5);
	}

	/**
	 * Picks the cart icon by whether the database returns a row for the product id: no rows gives
	 * shopping_get, any rows gives shopping_get_true. The cursor and the helper are closed on
	 * every call.
	 */
	protected void changeUiOfShopCart(Context context, View v, Product p) {
		ShopCarDbHelper db = new ShopCarDbHelper(context);
		Cursor myCursor = db.select(p.getId());
		if (myCursor.getCount() == 0) {
			v.setBackgroundResource(R.drawable.shopping_get);
		} else {
			v.setBackgroundResource(R.drawable.shopping_get_true);
		}
		myCursor.close();
		db.close();
	}
}
