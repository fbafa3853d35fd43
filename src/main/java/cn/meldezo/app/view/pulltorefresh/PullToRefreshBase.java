/*
 * Adds pull-to-refresh to a scrolling view that the subclass builds. onInterceptTouchEvent watches
 * the drag and claims it once it passes the touch slop in a direction where canPull and
 * isReadyForPull both agree. After that, onTouchEvent updates the header or footer label and
 * refreshes on a release past the threshold. mRefreshing is set by refresh or showRefreshing and
 * cleared only by onRefreshComplete, and canPull refuses every new pull while it is set. mMode and
 * mCanLoadMore limit which directions may be pulled.
 */
package cn.meldezo.app.view.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.meldezo.app.view.pulltorefresh.internal.LoadingLayout;

/**
 * A vertical LinearLayout: header, scrolling view, footer. Pulling down at the view's start and
 * releasing past a threshold refreshes, with the header showing the state; pulling up at its end
 * loads more, with the footer showing it. One refresh runs at a time, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * DISABLED matches neither direction in canPull, so no pull can begin.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/**
	 * The simple listener gets the same call for both directions.
	 */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * When both listeners are set, refresh calls only this one.
	 */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final T mRefreshableView;
	/**
	 * The smallest drag in pixels that counts as a move, read from the system settings.
	 */
	private final int mTouchSlop;
	/**
	 * 60 dp in pixels, so a density of 2 gives 120 px.
	 */
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * Gates only the pull-up direction.
	 */
	private boolean mCanLoadMore = true;
	/**
	 * The one flag that blocks every new pull, whether by touch or by code.
	 */
	private boolean mRefreshing = false;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	/**
	 * Y of the gesture's ACTION_DOWN, from which each pull distance is measured.
	 */
	private float mDownY;
	/** 1 while pulling down at the start, -1 while pulling up at the end, 0 otherwise */
	private int mPulling = 0;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "放开刷新", "加载数据中...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "放开加载更多", "加载数据中...");
		// Called from this constructor before a subclass's own fields are set, so the override
		// cannot rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Height 0 with weight 1 gives the view all the space the header and footer leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** Makes the scrolling view; called from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its start (or end) in full, so a pull there may begin. */
	protected abstract boolean isReadyForPull(boolean start);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** Also lifts a stop set by setCanLoadMore(false); a refresh in progress goes on. */
	public void setMode(Mode mode) {
		mMode = mode;
		mCanLoadMore = true;
	}

	/** false stops pull-up until setMode or setCanLoadMore(true). */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
	}

	/**
	 * Shows the header's refreshing indicator until onRefreshComplete, without calling the
	 * listener. The header sits above the view, so it is in view whatever doScroll says.
	 */
	public void showRefreshing(boolean doScroll) {
		mRefreshing = true;
		mHeaderLayout.show(LoadingLayout.REFRESHING);
	}

	/** Ends the refresh and hides the indicators; does nothing when no refresh runs. */
	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderLayout.setVisibility(GONE);
			mFooterLayout.setVisibility(GONE);
		}
	}

	/** Refreshes as a released pull-down does; false when pull-down is off or a refresh runs. */
	public boolean pullDownToRefresh() {
		return refresh(true);
	}

	/** Loads more as a released pull-up does; false when pull-up is off or a refresh runs. */
	public boolean pullUpToRefresh() {
		return refresh(false);
	}

	private boolean canPull(boolean start) {
		// Example: with mode PULL_FROM_END, a pull at the start is refused, while a pull at the
		// end is allowed only if mCanLoadMore is true.
		return !mRefreshing && (start || mCanLoadMore)
				&& (mMode == Mode.BOTH || mMode == (start ? Mode.PULL_FROM_START : Mode.PULL_FROM_END));
	}

	private boolean refresh(boolean start) {
		if (!canPull(start)) {
			return false;
		}
		// Set before the listener runs, so a call back into refresh from the listener returns
		// false.
		mRefreshing = true;
		(start ? mHeaderLayout : mFooterLayout).show(LoadingLayout.REFRESHING);
		// With no listener set, the indicator still shows until onRefreshComplete.
		if (mListener2 != null) {
			if (start) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		} else if (mListener != null) {
			mListener.onRefresh(this);
		}
		return true;
	}

	/** Takes the gesture from the view once it drags past the touch slop where a pull may begin. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Each new gesture clears any direction left from the last one.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == 0) {
			float dy = ev.getY() - mDownY;
			// Example: with a touch slop of 16, a finger going from y=200 to y=220 gives dy=20,
			// which begins a pull-down if the view is at its start.
			if (dy > mTouchSlop && canPull(true) && isReadyForPull(true)) {
				mPulling = 1;
			} else if (dy < -mTouchSlop && canPull(false) && isReadyForPull(false)) {
				mPulling = -1;
			}
		}
		// Returning true moves the rest of the gesture to onTouchEvent here, and the child view no
		// longer gets it.
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPulling == 0) {
			// Without a claimed pull, the touch is left to the children.
			return false;
		}
		// Multiplying by the direction makes a pull-up distance positive. Example: a pull-up from
		// 500 to 350 gives (-150)(-1)=150, which is past a threshold of 120.
		boolean past = (ev.getY() - mDownY) * mPulling > mThreshold;
		boolean start = mPulling > 0;
		LoadingLayout layout = start ? mHeaderLayout : mFooterLayout;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			layout.show(past ? LoadingLayout.RELEASE : LoadingLayout.PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = 0;
			// The pull label is hidden, and refresh then shows the refreshing state when it goes
			// ahead.
			layout.setVisibility(GONE);
			// A cancelled gesture never refreshes, even when it got past the threshold.
			if (past && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refresh(start);
			}
			break;
		default:
			break;
		}
		// Keeping the gesture makes sure the ACTION_UP comes back here.
		return true;
	}

	/** Forwards each setter to both the header and the footer layout. */
	public ILoadingLayout getLoadingLayoutProxy() {
		// Each call returns a new object with no state of its own, which writes through to the two
		// layouts.
		return new ILoadingLayout() {
			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				mHeaderLayout.setReleaseLabel(releaseLabel);
				mFooterLayout.setReleaseLabel(releaseLabel);
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				mHeaderLayout.setPullLabel(pullLabel);
				mFooterLayout.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				mHeaderLayout.setRefreshingLabel(refreshingLabel);
				mFooterLayout.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				mHeaderLayout.setTextTypeface(tf);
				mFooterLayout.setTextTypeface(tf);
			}

			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				mHeaderLayout.setLoadingDrawable(drawable);
				mFooterLayout.setLoadingDrawable(drawable);
			}
		};
	}
}
