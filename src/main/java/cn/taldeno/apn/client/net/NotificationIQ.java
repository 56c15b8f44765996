/*
 * Models the custom notification IQ: five fields hold the parsed values, and getChildElementXML
 * turns them back into the child element when the packet is written.
 */
package cn.taldeno.apn.client.net;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 推送通知报文：&lt;notification xmlns="apn:iq:notification"&gt;，子元素id、apiKey、title、message、uri
 */
public class NotificationIQ extends IQ {

	public static final String ELEMENT_NAME = "notification";
	public static final String NAMESPACE = "apn:iq:notification";

	private String id;
	private String apiKey;
	private String title;
	private String message;
	private String uri;

	public NotificationIQ() {
	}

	/**
	 * Writes the namespaced element with one child per non-null field in the fixed order id,
	 * apiKey, title, message, uri. For example, with only title "a<b" set the result is
	 * <notification xmlns="apn:iq:notification"><title>a&lt;b</title></notification>.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"")
				.append(NAMESPACE).append("\">");
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "title", title);
		append(buf, "message", message);
		append(buf, "uri", uri);
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	/**
	 * A null field is left out rather than written as an empty element; values are XML-escaped,
	 * element names are not.
	 */
	private void append(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append("<").append(name).append(">")
					.append(StringUtils.escapeForXML(value)).append("</")
					.append(name).append(">");
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
