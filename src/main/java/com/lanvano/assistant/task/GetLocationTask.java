/*
 * Requests one location fix in the background and stores it on the application when found. It then
 * reports the outcome to an optional callback as a CommonResultInfo whose result is 1 or 0.
 */
package com.lanvano.assistant.task;

import android.content.Context;
import android.location.Location;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.lbs.MyLocation;

import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.util.CommonCallbackListener;

public class GetLocationTask extends FYAsyncTask<Integer>{
	private FyApplication newApp;
	private MyLocation mylocation;
	private CommonCallbackListener callback;

	public GetLocationTask(Context context,int loadStr,CommonCallbackListener callback) {
		super(context,loadStr);
		newApp = (FyApplication)mApplication;
		this.callback = callback;
	}


	@Override
	public Integer onDoInBackgroup() {
		// 1：定位成功，0：定位失败
		Integer room = 0;
		try {
			mylocation = new MyLocation(context);
			Location location =  mylocation.getLocationByBaiduLocApi(true,10*1000,true);
			if(null != location){
				mApplication.setLocation(location);
				room = 1;
			}
		} catch (Exception e) { 
			CorePreferences.ERROR(e);
			room = 0;
		}                
		return room;
	}

	@Override
	public void onAfterDoInBackgroup(Integer result) {
		CommonResultInfo r = new CommonResultInfo();
		r.setResult(result);
		// A null callback is allowed; the location, if any, is still saved.
		if(callback!=null){
			callback.callback(r);
		}
	}
}
