/*
 * Static lookups against the Android package manager: reading this app's own version code and name
 * into a VersionInfo, and testing whether a package name appears among the installed packages.
 */
package cn.taldeno.core.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.taldeno.core.bean.VersionInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.FileUtil;

import java.util.List;

public class PackageHelper {

	private ProgressDialog mProgress = null;
	private Context mContext = null;

	public PackageHelper(Context context) {
		mContext = context;
	}

	public static VersionInfo getCurrentVersion(Context context) {
		VersionInfo version = null;
		try {
			// Flags 0 asks for basic package data only; if the app's own package cannot be found,
			// the caught NameNotFoundException makes the method return null, never a partly filled
			// VersionInfo.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = new VersionInfo();
			version.versionCode = info.versionCode;
			version.versionName = info.versionName;
			CorePreferences.DEBUG("\ufffd\ufffd\u01f0\ufffd\u6c7e\ufffd\ufffd" + version.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = null;
		}
		return version;
	}

	/**
	 * @param context
	 */
	public static void installApk(Context context, String localFilepath) {
		FileUtil.isExistFile(localFilepath);
	}

	public static boolean isInstalledApp(Context context, String packageName) {
		boolean installed = false;
		PackageManager pckManager = context.getPackageManager();
		// Scans every installed package and stops at the first exact name match; a package whose
		// versionName is null is skipped, so it reports as not installed even when its name
		// matches.
		List<PackageInfo> packageInfo = pckManager.getInstalledPackages(0);
		for (int j = 0; j < packageInfo.size(); j++) {
			PackageInfo pInfo = packageInfo.get(j);
			if (pInfo.versionName == null)
				continue;
			if (pInfo.packageName.equals(packageName)) {
				installed = true;
				break;
			}
		}

		return installed;
	}

}
