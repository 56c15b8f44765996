/*
 * Owns the client's single XMPP connection and wraps connecting, logging in, account registration,
 * a presence heartbeat and disconnecting. Host and port come from shared preferences once, at
 * construction. ConnectTask has to run before LoginTask, because login works on the connection
 * that ConnectTask stored; a successful login then attaches the connection listener and the
 * message listener. Queued work passes one task at a time: addTask submits at once when idle and
 * otherwise appends, and each queued task must end by calling runTask, which frees the slot and
 * submits the next task in order.
 */
package cn.taldeno.im.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.util.Log;

import cn.taldeno.im.client.listener.MessagePacketListener;
import cn.taldeno.im.client.listener.PersistentConnectionListener;
import cn.taldeno.im.client.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.XMPPError;

public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	private static final String XMPP_RESOURCE_NAME = NamespaceC.XMPP_RESOURCE_NAME;

	private Context               context;
	private IMManager.TaskSubmitter taskSubmitter;
	private SharedPreferences     sharedPrefs;

	/**
	 * Future of the task now running through the submitter; runTask sets it to null before
	 * starting the next one, and it stays null while idle.
	 */
	private Future<?> futureTask;
	
	private Handler        handler;

	private XMPPConnection connection;
	private ConnectionListener connectionListener;
	private PacketListener messagePacketListener;

	private String xmppHost;
	private int    xmppPort;

	private List<Runnable> taskList;
	/**
	 * True from the moment a task is submitted until that task calls runTask; read and written
	 * only while holding the taskList lock, together with the list itself.
	 */
	private boolean running = false;

	private IMManager imManager;

	public XmppManager(IMManager imManager) {
		this.imManager = imManager;
		context = imManager.getContext();
		taskSubmitter = imManager.getTaskSubmitter();
		sharedPrefs = imManager.getSharedPrefs();

		// Read once here, so changing XMPP_HOST or XMPP_PORT in preferences later has no effect on
		// this instance; with no saved values the target is localhost on 5222.
		xmppHost = sharedPrefs.getString("XMPP_HOST", "localhost");
		xmppPort = sharedPrefs.getInt("XMPP_PORT", 5222);

		//init listeners
		connectionListener = new PersistentConnectionListener(this);
		messagePacketListener = new MessagePacketListener(this);

		// A Handler built with no arguments binds to the calling thread's Looper, so the
		// constructor has to run on a thread that has one.
		handler = new Handler();
		taskList = new ArrayList<Runnable>();


	}

	/*
	 * 使用此方法添加一个Runnable的子类，作为一个异步操作的请求到任务。该Runnable在后台线程运行。
	 */
	private void addTask(Runnable runnable) {
		// Idle means no task running and nothing queued, and only then is the runnable submitted
		// directly; otherwise it waits in FIFO order. For example, with task A running, B and C
		// are appended and start one after another as A and then B call runTask.
		synchronized (taskList) {
			if (taskList.isEmpty() && !running){
				running = true;
				futureTask = taskSubmitter.submit(runnable);
			}else{
				taskList.add(runnable);
			}
		}
	}

	/**
	 * When a connection is live and force is false it returns CONN_ALREAY without touching
	 * anything. Otherwise it builds a fresh connection and returns CONN_SUCCESS if connect()
	 * succeeds, or CONN_UNAVLIABLE if it throws.
	 */
	public int ConnectTask(boolean force){
		Log.i(LOGTAG, "ConnectTask.run()...");
		if(force || !isConnected()){
			ConnectionConfiguration connConfig =
					new ConnectionConfiguration(xmppHost, xmppPort);

			connConfig.setSecurityMode(SecurityMode.enabled);
			connConfig.setSASLAuthenticationEnabled(true);
			connConfig.setCompressionEnabled(false);
			connConfig.setReconnectionAllowed(true);
			connConfig.setSendPresence(true);

			// Only reached when force is true or no live connection exists, so this disconnect
			// fires only on a forced reconnect, dropping the old connection before it is replaced.
			if (isConnected()) {
				getConnection().disconnect();
			}
			XMPPConnection connection = new XMPPConnection(connConfig);
			// Stored before connect() so that, even when connecting throws, getConnection returns
			// the new unconnected object rather than the old one.
			setConnection(connection);

			try {
				connection.connect(); 
				Log.i(LOGTAG, "XMPP connected successfully");
				return IMManager.CONN_SUCCESS;
			} catch (Exception e) {
				Log.e(LOGTAG, "XMPP connection failed", e);
			}
		}else {
			Log.i(LOGTAG, "XMPP connected already");
			return IMManager.CONN_ALREAY;
		}

		return IMManager.CONN_UNAVLIABLE;
	}

	/**
	 * Works on the connection stored by ConnectTask. It returns AUTH_ALREAY when already
	 * authenticated and force is false, and AUTH_SUCCESS after a good login. An XMPP error maps to
	 * an AUTH_* code by its condition. Any other failure, including an XMPPException with no
	 * XMPPError or having no connection at all, falls through to 1.
	 */
	public int LoginTask(boolean force, String xmppUsername, String xmppPassword){
		Log.i(LOGTAG, "LoginTask.run()...");
		if(force || !isAuthenticated()){
			try {
				getConnection().login(xmppUsername, xmppPassword, XMPP_RESOURCE_NAME);
				Log.i(LOGTAG, "Loggedn in successfully");

				// connection listener
				if (getConnectionListener() != null) {
					// Listeners are attached only after login succeeds, so a failed login leaves
					// the connection without them.
					getConnection().addConnectionListener(getConnectionListener());
				}

				// packet filter
				PacketFilter packetFilter = new PacketTypeFilter(Message.class);
				// packet listener
				PacketListener packetListener = getMessagePacketListener();
				// The type filter passes only Message packets to the message listener; presence
				// and IQ packets never reach it.
				connection.addPacketListener(packetListener, packetFilter);

				return IMManager.AUTH_SUCCESS;
			}catch(XMPPException e) {
				Log.e(LOGTAG, "LoginTask.run()... xmpp error");
				Log.e(LOGTAG, "Failed to login to xmpp server. Caused by: "
						+ e.getMessage());
				// Compares the condition string. not_allowed and not_authorized give
				// AUTH_USERNAME_INVLIDATE, and forbidden gives AUTH_PASSWORD_INVLIDATE. Any other
				// condition also falls back to AUTH_USERNAME_INVLIDATE.
				if (e.getXMPPError() != null) {
					//用户名或者密码错误
					if(XMPPError.Condition.not_allowed.toString().equals(e.getXMPPError().getCondition())){
						return IMManager.AUTH_USERNAME_INVLIDATE;
					}else if(XMPPError.Condition.not_authorized.toString().equals(e.getXMPPError().getCondition())){
						return IMManager.AUTH_USERNAME_INVLIDATE;
					}else if(XMPPError.Condition.forbidden.toString().equals(e.getXMPPError().getCondition())){
						return IMManager.AUTH_PASSWORD_INVLIDATE;
					}
					return IMManager.AUTH_USERNAME_INVLIDATE;
				}

			} catch (Exception e) {
				Log.e(LOGTAG, "LoginTask.run()... other error");
				Log.e(LOGTAG, "Failed to login to xmpp server. Caused by: "
						+ e.getMessage());
			}
		}else {
			Log.i(LOGTAG, "XMPP logged in already");
			return IMManager.AUTH_ALREAY;
		}

		return 1;
	}

	/**
	 * Sends an IQ SET registration carrying the username and password and returns without waiting,
	 * so the outcome shows up only later, in the listener. The listener is added before the packet
	 * is sent so a fast reply cannot slip past. Its filter matches only the IQ whose packet ID
	 * equals this registration's.
	 */
	@Deprecated
	public void RegisterTask(final String xmppUsername, final String xmppPassword){
		try {
			final Registration registration = new Registration();

			PacketFilter packetFilter = new AndFilter(
					new PacketIDFilter(registration.getPacketID()), 
					new PacketTypeFilter(IQ.class));
			PacketListener packetListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// Removed on the first matching packet, so at most one reply is handled per
					// call.
					connection.removePacketListener(this);
					Log.d("RegisterTask.PacketListener", "processPacket().....");
					Log.d("RegisterTask.PacketListener", "packet="+packet.toXML());

					if (packet instanceof IQ) {
						IQ response = (IQ) packet;
						if (response.getType() == IQ.Type.ERROR) {
							// Errors whose text contains "409" are passed over without a log line;
							// every other error condition is logged.
							if (!response.getError().toString().contains("409")) {
								Log.e(LOGTAG,
										"Unknown error while registering XMPP account! "
												+ response.getError()
												.getCondition());
							}
						} else if (response.getType() == IQ.Type.RESULT) {
							// Only a RESULT reply saves the credentials, under XMPP_USERNAME and
							// XMPP_PASSWORD, and commit() writes them synchronously before
							// returning.
							Editor editor = sharedPrefs.edit();
							editor.putString("XMPP_USERNAME", xmppUsername);
							editor.putString("XMPP_PASSWORD", xmppPassword);
							editor.commit();
							Log.i(LOGTAG, "Account registered successfully");
						}
					}
				}
			};
			connection.addPacketListener(packetListener, packetFilter);

			registration.setType(IQ.Type.SET);
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("username", xmppUsername);
			attributes.put("password", xmppPassword);
			registration.setAttributes(attributes);
			connection.sendPacket(registration);

		} catch (Exception e) {
			Log.e(LOGTAG, "RegisterTask.run()... other error");
		}
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public Context getContext() {
		return context;
	}

	public Future<?> getFutureTask() {
		return futureTask;
	}

	public Handler getHandler() {
		return handler;
	}

	public IMManager getImManager() {
		return imManager;
	}

	public PacketListener getMessagePacketListener() {
		return messagePacketListener;
	}

	public List<Runnable> getTaskList() {
		return taskList;
	}

	/**
	 * Also requires a live connection, so a connection that dropped after login reports false
	 * here.
	 */
	public boolean isAuthenticated() {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			return true;
		}
		return false;
	}

	public boolean isConnected() {
		if (connection != null && connection.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Called by each task as its last step. It clears the running state, then, if tasks are
	 * waiting, removes the first one and submits it. If the submitter returns null, running goes
	 * back to false.
	 */
	public void runTask() {
		synchronized (taskList) {
			running = false;
			futureTask = null;
			if (!taskList.isEmpty()) {
				Runnable runnable = taskList.get(0);
				taskList.remove(0);
				running = true;
				futureTask = taskSubmitter.submit(runnable);
				if (futureTask == null) {
					running = false;
				}
			}
		}
	}

	/**
	 * 发送心跳包,5秒内收到回应则返回true
	 */
	public boolean sendHeartBeatPkg(){
		// 心跳协议,自定义用户活动状态
		class PacketExtensionImpl implements PacketExtension{
			@Override
			public String getElementName() {
				return "os";
			}

			@Override
			public String getNamespace() {
				return "android";
			}

			@Override
			public String toXML() {
				// Written out by hand, so it has to agree with the element name and namespace
				// returned above.
				return "<os xmlns=\"android\"/>";
			}
		}; 
		// Sends nothing and returns false unless authenticated. Otherwise it sends an available
		// presence carrying the os extension and waits up to 5000 ms for a packet with the same
		// packet ID, returning true only if one arrives.
		if(isAuthenticated()){
			Presence presence = new Presence(Presence.Type.available);
			presence.addExtension(new PacketExtensionImpl());
			PacketCollector collector = null;
			try {  
				// The collector is created before sending so that a reply coming back quickly is
				// still caught.
				collector = getConnection().createPacketCollector(  
						new PacketIDFilter(presence.getPacketID()));  
				getConnection().sendPacket(presence);   
				Object object = collector.nextResult(5000); 
				// A reply of another packet type makes this cast throw, which the catch turns into
				// a false result.
				Presence socketPresence = (Presence)object;
				if (socketPresence != null)  {  
					return true;  
				}  
			} catch (Exception e) { 
				Log.e(LOGTAG, e.getMessage());
			} finally {
				// Cancelling in finally stops the collector from gathering packets after the wait,
				// on every exit path.
				if (collector != null) {
					collector.cancel();
				}
			} 
		}
		return false;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setImManager(IMManager imManager) {
		this.imManager = imManager;
	}

	public void setMessagePacketListener(PacketListener messagePacketListener) {
		this.messagePacketListener = messagePacketListener;
	}

	public void terminatePersistentConnection() {
		Log.d(LOGTAG, "terminatePersistentConnection()...");

		// Queued through addTask, so the disconnect runs only after any earlier queued tasks.
		addTask(new Runnable() {
			final XmppManager xmppManager = XmppManager.this;

			@Override
			public void run() {
				// Removes the message listener before disconnecting; when no connection is live
				// both steps are skipped.
				if (xmppManager.isConnected()) {
					Log.d(LOGTAG, "terminatePersistentConnection()... run()");
					xmppManager.getConnection().removePacketListener(xmppManager.getMessagePacketListener());
					xmppManager.getConnection().disconnect();
				}
				// Reached on both paths so the next queued task can start.
				xmppManager.runTask();
			}
		});
	}
}
