/*
 * Android service that owns an XmppManager for its lifetime and runs its setup and teardown work
 * on one background thread. onCreate builds the preferences, the telephony handle and the
 * XmppManager, then queues start() through TaskSubmitter onto the single-thread executor. start()
 * registers the notification, account-change and heartbeat receivers, and it sets a repeating
 * wake-up alarm that broadcasts the heartbeat action the heartbeat receiver listens for. onDestroy
 * runs stop(), which unregisters those receivers, cancels the alarm, disconnects and shuts the
 * executor down, after which TaskSubmitter drops every new task. The heartbeat and account-change
 * receivers are constructed with this service.
 */
package cn.taldeno.apn.client.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.taldeno.apn.client.Constants;
import cn.taldeno.apn.client.PullAccount;
import cn.taldeno.apn.client.XmppManager;
import cn.taldeno.apn.client.receiver.HeartbeatReceiver;
import cn.taldeno.apn.client.receiver.NotificationReceiver;
import cn.taldeno.apn.client.receiver.PullAccountChangeReceiver;
import cn.taldeno.apn.client.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NotificationService extends Service {
	/**
	 * Result codes are grouped by their tens digit: CONN_ uses 1 and 1x, AUTH_ and REG_ use 2x,
	 * SEND_ uses 3x. Each REG_ constant has the same value as the AUTH_ constant with the matching
	 * suffix, so the number alone doesn't say which step produced it.
	 */
	public static final int AUTH_ALREAY = 22;
	public static final int AUTH_PASSWORD_INVLIDATE = 24;
	public static final int AUTH_SUCCESS = 21;
	public static final int AUTH_USERNAME_INVLIDATE = 23;
	public static final int CONN_ALREAY = 12;
	public static final int CONN_SUCCESS = 11;
	public static final int CONN_UNAVLIABLE = 1;
	public static final int REG_ALREAY = 22;
	public static final int REG_PASSWORD_INVLIDATE = 24;
	public static final int REG_SUCCESS = 21;
	public static final int REG_USERNAME_INVLIDATE = 23;
	public static final int SEND_CONNECT_RESET = 32;
	public static final int SEND_CONTENT_INVLIDATE = 33;
	public static final int SEND_SUCCESS = 31;
	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationService.class);
	private BroadcastReceiver connectivityReceiver;
	private String deviceId;
	private SharedPreferences sharedPrefs;
	private TelephonyManager telephonyManager;
	private XmppManager xmppManager;
	private PhoneStateListener phoneStateListener;
	/**
	 * These receivers are created along with the service but are registered only when start() runs
	 * on the executor, and stop() unregisters them.
	 */
	private BroadcastReceiver notificationReceiver = new NotificationReceiver();
	private BroadcastReceiver pullaccountChangeReceiver = new PullAccountChangeReceiver(
			this);
	private BroadcastReceiver heartbeatReceiver = new HeartbeatReceiver(this);
	/**
	 * There is one worker thread, so tasks submitted through TaskSubmitter, such as start() and
	 * disconnect(), run one at a time in submission order. After shutdownNow() in stop(), the
	 * executor accepts nothing more.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();
	private TaskSubmitter taskSubmitter = new TaskSubmitter(this);
	private TaskTracker taskTracker = new TaskTracker(this);

	private PendingIntent getHeartbeatIntent() {
		// This uses request code 0 and the same action as the alarm set in start(), so the
		// resulting PendingIntent matches the one the alarm holds, and cancel() in stop() removes
		// that alarm.
		return PendingIntent.getBroadcast(this, 0, new Intent(
				Constants.getActionXMPPHeartbeat(this)), 0);
	}

	private void registerConnectivityReceiver() {
		Log.d(LOGTAG, "registerConnectivityReceiver()...");
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		IntentFilter filter = new IntentFilter();
		filter
				.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(this.connectivityReceiver, filter);
	}

	private void registerHeartbeatReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.getActionXMPPHeartbeat(this));
		registerReceiver(this.heartbeatReceiver, filter);
	}

	private void registerNotificationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.getActionShowNotification(this));
		registerReceiver(this.notificationReceiver, filter);
	}

	private void registerPullaccountChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.getActionPullaccountChange(this));
		// Only senders holding the account-change permission can reach this receiver. The null
		// handler means onReceive runs on the main thread.
		registerReceiver(this.pullaccountChangeReceiver, filter, Constants.getPermissionPullaccountChange(this), null);
	}

	/**
	 * Runs on the executor thread, queued from onCreate(). The first
	 * heartbeat fires 1000 ms from now, then every 60000 ms (one minute) of wall-clock time.
	 */
	private void start() {
		Log.d(LOGTAG, "NotificationService init...");
		registerNotificationReceiver();
		registerPullaccountChangeReceiver();
		registerHeartbeatReceiver();
		PendingIntent heartbeatIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(Constants.getActionXMPPHeartbeat(this)), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device for each heartbeat. Setting an alarm with a matching
		// PendingIntent replaces the earlier one, so calling start() again does not stack alarms.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000L,
				60000L, heartbeatIntent);
	}

	/**
	 * The receiver steps share one try and the remaining steps another. If a receiver step throws,
	 * for example because start() has not registered it yet, the exception is only printed.
	 */
	private void stop() {
		Log.d(LOGTAG, "stop()...");
		try {
			unregisterNotificationReceiver();
			unregisterPullaccountChangeReceiver();
			unregisterHeartbeatReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			PendingIntent heartbeatIntent = getHeartbeatIntent();
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(heartbeatIntent);
			// disconnect() runs here directly on the calling thread, not through the executor,
			// because the executor is shut down on the next line. shutdownNow() discards queued
			// tasks, such as a pending disconnect(), and tries to interrupt a running one.
			this.xmppManager.disconnect();
			this.executorService.shutdownNow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterConnectivityReceiver() {
		Log.d(LOGTAG, "unregisterConnectivityReceiver()...");
		this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(this.connectivityReceiver);
	}

	private void unregisterHeartbeatReceiver() {
		unregisterReceiver(this.heartbeatReceiver);
	}

	private void unregisterNotificationReceiver() {
		unregisterReceiver(this.notificationReceiver);
	}

	private void unregisterPullaccountChangeReceiver() {
		unregisterReceiver(this.pullaccountChangeReceiver);
	}

	public void disconnect() {
		Log.d(LOGTAG, "disconnect()...");
		// The disconnect is queued rather than run inline so it comes after start() and any other
		// queued task. Once stop() has run, the submitter returns null and the disconnect is
		// skipped.
		this.taskSubmitter.submit(new Runnable() {
			public void run() {
				NotificationService.this.getXmppManager().disconnect();
			}
		});
	}

	public String getDeviceId_2() {
		return this.deviceId;
	}

	public ExecutorService getExecutorService() {
		return this.executorService;
	}

	public SharedPreferences getSharedPreferences() {
		return this.sharedPrefs;
	}

	public TaskSubmitter getTaskSubmitter() {
		return this.taskSubmitter;
	}

	public TaskTracker getTaskTracker() {
		return this.taskTracker;
	}

	public XmppManager getXmppManager() {
		return this.xmppManager;
	}

	public IBinder onBind(Intent intent) {
		Log.d(LOGTAG, "NotificationService onBind()...");
		// Returning null means a bind request yields no interface.
		return null;
	}

	/**
	 * xmppManager is assigned before start() is queued, so tasks on the executor see it non-null.
	 */
	public void onCreate() {
		Log.d(LOGTAG, " NotificationService onCreate()...");
		super.onCreate();
		this.sharedPrefs = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		this.xmppManager = new XmppManager(this);
		this.taskSubmitter.submit(new Runnable() {
			public void run() {
				NotificationService.this.start();
			}
		});
	}

	public void onDestroy() {
		Log.d(LOGTAG, "NotificationService onDestroy()...");
		stop();
	}

	public void onRebind(Intent intent) {
		Log.d(LOGTAG, "NotificationService onRebind()...");
	}

	public void onStart(Intent intent, int startId) {
		// Nothing happens per start request; all setup happens once in onCreate, so repeated start
		// requests only log.
		Log.d(LOGTAG, "NotificationService onStart()...");
	}

	public boolean onUnbind(Intent intent) {
		Log.d(LOGTAG, "NotificationService onUnbind()...");
		// Returning true asks the system to call onRebind() for later binds instead of onBind().
		return true;
	}

	public void resetPullAccount(PullAccount account) {
		Log.d(LOGTAG, "reregister account");
		// This runs on the caller's thread, not on the executor, so it is not ordered with queued
		// tasks.
		xmppManager.reregisterAccount(account);
	}

	public class TaskSubmitter {
		final NotificationService notificationService;

		public TaskSubmitter(NotificationService notificationService) {
			this.notificationService = notificationService;
		}

		/**
		 * The task is dropped and null is returned when the task is null or the executor is shut
		 * down or terminated. Otherwise the method returns the Future of the queued task, which
		 * the callers in this class ignore.
		 */
		public Future submit(Runnable task) {
			if ((this.notificationService.getExecutorService().isTerminated())
					|| (this.notificationService.getExecutorService()
							.isShutdown()) || (task == null))
				return null;
			return this.notificationService.getExecutorService().submit(
					task);
		}
	}

	public class TaskTracker {
		/**
		 * count is changed only under the tracker's lock in increase() and decrease(). It has no
		 * lower bound, so extra decrease() calls drive it below zero.
		 */
		public int count;
		final NotificationService notificationService;

		public TaskTracker(NotificationService notificationService) {
			this.notificationService = notificationService;
			this.count = 0;
		}

		public void decrease() {
			// This locks the service's tracker, which is this same object when the service builds
			// it, so concurrent increase() and decrease() calls don't lose updates.
			synchronized (this.notificationService.getTaskTracker()) {
				TaskTracker tracker = this.notificationService
						.getTaskTracker();
				tracker.count = (-1 + tracker.count);
				return;
			}
		}

		public void increase() {
			synchronized (this.notificationService.getTaskTracker()) {
				TaskTracker tracker = this.notificationService
						.getTaskTracker();
				tracker.count = (1 + tracker.count);
				return;
			}
		}
	}
}
