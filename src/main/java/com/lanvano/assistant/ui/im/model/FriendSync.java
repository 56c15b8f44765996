/*
 * One friend change from the sync feed: the action and user record to apply, plus the server time
 * of the change.
 */
package com.lanvano.assistant.ui.im.model;

import cn.taldeno.im.client.dto.UserDto;

public class FriendSync extends BaseSyncBean {
	private String action;
	private UserDto finfo;
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public UserDto getFinfo() {
		return finfo;
	}
	public void setFinfo(UserDto finfo) {
		this.finfo = finfo;
	}

    private long dateline;//服务器返回最后更新时间
    /**
     * The sync task takes the largest of these values across all feeds as the next stored sync
     * time.
     */
    @Override
    public long getDateline() {
        return dateline;
    }

    @Override
    public void setDateline(long dateline) {
        this.dateline = dateline;
    }
}
