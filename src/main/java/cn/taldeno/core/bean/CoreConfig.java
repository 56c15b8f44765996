/*
 * Settings bean extending SharedPreferencesDTO that holds app naming, the debug flag, analytics
 * options, default city settings and the Baidu map key, each with a plain getter and setter. Only
 * analyseBufferSize starts with a non-default value, 10.
 */
package cn.taldeno.core.bean;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

public class CoreConfig extends SharedPreferencesDTO<CoreConfig> {
	private static final long serialVersionUID = 7707855148878171091L;
	
	// File
	private String appName;
	/**
	 * Used by BaseApplication as the cache base path when external storage is mounted and to
	 * initialise ActionTag.
	 */
	private String appTag;

	// Environment
	private boolean isDebug;

	// Analyse
	private boolean isAnalyse;
	private boolean isUmengAnalyse;
	private boolean isOpenBaiduStat;
	private String defaultCity;
	private boolean defaultCityForce;
	private String analyseUrl;
	private String analyseChannel;
	/**
	 * Passed into AnalyseConfig by BaseApplication when analytics is enabled.
	 */
	private int analyseBufferSize = 10;
	
	// BaiduMap
	private String appBaiduMapKey;

	public int getAnalyseBufferSize() {
		return analyseBufferSize;
	}

	public String getAnalyseChannel() {
		return analyseChannel;
	}

	public String getAnalyseUrl() {
		return analyseUrl;
	}

	public String getAppBaiduMapKey() {
		return appBaiduMapKey;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppTag() {
		return appTag;
	}

	public String getDefaultCity() {
		return defaultCity;
	}

	/**
	 * BaseApplication checks this in both onCreate and onTerminate to decide whether to start or
	 * shut down analytics.
	 */
	public boolean isAnalyse() {
		return isAnalyse;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public boolean isDefaultCityForce() {
		return defaultCityForce;
	}

	/**
	 * Returns false for every argument, even this same instance, so no two configs compare as the
	 * same through this method.
	 */
	@Override
	public boolean isSame(CoreConfig object) {
		return false;
	}

	public boolean isOpenBaiduStat() {
		return isOpenBaiduStat;
	}

	public boolean isUmengAnalyse() {
		return isUmengAnalyse;
	}

	public void setAnalyse(boolean isAnalyse) {
		this.isAnalyse = isAnalyse;
	}

	public void setAnalyseBufferSize(int analyseBufferSize) {
		this.analyseBufferSize = analyseBufferSize;
	}

	public void setAnalyseChannel(String analyseChannel) {
		this.analyseChannel = analyseChannel;
	}

	public void setAnalyseUrl(String analyseUrl) {
		this.analyseUrl = analyseUrl;
	}

	public void setAppBaiduMapKey(String appBaiduMapKey) {
		this.appBaiduMapKey = appBaiduMapKey;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppTag(String appTag) {
		this.appTag = appTag;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public void setDefaultCity(String defaultCity) {
		this.defaultCity = defaultCity;
	}

	public void setDefaultCityForce(boolean defaultCityForce) {
		this.defaultCityForce = defaultCityForce;
	}

	public void setOpenBaiduStat(boolean isOpenBaiduStat) {
		this.isOpenBaiduStat = isOpenBaiduStat;
	}
	
	public void setUmengAnalyse(boolean isUmengAnalyse) {
		this.isUmengAnalyse = isUmengAnalyse;
	}

}
