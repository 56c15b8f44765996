package com.lanvano.assistant.tools;

import android.content.Context;
import android.content.Intent;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.IntentUtil;

/**
 * 拨打电话
 */
public class TelUtil {

	/**
	 * 拨打电话: starts the call from context and returns its intent; from names the caller.
	 */
	public static Intent getCallIntent(String phone, Context context, String from) {
		CorePreferences.DEBUG("call " + phone + " from " + from);
		Intent intent = IntentUtil.getCallIntent(phone);
		context.startActivity(intent);
		return intent;
	}
}
