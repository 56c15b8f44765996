/*
 * Carries the settings a push client needs: the service action that starts the background service,
 * an action prefix, the class opened from a notification, an optional broadcast action, the
 * notification icon resource, the API key, and the XMPP host and port. PullServiceManager copies
 * these values into shared preferences when it is constructed.
 */
package cn.taldeno.apn.client;

import android.text.TextUtils;

public class PullConfiguration {

	private String apiKey;
	private String host;

	private int iconId;

	private String notifyDetailClass;
	private String actionPrefix;

	private int port;

	private String serviceAction;
	private String broadcastAction;

	/**
	 * Starts as 0.5.0 and changes only through setVersion, since neither constructor takes a
	 * version.
	 */
	private String version = "0.5.0";

	public PullConfiguration(String serviceAction, String actionPrefix,
			String notifyDetailClass, int iconId, String apiKey,
			String xmppHost, int xmppPort) {
		super();
		this.notifyDetailClass = notifyDetailClass;
		this.iconId = iconId;
		this.apiKey = apiKey;
		this.host = xmppHost;
		this.port = xmppPort;
		this.serviceAction = serviceAction;
		this.actionPrefix = actionPrefix;
	}

	/**
	 * Same as the shorter constructor but also sets broadcastAction, which otherwise stays null.
	 */
	public PullConfiguration(String serviceAction, String actionPrefix,
			String notifyDetailClass, String broadcastAction, int iconId,
			String apiKey, String xmppHost, int xmppPort) {
		super();
		this.notifyDetailClass = notifyDetailClass;
		this.iconId = iconId;
		this.apiKey = apiKey;
		this.host = xmppHost;
		this.port = xmppPort;
		this.serviceAction = serviceAction;
		this.actionPrefix = actionPrefix;
		this.broadcastAction = broadcastAction;
	}

	public String getActionPrefix() {
		return actionPrefix;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getBroadcastAction() {
		return broadcastAction;
	}

	public String getHost() {
		return host;
	}

	public int getIconId() {
		return iconId;
	}

	public String getNotifyDetailClass() {
		return notifyDetailClass;
	}

	public int getPort() {
		return port;
	}

	public String getServiceAction() {
		return serviceAction;
	}

	public String getVersion() {
		return version;
	}

	public void setActionPrefix(String actionPrefix) {
		this.actionPrefix = actionPrefix;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setBroadcastAction(String broadcastAction) {
		this.broadcastAction = broadcastAction;
	}

	public void setHost(String xmppHost) {
		this.host = (TextUtils.isEmpty(xmppHost)) ? "127.0.0.1" : xmppHost;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public void setNotifyDetailClass(String notifyDetailClass) {
		this.notifyDetailClass = notifyDetailClass;
	}

	public void setPort(int xmppPort) {
		this.port = xmppPort;
	}

	public void setServiceAction(String serviceAction) {
		this.serviceAction = serviceAction;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
