/*
 * Carries one push notification, built by XmppManager from a NotificationIQ and passed as a
 * Serializable extra on broadcast and activity intents.
 */
package cn.taldeno.apn.client.dto;

import java.io.Serializable;

/**
 * 一条推送通知，随广播和通知的Intent传递
 */
public class NotificationData implements Serializable {

	private static final long serialVersionUID = -4390562516960442129L;

	private String id;
	private String api_key;
	private String title;
	private String message;
	private String uri;

	public NotificationData(String id, String api_key, String title,
			String message, String uri) {
		this.id = id;
		this.api_key = api_key;
		this.title = title;
		this.message = message;
		this.uri = uri;
	}

	public String getId() {
		return id;
	}

	/**
	 * Holds the value of the IQ's apiKey element.
	 */
	public String getApi_key() {
		return api_key;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getUri() {
		return uri;
	}
}
