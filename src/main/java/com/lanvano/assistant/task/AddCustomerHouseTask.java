/*
 * Sends the house ids and customer ids to the server's addCustomerHouse call. On success it
 * broadcasts three refresh actions, for the customer detail, customer list and house detail
 * screens, then shows a notice whose confirm button closes the current activity. A non-1 result
 * shows the server message; a missing result shows a fixed failure toast.
 */
package com.lanvano.assistant.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.tools.CustomDialogUtil;

/**
 * @Description:为客户报备意向房源
 *
 */
public class AddCustomerHouseTask extends FYAsyncTask<CommonResultInfo>{
	/**
	 * Both are passed to the API as given; this class neither parses nor checks them.
	 */
	private String hids;
	private String cids;
	
	public AddCustomerHouseTask(Context context, int loadingStr, String hids,
			String cids) {
		super(context, loadingStr);
		this.hids = hids;
		this.cids = cids;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		if(result!=null){
			if(result.getResult()==1){
				// The broadcasts are sent before the dialog opens, so listening screens refresh
				// even if the user never confirms.
				Intent intent=new Intent("com.fangya.action.refresh_customer_DETAIL.sell");
				context.sendBroadcast(intent);
				
				Intent intent1=new Intent("com.fangya.action.refresh_customer.sell");
				context.sendBroadcast(intent1);
				
				Intent intent2=new Intent("com.fangya.action.refresh_house_detail.sell");
				context.sendBroadcast(intent2);
				
				String title = "提醒";
				String content = "已成功报备，请及时预约到访时间。如过期请按规则重新报备客户!";
				String positiveBt = "我知道了";
				String neviteiveBt = "";
				CustomDialogUtil.showCustomerDialog(context, title, content, positiveBt, neviteiveBt, new ConfirmDialogListener() {
					
					// Confirm casts context to Activity and finishes it, so this task must be
					// created with an Activity context or the cast fails.
					@Override
					public void onPositive(DialogInterface dialog) {
						
						((Activity)context).finish();
					}
					
					@Override
					public void onNegative(DialogInterface dialog) {
						
					}
				});
				
			}else{
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, R.string.text_add_intent_house_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return ((FyApplication)mApplication).getApi().addCustomerHouse(hids, cids);
	}

}
