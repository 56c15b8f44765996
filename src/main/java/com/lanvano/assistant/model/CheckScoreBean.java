/*
 * Carries two integer point counts, the cost and the total usable, with plain accessors; it does
 * not compare them, so it never itself checks whether enough points remain.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class CheckScoreBean extends BaseBean {
	private static final long serialVersionUID = 8274905888311897150L;
	private int costpoint;
	private int totalusablepoint;
	public int getCostpoint() {
		return costpoint;
	}
	public void setCostpoint(int costpoint) {
		this.costpoint = costpoint;
	}
	public int getTotalusablepoint() {
		return totalusablepoint;
	}
	public void setTotalusablepoint(int totalusablepoint) {
		this.totalusablepoint = totalusablepoint;
	}
	
	
}
