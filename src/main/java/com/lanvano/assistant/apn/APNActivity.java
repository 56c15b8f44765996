/*
 * Routes a tapped push notification to a screen and then closes itself. initData reads the
 * NotificationData extra, parses its URI as a JSON object and picks the target activity from the
 * "t" field, passing the "o" field along. Only link and project have their own screens; any other
 * type opens MenuActivity.
 */
package com.lanvano.assistant.apn;

import android.content.Intent;
import android.os.Bundle;

import cn.taldeno.apn.client.dto.NotificationData;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.ActivityUtil;

import com.lanvano.assistant.MenuActivity;
import com.lanvano.assistant.ui.house.HouseDetailActvity;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import org.json.JSONObject;

/**
 * 通知中心发出的action，由此跳转到对应的页面
 * */
public class APNActivity extends BaseCommonActivity {
	public final static String TYPE_LINK = "link";
	public final static String TYPE_PROJECT = "project";
	/**
	 * Key holding the notification type; the key in APN_OBJECT holds the payload, which is a URL
	 * for a link and an id for a project.
	 */
	public final static String APN_TYPE = "t";
	public final static String APN_OBJECT = "o";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		NotificationData notificationData = (NotificationData) getIntent().getSerializableExtra("NOTIFICATION_DATA");
		try {
			JSONObject json = new JSONObject(notificationData.getUri());
			String type, content;
			type = json.getString(APN_TYPE);
			content = json.getString(APN_OBJECT);
			// Types match ignoring case, so {"t":"Project","o":"42"} opens HouseDetailActvity with
			// extra "id" set to "42".
			if (TYPE_LINK.equalsIgnoreCase(type)) {
				Intent intent = new Intent(this, CommonWebActivity.class);
				intent.putExtra(CommonWebActivity.INTENT_URL, content);
				startActivity(intent);
			} else if (TYPE_PROJECT.equalsIgnoreCase(type)) {
				Intent intent = new Intent(this, HouseDetailActvity.class);
				intent.putExtra("id", content);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, MenuActivity.class));
			}
		} catch (Exception e) {
			// A missing extra, malformed JSON or a missing key ends up here. MenuActivity is
			// started only when ActivityUtil.isAppOnForeground returns false for it.
			CorePreferences.ERROR(e);
			if (!ActivityUtil.isAppOnForeground(this, MenuActivity.class.getName())) {
				startActivity(new Intent(this, MenuActivity.class));
			}
		} finally {
			// Runs on every path, so this activity finishes whether it dispatched or failed.
			finish();
		}
	}
}
