/*
 * Bean that links one user, by openid, to one group, by groupid, under its own int row id; it
 * holds only fields and accessors.
 */
package cn.taldeno.im.client.dto;

import cn.taldeno.core.bean.BaseBean;

public class GroupUserDto extends BaseBean {

	private int id;
	private long openid;
	private long groupid;
	
	public long getGroupid() {
		return groupid;
	}
	public int getId() {
		return id;
	}
	public long getOpenid() {
		return openid;
	}
	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setOpenid(long openid) {
		this.openid = openid;
	}
	
	
}
