/*
 * Holds one stored alarm as a bean, which AlarmReceiver reads back by id to build the notification
 * it posts.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * One row of the local alarm table; addtime is in seconds, status 1 is set and 2 is read.
 */
public class AlarmModel extends BaseBean {
	/**
	 * AlarmReceiver looks the row up by this key and uses it as both the notification id and the
	 * pending intent's request code, so each alarm keeps its own notification.
	 */
	private int id;
	private long addtime;
	/**
	 * Shown as the notification's text and ticker, while customer_name becomes its title.
	 */
	private String message;
	private String customer_id;
	private String customer_name;
	private int status;
	private String uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
