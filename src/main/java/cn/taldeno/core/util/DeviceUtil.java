/*
 * Static helpers for device state: whether a network is up, and a device id that falls back
 * through three sources in turn.
 */
package cn.taldeno.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备信息：网络状态、设备号
 */
public class DeviceUtil {

	public static boolean isNetConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * IMEI when the phone gives it, else the Android id, else the build serial.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		// Any failure here, such as a refused permission or a null TelephonyManager, leaves id
		// null so the fallbacks below run.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			// newer systems refuse the IMEI
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Build.SERIAL is the last source; if it is empty too, that value is returned as it is.
		if (TextUtils.isEmpty(id)) {
			id = Build.SERIAL;
		}
		return id;
	}
}
