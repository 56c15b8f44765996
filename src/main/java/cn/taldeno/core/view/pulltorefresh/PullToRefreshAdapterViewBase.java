package cn.taldeno.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;

import cn.taldeno.core.view.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a list or grid: pulling down is possible while the first item shows in
 * full (or the list is empty), pulling up while the last one does. Scrolling to the last item
 * tells the OnLastItemVisibleListener once.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private int mLastSavedFirstVisibleItem = -1;
	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		mRefreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, int mode) {
		super(context, mode);
		mRefreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/** Shows emptyView over the list while the list has no items. */
	public void setEmptyView(View emptyView) {
		if (mEmptyView != null) {
			mRefreshableViewHolder.removeView(mEmptyView);
		}
		if (emptyView != null) {
			if (emptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}
			mRefreshableViewHolder.addView(emptyView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		mEmptyView = emptyView;
		((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLastItemVisibleListener != null && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			if (firstVisibleItem != mLastSavedFirstVisibleItem) {
				mLastSavedFirstVisibleItem = firstVisibleItem;
				mOnLastItemVisibleListener.onLastItemVisible();
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		int last = mRefreshableView.getChildCount() - 1;
		return mRefreshableView.getLastVisiblePosition() >= mRefreshableView.getCount() - 1
				&& mRefreshableView.getChildAt(last).getBottom() <= mRefreshableView.getHeight()
						- mRefreshableView.getPaddingBottom();
	}
}
