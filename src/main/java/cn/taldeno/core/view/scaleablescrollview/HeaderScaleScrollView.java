/*
 * ScrollView that takes its first child as the content view once inflation ends and forwards each
 * scroll change to the HeaderScaleController registered through setController; the controller
 * reads getScrollY and moves that content view directly during a pull.
 */
package cn.taldeno.core.view.scaleablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class HeaderScaleScrollView extends ScrollView {

	
	
	private View mContentView; //内容部分
	private HeaderScaleController controller ;
	public HeaderScaleScrollView(Context context) {
		super(context);
		init(context, null);
	}

	public HeaderScaleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public HeaderScaleScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
	}

	public HeaderScaleController getController() {
		return controller;
	}

	public View getmContentView() {
		return mContentView;
	}

	//在ScrollView的所有子view加载完成后初始化滚动视图
	@Override
	protected void onFinishInflate() {
		// With no child, mContentView stays null; the controller checks for that before running
		// its drag logic, and setmContentView can replace the view.
		if (getChildCount() > 0) {
			mContentView = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.d("pull", "2");
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The controller is set only by HeaderScaleController.setHeader, so scrolls before that
		// call are not forwarded.
		if (controller != null) {
			controller.onScrollViewScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return super.onTouchEvent(ev);
	}


	public void setController(HeaderScaleController controller) {
		this.controller = controller;
	}

	public void setmContentView(View mContentView) {
		this.mContentView = mContentView;
	}

}
