/*
 * Holds one operation-log entry as four strings, and House keeps a list of these in oplog. addtime
 * is stored as text, so its format is whatever the caller supplied, and entries are never compared
 * here.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class OpLogInfo extends BaseBean{

	private String addtime;
	private String opusername;
	private String opcontent;
	private String opname;
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getOpusername() {
		return opusername;
	}
	public void setOpusername(String opusername) {
		this.opusername = opusername;
	}
	public String getOpcontent() {
		return opcontent;
	}
	public void setOpcontent(String opcontent) {
		this.opcontent = opcontent;
	}
	public String getOpname() {
		return opname;
	}
	public void setOpname(String opname) {
		this.opname = opname;
	}
	
	
}
