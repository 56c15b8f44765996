/*
 * Keeps the device awake while it checks the IM connection on each broadcast. It holds a partial
 * wake lock, then a new thread either sends a heartbeat over the open connection or logs in again,
 * and then asks the handler to release the lock. The wakeLock and context fields are shared by
 * onReceive, the worker thread's release path and the handler.
 */
package cn.taldeno.im.client.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import cn.taldeno.apn.client.util.NetworkUtil;
import cn.taldeno.im.client.IMManager;
import cn.taldeno.im.client.util.LogUtil;

public class HeartbeatReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil.makeLogTag(HeartbeatReceiver.class);

	/**
	 * Only set while a lock is held, and cleared on release, so at most one lock object exists per
	 * receiver.
	 */
	private PowerManager.WakeLock wakeLock;

	public static final int WAKE_LOCK_OPEN = 1;

	public static final int WAKE_LOCK_CLOSE = 2;

	private Context context;

	@SuppressLint("HandlerLeak")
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

	/**
	 * 获取电源锁
	 */
	public void acquireWakeLock() {
		// Acquires only when no lock is held, so repeated broadcasts before a release still need
		// just one release.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK,
					this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Must be stored before acquireWakeLock, which reads this field to reach PowerManager.
		this.context = context;

		Log.i(LOGTAG, "HeartbeatReceiver.onReceive...action:" + intent.getAction());

		// The lock is released when the heartbeat or login thread finishes, or at once without network.
		acquireWakeLock();

		if (NetworkUtil.isNetworkAvailable(context)) {
			new Thread() {
				public void run() {
					try {

					// 只有当socket没有断开时才发送心跳包
					if (IMManager.getIMManager().isConnected()) {
						boolean heartbeatSent = IMManager.getIMManager().sendHeartBeatPkg();
						Log.i(LOGTAG, "HeartbeatReceiver.sendHeartBeatPkg..." + heartbeatSent);
						// A failed send is treated like a lost connection and triggers a login
						// with true instead of false.
						if (!heartbeatSent) {
							IMManager.getIMManager().login(true);
						}
					} else {// 已断开就重连
						Log.i(LOGTAG, "HeartbeatReceiver.login...");
						IMManager.getIMManager().login(false);
					}
					} finally {
						// Runs even if the heartbeat or login throws, so the lock is never left
						// held by this thread.
						wakeLockHandler.sendEmptyMessage(WAKE_LOCK_CLOSE);
					}
				}
			}.start();

		} else {
			Log.i(LOGTAG, "HeartbeatReceiver. Network  Is UnAvailable...,re heart—beat at next min");
			releaseWakeLock();
		}
	}

	/**
	 * 释放电源锁
	 */
	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			// Clearing the field lets the next acquireWakeLock create and acquire a fresh lock.
			wakeLock = null;
		}
	}

}
