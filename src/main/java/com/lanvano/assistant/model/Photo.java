/*
 * Holds a picture's name, thumbnail and url as strings. The two-argument constructor sets only
 * p_name and p_url, so p_thumb stays null until setP_thumb is called.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class Photo extends BaseBean{
	
	private String p_name;
	
	private String p_thumb;
	
	private String p_url;
	
	public Photo() {
		super();
	}
	public Photo(String p_name, String p_url) {
		super();
		this.p_name = p_name;
		this.p_url = p_url;
	}

	public String getP_name() {
		return p_name;
	}
	public void setP_name(String p_name) {
		this.p_name = p_name;
	}
	public String getP_thumb() {
		return p_thumb;
	}
	public void setP_thumb(String p_thumb) {
		this.p_thumb = p_thumb;
	}
	public String getP_url() {
		return p_url;
	}
	public void setP_url(String p_url) {
		this.p_url = p_url;
	}

	
}
