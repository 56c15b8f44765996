/*
 * Checks whether a newer build of the app is offered and drives the dialogs that follow. A check
 * goes through needUpdate, which calls getVerInfo to fill currVersion from the package manager and
 * newVersion from the application's API object, then compares their version codes. The dialogs
 * read those same fields, so needUpdate must run before showUpdateDialog or notNewVersionShow.
 * Each dialog field holds at most one dialog and is reset to null on dismiss, so the next call
 * builds a fresh one.
 */
package cn.taldeno.core.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.taldeno.core.R;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.bean.VersionInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.HttpAPIAdapter;
import cn.taldeno.core.util.DeviceUtil;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.view.LoadingDialog;

public class VersionUpgradeHelper {

	protected LoadingDialog tloadingDialog;

	private static boolean isCannel;

	private static VersionUpgradeHelper VersionUpgradeHelper = null;

	private VersionInfo newVersion;

	private VersionInfo currVersion;

	private AlertDialog alertDialog;

	private AlertDialog alertUpdateDialog;
	private ProgressDialog progressDialog;

	public Context context = null;

	private BaseApplication<HttpAPIAdapter> mApplication;

	public interface VersionUpgradeListener {
		public void onPreGetVersion();
		public void onGetedVersion();
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public VersionUpgradeHelper(Context context) {
		this.context = context;
		// The application context must be a BaseApplication, or this cast throws
		// ClassCastException; its API object supplies the server version.
		mApplication = (BaseApplication<HttpAPIAdapter>) context.getApplicationContext();
	}

	private void initData() {
		isCannel = false;

	}

	/**
	 * 获取服务端 版本apk
	 * 
	 * @return
	 */
	private VersionInfo getServerVerCode() {

		try {
			// Any exception from the API call is logged and turned into null, which callers treat
			// as a failed lookup.
			return mApplication.getApi().getAppNewVersion();

		} catch (Exception e) {
			CorePreferences.ERROR(e.getMessage());
			return null;
		}

	}

	/**
	 * 自动检测服务端的版本，进行更新升级
	 */
	public void checkAndUpdateByAuto() {

		// The automatic check stays silent when offline, on a failed lookup, or when no update is
		// needed; only an available update shows anything.
		if (DeviceUtil.isNetConnect(context)) {
			// 获得升级信息:判断是否需要升级
			if (needUpdate()) {

				// 显示升级对话框
				showUpdateDialog();
			}

		}

	}

	/**
	 * 手动检测服务端的版本，进行更新升级
	 */
	public void checkAndUpdateByHand() {
		if (DeviceUtil.isNetConnect(context)) {
			// 获得升级信息:判断是否需要升级
			if (needUpdate()) {

				// 显示升级对话框
				showUpdateDialog();

			} else if (newVersion == null) {
				// newVersion being null here means the server lookup failed, so it is reported as
				// a network error rather than as being up to date.
				Toast.makeText(context, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else {
				notNewVersionShow();
			}
		} else {
			Toast.makeText(context, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 手动检测服务端的版本，进行更新升级
	 */
	public void checkAndUpdateByHand(VersionUpgradeListener listener) {
		if (DeviceUtil.isNetConnect(context)) {
			// The listener brackets the lookup: onPreGetVersion before it and onGetedVersion after
			// it whatever the result, both before any dialog or toast; when offline neither is
			// called.
			listener.onPreGetVersion();
			// 获得升级信息:判断是否需要升级
			boolean needup=needUpdate();
			listener.onGetedVersion();
			if (needup) {

				// 显示升级对话框
				showUpdateDialog();

			} else if (newVersion == null) {
				Toast.makeText(context, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else {
				notNewVersionShow();
			}
		} else {
			Toast.makeText(context, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取当前客户端版本信息
	 * 
	 * @return
	 */
	public VersionInfo getCurrentVersion() {
		VersionInfo version = null;
		try {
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
	 * 获取服务器版本信息
	 * 
	 * @return the newVersion
	 */
	public VersionInfo getNewVersion() {
		// Holds the value from the last getVerInfo call; null before any check or after a failed
		// lookup.
		return newVersion;
	}

	/**
	 * 获得升级客户端版本信息
	 */
	public void getVerInfo() {
		currVersion = getCurrentVersion();
		newVersion = getServerVerCode();
	}

	/**
	 * 判断版本是否需要更新
	 * 
	 * @return
	 */
	public boolean needUpdate() {
		getVerInfo();
		// Only a strictly larger server version code counts: server 12 over local 11 gives true,
		// while equal codes or a null newVersion give false.
		return newVersion != null
				&& newVersion.getVersionCode() > currVersion.getVersionCode();
	}

	public void notNewVersionShow() {

		// 升级服务版本号 <=本地版本号
		// 显示提示信息
		StringBuffer sb = new StringBuffer();
		// The message is the version_current label followed by the local versionName, then, on a
		// new line, the version_current_is_newset string.
		sb.append(context.getResources().getString(R.string.version_current))
				.append(currVersion.versionName);
		sb.append("\n"
				+ context.getResources().getString(
						R.string.version_current_is_newset));
		// Guarding on the field keeps repeated checks from stacking a second dialog while one is
		// still showing.
		if(alertDialog==null)
		{
			alertDialog = new AlertDialog.Builder(context)
			.setTitle(R.string.version_update_title)
			.setMessage(sb.toString()).setPositiveButton(
					R.string.dialog_button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
							alertDialog = null;
							
						}
					}).create();
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					alertDialog = null;
				}
			});
			alertDialog.show();
		}		

	}

	/**
	 * 显示更新对话框
	 */
	public void showUpdateDialog() {
		if (alertUpdateDialog == null) {

			String string_dialog_title = context.getResources().getString(
					R.string.version_update_newver, newVersion.versionName);
			final String string_dialog_downloading = context.getResources()
					.getString(R.string.version_downloading,
							newVersion.versionName);
			// The download target is the app's temporary SD directory plus the file name FileUtil
			// derives from the APK URL; this path, the title and the downloading text are fixed
			// when the dialog is built.
			final String strapkFilePath = CorePreferences.getAppTmpSDPath() + "/"
					+ FileUtil.getFileNameFromUrl(newVersion.apkFileUrl);
			// 发现新版本 ，提示用户更新
			alertUpdateDialog = new AlertDialog.Builder(context)
					.setTitle(string_dialog_title)
					.setMessage(newVersion.getVersionNote()) // 设置内容
					.setPositiveButton(R.string.version_update_immediately,// 设置确定按钮
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// 下载apk文件
									Downloadhelper downloadhelper = new Downloadhelper(
											context, true);
									// Hands Downloadhelper the downloading text, the APK URL and
									// the local target path; AlertDialog then dismisses itself,
									// which clears alertUpdateDialog through the dismiss listener.
									downloadhelper
											.downLoadFile(
													string_dialog_downloading,
													newVersion
															.getApkFileUrl(),
													strapkFilePath);

								}
							})
					.setNegativeButton(R.string.version_cancel, // 设置取消按钮
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
									alertUpdateDialog = null;
								}
							}).create();// 创建
			alertUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					alertUpdateDialog = null;
				}
			});
		}
		alertUpdateDialog.show();
	}

}
