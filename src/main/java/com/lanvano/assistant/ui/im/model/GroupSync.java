/*
 * One group change from the sync feed, carrying the action to apply, the group record and the
 * server time of the change.
 */
package com.lanvano.assistant.ui.im.model;

import cn.taldeno.im.client.dto.GroupinfoDto;

public class GroupSync extends BaseSyncBean {
    private String action;  //update delete  add
    /**
     * Deleted locally by the sync task on every change, then saved again unless the action is
     * "delete".
     */
    private GroupinfoDto taginfo;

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

    public GroupinfoDto getTaginfo() {
        return taginfo;
    }

    public void setTaginfo(GroupinfoDto taginfo) {
        this.taginfo = taginfo;
    }
}
