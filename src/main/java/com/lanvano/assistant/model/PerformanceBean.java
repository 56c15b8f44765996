/*
 * Groups three int counts for one performance record; StatisticPerformance holds two of these,
 * top1 and you.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class PerformanceBean extends BaseBean {

	/**
	 * A fixed serialVersionUID keeps serialized forms readable across recompiles while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -6798684541627696288L;

	public PerformanceBean(){
		
	}
	
	/**
	 * Fills all three counts at once; the no-argument constructor leaves them at 0 for later
	 * setter calls.
	 */
	public PerformanceBean(int totalreport, int totlavisit,
			int totaldeal) {
		this.totalreport = totalreport;
		this.totlavisit = totlavisit;
		this.totaldeal = totaldeal;
	}



	private int totalreport;
	private int totlavisit;
	private int totaldeal;
	
	public int getTotalreport() {
		return totalreport;
	}
	public void setTotalreport(int totalreport) {
		this.totalreport = totalreport;
	}
	public int getTotlavisit() {
		return totlavisit;
	}
	public void setTotlavisit(int totlavisit) {
		this.totlavisit = totlavisit;
	}
	public int getTotaldeal() {
		return totaldeal;
	}
	public void setTotaldeal(int totaldeal) {
		this.totaldeal = totaldeal;
	}
	
	
}
