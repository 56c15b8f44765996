/*
 * Bridge object that HouseWebActivity registers on its WebView; only its methods marked
 * @android.webkit.JavascriptInterface can be called from page script. The sys_ methods read device
 * state or start sound, vibration and calls through Android system services, while the app_
 * methods report app, user and login data or pass a login request to the listener the activity
 * sets. setValue and getValue form a string map that page script fills and the activity reads
 * after each page, and the activity clears it on navigation. Calls from script arrive on a WebView
 * background thread, not on the UI thread.
 */
package com.lanvano.assistant.ui.web;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.MD5Util;

import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.tools.TelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Web页面Javascript交互<BR>
 * app_前缀代表APP 和 JS交互的方法
 * sys_前缀代表和系统（手机）交互的方法 <BR>
 * 
 */
public class JavascriptInterface {
	private FyApplication app;
	/**
	 * Used only to get system services and to start playback and calls.
	 */
	private Context context;
	/**
	 * Shared by script writes and activity reads; the activity uses the keys pageTitle, isShare,
	 * shareTitle, shareUrl, shareImg and shareDesc.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();
	/**
	 * Stays null until setOnLoginListener is called; app_Login then only logs an error.
	 */
	private OnLoginListener mOnLoginListener = null;

	public JavascriptInterface(Context context, FyApplication app) {
		this.app = app;
		this.context = context;
	}

	/**
	 * 系统声音<BR>
	 * methodName:sys_playSound<BR>
	 * 响铃<BR>
	 * <B>Params:</B> <li>NONE</li> <B>Return:</B> <li>NONE</li>
	 * 
	 */
	@android.webkit.JavascriptInterface
	public void sys_playSound() {
		MediaPlayer mMediaPlayer;
		try {

			Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(
					context, RingtoneManager.TYPE_RINGTONE);

			// With no default ringtone set, nothing is played.
			if (defaultRingtone == null) {
				return;
			}
			// MediaPlayer.create returns an already prepared player
			mMediaPlayer = MediaPlayer.create(context, defaultRingtone);
			if (mMediaPlayer == null) {
				return;
			}
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each call makes a new player, and this listener releases it after its single
					// play.
					mp.release();
				}
			});

			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			CorePreferences.ERROR(e);
		}
	}

	/**
	 * 系统震动<BR>
	 * methodName:sys_vibrate<BR>
	 * 震动<BR>
	 * <B>Params:</B> <li>milsconds</li> <B>Return:</B> <li>NONE</li>
	 */
	@android.webkit.JavascriptInterface
	public void sys_vibrate(long milsconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The duration is in milliseconds as given by script, and vibrating needs the VIBRATE
		// permission.
		vibrator.vibrate(milsconds);
	}

	/**
	 * 设备id号 <BR>
	 * methodName:sys_getDeviceId<BR>
	 * 
	 * @return
	 */
	@android.webkit.JavascriptInterface
	public String sys_getDeviceId() {
		return app.getDeviceId_2();
	}

	/**
	 * 当前网络运行情况<BR>
	 * methodName:sys_getNetwork<BR>
	 * 网络是否连接 <BR>
	 * <B>Params:</B> <li>NONE</li> <B>Return:</B> <li>String</li>
	 */
	@android.webkit.JavascriptInterface
	public String sys_getNetwork() {
		String s = null;
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null; otherwise the type name, such as WIFI or MOBILE.
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			s = networkInfo.getTypeName();
		}
		return s;
	}

	/**
	 * 获取当前运营商，是移动还是联通<BR>
	 * methodName:sys_getOperator<BR>
	 * <B>Params:</B> <li>NONE</li> <B>Return:</B> <li>String</li>
	 * 
	 * @return
	 */
	@android.webkit.JavascriptInterface
	public String sys_getOperator() {
		String provider = "未知";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber ID is null without a SIM; its leading digits are matched against fixed
		// prefixes, and any prefix not listed keeps the default name.
		String IMSI = telephonyManager.getSubscriberId();
		if (IMSI != null) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				provider = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				provider = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				provider = "中国电信";
			}
		}

		return provider;
	}

	/**
	 * 设备型号 <BR>
	 * methodName:sys_getDeviceMode<BR>
	 * <B>Params:</B> <li>NONE</li> <B>Return:</B> <li>String</li>
	 * 
	 * @return
	 */
	@android.webkit.JavascriptInterface
	public String sys_getDeviceMode() {
		return null;
	}

	/**
	 * 获取 App 信息<BR>
	 * methodName:app_getAppInfo<BR>
	 * <B>Params:</B> <li>NONE</li> <B>Return:</B><li>String</li> <li>返回一个为url编码的App信息</li>
	 * 
	 * @return
	 */
	@android.webkit.JavascriptInterface
	public String app_getAppInfo() {
		// Same parameters as generateUrlWithSystemParam in another order, with phone from
		// getUsername and no uid; returned as one URL-encoded query string with no leading '?'.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("deviceid", app.getDeviceId_2()));
		olist.add(new BasicNameValuePair("phone", app.getUsername()));
		olist.add(new BasicNameValuePair("city", app.getCityKey()));
		olist.add(new BasicNameValuePair("v", app.getVersion()));
		olist.add(new BasicNameValuePair("app_channel", CorePreferences.getInstance(
				app).getCoreConfig().getAnalyseChannel()));
		olist.add(new BasicNameValuePair("fangyaclient", "1"));
		olist.add(new BasicNameValuePair("appkey", "android"));
		String url = URLEncodedUtils.format(olist, "UTF-8");
		return url;
	}

	/**
	 * 获取AccessToken<BR>
	 * methodName:app_getToken<BR>
	 * <B>Params:</B> <li>NONE</li> <B>Return:</B><li>String</li>
	 * 
	 * @return
	 */
	@android.webkit.JavascriptInterface
	public String app_getToken() {
		// Stays null when no user is logged in.
		String token = null;
		if (app.getUser_2() != null) {
			// The token is the plain query of appkey, userid and Unix time in seconds, plus an MD5
			// signature of that query made by MD5Util with a fixed key; e.g. userid 7 at time 1000
			// gives "appkey=sell&userid=7&time=1000&secret=<hash>".
			String sig = "appkey=sell&userid=" + app.getUser_2().getUserId() + "&time="
					+ (System.currentTimeMillis() / 1000);
			String secret = MD5Util.GetMD5CodePrefixKey(sig, "YOUR_SECRET_KEY");
			token = sig + "&secret=" + secret;
		}
		return token;
	}

	@android.webkit.JavascriptInterface
	public boolean app_isLogin() {
		if (app.getUser_2() != null) {
			return true;
		} else {
			return false;
		}
	}

	@android.webkit.JavascriptInterface
	public void app_Login() {
		if (mOnLoginListener != null) {
			// Runs on the bridge thread; the activity's listener starts the login screen for a
			// result.
			mOnLoginListener.onLogin();
		} else {
			CorePreferences.ERROR("OnLoginLister is not set.");
		}
	}


	/**
	 * 渠道地址<BR>
	 * methodName:app_linkTo<BR>
	 * <B>Params:</B> <li>NONE</li> <B>Return:</B> <li>NONE</li>
	 */
	@android.webkit.JavascriptInterface
	public void app_linkTo(String id, String type, String p) {
	}

	/**
	 * 复制到剪切板<BR>
	 * methodName:copyToClipboard<BR>
	 * <B>Params:</B> <li>str</li> <B>Return:</B> <li>NONE</li>
	 * 
	 * @param str
	 */
	@android.webkit.JavascriptInterface
	public void copyToClipboard(String str) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is trimmed before it is copied, and a null str throws NullPointerException.
		cmb.setText(str.trim());
	}

	/**
	 * 拨打电话<BR>
	 * methodName:call<BR>
	 * <B>Params:</B> <li>phoneNumber</li> <B>Return:</B> <li>NONE</li>
	 * 
	 * @param phoneNumber
	 */
	@android.webkit.JavascriptInterface
	public void call(String phoneNumber) {
		// Tags the call source as "js".
		call(phoneNumber, "js");
	}

	/**
	 * 拨打电话<BR>
	 * methodName:call<BR>
	 * <B>Params:</B> <li>phoneNumber, from</li> <B>Return:</B> <li>NONE</li>
	 * 
	 * @param phoneNumber
	 */
	@android.webkit.JavascriptInterface
	public void call(String phoneNumber, String from) {
		// Null or empty numbers are ignored; otherwise TelUtil.getCallIntent receives the number,
		// the context and the source tag.
		if (!TextUtils.isEmpty(phoneNumber)) {
			TelUtil.getCallIntent(phoneNumber, context, from);

		}
	}

	public void setOnLoginListener(OnLoginListener l) {
		this.mOnLoginListener = l;
	}

	public interface OnLoginListener {
		public void onLogin();
	}

	@android.webkit.JavascriptInterface
	public void setValue(String key, String value) {
		// A later setValue with the same key overwrites the earlier value.
		this.values.put(key, value);
	}

	@android.webkit.JavascriptInterface
	public String getValue(String key) {
		return values.get(key);
	}

	/**
	 * Not exposed to script; the activity calls it before back, forward and same-host link loads.
	 */
	public void clearValues() {
		values.clear();
	}
}
