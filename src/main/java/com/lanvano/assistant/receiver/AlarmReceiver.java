/*
 * Turns a due-alarm broadcast into a notification. It loads the alarm by the intent's id, posts a
 * notification that opens the alarm list, then broadcasts two refresh actions.
 */
package com.lanvano.assistant.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvano.assistant.R;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.model.AlarmModel;
import com.lanvano.assistant.ui.alarm.AlarmDBService;
import com.lanvano.assistant.ui.alarm.AlarmListActivity;

/**
 * Fires when an alarm set by the visit booking (or re-armed at boot) is due: it notifies and
 * tells the alarm list and the unread badge to refresh.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id extra reads as 0. A row gone from the table yields null, and the broadcast
		// is dropped.
		AlarmModel model = AlarmDBService.getDBService(context).getAlarm(intent.getIntExtra("id", 0));
		if (model == null) {
			return;
		}
		Intent list = new Intent(context, AlarmListActivity.class);
		// Required because the list is started from a notification, outside any activity's task.
		list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Alarm ids give each alarm its own pending intent and notification slot, so firing the
		// same alarm again replaces its earlier notification.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_notify)
				.setContentTitle(model.getCustomer_name())
				.setContentText(model.getMessage())
				.setTicker(model.getMessage())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, model.getId(), list, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(model.getId(), notification);
		context.sendBroadcast(new Intent(ActionCode.ACTION_ALARM_LIST_REFRESH));
		context.sendBroadcast(new Intent(ActionCode.ACTION_MENU_MESSAGE_COUNT_REFRESH));
	}
}
