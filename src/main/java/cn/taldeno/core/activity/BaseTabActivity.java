/*
 * A TabActivity base for the tab host screen. onCreate registers two receivers, one for logout and
 * one for tab changes, calls preparedCreate, and restarts at the entry activity when the
 * application reports a restart after memory reclaim. Unlike the list base, it has no initView or
 * initData step. The tab-change receiver is given this activity as its TabChanger, and changeTab
 * selects a tab by index. The activity also provides a shared lazy image loader, a lazily built
 * loading dialog whose cancel behaviour subclasses can override, and slide transitions. onPause
 * applies any transition that BaseMenuActivity left pending in AnimCommon.
 */
package cn.taldeno.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.R;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.action.TabChangeReceiver;
import cn.taldeno.core.action.TabChanger;
import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.anim.AnimCommon;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.image.AsyncImageLoader;
import cn.taldeno.core.image.CacheImageUtil;
import cn.taldeno.core.image.ImageLoadedCallback;
import cn.taldeno.core.touch.ImageViewTouch;
import cn.taldeno.core.view.LoadingDialog;

public abstract class BaseTabActivity extends TabActivity implements TabChanger {

	/** 加载框 */
	protected LoadingDialog tloadingDialog;
	/** 统一的context */
	protected Activity thisInstance;
	/** 异步获得图片类 */
	private AsyncImageLoader mAil;
	/** 切换tab的广播监听 */
	private TabChangeReceiver tabChangeReceiver;

	// 用于登陆注销的广播监听
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CorePreferences.DEBUG("onReceive: " + intent);
			finish();
		}
	};
	protected BaseApplication mApplication;
	protected AlertDialog.Builder alertDialog;

	protected abstract void preparedCreate(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisInstance = this;

		mApplication = (BaseApplication) getApplication();
		// 注册广播监听
		registerReceiver(mLoggedOutReceiver, new IntentFilter(ActionTag.INTENT_ACTION_LOGGED_OUT));
		// Registered at most once per instance; onDestroy unregisters it only if it was created.
		if (tabChangeReceiver == null) {
			tabChangeReceiver = new TabChangeReceiver(this);
			registerReceiver(tabChangeReceiver, new IntentFilter(ActionTag.INTENT_ACTION_CHANGE_TAB));
		}

		preparedCreate(savedInstanceState);

		// preparedCreate has already run when this check happens, so its setup takes effect even
		// on the restart path.
		if ((mApplication.getIS_RESTART_OF_MEM_LOW() == -1) && this.getClass() != mApplication.getRestartClass()) {
			// 应用被系统回收后，重新启动入口Activity
			this.finish();
			Intent intentTemp = new Intent(this.getApplicationContext(), mApplication.getRestartClass());
			intentTemp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentTemp.putExtra("RESTART_APP", true);
			this.startActivity(intentTemp);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);
		if (tabChangeReceiver != null) {
			unregisterReceiver(tabChangeReceiver);
		}
	}

	public AsyncImageLoader getImageLoader() {
		// Created once, bound to this activity, and shared by every image helper below.
		if (mAil == null) {
			mAil = new AsyncImageLoader(this);
		}
		return mAil;
	}

	/**
	 * 设置Image
	 */
	public void setTouchImage(ImageViewTouch iv, String uri, int defaultResId, int errorResId) {
		CacheImageUtil.setTouchImage(iv, uri, getResources(), defaultResId, errorResId, getImageLoader());
	}

	/**
	 * 设置Image
	 */
	public void setImage(ImageView iv, String uri, int defaultResId, int errorResId) {
		CacheImageUtil.setCacheImage(iv, uri, defaultResId, errorResId, getImageLoader());
	}

	/**
	 * 设置旁边是图片
	 */
	public void setTextImage(TextView tv, CacheImageUtil.TextImagePosition tip, String uri) {
		CacheImageUtil.setCacheTextImage(tv, tip, uri, getImageLoader());
	}

	/**
	 * 设置Imge
	 */
	public void setImage(ImageView iv, String uri, int defaultResId, ImageLoadedCallback ilc) {
		CacheImageUtil.setCacheImage(iv, uri, defaultResId, getImageLoader(), ilc);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		AnimBean anim = getStartAnim();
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
		if ((anim != null) && (anim.getIn() > 0) && (anim.getOut() > 0)) {
			overridePendingTransition(anim.getIn(), anim.getOut());
		}
	}

	public AnimBean getStartAnim() {
		return new AnimBean(cn.taldeno.core.R.anim.slide_in_right, cn.taldeno.core.R.anim.slide_fix);
	}

	public AnimBean getFinishAnim() {
		return new AnimBean(cn.taldeno.core.R.anim.slide_fix, cn.taldeno.core.R.anim.slide_out_right);
	}

	public AlertDialog.Builder getAlertDialog() {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this);
		}
		return alertDialog;
	}

	private LoadingDialog getLoadingDialog() {
		if (tloadingDialog == null) {
			tloadingDialog = new LoadingDialog(this, R.style.dialog, R.string.loading);
			// isCancelDialog is read only when the dialog is first built, so changing its result
			// later does not affect the existing dialog.
			tloadingDialog.setCancelable(isCancelDialog());
			if (isCancelDialog()) {
				tloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onExitDialog();
					}

				});
			}
		}
		return tloadingDialog;
	}

	/**
	 * 加载框是否可以取消
	 */
	public boolean isCancelDialog() {
		// Override to return false to make the dialog ignore back presses; in that case no cancel
		// listener is attached.
		return true;
	}

	/**
	 * 取消加载框时结束当前Activity
	 */
	public void onExitDialog() {
		// The default cancel action closes the whole tab screen.
		thisInstance.finish();
	}

	/**
	 * 显示加载框
	 */
	public void showLoadingDialog() {
		if (getLoadingDialog() != null) {
			getLoadingDialog().show();
		}
	}

	/**
	 * 显示加载框
	 */
	public void showLoadingDialog(int msgStr) {
		if (getLoadingDialog() != null) {
			// msgStr is a string resource id, resolved to text here.
			getLoadingDialog().setMessage(getResources().getString(msgStr));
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

	@Override
	protected void onPause() {
		// Applied only when both ids are nonzero, then cleared so the same pending transition is
		// not applied again on a later pause.
		if ((AnimCommon.in != 0) && (AnimCommon.out != 0)) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}

	/**
	 * 显示Toast
	 */
	public void showToast(final int txt) {
		// Uses the default toast position, unlike the centred toasts in BaseCommonFragment.
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示Toast
	 */
	public void showToast(final String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void changeTab(int position) {
		// The position counts tabs in the order addTab added them; TabHost ignores indices outside
		// that range.
		getTabHost().setCurrentTab(position);
	}

	/**
	 * 添加tab
	 * 
	 * @param labelId
	 *            tab的标识
	 * @param idev
	 *            tab的指示View
	 * @param intent
	 *            tab要去的activity
	 */
	public void addTab(String labelId, View idev, Intent intent) {
		// Each call appends one tab, so the order of calls fixes the indices that changeTab uses;
		// the intent's activity is launched as that tab's content.
		TabHost.TabSpec spec = getTabHost().newTabSpec(labelId);
		spec.setContent(intent);
		spec.setIndicator(idev);
		getTabHost().addTab(spec);
	}

}
