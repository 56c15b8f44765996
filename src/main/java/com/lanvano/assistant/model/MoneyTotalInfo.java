/*
 * Holds three int totals set by callers; no sum or relation among totalsalary, waitsalary and
 * getsalary is computed or enforced here, and unset values read as 0.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 统计佣金信息
 */
public class MoneyTotalInfo extends BaseBean{
	private int totalsalary;
	private int waitsalary;
	private int getsalary;
	public int getTotalsalary() {
		return totalsalary;
	}
	public void setTotalsalary(int totalsalary) {
		this.totalsalary = totalsalary;
	}
	public int getWaitsalary() {
		return waitsalary;
	}
	public void setWaitsalary(int waitsalary) {
		this.waitsalary = waitsalary;
	}
	public int getGetsalary() {
		return getsalary;
	}
	public void setGetsalary(int getsalary) {
		this.getsalary = getsalary;
	}
	
	
}
