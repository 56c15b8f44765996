/*
 * Singleton holding the framework CoreConfig, built once from the core_* resources, plus static SD
 * card paths and log helpers. The path helpers read that singleton, so getInstance must have run
 * before any of them is called.
 */
package cn.taldeno.core.constant;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import cn.taldeno.core.R;
import cn.taldeno.core.bean.CoreConfig;

import java.io.File;

/**
 * Holds the framework settings (CoreConfig, read from the core_* resources), the SD card paths
 * under the app tag and the framework's logging.
 */
public class CorePreferences {
	private static final String TAG = "CorePreferences";
	/** 每页条数 */
	public static int avgpage = 10;

	/**
	 * Created on the first getInstance call; later calls return it and ignore their context.
	 */
	private static CorePreferences instance;
	private CoreConfig coreConfig;

	private CorePreferences(Context context) {
		Resources res = context.getResources();
		coreConfig = new CoreConfig();
		coreConfig.setAppName(res.getString(R.string.app_name));
		coreConfig.setAppTag(res.getString(R.string.core_app_tag));
		coreConfig.setDebug(res.getBoolean(R.bool.core_debug));
		coreConfig.setAnalyse(res.getBoolean(R.bool.core_analyse));
		// 统计接口在应用后台上
		coreConfig.setAnalyseUrl(System.getProperty("assistant.base", "http://203.0.113.10")
				+ res.getString(R.string.core_analyse_path));
		coreConfig.setAnalyseChannel(res.getString(R.string.core_analyse_channel));
		coreConfig.setUmengAnalyse(res.getBoolean(R.bool.core_umeng_analyse));
		coreConfig.setOpenBaiduStat(res.getBoolean(R.bool.core_baidu_stat));
	}

	public static synchronized CorePreferences getInstance(Context context) {
		if (instance == null) {
			instance = new CorePreferences(context);
		}
		return instance;
	}

	public CoreConfig getCoreConfig() {
		return coreConfig;
	}

	/** SD卡上的应用目录 */
	public static String getAppSDPath() {
		// For example, app tag "demo" gives the directory demo directly under external storage;
		// this method does not create it.
		return new File(Environment.getExternalStorageDirectory(), instance.coreConfig.getAppTag()).getPath();
	}

	/** SD卡上应用目录下的子目录，不存在时创建 */
	public static String getAppSDPathWithSubDir(String subDir) {
		File dir = new File(getAppSDPath(), subDir);
		// mkdirs also creates the app directory itself when it is absent.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	public static String getAppTmpSDPath() {
		return getAppSDPathWithSubDir("tmp");
	}

	public static String getAppDownloadSDPath() {
		return getAppSDPathWithSubDir("download");
	}

	public static String getAppImageSDPath() {
		return getAppSDPathWithSubDir("image");
	}

	public static void DEBUG(String msg) {
		// Before getInstance has run, debug messages are always logged; afterwards they are logged
		// only when core_debug is true.
		if (instance == null || instance.coreConfig.isDebug()) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void ERROR(String msg) {
		// Errors are logged regardless of the debug flag, and String.valueOf turns a null message
		// into "null".
		Log.e(TAG, String.valueOf(msg));
	}

	public static void ERROR(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void ERROR(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}
}
