/*
 * Builds a home screen inside a pull-to-refresh scroll view: a banner pager with dot indicators,
 * two three-column product grids, a vertical list of recommended items and a cart count badge.
 * appIndex sends an asynchronous "configBO"/"appIndex" request with the current user's store id
 * and user id. Its handler stores the returned MainInfo, saves two fee strings to shared config,
 * and then fills the banner, grids and list from it. Buttons in the first grid and in the list put
 * a product into the cart database and refresh the badge; other taps open activities with a slide
 * animation or ask the host activity to switch fragments. The root view is built once and reused,
 * and a shared Handler advances the banner every six seconds between load or resume and pause.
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.RankingListActivity;
import com.mirivia.haosicar.WebDialogActivity;
import com.mirivia.haosicar.activity.buy.CpjsActivity;
import com.mirivia.haosicar.activity.buy.ProductDetailsActivity;
import com.mirivia.haosicar.activity.buy.ShoppingCartActivity;
import com.mirivia.haosicar.activity.buy.YlcgActivity;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.Banner;
import com.mirivia.haosicar.entity.MainInfo;
import com.mirivia.haosicar.entity.Product;
import com.mirivia.haosicar.entity.db.ShopCarDbHelper;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.pullrefresh.PullToRefreshBase;
import com.mirivia.haosicar.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.mirivia.haosicar.pullrefresh.PullToRefreshGridView;
import com.mirivia.haosicar.pullrefresh.PullToRefreshScrollView;
import com.mirivia.haosicar.util.ImageLoaderUtil;
import com.mirivia.haosicar.util.SharedConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Android recreates fragments through the no-argument constructor, so values passed through the
 * three-argument constructor are not supplied again on recreation.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class Fragment1 extends BaseFragment {

	// Cached root view; once set, later onCreateView calls return it instead of inflating and
	// loading again.
	private View mView;

	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;
	private PullToRefreshGridView mPullGridView1;
	private GridView mGridView1;
	private PullToRefreshGridView mPullGridView2;
	private GridView mGridView2;
	private LinearLayout tj_layout;

	private TextView errorMsg;
	private ImageView errorImage;
	private AnimationDrawable animationDrawable;

	// Scratch LayoutParams shared by putInView and both adapters; it only holds whatever view's
	// params were fetched last, so read it right after fetching.
	private LinearLayout.LayoutParams layoutp;
	private LayoutInflater inflater;
	private ViewGroup group;
	private ViewPager banner;
	// One dot per banner page, indexed the same as the pager's pages.
	private ImageView[] imageViews;

	private BaseAdapter gridViewAdapter1;
	private BaseAdapter gridViewAdapter2;
	private TextView cartNum;

	// Opened fresh for each cart read or write and closed right after.
	private ShopCarDbHelper db;
	// Null until appIndex gets a successful response; onResume and the toTjyl/toZxcp clicks read
	// it.
	private MainInfo mainInfo;

	private Handler mhandler = new Handler();
	// Only the first request shows the full loading animation; later pull-downs rely on the pull
	// header.
	private boolean firstOpen = true;

	public Fragment1() {
		super();
	}

	public Fragment1(MyApplication application, Activity activity,
			Context context) {
		super(application, activity, context);
	}

	public static Fragment1 newInstance(MyApplication application,
			Activity activity, Context context) {
		return new Fragment1(application, activity, context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating and loading happen once, so switching back to this fragment keeps the loaded
		// content and does not send a new request.
		if (mView == null) {
			this.inflater = inflater;
			mView = inflater.inflate(R.layout.fragment1, container, false);
			initViews();
			initEvents();
			appIndex();
		}

		// A view can have only one parent, so the cached view is detached from its old container
		// before being returned; otherwise adding it again would throw.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	private void initViews() {
		errorMsg = (TextView) mView.findViewById(R.id.errorMsg);
		errorImage = (ImageView) mView.findViewById(R.id.errorImage);
		// Tapping the error image retries the load; show/stopLoadingImg toggle whether it is
		// clickable.
		errorImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				appIndex();
			}
		});

		mPullScrollView = (PullToRefreshScrollView) mView
				.findViewById(R.id.mPullScrollView);

		mPullScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						appIndex();
					}

					// Pull-up does nothing; only pull-down reloads.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});

		mScrollView = mPullScrollView.getRefreshableView();
		// putInView uses the inflater saved in onCreateView and mScreenWidth, so it must run after
		// the inflater is stored.
		mScrollView.addView(putInView());
		mScrollView.setVerticalScrollBarEnabled(false);
		// Gives the pull header a time label before the first refresh completes.
		setLastUpdateTime();

		cartNum = (TextView) mView.findViewById(R.id.cartNum);
	}

	private View putInView() {
		View putInView = inflater.inflate(R.layout.fragment1_detial_layout,
				null);
		banner = (ViewPager) putInView.findViewById(R.id.banner);
		layoutp = (LinearLayout.LayoutParams) banner.getLayoutParams();
		layoutp.width = mScreenWidth;
		// Banner height is two fifths of its width, e.g. a 1080 px screen gives 432 px.
		layoutp.height = (int) ((layoutp.width / 5.0) * 2);
		banner.setLayoutParams(layoutp);

		group = (ViewGroup) putInView.findViewById(R.id.group);

		mPullGridView1 = (PullToRefreshGridView) putInView
				.findViewById(R.id.mPullGridView1);
		layoutp = (LinearLayout.LayoutParams) mPullGridView1.getLayoutParams();
		// The grid sits inside a ScrollView, so it gets a fixed height for one row of three cells:
		// a 1080 px screen gives 360 plus dip2px(80).
		layoutp.height = (mScreenWidth / 3) + dip2px(80);
		mPullGridView1.setLayoutParams(layoutp);
		// All pull and scroll loading is turned off, so the pull widget acts as a plain GridView.
		mPullGridView1.setPullLoadEnabled(false);
		mPullGridView1.setPullRefreshEnabled(false);
		mPullGridView1.setScrollLoadEnabled(false);
		mGridView1 = mPullGridView1.getRefreshableView();
		mGridView1.setNumColumns(3);
		mGridView1.setCacheColorHint(getResources().getColor(R.color.transparent));
		mGridView1.setVerticalScrollBarEnabled(false);
		mGridView1.setSelector(R.color.transparent);

		mPullGridView2 = (PullToRefreshGridView) putInView
				.findViewById(R.id.mPullGridView2);
		layoutp = (LinearLayout.LayoutParams) mPullGridView2.getLayoutParams();
		// Smaller extra height than the first grid; gridview_item2 cells only hold an image and a
		// name.
		layoutp.height = (mScreenWidth / 3) + dip2px(30);
		mPullGridView2.setLayoutParams(layoutp);
		mPullGridView2.setPullLoadEnabled(false);
		mPullGridView2.setPullRefreshEnabled(false);
		mPullGridView2.setScrollLoadEnabled(false);
		mGridView2 = mPullGridView2.getRefreshableView();
		mGridView2.setNumColumns(3);
		mGridView2.setCacheColorHint(getResources().getColor(R.color.transparent));
		mGridView2.setVerticalScrollBarEnabled(false);
		mGridView2.setSelector(R.color.transparent);

		tj_layout = (LinearLayout) putInView.findViewById(R.id.tj_layout);

		putInView.findViewById(R.id.toRankingList).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								RankingListActivity.class);
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});

		putInView.findViewById(R.id.toYlcgLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, YlcgActivity.class);
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});

		putInView.findViewById(R.id.toCpjsLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, CpjsActivity.class);
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});

		putInView.findViewById(R.id.toCenterLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks the host activity, set in onAttach, to switch to fragment index 1.
						mFragment1CallBack.changeToFragment(1);
					}
				});

		putInView.findViewById(R.id.toTjyl).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, YlcgActivity.class);
						// mainInfo is only assigned by a successful appIndex response.
						intent.putExtra("tjCode", mainInfo.getTjCode());
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});

		putInView.findViewById(R.id.toZxcp).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, CpjsActivity.class);
						intent.putExtra("zxCode", mainInfo.getZxCode());
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});
		return putInView;
	}

	private void initGridView() {
		// Each load builds new adapters around the lists held by mainInfo; the adapters keep those
		// list references.
		gridViewAdapter1 = new MyGridViewAdapter1(mainInfo.getTjPurchase());
		mGridView1.setAdapter(gridViewAdapter1);

		gridViewAdapter2 = new MyGridViewAdapter2(mainInfo.getZxProduct());
		mGridView2.setAdapter(gridViewAdapter2);
	}

	class MyGridViewAdapter1 extends BaseAdapter {
		/**
		 * The empty list is replaced by the constructor argument.
		 */
		List<Product> pList = new ArrayList<Product>();

		public MyGridViewAdapter1(List<Product> pList) {
			super();
			this.pList = pList;
		}

		@Override
		public int getCount() {
			return pList.size();
		}

		@Override
		public Object getItem(int position) {
			return pList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final Holder holder;
			// New cells get a Holder and their image box sized; recycled cells reuse the Holder
			// from the tag and skip the sizing.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item1, null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.get = (Button) convertView.findViewById(R.id.get);
				holder.img_layout = (LinearLayout) convertView
						.findViewById(R.id.img_layout);

				layoutp = (LinearLayout.LayoutParams) holder.img_layout
						.getLayoutParams();
				// Image box height is a third of the screen less 8 dp, e.g. 360 px minus dip2px(8)
				// on a 1080 px screen.
				layoutp.height = (int) (mScreenWidth / 3.0 - dip2px(8));
				holder.img_layout.setLayoutParams(layoutp);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The image URL is the user's app root followed by the product's photo path.
			ImageLoaderUtil.instance().displayRemoteImage(
					MyApplication.getCurrentUser().getHaosiAppRoot()
							+ pList.get(position).getPhoto(), holder.img,
					R.drawable.loading_default);
			holder.name.setText(pList.get(position).getName());
			holder.price.setText("¥" + pList.get(position).getPrice());

			// Runs on every bind, because a recycled cell's button still shows the state of the
			// product it showed before.
			changeUiOfShopCart(mActivity, holder.get, pList.get(position));

			// A new listener is set on each bind, so a recycled button always acts on the product
			// at the current position.
			holder.get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the helper, updates the cart, refreshes the badge from getKindCount
					// and closes it, all on this tap.
					db = new ShopCarDbHelper(mActivity);
					db.changeData(pList.get(position), 1);
					cartNum.setText(String.valueOf(db.getKindCount()));
					db.close();
					
					// Recomputes the button's look now that the cart has changed.
					changeUiOfShopCart(mActivity, holder.get,
							pList.get(position));
				}
			});
			return convertView;
		}

		private class Holder {
			TextView name;
			TextView price;
			ImageView img;
			Button get;
			LinearLayout img_layout;
		}
	}

	class MyGridViewAdapter2 extends BaseAdapter {
		List<Product> pList = new ArrayList<Product>();

		public MyGridViewAdapter2(List<Product> pList) {
			super();
			this.pList = pList;
		}

		@Override
		public int getCount() {
			return pList.size();
		}

		@Override
		public Object getItem(int position) {
			return pList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item2, null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img_layout = (LinearLayout) convertView
						.findViewById(R.id.img_layout);

				layoutp = (LinearLayout.LayoutParams) holder.img_layout
						.getLayoutParams();
				layoutp.height = (int) (mScreenWidth / 3.0 - dip2px(8));
				holder.img_layout.setLayoutParams(layoutp);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ImageLoaderUtil.instance().displayRemoteImage(
					MyApplication.getCurrentUser().getHaosiAppRoot()
							+ pList.get(position).getPhoto(), holder.img,
					R.drawable.loading_default);
			holder.name.setText(pList.get(position).getName());

			// A tap on the whole cell opens product details with this product's id.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							ProductDetailsActivity.class);
					intent.putExtra("productId", pList.get(position).getId());
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.right_in,
							R.anim.no_move);
				}
			});

			return convertView;
		}

		private class Holder {
			TextView name;
			ImageView img;
			LinearLayout img_layout;
		}
	}

	private void setLastUpdateTime() {
		// Label format is month-day hour:minute in the default locale.
		String text = new SimpleDateFormat("MM-dd HH:mm")
				.format(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}

	private void initEvents() {
		mView.findViewById(R.id.gouwuche).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								ShoppingCartActivity.class);
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					}
				});
	}

	// 加载首页
	private void appIndex() {
		// Only the first request shows the animated loading overlay.
		if (firstOpen) {
			showLoadingImg();
		}
		// Runs asynchronously; the anonymous Handler receives the result on the looper of the
		// thread that creates it. Arguments are store id, then user id.
		BusinessProcessor.asyncHandle("configBO", "appIndex",
				new Object[] { MyApplication.getCurrentUser()
						.getPurchaseStoreId(),
						MyApplication.getCurrentUser().getUserId() },
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// msg.obj is cast without a check to ResultBean<MainInfo>.
						ResultBean<MainInfo> result = (ResultBean<MainInfo>) msg.obj;
						if (result.isSuccess()) {
							mView.findViewById(R.id.error_layout).setVisibility(
									View.GONE);
							mainInfo = result.getData();
							// Both fee strings are written to shared config, each with its own
							// commit.
							SharedConfig sc = new SharedConfig(mActivity);
							sc.GetConfig()
									.edit()
									.putString("startMailFee",
											mainInfo.getStartMailFee()).commit();
							sc.GetConfig().edit()
									.putString("mailFee", mainInfo.getMailFee())
									.commit();

							// All three builders read mainInfo, so they must run after the
							// assignment above.
							initBanner();
							initGridView();
							initTjLayout();
						} else {
							ErrorCodeEnum.showErrorMsg(result, mActivity,
									errorMsg);
						}
						// Runs on success and failure: stops the animation, ends the pull-down
						// refresh and updates its time label.
						firstOpen = false;
						stopLoadingImg();
						mPullScrollView.onPullDownRefreshComplete();
						setLastUpdateTime();
					}
				});
	}

	// 荐购
	private void initTjLayout() {
		// Cleared first, so each reload or resume rebuilds the list without duplicate rows.
		tj_layout.removeAllViews();
		for (int i = 0; i < mainInfo.getLsPurchase().size(); i++) {
			View tj_item = inflater.inflate(R.layout.tj_item, null);
			ImageView img = (ImageView) tj_item.findViewById(R.id.img);
			TextView name = (TextView) tj_item.findViewById(R.id.name);
			TextView desc = (TextView) tj_item.findViewById(R.id.desc);
			TextView price = (TextView) tj_item.findViewById(R.id.price);
			Button get = (Button) tj_item.findViewById(R.id.get);

			ImageLoaderUtil.instance().displayRemoteImage(
					MyApplication.getCurrentUser().getHaosiAppRoot()
							+ mainInfo.getLsPurchase().get(i).getPhoto(), img,
					R.drawable.loading_default);
			name.setText(mainInfo.getLsPurchase().get(i).getName());
			desc.setText(mainInfo.getLsPurchase().get(i).getDesc());
			price.setText("¥" + mainInfo.getLsPurchase().get(i).getPrice());

			changeUiOfShopCart(mActivity, get, mainInfo.getLsPurchase()
					.get(i));

			// Final copy of i for the click listener.
			final int index = i;
			get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					db = new ShopCarDbHelper(mActivity);
					db.changeData(mainInfo.getLsPurchase().get(index), 1);
					cartNum.setText(String.valueOf(db.getKindCount()));
					db.close();
					
					// v is the clicked button, so only that row's button is updated.
					changeUiOfShopCart(mActivity, v, mainInfo
							.getLsPurchase().get(index));
				}

			});
			tj_layout.addView(tj_item);
		}
	}

	// 初始化焦点图
	private void initBanner() {
		List<View> advPics = new ArrayList<View>();
		// Each banner gets a page view; type "2" opens a web dialog with its title and URL, and
		// type "1" or any other type does nothing on tap.
		for (final Banner bannerItem : mainInfo.getBannerList()) {
			View convertView = inflater.inflate(R.layout.banner_item, null);
			ImageLoaderUtil.instance().displayRemoteImage(
					MyApplication.getCurrentUser().getHaosiAppRoot()
							+ bannerItem.getImg(),
					(ImageView) convertView.findViewById(R.id.imgView),
					R.drawable.loading_default_banner);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("2".equals(bannerItem.getType())) {
						Intent intent = new Intent(mActivity,
								WebDialogActivity.class);
						intent.putExtra("title", bannerItem.getTitle());
						intent.putExtra("urlpath", bannerItem.getUrl());
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.right_in,
								R.anim.no_move);
					} else if ("1".equals(bannerItem.getType())) {
					}
				}
			});
			advPics.add(convertView);
		}
		// A new adapter is set on each load, so the pager shows only the latest banner list.
		banner.setAdapter(new AdvAdapter(advPics));
		initGroup(mainInfo.getBannerList().size(), group);
	}

	private void initGroup(int pageSize, ViewGroup group) {
		// The dot array matches the banner count; the first dot starts selected.
		imageViews = new ImageView[pageSize];
		group.removeAllViews();
		for (int i = 0; i < pageSize; i++) {
			ImageView image = (ImageView) inflater.inflate(
					R.layout.image_group, null);
			imageViews[i] = image;
			if (i == 0) {
				image.setImageResource(R.drawable.radio_sel);
			} else {
				image.setImageResource(R.drawable.radio);
			}
			group.addView(image);
		}
		// Replaces any listener set by an earlier load.
		banner.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Marks the dot at the scrolled position as selected and every other dot plain;
				// e.g. with position 1 of 3, dot 1 is selected and dots 0 and 2 are plain.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position]
							.setImageResource(R.drawable.radio_sel);
					if (position != i) {
						imageViews[i].setImageResource(R.drawable.radio);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Removing first keeps at most one pending auto-advance even when banners reload.
		mhandler.removeCallbacks(groupRunnable);
		mhandler.postDelayed(groupRunnable, 6000);
	}

	Runnable groupRunnable = new Runnable() {
		public void run() {
			// Wraps to the first page after the last, e.g. with 3 dots current page 2 gives 2 + 1
			// == 3, so it goes to 0.
			banner.setCurrentItem(
					banner.getCurrentItem() + 1 == imageViews.length ? 0
							: banner.getCurrentItem() + 1);
			mhandler.removeCallbacks(groupRunnable);
			// Reschedules itself six seconds later; only onPause or another removeCallbacks stops
			// the cycle.
			mhandler.postDelayed(this, 1000 * 6);
		}
	};

	/**
	 * 焦点图片适配器
	 * 
	 */
	public final class AdvAdapter extends PagerAdapter {
		/**
		 * Prebuilt page views, one per banner, indexed by page position.
		 */
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		/**
		 * 获取当前窗体界面数
		 */
		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// The page view itself serves as the page's key, which isViewFromObject checks by
			// identity.
			return views.get(position);

		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check, since instantiateItem returns the view it added.
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; restoreState likewise ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private void showLoadingImg() {
		// The error layout doubles as the loading overlay, and the image cannot be tapped for a
		// retry while loading.
		mView.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		errorImage.setClickable(false);
		// The cast needs the waiting drawable to be an AnimationDrawable.
		animationDrawable = (AnimationDrawable) errorImage.getBackground();
		animationDrawable.start();
	}

	private void stopLoadingImg() {
		// After loading, the image shows the failure picture and becomes tappable for a retry; on
		// success the whole overlay is already hidden.
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Fragment1CallBack, or this cast throws
		// ClassCastException.
		mFragment1CallBack = (Fragment1CallBack) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so the fragment holds no reference to the detached activity.
		mFragment1CallBack = null;
	}

	private Fragment1CallBack mFragment1CallBack;

	public interface Fragment1CallBack {
		public void changeToFragment(int index);
	}

	@Override
	public void onResume() {
		// The badge is read again on each resume, since the cart can change on other screens.
		db = new ShopCarDbHelper(getActivity());
		cartNum.setText(String.valueOf(db.getKindCount()));
		db.close();
		// Once data is loaded, the list rebuilds and the first grid rebinds so buttons match the
		// cart, and banner cycling resumes after onPause stopped it.
		if(mainInfo != null){
			initTjLayout();
			gridViewAdapter1.notifyDataSetChanged();
			mhandler.postDelayed(groupRunnable, 6000);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops banner auto-advance while the fragment is not in the foreground.
		mhandler.removeCallbacks(groupRunnable);
		super.onPause();
	}
}
