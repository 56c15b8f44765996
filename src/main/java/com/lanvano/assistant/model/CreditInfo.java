/*
 * Holds one credit record: its owner, an operation type, description and amount, when it was added
 * and who made it, plus a masked form of that operator's name. The STAUTS_ constants define four
 * fixed int values, from -2 through 1.
 */
package com.lanvano.assistant.model;

import android.text.TextUtils;

import cn.taldeno.core.bean.BaseBean;

public class CreditInfo extends BaseBean {

	public static final int STAUTS_BAD = -1;
	public static final int STAUTS_GOOD = 1;
	public static final int STAUTS_MIDDLE = 0;
	public static final int STAUTS_ALL = -2;

	private String id;
	private String userid;
	private int optype;
	private String opdesc;
	private String opnum;
	private long addtime;
	private String opusername;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getOptype() {
		return optype;
	}

	public void setOptype(int optype) {
		this.optype = optype;
	}

	public String getOpdesc() {
		return opdesc;
	}

	public void setOpdesc(String opdesc) {
		this.opdesc = opdesc;
	}

	public String getOpnum() {
		return opnum;
	}

	public void setOpnum(String opnum) {
		this.opnum = opnum;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getOpusername() {
		return opusername;
	}

	public void setOpusername(String opusername) {
		this.opusername = opusername;
	}

	/**
	 * A null or empty name comes back unchanged. A name longer than 2 characters loses its last
	 * two for **, and a shorter one loses its last one for *: abcd gives ab**, ab gives a*, and a
	 * gives *.
	 */
	public String getEncryUsername() {
		if (TextUtils.isEmpty(opusername)) {
			return opusername;
		}
		int length = opusername.length();
		if (length <= 0) {
			return opusername;
		}

		return length > 2 ? opusername.substring(0, length - 2) + "**"
				: opusername.substring(0, length - 1) + "*";
	}

}
