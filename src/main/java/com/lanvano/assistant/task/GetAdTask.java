/*
 * Fetches the ad list through HttpApi in the background, turning any exception into a null result.
 * Back on the UI thread it either fills the ad adapter and shows the pager layout or reports
 * failure to the callback.
 */
package com.lanvano.assistant.task;

import android.content.Context;
import android.view.View;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.task.CommonAsyncTask;

import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Ad;
import com.lanvano.assistant.ui.house.adapter.AdAdapter;

import java.util.List;

/**
 * @Description:获取广告
 *
 */
public class GetAdTask extends CommonAsyncTask<List<Ad>> {
	private CallBack callBack;
	private AdAdapter adAdapter;
	private View viewpager_layout;

	public GetAdTask(Context context, int ad_type, AdAdapter adAdapter, View viewpager_layout, CallBack callBack) {
		super(context);
		this.viewpager_layout = viewpager_layout;
		this.adAdapter = adAdapter;
		this.callBack = callBack;
	}

	@Override
	public void onAfterDoInBackgroup(List<Ad> ads) {
		// Null and empty lists both count as failure; in that case the layout's visibility is left
		// as it was.
		if (ads !=null && ads.size() >0) {
			viewpager_layout.setVisibility(View.VISIBLE);
			adAdapter.clear();
			adAdapter.addAll(ads);
			adAdapter.notifyDataSetChanged();
			// onSuccess receives null, not an ad; callBack must be non-null.
			callBack.onSuccess(null);
		}else{
			callBack.onFail();
		}
	}

	@Override
	public List<Ad> onDoInBackgroup() {
		List<Ad> adList;
		try {
			adList = ((HttpApi)((FyApplication)mApplication).getApi()).getAdList();
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			adList = null;
		}
		return adList;
	}

	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack{
		void onSuccess(Ad ad);

		void onFail();
	}
}
