/*
 * Loads one customer from the API in GetCustomerDetailTask and shows the contact fields and houses
 * list, reloading on every ACTION_CUSTOMER_DETAIL_REFRESH broadcast. A certificate upload runs in
 * three steps: uploadDateList remembers the house and opens an image chooser, onActivityResult
 * copies the picked image into a cache file, and UploadCertifyTask sends it. A successful upload
 * broadcasts the refresh this screen itself listens to, so the list reloads.
 */
package com.lanvano.assistant.ui.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.util.store.IOUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.alibaba.fastjson.JSON;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.model.Client;
import com.lanvano.assistant.model.ClientResultInfo;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.custom.adapter.CustomIntentionHouseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One customer (extra "client_id"): contact, remark and the houses reported for them with their
 * progress and operation log; certificates are uploaded per house.
 */
public class CustomerDetailActivity extends BaseCommonActivity {

	public static final String INTENT_CLIENT_ID = "client_id";
	/**
	 * Request code matched in onActivityResult to recognise the chooser's answer.
	 */
	private static final int REQUEST_PIC = 1;

	private String clientId;
	/**
	 * Holds the house between uploadDateList and onActivityResult, since the chooser result
	 * carries only the picked image.
	 */
	private String uploadHid;
	private TextView tv_name, tv_phone, tv_desc;
	private CustomIntentionHouseAdapter adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast, including the one this screen's own upload sends, starts a fresh
			// load.
			new GetCustomerDetailTask().execute();
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_customer_detail);
		clientId = getIntent().getStringExtra(INTENT_CLIENT_ID);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, new IntentFilter(ActionCode.ACTION_CUSTOMER_DETAIL_REFRESH));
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
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		adapter = new CustomIntentionHouseAdapter(this);
		((ListView) findViewById(R.id.house_list)).setAdapter(adapter);
	}

	@Override
	protected void initData() {
		new GetCustomerDetailTask().execute();
	}

	/**
	 * Picks a picture and uploads it as the certificate of this customer at house hid.
	 */
	public void uploadDateList(String hid) {
		uploadHid = hid;
		startActivityForResult(IntentUtil.getImageChooserIntent(getString(R.string.text_select_certify)), REQUEST_PIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser or a result without a Uri is ignored, and nothing is uploaded.
		if (requestCode == REQUEST_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				// The same cache file name is reused, so each pick overwrites the last copy.
				File file = new File(getCacheDir(), "certify.jpg");
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = null;
				try {
					out = new FileOutputStream(file);
					IOUtil.copy(in, out);
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}
				// The task starts only after the copy finishes, with the hid stored before the
				// chooser opened.
				new UploadCertifyTask(file, uploadHid).execute();
			} catch (IOException e) {
				// Any read or write failure is logged and reported, and no upload starts.
				CorePreferences.ERROR(e);
				showToast(R.string.text_read_picture_error);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class GetCustomerDetailTask extends FYAsyncTask<ClientResultInfo> {

		public GetCustomerDetailTask() {
			super(CustomerDetailActivity.this, R.string.loading);
		}

		@Override
		public void onAfterDoInBackgroup(ClientResultInfo result) {
			if (result == null) {
				// A non-1 result shows the server message and keeps whatever is already displayed.
				ActivityUtil.showToast(context, R.string.text_http_request_error);
			} else if (result.getResult() != 1) {
				ActivityUtil.showToast(context, result.getMsg());
			} else {
				// data is a JSON string parsed into Client; the adapter gets the customer before
				// its houses are added.
				Client client = JSON.parseObject(result.getData(), Client.class);
				tv_name.setText(client.getC_name());
				tv_phone.setText(client.getC_phone());
				tv_desc.setText(client.getC_desc());
				adapter.setCustomer(client);
				adapter.clear();
				// A customer without houses leaves the list empty.
				if (client.getC_houses() != null) {
					adapter.addAll(client.getC_houses());
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public ClientResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi().getCustomerDetail(clientId);
		}
	}

	class UploadCertifyTask extends FYAsyncTask<CommonResultInfo> {
		private File file;
		private String hid;

		public UploadCertifyTask(File file, String hid) {
			super(CustomerDetailActivity.this, R.string.text_loading_upload);
			this.file = file;
			this.hid = hid;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result == null) {
				ActivityUtil.showToast(context, R.string.text_http_request_error);
				return;
			}
			// Only result 1 triggers the reload; the server message is shown either way.
			if (result.getResult() == 1) {
				sendBroadcast(new Intent(ActionCode.ACTION_CUSTOMER_DETAIL_REFRESH));
			}
			ActivityUtil.showToast(context, result.getMsg());
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Sends the copied file with this screen's customer id and the house chosen for the
			// upload.
			return ((FyApplication) mApplication).getApi().uploadDateList(file, clientId, hid);
		}
	}
}
