/*
 * A ListActivity base that wires each list screen into app-wide behaviour. onCreate registers a
 * logged-out receiver and calls preparedCreate. It then either restarts at the application's entry
 * activity, when the application reports a restart after memory reclaim, or runs initView followed
 * by initData. onDestroy unregisters the receiver and calls clean. Activity starts and finish
 * apply slide transitions taken from the overridable getStartAnim and getFinishAnim, and
 * onResume/onPause report page statistics when the core config enables them.
 */
package cn.taldeno.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.taldeno.app.analyse.HouseAnalyse;
import cn.taldeno.app.analyse.data.AnalyseMetaData;
import cn.taldeno.core.R;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.view.LoadingDialog;

import com.baidu.mobstat.StatService;

/**
 * 基础的列表类
 */
public abstract class BaseListActivity extends ListActivity {

	protected LoadingDialog loadingDialog;
	protected Activity thisInstance;

	protected BaseApplication mApplication;

	protected abstract void clean();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void preparedCreate(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so that the loading dialog's cancel listener can finish this activity.
		thisInstance = this;

		mApplication = (BaseApplication) getApplication();
		// 注册广播监听
		registerReceiver(mLoggedOutReceiver, new IntentFilter(ActionTag.INTENT_ACTION_LOGGED_OUT));

		// The receiver is already registered by this point, and onDestroy unregisters it even when
		// the restart branch finishes the activity, so registration and unregistration stay
		// paired.
		preparedCreate(savedInstanceState);

		// The entry class itself is exempt, so it never restarts itself in a loop. In the restart
		// branch initView and initData are skipped, so clean() must not assume they ran.
		if ((mApplication.getIS_RESTART_OF_MEM_LOW() == -1) && this.getClass() != mApplication.getRestartClass()) {
			// 应用被系统回收后，重新启动入口Activity
			this.finish();
			Intent intentTemp = new Intent(getApplicationContext(), mApplication.getRestartClass());
			intentTemp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Marks the relaunch so the entry activity can tell it apart from a normal start.
			intentTemp.putExtra("RESTART_APP", true);
			this.startActivity(intentTemp);
		} else {
			initView();
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);

		// 清除数据
		clean();
	}

	// 用于登陆注销的广播监听
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CorePreferences.DEBUG("onReceive: " + intent);
			// Any logged-out broadcast closes this screen.
			finish();
		}
	};

	/**
	 * 显示提示框
	 */
	protected AlertDialog.Builder alertDialog;

	public AlertDialog.Builder getAlertDialog() {
		// The same builder is reused on every call, so settings made for one dialog carry over
		// into the next.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this);
		}
		return alertDialog;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		AnimBean anim = getStartAnim();
		// A transition is applied only when both resource ids are positive; returning null or a 0
		// id from getStartAnim keeps the system default animation.
		if ((anim != null) && (anim.getIn() > 0) && (anim.getOut() > 0)) {
			overridePendingTransition(anim.getIn(), anim.getOut());
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		AnimBean anim = getStartAnim();
		if ((anim != null) && (anim.getIn() > 0) && (anim.getOut() > 0)) {
			overridePendingTransition(anim.getIn(), anim.getOut());
		}
	}

	@Override
	public void finish() {
		super.finish();
		AnimBean anim = getFinishAnim();
		// overridePendingTransition must follow finish or startActivity directly to affect that
		// transition.
		if ((anim != null) && (anim.getIn() > 0) && (anim.getOut() > 0)) {
			overridePendingTransition(anim.getIn(), anim.getOut());
		}
	}

	/**
	 * Override to change the slide animation, or return null to use the system default.
	 */
	public AnimBean getStartAnim() {
		return new AnimBean(cn.taldeno.core.R.anim.slide_in_right, cn.taldeno.core.R.anim.slide_fix);
	}

	public AnimBean getFinishAnim() {
		return new AnimBean(cn.taldeno.core.R.anim.slide_fix, cn.taldeno.core.R.anim.slide_out_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (CorePreferences.getInstance(this).getCoreConfig().isAnalyse()) {
			// 页面数据统计
			HouseAnalyse.onPagePause(analyseMetadata);
		}
		if (CorePreferences.getInstance(this).getCoreConfig().isOpenBaiduStat()) {
			StatService.onPause(this); // 百度数据收集
		}
	}

	/**
	 * Set in each onResume when analysis is enabled and passed back in onPause; it stays null
	 * while analysis is off.
	 */
	AnalyseMetaData analyseMetadata;

	@Override
	protected void onResume() {
		super.onResume();
		if (CorePreferences.getInstance(this).getCoreConfig().isAnalyse()) {
			// 页面数据统计
			analyseMetadata = HouseAnalyse.onPageResume(this);
		}
		if (CorePreferences.getInstance(this).getCoreConfig().isOpenBaiduStat()) {
			StatService.onResume(this); // 百度数据收集
		}
	}

	private LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.dialog, R.string.loading);
			// Back cannot dismiss this dialog, so the cancel listener fires only if cancel() is
			// called on it explicitly.
			loadingDialog.setCancelable(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					thisInstance.finish();
				}

			});
		}
		return loadingDialog;
	}

	/**
	 * 显示加载框
	 */
	public void showLoadingDialog() {
		// getLoadingDialog builds the dialog on first use, so the first show call also creates it.
		if (getLoadingDialog() != null) {
			getLoadingDialog().show();
		}
	}

	/**
	 * 关闭加载框
	 */
	public void dismissLoadingDialog() {
		if (getLoadingDialog() != null) {
			getLoadingDialog().dismiss();
		}
	}
}
