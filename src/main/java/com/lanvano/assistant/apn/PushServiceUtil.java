/*
 * Starts the pull push service for the current user and builds the account it signs in with.
 * startPNService reuses the PullServiceManager held by FyApplication or creates one whose
 * configuration names APNActivity. It then sets an account, starts the service and stores the
 * manager back on the application, where APNRecevier can later stop it. getPullAccount takes the
 * user name from the phone number, the device ID or the user ID.
 */
package com.lanvano.assistant.apn;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.taldeno.apn.client.Constants;
import cn.taldeno.apn.client.PullAccount;
import cn.taldeno.apn.client.PullConfiguration;
import cn.taldeno.apn.client.PullServiceManager;
import cn.taldeno.core.constant.CorePreferences;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;

/**
 * PullServiceManager的 助手类<br>
 * */
public class PushServiceUtil {

	/**
	 * 开启推送服务，以当前用户ID作为PullAccount的用户名<br>
	 * 
	 * */
	@SuppressWarnings("deprecation")
	public void startPNService(Context context, FyApplication app) {
		try {
			PullServiceManager serviceManager;
			if (app.getPullServiceManager() == null) {
				serviceManager = new PullServiceManager(context
						, new PullConfiguration("com.lanvano.apn.client.sell_notification_service"
								, CorePreferences.getInstance(context).getCoreConfig().getAppTag()
								, APNActivity.class.getName()
								, null
								, R.drawable.ic_notify
								, "1234567890"
								, System.getProperty("assistant.push.host", "push.app.example")
								, 5222));
			} else {
				serviceManager = app.getPullServiceManager();
			}
			// Fixed at 3, so the account always uses the current user's ID. getUser_2() must be
			// non-null, or getPullAccount throws and the catch below absorbs it.
			int useGuid = 3;
			PullAccount initAaccount = getPullAccount(context, app, useGuid);
			// The account is set before startService so that it is in place when the service
			// starts.
			serviceManager.setAccount(initAaccount);
			serviceManager.startService();
			serviceManager.setNotificationBroadCastenable(false);
			serviceManager.setNotificationEnable(true);
			// Stored even when it was reused, so the application and APNRecevier share this
			// manager.
			app.setPullServiceManager(serviceManager);
			CorePreferences.DEBUG("Login:startPullService");
		} catch (Exception e) {
			// A failure only prints a stack trace. The caller is not told, and a newly built
			// manager is not stored.
			e.printStackTrace();
		}
	}

	/**
	 * 重置pullserve的登录帐号<br>
	 * useGuid = 1 deviceId作为PullAccount的用户名<br>
	 * useGuid = 2 SM卡号码作为PullAccount的用户名<br>
	 * 
	 * */
	@SuppressWarnings("deprecation")
	private void resetPullAccountToPushServer(Context context, FyApplication app, int useGuid) {
		// Hands the new account to the service as a broadcast guarded by the library's permission,
		// rather than calling the manager directly.
		PullAccount account = getPullAccount(context, app, useGuid);
		Intent intent = new Intent();
		intent.setAction(Constants.getActionPullaccountChange(context));
		intent.putExtra("ACTION_PULLACCOUNT_FIELD_ACCOUNT", account);
		context.sendBroadcast(intent, Constants.getPermissionPullaccountChange(context));
	}

	/**
	 * 按useGuid构造PullAccount，供startPNService和resetPullAccountToPushServer共用<br>
	 * 
	 * */
	private PullAccount getPullAccount(Context context, FyApplication app, int useGuid) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		PullAccount account;
		// Any useGuid other than 1 or 2 falls through to the user-ID branch, as the 3 passed by
		// startPNService does.
		if (2 == useGuid) {
			String phoneNo = telManager.getLine1Number();
			// When no line number is available, a fixed fallback number is used so that the
			// account still has a user name.
			if (phoneNo == null) {
				phoneNo = "13000000000";
			}
			account = new PullAccount(phoneNo, "123456", 2, CorePreferences.getInstance(context).getCoreConfig().getAppTag());
		} else if (1 == useGuid) {
			String deviceId = telManager.getDeviceId();
			account = new PullAccount(deviceId, "123456", 1, CorePreferences.getInstance(context).getCoreConfig().getAppTag());
		} else {
			account = new PullAccount(app.getUser_2().getUserId().toString(), "123456", 3, CorePreferences.getInstance(context).getCoreConfig().getAppTag());
		}
		return account;
	}

}
