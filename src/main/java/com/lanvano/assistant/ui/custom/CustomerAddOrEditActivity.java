/*
 * Collects a new customer's name, phone, remark, gender and focus flag and posts them through the
 * API's addCustomer in AddCustomerTask. When an optional house was passed in, its pid goes along
 * and its name is shown; otherwise that label is hidden and null is sent. On success the customer
 * list and house detail screens are told to refresh and the screen closes. On failure it stays
 * open with the server's message.
 */
package com.lanvano.assistant.ui.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.model.ClientResultInfo;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.task.FYAsyncTask;

/**
 * Adds a customer: name and phone come filled from the picked contact ("c_name", "c_phone");
 * with a house ("add_house_item") the customer is reported to it at once.
 */
public class CustomerAddOrEditActivity extends BaseCommonActivity {

	private EditText et_name, et_phone, et_remark;
	private RadioButton rb_female;
	private CheckBox cb_focus;
	private House house;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_customer_add);
		// May be null; initView and the task both check for it.
		house = (House) getIntent().getSerializableExtra("add_house_item");
	}

	@Override
	protected void initView() {
		HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_remark = (EditText) findViewById(R.id.et_remark);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		cb_focus = (CheckBox) findViewById(R.id.cb_focus);
		TextView tv_house = (TextView) findViewById(R.id.tv_house_name);
		if (house != null) {
			tv_house.setText(house.getName());
		} else {
			tv_house.setVisibility(View.GONE);
		}
		findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AddCustomerTask().execute();
			}
		});
	}

	@Override
	protected void initData() {
		// Missing extras leave the fields empty, as setText shows a null string as empty text.
		et_name.setText(getIntent().getStringExtra("c_name"));
		et_phone.setText(getIntent().getStringExtra("c_phone"));
	}

	class AddCustomerTask extends FYAsyncTask<ClientResultInfo> {
		public AddCustomerTask() {
			super(CustomerAddOrEditActivity.this, R.string.text_loading_add_customer);
		}

		@Override
		public void onAfterDoInBackgroup(ClientResultInfo r) {
			// A null result is shown as the generic request error and nothing else happens.
			if (r == null) {
				ActivityUtil.showToast(context, R.string.text_http_request_error);
				return;
			}
			ActivityUtil.showToast(context, r.getMsg());
			// Only result 1 counts as success; any other code leaves the form filled in for
			// another try.
			if (r.getResult() == 1) {
				sendBroadcast(new Intent(ActionCode.ACTION_CUSTOMER_REFRESH));
				sendBroadcast(new Intent(ActionCode.ACTION_HOUSE_DETAIL_REFRESH));
				finish();
			}
		}

		@Override
		public ClientResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Name and phone are trimmed but the remark is sent as typed. Focus maps to 1 or 0,
			// and gender to 2 when female is checked, else 1.
			return ((FyApplication) mApplication).getApi().addCustomer(null, et_name.getText().toString().trim(),
					et_phone.getText().toString().trim(),
					house == null ? null : house.getPid(), cb_focus.isChecked() ? 1 : 0,
					et_remark.getText().toString(), null, null, null, rb_female.isChecked() ? 2 : 1);
		}
	}
}
