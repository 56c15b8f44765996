/*
 * Shows a web page inside the app in a WebView, with a title bar, an optional back/forward/reload
 * toolbar and a share button whose data comes from the page. initView sets up the views, the
 * WebView clients and the JavaScript bridge, and initData then loads the intent URL with device,
 * city, version and user query parameters added. Each finished page updates the toolbar and runs a
 * script that copies the page's share data into the bridge, and showDefaultShare reads it 200 ms
 * later. The bridge's values are cleared before every navigation so a new page never shows stale
 * share data. Login and image picking return through onActivityResult, and closing the screen
 * clears the WebView cookies.
 */
package com.lanvano.assistant.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.util.UrlUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.ObservableWebView;

import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.custom.PreAddCustomerActivity;
import com.lanvano.assistant.ui.util.ShareOperation;
import com.lanvano.assistant.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CustomerWebActivity extends BaseCommonActivity {

	/**
	 * Request code for the image chooser; its result goes to whichever file callback is pending.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Request code for LoginActivity; its result is passed to the page's appcallback function.
	 */
	public static final int REQUEST_LOGIN_RESULTCODE = 2;

	/**
	 * 页面原始地址
	 */
	public static String INTENT_ORIGINAL_URL = "original_url";
	
	/**
	 * 加载网页的地址
	 */
	public static String INTENT_URL = "url";
	/**
	 * 页面原始标题
	 */
	public static String INTENT_TITLE = "title";
	/**
	 * 是否可以分享
	 */
	public static String INTENT_NO_SHARE = "no_share";
	/**
	 * 是否没有底部操作栏
	 */
	public static String INTENT_NO_TOOLBAR = "no_toolbar";

	private HeadNavigateView head_view;
	private ObservableWebView webView;
	private CustomProgressDialog dialogProgress;
	/**
	 * Bridge object that the page reaches as window.fangyajs; it holds the key/value pairs written
	 * by makeDefaultShare's script.
	 */
	private JavascriptInterface fangyajs;
	private FyApplication mApp;
	private View bottom_tool;
	private View btn_back;
	private View btn_forward;
	private View btn_reload;
	/**
	 * Raw intent URL without the added parameters; shouldOverrideUrlLoading uses its host to
	 * decide which links stay in this view.
	 */
	private String loadFile;
	/**
	 * Share URL used when the page supplies none.
	 */
	private String original_url;
	/**
	 * Intent title, used when the page script gives no title.
	 */
	private String o_page_title;
	private String page_title;
	/**
	 * Loaded in place of a page that fails to load.
	 */
	private String errorHtml = "<html><body><h1>网络似乎出了些问题，请确认您的网络连接情况!</h1></body></html>";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web_house);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		// An empty or missing title extra falls back to a fixed default title.
		if (!TextUtils.isEmpty(getIntent().getStringExtra(INTENT_TITLE))) {
			head_view.setTvTitleText(getIntent().getStringExtra(INTENT_TITLE));
		} else {
			head_view.setTvTitleText("网页");
		}
	   
		// The header's left button goes back in history while that is possible, and otherwise
		// closes the screen.
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoBack()) {
					// The progress dialog stays up until onPageFinished dismisses it.
					dialogProgress.show();
					fangyajs.clearValues();
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		webView = (ObservableWebView) findViewById(R.id.webview);
		dialogProgress = new CustomProgressDialog(thisInstance,R.style.dialog);
		dialogProgress.show();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示
		// JavaScript must be on for the fangyajs bridge and for the javascript: commands this
		// class runs.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A blank or whitespace-only title is ignored, and the intent title is shown
				// instead if there is one.
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
					page_title = title;
					head_view.setTvTitleText(title);
				} else if (!TextUtils.isEmpty(getIntent().getStringExtra(INTENT_TITLE))) {
					head_view.setTvTitleText(getIntent().getStringExtra(INTENT_TITLE));
				}
			}
			
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// A still-pending callback is answered with null before it is replaced, so the
				// WebView is not left waiting on an older request.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
				// Returning true tells the WebView that the chooser is handled here and the
				// callback will be answered in onActivityResult.
				return true;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				// These single-Uri variants store their callback in mUploadMessage, which
				// onActivityResult answers with one Uri or null.
				mUploadMessage = uploadMsg;
				startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Error pages loaded with loadData also end here, which dismisses the dialog shown
				// in onReceivedError.
				dialogProgress.dismiss();
				refreshBackForwordBtnStatus();
				makeDefaultShare();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CorePreferences.DEBUG("url:" + url);
				// Only http and https links are considered for loading here; every other scheme is
				// never loaded in the view.
				if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
					if (!TextUtils.isEmpty(url)) {
						boolean isMIMEType = false;
						try {
							// If the type check throws, the link counts as not a MIME type and
							// only the host check applies.
							isMIMEType = UrlUtil.isMIMEType(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Typed files and links to a host other than loadFile's are handed to
						// another app through an intent. For example, a link to another host
						// leaves this screen, while a link on the same host is loaded here.
						if (isMIMEType || !UrlUtil.isSameHost(url, loadFile)) {
							startActivity(IntentUtil.getUriIntent(CustomerWebActivity.this, url));
							return true;
						}
					}
					// Same-host links load in this view without the system parameters, and the
					// bridge is cleared first so the old page's share data is not reused.
					dialogProgress.show();
					fangyajs.clearValues();
					view.loadUrl(url);
				}else {
					// Of the non-http URLs, only this one intent URL does anything: it opens
					// PreAddCustomerActivity.
					if (url.contains("intent://content/#Intent;action=PreAddCustomerActivity")) {
						Intent intent = new Intent(CustomerWebActivity.this,PreAddCustomerActivity.class);
						startActivity(intent);
					}
				}
				return true;// 返回true，会认为事件已被处理，false 则反之
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("fy", "-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description + " \nfailingUrl=" + failingUrl);
				// The dialog is shown again because loading the error HTML ends in onPageFinished,
				// which dismisses it.
				dialogProgress.show();
				view.loadData(errorHtml, "text/html; charset=UTF-8", null);
			}
		});

		// Login requests from the page start LoginActivity for a result, which onActivityResult
		// reports back to the page.
		fangyajs = new JavascriptInterface(this, (FyApplication) mApplication);
		fangyajs.setOnLoginListener(new JavascriptInterface.OnLoginListener() {
			@Override
			public void onLogin() {
				Intent intent = new Intent(CustomerWebActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_RESULTCODE);
			}
		});
		webView.addJavascriptInterface(fangyajs, "fangyajs");
		bottom_tool = findViewById(R.id.bottom_tool);
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView.canGoBack()) {
					dialogProgress.show();
					fangyajs.clearValues();
					webView.goBack();
				}
			}
		});
		btn_forward = findViewById(R.id.btn_forward);
		btn_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView.canGoForward()) {
					dialogProgress.show();
					fangyajs.clearValues();
					webView.goForward();
				}
			}
		});
		btn_reload = findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogProgress.show();
				webView.reload();
			}
		});
		// Before the first load there is no history, so both buttons start disabled.
		refreshBackForwordBtnStatus();

		if (getIntent().getBooleanExtra(INTENT_NO_TOOLBAR, false)) {
			bottom_tool.setVisibility(View.GONE);
		}

		// 隐藏软键盘，键盘弹起时调整布局大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 刷新后退，前进按钮状态
	 */
	private void refreshBackForwordBtnStatus() {
		// Called at setup and after every finished page so the toolbar matches the WebView
		// history.
		if (webView.canGoBack()) {
			btn_back.setEnabled(true);
		} else {
			btn_back.setEnabled(false);
		}
		if (webView.canGoForward()) {
			btn_forward.setEnabled(true);
		} else {
			btn_forward.setEnabled(false);
		}
	}

	@Override
	protected void initData() {
		// The share button stays hidden until showDefaultShare decides whether the page can be
		// shared.
		head_view.getBtn_right().setVisibility(View.GONE);
		loadFile = getIntent().getStringExtra(INTENT_URL);
		original_url = getIntent().getStringExtra(INTENT_ORIGINAL_URL);
		o_page_title = getIntent().getStringExtra(INTENT_TITLE);
		// initData uses head_view and webView, so it depends on initView having run first.
		String url = generateUrlWithSystemParam(this, loadFile);
		CorePreferences.DEBUG(INTENT_URL + ":" + url);
		webView.loadUrl(url);
	}
	

	/**
	 * 显示默认的分享按钮
	 */
	private void makeDefaultShare() {

		// 强制从JS中取得分享数据
		CorePreferences.DEBUG("Getting share info from js.");
		// The script runs only when the bridge is present. It expects the page to define all six
		// page_ functions, and in JavaScript a missing function throws and stops the setValue
		// calls after it.
		String command = "javascript:if (window.fangyajs) {" +
				"    window.fangyajs.setValue('pageTitle', page_getTitle());" +
				"    window.fangyajs.setValue('isShare', page_isShare());" +
				"    window.fangyajs.setValue('shareTitle', page_getShareTitle());" +
				"    window.fangyajs.setValue('shareUrl', page_getShareUrl());" +
				"    window.fangyajs.setValue('shareImg', page_getShareImg());" +
				"    window.fangyajs.setValue('shareDesc', page_getShareDesc());" +
				"}";
		webView.loadUrl(command);

		// The page answers through the bridge while the screen goes on, and its values are
		// read 200 ms later.
		webView.postDelayed(new Runnable() {
			public void run() {
				showDefaultShare();
			}
		}, 200);
	}

	private void showDefaultShare() {
		// Keys the script did not reach come back as whatever getValue returns for them, and each
		// is checked for empty below.
		String pageTitle = fangyajs.getValue("pageTitle");
		String isShare = fangyajs.getValue("isShare");
		String shareTitle = fangyajs.getValue("shareTitle");
		String shareUrl = fangyajs.getValue("shareUrl");
		String shareImg = fangyajs.getValue("shareImg");
		String shareDesc = fangyajs.getValue("shareDesc");
		
		// Title order: the page script's title first, then the intent title; otherwise the title
		// set by onReceivedTitle stays.
		if (!StringUtils.isEmpty(pageTitle)) {
			// 从js获取标题.
			head_view.setTvTitleText(pageTitle);
		} else {
			if (!TextUtils.isEmpty(o_page_title)) {
				// 标题为空，确定一个默认标题
				head_view.setTvTitleText(o_page_title);
			}
		}

		CorePreferences.DEBUG("Share info from js: " + shareTitle + ", " + shareUrl + ", " + shareImg + ", " + shareDesc);

		// An empty share URL from the page falls back to the intent's original URL.
		if (TextUtils.isEmpty(shareUrl)) {
			shareUrl = original_url;
		}

		// 分享文字信息
		if (!TextUtils.isEmpty(shareTitle) && "true".equals(isShare) && !getIntent().getBooleanExtra(INTENT_NO_SHARE, false)) {
			// Sharing needs a non-empty share title, isShare exactly "true" and no no_share extra;
			// the title is then also stored in page_title.
			page_title = shareTitle;
			
			// 分享文字信息
			head_view.getBtn_right().setVisibility(View.VISIBLE);
			// The description is appended straight after the title with no separator, and a null
			// description or image becomes an empty string.
			ShareOperation.shareMessage(
					this,
					findViewById(android.R.id.content),
					"买房啊，卖房啊，找'房呀'",
					page_title + (shareDesc == null ? "" : shareDesc),
					shareImg == null ? "" : shareImg, shareUrl,
					head_view.getBtn_right(), mApplication, null);
		} else {
			// Any other case hides the share button, including one left over from an earlier page.
			head_view.getBtn_right().setVisibility(View.GONE);
		}
	}

	/**
	 * 组装URL
	 * 
	 * @param str
	 * @return
	 */
	public static String generateUrlWithSystemParam(Context context, String str) {
		FyApplication app = null;
		
		// An Activity is asked for its Application; any other context must itself be the
		// FyApplication or the cast fails.
		if (context instanceof Activity) {
			app = (FyApplication) (((Activity) context).getApplication());
		} else {
			app = (FyApplication) context;
		}
		// Parameters are encoded in this order, and uid and phone are added only when a user is
		// logged in.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("deviceid", app.getDeviceId_2()));
		olist.add(new BasicNameValuePair("city", app.getCityKey()));
		olist.add(new BasicNameValuePair("v", app.getVersion()));
		olist.add(new BasicNameValuePair("fangyaclient", "1")); // 申明为移动端
		olist.add(new BasicNameValuePair("appkey", "android"));
		olist.add(new BasicNameValuePair("app_channel", CorePreferences.getInstance(app).getCoreConfig().getAnalyseChannel())); // 加入渠道

		if (app.getUser_2() != null) {
			olist.add(new BasicNameValuePair("uid", app.getUser_2().getUserId().toString()));
			olist.add(new BasicNameValuePair("phone", app.getUser_2().getUsername()));
		}
		if (str.indexOf("?") == -1) {
			str = str + "?" + URLEncodedUtils.format(olist, "UTF-8");
		} else {
			str = str + "&" + URLEncodedUtils.format(olist, "UTF-8");
		}
		return str;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_LOGIN_RESULTCODE) {
			// 登录回调
			CorePreferences.DEBUG("Login callback");
			// The page's appcallback gets "app_Login" and true only when LoginActivity returned
			// RESULT_OK.
			boolean isSuccess = resultCode == RESULT_OK;
			webView.loadUrl("javascript:appcallback(\"app_Login\"," + isSuccess + ")");
		}
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mFilePathCallback != null) {
				// parseResult gives null when the chooser is cancelled; the callback is cleared so
				// it is answered only once.
				mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				mFilePathCallback = null;
			}
			if (null == mUploadMessage) { return; }
			// A missing intent or a result other than RESULT_OK answers the single-Uri callback
			// with null.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The hardware back key walks the page history first and leaves the screen only when there
		// is nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			dialogProgress.show();
			fangyajs.clearValues();
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Cookies are cleared each time the screen closes, after the base finish call.
		removeCookie(this);
	}
	
	/**
	 *	移除cookie
	 * @param context
	 */
	private void removeCookie(Context context) {
		// The sync manager is created before getInstance is called, and sync then flushes the
		// removal.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// CookieManager is shared by all WebViews in the app, so this clears every WebView cookie,
		// not just this page's.
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Pending single-Uri file callback from the openFileChooser variants.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending multi-Uri file callback from onShowFileChooser; null when no chooser is open.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
}
