/*
 * Receives an updated PullAccount in a broadcast and hands it to the owning NotificationService
 * through resetPullAccount.
 */
package cn.taldeno.apn.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.taldeno.apn.client.PullAccount;
import cn.taldeno.apn.client.service.NotificationService;
import cn.taldeno.apn.client.util.LogUtil;

/**
 * PullAccount改变受理者
 */
public class PullAccountChangeReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationReceiver.class);
	private NotificationService notificationService;

	public PullAccountChangeReceiver(NotificationService notificationService) {
		super();
		this.notificationService = notificationService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "PullAccountChangeReceiver.onReceive()...");
		// The intent's action is not checked. Any broadcast delivered here that carries a
		// PullAccount under this key resets the account, and one without it is ignored.
		PullAccount account = (PullAccount) intent
				.getSerializableExtra("ACTION_PULLACCOUNT_FIELD_ACCOUNT");
		if (account != null) {
			this.notificationService.resetPullAccount(account);
		}
	}

}
