/*
 * Builds the per-app broadcast action names and the account-change permission name. The action
 * names come from a prefix in the shared preferences and the permission from the package name.
 * Each action getter reads the stored prefix on every call, so a prefix written later applies to
 * later calls.
 */
package cn.taldeno.apn.client;

import android.content.Context;

/**
 * 推送的共享配置键与广播action；action以应用写入的前缀开头，各应用互不干扰
 */
public class Constants {

	public static final String SHARED_PREFERENCE_NAME = "client_preferences";

	// 共享配置中保存action前缀的键
	public static final String ACTION_PREFIX = "ACTION_PREFIX";

	public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";

	private static String getActionPrefix(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString(ACTION_PREFIX, "");
	}

	/**
	 * With a stored prefix "demo" this gives "demo.apn.SHOW_NOTIFICATION".
	 */
	public static String getActionShowNotification(Context context) {
		return getActionPrefix(context) + ".apn.SHOW_NOTIFICATION";
	}

	public static String getActionXMPPHeartbeat(Context context) {
		return getActionPrefix(context) + ".apn.XMPP_HEARTBEAT";
	}

	public static String getActionPullaccountChange(Context context) {
		return getActionPrefix(context) + ".apn.PULLACCOUNT_CHANGE";
	}

	// 账号变更广播的发送与接收都要求的权限，由应用在清单中以signature级别声明
	public static String getPermissionPullaccountChange(Context context) {
		return context.getPackageName() + ".permission.PULLACCOUNT_CHANGE";
	}
}
