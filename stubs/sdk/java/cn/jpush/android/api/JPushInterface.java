/*
 * Stand-in for the JPush Android SDK (not served by any registry): only the members the app calls.
 * There is no JPush service here; the registration id is this installation's own id, kept in the
 * app's preferences from the first time it is asked for, so the login request carries a stable value.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static void setDebugMode(boolean debugMode) {
	}

	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
