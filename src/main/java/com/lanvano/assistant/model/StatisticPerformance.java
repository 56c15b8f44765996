/*
 * Groups two PerformanceBean records, top1 and you, with three Long counters. The counters are
 * boxed, so an unset counter reads as null rather than 0, and callers that unbox one must check
 * for null first.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class StatisticPerformance extends BaseBean {

	private static final long serialVersionUID = -5832444151209259522L;
	//排名第一
	private PerformanceBean top1;
	//你的业绩
	private PerformanceBean you;
	public PerformanceBean getYou() {
		return you;
	}
	public void setYou(PerformanceBean you) {
		this.you = you;
	}
	public PerformanceBean getTop1() {
		return top1;
	}
	public void setTop1(PerformanceBean top1) {
		this.top1 = top1;
	}
	private Long filing;//备案量
	private Long visit;//带看量
	private Long turnover;//成交量
	public Long getFiling() {
		return filing;
	}
	public void setFiling(Long filing) {
		this.filing = filing;
	}
	public Long getVisit() {
		return visit;
	}
	public void setVisit(Long visit) {
		this.visit = visit;
	}
	public Long getTurnover() {
		return turnover;
	}
	public void setTurnover(Long turnover) {
		this.turnover = turnover;
	}
	
}
