/*
 * Base for activities that host a map view: it fixes the creation order, lazily builds a loading
 * dialog and an image loader, and plays slide animations on start and finish. onCreate registers a
 * log-out receiver and runs preparedCreate. It then either relaunches the application's restart
 * class or calls initView and initData. The view from getMapView is paused, resumed and destroyed
 * along with the activity. Page-analytics metadata saved in onResume is handed back in onPause.
 */
package cn.taldeno.core.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import cn.taldeno.app.analyse.HouseAnalyse;
import cn.taldeno.app.analyse.data.AnalyseMetaData;
import cn.taldeno.core.R;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.application.BaseApplicationWithMapService;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.image.AsyncImageLoader;
import cn.taldeno.core.image.CacheImageUtil;
import cn.taldeno.core.view.LoadingDialog;

import com.baidu.mapapi.map.MapView;

public abstract class BaseBaiduMapActivity extends Activity {
	/**
	 * Any log-out broadcast finishes this activity; it is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	protected LoadingDialog tloadingDialog;
	protected BaseApplicationWithMapService mApplication;

	AnalyseMetaData analyseMetadata;
	protected Activity thisInstance;
	protected AsyncImageLoader mAil;

	/**
	 * Builds the dialog once and reuses it, reading isCancelDialog only at build time. When the
	 * dialog is cancelable, a cancel runs onExitDialog, which by default finishes the activity.
	 * The result is never null, so callers' null checks always pass.
	 */
	private LoadingDialog getLoadingDialog() {
		if (tloadingDialog == null) {
			tloadingDialog = new LoadingDialog(this, R.style.dialog,
					R.string.loading);
			tloadingDialog.setCancelable(isCancelDialog());
			if (isCancelDialog()) {
				tloadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								onExitDialog();
							}
						});
			}
		}
		return tloadingDialog;
	}

	/* ****************************子类需要重写的方法 **************************/

	/**
	 * 初始化工作，如：数据的恢复，初始化view以及事件绑定
	 */
	protected abstract void preparedCreate(Bundle savedInstanceState);

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	protected void clean() {

	}

	/**
	 * Must be non-null by onResume and onPause, which call it without a check; onDestroy tolerates
	 * null.
	 */
	public abstract MapView getMapView();

	/* ****************************继承的方法不要改**************************/

	/**
	 * 加载url，并设置给imageView
	 *
	 * @param imageView
	 * @param imgUrl
	 */
	public void setImage(ImageView imageView, String imgUrl, int bitmap_resId,
						 int default_resId) {
		CacheImageUtil.setCacheImage(imageView, imgUrl, bitmap_resId, default_resId, getImageLoader());
	}

	/**
	 * 获取图片下载器单例
	 *
	 * @return
	 */
	public AsyncImageLoader getImageLoader() {
		// Created on first use and kept until onDestroy clears its cached images.
		if (mAil == null) {
			mAil = new AsyncImageLoader(this);
		}
		return mAil;
	}

	/**
	 * 清空指定url的图片
	 *
	 * @param imgUrl
	 */
	public void invalidate(String imgUrl) {
		getImageLoader().invalidate(imgUrl);
	}

	// 活动开启时的过度动画
	public AnimBean getStartAnim() {
		return new AnimBean(R.anim.slide_in_right, R.anim.slide_fix);
	}

	// 活动结束时的过度动画
	public AnimBean getFinishAnim() {
		return new AnimBean(R.anim.slide_fix, R.anim.slide_out_right);
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int m_message) {
		Toast.makeText(this, m_message, Toast.LENGTH_SHORT).show();
	}

	// 显示加载中dialog
	public void showLoadingDialog() {
		if (getLoadingDialog() != null) {
			getLoadingDialog().show();
		}
	}

	// 显示加载中dialog
	public void showLoadingDialog(int resId) {
		if (getLoadingDialog() != null) {
			getLoadingDialog().setMessage(getResources().getString(resId));
			getLoadingDialog().show();
		}
	}

	// 结束加载中dialog
	public void dismissLoadingDialog() {
		if (getLoadingDialog() != null) {
			getLoadingDialog().dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisInstance = this;
		registerReceiver(mLoggedOutReceiver, new IntentFilter(
				ActionTag.INTENT_ACTION_LOGGED_OUT));
		mApplication = (BaseApplicationWithMapService) this.getApplication();
		// preparedCreate runs even when the restart branch follows, so it must cope with the
		// activity finishing right after.
		preparedCreate(savedInstanceState);
		// 判断应用是否需要重启
		if (mApplication.getIS_RESTART_OF_MEM_LOW() == -1
				&& this.getClass() != mApplication.getRestartClass()) {
			// When the application reports -1 and this is not its restart class, this activity
			// finishes and relaunches the restart class with CLEAR_TOP and RESTART_APP set to
			// true; initView and initData are then skipped.
			finish();
			// 通过启动activity重新加载application
			Intent intent = new Intent(getApplicationContext(),
					mApplication.getRestartClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("RESTART_APP", true);
			startActivity(intent);
		} else {
			initView();
			initData();
		}

	}

	/**
	 * 是否显示取消框的dialog
	 */
	public boolean isCancelDialog() {
		return true;
	}

	public void onExitDialog() {
		thisInstance.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
		// The field is cleared after dismissal so the dialog is not held past destruction.
		tloadingDialog = null;
		if (mAil != null) {
			mAil.clearCacheImage();
		}
		// The hook runs after the image cache is cleared and before the map view is destroyed.
		clean();

		if (getMapView() != null) {
			getMapView().onDestroy();
		}
		// Pairs with the registration at the start of onCreate, which happens on both the restart
		// path and the normal path.
		unregisterReceiver(mLoggedOutReceiver);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// 获取滑动效果内容
		AnimBean _anim = getStartAnim();
		// 空防御
		if (_anim != null) {
			// Both resource ids must be positive, so a subclass can turn the transition off by
			// returning null or a 0 id from getStartAnim.
			if (_anim.getIn() > 0 && _anim.getOut() > 0) {
				overridePendingTransition(_anim.getIn(), _anim.getOut());
			}
		}
	}

	// 支持返回值的开启另一个activity
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		AnimBean _anim = getStartAnim();
		// 空防御
		if (_anim != null) {
			if (_anim.getIn() > 0 && _anim.getOut() > 0) {
				overridePendingTransition(_anim.getIn(), _anim.getOut());
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// 获取结束动画效果
		AnimBean _anim = getFinishAnim();
		// 空防御
		if (_anim != null) {
			if (_anim.getIn() > 0 && _anim.getOut() > 0) {
				overridePendingTransition(_anim.getIn(), _anim.getOut());
			}
		}
	}

	protected void onPause() {
		// The map view is paused before the superclass and resumed after it.
		getMapView().onPause();
		super.onPause();
		if (CorePreferences.getInstance(this).getCoreConfig().isAnalyse()) {
			HouseAnalyse.onPagePause(analyseMetadata);
		}
	}

	protected void onResume() {
		super.onResume();
		getMapView().onResume();
		if (CorePreferences.getInstance(this).getCoreConfig().isAnalyse()) {
			// Stored so the next onPause can close the same page record; when analysis is off the
			// field keeps its previous value.
			analyseMetadata = HouseAnalyse.onPageResume(this);
		}
	}

}
