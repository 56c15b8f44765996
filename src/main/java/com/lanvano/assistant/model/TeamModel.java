/*
 * Holds one team member as a bean: a display name, a username and an addtime timestamp.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 团队成员。addtime 为秒。
 */
public class TeamModel extends BaseBean {
	private String name;
	private String username;
	/**
	 * In seconds, so multiply by 1000 before handing it to Java's Date.
	 */
	private long addtime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
}
