/*
 * Lists the products returned by the "getAllProductPurchase" call for the current user's purchase
 * store, grouped into categories. The async callback builds one radio button per category, and
 * checking a button points currentProductList at that category's products and refreshes the list.
 * An optional "tjCode" intent extra preselects the category with the matching type code; otherwise
 * the first category is checked. Each row's button passes its product to
 * ShopCarDbHelper.changeData and then updates the cart count, which onResume also re-reads. One
 * overlay image serves as the loading spinner and, after a failure, as a tap-to-reload button.
 */
package com.mirivia.haosicar.activity.buy;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.Product;
import com.mirivia.haosicar.entity.ProductCategory;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 饮料采购
 */
public class YlcgActivity extends BaseActivity {
	/**
	 * Reads currentProductList at every call, so reassigning that field and notifying the adapter
	 * is how the rows switch between categories.
	 */
	private ListViewAdapter adapter;
	private RadioGroup mRgSwitch;
	private ListView myListView;
	private ShopCarDbHelper db;
	private List<ProductCategory> productCategoryList = new ArrayList<ProductCategory>();
	/**
	 * Starts empty, so the list shows no rows until the server responds and a category is checked.
	 */
	private List<Product> currentProductList = new ArrayList<Product>();
	private TextView cartNum;
	private List<RadioButton> radioButtonList;
	/**
	 * Type code of the category to preselect; null means the first category is used.
	 */
	private String tjCode;
	private AnimationDrawable animationDrawable;
	private ImageView errorImage;
	private TextView errorMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ylcg);
		// Read before getAllProduct so that the response callback can use it to pick a category.
		tjCode = getIntent().getStringExtra("tjCode");
		initViews();
		// Creates the adapter before any request starts, because checking a category button calls
		// adapter.notifyDataSetChanged.
		initEvents();
		getAllProduct();
	}

	@Override
	protected void initViews() {
		errorMsg = (TextView) findViewById(R.id.errorMsg);
		errorImage = (ImageView) findViewById(R.id.errorImage);
		// Tapping only reloads after a failure, because showLoadingImg makes the image unclickable
		// and stopLoadingImg makes it clickable again.
		errorImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAllProduct();
			}
		});
		// 购物车数量
		cartNum = (TextView) findViewById(R.id.cartNum);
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
		// 购物车数量
		cartNum = (TextView) findViewById(R.id.cartNum);
		mRgSwitch = (RadioGroup) findViewById(R.id.rg_switch);
	}

	private void showLoadingImg() {
		findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		errorImage.setClickable(false);
		// Works only if the "waiting" drawable is an AnimationDrawable; the reference is kept so
		// that stopLoadingImg can stop it, so showLoadingImg must run first.
		animationDrawable = (AnimationDrawable) errorImage.getBackground();
		animationDrawable.start();
	}

	/**
	 * Leaves error_layout as it is; a successful callback has already hidden it, so the failure
	 * image and message are only seen after an error.
	 */
	private void stopLoadingImg() {
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	private void getAllProduct() {
		showLoadingImg();
		// Sends the user id, session id and purchase store id in that order. The Handler is
		// created on the UI thread, so handleMessage can touch views directly.
		BusinessProcessor.asyncHandle("orderBO", "getAllProductPurchase", new Object[] { MyApplication.getCurrentUser().getUserId(), MyApplication.getCurrentUser().getSessionId(),
				MyApplication.getCurrentUser().getPurchaseStoreId() }, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultBean<List<ProductCategory>> result = (ResultBean<List<ProductCategory>>) msg.obj;
				if (result.isSuccess()) {
					findViewById(R.id.error_layout).setVisibility(View.GONE);
					productCategoryList = result.getData();
					radioButtonList = new ArrayList<RadioButton>();
					for (final ProductCategory pc : productCategoryList) {
						RadioButton radioView = (RadioButton) getLayoutInflater().inflate(R.layout.category_radiobtn, null);
						// The name is padded with a space and a tab on both sides.
						radioView.setText(" \t" + pc.getTypeName() + " \t");
						radioView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									// Each listener captures its own pc, so checking a button
									// shows only that category's products.
									currentProductList = pc.getProductList();
									adapter.notifyDataSetChanged();
								}
							}
						});
						radioButtonList.add(radioView);
						mRgSwitch.addView(radioView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					}
					// The buttons were added in the same order as productCategoryList, so index i
					// refers to the same category in both lists. For example, a match at index 2
					// checks the third button.
					if (tjCode != null) {
						for (int i = 0; i < productCategoryList.size(); i++) {
							if (tjCode.equals(productCategoryList.get(i).getTypeCode())) {
								radioButtonList.get(i).setChecked(true);
								break;
							}
						}
					}
					// -1 means no button in the group is checked, either because tjCode was null
					// or because no category matched it; with an empty category list the product
					// list stays empty.
					if (mRgSwitch.getCheckedRadioButtonId() == -1 && !radioButtonList.isEmpty()) {
						radioButtonList.get(0).setChecked(true);
					}
				} else {
					ErrorCodeEnum.showErrorMsg(result, YlcgActivity.this, errorMsg);
				}
				// Runs after both success and failure, so the spinner always stops.
				stopLoadingImg();
			}
		});
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.gouwuche).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YlcgActivity.this, ShoppingCartActivity.class);
				YlcgActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
		initListView();
	}

	private void initListView() {
		myListView = (ListView) findViewById(R.id.layout_listView);
		adapter = new ListViewAdapter();
		myListView.setAdapter(adapter);
	}

	class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return currentProductList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentProductList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.tj_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.get = (Button) convertView.findViewById(R.id.get);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The image URL is the user's app root followed by the product's photo path.
			ImageLoaderUtil.instance().displayRemoteImage(MyApplication.getCurrentUser().getHaosiAppRoot() + currentProductList.get(position).getPhoto(), holder.img, R.drawable.loading_default);
			holder.name.setText(currentProductList.get(position).getName());
			holder.desc.setText(currentProductList.get(position).getDesc());
			// The price is shown as returned, with a yuan sign in front.
			holder.price.setText("¥" + currentProductList.get(position).getPrice());
			final ViewHolder clickHolder = holder;
			// Runs on every bind because rows are recycled, so the button state has to be set
			// again for the product now at this position.
			changeUiOfShopCart(YlcgActivity.this, clickHolder.get, currentProductList.get(position));
			holder.get.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new helper is opened for each click and closed once the count has been
					// read.
					db = new ShopCarDbHelper(YlcgActivity.this);
					db.changeData(currentProductList.get(position), 1);
					cartNum.setText(String.valueOf(db.getKindCount()));
					db.close();
					changeUiOfShopCart(YlcgActivity.this, clickHolder.get, currentProductList.get(position));
				}
			});
			return convertView;
		}

		private class ViewHolder {

			TextView name;
			TextView desc;
			TextView price;
			ImageView img;
			Button get;
		}
	}

	@Override
	public void onResume() {
		// Re-reads the cart count when returning, for example from ShoppingCartActivity, and
		// redraws the rows so their button states match the cart.
		db = new ShopCarDbHelper(this);
		cartNum.setText(String.valueOf(db.getKindCount()));
		db.close();
		if (productCategoryList != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
				break;
		}
		return false;
	}
}
