/*
 * Hosts the customer list web page in a WebView. loadPage opens Links.CLIENT_LIST with system
 * parameters behind a progress dialog that closes when a page finishes. Links tapped in the page
 * are routed to CustomerWebActivity or an outside app. The page reaches the app through the
 * fangyajs bridge: its login request starts LoginActivity, and onActivityResult reports the
 * outcome back to the page through appcallback.
 */
package com.lanvano.assistant.ui.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.util.UrlUtil;

import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.ui.view.CustomProgressDialog;
import com.lanvano.assistant.ui.web.CustomerWebActivity;
import com.lanvano.assistant.ui.web.JavascriptInterface;

/**
 * 客户页：经纪人助手的客户列表页面(Links.CLIENT_LIST)，页面里本站的链接在CustomerWebActivity中打开，其他站点的交给浏览器。
 */
public class CustomerFragment extends BaseCommonFragment {
	/**
	 * Request code for LoginActivity, checked in onActivityResult.
	 */
	public static final int REQUEST_LOGIN_RESULTCODE = 2;

	private WebView webView;
	private JavascriptInterface fangyajs;
	private CustomProgressDialog dialogProgress;

	/**
	 * 登录或退出后重新加载页面
	 */
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadPage();
		}
	};

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy.
		registerReceiver(refresh_receiver, new IntentFilter("com.fangya.action.refresh_user.sell"));
		return R.layout.fragment_web_customer;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refresh_receiver);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		dialogProgress = new CustomProgressDialog(thisInstance, R.style.dialog);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back first walks the page history; returning false when there is none lets the
				// host handle back.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialogProgress.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CorePreferences.DEBUG("url:" + url);
				// Every branch returns true, so the WebView itself never follows a link. Other
				// hosts open through an outside intent, same-host pages open in
				// CustomerWebActivity without share or toolbar, and URLs that are not http or
				// https are dropped.
				if ((URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) && !TextUtils.isEmpty(url)) {
					// The host is compared with Links.CLIENT_LIST, so any page on that host counts
					// as in-app.
					if (!UrlUtil.isSameHost(url, Links.CLIENT_LIST)) {
						startActivity(IntentUtil.getUriIntent(getActivity(), url));
						return true;
					}
					Intent intent = new Intent(getActivity(), CustomerWebActivity.class);
					intent.putExtra(CustomerWebActivity.INTENT_URL, url);
					intent.putExtra(CustomerWebActivity.INTENT_NO_SHARE, true);
					intent.putExtra(CustomerWebActivity.INTENT_NO_TOOLBAR, true);
					startActivity(intent);
				}
				return true;
			}
		});
		fangyajs = new JavascriptInterface(getActivity(), (FyApplication) mApplication);
		fangyajs.setOnLoginListener(new JavascriptInterface.OnLoginListener() {
			@Override
			public void onLogin() {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_RESULTCODE);
			}
		});
		// fangyajs is the object name the page's scripts call.
		webView.addJavascriptInterface(fangyajs, "fangyajs");
	}

	@Override
	protected void initData() {
		loadPage();
	}

	private void loadPage() {
		// Shown before every load, including reloads after login or logout; onPageFinished closes
		// it.
		dialogProgress.show();
		webView.loadUrl(CustomerWebActivity.generateUrlWithSystemParam(getActivity(), Links.CLIENT_LIST));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN_RESULTCODE) {
			// Example: a successful login runs javascript:appcallback("app_Login",true) in the
			// page; a cancel or any other code sends false.
			boolean isLogin = resultCode == android.app.Activity.RESULT_OK;
			webView.loadUrl("javascript:appcallback(\"app_Login\"," + isLogin + ")");
		}
	}
}
