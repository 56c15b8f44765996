package cn.taldeno.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldeno.core.R;

/** 列表底部的加载更多：转圈和一行文字 */
public class ListFooterView extends LinearLayout {
	private ProgressBar progress;
	private TextView text;

	public ListFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		View.inflate(context, R.layout.list_footer_view, this);
		progress = (ProgressBar) findViewById(R.id.footer_progress);
		text = (TextView) findViewById(R.id.footer_text);
	}

	public void setPBVisible() {
		progress.setVisibility(View.VISIBLE);
	}

	public void setTextView(int resId) {
		text.setText(resId);
	}
}
