/*
 * Reads the running app's version name from its own package info in the PackageManager.
 */
package cn.taldeno.core.util;

import android.content.Context;

import cn.taldeno.core.constant.CorePreferences;

public class PackageUtil {

	/** 当前应用的版本名(versionName)，取不到时为空串 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			return "";
		}
	}
}
