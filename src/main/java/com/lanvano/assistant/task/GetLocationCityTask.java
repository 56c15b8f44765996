/*
 * Finds the device's city with MyLocation in the background and strips a trailing 市 from the name.
 * If CityManager knows that name and it differs from the application's current city, the user is
 * asked whether to switch. Confirming sets the application city to the full name and broadcasts a
 * change-city action; cancelling does nothing.
 */
package com.lanvano.assistant.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.lbs.MyLocation;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.tools.CityManager;
import com.lanvano.assistant.tools.CustomDialogUtil;

import org.apache.commons.lang.StringUtils;

public class GetLocationCityTask extends CommonAsyncTask<String>{
	private FyApplication newApp;
	/**
	 * Holds the detected name between onAfterDoInBackgroup and the dialog's confirm button, which
	 * reads it later.
	 */
	private String locationCity;
	private MyLocation mylocation;

	public GetLocationCityTask(Context context) {
		super(context);
		newApp = (FyApplication)mApplication;
	}

	@Override
	public String onDoInBackgroup() {
		String fullCity = null;
		try {
			mylocation = new MyLocation(context);
			Location location =  mylocation.getLocationByBaiduLocApi(true,10*1000,true);
			if(null != location){
				// The location is stored on the application even when no city name can be read
				// from it.
				mApplication.setLocation(location);
				Bundle bd = location.getExtras();  
				if(null != bd){  
					fullCity = bd.getString("city");
					if(!StringUtils.isEmpty(fullCity)){
						// 去掉末尾的“市”
						if(fullCity.endsWith("市")){
							// Example: "北京市" becomes "北京"; a name with no trailing 市 is kept as
							// is.
							fullCity = fullCity.substring(0, fullCity.lastIndexOf("市"));
						}
					}else{
						fullCity = null;
					}

				}  
			}
		} catch (Exception e) { 
			// Any failure yields null, which onAfterDoInBackgroup treats like an empty name,
			// returning without a dialog.
			CorePreferences.ERROR(e);
			fullCity = null;
		}                
		return fullCity;
	}

	@Override
	public void onAfterDoInBackgroup(String city) {
		if(TextUtils.isEmpty(city)) return;
		CityManager cm = CityManager.getInstance();
		if(cm.isCityNameValid(city)&&!city.equals(mApplication.getCityName()))
		{
			locationCity=city;
			showChangeCityDialog(cm);
			
		}
	}
	private void showChangeCityDialog(final CityManager cm){

		CustomDialogUtil.showCustomerDialog(context, context.getResources().getString(R.string.text_exit_publish_dialog_title),
				context.getResources().getString(R.string.text_map_location_city_msg,locationCity), context.getResources().getString(R.string.dialog_button_ok), context.getResources().getString(R.string.dialog_button_cancel), new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {

						// The short name is mapped back to the full name through CityManager
						// before it is saved.
						newApp.setCity(cm.getFullnameByName(locationCity));
						Intent ccIntent = new Intent("com.fangya.action.CHANGE_CITY.sell");
						GetLocationCityTask.this.context.sendBroadcast(ccIntent);
					}

					@Override
					public void onNegative(DialogInterface dialog) {

					}
				});
	}

}
