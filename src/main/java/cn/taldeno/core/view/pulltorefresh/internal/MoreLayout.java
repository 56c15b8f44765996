/*
 * Footer for loading more items: init inflates the footer layout into this view and keeps its
 * content container, label and progress bar. reset shows the spinner with a loading label,
 * onLoadError hides it and asks the user to tap to retry, and show toggles the whole content.
 */
package cn.taldeno.core.view.pulltorefresh.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldeno.core.R;

public class MoreLayout extends AbstractMoreLayout {

	private ProgressBar progress_more;

	private TextView tv_more;
	private View layout_content;
	

	
	public MoreLayout(Context context) {
		super(context);
	}	
	
	ViewGroup layout_2 ;
	@Override
	public void init(Context context) {
		layout_2= (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, this);
		layout_content=layout_2.findViewById(R.id.layout_content) ;
		tv_more = (TextView) layout_2
				.findViewById(R.id.tv_more);
		progress_more = (ProgressBar) layout_2
				.findViewById(R.id.progress_more);

	}
	@Override
	public void onLoadError() {
		progress_more.setVisibility(View.GONE);
		tv_more.setText("加载失败，点击重试");
	}

	@Override
	public void reset() {
		progress_more.setVisibility(View.VISIBLE);
		tv_more.setText("数据加载中...");
	}

	@Override
	public void show(boolean show) {
		// GONE rather than INVISIBLE, so a hidden footer also gives up its height.
		layout_content.setVisibility(show?View.VISIBLE:View.GONE);
	}


}
