/*
 * Turns a NotificationData into an optional toast and a status-bar notification. Every switch, the
 * icon and the target activity are read from the client preferences on each call.
 */
package cn.taldeno.apn.client.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.taldeno.apn.client.Constants;
import cn.taldeno.apn.client.dto.NotificationData;
import cn.taldeno.apn.client.util.LogUtil;

import java.util.Random;

/**
 * 把推送通知显示在状态栏，点击打开CALLBACK_ACTIVITY_CLASS_NAME指定的界面
 */
public class Notifier {
	private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);

	/**
	 * Shared by all instances and seeded from the clock; each value serves as both the request
	 * code and the notification ID.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private Context context;
	private SharedPreferences sharedPrefs;
	private NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void notify(NotificationData notificationData) {
		Log.d(LOGTAG, "notify()...");
		// Notifications default to on; turning them off also suppresses the toast.
		if (!sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true)) {
			return;
		}
		if (sharedPrefs.getBoolean("SETTINGS_TOAST_ENABLED", true)) {
			Toast.makeText(context, notificationData.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		Notification notification = new Notification();
		// Icon resource ID stored by the app, 0 when none was saved.
		notification.icon = sharedPrefs.getInt("NOTIFICATION_ICON", 0);
		// Lights are always requested; sound and vibrate are ORed in and default to on.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		if (sharedPrefs.getBoolean("SETTINGS_SOUND_ENABLED", true)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (sharedPrefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = notificationData.getMessage();

		Intent intent = new Intent();
		// The activity class name is resolved inside this app's package, and the data rides along
		// as a Serializable extra.
		intent.setClassName(context, sharedPrefs.getString(
				"CALLBACK_ACTIVITY_CLASS_NAME", ""));
		intent.putExtra(Constants.NOTIFICATION_DATA, notificationData);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 每条通知用自己的请求码，保留各自的数据
		int notifyId = random.nextInt();
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, notificationData.getTitle(),
				notificationData.getMessage(), pendingIntent);
		// Reusing the random request code as the ID means a new notification does not replace an
		// earlier one.
		notificationManager.notify(notifyId, notification);
	}
}
