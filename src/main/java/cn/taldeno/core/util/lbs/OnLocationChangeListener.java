/*
 * Two callbacks carrying Baidu location results: a position fix and a POI result.
 */
package cn.taldeno.core.util.lbs;

import com.baidu.location.BDLocation;

/** 百度定位结果的回调，由 BaseApplicationWithMapService 转发 */
public interface OnLocationChangeListener {
	void onGetLocation(BDLocation location);

	void onGetPoi(BDLocation poiLocation);
}
