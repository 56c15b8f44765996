/*
 * Wraps a ListView with pull-to-refresh and a load-more footer. On the first setAdapter call the
 * footer is attached, hidden. Reaching the last item triggers onFooterRefresh only after
 * showFooterLoadingView has been called and while setMoreLoading has not marked a load in
 * progress. onRefreshComplete(boolean) clears that flag and switches the footer to either its
 * reset state or an error state that retries on click. The inner list gives up intercepting when a
 * gesture has moved further sideways than vertically.
 */
package cn.taldeno.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.taldeno.core.view.pulltorefresh.internal.AbstractMoreLayout;
import cn.taldeno.core.view.pulltorefresh.internal.EmptyViewMethodAccessor;
import cn.taldeno.core.view.pulltorefresh.internal.MoreLayout;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
	private AbstractMoreLayout moreLayout;
	/**
	 * Set only by setMoreLoading; the last-item listener never sets it, so callers must mark a
	 * load as started to stop repeated triggers.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Gates automatic loading: only showFooterLoadingView enables it, and hideFooterLoadingView
	 * turns it off.
	 */
	private boolean hasFooter = false;
	private boolean footerAdded = false;

	public PullToRefreshListView(final Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(true);
		// Field initializers run before the rest of the constructor body, so the listener field is
		// already set when it is registered here.
		setOnLastItemVisibleListener(onLastItemVisibleListener);
		moreLayout = new MoreLayout(context);
	}

	public PullToRefreshListView(final Context context, final int mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(true);
		setOnLastItemVisibleListener(onLastItemVisibleListener);
		moreLayout = new MoreLayout(context);
	}

	public PullToRefreshListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(true);
		setOnLastItemVisibleListener(onLastItemVisibleListener);

		moreLayout = new MoreLayout(context);
	}

	private void addFooterLoadingView() {
		// Called before the adapter is set, because older ListView versions only accept footer
		// views added before setAdapter.
		getActureListView().addFooterView(moreLayout);
		moreLayout.show(false);
	}

	@Override
	protected final ListView createRefreshableView(final Context context, final AttributeSet attrs) {
		final ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	public ListView getActureListView() {
		return getRefreshableView();
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	public void hideFooterLoadingView() {
		// Stops automatic footer loading and hides the footer's content, but the footer view stays
		// attached to the list.
		hasFooter = false;
		moreLayout.show(false);

	}

	public void onRefreshComplete(final CharSequence label) {
		mHeaderLayout.setLastUpdate(label);
		super.onRefreshComplete();
	}

	public void onRefreshComplete(final boolean hasMore) {
		super.onRefreshComplete();
		setMoreLoading(false);
		if (hasMore) {
			moreLayout.reset();
			moreLayout.setOnClickListener(null);
		} else {
			// With no more data, the footer shows its error state and a click on it asks the
			// listener for another footer refresh.
			moreLayout.onLoadError();
			moreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					mOnRefreshListener.onFooterRefresh();
				}
			});
		}
	}

	public void setAdapter(final ListAdapter adapter) {

		// The guard keeps repeated setAdapter calls from attaching the same footer more than once.
		if (!footerAdded) {
			addFooterLoadingView();
			footerAdded = true;
		}
		getRefreshableView().setAdapter(adapter);
	}

	public void setMoreLoading(final boolean loading) {
		isLoadingMore = loading;
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
		getRefreshableView().setOnItemClickListener(onItemClickListener);
	}

	public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener longClickListener) {
		getRefreshableView().setOnItemLongClickListener(longClickListener);
	}

	public void showFooterLoadingView() {
		hasFooter = true;
		moreLayout.show(true);
	}

	public void showRefreshView() {
		setHeaderRefreshingInternal(true);
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		private float xDistance, yDistance, xLast, yLast;

		public InternalListView(final Context context, final AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		public boolean onInterceptTouchEvent(final MotionEvent ev) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Totals restart on each ACTION_DOWN and add up every move after it.
					xDistance = yDistance = 0f;
					xLast = ev.getX();
					yLast = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					final float curX = ev.getX();
					final float curY = ev.getY();
					xDistance += Math.abs(curX - xLast);
					yDistance += Math.abs(curY - yLast);
					xLast = curX;
					yLast = curY;
					// For example, a move of 10 px sideways and 3 px down leaves the touch with
					// the children. Once the vertical total is larger, ListView decides as usual.
					if (xDistance > yDistance) {
						return false;
					}
			}

			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public void setAdapter(final ListAdapter adapter) {
			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(final View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(final View emptyView) {
			super.setEmptyView(emptyView);
		}
	}

	/**
	 * 滑到底部自动加载更多的监听器
	 */
	PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Nothing happens unless the footer is enabled and no footer load is already marked as
			// running.
			if (!hasFooter || isLoadingMore) {
				return;
			}

			mOnRefreshListener.onFooterRefresh();
		}
	};
}
