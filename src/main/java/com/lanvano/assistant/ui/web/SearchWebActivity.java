/*
 * Shows a URL in an in-app WebView, with back, forward and reload buttons and a progress dialog
 * that is shown at each navigation and hidden when a page finishes. Before loading, it appends
 * device, city, version, channel and, if a user is present, user query parameters to the URL. Link
 * clicks are sorted three ways: other apps for non-http schemes, an outside intent for flagged or
 * off-host http links, and the WebView itself for the rest. A JavaScript bridge named fangyajs
 * lets the page ask for a login and pass share values, and login and file-chooser results are
 * returned to the page in onActivityResult. Finishing the screen removes all WebView cookies.
 */
package com.lanvano.assistant.ui.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.util.UrlUtil;
import cn.taldeno.core.view.ObservableWebView;

import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.view.CustomProgressDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SearchWebActivity extends BaseCommonActivity {
	/**
	 * Intent extra keys: initData reads the URL, original URL and title, and initView reads the
	 * no-toolbar flag.
	 */
	public static String INTENT_ORIGINAL_URL = "original_url";
	public static String INTENT_URL = "url";
	public static String INTENT_TITLE = "title";
	public static String INTENT_NO_SHARE = "no_share";
	public static String INTENT_NO_TOOLBAR = "no_toolbar";
	private ObservableWebView webView;
	private JavascriptInterface fangyajs;
	private CustomProgressDialog dialogProgress;
	private View bottom_tool, btn_back, btn_forward, btn_reload,bt_back;
	private RelativeLayout head_view;

	/**
	 * Raw URL from the intent, before system parameters are added; shouldOverrideUrlLoading
	 * compares clicked links against it with isSameHost.
	 */
	private String loadFile;
	private String original_url;
	private String page_title;
	private String o_page_title;

	/**
	 * Only one of these two callbacks is pending per chooser request; onActivityResult answers it
	 * and sets it back to null.
	 */
	private ValueCallback<Uri> mUploadMessage;// 文件选择回调
	private ValueCallback<Uri[]> mFilePathCallback;// 文件选择回调
	/**
	 * Request codes that onActivityResult uses to tell a file-chooser result from a login result.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;// 表单处理
	public static final int REQUEST_LOGIN_RESULTCODE = 2;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web_search);
	}

	protected void initView() {

		head_view = (RelativeLayout) findViewById(R.id.head_view);
		webView = (ObservableWebView) findViewById(R.id.webview);

		// Shown before the first load and dismissed in onPageFinished; each in-app navigation
		// shows it again.
		dialogProgress = new CustomProgressDialog(thisInstance, R.style.dialog);
		dialogProgress.show();

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setDefaultTextEncodingName("utf-8");// 支持中文

		// 设置webchromeclient
		webView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// An earlier request that was never answered is closed as cancelled, so only one
				// callback is ever held.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
				// Returning true tells the WebView that the result will come through
				// filePathCallback, which onActivityResult delivers.
				return true;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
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

		// 设置自定义的WebViewClient,重写webview
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialogProgress.dismiss();

				// 刷新前后按钮
				refreshBackForwordBtnStatus();
				// 刷新分享信息
				makeDefaultShare();
			}

			// 捕获点击链接操作
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CorePreferences.DEBUG("url:" + url);

				// Non-http links are parsed as intent URIs. BROWSABLE is added and the component
				// is cleared, so only activities that accept browsable links can handle them, not
				// a component named by the page. A parse error returns false, which leaves the URL
				// to the WebView; when no activity matches, the click is swallowed.
				if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.setComponent(null);
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
						return false;
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						return true;
					}

				} else {
					boolean isMIMEType = false;
					if (!TextUtils.isEmpty(url)) {
						try {
							// If isMIMEType throws, isMIMEType stays false and only the host check
							// decides.
							isMIMEType = UrlUtil.isMIMEType(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Links flagged by isMIMEType, or that isSameHost does not match with
						// loadFile, go to the intent from getUriIntent and are not loaded here.
						if (isMIMEType || !UrlUtil.isSameHost(url, loadFile)) {
							startActivity(IntentUtil.getUriIntent(SearchWebActivity.this, url));
							return true;
						}
					}

					// In-page links are loaded by hand, and the final return true stops the
					// WebView from loading them a second time.
					dialogProgress.show();
					view.loadUrl(url);
				}
				return true;
			}
		});

		webView.getSettings().setBuiltInZoomControls(true);

		// Exposed to pages as window.fangyajs. A login request from the page opens LoginActivity,
		// and onActivityResult later reports the outcome through appcallback.
		this.fangyajs = new JavascriptInterface(this, (FyApplication) mApplication);
		fangyajs.setOnLoginListener(new JavascriptInterface.OnLoginListener() {
			@Override
			public void onLogin() {
				Intent i = new Intent(SearchWebActivity.this, LoginActivity.class);
				startActivityForResult(i, REQUEST_LOGIN_RESULTCODE);
			}

		});
		webView.addJavascriptInterface(fangyajs, "fangyajs");

		bottom_tool = findViewById(R.id.bottom_tool);
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (webView.canGoBack()) {
					dialogProgress.show();
					webView.goBack();
				}
			}
		});
		
		bt_back = findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchWebActivity.this.thisInstance.finish();
			}
		});

		btn_forward = findViewById(R.id.btn_forward);
		btn_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (webView.canGoForward()) {
					dialogProgress.show();
					webView.goForward();
				}
			}
		});

		btn_reload = findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogProgress.show();
				webView.reload();
			}
		});

		// At this point history is empty, so both buttons start disabled.
		refreshBackForwordBtnStatus();

		if (getIntent().getBooleanExtra(INTENT_NO_TOOLBAR, false)) {
			bottom_tool.setVisibility(View.GONE);
		}
		// The window resizes when the keyboard shows, so page inputs stay visible, and the
		// keyboard starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Called once at init and again after every finished page, because history changes on each
	 * navigation.
	 */
	private void refreshBackForwordBtnStatus() {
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
		// This uses webView, so initView must already have run.
		loadFile = getIntent().getStringExtra(INTENT_URL);
		original_url = getIntent().getStringExtra(INTENT_ORIGINAL_URL);
		o_page_title = getIntent().getStringExtra(INTENT_TITLE);

		// For example, "page" becomes
		// "page?deviceid=…&city=…&v=…&fangyaclient=1&appkey=android&app_channel=…".
		String url = generateUrlWithSystemParam(this, loadFile);
		CorePreferences.DEBUG(INTENT_URL + ":" + url);

		webView.loadUrl(url);
	}

	private void makeDefaultShare() {
		CorePreferences.DEBUG("Getting share info from js.");

		// 调用js函数，收集页面分享数据
		String execJS = "javascript:if (window.fangyajs) {    " + "window.fangyajs.setValue('pageTitle', page_getTitle());    "
				+ "window.fangyajs.setValue('isShare', page_isShare());    " + "window.fangyajs.setValue('shareTitle', page_getShareTitle());    "
				+ "window.fangyajs.setValue('shareUrl', page_getShareUrl());    " + "window.fangyajs.setValue('shareImg', page_getShareImg());    "
				+ "window.fangyajs.setValue('shareDesc', page_getShareDesc());" + "}";
		webView.loadUrl(execJS);
		// The page answers through the bridge while the screen goes on, and its values are
		// read 200 ms later.
		webView.postDelayed(new Runnable() {
			public void run() {
				showDefaultShare();
			}
		}, 200);
	}

	private void showDefaultShare() {
		// 获取分享信息
		String pageTitle, isShare, shareTitle, shareUrl, shareImg, shareDesc;

		// Reads what the page stored through the bridge. A key the page never set comes back as
		// whatever getValue returns for it.
		pageTitle = fangyajs.getValue("pageTitle");
		isShare = fangyajs.getValue("isShare");
		shareTitle = fangyajs.getValue("shareTitle");
		shareUrl = fangyajs.getValue("shareUrl");
		shareImg = fangyajs.getValue("shareImg");
		shareDesc = fangyajs.getValue("shareDesc");
		CorePreferences.DEBUG("Share info from js: " + shareTitle + ", " + shareUrl + ", " + shareImg + ", " + shareDesc);

		// 页面中的分享链接取不到，默认使用原始链接
		if (TextUtils.isEmpty(shareUrl)) {
			shareUrl = original_url;
		}
	}

	/**
	 * 给url加上系统需要的参数
	 */
	public static String generateUrlWithSystemParam(Context context, String url) {
		FyApplication application = null;
		if (context instanceof Activity) {
			application = (FyApplication) ((Activity) context).getApplication();
		} else {
			application = (FyApplication) context;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceid", application.getDeviceId_2()));
		params.add(new BasicNameValuePair("city", application.getCityKey()));
		params.add(new BasicNameValuePair("v", application.getVersion()));
		params.add(new BasicNameValuePair("fangyaclient", "1"));
		params.add(new BasicNameValuePair("appkey", "android"));
		params.add(new BasicNameValuePair("app_channel", CorePreferences.getInstance(application).getCoreConfig().getAnalyseChannel()));

		// uid and phone are added only when a user object is present.
		if (application.getUser_2() != null) {
			params.add(new BasicNameValuePair("uid", application.getUser_2().getUserId().toString()));
			params.add(new BasicNameValuePair("phone", application.getUser_2().getUsername()));
		}

		// 添加一些参数
		if (url.indexOf("?") == -1) {
			url = url + "?" + URLEncodedUtils.format(params, "UTF-8");
		} else {
			url = url + "&" + URLEncodedUtils.format(params, "UTF-8");
		}

		return url;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_LOGIN_RESULTCODE) {
			CorePreferences.DEBUG("Login callback");
			// The page's appcallback gets "app_Login" and true for RESULT_OK, false for any other
			// result.
			boolean success = resultCode == Activity.RESULT_OK;
			webView.loadUrl("javascript:appcallback(\"app_Login\"," + success + ")");
		}

		if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			// A cancelled chooser or missing data gives null, which still answers the callback so
			// the page is not left waiting.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

		// Checked separately from the single-URI case. Clearing the field after answering keeps a
		// later result from reaching a callback that has already been used.
		if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mFilePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
			mFilePathCallback = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * With page history, the back key goes back inside the WebView and clears the bridge values,
	 * so the previous page's share data are not read for the next one. Without history it closes
	 * the screen as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			dialogProgress.show();
			fangyajs.clearValues();
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Runs on every finish, including the header back button, so cookies never carry over to
		// the next visit.
		removeCookie(this);
	}

	@SuppressWarnings("deprecation")
	/**
	 * 清除保存的所有Cookie
	 * @param context
	 */
	private void removeCookie(Context context) {
		// createInstance comes before getInstance, which on older platforms needs an existing
		// instance; sync then writes out the removal.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
}
