package cn.taldeno.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** 网页视图（布局里的 R.id.webview） */
public class ObservableWebView extends WebView {
	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
