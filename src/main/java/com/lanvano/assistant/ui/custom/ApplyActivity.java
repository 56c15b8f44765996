/*
 * Screen where the user enters a reason and submits it for a house and customer passed in the
 * starting Intent. Pressing the button launches an async task that calls the app's API with the
 * house pid, customer id and text. On a result of 1 it sends two refresh broadcasts, shows the
 * server message and closes the screen; otherwise it only shows a message.
 */
package com.lanvano.assistant.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Client;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.ui.view.CustomProgressDialog;

public class ApplyActivity extends BaseCommonActivity {

	
	/**
	 * Extra keys for the Serializable House and Client this screen needs; both must be present,
	 * since the task dereferences them when submitting.
	 */
	public static final String INTENT_HOUSE = "house";
	public static final String INTENT_CUSTOMER = "customer";
	private HeadNavigateView head_view;
	private Button btn_shensu;
	private EditText ed_content;
	private House house;
	private Client customer;
	private TextView rejust_text;
	private FyApplication xlbApp;
	
	@Override
	protected void preparedCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_apply);
		this.xlbApp = (FyApplication) mApplication;
		house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		customer = (Client) getIntent().getSerializableExtra(INTENT_CUSTOMER);
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_shensu = (Button) findViewById(R.id.btn_shensu);

		// The listener reads ed_content only when clicked, so assigning it further down in this
		// method is early enough.
		btn_shensu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected with a toast; text made only of spaces
				// is submitted.
				if (ed_content.getText().toString().equals("")) {
					Toast.makeText(ApplyActivity.this, "请填写申诉理由", Toast.LENGTH_SHORT).show();
				}else{
					new ApplyAuditHouseTask(ApplyActivity.this, ed_content.getText().toString())
					.execute();
				}
				
			}
		});
		
		rejust_text = (TextView) findViewById(R.id.rejust_text);
		ed_content = (EditText) findViewById(R.id.et_content);
		
		rejust_text.setVisibility(View.GONE);
		
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	
	/**
	 * Submits the entered remark through the application's API and reports the outcome on this
	 * activity, with an optional loading dialog.
	 */
	class ApplyAuditHouseTask extends
		CommonAsyncTask<CommonResultInfo> {
		
		private String remark;
			private CustomProgressDialog dialog = new CustomProgressDialog(context,
			R.style.dialog);
			public ApplyAuditHouseTask(Context context, String remark) {
				super(context);
				loadingresid = R.string.text_loading_shensu;
				this.context = context;
				this.remark = remark;
				initLoadDialog(loadingresid);
			}
			
			/**
			* 显示加载状态对话框
			*/
			private void initLoadDialog(int loadingresid) {
			
				// When the host Activity is already finishing, the resource id is zeroed so no
				// loading dialog gets attached to a closing window.
				if (context instanceof Activity) {
					if (((Activity) context).isFinishing()) {
						this.loadingresid = 0;
					}
				}
				if (this.loadingresid != 0) {
					dialog.setResId(loadingresid);
					setLoadingDialog(dialog);
				}
			}
			
			@Override
			public void onAfterDoInBackgroup(CommonResultInfo v) {
				if (v != null ) {
					// A result of 1 tells other screens to refresh through two broadcasts before
					// finishing; any other result keeps the screen open so the user can retry.
					if(v.getResult()==1){
						Intent intent = new Intent("com.fangya.action.refresh_customer_DETAIL.sell");
						context.sendBroadcast(intent);
						
						Intent i = new Intent("com.fangya.action.refresh_customer.sell");
						context.sendBroadcast(i);
						
						Toast.makeText(context, v.getMsg(), Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(context, v.getMsg(), Toast.LENGTH_SHORT)
						.show();
					}
				} else {
					
					// A null result falls back to a fixed failure string, since there is no server
					// message to show.
					Toast.makeText(context, R.string.text_apply_intent_house_failure,
							Toast.LENGTH_SHORT).show();
				}
			}
		
			@Override
			public CommonResultInfo onDoInBackgroup()
					throws NetworkUnavailableException, HtppApiException, HttpParseException {
					return ((FyApplication) mApplication).getApi().appyCustomerHouse(house.getPid(), customer.getC_id() , remark);
					}
						
			}
		
}
