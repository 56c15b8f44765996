/*
 * One entry in the recent-conversation list: the last message, the unread count, and the user or
 * group the conversation is with, as picked out by isGroup.
 */
package cn.taldeno.im.client.dto;

import cn.taldeno.core.bean.BaseBean;

/** 封装消聊天记录
 * */

public class IMContactHistoryModel extends BaseBean {
	
	private UserDto		userDto;
	private GroupinfoDto groupInfo;
	private MessageDto		lastMessage;
	private int				unreadcount;
	private boolean isGroup;
	
	/**
	 * Stores all five arguments as given; isGroup is what tells a reader whether to use groupInfo
	 * or userDto.
	 */
	public IMContactHistoryModel(MessageDto lastMessage,
			int unreadcount, boolean isGroup, UserDto userDto,GroupinfoDto groupInfo) {
		this.userDto = userDto;
		this.lastMessage = lastMessage;
		this.unreadcount = unreadcount;
		this.isGroup = isGroup;
		this.groupInfo = groupInfo;
	}

	public GroupinfoDto getGroupInfo() {
		return groupInfo;
	}
	public MessageDto getLastMessage() {
		return lastMessage;
	}
	public int getUnreadcount() {
		return unreadcount;
	}
	
	public UserDto getUserDto() {
		return userDto;
	}

	public boolean isGroup() {
		return isGroup;
	}
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
	public void setGroupInfo(GroupinfoDto groupInfo) {
		this.groupInfo = groupInfo;
	}
	public void setLastMessage(MessageDto lastMessage) {
		this.lastMessage = lastMessage;
	}
	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}
	public void setUserDto(UserDto userDto) {
		this.userDto = userDto;
	}
}
