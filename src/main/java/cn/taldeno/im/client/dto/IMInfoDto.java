/*
 * Names the other side of an open conversation: a user or a group, told apart by isGroup. All
 * three values are stored exactly as passed to the constructor, and the accessors only read or
 * replace them.
 */
package cn.taldeno.im.client.dto;

import cn.taldeno.core.bean.BaseBean;

/** 封装对聊Dto */
public class IMInfoDto extends BaseBean{

	private boolean isGroup;
	private UserDto userDto;
	private GroupinfoDto groupinoDto;
	
	public IMInfoDto(boolean isGroup, UserDto userDto,	GroupinfoDto groupinoDto) {
		super();
		this.isGroup = isGroup;
		this.userDto = userDto;
		this.groupinoDto = groupinoDto;
	}
	
	public GroupinfoDto getGroupinoDto() {
		return groupinoDto;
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

	public void setGroupinoDto(GroupinfoDto groupinoDto) {
		this.groupinoDto = groupinoDto;
	}

	public void setUserDto(UserDto userDto) {
		this.userDto = userDto;
	}
	
	
}
