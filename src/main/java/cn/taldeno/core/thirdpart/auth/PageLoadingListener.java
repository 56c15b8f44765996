/*
 * Two callbacks, called when the authorization page starts and finishes loading.
 */
package cn.taldeno.core.thirdpart.auth;

/** 授权页开始和结束加载 */
public interface PageLoadingListener {
	void onPageStarted();

	void onPageFinished();
}
