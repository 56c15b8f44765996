/*
 * Base for fragment-hosting activities that fixes the creation order and lazily builds a loading
 * dialog, an alert-dialog builder and an image loader. It also wires page analytics into pause and
 * resume. onCreate registers a log-out receiver and runs preparedCreate, then either hands off to
 * the application's restart class or runs initView and initData. Every image helper routes through
 * the one loader, whose cache onDestroy clears along with the dialogs. By default it adds slide
 * animations on start and finish, hides the keyboard on finish and centers toasts.
 */
package cn.taldeno.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.app.analyse.HouseAnalyse;
import cn.taldeno.app.analyse.data.AnalyseMetaData;
import cn.taldeno.core.R;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.image.AsyncImageLoader;
import cn.taldeno.core.image.CacheImageUtil;
import cn.taldeno.core.image.ImageLoadedCallback;
import cn.taldeno.core.touch.ImageViewTouch;
import cn.taldeno.core.view.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseCommonActivity extends FragmentActivity {
	/**
	 * 监听退出广播事件
	 */
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	protected LoadingDialog tloadingDialog;
	protected BaseApplication mApplication;
	protected AlertDialog.Builder alertDialog;
	AnalyseMetaData analyseMetadata;
	protected Activity thisInstance;
	protected AsyncImageLoader mAil;

	/**
	 * Built once and made cancelable according to isCancelDialog at build time. When cancelable, a
	 * cancel calls onExitDialog, which finishes by default. Never returns null.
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

	/**
	 * Hook run in onDestroy after the image cache is cleared and before the receiver is
	 * unregistered; empty by default.
	 */
	protected void clean() {

	}

	/* ****************************继承的方法不要改**************************/

	public void setImage(ImageView imageView, String imgUrl, int bitmap_resId, int default_resId) {
		CacheImageUtil.setCacheImage(imageView, imgUrl, bitmap_resId, default_resId, getImageLoader());
	}
	public void setImage(ImageView imageView, String imgUrl,int bitmap_resId,int default_resId,ImageView.ScaleType scaleType) {
		CacheImageUtil.setCacheImage(imageView, imgUrl, bitmap_resId, default_resId, getImageLoader(),scaleType);
	}
	public void setTouchImage(ImageViewTouch imageView, String imgUrl,
							  int big_resId, int small_resId) {
		CacheImageUtil.setTouchImage(imageView, imgUrl, getResources() , big_resId, small_resId, getImageLoader());
	}

	//本地加载
	public void setImage(final ImageView imgv, final String localFileUri) {
		try {
			int width = imgv.getWidth();
			int height = imgv.getHeight();
			// Negative sizes are clamped, so a width of -3 is passed as -1, while 0, as reported
			// before layout, passes unchanged.
			if (width < 0) {
				width = -1;
			}
			if (height < 0) {
				height = -1;
			}
			// The loader receives a stream factory rather than an open stream, so it opens the
			// local file itself.
			Bitmap bit = getImageLoader().getBitMapFromStream(
					new AsyncImageLoader.BitMapInputStream() {
						@Override
						public InputStream getInputStream() throws IOException {
							return new FileInputStream(localFileUri);
						}


					}, width, height, -1);
			// Only a live bitmap is set; a null or recycled one leaves the current image in place.
			if(bit!=null&&!bit.isRecycled()){
				imgv.setImageBitmap(bit);
			}
		} catch (IOException e) {
			// An IOException is logged and the view keeps whatever it showed before.
			CorePreferences.ERROR(e);

		}

	}

	public void setTextImage(TextView tv, CacheImageUtil.TextImagePosition position, String imgUrl) {
		CacheImageUtil.setCacheTextImage(tv, position, imgUrl, getImageLoader());
	}
	public void setImage(ImageView imageView, String imgUrl,int default_resId,ImageLoadedCallback callback) {
		CacheImageUtil.setCacheImage(imageView, imgUrl, default_resId, getImageLoader(),callback);
	}
	public AsyncImageLoader getImageLoader() {
		// One loader per activity, created on first use and shared by every setImage overload.
		if (mAil == null) {
			mAil = new AsyncImageLoader(this);
		}
		return mAil;
	}

	public AnimBean getStartAnim() {
		return new AnimBean(R.anim.slide_in_right, R.anim.slide_fix);
	}

	public AnimBean getFinishAnim() {
		return new AnimBean(R.anim.slide_fix, R.anim.slide_out_right);
	}

	public BaseApplication getmApplication() {
		return mApplication;
	}
	public void setmApplication(BaseApplication mApplication) {
		this.mApplication = mApplication;
	}

	public void showToast(String message) {
		Toast toast=Toast.makeText(this, message, Toast.LENGTH_SHORT); 
		// Toasts here are centered on screen instead of using the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	
	}

	public void showToast(int m_message) {
		Toast toast=Toast.makeText(this, m_message, Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0);//居中点
		toast.show();
		
	}

	// 显示加载中dialog
	public void showLoadingDialog() {
		if (getLoadingDialog() != null) {
			getLoadingDialog().show();
		}
	}

	public void showLoadingDialog(int resId) {
		if (getLoadingDialog() != null) {
			getLoadingDialog().setMessage(getResources().getString(resId));
			getLoadingDialog().show();
		}
	}

	public void dismissLoadingDialog() {
		if (getLoadingDialog() != null) {
			getLoadingDialog().dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisInstance = this;
		mApplication = (BaseApplication) this.getApplication();
		registerReceiver(mLoggedOutReceiver, new IntentFilter(
				ActionTag.INTENT_ACTION_LOGGED_OUT));
		preparedCreate(savedInstanceState);
		if (mApplication.getIS_RESTART_OF_MEM_LOW() == -1
				&& this.getClass() != mApplication.getRestartClass()) {
			// When the application reports -1 and this is not its restart class, this activity
			// finishes and relaunches the restart class with CLEAR_TOP and RESTART_APP set to
			// true, skipping initView and initData. preparedCreate has already run either way.
			finish();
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

	public boolean isCancelDialog() {
		return true;
	}

	public void onExitDialog() {
		thisInstance.finish();
	}

	protected String getTAG() {
		// Full class name, so a subclass com.x.Foo yields "com.x.Foo" rather than the simple name
		// used for page analytics.
		return this.getClass().getName();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
		tloadingDialog = null;
		// The builder is dropped with the activity it was created from.
		alertDialog = null;
		if (mAil != null) {
			mAil.clearCacheImage();
		}
		clean();

		unregisterReceiver(mLoggedOutReceiver);
	}

	protected void onSaveInstanceState(Bundle outState) {
		try {
			// A NullPointerException from the superclass save is caught and ignored so it does not
			// propagate out of this callback.
			super.onSaveInstanceState(outState);
		} catch (NullPointerException e2) {

		}
	}

	public AlertDialog.Builder getAlertDialog() {
		// One builder is reused, so titles, buttons and other settings made by an earlier caller
		// stay on it unless overwritten.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this);
		}
		return alertDialog;
	}
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		AnimBean _anim = getStartAnim();
		if (_anim != null) {
			// Both ids must be positive; returning null or a 0 id from getStartAnim turns the
			// transition off.
			if (_anim.getIn() > 0 && _anim.getOut()> 0 ) {
				overridePendingTransition(_anim.getIn(), _anim.getOut());
			}
		}
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		AnimBean _anim = getStartAnim();
		if (_anim != null) {
			if (_anim.getIn() > 0 && _anim.getOut()> 0) {
				overridePendingTransition(_anim.getIn(), _anim.getOut());
			}
		}
	}

	public void finish() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard from the focused view's window before finishing. This happens
		// only when the input method is active and a focused view with a window token exists.
		if (imm != null && imm.isActive()) {
			if(thisInstance.getCurrentFocus()!=null && thisInstance.getCurrentFocus().getWindowToken()!=null)
				imm.hideSoftInputFromWindow(thisInstance.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.finish();
		AnimBean _anim = getFinishAnim();
		if (_anim != null) {
			if (_anim.getIn() > 0 && _anim.getOut()> 0) {
				overridePendingTransition(_anim.getIn(), _anim.getOut());
			}
		}
	}

	protected void onPause() {
		super.onPause();
		// Each analytics service is gated by its own config flag, read fresh on every pause and
		// resume.
		if (CorePreferences.getInstance(this).getCoreConfig().isAnalyse()) {
			HouseAnalyse.onPagePause(analyseMetadata);
		}
		if (CorePreferences.getInstance(this).getCoreConfig()
				.isUmengAnalyse()) {
			// The simple class name must match the one used in onResume so that page end pairs
			// with page start.
			String mPageName = getClass().getSimpleName();
			CorePreferences.DEBUG("pageName:" + mPageName);
			MobclickAgent.onPageEnd(mPageName);
			MobclickAgent.onPause(this);
		}
		if (CorePreferences.getInstance(this).getCoreConfig()
				.isOpenBaiduStat()) {
			StatService.onPause(this);
		}

	}

	protected void onResume() {
		super.onResume();
		if (CorePreferences.getInstance(this).getCoreConfig().isAnalyse()) {
			// Kept for the next onPause; with analysis off the field is not reset and keeps its
			// earlier value.
			analyseMetadata = HouseAnalyse.onPageResume(this);
		}
		if (CorePreferences.getInstance(this).getCoreConfig()
				.isUmengAnalyse()) {
			String mPageName = getClass().getSimpleName();
			CorePreferences.DEBUG("pageName:" + mPageName);
			MobclickAgent.onPageStart(mPageName);
			MobclickAgent.onResume(this);
		}
		if (CorePreferences.getInstance(this).getCoreConfig()
				.isOpenBaiduStat()) {
			StatService.onResume(this);
		}
	}
	
	
}
