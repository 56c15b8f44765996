package cn.taldeno.core.anim;

import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 位移动画，在位移完毕后，可以控制如何处理View的占位情况 【只体现了y轴移动】
 */
public class TranslateAnimationRelaseSpace extends TranslateAnimation {

	private boolean mVanishAfter = false;
	private View mView;
	private android.widget.LinearLayout.LayoutParams mLayoutParams;
	private int mMarginBottomFromY, mMarginBottomToY;

	public TranslateAnimationRelaseSpace(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int duration,
			View view, boolean vanishAfter) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		this.setDuration(duration);
		mView = view;
		mVanishAfter = vanishAfter;
		// The cast requires the view to sit in a LinearLayout, or construction throws
		// ClassCastException.
		mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		// Example: fromYDelta=0, toYDelta=100, bottomMargin=0 gives from=0 and to=-100.
		// The deltas are absolute pixels, so the values do not depend on the view height.
		mMarginBottomFromY = (int) (mLayoutParams.bottomMargin - fromYDelta);
		mMarginBottomToY = (int) (mLayoutParams.bottomMargin - toYDelta);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The margin is interpolated before the end. At time 1 the final value is applied and
		// the GONE switch may happen.
		if (interpolatedTime < 1.f) {
			int offset = mMarginBottomFromY + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);
			mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, offset);
			// Changing LayoutParams alone does not move siblings. The parent must lay out again
			// for the freed space to show.
			mView.getParent().requestLayout();
		} else {
			mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, mMarginBottomToY);
			mView.getParent().requestLayout();
			if (mVanishAfter)
				mView.setVisibility(View.GONE);
		}
	}

}
