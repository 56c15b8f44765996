/*
 * Carries two ints, a credit level and a score, as the bean Broker keeps in creditinfo. Both
 * default to 0 when unset.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 信用统计（User.creditinfo）
 */
public class LevelTotalInfo extends BaseBean {
	private int level;//信用等级
	private int totalcredit;//信用分
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getTotalcredit() {
		return totalcredit;
	}
	public void setTotalcredit(int totalcredit) {
		this.totalcredit = totalcredit;
	}
}
