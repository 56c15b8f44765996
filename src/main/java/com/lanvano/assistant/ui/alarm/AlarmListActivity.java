/*
 * Shows the logged-in user's alarms from AlarmDBService and reloads whenever
 * ACTION_ALARM_LIST_REFRESH is broadcast. Each load first marks due alarms read, then lists all
 * alarms and broadcasts ACTION_MENU_MESSAGE_COUNT_REFRESH so unread counts elsewhere can be
 * recounted.
 */
package com.lanvano.assistant.ui.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.ui.alarm.adapter.AlarmListAdapter;

/**
 * The user's visit alarms, newest first. Showing them marks the due ones read.
 */
public class AlarmListActivity extends BaseCommonActivity {

	private AlarmListAdapter adapter;
	private View nodataView;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alarm_list);
		// Registered here and unregistered in onDestroy, so a refresh can arrive any time the
		// activity exists, even while it is in the background.
		registerReceiver(receiver, new IntentFilter(ActionCode.ACTION_ALARM_LIST_REFRESH));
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
		nodataView = findViewById(R.id.tv_nodata);
		adapter = new AlarmListAdapter(this);
		((ListView) findViewById(R.id.alarm_list)).setAdapter(adapter);
	}

	@Override
	protected void initData() {
		refreshData();
	}

	private void refreshData() {
		FyApplication mApp = (FyApplication) mApplication;
		// Cleared first so that without a logged-in user the list ends empty and the no-data view
		// shows.
		adapter.clear();
		if (mApp.getUser_2() != null) {
			String uid = mApp.getUser_2().getUserId().toString();
			AlarmDBService db = AlarmDBService.getDBService(this);
			// Marking before reading makes the listed due alarms carry status 2 already.
			db.setAlarmsRead(uid);
			adapter.addAll(db.getAlarms(uid, null));
			// Sent after the update, so receivers counting unread alarms find no due set alarms
			// left for this user.
			sendBroadcast(new Intent(ActionCode.ACTION_MENU_MESSAGE_COUNT_REFRESH));
		}
		adapter.notifyDataSetChanged();
		nodataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
