/*
 * Restarts the push service when a broadcast arrives, but only while push notifications are
 * enabled and a user is set. On a connectivity change the stored PullServiceManager is stopped and
 * dropped first, so startPNService builds a fresh one. For other actions the existing manager is
 * reused.
 */
package com.lanvano.assistant.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.taldeno.core.constant.CorePreferences;

import com.lanvano.assistant.application.FyApplication;

/**
 * 该BroadcastReceiver主要用去处理断网后恢复网络的事件
 * PullServiceManager需要配合 会话重新登录时的一些注册操作（比如账号信息等）<br>
 * */
public class APNRecevier extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CorePreferences.ERROR("action:" + intent.getAction());
		try {
			FyApplication mApplicaiton = (FyApplication) context.getApplicationContext();
			boolean flag = mApplicaiton.isEnablePushNotification();
			if (flag&&mApplicaiton.getUser_2()!=null) {
				PushServiceUtil pushServiceUtil = new PushServiceUtil();
				// A null action would throw here; the catch below only logs it.
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// 为了重新初始化为了保证网络断开前跟网络连接后的 网络状态不一致,先停止推送服务;
					mApplicaiton.removePullServiceManager();
				}
				pushServiceUtil.startPNService(context, (FyApplication) context.getApplicationContext());
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
	}
}
