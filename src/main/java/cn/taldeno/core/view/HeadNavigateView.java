/*
 * Title bar that inflates head_navigate_view into itself: a left button, a centred title and a
 * right button. The title and the right button's text come from XML attributes at construction;
 * after that, screens reach the views through the getters to set listeners, text or visibility.
 */
package cn.taldeno.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldeno.core.R;

/**
 * 标题栏：左边返回按钮，中间标题，右边按钮。
 * Attributes (styleable HeadNavigateView): headTitle, headRightText. The right button shows only
 * when headRightText is given; screens may show or hide it later.
 */
public class HeadNavigateView extends RelativeLayout {
	private Button btn_left;
	private Button btn_right;
	private TextView tv_center;

	public HeadNavigateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout's views as children, so findViewById
		// below finds them.
		View.inflate(context, R.layout.head_navigate_view, this);
		btn_left = (Button) findViewById(R.id.head_btn_left);
		btn_right = (Button) findViewById(R.id.head_btn_right);
		tv_center = (TextView) findViewById(R.id.head_tv_center);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadNavigateView);
		tv_center.setText(a.getString(R.styleable.HeadNavigateView_headTitle));
		String right = a.getString(R.styleable.HeadNavigateView_headRightText);
		// The TypedArray is recycled only after both strings are read, since recycled arrays go
		// back to a shared pool.
		a.recycle();
		btn_right.setText(right);
		// An absent or empty headRightText hides the right button as GONE, so it takes no space in
		// the bar.
		btn_right.setVisibility(TextUtils.isEmpty(right) ? View.GONE : View.VISIBLE);
	}

	public View getBtn_left() {
		return btn_left;
	}

	public View getBtn_right() {
		return btn_right;
	}

	public TextView getTv_center() {
		return tv_center;
	}

	public void setTvTitleText(String title) {
		tv_center.setText(title);
	}

	public void setTvTitleText(int resId) {
		tv_center.setText(resId);
	}
}
