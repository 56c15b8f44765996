package cn.taldeno.im.client.listener;

import android.util.Log;

import cn.taldeno.im.client.XmppManager;
import cn.taldeno.im.client.util.LogUtil;

import org.jivesoftware.smack.ConnectionListener;

/**
 * 记录IM连接的状态变化; 断线后由smack的自动重连和心跳(HeartbeatReceiver)重新登录
 */
public class PersistentConnectionListener implements ConnectionListener {

	private static final String LOGTAG = LogUtil.makeLogTag(PersistentConnectionListener.class);

	public PersistentConnectionListener(XmppManager xmppManager) {
	}

	@Override
	public void connectionClosed() {
		Log.d(LOGTAG, "connectionClosed()...");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.d(LOGTAG, "connectionClosedOnError()..." + e);
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.d(LOGTAG, "reconnectingIn()..." + seconds);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.d(LOGTAG, "reconnectionFailed()...");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.d(LOGTAG, "reconnectionSuccessful()...");
	}
}
