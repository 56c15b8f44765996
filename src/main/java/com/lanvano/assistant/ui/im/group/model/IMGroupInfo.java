/*
 * Read-only group record; the search screen shows its name and description and applies to join by
 * its id.
 */
package com.lanvano.assistant.ui.im.group.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 群组
 */
public class IMGroupInfo extends BaseBean {
	private String groupid;// 群id
	private String groupname;// 群名称
	private String face;// 头像
	private String groupdesc;// 群描述

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getFace() {
		return face;
	}

	public String getGroupdesc() {
		return groupdesc;
	}
}
