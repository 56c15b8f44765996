package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class LoginResultInfo extends BaseBean {
	private String errcode;//"0"为成功
	private String errmsg;
	private Broker data;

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

	public Broker getData() {
		return data;
	}

	public void setData(Broker data) {
		this.data = data;
	}
}
