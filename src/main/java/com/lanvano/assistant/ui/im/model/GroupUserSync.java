/*
 * One group-member change from the sync feed, carrying an action, the member record and the server
 * time of the change.
 */
package com.lanvano.assistant.ui.im.model;

import cn.taldeno.im.client.dto.GroupUserDto;

public class GroupUserSync extends BaseSyncBean {
	private String action;  //update delete  add
	private GroupUserDto sinfo;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}

    private long dateline;//服务器返回最后更新时间
    @Override
    public long getDateline() {
        return dateline;
    }

    @Override
    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

	/**
	 * Holds the member record itself, held separately from the action string.
	 */
	public GroupUserDto getSinfo() {
		return sinfo;
	}
	public void setSinfo(GroupUserDto sinfo) {
		this.sinfo = sinfo;
	}
}
