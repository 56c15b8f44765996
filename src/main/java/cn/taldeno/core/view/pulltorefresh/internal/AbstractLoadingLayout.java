/*
 * Base for the pull-to-refresh header views: the constructor creates the FrameLayout and at once
 * passes the mode and the three labels to init, and subclasses render each refresh state in the
 * abstract callbacks.
 */
package cn.taldeno.core.view.pulltorefresh.internal;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AbstractLoadingLayout extends FrameLayout {

	public abstract void init(Context context, int mode, String mReleaseLabel,
			String mPullLabel, String mRefreshingLabel) ;
	public abstract void onPull(int scrollY, int acc) ;
	public abstract void reset() ;
	public abstract void pullToRefresh() ;
	public abstract void refreshing() ;
	public abstract void releaseToRefresh() ;
	public abstract void setLastUpdate(CharSequence label) ;
	
	public  AbstractLoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel)
	{
		super(context);
		// Runs before any subclass field initializers, so a subclass field given an initializer
		// would overwrite what init stored in it.
		init(context,mode,releaseLabel,pullLabel,refreshingLabel) ;
	}
}
