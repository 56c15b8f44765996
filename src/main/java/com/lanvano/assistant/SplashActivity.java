package com.lanvano.assistant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;

import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.task.GetLocationTask;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.socialize.utils.Log;

public class SplashActivity extends BaseCommonActivity {
	/**
	 * Opens the user guide on the first run, LoginActivity after it, and finishes. The isFinishing
	 * check turns any later queued message into a no-op, so the next screen starts only once.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				Intent intent = new Intent(SplashActivity.this, mApp.isFirst() ? UserGuideActivity.class : LoginActivity.class);
				mApp.setIsFirst(false);
				startActivity(intent);
				finish();
			}
		}

	};
	private ImageView logoView;
	
	private int screenH;
	
	private FyApplication mApp;
	private int lenth;
	private long loadduration=3000;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		Log.LOG=true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs on every focus gain and loss. Without auto-login each call queues another delayed message.
		// The guard in handler keeps the extra messages harmless.
		if (!mApp.canAutoLogin()) {
			handler.sendEmptyMessageDelayed(0, loadduration);
		}
	}
	@Override
	protected void initView() {
		SystemBarTintManager tintManager = new SystemBarTintManager(this);  
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_select);
		
		mApplication.setIS_RESTART_OF_MEM_LOW();
	}

	@Override
	protected void initData() {
		mApp = (FyApplication)mApplication;
		if(mApp.canAutoLogin()){
			new LoginTask(this).execute();
		}
		// The location lookup runs whether or not auto-login is attempted.
		new GetLocationTask(this, 0, null).execute();
	}

	class LoginTask extends CommonAsyncTask<String>{
		private long taskStart=0;
		public LoginTask(Context context) {
			super(context);
			// Timing starts at construction, not at execute, and is measured up to onPostExecute.
			taskStart=System.currentTimeMillis();
		}
		@Override
		public void onAfterDoInBackgroup(String result) {
			// A non-null result is stored as the user id. On null only a toast is shown, and
			// navigation still happens from onPostExecute.
			if (result!=null) {
				mApp.setUserId(result);
			}else{
				ActivityUtil.showToast(context, R.string.text_auto_login_failed);
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Keeps the splash visible for at least loadduration. A task taking 1200 ms schedules
			// the message 1800 ms later, while one taking 3500 ms sends it at once.
			long taskDuratioin=System.currentTimeMillis()-taskStart;
			if(taskDuratioin< loadduration){
				handler.sendEmptyMessageDelayed(0, loadduration-taskDuratioin);
			}else{
				handler.sendEmptyMessage(0);
			}
		}
		@Override
		public String onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			HttpApi api = (HttpApi) mApp.getApi();
			return api.login(mApp.getUsername(),
					mApp.getPassword(), JPushInterface.getRegistrationID(SplashActivity.this), true);
		}
	}
	
	private void startLoading() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, screenH/2, screenH/4);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(loadduration);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				logoView.clearAnimation();
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) logoView.getLayoutParams();
				lp.topMargin=screenH/4;
				logoView.setLayoutParams(lp);
				if(!mApp.canAutoLogin()){
					handler.sendEmptyMessage(0);
				}
			}
		});
		logoView.startAnimation(animation);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
