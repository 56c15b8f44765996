/*
 * Pairs a did with a dvalue as one dictionary entry; both are plain strings with no checks, so
 * either may be null.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 二手房条件字典
 */
public class HouseSecondConditionDict  extends BaseBean{
	private String did;
	private String dvalue;
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getDvalue() {
		return dvalue;
	}
	public void setDvalue(String dvalue) {
		this.dvalue = dvalue;
	}
}
