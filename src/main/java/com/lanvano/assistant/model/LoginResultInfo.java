/*
 * Adds a Broker as data to the errcode/errmsg reply.
 */
package com.lanvano.assistant.model;

public class LoginResultInfo extends CommonResultInfo {
	private Broker data;

	public Broker getData() {
		return data;
	}

	public void setData(Broker data) {
		this.data = data;
	}
}
