/*
 * Shows the locally stored shopping cart as a list where each row can be incremented, decremented
 * or deleted. Cart rows are read once from ShopCarDbHelper into allCartEntityList. Each edit is
 * written to the database first and then mirrored in that list, and the row and total are
 * refreshed after it. showAllPrice recomputes the total from the list on every change. It compares
 * the total with the configured startMailFee to decide whether checkout is enabled. The dialog and
 * db fields are shared by every handler and are reassigned each time one runs.
 */
package com.mirivia.haosicar.activity.buy;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.entity.CartEntity;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.util.ImageLoaderUtil;
import com.mirivia.haosicar.util.MyTextUtils;
import com.mirivia.haosicar.util.SharedConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity {

	private ListView myListView;
	private ListViewAdapter adapter;
	/**
	 * In-memory copy of the cart that the adapter reads directly; every handler edits it only
	 * after writing the same change to the database.
	 */
	private List<CartEntity> allCartEntityList;

	private TextView errorMsg;
	private ImageView errorImage;

	private TextView all_price, mail_fee;
	private Button submit;
	/**
	 * Reset and rebuilt from the whole list on each showAllPrice call, so it never drifts from the
	 * rows.
	 */
	private double allPrice;
	/**
	 * A new helper is assigned for each database operation and closed right after it.
	 */
	private ShopCarDbHelper db;
	/**
	 * Holds whichever confirm dialog is currently open so its own button handlers can dismiss it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		// Views must be bound before getData runs, because getData calls showAllPrice, which
		// writes to all_price, mail_fee and submit.
		initViews();
		initEvents();
		getData();
	}

	/**
	 * Reads stored rows by column index (0 id, 1 name, 2 photo, 3 count, 4 price) into new
	 * CartEntity objects, then closes the cursor and helper before any UI work.
	 */
	private void getData() {
		db = new ShopCarDbHelper(this);
		allCartEntityList = new ArrayList<CartEntity>();
		Cursor mCursor = db.selectAll();
		while (mCursor.moveToNext()) {
			CartEntity c = new CartEntity();
			c.setId(mCursor.getString(0));
			c.setName(mCursor.getString(1));
			c.setPhoto(mCursor.getString(2));
			c.setCount(mCursor.getString(3));// 从数据库读出数量
			c.setPrice(mCursor.getString(4));
			allCartEntityList.add(c);
		}
		mCursor.close();
		db.close();
		// The total is computed before the adapter exists; an empty table also shows the
		// empty-cart image here.
		showAllPrice();
		initListView();
	}

	private void initListView() {

		myListView = (ListView) findViewById(R.id.layout_listView);
		adapter = new ListViewAdapter();
		myListView.setAdapter(adapter);

	}

	/**
	 * Backed directly by allCartEntityList, so any removal from that list must be followed by
	 * notifyDataSetChanged.
	 */
	class ListViewAdapter extends BaseAdapter {
		public ListViewAdapter() {

		}

		@Override
		public int getCount() {
			return allCartEntityList.size();
		}

		@Override
		public Object getItem(int position) {
			return allCartEntityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Inflates a row only when there is no recycled view; the holder is kept in the view's
			// tag so later calls skip the findViewById lookups.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.cart_product_item, null);

				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.productName = (TextView) convertView
						.findViewById(R.id.productName);
				holder.current_price = (TextView) convertView
						.findViewById(R.id.current_price);
				holder.cut_btn = (Button) convertView.findViewById(R.id.cut_btn);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.add_btn = (Button) convertView.findViewById(R.id.add_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The image URL is the current user's app root followed by the stored photo path.
			ImageLoaderUtil.instance().displayRemoteImage(
					MyApplication.getCurrentUser().getHaosiAppRoot()
							+ allCartEntityList.get(position).getPhoto(),
					holder.img, R.drawable.loading_default);

			holder.productName.setText(allCartEntityList.get(position).getName());

			holder.current_price.setText("¥"
					+ allCartEntityList.get(position).getPrice());

			holder.num.setText(allCartEntityList.get(position).getCount());

			// 加
			final ViewHolder holderRef = holder;
			// Listeners are reattached on every getView call because a recycled row may now show
			// another position; holderRef lets the handler update this row's count text without a
			// full refresh.
			holder.add_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 改变数量
					db = new ShopCarDbHelper(ShoppingCartActivity.this);
					// The database gets +1 first, then the count string is parsed and incremented,
					// e.g. "2" becomes "3", and the total is recomputed.
					db.changeDataCart(allCartEntityList.get(position), 1);
					db.close();
					// 更新数据
					allCartEntityList.get(position).setCount(
							String.valueOf(Integer.parseInt(allCartEntityList
									.get(position).getCount()) + 1));
					holderRef.num.setText(allCartEntityList.get(position)
							.getCount());
					showAllPrice();
				}
			});

			// 减
			holder.cut_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 改变数量

					// 判断当前数量
					if ("1".equals(allCartEntityList.get(position).getCount())) {
						// At count "1" a decrement would reach zero, so the user is asked to
						// confirm and the row is removed instead of showing 0.
						dialog = new Dialog(ShoppingCartActivity.this,
								R.style.my_dialog);
						dialog.setCanceledOnTouchOutside(false);
						View view_dialog = getLayoutInflater().inflate(
								R.layout.my_dialog_explain, null);
						((TextView) view_dialog.findViewById(R.id.msg))
								.setText("确定要删除商品吗?");
						Button submit = (Button) view_dialog
								.findViewById(R.id.submit);
						Button cancel = (Button) view_dialog
								.findViewById(R.id.cancel);

						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								db = new ShopCarDbHelper(
										ShoppingCartActivity.this);
								// Sends the same -1 change as an ordinary decrement, then drops
								// the row from the list.
								db.changeDataCart(
										allCartEntityList.get(position), -1);
								db.close();
								// 移除后刷新数据
								allCartEntityList.remove(position);
								// Needed because the adapter reads the list directly and would
								// otherwise keep drawing the removed row.
								adapter.notifyDataSetChanged();
								showAllPrice();
								// 取消
								dialog.dismiss();
							}
						});
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setContentView(view_dialog);
						dialog.show();
						// Window animations are set after show, once the dialog's window is in
						// use.
						dialog.getWindow().setWindowAnimations(
								R.style.dialogWindowAnim);

					} else {
						// 改变数量
						db = new ShopCarDbHelper(ShoppingCartActivity.this);
						// Count is above one here, so the row stays and only its number drops,
						// e.g. "3" to "2".
						db.changeDataCart(allCartEntityList.get(position), -1);
						db.close();
						// 更新数据
						allCartEntityList.get(position).setCount(
								String.valueOf(Integer
										.parseInt(allCartEntityList
												.get(position).getCount()) - 1));
						holderRef.num.setText(allCartEntityList.get(position)
								.getCount());
						showAllPrice();
					}

				}
			});

			// 长按删除
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Deletes the row regardless of its quantity, after confirmation.
					dialog = new Dialog(ShoppingCartActivity.this,
							R.style.my_dialog);
					dialog.setCanceledOnTouchOutside(false);
					View view_dialog = getLayoutInflater().inflate(
							R.layout.my_dialog_explain, null);
					((TextView) view_dialog.findViewById(R.id.msg))
							.setText("确定要删除商品吗?");
					Button submit = (Button) view_dialog
							.findViewById(R.id.submit);
					Button cancel = (Button) view_dialog
							.findViewById(R.id.cancel);

					submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							db = new ShopCarDbHelper(ShoppingCartActivity.this);
							// The change sent is minus the current count, e.g. a count of 3 sends
							// -3, so the whole quantity is taken out in one call.
							db.changeDataCart(allCartEntityList.get(position),
									-Integer.parseInt(allCartEntityList.get(
											position).getCount()));
							db.close();
							// 移除后刷新数据
							allCartEntityList.remove(position);
							adapter.notifyDataSetChanged();
							showAllPrice();

							// 取消
							dialog.dismiss();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setContentView(view_dialog);
					dialog.show();
					dialog.getWindow().setWindowAnimations(
							R.style.dialogWindowAnim);

					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

			return convertView;
		}

		/**
		 * Caches one row's child views so recycled rows can be rebound without new lookups.
		 */
		private class ViewHolder {
			ImageView img;
			TextView productName, current_price;
			Button cut_btn, add_btn;
			TextView num;
		}

	}

	/**
	 * Reveals the shared error layout with the empty-cart message and image; it is called when the
	 * list is empty and after a clear.
	 */
	private void showNoDataImg() {
		findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.VISIBLE);
		errorMsg.setText("你的购物车是空的，赶紧去选购商品吧");
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.no_data_cart);
	}

	@Override
	protected void initViews() {
		errorMsg = (TextView) findViewById(R.id.errorMsg);
		errorImage = (ImageView) findViewById(R.id.errorImage);
		((TextView) findViewById(R.id.title)).setText("购物车");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes the screen with the same slide-out animation as the
				// hardware back key.
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);
		Button right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setText("清空");
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "清空" button asks for confirmation before wiping the whole cart.
				dialog = new Dialog(ShoppingCartActivity.this, R.style.my_dialog);
				dialog.setCanceledOnTouchOutside(false);
				View view = getLayoutInflater().inflate(
						R.layout.my_dialog_explain, null);
				((TextView) view.findViewById(R.id.msg)).setText("确定要清空购物车吗?");
				Button submit = (Button) view.findViewById(R.id.submit);
				Button cancel = (Button) view.findViewById(R.id.cancel);
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						db = new ShopCarDbHelper(ShoppingCartActivity.this);
						// Empties the stored cart in the database before the in-memory list is
						// cleared.
						db.clean();
						db.close();
						// 显示无数据
						showNoDataImg();
						// The list is cleared before showAllPrice runs, so the total comes out as
						// 0.
						allCartEntityList.clear();
						adapter.notifyDataSetChanged();
						showAllPrice();
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				dialog.show();
				dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			}
		});
		right_btn.setVisibility(View.VISIBLE);

		// These three views are needed by showAllPrice, which is why initViews must run before
		// getData.
		all_price = (TextView) findViewById(R.id.all_price);
		mail_fee = (TextView) findViewById(R.id.mail_fee);
		submit = (Button) findViewById(R.id.submit);
	}

	/**
	 * Sums price times count over every row, e.g. price "12.5" with count "2" adds 25.0; both
	 * strings are parsed on every call.
	 */
	private void showAllPrice() {
		allPrice = 0;
		for (CartEntity c : allCartEntityList) {
			allPrice += Double.parseDouble(c.getPrice())
					* Integer.parseInt(c.getCount());
		}
		// The total label is hidden rather than showing zero when the cart is empty.
		if (allPrice > 0) {
			all_price.setVisibility(View.VISIBLE);
			all_price.setText(MyTextUtils.priceToYuan(String.valueOf(allPrice)));
		} else {
			all_price.setVisibility(View.INVISIBLE);
		}
		SharedConfig sc = new SharedConfig(this);
		// Checkout is enabled only once the total reaches the startMailFee value stored in
		// SharedConfig.
		if (allPrice >= Double.parseDouble(sc.GetConfig().getString(
				"startMailFee", ""))) {
			submit.setClickable(true);
			submit.setText("     去结算     ");
			submit.setBackgroundResource(R.drawable.selector_btn_orange_frame_fang);
			// The listener is reattached each time the threshold is met and opens OrderConfirm
			// with a slide-in.
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShoppingCartActivity.this,
							OrderConfirm.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.no_move);
				}
			});
		} else {
			submit.setClickable(false);
			submit.setBackgroundResource(R.color.gray80);

			// Shows the remaining amount to two decimals, e.g. threshold 30 with total 25 reads
			// "还差5.00元".
			double startMailFee = Double.parseDouble(sc.GetConfig().getString(
					"startMailFee", ""));
			submit.setText("     还差"
					+ String.format("%.2f", (startMailFee - allPrice)) + "元     ");
		}
		// The delivery fee text is taken unchanged from the mailFee config string.
		mail_fee.setText("另需配送费" + sc.GetConfig().getString("mailFee", "") + "元");

		if (allCartEntityList.size() == 0) {
			showNoDataImg();
		}
	}

	/**
	 * Nothing to register here; row listeners are set in getView and title-bar listeners in
	 * initViews.
	 */
	@Override
	protected void initEvents() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back key closes the screen with the same exit animation as the title-bar back button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.no_move, R.anim.right_out);
			break;
		}
		return false;
	}
}
