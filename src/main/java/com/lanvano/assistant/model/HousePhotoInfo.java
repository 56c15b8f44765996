/*
 * Holds a photo's name and path. Only the path has a getter, which the house-detail album reads.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class HousePhotoInfo extends BaseBean {
	private String name;
	private String path;

	public HousePhotoInfo() {
	}

	public HousePhotoInfo(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
