/*
 * Holds one points record as a bean, with its amount kept as text in num.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 积分记录。status 1 收入，2 支出；addtime 为秒。
 */
public class Point extends BaseBean {
	private String num;
	private String desc;
	/**
	 * Seconds, so multiply by 1000 before building a Java Date from it.
	 */
	private long addtime;
	private int status;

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
}
