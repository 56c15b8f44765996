package cn.taldeno.core.view.pulltorefresh.internal;

import android.view.View;

/**
 * Implemented by the list inside a pull-to-refresh view: setEmptyView goes to the wrapper, which
 * places the view and then hands it to the list through setEmptyViewInternal.
 */
public interface EmptyViewMethodAccessor {
	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
