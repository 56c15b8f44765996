/*
 * Holds one sync result as three change lists: friend changes, group changes and group-member
 * changes.
 */
package com.lanvano.assistant.ui.im.model;

import cn.taldeno.core.bean.BaseBean;

import java.util.List;

public class SyncModel extends BaseBean {
	/**
	 * Any of these lists may be null; the sync task checks the friend and group lists for null
	 * before looping over them.
	 */
	private List<FriendSync> friend_feed;
	private List<GroupSync> mtag_feed;
	private List<GroupUserSync> mtagspace_feed;

	public List<FriendSync> getFriend_feed() {
		return friend_feed;
	}

	public void setFriend_feed(List<FriendSync> friend_feed) {
		this.friend_feed = friend_feed;
	}

	public List<GroupSync> getMtag_feed() {
		return mtag_feed;
	}

	public void setMtag_feed(List<GroupSync> mtag_feed) {
		this.mtag_feed = mtag_feed;
	}

	public List<GroupUserSync> getMtagspace_feed() {
		return mtagspace_feed;
	}

	public void setMtagspace_feed(List<GroupUserSync> mtagspace_feed) {
		this.mtagspace_feed = mtagspace_feed;
	}
	
}
