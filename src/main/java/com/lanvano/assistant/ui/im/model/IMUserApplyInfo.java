/*
 * Read-only friend request; UserApplyFragment shows its username and note, treats type 1 as
 * pending and agrees by fopenid.
 */
package com.lanvano.assistant.ui.im.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 好友申请
 */
public class IMUserApplyInfo extends BaseBean {
	private String fopenid;// 申请人openid
	private String username;// 申请人名字
	private String note;// 附言
	private int type;// 类型：1，申请2同意

	public String getFopenid() {
		return fopenid;
	}

	public String getUsername() {
		return username;
	}

	public String getNote() {
		return note;
	}

	public int getType() {
		return type;
	}
}
