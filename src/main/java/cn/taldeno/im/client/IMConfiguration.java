/*
 * Holds the settings an IM client reads: notification target, broadcast, heartbeat and system
 * action strings, app name, icon id, API key, server host and port, upload URL, root activity and
 * a version string. The constructor fills every field except version, and each setter replaces one
 * value. Only setHost normalizes its input.
 */
package cn.taldeno.im.client;

import android.text.TextUtils;

public class IMConfiguration {

	private String notifyDetailClass;
	private String broadcastAction;
	private String heartbeatAction;
	private String sysAction;
	/**
	 * The constructor never sets version, so getVersion returns "0.5.0" until setVersion is
	 * called.
	 */
	private String version = "0.5.0";
	private String appName;
	private String apiKey;
	private String host;
	private String uploadUrl;
	private String rootActivity;
	private int iconId;
	private int port;

	/**
	 * Arguments map by name, not by position: key goes to apiKey and notifyClass to
	 * notifyDetailClass. host is stored as given here, so a null or empty host passed in stays
	 * that way, unlike with setHost.
	 */
	public IMConfiguration(String notifyClass, String broadcastAction, String heartbeatAction, String sysAction, String appName, int iconId, String key, String host, int port, String uploadUrl, String rootActivity) {
		super();
		this.notifyDetailClass = notifyClass;
		this.appName = appName;
		this.iconId = iconId;
		this.apiKey = key;
		this.host = host;
		this.port = port;
		this.broadcastAction = broadcastAction;
		this.sysAction = sysAction;
		this.uploadUrl = uploadUrl;
		this.rootActivity = rootActivity;
		this.heartbeatAction = heartbeatAction;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getAppName() {
		return appName;
	}

	public String getBroadcastAction() {
		return broadcastAction;
	}

	public String getHeartbeatAction() {
		return heartbeatAction;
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

	public String getRootActivity() {
		return rootActivity;
	}

	public String getSysAction() {
		return sysAction;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setBroadcastAction(String broadcastAction) {
		this.broadcastAction = broadcastAction;
	}

	public void setHeartbeatAction(String heartbeatAction) {
		this.heartbeatAction = heartbeatAction;
	}

	public void setHost(String name) {
		this.host = TextUtils.isEmpty(name) ? "127.0.0.1" : name;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public void setNotifyDetailClass(String notifyDetailClass) {
		this.notifyDetailClass = notifyDetailClass;
	}

	/**
	 * Any int is accepted here, including zero or negative values, and is returned unchanged by
	 * getPort.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public void setRootActivity(String rootActivity) {
		this.rootActivity = rootActivity;
	}

	public void setSysAction(String sysAction) {
		this.sysAction = sysAction;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
