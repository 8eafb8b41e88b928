/*
 * ListView variant that can also load more on its own. With scroll loading on, it adds a footer
 * row inside the list and starts a load when the last adapter position comes into view.
 * mLoadPosition prevents repeat triggers at the same spot until a pull-down refresh resets it.
 */
package com.mirivia.haosicar.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 下拉刷新的ListView，支持滑到底部自动加载更多
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	/** 滑到底部加载用的底部，加在ListView里 */
	private View mLoadMoreFooter;
	/** 上次触发加载时最后可见的位置，避免同一位置反复加载 */
	private int mLoadPosition = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Registered inside the base constructor, so scroll callbacks reach this class from the
		// first scroll.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		ListView listView = getRefreshableView();
		// The null checks make repeated calls harmless: the row is added once, as not selectable,
		// and removed once.
		if (scrollLoadEnabled && mLoadMoreFooter == null) {
			mLoadMoreFooter = createFooter(listView);
			listView.addFooterView(mLoadMoreFooter, null, false);
		} else if (!scrollLoadEnabled && mLoadMoreFooter != null) {
			listView.removeFooterView(mLoadMoreFooter);
			mLoadMoreFooter = null;
		}
	}

	@Override
	public void setHasMoreData(boolean hasMoreData) {
		super.setHasMoreData(hasMoreData);
		if (mLoadMoreFooter != null) {
			updateFooter(mLoadMoreFooter);
		}
	}

	@Override
	protected void startRefreshing() {
		// Cleared before refreshing so that the last row can trigger a load again.
		mLoadPosition = -1;
		super.startRefreshing();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(getRefreshableView());
	}

	/** 滑到最后一项时加载更多 */
	private void loadMoreIfNeeded(AbsListView view) {
		Adapter adapter = view.getAdapter();
		int last = view.getLastVisiblePosition();
		if (isScrollLoadEnabled() && hasMoreData() && !isPullLoading() && !isPullRefreshing()
				&& adapter != null && !adapter.isEmpty() && last == adapter.getCount() - 1) {
			mLoadPosition = last;
			startLoading();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreIfNeeded(view);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Checks only when the last visible index differs from the last trigger. First 5 with 6
		// visible gives 10, which is skipped if a load already fired at 10.
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount - 1 != mLoadPosition) {
			loadMoreIfNeeded(view);
		}
	}
}
