/*
 * Holds one money record as a bean. The same type serves both commission entries and withdrawal
 * entries.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 佣金与提现记录。addtime 为秒；提现记录的 status 3 为完成。
 */
public class Money extends BaseBean {
	/**
	 * The amount is kept as text, so it is shown as received and nothing here sums it.
	 */
	private String num;
	private String desc;
	/**
	 * Seconds, not the milliseconds Java's Date expects, so multiply by 1000 before formatting.
	 */
	private long addtime;
	private int status;
	private String banknumber;
	private String depositname;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBanknumber() {
		return banknumber;
	}

	public void setBanknumber(String banknumber) {
		this.banknumber = banknumber;
	}

	public String getDepositname() {
		return depositname;
	}

	public void setDepositname(String depositname) {
		this.depositname = depositname;
	}
}
