/*
 * Bean for a group chat: row id, groupid, name, face, py, description, and a type telling whether
 * the user joined it (TYPE_JOIN, 0) or created it (TYPE_CREATE, 1). convertURIEncoding turns the
 * URL-encoded name and description into plain text after loading.
 */
package cn.taldeno.im.client.dto;

import android.text.TextUtils;

import cn.taldeno.core.bean.BaseBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GroupinfoDto extends BaseBean {

	public static final int TYPE_JOIN = 0;//已加入的群聊
	public static final int TYPE_CREATE = 1;//创建的群聊
	
	private int id;
	private long groupid;
	private String groupname;
	private String face;
	private String py;
	private String groupdesc;
	private int type;//TYPE_JOIN || TYPE_CREATE
	
	public GroupinfoDto() {
		super();
	}
	
	/**
	 * 解码数据
	 */
	public void convertURIEncoding() {
		// Decodes in place as UTF-8 URL form, skipping null or empty fields, while face and py
		// stay as they are. Call it once per loaded value, because a second pass decodes again, so
		// "%2541" becomes "%41" and then "A".
		try {
			if(!TextUtils.isEmpty(groupdesc)){
				groupdesc = URLDecoder.decode(groupdesc, "UTF-8");
			}
			if(!TextUtils.isEmpty(groupname)){
				groupname = URLDecoder.decode(groupname, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	public String getFace() {
		return face;
	}
	public String getGroupdesc() {
		return groupdesc;
	}
	public long getGroupid() {
		return groupid;
	}
	public String getGroupname() {
		return groupname;
	}
	public int getId() {
		return id;
	}
	public String getPy() {
		return py;
	}
	public int getType() {
		return type;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public void setGroupdesc(String groupdesc) {
		this.groupdesc = groupdesc;
	}
	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPy(String py) {
		this.py = py;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
