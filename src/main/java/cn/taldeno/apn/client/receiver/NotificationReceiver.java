/*
 * Handles the show-notification broadcast. When the intent's action equals the one Constants
 * derives for this context, it reads the NotificationData extra, logs its fields and passes it to
 * a new Notifier for display.
 */
package cn.taldeno.apn.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.taldeno.apn.client.Constants;
import cn.taldeno.apn.client.dto.NotificationData;
import cn.taldeno.apn.client.net.Notifier;
import cn.taldeno.apn.client.util.LogUtil;

/**
 * 收到通知广播后交给Notifier显示
 */
public final class NotificationReceiver extends BroadcastReceiver {
	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "NotificationReceiver.onReceive()...");
		String action = intent.getAction();
		Log.d(LOGTAG,
				"action=" + action + ",self action="
						+ Constants.getActionShowNotification(context));
		// The Constants value is the receiver of equals, so a null intent action fails the match
		// instead of throwing.
		if (Constants.getActionShowNotification(context).equals(action)) {
			NotificationData notificationData = (NotificationData) intent
					.getSerializableExtra("NOTIFICATION_DATA");
			// A missing extra, like any other action, leaves the broadcast ignored with nothing
			// shown.
			if (notificationData != null) {
				Log.d(LOGTAG, "notificationId=" + notificationData.getId());
				Log.d(LOGTAG,
						"notificationApiKey=" + notificationData.getApi_key());
				Log.d(LOGTAG, "notificationTitle=" + notificationData.getTitle());
				Log.d(LOGTAG,
						"notificationMessage=" + notificationData.getMessage());
				Log.d(LOGTAG, "notificationUri=" + notificationData.getUri());
				Notifier notifier = new Notifier(context);
				notifier.notify(notificationData);
			}
		}
	}
}
