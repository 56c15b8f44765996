/*
 * Bean for a contact: row id, openid, user name, remark name, py, description, position, face and
 * type. Two instances are equal when their openid values match, and hashCode also uses only
 * openid, so sets and maps treat them as one contact whatever the other fields hold. getShowName
 * prefers the remark name, and convertURIEncoding decodes URL-encoded text fields after loading.
 */
package cn.taldeno.im.client.dto;

import android.text.TextUtils;

import cn.taldeno.core.bean.BaseBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserDto extends BaseBean {

	private int    id;
	private long  openid;
	private String username;
	private String remarkname;
	private String py;
	private String desc;
	private String position;
	private String face;
	private int    type;
	
	public UserDto() {
		super();
	}

	/**
	 *  解码数据
	 */
	public void convertURIEncoding() {
		// Decodes desc, position, username and remarkname in place as UTF-8 URL form, skipping
		// null or empty ones, while face and py are left alone. For example, "x+y%21" becomes "x
		// y!".
		try {
			if(!TextUtils.isEmpty(desc)){
				desc = URLDecoder.decode(desc, "UTF-8");
			}
			if(!TextUtils.isEmpty(position)){
				position = URLDecoder.decode(position, "UTF-8");
			}
			if(!TextUtils.isEmpty(username)){
				username = URLDecoder.decode(username, "UTF-8");
			}
			if(!TextUtils.isEmpty(remarkname)){
				remarkname = URLDecoder.decode(remarkname, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean equals(Object obj) {
		// Equality rests on openid alone, and a subclass instance never equals a UserDto because
		// the classes must match exactly.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserDto other = (UserDto) obj;
		if (openid != other.openid)
			return false;
		return true;
	}


	public String getDesc() {
		return desc;
	}
	public String getFace() {
		return face;
	}

	public int getId() {
		return id;
	}

	public long getOpenid() {
		return openid;
	}
	public String getPosition() {
		return position;
	}

	public String getPy() {
		return py;
	}

	public String getRemarkname() {
		return remarkname;
	}

	public String getShowName(){
		// Returns remarkname when it is non-empty, otherwise username, which may itself be null or
		// empty.
		if(!TextUtils.isEmpty(this.remarkname)){
			return this.remarkname;
		}
		return this.username;
	}

	public int getType() {
		return type;
	}
	public String getUsername() {
		return username;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit openid into an int by XORing its high and low halves, then adds 31;
		// openid 5 gives 31 + 5 = 36. Equal openids give equal hashes, matching equals.
		return 31 +(int) (openid ^ (openid >>> 32));
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOpenid(long openid) {
		this.openid = openid;
	}


	public void setPosition(String position) {
		this.position = position;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public void setRemarkname(String remarkname) {
		this.remarkname = remarkname;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
