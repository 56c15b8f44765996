/*
 * Holds one work-history entry as a bean: an id, the company's name, the position held, start and
 * end times, and a description.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 工作经历
 */
public class ExperienceInfo extends BaseBean {
	private String id;
	private String company_name;
	private String company_position;
	/**
	 * Kept as text in whatever form it arrives. Nothing here parses or orders the two times, so an
	 * end before the start goes uncaught.
	 */
	private String starttime;
	private String endtime;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCompany_position() {
		return company_position;
	}

	public void setCompany_position(String company_position) {
		this.company_position = company_position;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
