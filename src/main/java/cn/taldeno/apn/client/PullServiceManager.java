/*
 * Writes a PullConfiguration into the private "client_preferences" store as soon as it is built.
 * It then lets the caller save or clear the push account, toggle the notification, sound, vibrate,
 * toast and broadcast flags, and start or stop the service named by the configured action. Each
 * setter opens its own editor and commits, so every call is a separate write. Any code reading
 * these settings must use exactly the same key names.
 */
package cn.taldeno.apn.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import cn.taldeno.apn.client.util.LogUtil;

/**
 * 对服务的操作
 */
public final class PullServiceManager {

	private static final String LOGTAG = LogUtil
			.makeLogTag(PullServiceManager.class);

	private Context context;
	private SharedPreferences sharedPrefs;
	private PullConfiguration pullConfiguration;

	public PullServiceManager(Context context,
			PullConfiguration pullConfiguration) {
		super();
		this.context = context;
		this.pullConfiguration = pullConfiguration;
		// MODE_PRIVATE limits the file to this app, and every reader of these settings must open
		// the same file name.
		this.sharedPrefs = context.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		// 配置服务，写入共享配置
		Editor editor = this.sharedPrefs.edit();
		editor.putString(Constants.ACTION_PREFIX,
				pullConfiguration.getActionPrefix());
		editor.putString("API_KEY", pullConfiguration.getApiKey());
		editor.putString("VERSION", pullConfiguration.getVersion());
		editor.putString("XMPP_HOST", pullConfiguration.getHost());
		editor.putInt("XMPP_PORT", pullConfiguration.getPort());
		editor.putString("CALLBACK_ACTIVITY_CLASS_NAME",
				pullConfiguration.getNotifyDetailClass());
		editor.putInt("NOTIFICATION_ICON",
				pullConfiguration.getIconId());
		editor.putString("CALLBACK_BROADCAST_ACTION",
				pullConfiguration.getBroadcastAction());
		// commit writes before it returns, so the configuration is already stored when the
		// constructor finishes.
		editor.commit();
	}

	// 清除共享配置中的账号
	public void cleanAccount() {
		Editor editor = this.sharedPrefs.edit();
		// All four account keys are removed together, so no part of the previous account is left
		// behind.
		editor.remove("XMPP_F_USERNAME");
		editor.remove("XMPP_F_PASSWORD");
		editor.remove("XMPP_F_ACCOUNTTYPE");
		editor.remove("XMPP_F_APP");
		editor.commit();
	}

	// setter方法，只作用在共享配置上
	public void setAccount(PullAccount account) {
		Log.d(LOGTAG, "setAccount()..." + account);
		Editor editor = this.sharedPrefs.edit();
		editor.putString("XMPP_F_USERNAME", account.getUsername());
		// The password is stored as given; an account built without one passes null here.
		editor.putString("XMPP_F_PASSWORD", account.getPassword());
		editor.putInt("XMPP_F_ACCOUNTTYPE", account.getAccountType());
		editor.putString("XMPP_F_APP", account.getApp());
		editor.commit();
	}

	public void setNotificationBroadCastenable(boolean isEnableBroadCast) {
		Editor editor = this.sharedPrefs.edit();
		editor.putBoolean("SETTINGS_BROADCAST_ENABLED",
				isEnableBroadCast);
		editor.commit();
	}

	public void setNotificationEnable(boolean isEnableNotification) {
		Editor editor = this.sharedPrefs.edit();
		editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED",
				isEnableNotification);
		editor.commit();
	}

	public void setNotificationSoundEnable(boolean isEnableSound) {
		Editor editor = this.sharedPrefs.edit();
		editor.putBoolean("SETTINGS_SOUND_ENABLED", isEnableSound);
		editor.commit();
	}

	public void setNotificationToastEnable(boolean isEnableToast) {
		Editor editor = this.sharedPrefs.edit();
		editor.putBoolean("SETTINGS_TOAST_ENABLED", isEnableToast);
		editor.commit();
	}

	public void setNotificationVibrateEnable(boolean isEnableVibrate) {
		Editor editor = this.sharedPrefs.edit();
		editor.putBoolean("SETTINGS_VIBRATE_ENABLED", isEnableVibrate);
		editor.commit();
	}

	// 创建一个新的线程，在线程中，启动notificationService
	public void startService() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The intent carries only the configured action, so the system resolves the target
				// service from that action.
				Intent intent = new Intent(
						pullConfiguration.getServiceAction());
				context.startService(intent);
			}
		}).start();
	}

	public void stopService() {
		// Unlike startService, this runs on the caller's thread and identifies the service with
		// the same action-only intent.
		Intent intent = new Intent(pullConfiguration.getServiceAction());
		context.stopService(intent);
	}

}
