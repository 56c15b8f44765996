/*
 * Gives push code one network check by delegating to DeviceUtil.isNetConnect.
 */
package cn.taldeno.apn.client.util;

import android.content.Context;

import cn.taldeno.core.util.DeviceUtil;

public class NetworkUtil {

	/**
	 * 当前有已连接的网络时返回true
	 */
	public static boolean isNetworkAvailable(Context context) {
		return DeviceUtil.isNetConnect(context);
	}
}
