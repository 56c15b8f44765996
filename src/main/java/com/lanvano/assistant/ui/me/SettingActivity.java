/*
 * Settings screen that shows the app version, ties four check boxes to app-level and IM
 * notification preferences, and routes taps on six rows to an upgrade check, cache clearing, two
 * web pages, sharing and feedback. When data is initialised, the cache size is measured on a
 * background task and written into cacheSize. Clearing the cache runs on a plain thread after the
 * user confirms. That thread then posts CLEAR_CACHE_OK to handler, which is the only route back to
 * the views: it dismisses the loading dialog and blanks the size label.
 */
package com.lanvano.assistant.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.taldeno.app.analyse.HouseAnalyse;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.task.UpgradeTask;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.util.PackageUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.im.client.IMManager;

import com.lanvano.assistant.R;
import com.lanvano.assistant.apn.PushServiceUtil;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.tools.CustomDialogUtil;
import com.lanvano.assistant.ui.user.FeedbackActivity;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import java.io.File;

public class SettingActivity extends BaseCommonActivity implements View.OnClickListener{
	private HeadNavigateView head_view;
	private TextView txt_version;
	private CheckBox enable_img_box ;
	private CheckBox pushMsgBox;
	private CheckBox enable_im_sound,enable_im_vibrate;
	private TextView cacheSize;
	private FyApplication mApp;
	/**
	 * Message code sent by the clearing thread in clearCache and matched in handler; no other code
	 * is sent.
	 */
	private final int CLEAR_CACHE_OK = 1;
	/**
	 * A Handler built without a Looper binds to the creating thread, here the main thread that
	 * constructs the activity, so handleMessage may touch views even though the message comes from
	 * a worker thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_CACHE_OK:
				showToast(R.string.text_clear);
				dismissLoadingDialog();
				// The label is blanked rather than set to a zero size, which matches
				// calculateCacheSize leaving the label untouched when the size formats as "0 B".
				cacheSize.setText("");
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// The findViewById calls in initView only find views once this layout is set.
		setContentView(R.layout.activity_setting);
		// mApp is mApplication cast to FyApplication, so calls such as getUser_2,
		// removePullServiceManager and the clear methods in clearCache can be reached.
		mApp = (FyApplication)mApplication;
	}
	@Override
	protected void initView() {
		head_view = (HeadNavigateView)findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_version = (TextView)findViewById(R.id.txt_version);
		// The label is the fixed caption followed by whatever PackageUtil.getVersion returns.
		txt_version.setText("当前版本:" +PackageUtil.getVersion(this));
		enable_img_box = (CheckBox)findViewById(R.id.enable_img_box);
		// The box works inverted: checked means images are disabled. For example, isEnableImg()
		// true leaves the box unchecked, and checking it calls enableImg(false).
		enable_img_box.setChecked(!mApplication.isEnableImg());
		enable_img_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
					mApplication.enableImg(!check);
			}
		});
		pushMsgBox = (CheckBox)findViewById(R.id.push_msg_box);
		pushMsgBox.setChecked(mApplication.isEnablePushNotification());
		pushMsgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				mApplication.enablePushNotification(check);
				// The push service starts only when the box is checked and a user exists. Checking
				// the box with getUser_2() null falls into the else branch and calls
				// removePullServiceManager, the same as unchecking.
				if (check && mApp.getUser_2() != null){
					new PushServiceUtil().startPNService(SettingActivity.this,mApp);
				} else {
					mApp.removePullServiceManager();
				}
			}
		});
		
		enable_im_sound = (CheckBox)findViewById(R.id.enable_im_sound);
		// Sound and vibrate are read and written directly on the IMManager singleton, not through
		// the application object.
		enable_im_sound.setChecked(IMManager.getIMManager().isNotificationSoundEnabled());
		enable_im_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				IMManager.getIMManager().setNotificationSoundEnable(check);
			}
		});
		
		enable_im_vibrate = (CheckBox)findViewById(R.id.enable_im_vibrate);
		enable_im_vibrate.setChecked(IMManager.getIMManager().isNotificationVibrateEnabled());
		enable_im_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				IMManager.getIMManager().setNotificationVibrateEnable(check);
			}
		});
		cacheSize = (TextView)findViewById(R.id.txt_clear_cache);
		// These six rows share this activity's onClick, which dispatches on view id.
		findViewById(R.id.check_version).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.tv_xieyi).setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		findViewById(R.id.share_app).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Until the background task returns, cacheSize shows whatever text the layout gave it.
		calculateCacheSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_version:
			// A new UpgradeTask is built and executed on every tap of the row.
			UpgradeTask upt = new UpgradeTask(this,false);
			 upt.execute();
			break;
		case R.id.clear_cache:
			clearCache();
			break;
		case R.id.about:
			// The about page and the agreement page both open CommonWebActivity with sharing and
			// the toolbar turned off; only the URL and title differ.
			Intent aboutIntent = new Intent(SettingActivity.this,CommonWebActivity.class);
			aboutIntent.putExtra(CommonWebActivity.INTENT_URL, Links.ABOUT);
			aboutIntent.putExtra(CommonWebActivity.INTENT_TITLE, "关于我们");
			aboutIntent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			aboutIntent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(aboutIntent);
			break;
		case R.id.share_app:
			Intent intent = new Intent(this,ShareAppActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_xieyi:
			Intent i = new Intent(SettingActivity.this,CommonWebActivity.class);
			i.putExtra(CommonWebActivity.INTENT_URL, Links.REG_XIEYI);
			i.putExtra(CommonWebActivity.INTENT_TITLE, "房呀经纪人协议");
			i.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			i.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(i);
			break;
		case R.id.feedback:
			Intent intent1 = new Intent(this,FeedbackActivity.class);
			startActivity(intent1);
			break;
		}
	}
	
	/**
	 * Measures the whole directory at CorePreferences.getAppSDPath() off the UI thread, then
	 * formats the byte count with FileUtil.convertFileSize in the callback.
	 */
	private void calculateCacheSize() {
        new CommonAsyncTask<Long>(this){

            @Override
            public void onAfterDoInBackgroup(Long result) {
               String size = FileUtil.convertFileSize(result) + "";
               // Only the exact string "0 B" is suppressed, so for an empty cache the label keeps
               // its previous text.
               if (!"0 B".equals(size)){
            	   cacheSize.setText(size);
               }
            }

            @Override
            public Long onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
                File f = new File(CorePreferences.getAppSDPath());
                return FileUtil.getDirSize(f);
            }

        }.execute();
    }
	
	/**
	 * Asks for confirmation first. On the positive answer it shows a loading dialog, starts the
	 * clearing thread and records the click event without waiting. handler later closes the
	 * dialog.
	 */
	private void clearCache(){
		CustomDialogUtil.showCustomerDialog(this, R.string.app_name, R.string.text_clear_dialog_msg,
                R.string.dialog_button_ok, R.string.dialog_button_cancel,
                new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        showLoadingDialog(R.string.text_more_cache_clearing);
                        new Thread(){
                        	public void run() {
                        		// The four caches are cleared in this order, and the message is
                        		// sent only after all four calls return. An exception from any of
                        		// them ends the thread before CLEAR_CACHE_OK is sent.
                        		mApp.clearPrefsCache();
                        		mApp.cleanAllFile();
                        		mApp.getDiskCache().clear();
                        		mApp.getCacheService().clearCache();
                        		Message msg = new Message();
                        		msg.what = CLEAR_CACHE_OK;
                        		handler.sendMessage(msg);
                        	};
                        }.start();
                        // This runs on the UI thread right after start(), so the event is logged
                        // before the clearing finishes.
                        HouseAnalyse.onViewClick(SettingActivity.this, "清除缓存", "设置", null);
                    }

                    // Cancelling does nothing here.
                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
	}

}
