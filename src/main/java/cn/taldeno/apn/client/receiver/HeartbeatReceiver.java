/*
 * Runs one keep-alive cycle per received broadcast while holding a partial wake lock. If the
 * network is up, a worker thread sends a heartbeat when the service's XMPP manager is
 * authenticated and reconnects if that fails; otherwise it logs in. The worker hands the lock
 * release back to a Handler, so acquire and release happen on the thread that created the
 * receiver.
 */
package cn.taldeno.apn.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import cn.taldeno.apn.client.service.NotificationService;
import cn.taldeno.apn.client.util.LogUtil;
import cn.taldeno.apn.client.util.NetworkUtil;

/**
 * 心跳包：已认证时发送心跳，失败则重连；未认证时登录
 */
public class HeartbeatReceiver extends BroadcastReceiver {

	public static final int WAKE_LOCK_CLOSE = 2;

	public static final int WAKE_LOCK_OPEN = 1;

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationReceiver.class);

	private WakeLock wakeLock;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this receiver, so
	 * that thread must have a Looper.
	 */
	private Handler wakeLockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WAKE_LOCK_OPEN) {
				acquireWakeLock();
			} else if (msg.what == WAKE_LOCK_CLOSE) {
				releaseWakeLock();
			}
		}
	};

	private NotificationService notificationService;

	public HeartbeatReceiver(NotificationService notificationService) {
		super();
		this.notificationService = notificationService;
	}

	public void acquireWakeLock() {
		// A lock is created only when the field is empty, and releaseWakeLock clears the field, so
		// each cycle gets a fresh lock.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) notificationService
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
					.getCanonicalName());
			wakeLock.acquire();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOGTAG, "HeartbeatReceiver.onReceive...");
		acquireWakeLock();
		if (NetworkUtil.isNetworkAvailable(notificationService)) {
			new Thread() {
				@Override
				public void run() {
					try {
					if (notificationService.getXmppManager().isAuthenticated()) {
						boolean isHeartbeatSuccess = notificationService
								.getXmppManager().sendHeartBeatPkg();
						Log.i(LOGTAG,
								"HeartbeatReceiver.sendHeartBeatPkg..."
										+ isHeartbeatSuccess);
						if (!isHeartbeatSuccess) {
							notificationService.getXmppManager()
									.connect(true);
						}
					} else {
						Log.i(LOGTAG, "HeartbeatReceiver.login...");
						notificationService.getXmppManager().connect(false);
					}
					} finally {
						// Posted in finally, so the lock is released even if the heartbeat or
						// connect call throws.
						wakeLockHandler.sendEmptyMessage(WAKE_LOCK_CLOSE);
					}
				}
			}.start();
		} else {
			Log.i(LOGTAG,
					"HeartbeatReceiver. Network  Is UnAvailable...,re heart\u2014beat at next min");
			// With no network no worker thread starts, so the lock is released at once.
			releaseWakeLock();
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
