/*
 * Keeps a sign-in count as text and a status meant to hold STAUTS_SIGN or STAUTS_UNSIGN; setStaus
 * accepts any int, and staus is also public.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class SignInfo extends BaseBean{
	public static final int STAUTS_SIGN = 1;//已签到
	public static final int STAUTS_UNSIGN = 0;//未签到
	private String num;
	public int staus;
	
	
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public int getStaus() {
		return staus;
	}
	public void setStaus(int staus) {
		this.staus = staus;
	}
	
}
