/*
 * Hosts a third-party authorization page in a WebView. onCreate registers a logged-out receiver
 * and reads the requested response type, then calls preparedCreate, initView and initData in that
 * order. initData builds the authorize URL from the subclass's AuthHandler and loads it. Each page
 * start is first offered to the handler, and each page finish dismisses the loading dialog before
 * notifying the subclass. onDestroy releases the dialog and undoes the receiver registration.
 */
package cn.taldeno.core.thirdpart.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.taldeno.core.R;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class ThirdPartAuthActivity extends Activity implements
		ThirdPartAuthListener, PageLoadingListener {
	protected Activity thisInstance;
	protected LoadingDialog tloadingDialog;
	protected AlertDialog.Builder alertDialog;

	private WebView webView;
	private AuthHandler authHandler;
	private String response_type;

    public static final String RESPONSE_TYPE_KEY="response_type";
    public static final String RESPONSE_TYPE_CLIENT_SIDE="token";
    public static final String RESPONSE_TYPE_SERVER_SIDE="code";

	/**
	 * Closes the page whenever INTENT_ACTION_LOGGED_OUT is broadcast, so authorization does not
	 * continue after logout.
	 */
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisInstance = this;

		registerReceiver(mLoggedOutReceiver, new IntentFilter(
				ActionTag.INTENT_ACTION_LOGGED_OUT));

        // Expected to be RESPONSE_TYPE_CLIENT_SIDE or RESPONSE_TYPE_SERVER_SIDE; initData adds
        // extra parameters only for the latter.
        response_type= getIntent().getStringExtra(RESPONSE_TYPE_KEY);

		// initView and initData run after this, so they can rely on whatever content view the
		// subclass sets here.
		this.preparedCreate(savedInstanceState);

		initView();

		initData();

	}

	@SuppressLint("NewApi")
	private LoadingDialog getLoadingDialog() {
		if (tloadingDialog == null) {
			tloadingDialog = new LoadingDialog(this, R.style.dialog,
					R.string.loading);
			// Cancelability follows isCancelDialog, which defaults to true, and cancelling
			// finishes the activity through onExitDialog.
			tloadingDialog.setCancelable(isCancelDialog());
			if (isCancelDialog()) {
				tloadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								onExitDialog();
							}

						});
			}
		}
		return tloadingDialog;
	}

	/**
	 * 清空Cookie
	 */
	@SuppressWarnings("deprecation")
	public void clearCookies() {
		// Older platform versions require the sync manager to be created before CookieManager is
		// used.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * 清空资源
	 */
	protected void clean() {

	}

	/**
	 * 关闭消息加载框
	 */
	public void dismissLoadingDialog() {
		if (getLoadingDialog() != null) {
			getLoadingDialog().dismiss();
		}
	}

	/**
	 * 获取提示对话框
	 */
	public AlertDialog.Builder getAlertDialog() {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this);
		}
		return alertDialog;
	}

	protected abstract WebView getWebView();

	protected void initData() {
		// Cookies are removed before loading, so the authorization page starts with no stored
		// login session.
		this.clearCookies();

		// Must run before the WebViewClient is set, since its callbacks and the URL parameters
		// below read authHandler.
		authHandler = initWeiboConfig();

		webView = getWebView();
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置WebView中新链接仍然在该activity（webview）中打开
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				dismissLoadingDialog();

				ThirdPartAuthActivity.this.onPageFinished();

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// When the handler claims the URL, both the default handling and the subclass's
				// onPageStarted are skipped.
				if (!authHandler.handleAuth(view, url)) {
					super.onPageStarted(view, url, favicon);
					ThirdPartAuthActivity.this.onPageStarted();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		// Example: with "token" the query holds four pairs (client_id, response_type, redirect_uri
		// and display). With "code" a random UUID state and a fixed scope are appended, making
		// six, and the pairs keep this order in the URL.
		List<NameValuePair> lis = new ArrayList<NameValuePair>();
		lis.add(new BasicNameValuePair("client_id", authHandler
				.getAppKeyInfo().getApp_key()));
        lis.add(new BasicNameValuePair("response_type", response_type));
		lis.add(new BasicNameValuePair("redirect_uri", authHandler
				.getAppKeyInfo().getRedirect_uri()));

		lis.add(new BasicNameValuePair("display", "mobile"));

        if(RESPONSE_TYPE_SERVER_SIDE.equals(response_type)){

            lis.add(new BasicNameValuePair("state", UUID.randomUUID().toString()));
            lis.add(new BasicNameValuePair("scope","get_simple_userinfo,get_user_info"));
        }

		// The authorize endpoint depends on the AppKeyInfo type, and genrateGetUrl appends the
		// pairs UTF-8 encoded after "?".
		String url = URLUtil.genrateGetUrl(Thirdpart.getInstace(this)
				.getAuthUrl((authHandler.getAppKeyInfo().getType())), lis);

		CorePreferences.DEBUG("thirdpart authenrize url : "+url);
		webView.loadUrl(url);
	}

	protected abstract void initView();

	protected abstract AuthHandler initWeiboConfig();

	public boolean isCancelDialog() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The dialog is dismissed and dropped before clean runs, and unregistering pairs with the
		// registration in onCreate.
		dismissLoadingDialog();
		tloadingDialog = null;
		clean();
		unregisterReceiver(mLoggedOutReceiver);
	}

	public void onExitDialog() {
		// thisInstance was set to this in onCreate, so this closes the current activity.
		thisInstance.finish();
	}

	/**
	 * 请先调用preparedCreate，尤其像Library
	 * Project无法直接使用R.layout.xxx这些资源需要在preparedCreate里先setContentLayout()
	 */
	protected abstract void preparedCreate(Bundle savedInstanceState);

	/**
	 * 显示消息加载框
	 */
	public void showLoadingDialog() {
		if (getLoadingDialog() != null) {
			getLoadingDialog().show();
		}
	}

	/**
	 * 显示消息加载框
	 */
	public void showLoadingDialog(int msgResId) {
		if (getLoadingDialog() != null) {
			// The message stays on the shared dialog, so later calls to showLoadingDialog() reuse
			// it.
			getLoadingDialog().setMessage(this.getResources().getString(msgResId));
			getLoadingDialog().show();
		}
	}

	/**
	 * 显示Toast提示
	 */
	public void showToast(int stringResId) {
		Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示Toast提示
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

}
