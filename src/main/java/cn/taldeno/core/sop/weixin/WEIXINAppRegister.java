/*
 * Registers this app's WeChat ID with the WeChat SDK whenever the receiver gets a broadcast,
 * creating a fresh API instance each time and ignoring the intent's contents.
 */
package cn.taldeno.core.sop.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.taldeno.core.sop.Constants;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收广播时将app注册到微信
 */
public class WEIXINAppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		api.registerApp(Constants.WEIXIN_APP_ID);
	}

}
