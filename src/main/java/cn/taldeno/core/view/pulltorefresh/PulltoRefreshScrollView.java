/*
 * Puts a ScrollView under the pull-to-refresh base. isReadyForPullDown and isReadyForPullUp decide
 * from the scroll offset when a pull gesture at either edge may start. A pull down is allowed only
 * at scroll offset 0. A pull up is allowed once the offset reaches the first child's height minus
 * this container's height.
 */
package cn.taldeno.core.view.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PulltoRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PulltoRefreshScrollView(Context context) {
        super(context);
    }

    public PulltoRefreshScrollView(Context context, int mode) {
        super(context, mode);
    }

    public PulltoRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView;
        scrollView = new ScrollView(context, attrs);

        return scrollView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        // Ready only when the content is scrolled exactly to the top.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        View scrollViewChild = mRefreshableView.getChildAt(0);
        if (null != scrollViewChild) {
            // Compares against the outer container's height, not the ScrollView's. For example,
            // 1500 px of content in an 800 px container is ready from scrollY 700. Content shorter
            // than the container is always ready, and no child means never ready.
            return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        return false;
    }

    @TargetApi(9)
    final class InternalScrollViewSDK9 extends ScrollView {

        public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        private int getScrollRange() {
            int scrollRange = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // Content height minus the inner height left after padding, clamped at 0. For
                // example, 1500 px of content in a 900 px view with 20 px top and bottom padding
                // gives a range of 640.
                scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }
            return scrollRange;
        }

    }

}
