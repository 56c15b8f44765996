/*
 * Base for per-service handlers that inspect each page URL the authorization WebView starts
 * loading.
 */
package cn.taldeno.core.thirdpart.auth;

import android.webkit.WebView;

public abstract class AuthHandler {

	protected AppKeyInfo appKeyInfo;
	protected ThirdPartAuthListener weiboAuthListener;

	public AuthHandler(AppKeyInfo appKeyInfo,
			ThirdPartAuthListener weiboAuthListener) {
		this.appKeyInfo = appKeyInfo;
		this.weiboAuthListener = weiboAuthListener;
	}

	public AppKeyInfo getAppKeyInfo() {
		return appKeyInfo;
	}

	/**
	 * Returning true makes ThirdPartAuthActivity skip its own page-started handling for that URL.
	 */
	public abstract boolean handleAuth(WebView view, String url);

	public void setAppKeyInfo(AppKeyInfo appKeyInfo) {
		this.appKeyInfo = appKeyInfo;
	}
}
