// Stand-in for Baidu mobile statistics (mobstat): analytics, nothing is recorded or sent. Not the vendor's code.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
