/*
 * Holds four int point totals set by callers. Nothing here derives totalusablepoint from the
 * others or checks that the totals agree, so each value is exactly what its setter last received,
 * or 0 if it was never set.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class PointTotalInfo extends BaseBean{
	private int totalpoint;
	private int totalexchangepoint;
	private int totaloverpoint;
	private int totalusablepoint;
	public int getTotalpoint() {
		return totalpoint;
	}
	public void setTotalpoint(int totalpoint) {
		this.totalpoint = totalpoint;
	}
	public int getTotalexchangepoint() {
		return totalexchangepoint;
	}
	public void setTotalexchangepoint(int totalexchangepoint) {
		this.totalexchangepoint = totalexchangepoint;
	}
	public int getTotaloverpoint() {
		return totaloverpoint;
	}
	public void setTotaloverpoint(int totaloverpoint) {
		this.totaloverpoint = totaloverpoint;
	}
	public int getTotalusablepoint() {
		return totalusablepoint;
	}
	public void setTotalusablepoint(int totalusablepoint) {
		this.totalusablepoint = totalusablepoint;
	}
	
	
}
