/*
 * Turns the WebView's redirect back to the configured redirect URI into one listener callback:
 * success with an AccessToken, denial, or a general auth failure. Once handled, the load is
 * stopped and true returned; any other URL returns false and is left alone.
 */
package cn.taldeno.core.thirdpart.auth.qq;

import android.os.Bundle;
import android.webkit.WebView;

import cn.taldeno.core.thirdpart.auth.AppKeyInfo;
import cn.taldeno.core.thirdpart.auth.AuthHandler;
import cn.taldeno.core.thirdpart.auth.ThirdPartAuthListener;
import cn.taldeno.core.thirdpart.auth.URLUtil;
import cn.taldeno.core.thirdpart.auth.dto.AccessToken;

/**
 * QQ授权处理
 * 
 */
public class QQCommunityAuthHandler extends AuthHandler {

	public QQCommunityAuthHandler(AppKeyInfo weiboParam, ThirdPartAuthListener listener) {
		super(weiboParam, listener);
	}

	@Override
	public boolean handleAuth(WebView webView, String url) {
		boolean isDone = false;
		if (url.startsWith(appKeyInfo.getRedirect_uri())) {
			Bundle values = URLUtil.parseUrl(url);
			String error = values.getString("error");
			String errorCode = values.getString("error_code");

			// Success needs both error and error_code absent; a URL with only error_code set skips
			// the denial check and goes to onAuthException.
			if (error == null && errorCode == null) {
				AccessToken token = new AccessToken(values);
				token.setTokenSecret(appKeyInfo.getApp_secret());
				token.setOpenid(values.getString("openid"));
				weiboAuthListener.onComplete(token, values);
			} else if ("access_denied".equals(error)) {
				// 用户或授权服务器拒绝授予数据访问权限
				weiboAuthListener.onAccessDenied();
			} else {
				weiboAuthListener.onAuthException(values);
			}
			webView.stopLoading();
			isDone = true;
		}
		return isDone;
	}

}
