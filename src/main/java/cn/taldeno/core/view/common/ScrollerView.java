package cn.taldeno.core.view.common;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Scroller;

/** 可平滑滚动其内容的容器 */
public class ScrollerView extends FrameLayout {
	private final Scroller scroller;

	public ScrollerView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	/** Scrolls the content by (dx, dy) from where it is now, over duration ms. */
	public void beginScroll(int dx, int dy, int duration) {
		scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
