package cn.taldeno.core.thirdpart.auth;

import android.os.Bundle;

import cn.taldeno.core.thirdpart.auth.dto.AccessToken;

/** 第三方授权的结果 */
public interface ThirdPartAuthListener {
	/** 授权成功：token 和回调地址里的参数 */
	void onComplete(AccessToken token, Bundle values);

	/** 用户拒绝授权 */
	void onAccessDenied();

	/** 授权出错：回调地址里的参数 */
	void onAuthException(Bundle values);
}
