/*
 * Shows a monthly raw-material purchase ranking with two tabs switched by a radio group, each tab
 * loading its own list from the "configBO" "purchaseTop" business call. Each tab's result is
 * cached in its own list. The adapter reads whichever list is currently assigned to rankingEntity,
 * so a tab switch only swaps that reference and notifies the adapter, and fetches only when that
 * tab's cache is empty. A shared error layout serves as the loading spinner and, after a failed
 * load, as a tap-to-retry button for the current tab.
 */
package com.mirivia.haosicar;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.RankingEntity;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.util.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RankingListActivity extends BaseActivity {
	private ListView mListView;
	private BaseAdapter listViewAdapter;

	/**
	 * Per-tab caches: rankingEntity1 holds type 1 (left button) and rankingEntity2 holds type 2
	 * (right button). rankingEntity is the list the adapter currently displays; a tab switch
	 * reassigns it rather than copying a cache into it.
	 */
	private List<RankingEntity> rankingEntity1 = new ArrayList<RankingEntity>();
	private List<RankingEntity> rankingEntity2 = new ArrayList<RankingEntity>();
	private List<RankingEntity> rankingEntity = new ArrayList<RankingEntity>();

	private TextView errorMsg;
	private ImageView errorImage;
	private AnimationDrawable animationDrawable;

	private RadioGroup mRgSwitch;
	private RadioButton leftButton, rightButton;
	/**
	 * Currently selected tab, 1 or 2. It is sent to the server as a string and read again when a
	 * response arrives.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_list);
		initViews();
		initEvents();
	}

	/**
	 * Requests the ranking for the current tab asynchronously. The Handler is created on the UI
	 * thread, so handleMessage also runs there and can touch views directly.
	 */
	private void getPurchaseTop() {
		showLoadingImg();
		// Captured so the response is filed under the tab that asked for it. Example: a request
		// goes out for tab 1 and the user switches to tab 2 before it returns; the response still
		// fills rankingEntity1 but leaves the displayed list alone because type is now 2.
		final int requestType = type;
		BusinessProcessor.asyncHandle("configBO", "purchaseTop", new Object[] { MyApplication.getCurrentUser().getUserId(), MyApplication.getCurrentUser().getSessionId(), String.valueOf(type) }, new Handler() {
			public void handleMessage(Message msg) {
				ResultBean<List<RankingEntity>> result = (ResultBean<List<RankingEntity>>) msg.obj;
				if (result.isSuccess()) {
					// Hiding the whole layout on success means the failure icon that
					// stopLoadingImg sets below is never seen.
					findViewById(R.id.error_layout).setVisibility(View.GONE);
					switch (requestType) {
					case 1:
						rankingEntity1 = result.getData();
						if (type == requestType) rankingEntity = rankingEntity1;
						break;
					case 2:
						rankingEntity2 = result.getData();
						if (type == requestType) rankingEntity = rankingEntity2;
						break;
					default:
						break;
					}

					listViewAdapter.notifyDataSetChanged();
				} else {
					// On failure the layout stays visible, and stopLoadingImg then turns the icon
					// into a clickable retry button with the message shown.
					ErrorCodeEnum.showErrorMsg(result, RankingListActivity.this, errorMsg);
				}
				stopLoadingImg();
			}
		});

	}

	protected void initRadio() {

		mRgSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The displayed list is reset before a source is chosen. The cache is fetched only
				// when it has size 0, so a tab whose last result was an empty list is requested
				// again on every switch.
				if (leftButton != null && leftButton.getId() == checkedId) {
					rankingEntity = new ArrayList<RankingEntity>();
					type = 1;
					if (rankingEntity1.size() == 0) {
						getPurchaseTop();
					} else {
						rankingEntity = rankingEntity1;
						listViewAdapter.notifyDataSetChanged();
					}

				} else if (rightButton != null && rightButton.getId() == checkedId) {
					rankingEntity = new ArrayList<RankingEntity>();
					type = 2;
					if (rankingEntity2.size() == 0) {
						getPurchaseTop();
					} else {
						rankingEntity = rankingEntity2;
						listViewAdapter.notifyDataSetChanged();
					}

				}

			}
		});

		// Checking the left button fires the listener above, which sets type to 1 and starts the
		// first load. The listener must be set, and the adapter created, before this call.
		leftButton.setChecked(true);

	}

	/** loading加载 */
	private void showLoadingImg() {
		// Reuses the error layout as a loading state: the message is hidden, and the image shows
		// the waiting animation and is made unclickable so the retry handler does not fire during
		// loading.
		findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		errorImage.setClickable(false);
		// The cast holds only while R.drawable.waiting is an animation drawable. stopLoadingImg
		// stops this same instance, so it must run after this method.
		animationDrawable = (AnimationDrawable) errorImage.getBackground();
		animationDrawable.start();
	}

	/**
	 * Leaves the error layout's visibility as the caller set it. It only swaps the image to the
	 * failure icon, re-enables tapping for retry and shows the message.
	 */
	private void stopLoadingImg() {
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	@Override
	protected void initViews() {

		errorMsg = (TextView) findViewById(R.id.errorMsg);
		errorImage = (ImageView) findViewById(R.id.errorImage);
		// Tapping the failure icon retries the load for whichever tab is currently selected.
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPurchaseTop();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("原料采购排行榜（月）");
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
		mRgSwitch = (RadioGroup) findViewById(R.id.rg_switch);
		leftButton = (RadioButton) findViewById(R.id.rb_left);
		rightButton = (RadioButton) findViewById(R.id.rb_right);
		
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.mListView);
		listViewAdapter = new ListViewAdapter();
		mListView.setAdapter(listViewAdapter);

	}

	@Override
	protected void initEvents() {
		// The adapter must exist before initRadio, because checking the left button immediately
		// runs a path that uses listViewAdapter.
		initListView();
		initRadio();
	}

	class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			// Reads the field on every call, so reassigning rankingEntity and then calling
			// notifyDataSetChanged is enough to switch tabs.
			return rankingEntity.size();
		}

		@Override
		public Object getItem(int position) {
			return rankingEntity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.ranking_item, null);
				holder = new ViewHolder();
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.username.setText(rankingEntity.get(position).getUsername());
			holder.price.setText(MyTextUtils.priceToYuan(rankingEntity.get(position).getPrice()));

			// The top three rows show a medal image instead of a number. Every branch sets both
			// background and text because a recycled row view keeps the previous row's values.
			// Example: position 3 gets a transparent background and the text "4".
			if (position == 0) {
				holder.num.setBackgroundResource(R.drawable.ranking_1);
				holder.num.setText("");
			} else if (position == 1) {
				holder.num.setBackgroundResource(R.drawable.ranking_2);
				holder.num.setText("");
			} else if (position == 2) {
				holder.num.setBackgroundResource(R.drawable.ranking_3);
				holder.num.setText("");
			} else {
				holder.num.setBackgroundResource(R.color.transparent);
				holder.num.setText(String.valueOf(position + 1));
			}

			return convertView;
		}

		private class ViewHolder {
			TextView username;
			TextView price;
			TextView num;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key closes the screen with the same slide-out animation as the title-bar back
		// button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.no_move, R.anim.right_out);
			break;
		default:
			break;
		}
		return false;
	}
}
