/*
 * Holds a single path string as a bean and nothing more.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class HomeHouseBean extends BaseBean {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
