/*
 * Downloads the city list via HttpApi and stores it in the shared CityManager singleton, falling
 * back to local city data when nothing usable arrives. Callers set a GetCityFinishListener before
 * running to learn when the result branch has finished. The error hooks load local data but do not
 * call the listener themselves.
 */
package com.lanvano.assistant.task;

import android.content.Context;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;

import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.CityInfo;
import com.lanvano.assistant.tools.CityManager;

import java.util.List;

public class GetCityTask extends CommonAsyncTask<List<CityInfo>>{
	private CityManager mCityManager;
	private GetCityFinishListener getCityFinishListener;

	public GetCityTask(Context context) {
		super(context);
		mCityManager = CityManager.getInstance();
	}
	
	public GetCityTask(Context context,int loadingres) {
		super(context, loadingres);
		mCityManager = CityManager.getInstance();
	}
	
	public GetCityFinishListener getCityFinishListener(){
		return getCityFinishListener;
	}
	
	public void setCityFinishListener(GetCityFinishListener getCityFinishListener){
		this.getCityFinishListener = getCityFinishListener;
	}
	
	@Override
	public void onAfterDoInBackgroup(List<CityInfo> result) {
		// A null result takes the ensureCityDataLoaded path rather than the loadLocalCityData call
		// used by the error hooks. Either way the listener, if set, is notified after CityManager
		// is updated.
		if(null != result){
			mCityManager.setCityData(result);
			if(getCityFinishListener!=null){
				getCityFinishListener.onFinish();
			}
		}else{
			mCityManager.ensureCityDataLoaded();
			if(getCityFinishListener!=null){
				getCityFinishListener.onFinish();
			}
		}
	}

	@Override
	public List<CityInfo> onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return ((HttpApi)((FyApplication)mApplication).getApi()).getCityConfig();
	}

	/**
	 * Each error hook replaces the base handling entirely, since none of them calls super.
	 */
	@Override
	protected void onNetworkUnavailable() {
		//如果获取城市信息失败，就加载本地缺省
		mCityManager.loadLocalCityData();
	}

	@Override
	protected void onHttpRequestError() {
		//如果获取城市信息失败，就加载本地缺省
		mCityManager.loadLocalCityData();
	}

	@Override
	protected void onParseError() {
		//如果获取城市信息失败，就加载本地缺省
		mCityManager.loadLocalCityData();
	}



	public static interface GetCityFinishListener
	{
		public void onFinish();
	}
}
