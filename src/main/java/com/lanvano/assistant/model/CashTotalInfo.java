/*
 * Carries three integer cash figures, a total, a waiting amount and a received amount, with plain
 * accessors; nothing here checks how they relate.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class CashTotalInfo extends BaseBean {
	private int totalcash;
	private int waitcash;
	private int getcash;

	public int getTotalcash() {
		return totalcash;
	}

	public void setTotalcash(int totalcash) {
		this.totalcash = totalcash;
	}

	public int getWaitcash() {
		return waitcash;
	}

	public void setWaitcash(int waitcash) {
		this.waitcash = waitcash;
	}

	public int getGetcash() {
		return getcash;
	}

	public void setGetcash(int getcash) {
		this.getcash = getcash;
	}

}
