/*
 * Carries one floor-plan record as ten string fields, each with a plain getter and setter and no
 * validation.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class HouseTypeInfo extends BaseBean{
	/**
	 * p_name and p_url are the only fields House.getPhotoHomeSimple copies into its photo entries;
	 * the other eight, including p_thumb, are dropped there.
	 */
	private String	p_name	;
	private String	p_thumb	;
	private String	p_url	;
	/**
	 * p_area, like every field here, is text, so any unit or number format is kept as given and
	 * nothing is parsed.
	 */
	private String	p_area	;
	private String	p_layout	;
	private String	p_merit	;
	private String	p_cx	;
	private String	p_zj	;
	private String	p_sf	;
	private String	p_ss	;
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
	public String getP_area() {
		return p_area;
	}
	public void setP_area(String p_area) {
		this.p_area = p_area;
	}
	public String getP_layout() {
		return p_layout;
	}
	public void setP_layout(String p_layout) {
		this.p_layout = p_layout;
	}
	public String getP_merit() {
		return p_merit;
	}
	public void setP_merit(String p_merit) {
		this.p_merit = p_merit;
	}
	public String getP_cx() {
		return p_cx;
	}
	public void setP_cx(String p_cx) {
		this.p_cx = p_cx;
	}
	public String getP_zj() {
		return p_zj;
	}
	public void setP_zj(String p_zj) {
		this.p_zj = p_zj;
	}
	public String getP_sf() {
		return p_sf;
	}
	public void setP_sf(String p_sf) {
		this.p_sf = p_sf;
	}
	public String getP_ss() {
		return p_ss;
	}
	public void setP_ss(String p_ss) {
		this.p_ss = p_ss;
	}
	
	
	
	
}
