/*
 * Sets up the base HTTP client for the Weibo API through overrides: a 30-second connect timeout,
 * UTF-8, gzip enabled, port 80 for HTTP and 443 for HTTPS.
 */
package cn.taldeno.core.thirdpart.auth;

import android.content.Context;

import cn.taldeno.core.http.BaseHttpAPI;

/** 微博接口的 HTTP 客户端：30 秒超时，UTF-8，gzip */
public class WeiboHttpAPi extends BaseHttpAPI {

	public WeiboHttpAPi(Context context) {
		super();
	}

	@Override
	public int setConnectTimeOut() {
		// 30 * 1000 is the timeout in milliseconds.
		return 30 * 1000;
	}

	@Override
	public String setCharEncode() {
		return "UTF-8";
	}

	@Override
	public boolean setUSEGIZP() {
		return true;
	}

	@Override
	public int setHttpPort() {
		return 80;
	}

	@Override
	public int setHttpsPort() {
		return 443;
	}
}
