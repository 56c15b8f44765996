/*
 * Stores a project id and city key pair as a shared-preferences record.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

public class CacheHouseXieyi extends SharedPreferencesDTO<CacheHouseXieyi> {

	private String pid;
	private String citykey;
	
	public CacheHouseXieyi(){
		
	}
	
	
	public CacheHouseXieyi(String pid,String citykey){
		this.pid = pid;
		this.citykey = citykey;
	}
	
	
	
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getCitykey() {
		return citykey;
	}
	public void setCitykey(String citykey) {
		this.citykey = citykey;
	}

	/**
	 * Two records match only when both the city key and the project id are equal; o's values must
	 * be non-null, because equals is called on them.
	 */
	@Override
	public boolean isSame(CacheHouseXieyi o) {
		return o.getCitykey().equals(citykey)&&o.getPid().equals(pid);
	}


}
