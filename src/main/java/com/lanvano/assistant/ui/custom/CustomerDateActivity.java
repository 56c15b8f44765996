/*
 * Books a customer's visit to a house. The pickers give a time that is converted to seconds, and
 * DateTask reports it to the server as STATUS_DATE. Only after the server accepts it does addAlarm
 * store the alarm in AlarmDBService and schedule a wake-up broadcast for that moment. Both the
 * customer and house extras must be present, since the labels and the request use them without
 * checks.
 */
package com.lanvano.assistant.ui.custom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.model.AlarmModel;
import com.lanvano.assistant.model.Client;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.alarm.AlarmDBService;

import java.util.Calendar;

/**
 * Books the visit of a customer (extra "customer") to a house (extra "house") and sets a local
 * alarm for that time.
 */
public class CustomerDateActivity extends BaseCommonActivity {

	private Client customer;
	private House house;
	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_customer_date);
		customer = (Client) getIntent().getSerializableExtra("customer");
		house = (House) getIntent().getSerializableExtra("house");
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
		((TextView) findViewById(R.id.tv_house_name)).setText(customer.getC_name() + " - " + house.getName());
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// DatePicker months are zero-based like Calendar's, so they pass straight through.
				// Calendar.getInstance() keeps the current milliseconds, which this set() does not
				// touch, and dividing by 1000 drops them. Example: 1,700,000,000,123 ms becomes
				// 1,700,000,000 s, and the alarm later fires at 1,700,000,000,000 ms.
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
				new DateTask(c.getTimeInMillis() / 1000).execute();
			}
		});
	}

	@Override
	protected void initData() {
	}

	private void addAlarm(long visittime) {
		FyApplication mApp = (FyApplication) mApplication;
		AlarmModel model = new AlarmModel();
		model.setAddtime(visittime);
		model.setCustomer_id(customer.getC_id());
		model.setCustomer_name(customer.getC_name());
		model.setMessage(getString(R.string.text_visit_alarm, house.getName()));
		// Requires a logged-in user; the alarm is tied to that user's id, which AlarmListActivity
		// later uses to list it.
		model.setUid(mApp.getUser_2().getUserId().toString());
		int id = AlarmDBService.getDBService(this).addAlarm(model);
		Intent intent = new Intent(ActionCode.ACTION_ALARM_BORADCAST);
		intent.putExtra("id", id);
		// The alarm's row id is the request code, so each alarm gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras if a matching one already exists. AlarmManager
		// takes milliseconds, hence visittime * 1000L on the next line.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, visittime * 1000L, pendingIntent);
	}

	class DateTask extends FYAsyncTask<CommonResultInfo> {
		private long visittime;

		public DateTask(long visittime) {
			super(CustomerDateActivity.this, R.string.text_loading_apply);
			this.visittime = visittime;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r == null) {
				ActivityUtil.showToast(context, R.string.text_http_request_error);
				return;
			}
			ActivityUtil.showToast(context, r.getMsg());
			// The alarm is added only on success, so a refused booking leaves no alarm behind. The
			// detail screen and customer list are then refreshed by broadcast.
			if (r.getResult() == 1) {
				addAlarm(visittime);
				sendBroadcast(new Intent(ActionCode.ACTION_CUSTOMER_REFRESH));
				sendBroadcast(new Intent(ActionCode.ACTION_CUSTOMER_DETAIL_REFRESH));
				finish();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// visittime goes to the server in seconds; the trailing 0 is passed as is.
			return ((FyApplication) mApplication).getApi().updateCustomerHouseStatus(house.getPid(),
					customer.getC_id(), com.lanvano.assistant.constant.Status.STATUS_DATE, visittime, 0);
		}
	}
}
