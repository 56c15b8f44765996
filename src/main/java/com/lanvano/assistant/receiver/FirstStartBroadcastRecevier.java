/*
 * On boot, reads every stored alarm from the alarm database and registers with AlarmManager each
 * one whose time is still ahead, so those alarms are scheduled again after a restart. Each
 * registration fires a broadcast that carries the alarm's id.
 */
package com.lanvano.assistant.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.taldeno.core.util.TimeUtil;

import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.AlarmModel;
import com.lanvano.assistant.ui.alarm.AlarmDBService;

import java.util.List;

public class FirstStartBroadcastRecevier extends BroadcastReceiver {

	private SharedPreferences sharedPref;
	private AlarmManager am;

	@Override
	public void onReceive(Context context, Intent intent) {
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		FyApplication mApplication = (FyApplication) context.getApplicationContext();
		// Only the boot-completed action reaches the re-registration; any other action ends with
		// nothing scheduled.
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){

			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			List<AlarmModel> list = AlarmDBService.getDBService(context).getAlarms(null, null);
			for (AlarmModel model:list) {
				if(model.getAddtime() > TimeUtil.getCurrentTime()){
					addSystemAlarm(context,model);
				}
			}
		}

	}

	private void addSystemAlarm(Context context,AlarmModel model){
		Intent intent = new Intent("com.fangya.alarm.sell");
		intent.putExtra("id", model.getId());
		// The alarm id is the request code, so each alarm gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the id extra of an existing one instead of creating a
		// second.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, model.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// getAddtime is in seconds; 1000L turns it into milliseconds in long arithmetic, e.g.
		// 1,000 s becomes 1,000,000 ms.
		am.set(AlarmManager.RTC_WAKEUP, model.getAddtime() * 1000L, pendingIntent);
	}

}
