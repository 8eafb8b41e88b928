/*
 * Shows one product loaded from the "orderBO" business object, with a row for each purchasable
 * item, and lets the user add items to a local shopping cart. onCreate reads the product id,
 * builds the views, starts the async load and wires the buttons. The shared error_layout serves as
 * a loading animation and then as a tap-to-retry error screen. When the data arrives it goes into
 * sProduct, and initAllLayout builds the item rows from it. onResume rebuilds those rows and
 * recounts the cart from ShopCarDbHelper, so changes made on the cart screen appear on return.
 */
package com.mirivia.haosicar.activity.buy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.Product;
import com.mirivia.haosicar.entity.ShowProduct;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.util.ImageLoaderUtil;

public class ProductDetailsActivity extends BaseActivity {

	/**
	 * Null until the first successful load. onResume checks it before rebuilding the rows.
	 */
	private ShowProduct sProduct;
	private String productId;
	private LinearLayout allLayout;
	private TextView cartNum;
	private ImageView img;
	private LinearLayout.LayoutParams lp;
	/**
	 * Opened fresh for each use and closed right after, so no connection stays open while the
	 * activity is idle.
	 */
	private ShopCarDbHelper db;
	private TextView errorMsg;
	private AnimationDrawable animationDrawable;
	private ImageView errorImage;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_product_details);

		productId = getIntent().getStringExtra("productId");

		initViews();
		initData();
		initEvents();
	}

	@Override
	protected void initViews() {
		initNormalViews();
		
		allLayout = (LinearLayout) findViewById(R.id.allLayout);
		img = (ImageView) findViewById(R.id.img);
		lp = (LinearLayout.LayoutParams) img.getLayoutParams();
		// Sets the image height to two thirds of the screen width, e.g. 1080 px wide gives 720 px
		// high.
		lp.height = (int) (mScreenWidth / 3d * 2d);
		img.setLayoutParams(lp);
		cartNum = (TextView) findViewById(R.id.cartNum);
	}

	private void initNormalViews() {
		errorMsg = (TextView) findViewById(R.id.errorMsg);
		errorImage = (ImageView) findViewById(R.id.errorImage);
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The error image doubles as a retry button and repeats the whole load.
				initData();
			}
		});
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);
	}
	
	private void initData() {
		showLoadingImg();
		// Sends the user id, session id, product id and purchase store id. The reply arrives on
		// the main-thread Handler as a ResultBean.
		BusinessProcessor.asyncHandle("orderBO", "getProductInfo", new Object[] { MyApplication.getCurrentUser().getUserId(),
				MyApplication.getCurrentUser().getSessionId(), productId, MyApplication.getCurrentUser().getPurchaseStoreId() }, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultBean<ShowProduct> result = (ResultBean<ShowProduct>) msg.obj;
				if (result.isSuccess()) {
					// Hides the loading/error layer only on success. On failure it stays visible
					// with the message that showErrorMsg puts into errorMsg.
					findViewById(R.id.error_layout).setVisibility(View.GONE);
					sProduct = result.getData();
					// The photo field holds several paths separated by '|', and only the first is
					// shown. For example, "a.jpg|b.jpg" shows the app root followed by "a.jpg".
					final String[] pStrs = sProduct.getPhoto().split("\\|");
					ImageLoaderUtil.instance().displayRemoteImage(MyApplication.getCurrentUser().getHaosiAppRoot() + pStrs[0], img,
							R.drawable.loading_default);
					((TextView) findViewById(R.id.name)).setText(sProduct.getName());
					((TextView) findViewById(R.id.desc)).setText(sProduct.getDesc());
					initAllLayout();
				}else {
					ErrorCodeEnum.showErrorMsg(result, ProductDetailsActivity.this, errorMsg);
				}
				// Called after both outcomes. After a success the fail image it sets stays hidden,
				// because error_layout is already gone.
				stopLoadingImg();
			}
		});
	}

	private void initAllLayout() {
		// Clears the old rows first, because onResume calls this again and would otherwise add a
		// second copy of every row.
		allLayout.removeAllViews();
		for (int i = 0; i < sProduct.getPurchaseList().size(); i++) {
			View purchase_item = getLayoutInflater().inflate(R.layout.productdetail_purchase_item, null);
			ImageView imgs = (ImageView) purchase_item.findViewById(R.id.img);
			ImageLoaderUtil.instance().displayRemoteImage(MyApplication.getCurrentUser().getHaosiAppRoot() + sProduct.getPurchaseList().get(i).getPhoto(), imgs,
					R.drawable.loading_default);
			TextView name = (TextView) purchase_item.findViewById(R.id.name);
			name.setText(sProduct.getPurchaseList().get(i).getName());
			TextView price = (TextView) purchase_item.findViewById(R.id.price);
			price.setText(sProduct.getPurchaseList().get(i).getPrice());
			Button get = (Button) purchase_item.findViewById(R.id.get);
			// Styles each button against the current cart state when the row is built, and again
			// after each click.
			changeUiOfShopCart(this, get, sProduct.getPurchaseList().get(i));
			// Copied into a final local so that each click listener acts on its own row's item.
			final int index = i;
			get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					db = new ShopCarDbHelper(ProductDetailsActivity.this);
					// Changes the stored quantity of this item by one, then shows the number of
					// distinct kinds in the cart, not the total quantity.
					db.changeData(sProduct.getPurchaseList().get(index), 1);
					cartNum.setText(String.valueOf(db.getKindCount()));
					db.close();
					changeUiOfShopCart(ProductDetailsActivity.this, v, sProduct.getPurchaseList().get(index));
				}
			});
			allLayout.addView(purchase_item);
		}
	}

	private void showLoadingImg() {
		findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		// Not clickable while loading, so taps cannot start a second request before the first one
		// ends.
		errorImage.setClickable(false);
		// The cast requires the waiting drawable to be an animation. This field is what
		// stopLoadingImg later stops, so showLoadingImg must run first.
		animationDrawable = (AnimationDrawable) errorImage.getBackground();
		animationDrawable.start();
	}
	
	private void stopLoadingImg() {
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		// Makes the image clickable again so a failed load can be retried.
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.gouwuche).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductDetailsActivity.this, ShoppingCartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
		findViewById(R.id.hot_tel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and offers two numbers from the current user:
				// the agent's phone and the home phone.
				dialog = new Dialog(ProductDetailsActivity.this,
						R.style.my_dialog);
				dialog.setCanceledOnTouchOutside(true);
				View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.my_dialog_tel_choose, null);
				TextView sj_tel = (TextView) view.findViewById(R.id.sj_tel);
				sj_tel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("tel:" + MyApplication.getCurrentUser().getAgentTel());
						// ACTION_DIAL only opens the dialer with the number filled in. The user
						// still has to place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					}
				});
				TextView kf_tel = (TextView) view.findViewById(R.id.kf_tel);
				kf_tel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("tel:" + MyApplication.getCurrentUser().getHomeTel());
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					}
				});
				Button cancel = (Button) view.findViewById(R.id.cancel);
				cancel.setText("取消");
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams dialogLp = dialogWindow.getAttributes();
				// Nearly the full screen width, 15 px narrower, and anchored to the bottom edge.
				dialogLp.width = mScreenWidth - 15; // 宽度
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialogWindow.setAttributes(dialogLp);
				dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface d) {
						d.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public void onResume() {
		// Recounts the cart on every resume, including the first one, which runs before the
		// product data has arrived.
		db = new ShopCarDbHelper(this);
		cartNum.setText(String.valueOf(db.getKindCount()));
		db.close();
		if(sProduct!=null){
			initAllLayout();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key acts like the on-screen back button: it finishes the activity with the
			// same exit animation.
			finish();
			overridePendingTransition(R.anim.no_move, R.anim.right_out);
			break;
		}
		return false;
	}
}
