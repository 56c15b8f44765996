package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * Reply of the ".do" interfaces: errcode "0" means success, errmsg carries the message (or the value).
 */
public class CommonResultInfo extends BaseBean {
	private String errcode;//"0"为成功
	private String errmsg;

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
}
