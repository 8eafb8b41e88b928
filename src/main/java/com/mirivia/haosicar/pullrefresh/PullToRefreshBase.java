/*
 * Vertical container that stacks a header, a scrollable view supplied by the subclass and a
 * footer, and hides the header and footer behind negative padding. It reveals them by scrolling
 * itself: a negative scrollY shows the header and a positive one shows the footer. Touch
 * interception decides when a drag belongs to the container, and onTouchEvent then moves it with
 * damping and tracks separate pull-down and pull-up states. On release it either starts a refresh
 * or load through the listener or animates back. Callers end a refresh or load with the matching
 * complete method, which resets the state and scrolls home through a Handler animation on the main
 * thread.
 */
package com.mirivia.haosicar.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivia.haosicar.R;

/**
 * 下拉刷新、上拉加载的基类：头部 + 可刷新的View + 底部
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Called when a release passes the threshold or, for the header, when doPullRefreshing runs.
	 * The receiver must later call the matching complete method: the state stays REFRESHING until
	 * then and blocks further triggers.
	 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Both the header and the footer state fields use these values. RESET is idle, PULL is dragged
	 * short of the threshold, RELEASE is dragged past the header or footer height, and REFRESHING
	 * lasts until the complete call.
	 */
	static final int STATE_RESET = 0;
	static final int STATE_PULL = 1;
	static final int STATE_RELEASE = 2;
	static final int STATE_REFRESHING = 3;

	/** 阻尼系数 */
	private static final float OFFSET_RADIO = 2.0f;
	/**
	 * Milliseconds used by the snap-back and snap-to-header animations.
	 */
	private static final int SCROLL_DURATION = 150;

	private View mHeaderLayout;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private View mFooterLayout;
	private T mRefreshableView;

	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;
	private int mPullDownState = STATE_RESET;
	private int mPullUpState = STATE_RESET;

	/**
	 * Measured heights cached by onMeasure. They are the release thresholds and also the scroll
	 * offsets that keep the header or footer in view while refreshing.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	private int mTouchSlop;
	/**
	 * Y of the last processed touch. Intercept updates it only after the movement passes the slop,
	 * so small moves add up from the down point.
	 */
	private float mLastMotionY = -1;
	/**
	 * Set once the current gesture is handled as a pull. From then on, intercept claims every
	 * later event of the gesture until UP or CANCEL clears the flag.
	 */
	private boolean mIsHandledTouchEvent = false;
	/**
	 * Main-looper handler that runs the delayed refresh and every animation frame, so those
	 * scrolls happen on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Pending animation frame, or null. stopSmoothScroll clears it, and so does the final frame.
	 */
	private SmoothScrollRunnable mSmoothScroll;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderLayout = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderContent = mHeaderLayout.findViewById(R.id.pull_to_refresh_header_content);
		mHeaderHint = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_text);
		mHeaderTime = (TextView) mHeaderLayout.findViewWithTag("last_update");
		mHeaderArrow = mHeaderLayout.findViewById(R.id.pull_to_refresh_header_arrow);
		mFooterLayout = createFooter(this);
		// Called from this constructor, so a subclass override runs before the subclass's own
		// field initializers and must not depend on them.
		mRefreshableView = createRefreshableView(context, attrs);

		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 可刷新的View占满本控件的高度，头部和底部由负的padding藏在外面
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Applies the default of false, which hides the footer content until pull-up loading is
		// enabled.
		setPullLoadEnabled(mPullLoadEnabled);
		setHeaderState(STATE_RESET);
	}

	/** 创建可刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否到了顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 是否到了底部，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	/** 创建一个底部（pull_to_load_footer），布局参数取自parent */
	protected View createFooter(ViewGroup parent) {
		// Inflated without attaching (attach is false); the caller adds the returned view itself.
		View footer = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_load_footer, parent, false);
		updateFooter(footer);
		return footer;
	}

	/** 按是否还有数据设置底部的提示 */
	protected void updateFooter(View footer) {
		TextView hint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		hint.setText(mHasMoreData ? R.string.pull_to_refresh_header_hint_loading
				: R.string.pull_to_refresh_no_more_data);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int headerHeight = mHeaderLayout.getMeasuredHeight();
		int footerHeight = mFooterLayout.getMeasuredHeight();
		// The first pass measures the header and footer at their natural height. When either
		// height changes, the padding is set to minus those heights so they sit outside the
		// visible area, and the view is measured again so the centre view fills the height.
		// Example: a 120 px header gives a top padding of -120.
		if (headerHeight != mHeaderHeight || footerHeight != mFooterHeight) {
			mHeaderHeight = headerHeight;
			mFooterHeight = footerHeight;
			setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderTime.setText(label);
		// An empty or null label hides the time view instead of leaving a blank line.
		mHeaderTime.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
		mHeaderContent.setVisibility(pullRefreshEnabled ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
		mFooterLayout.findViewById(R.id.pull_to_load_footer_content)
				.setVisibility(pullLoadEnabled ? View.VISIBLE : View.GONE);
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public boolean isPullRefreshing() {
		return mPullDownState == STATE_REFRESHING;
	}

	public boolean isPullLoading() {
		return mPullUpState == STATE_REFRESHING;
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// Refreshes the built-in footer hint. Subclasses that have a footer of their own update
		// that one too.
		updateFooter(mFooterLayout);
	}

	/** 下拉刷新结束 */
	public void onPullDownRefreshComplete() {
		// Ignored unless a pull-down refresh is running, so repeated or stray calls do nothing.
		if (isPullRefreshing()) {
			setHeaderState(STATE_RESET);
			smoothScrollTo(0, SCROLL_DURATION);
		}
	}

	/** 上拉加载结束 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mPullUpState = STATE_RESET;
			// Animates only when the footer is revealed. A load started another way, such as a
			// subclass's scroll trigger, leaves scrollY at 0 and needs no scroll.
			if (getScrollY() > 0) {
				smoothScrollTo(0, SCROLL_DURATION);
			}
		}
	}

	/** 延时后显示头部的刷新状态并回调下拉刷新 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		// After delayMillis this enters REFRESHING, calling the listener unless a refresh is
		// already running, and scrolls to -headerHeight to show the header. It jumps there without
		// animation when smoothScroll is false.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
				smoothScrollTo(-mHeaderHeight, smoothScroll ? SCROLL_DURATION : 0);
			}
		}, delayMillis);
	}

	protected void startRefreshing() {
		// This guard keeps the listener from firing twice for one refresh.
		if (isPullRefreshing()) {
			return;
		}
		setHeaderState(STATE_REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	protected void startLoading() {
		// Same guard for loading: a second trigger during a load is dropped.
		if (isPullLoading()) {
			return;
		}
		mPullUpState = STATE_REFRESHING;
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/**
	 * Only the header has visible state UI. Callers store the footer state directly in
	 * mPullUpState.
	 */
	private void setHeaderState(int state) {
		mPullDownState = state;
		switch (state) {
		case STATE_RELEASE:
			mHeaderHint.setText(R.string.pull_to_refresh_header_hint_ready);
			mHeaderArrow.setVisibility(View.VISIBLE);
			// The arrow is flipped to show that releasing now will refresh.
			mHeaderArrow.setRotation(180);
			break;
		case STATE_REFRESHING:
			mHeaderHint.setText(R.string.pull_to_refresh_header_hint_loading);
			mHeaderArrow.setVisibility(View.INVISIBLE);
			break;
		default:
			mHeaderHint.setText(R.string.pull_to_refresh_header_hint_normal);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(0);
			break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With both pulls disabled, every event goes to the child untouched.
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		int action = ev.getAction();
		// The end of a gesture clears the claim and is never intercepted.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		// Once a gesture is claimed, later events go straight to onTouchEvent without being
		// checked again.
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			// The claim is re-evaluated once the finger has moved beyond the slop, or while the
			// header or footer is already partly shown. The header branch is tested first, so when
			// both edges are reached, as in a short list, only a downward pull is claimed.
			if (Math.abs(deltaY) > mTouchSlop || getScrollY() != 0) {
				mLastMotionY = ev.getY();
				if (mPullRefreshEnabled && isReadyForPullDown()) {
					// 头部已露出，或者向下拉
					mIsHandledTouchEvent = getScrollY() < 0 || deltaY > 0.5f;
				} else if (mPullLoadEnabled && isReadyForPullUp()) {
					// Footer counterpart: the gesture is claimed when the footer is already shown
					// or the finger moves up by more than half a pixel.
					mIsHandledTouchEvent = getScrollY() > 0 || deltaY < -0.5f;
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			// Returning true on DOWN keeps the following MOVE and UP events coming here when no
			// child took the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			// A header drag is allowed only while scrollY is 0 or negative, so a revealed footer
			// is dragged by the footer branch instead. The finger travel is halved: a 100 px move
			// shifts the view by 50 px.
			if (mPullRefreshEnabled && isReadyForPullDown() && getScrollY() <= 0) {
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				mIsHandledTouchEvent = true;
			} else if (mPullLoadEnabled && isReadyForPullUp()) {
				pullFooterLayout(deltaY / OFFSET_RADIO);
				mIsHandledTouchEvent = true;
			} else {
				mIsHandledTouchEvent = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gesture that was never treated as a pull is left unconsumed.
			if (!mIsHandledTouchEvent) {
				return false;
			}
			mIsHandledTouchEvent = false;
			// The outcome depends on which side is revealed. A header released past the threshold
			// starts a refresh and holds at -headerHeight. Short of the threshold, the header
			// resets and scrolls to 0. A refresh that is already running keeps its held position.
			if (getScrollY() < 0 || mPullDownState == STATE_RELEASE) {
				if (mPullDownState == STATE_RELEASE) {
					startRefreshing();
				} else if (!isPullRefreshing()) {
					setHeaderState(STATE_RESET);
				}
				smoothScrollTo(isPullRefreshing() ? -mHeaderHeight : 0, SCROLL_DURATION);
			} else if (getScrollY() > 0 || mPullUpState == STATE_RELEASE) {
				if (mPullUpState == STATE_RELEASE) {
					startLoading();
				} else if (!isPullLoading()) {
					mPullUpState = STATE_RESET;
				}
				smoothScrollTo(isPullLoading() ? mFooterHeight : 0, SCROLL_DURATION);
			}
			return true;
		default:
			return false;
		}
	}

	/** 拉动头部 */
	private void pullHeaderLayout(float delta) {
		stopSmoothScroll();
		// Upward pushes stop at 0 so that a header drag cannot reveal the footer. At scrollY -10,
		// a delta of -15 would reach +5, so the view snaps to 0. Otherwise the view moves by the
		// delta: +20 from 0 gives scrollY -20.
		if (delta < 0 && getScrollY() - delta >= 0) {
			scrollTo(0, 0);
		} else {
			scrollBy(0, -(int) delta);
		}
		if (!isPullRefreshing()) {
			// The state becomes RELEASE once more than the full header is showing, for example
			// -scrollY of 130 against a 120 px header.
			setHeaderState(-getScrollY() > mHeaderHeight ? STATE_RELEASE : STATE_PULL);
		}
	}

	/** 拉动底部 */
	private void pullFooterLayout(float delta) {
		stopSmoothScroll();
		// Mirror clamp that keeps a footer drag from revealing the header.
		if (delta > 0 && getScrollY() - delta <= 0) {
			scrollTo(0, 0);
		} else {
			scrollBy(0, -(int) delta);
		}
		if (!isPullLoading()) {
			mPullUpState = getScrollY() > mFooterHeight ? STATE_RELEASE : STATE_PULL;
		}
	}

	private void stopSmoothScroll() {
		if (mSmoothScroll != null) {
			mHandler.removeCallbacks(mSmoothScroll);
			mSmoothScroll = null;
		}
	}

	private void smoothScrollTo(int newScrollY, int duration) {
		// Any running animation is cancelled first, so only one chain of frames exists. A duration
		// of 0 or less jumps straight to the target, and an unchanged position posts nothing.
		stopSmoothScroll();
		if (duration <= 0) {
			scrollTo(0, newScrollY);
		} else if (getScrollY() != newScrollY) {
			mSmoothScroll = new SmoothScrollRunnable(getScrollY(), newScrollY, duration);
			mHandler.post(mSmoothScroll);
		}
	}

	/** 平滑滚动 */
	private final class SmoothScrollRunnable implements Runnable {
		private final int mFrom;
		private final int mTo;
		private final int mDuration;
		/**
		 * The start time is taken when smoothScrollTo creates the runnable, just before posting
		 * it.
		 */
		private final long mStartTime = SystemClock.uptimeMillis();

		SmoothScrollRunnable(int from, int to, int duration) {
			mFrom = from;
			mTo = to;
			mDuration = duration;
		}

		@Override
		public void run() {
			// Linear progress clamped to 1: from -120 to 0 over 150 ms, a frame at 75 ms scrolls
			// to -60. Frames repost about every 16 ms until t reaches 1, and the last frame clears
			// the field.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration);
			scrollTo(0, mFrom + Math.round((mTo - mFrom) * t));
			if (t < 1f) {
				mHandler.postDelayed(this, 16);
			} else {
				mSmoothScroll = null;
			}
		}
	}

	/** AbsListView的第一项是否完全露出 */
	static boolean isFirstItemVisible(AbsListView view) {
		Adapter adapter = view.getAdapter();
		// With no adapter, an empty adapter or no laid-out children, the list counts as being at
		// the top, so pull-down still works on an empty list.
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		// The list is at the top only when position 0 is the first shown and its top is not
		// clipped by the top padding.
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	/** AbsListView的最后一项是否完全露出 */
	static boolean isLastItemVisible(AbsListView view) {
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		// The last adapter position must be on screen, and its bottom must sit above the bottom
		// padding.
		if (view.getLastVisiblePosition() != adapter.getCount() - 1) {
			return false;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
