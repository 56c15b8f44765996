/*
 * Stores two alarms for a logged-in broker, one an hour past and one an hour ahead, then checks
 * that boot arms only the future one at its exact time, that firing it posts a notification and
 * sets a badge of 1 on CustomerActivity, and that the alarm list shows both alarms and hides the
 * badge on the way back.
 */
package com.lanvano.assistant.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import com.lanvano.assistant.AppHost;
import com.lanvano.assistant.R;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.model.AlarmModel;
import com.lanvano.assistant.ui.custom.CustomerActivity;
import com.lanvano.assistant.ui.custom.CustomerTest;

import stub.backend.StartApi;

/** Alarms (C6): re-armed at boot, firing, the unread badge and the list. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	final AppHost host = new AppHost();

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	/**
	 * addtime is in seconds, and the customer name is always 周八, which the list check below relies
	 * on.
	 */
	static void alarm(Context context, StartApi.Broker broker, long addtime, String message) {
		AlarmModel alarm = new AlarmModel();
		alarm.setUid("" + broker.userId);
		alarm.setCustomer_name("周八");
		alarm.setMessage(message);
		alarm.setAddtime(addtime);
		AlarmDBService.getDBService(context).addAlarm(alarm);
	}

	@Test
	public void bootFireBadgeList() throws Exception {
		StartApi.Broker broker = CustomerTest.login("13600000021");
		Activity a = host.start(CustomerActivity.class);
		// now is in seconds, so the future alarm must trigger at (now + 3600) * 1000 ms; with now
		// 1000 that is 4,600,000 ms.
		long now = System.currentTimeMillis() / 1000;
		alarm(a, broker, now - 3600, "今天带客户到访滨江花园");
		alarm(a, broker, now + 3600, "今天带客户到访东湖雅苑");

		// The boot broadcast is sent from the activity, and one 100 ms step lets the receiver run
		// and arm the alarms.
		a.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run(100);
		List<ShadowAlarmManager.ScheduledAlarm> armed = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (ActionCode.ACTION_ALARM_BORADCAST.equals(shadowOf(s.operation).getSavedIntent().getAction())) {
				armed.add(s);
			}
		}
		// Only the alarm an hour ahead is expected to be armed; the past one is not.
		assertEquals(1, armed.size());
		assertEquals((now + 3600) * 1000, armed.get(0).getTriggerAtMs());

		// Sending the alarm's PendingIntent stands in for AlarmManager firing it.
		armed.get(0).operation.send();
		host.run(100);
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("今天带客户到访东湖雅苑", shadowOf(n).getContentText());
		TextView badge = (TextView) a.findViewById(R.id.tv_message_count);
		assertEquals("1", badge.getText().toString());

		a.findViewById(R.id.bt_alarm).performClick();
		host.run(100);
		// Each list row is expected to join the customer name and the message with four spaces.
		assertTrue(host.screen(), host.screen().contains("周八    今天带客户到访东湖雅苑") && host.screen().contains("周八    今天带客户到访滨江花园"));
		host.top().findViewById(R.id.head_btn_left).performClick();
		host.run(100);
		assertEquals(View.GONE, badge.getVisibility());
		// With the badge gone, the screen text must no longer contain the count next to the alarm
		// button.
		assertFalse(host.screen().contains("提醒 | 1"));
	}
}
