/*
 * Holds one city as a shared-preferences record. Its city_name, city_key and city_py are filled by
 * other setters: setMeaning copies its value into city_name, and setRemark splits a
 * comma-separated remark into the other two. Identity rests on city_name alone, since equals,
 * hashCode and isSame all compare only that field.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

public class CityInfo extends SharedPreferencesDTO<CityInfo> {
	private static final long serialVersionUID = -848818789722791210L;
	private String city_key;
	private String city_name;
	private double city_lat;
	private double city_lng;
	private String city_py;
	private String meaning;
	private String code;
	private String remark;

	public String getCity_py() {
		return city_py;
	}

	// city_py is derived from remark in setRemark
	public void setCity_py(String py) {
	}

	@Override
	public boolean isSame(CityInfo o) {
		String aId = this.getCity_name();
		String bId = o.getCity_name();
		return aId.equals(bId);
	}

	/**
	 * Hashes city_name so the result agrees with equals; city_name must already be set through
	 * setMeaning before hashing.
	 */
	@Override
	public int hashCode() {
		return city_name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || !(o instanceof CityInfo)) {
			return false;
		}

		CityInfo other = (CityInfo) o;

		// 此处为是否是同一城市判断标准，不应含其他判断
		return city_name.equals(other.city_name);
	}

	public String getCity_key() {
		return city_key;
	}

	public void setCity_key(String city_key) {
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
	}

	public double getCity_lat() {
		return city_lat;
	}

	public void setCity_lat(double city_lat) {
		this.city_lat = city_lat;
	}

	public double getCity_lng() {
		return city_lng;
	}

	public void setCity_lng(double city_lng) {
		this.city_lng = city_lng;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
		this.city_name = meaning;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Splits at the first comma only if that comma comes after index 0: abc,010 gives city_py abc
	 * and city_key 010, while a,b,c gives a and b,c. Without such a comma, both fields keep their
	 * earlier values.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
		if (remark.indexOf(",") > 0) {
			String py = remark.substring(0, remark.indexOf(","));
			String key = remark.substring(remark.indexOf(",") + 1);
			this.city_key = key;
			this.city_py = py;
		}
	}
	
}
