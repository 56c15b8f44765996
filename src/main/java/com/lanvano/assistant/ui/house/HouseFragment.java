/*
 * Hosts the house listings page in a WebView and routes what happens there to native screens.
 * initView sets up the WebView, a chrome client that hands file choosing to an image chooser,
 * back-key handling and link routing, and exposes a JavascriptInterface; initData then loads the
 * list page under LISTINGS_URL. Links on the listings host open in HouseWebActivity, while other
 * hosts or MIME downloads go to an external intent. Login and chooser results return through
 * onActivityResult, which reports login state to the page's appcallback function and completes
 * whichever pending file callback the fields hold. A receiver registered in preparedCreate and
 * unregistered in onDestroy reacts to user-refresh broadcasts.
 */
package com.lanvano.assistant.ui.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.app.Activity;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.util.UrlUtil;
import cn.taldeno.im.client.dto.UserDto;

import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.view.CustomProgressDialog;
import com.lanvano.assistant.ui.web.HouseWebActivity;
import com.lanvano.assistant.ui.web.JavascriptInterface;
import com.lanvano.assistant.ui.web.SearchWebActivity;

import java.util.List;

public class HouseFragment extends BaseCommonFragment implements
		View.OnClickListener {

	public static final int REQ_SELECT_ONE = 1;
	public static final int REQ_SELECT_MANY = 2;
	public static final int REQUEST_LOGIN_RESULTCODE = 3;
	/**
	 * Base address for every page this fragment loads; the system property assistant.listings
	 * overrides the default, and its host decides which links stay in-app in
	 * shouldOverrideUrlLoading.
	 */
	private static final String LISTINGS_URL = System.getProperty("assistant.listings", "https://www.listings.example");

	/**
	 * 刷新完成广播
	 */
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs for every matching broadcast; only those whose from extra equals
			// EditExperienceActivity also reach refreshData.
			mApp.getUser_2();
			if (intent != null
					&& "EditExperienceActivity".equals(intent
							.getStringExtra("from"))) {
				refreshData();
			}
		}
	};

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		mApp = (FyApplication) mApplication;
		// Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
		// fragment and only this action string is delivered.
		registerReceiver(refresh_receiver, new IntentFilter("com.fangya.action.refresh_user.sell"));
		return R.layout.fragment_web_house;
	}

	private int REQUEST_LOGIN;
	private FyApplication mApp;
	private WebView webView;
	/**
	 * Pending callback from the single-Uri openFileChooser variants, held until the chooser result
	 * arrives in onActivityResult and then cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending callback from onShowFileChooser, answered and cleared in onActivityResult.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	private View search_input;
	private JavascriptInterface fangyajs;
	/**
	 * All four chooser entry points share this request code, so onActivityResult cannot tell them
	 * apart and checks both callback fields.
	 */
	private static final int FILECHOOSER_RESULTCODE = 4;
	private CustomProgressDialog dialogProgress;

	@Override
	public void onDestroy() {
		unregisterReceiver(refresh_receiver);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		dialogProgress = new CustomProgressDialog(thisInstance,R.style.dialog);
		// Shown before the first load and dismissed in onPageFinished.
		dialogProgress.show();
		webView = (WebView) findViewById(R.id.webview);// 获取webView
		webView.setScrollBarStyle(0);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.canGoBack();
		webView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// A callback left from an earlier chooser is answered with null before being
				// replaced, so the WebView is not left waiting on it.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
				// Returning true tells the WebView the result will come later through
				// filePathCallback.
				return true;
			}

			// Single-Uri variants without @Override; each stores its callback in mUploadMessage
			// and starts the same chooser.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
			}

		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// With history the back press is consumed; otherwise the case falls
						// through to default, the key goes to the WebView and false is returned so
						// the host can handle it.
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						}
					default:
						webView.onKeyDown(keyCode, event);
						break;
					}
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialogProgress.dismiss();
				refreshBackForwordBtnStatus();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CorePreferences.DEBUG("url:" + url);
				// Only http and https URLs are routed; any other scheme is dropped, because the
				// method still returns true.
				if ((URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
						&& !TextUtils.isEmpty(url)) {
					boolean isMIMEDownload = false;
					// An exception in the MIME check is logged and the URL is treated as not a
					// download.
					try {
						isMIMEDownload = UrlUtil.isMIMEType(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Example: a page on the LISTINGS_URL host that is not a MIME type opens in
					// HouseWebActivity with share and toolbar off; a page on another host, or one
					// flagged as a MIME type, goes to the intent from IntentUtil.getUriIntent.
					if (isMIMEDownload || !UrlUtil.isSameHost(url, LISTINGS_URL)) {
						startActivity(IntentUtil.getUriIntent(getActivity(),
								url));
					} else {
						Intent intent = new Intent(getActivity(),
								HouseWebActivity.class);
						intent.putExtra(HouseWebActivity.INTENT_TITLE, "某楼盘");
						intent.putExtra(HouseWebActivity.INTENT_URL, url);
						intent.putExtra(HouseWebActivity.INTENT_NO_SHARE, true);
						intent.putExtra(HouseWebActivity.INTENT_NO_TOOLBAR,
								true);
						startActivity(intent);
					}
				}
				// Returning true for every URL keeps this WebView on its current page; navigation
				// always leaves through one of the activities above.
				return true;
			}
		});
		webView.getSettings().setBuiltInZoomControls(true);
		fangyajs = new JavascriptInterface(getActivity(), // 设置支持js
				(FyApplication) mApplication);
		// When page script asks for login, LoginActivity starts with REQUEST_LOGIN_RESULTCODE so
		// the outcome can be passed back to the page.
		fangyajs.setOnLoginListener(new JavascriptInterface.OnLoginListener() {
			@Override
			public void onLogin() {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_RESULTCODE);
			}
		});
		// Page scripts reach this object under the global name fangyajs, which relies on
		// JavaScript being enabled above.
		webView.addJavascriptInterface(fangyajs, "fangyajs");
		search_input = findViewById(R.id.search_input);
		search_input.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;
		refreshData();
		webView.loadUrl(LISTINGS_URL + "/ts/list.htm");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void refreshData() {
	}

	private void needLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	public void onClick(View v) {
		mApp.getUser_2();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.search_input:// 搜索
			intent = new Intent(thisInstance, SearchWebActivity.class);
			// The search screen loads its own page under LISTINGS_URL with share and toolbar
			// hidden.
			intent.putExtra(SearchWebActivity.INTENT_URL, LISTINGS_URL + "/ts/null.htm");
			intent.putExtra(SearchWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(SearchWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {// 登录
			refreshData();
		} else if (requestCode == REQ_SELECT_ONE && resultCode == Activity.RESULT_OK) {
			// Single selection arrives as one serialized UserDto under select_result, and its
			// username is shown as a toast.
			UserDto dto = (UserDto) data
					.getSerializableExtra("select_result");
			showToast(dto.getUsername());
		} else if (requestCode == REQ_SELECT_MANY && resultCode == Activity.RESULT_OK) {
			// Multiple selection uses the same key but holds a list; the toast shows only its
			// size, e.g. "3" for three users.
			@SuppressWarnings("unchecked")
			List<UserDto> newList = (List<UserDto>) data
					.getSerializableExtra("select_result");
			showToast(newList.size() + "");
		} else if (requestCode == REQUEST_LOGIN_RESULTCODE) {
			CorePreferences.DEBUG("Login callback");
			// Example: RESULT_OK builds javascript:appcallback("app_Login",true), any other result
			// passes false; the page must define appcallback for this to have effect.
			boolean isLogin = resultCode == Activity.RESULT_OK;
			webView.loadUrl("javascript:appcallback(\"app_Login\"," + isLogin
					+ ")");
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mFilePathCallback != null) {
				// parseResult yields null on cancel, so the array callback is answered in every
				// case and then cleared.
				mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				mFilePathCallback = null;
			}
			if (mUploadMessage == null)
				return;
			// The single-Uri callback gets the picked Uri only on RESULT_OK with data, otherwise
			// null.
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null
					: data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	private void refreshBackForwordBtnStatus() {
	}

	public void finish() {
		// Closes the hosting activity, not only this fragment.
		getActivity().finish();
	}

	/**
	 * 清除Cookie
	 */
	private void removeCookie(Context context) {
		// CookieSyncManager must be created before its getInstance is used; sync then flushes the
		// removal of all WebView cookies.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
}
