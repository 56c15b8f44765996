package cn.taldeno.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import cn.taldeno.core.view.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh wrapper around an ExpandableListView, with a pull-up footer that can be shown
 * or hidden (setFooterViewVisible) as PullToRefreshGridView does.
 */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView lv = new InternalExpandableListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	public void onRefreshComplete(CharSequence lastUpdated) {
		mHeaderLayout.setLastUpdate(lastUpdated);
		super.onRefreshComplete();
	}

	/** VISIBLE adds the pull-up footer (once), GONE takes it away. */
	public void setFooterViewVisible(int visible) {
		if (visible == View.GONE) {
			removeView(mFooterLayout);
			mMode = MODE_PULL_DOWN_TO_REFRESH;
			mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
			setPadding(0, -mHeaderHeight, 0, 0);
		} else {
			mMode = MODE_BOTH;
			if (mFooterLayout.getParent() == null) {
				addView(mFooterLayout);
			}
			setPadding(0, -mHeaderHeight, 0, -mHeaderHeight);
		}
	}

	public void showRefreshView() {
		setHeaderRefreshingInternal(true);
	}

	class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

		public InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshExpandableListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
