/*
 * Holds one advertisement as a bean: an image path, a type code choosing a web page or a property,
 * a URL, and the related property's ID.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class Ad extends BaseBean {
	private String path;//图片
	private int ad_type;//1:网页 2:楼盘
	private String ad_url;
	private String related;//楼盘ID

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getRelated() {
		return related;
	}

	public void setRelated(String related) {
		this.related = related;
	}
}
