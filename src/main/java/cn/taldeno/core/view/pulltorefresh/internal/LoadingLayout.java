/*
 * Pull-to-refresh header that inflates the header layout into itself, keeps its label, icon and
 * progress bar, and switches them between the pull, release, refreshing and reset states. The mode
 * passed at construction decides the behaviour: in pull-down mode each state call updates the
 * label, and refreshing swaps the icon for the progress bar until reset swaps them back. In any
 * other mode only reset and onPull change anything.
 */
package cn.taldeno.core.view.pulltorefresh.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldeno.core.R;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;

public class LoadingLayout extends AbstractLoadingLayout {
	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;
	private ImageView mHeaderImage;
	
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	/**
	 * Set once in init and compared against PullToRefreshBase's mode constants by every state
	 * method except onPull.
	 */
	private int mode;

	private String mPullLabel;
	private String mRefreshingLabel;
	private String mReleaseLabel;
	public LoadingLayout(Context context, int mode, String releaseLabel,
			String pullLabel, String refreshingLabel) {
		super(context, mode, releaseLabel, pullLabel, refreshingLabel);
	
	}

	@Override
	public void init(Context context, int mode, String mReleaseLabel,
			String mPullLabel, String mRefreshingLabel) {
		this.mode=mode ;
		// Given a root, inflate attaches the layout to this view and returns that root, so
		// headerView is this layout and the lookups below search its new children.
		ViewGroup headerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);

		mHeaderText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);

		mHeaderImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		// The parameters share the field names, so the this. prefix is what stores them instead of
		// assigning each parameter to itself.
		this.mReleaseLabel=mReleaseLabel ;
		this.mPullLabel=mPullLabel ;
		this.mRefreshingLabel=mRefreshingLabel ;
		// Pull-up mode hides the icon for good; every other mode shows ic_refresh. Only pull-down
		// mode changes text and icon on later state changes.
		switch (this.mode) {
		
		case PullToRefreshBase.MODE_PULL_UP_TO_REFRESH:
			mHeaderImage.setVisibility(View.GONE);
			
			break;
			
		default:
			mHeaderImage.setImageResource(R.drawable.ic_refresh);
			break;
		}
		
	}
	

	@Override
	public void onPull(int scrollY, int acc) {
		// Half the pull distance over acc, taken as a fraction of a full turn: scrollY -100 with
		// acc 200 gives 100 * 0.5 / 200 * 360 = 90 degrees. Float division means an acc of 0 gives
		// an infinite or NaN angle rather than throwing.
		float angle = Math.abs(scrollY) * 0.5f / acc * 360f;
		mHeaderImage.setRotation(angle);
	}

	// Only pull-down mode updates the label and icon state
	@Override
	public void pullToRefresh() {
		if(mode==PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH)
		mHeaderText.setText(mPullLabel);

	}

	@Override
	public void refreshing() {
		if(mode==PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH){
		mHeaderText.setText(mRefreshingLabel);
		// The icon stays hidden and the progress bar stays shown until reset runs in pull-down
		// mode.
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void releaseToRefresh() {

		if(mode==PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH)
		mHeaderText.setText(mReleaseLabel);
	}

	@Override
	public void reset() {
		if(mode==PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH)
		{
			// Undoes what refreshing changed: pull label back, icon shown, progress bar hidden.
			mHeaderText.setText(mPullLabel);
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
		}
		else 
		{
			// Outside pull-down mode, reset shows the progress bar instead of hiding it, and leaves the
			// icon untouched.
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(mPullLabel);
		}
	}

	@Override
	public void setLastUpdate(CharSequence label) {
	}

		
}
