/*
 * Holds one code-and-meaning pair as a bean. Both are plain strings with no checks, so either may
 * be null.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 字典项（如品牌）
 */
public class Dictionary extends BaseBean {
	private String code;
	private String meaning;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}
}
