/*
 * Holds one group join-application record: the group's id, name, face, pinyin and description, its
 * leader, who agreed, a note, and a numeric type marking the record as an application, an approval
 * or a rejection.
 */
package com.lanvano.assistant.ui.im.model;

import cn.taldeno.core.bean.BaseBean;

public class IMGroupApplyInfo extends BaseBean {
	private String groupid;//群id
	private String groupleader;//群主openid
	private String agreeopenid;//同意人id
	private String groupname;//群名称
	private String face;//头像
	private String py;//拼音
	private int type;//类型：1，申请2同意 3拒绝
	private String groupdesc;//群描述
	/**
	 * Unlike the other fields, this one carries no label, so its meaning comes only from whoever
	 * fills it.
	 */
	private String note;
	
	
	
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getGroupleader() {
		return groupleader;
	}
	public void setGroupleader(String groupleader) {
		this.groupleader = groupleader;
	}
	public String getAgreeopenid() {
		return agreeopenid;
	}
	public void setAgreeopenid(String agreeopenid) {
		this.agreeopenid = agreeopenid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getPy() {
		return py;
	}
	public void setPy(String py) {
		this.py = py;
	}
	/**
	 * An int field defaults to 0, so a record whose type was never set reports 0, which matches
	 * none of the codes 1, 2 or 3 listed on the field.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getGroupdesc() {
		return groupdesc;
	}
	public void setGroupdesc(String groupdesc) {
		this.groupdesc = groupdesc;
	}
	
}
