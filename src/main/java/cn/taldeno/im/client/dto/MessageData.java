/*
 * Serializable holder for one XMPP message: namespace, from, to, subject, body, group and time.
 * The constructor fills everything except time, which stays 0 until setTime is called. from, to,
 * subject, body and time are public fields as well as having accessors.
 */
package cn.taldeno.im.client.dto;

import java.io.Serializable;

/**
 * 封装XMPP消息
 */
public class MessageData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 810741337450506672L;

	private String namespace;
	public String from;
	public String to;
	public String subject;
	public String body;
	public long time;
	private String group;

	/**
	 * 构造函数
	 * 
	 * @param from
	 *            发送方openid
	 * @param subject
	 *            消息标题
	 * @param body
	 *            消息类容
	 */
	public MessageData(String namespace, String from, String to,
			String subject, String body, String group) {
		this.namespace = namespace;
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.body = body;
		this.group = group;
	}

	public String getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getGroup() {
		return group;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getSubject() {
		return subject;
	}

	public long getTime() {
		return time;
	}

	public String getTo() {
		return to;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTo(String to) {
		this.to = to;
	}

}
