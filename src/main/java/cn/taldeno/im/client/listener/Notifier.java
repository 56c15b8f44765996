/*
 * Posts a status-bar notification for a NotificationData when IMManager has notifications enabled.
 * The icon and the target activity come from shared preferences, and sound and vibration come from
 * IMManager flags; tapping the notification opens the callback activity with the data as an extra.
 */
package cn.taldeno.im.client.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import cn.taldeno.core.R;
import cn.taldeno.im.client.XmppManager;
import cn.taldeno.im.client.dto.NotificationData;
import cn.taldeno.im.client.util.LogUtil;

import java.util.Random;

public class Notifier {
	private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);
	/**
	 * Static and shared by all instances, so the ids of separately created notifiers come from one
	 * sequence.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private Context context;
	private SharedPreferences sharedPrefs;

	private XmppManager xmppManager;
	private NotificationManager notificationManager;

	public Notifier(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.sharedPrefs = xmppManager.getImManager().getSharedPrefs();
		this.context = xmppManager.getContext();
		notificationManager = (NotificationManager) xmppManager.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private int getNotificationIcon() {
		// Returns 0 when no icon has been stored.
		return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
	}

	public void notify(NotificationData notificationData) {
		Log.d(LOGTAG, "notify()...");
		if (this.xmppManager.getImManager().isNotificationEnabled()) {
			Notification notification = new Notification();
			notification.icon = getNotificationIcon();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (this.xmppManager.getImManager().isNotificationSoundEnabled()) {
			    // Plays the library's msg2 raw resource, addressed through the host package name.
			    notification.sound = Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.msg2);
			}
			if (this.xmppManager.getImManager().isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Auto-cancel removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();

			notification.tickerText = notificationData.getMessage();

			// configure pending intent
			String getAppPackage = sharedPrefs.getString("CALLBACK_ACTIVITY_CLASS_NAME", "");
			Class<?> callbackActivityClass = null;
			// If the name is unset or unknown, the trace is printed and no notification is shown.
			try {
		        // resolve the callback activity class by name
		        callbackActivityClass = Class.forName(getAppPackage);
		    } catch (ClassNotFoundException e) {
		        e.printStackTrace();
		    }  
			if (callbackActivityClass == null) {
				return;
			}
			Intent intent = new Intent(context, callbackActivityClass);
			intent.putExtra("NOTIFICATION_DATA", notificationData);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The notification id is used as request code, so each notification gets its own
			// PendingIntent and keeps its own extras.
			int notificationId = random.nextInt();
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, notificationData
					.getTitle(), notificationData.getMessage(), pendingIntent);
			// The random id also keys the notification, so each call adds a new entry instead of
			// replacing the last one.
			notificationManager.notify(notificationId, notification);
		}
	}
}
