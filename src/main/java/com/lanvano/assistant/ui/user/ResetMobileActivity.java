/*
 * Lets a signed-in user move the account to a new phone number. initData shows the stored user's
 * username in tv_curr_phone, and the code button validates the new phone and starts
 * GetVerifyCodeTask with a fresh VerifyCodeCount. Submit sends phone, password and code to
 * HttpApi.updateUserMobile through ResetMobileTask. On success the returned user and the new phone
 * with the password replace the stored ones in FyApplication, the push service restarts if
 * enabled, a refresh broadcast goes out and the screen closes.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RegexUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.apn.PushServiceUtil;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.LoginResultInfo;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.task.GetVerifyCodeTask;
import com.lanvano.assistant.tools.InputUtil;
import com.lanvano.assistant.tools.VerifyCodeCount;

/**
 * 重置手机号码
 * 
 */
public class ResetMobileActivity extends BaseCommonActivity implements
		OnClickListener {
	private HeadNavigateView head_view;
	private EditText phoneEditText, passwordEditText, verifyCodeEditText;
	private Button getVerifyCodeButton;

	private VerifyCodeCount verifyCodeCount;

	private TextView tv_curr_phone;

	private FyApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_mobile);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneEditText = (EditText) findViewById(R.id.phone_num);
		verifyCodeEditText = (EditText) findViewById(R.id.verify_code);
		passwordEditText = (EditText) findViewById(R.id.password);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		tv_curr_phone  = (TextView) findViewById(R.id.tv_curr_phone);

		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		InputUtil.passwordInputCheck(passwordEditText);
	}

	@Override
	protected void initData() {
		Broker user = mApp.getUser_2();
		// With no stored user the label keeps its layout text.
		if(user!=null){
			tv_curr_phone.setText(user.getUsername());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			resetPassword();
			break;
		case R.id.get_verifycode:
			getVerifyCode();
			break;
		}
	}

	private void resetPassword() {
		// Values are read without trimming, so surrounding spaces count toward the password length
		// and are sent as typed.
		String phone = phoneEditText.getText().toString();
		String code = verifyCodeEditText.getText().toString();
		String password = passwordEditText.getText().toString();

		// The else-if chain stops at the first failed check, so one toast shows per tap; phone and
		// code are checked here only for emptiness.
		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
		} else if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的密码");
		} else if (password.length() < 6 || password.length() > 16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
		} else {
			new ResetMobileTask(this, phone, password, code).execute();
		}
	}

	private void getVerifyCode() {
		String mobile = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
			return;
		}
		// The phone must be non-empty and pass RegexUtil.isMobileNumber before any code is
		// requested.
		if (!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
			return;
		}

		// Each valid request creates a new counter bound to getVerifyCodeButton and gives it to
		// GetVerifyCodeTask.
		verifyCodeCount = new VerifyCodeCount(60000, 1000, getVerifyCodeButton);

		new GetVerifyCodeTask(this, mobile, verifyCodeCount).execute();
	}

	/**
	 * Keeps the submitted phone, password and code so the same values sent in the request are the
	 * ones saved on success.
	 */
	class ResetMobileTask extends FYAsyncTask<LoginResultInfo> {
		private String phone, password, code;

		public ResetMobileTask(Context context, String phone, String password,
				String code) {
			super(context, R.string.msg_reset_loading);
			this.phone = phone;
			this.password = password;
			this.code = code;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			// A null result gives the generic load-error toast; an errcode other than "0" shows
			// the server's errmsg and leaves the screen open.
			if (r != null) {
				if ("0".equals(r.getErrcode())) {
					
					ResetMobileActivity.this.showToast("更新成功");
							
					mApp.setUser(r.getData());
					// The new phone, not the old username, is saved with the password as the
					// stored credentials.
					mApp.setUserPass(phone, password);

					if (mApp.isEnablePushNotification()) {
						mApp.removePullServiceManager();
						PushServiceUtil psnUtil = new PushServiceUtil();
						psnUtil.startPNService(context,
								(FyApplication) context.getApplicationContext());// 启动服务
					}
					
					// The broadcast carries no extras, so receivers only learn that the user
					// changed and must reload it themselves.
					Intent data = new Intent("com.fangya.action.refresh_user.sell");
					ResetMobileActivity.this.sendBroadcast(data);

					ResetMobileActivity.this.finish();
				} else {
					ActivityUtil.showToast(context, r.getErrmsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((HttpApi) mApp.getApi()).updateUserMobile(phone, password,
					code);
		}
	}
}
