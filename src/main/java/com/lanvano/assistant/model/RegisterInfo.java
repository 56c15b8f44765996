/*
 * Collects the sign-up form as a bean: real name, phone, a code and a password, all as plain
 * strings with no checks.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 注册信息
 */
public class RegisterInfo extends BaseBean {
	private String realname;
	private String phone;
	private String code;
	/**
	 * Held as plain text in this object for as long as the object lives.
	 */
	private String password;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
