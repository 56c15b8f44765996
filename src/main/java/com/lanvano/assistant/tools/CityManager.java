/*
 * Holds one process-wide city list. initializeInstance must run before getInstance returns
 * anything but null, and later calls keep the first context. The list comes from setCityData, for
 * example the server's list, or from loadLocalCityData, which reads the API's cached JSON and
 * falls back to the built-in default. Lookups scan the list in order and match the pinyin full
 * name or the display name exactly, so the first match wins if there are duplicates.
 */
package com.lanvano.assistant.tools;

import android.content.Context;
import android.text.TextUtils;

import cn.taldeno.core.constant.CorePreferences;

import com.alibaba.fastjson.JSON;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities the app knows: the server's city list (/dictionary/list.do?sort=CITY), else the last
 * one cached, else the default city. A city has a name (南京), a full name in pinyin (nanjing) and a
 * key sent to the server.
 */
public class CityManager {
	/** 缺省城市，服务器和缓存都没有城市列表时使用 */
	private static final String DEFAULT_CITIES = "[{\"meaning\":\"南京\",\"code\":\"nanjing\",\"remark\":\"nanjing,nj\"}]";

	private static CityManager instance;
	private Context context;
	private List<CityInfo> cities = new ArrayList<CityInfo>();

	private CityManager(Context context) {
		this.context = context;
	}

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new CityManager(context);
		}
	}

	public static CityManager getInstance() {
		return instance;
	}

	public void setCityData(List<CityInfo> data) {
		// A null or empty list is ignored, so an empty result never wipes a list already held. The
		// given list is stored by reference.
		if (data != null && data.size() > 0) {
			cities = data;
		}
	}

	public void ensureCityDataLoaded() {
		if (cities.isEmpty()) {
			loadLocalCityData();
		}
	}

	/** 加载上次缓存的城市列表，没有时加载缺省城市 */
	public void loadLocalCityData() {
		String json = ((FyApplication) context.getApplicationContext()).getApi().getVirtualCityCache();
		try {
			if (!TextUtils.isEmpty(json)) {
				setCityData(JSON.parseArray(json, CityInfo.class));
			}
		} catch (Exception e) {
			CorePreferences.ERROR("Failed to read the cached city list.", e);
		}
		// Also reached when the cache is empty or fails to parse. The default is used only while
		// no list is held.
		if (cities.isEmpty()) {
			setCityData(JSON.parseArray(DEFAULT_CITIES, CityInfo.class));
		}
	}

	public List<CityInfo> getCities() {
		return cities;
	}

	private CityInfo findByFullname(String fullname) {
		for (CityInfo city : cities) {
			if (city.getCity_py() != null && city.getCity_py().equals(fullname)) {
				return city;
			}
		}
		return null;
	}

	public String getNameByFullname(String fullname) {
		CityInfo city = findByFullname(fullname);
		// An unknown full name gives an empty string here. getFullnameByName gives null instead,
		// and isCityNameValid relies on that null.
		return city == null ? "" : city.getCity_name();
	}

	public String getKeyByFullname(String fullname) {
		CityInfo city = findByFullname(fullname);
		return city == null ? "" : city.getCity_key();
	}

	public String getFullnameByName(String name) {
		for (CityInfo city : cities) {
			if (city.getCity_name() != null && city.getCity_name().equals(name)) {
				return city.getCity_py();
			}
		}
		return null;
	}

	public boolean isCityNameValid(String name) {
		return getFullnameByName(name) != null;
	}
}
