/*
 * Keeps one XMPP connection for the push service and turns incoming notification IQs into local
 * broadcasts. connect runs its steps in a fixed order: check the requested account, open a
 * connection, register only when the account differs from the last one that logged in, then log
 * in. Each step returns a NotificationService code, and a failing step ends the run. connect and
 * disconnect are synchronized, while the status checks, sendPacket and the heartbeat copy the
 * connection field into a local so a concurrent disconnect cannot null it under them.
 */
package cn.taldeno.apn.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import cn.taldeno.apn.client.dto.NotificationData;
import cn.taldeno.apn.client.net.NotificationIQ;
import cn.taldeno.apn.client.net.NotificationIQProvider;
import cn.taldeno.apn.client.service.NotificationService;
import cn.taldeno.apn.client.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 推送服务的XMPP会话：连接XMPP_HOST:XMPP_PORT，按需在线注册XMPP_F_*账号并登录，
 * 收到的通知报文以广播交给NotificationReceiver
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	// 未设置应用标识时的客户端名称
	private static final String XMPP_RESOURCE_NAME = "apn";

	private NotificationService notificationService;
	private SharedPreferences sharedPrefs;
	/**
	 * Null before the first connect and after disconnect; only connectTask assigns a live
	 * connection.
	 */
	private XMPPConnection connection;
	/**
	 * One instance for the object's whole life, so disconnect removes exactly the listener that
	 * connectTask added.
	 */
	private PacketListener notificationPacketListener;

	public XmppManager(NotificationService notificationService) {
		this.notificationService = notificationService;
		this.sharedPrefs = notificationService.getSharedPreferences();
		// Registers the notification parser in Smack's global provider table before any connection
		// exists, so incoming notification elements are parsed as NotificationIQ.
		ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT_NAME,
				NotificationIQ.NAMESPACE, new NotificationIQProvider());
		notificationPacketListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet instanceof NotificationIQ) {
					NotificationIQ notificationIQ = (NotificationIQ) packet;
					// Only SET requests are handled: the server gets its result IQ first, then the
					// notification is broadcast; other IQ types are ignored.
					if (notificationIQ.getType() == IQ.Type.SET) {
						sendPacket(IQ.createResultIQ(notificationIQ));
						broadcastNotification(notificationIQ);
					}
				}
			}
		};
	}

	/**
	 * Always sends on the show-notification action to this package. It sends a second time on
	 * CALLBACK_BROADCAST_ACTION only when SETTINGS_BROADCAST_ENABLED is true and that action is
	 * non-empty. setPackage keeps both broadcasts inside this app.
	 */
	private void broadcastNotification(NotificationIQ notificationIQ) {
		Context context = notificationService;
		NotificationData notificationData = new NotificationData(
				notificationIQ.getId(), notificationIQ.getApiKey(),
				notificationIQ.getTitle(), notificationIQ.getMessage(),
				notificationIQ.getUri());
		Intent intent = new Intent(Constants.getActionShowNotification(context));
		intent.setPackage(context.getPackageName());
		intent.putExtra(Constants.NOTIFICATION_DATA, notificationData);
		context.sendBroadcast(intent);
		String callbackAction = sharedPrefs.getString(
				"CALLBACK_BROADCAST_ACTION", null);
		if (sharedPrefs.getBoolean("SETTINGS_BROADCAST_ENABLED", false)
				&& !TextUtils.isEmpty(callbackAction)) {
			Intent callback = new Intent(callbackAction);
			callback.setPackage(context.getPackageName());
			callback.putExtra(Constants.NOTIFICATION_DATA, notificationData);
			context.sendBroadcast(callback);
		}
	}

	/**
	 * 连接、按需注册并登录；force为true时丢弃旧连接重新建立
	 */
	public synchronized int connect(boolean force) {
		// XMPP_F_* hold the account asked for; an empty username or a missing password stops
		// before any network work.
		String username = sharedPrefs.getString("XMPP_F_USERNAME", null);
		String password = sharedPrefs.getString("XMPP_F_PASSWORD", null);
		if (TextUtils.isEmpty(username) || password == null) {
			Log.i(LOGTAG, "connect()... no account");
			return NotificationService.AUTH_USERNAME_INVLIDATE;
		}
		if (!force && isAuthenticated()) {
			return NotificationService.AUTH_ALREAY;
		}
		int code = connectTask(force);
		// Only CONN_UNAVLIABLE aborts here; CONN_ALREAY, which reuses an open but unauthenticated
		// connection, goes on like CONN_SUCCESS.
		if (code == NotificationService.CONN_UNAVLIABLE) {
			return code;
		}
		// XMPP_* are written only by a successful login and cleared by a failed one. Registration
		// therefore runs for a new account or after a failed login, and a conflict reply
		// (REG_ALREAY) still goes on to login.
		if (!isRegistered(username, password)) {
			code = registerTask(username, password);
			if (code != NotificationService.REG_SUCCESS
					&& code != NotificationService.REG_ALREAY) {
				return code;
			}
		}
		return loginTask(username, password);
	}

	private int connectTask(boolean force) {
		Log.i(LOGTAG, "ConnectTask.run()...");
		// Without force an open connection is kept. Otherwise the old one is torn down and a new
		// one is built from XMPP_HOST (default localhost) and XMPP_PORT (default 5222).
		if (!force && isConnected()) {
			return NotificationService.CONN_ALREAY;
		}
		disconnect();
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				sharedPrefs.getString("XMPP_HOST", "localhost"),
				sharedPrefs.getInt("XMPP_PORT", 5222));
		connConfig.setSecurityMode(SecurityMode.enabled);
		connConfig.setSASLAuthenticationEnabled(true);
		connConfig.setCompressionEnabled(false);
		// 断线由心跳重连
		connConfig.setReconnectionAllowed(false);
		connConfig.setSendPresence(true);
		XMPPConnection newConnection = new XMPPConnection(connConfig);
		try {
			newConnection.connect();
			// The listener is added and the field set only after connect succeeds, so a failed
			// attempt leaves connection null.
			newConnection.addPacketListener(notificationPacketListener,
					new PacketTypeFilter(NotificationIQ.class));
			connection = newConnection;
			Log.i(LOGTAG, "XMPP connected successfully");
			return NotificationService.CONN_SUCCESS;
		} catch (Exception e) {
			Log.e(LOGTAG, "XMPP connection failed", e);
			return NotificationService.CONN_UNAVLIABLE;
		}
	}

	private boolean isRegistered(String username, String password) {
		return username.equals(sharedPrefs.getString("XMPP_USERNAME", null))
				&& password.equals(sharedPrefs.getString("XMPP_PASSWORD", null));
	}

	private int registerTask(String username, String password) {
		Log.i(LOGTAG, "RegisterTask.run()...");
		Registration registration = new Registration();
		registration.setType(IQ.Type.SET);
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", username);
		attributes.put("password", password);
		registration.setAttributes(attributes);
		// Created before sending so a fast reply with the same packet ID cannot be missed; the
		// finally block cancels it on every path.
		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(registration
						.getPacketID()));
		try {
			connection.sendPacket(registration);
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// No reply within Smack's packet reply timeout counts as a connection failure, not a
			// registration error.
			if (response == null) {
				return NotificationService.CONN_UNAVLIABLE;
			}
			if (response.getType() == IQ.Type.RESULT) {
				Log.i(LOGTAG, "Account registered successfully");
				return NotificationService.REG_SUCCESS;
			}
			// 账号已存在，直接登录
			if (response.getError() != null
					&& XMPPError.Condition.conflict.toString().equals(
							response.getError().getCondition())) {
				return NotificationService.REG_ALREAY;
			}
			Log.e(LOGTAG, "Unknown error while registering XMPP account! "
					+ response.getError());
			// Any other reply, including a non-result reply without an error element, is reported
			// as an invalid username.
			return NotificationService.REG_USERNAME_INVLIDATE;
		} finally {
			collector.cancel();
		}
	}

	private int loginTask(String username, String password) {
		Log.i(LOGTAG, "LoginTask.run()...");
		try {
			connection.login(username, password, getResource());
			// Storing the account is what lets the next connect skip registration.
			Editor editor = sharedPrefs.edit();
			editor.putString("XMPP_USERNAME", username);
			editor.putString("XMPP_PASSWORD", password);
			editor.commit();
			Log.i(LOGTAG, "Logged in successfully");
			return NotificationService.AUTH_SUCCESS;
		} catch (XMPPException e) {
			Log.e(LOGTAG, "Failed to login to xmpp server. Caused by: "
					+ e.getMessage());
			// 登录失败时下次重新注册
			Editor editor = sharedPrefs.edit();
			editor.remove("XMPP_USERNAME");
			editor.remove("XMPP_PASSWORD");
			editor.commit();
			// A forbidden condition maps to a wrong password; every other XMPP login error maps to
			// an invalid username.
			if (e.getXMPPError() != null
					&& XMPPError.Condition.forbidden.toString().equals(
							e.getXMPPError().getCondition())) {
				return NotificationService.AUTH_PASSWORD_INVLIDATE;
			}
			return NotificationService.AUTH_USERNAME_INVLIDATE;
		} catch (Exception e) {
			Log.e(LOGTAG, "LoginTask.run()... other error", e);
			return NotificationService.CONN_UNAVLIABLE;
		}
	}

	private String getResource() {
		String app = sharedPrefs.getString("XMPP_F_APP", null);
		return TextUtils.isEmpty(app) ? XMPP_RESOURCE_NAME : app;
	}

	/**
	 * Drops the packet without error when there is no open connection; the listener uses it for
	 * the result IQ.
	 */
	private void sendPacket(Packet packet) {
		XMPPConnection conn = connection;
		if (conn != null && conn.isConnected()) {
			conn.sendPacket(packet);
		}
	}

	public synchronized void disconnect() {
		Log.d(LOGTAG, "disconnect()...");
		// Removing the listener before disconnecting stops a closing connection from delivering
		// more notifications; the call does nothing when already disconnected.
		if (connection != null) {
			connection.removePacketListener(notificationPacketListener);
			connection.disconnect();
			connection = null;
		}
	}

	public boolean isAuthenticated() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	public boolean isConnected() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected();
	}

	/**
	 * 换号：写入新账号，在服务的任务线程上重新连接、注册并登录
	 */
	public void reregisterAccount(PullAccount account) {
		// The new XMPP_F_* values are committed before the task is queued, so connect reads them.
		// Unless they match the stored XMPP_* pair, the new account is registered before login.
		Editor editor = sharedPrefs.edit();
		editor.putString("XMPP_F_USERNAME", account.getUsername());
		editor.putString("XMPP_F_PASSWORD", account.getPassword());
		editor.putInt("XMPP_F_ACCOUNTTYPE", account.getAccountType());
		editor.putString("XMPP_F_APP", account.getApp());
		editor.commit();
		// connect(true) drops the old session even when it is authenticated, and it runs on the
		// service's task submitter, not the caller's thread.
		notificationService.getTaskSubmitter().submit(new Runnable() {
			public void run() {
				connect(true);
			}
		});
	}

	/**
	 * 发送心跳包,5秒内收到回应则返回true
	 */
	public boolean sendHeartBeatPkg() {
		XMPPConnection conn = connection;
		if (conn == null || !isAuthenticated()) {
			return false;
		}
		// The heartbeat is an available presence carrying an empty os element in the android
		// namespace. Any packet echoing its ID is the answer; a missing session, no reply or a
		// send error all give false.
		Presence presence = new Presence(Presence.Type.available);
		presence.addExtension(new PacketExtension() {
			public String getElementName() {
				return "os";
			}

			public String getNamespace() {
				return "android";
			}

			public String toXML() {
				return "<os xmlns=\"android\"/>";
			}
		});
		PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(
				presence.getPacketID()));
		try {
			conn.sendPacket(presence);
			return collector.nextResult(5000) != null;
		} catch (Exception e) {
			Log.e(LOGTAG, "sendHeartBeatPkg()...", e);
			return false;
		} finally {
			collector.cancel();
		}
	}
}
