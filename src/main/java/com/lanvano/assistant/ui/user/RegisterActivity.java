/*
 * Drives the account registration screen: five fields collect a real name, phone number,
 * verification code, password and repeated password. Each field has a clear button, and one shared
 * focus listener and one shared text watcher show it only while that field is focused and
 * non-empty. The code button validates the phone and starts GetVerifyCodeTask with a fresh
 * VerifyCodeCount bound to that button. Submit validates every field in order, requires
 * checkbox_xieyi to be ticked and runs RegisterTask. On success that task stores the user and
 * credentials in FyApplication, restarts push if enabled, broadcasts the result inside this
 * package and closes the screen.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RegexUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.apn.PushServiceUtil;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.model.LoginResultInfo;
import com.lanvano.assistant.model.RegisterInfo;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.task.GetVerifyCodeTask;
import com.lanvano.assistant.tools.InputUtil;
import com.lanvano.assistant.tools.VerifyCodeCount;
import com.lanvano.assistant.ui.web.CommonWebActivity;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseCommonActivity implements
		OnClickListener {
	public static final int REQUEST_SELECT_CITY = 1;
	public static final int REQUEST_SELECT_COMPANY = 2;
	public static final int REQUEST_SELECT_STORE = 3;
	
	/**
	 * Extra key under which RegisterTask attaches the LoginResultInfo to its success broadcast, so
	 * receivers read the result with the same key.
	 */
	public static final String REG_LOGIN_RESULT_INFO = "reg_login_result_info";

	private HeadNavigateView head_view;
	/**
	 * Replaced by a new instance on every valid code request and handed to GetVerifyCodeTask
	 * together with getVerifyCodeButton.
	 */
	private VerifyCodeCount verifyCodeCount;
	private EditText phoneEditText, passwordEditText, codeEditText,
			truenameEditText, confirmPwdEditText;
	private ImageView nameClearButton, pwdClearButton, phoneClearButton,
			codeClearButton, confirmPwdClearButton;
	private TextView getVerifyCodeButton, loginButton,tv_xieyi;

	/**
	 * Set from mApplication in preparedCreate; RegisterTask reaches the API and stores the user
	 * and credentials through it.
	 */
	private FyApplication mApp;
	private CheckBox checkbox_xieyi;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		mApp = (FyApplication) mApplication;
	}

	/**
	 * Turns true on the first focus change of any of the five fields and is never reset; until
	 * then textWatcher ignores every text change, so clear buttons keep the visibility the layout
	 * gave them.
	 */
	private boolean isFocus = false;

	/**
	 * Shared by all five fields: on each focus change a field's clear button is shown only if that
	 * field gained focus and holds text, so leaving a field always hides its button.
	 */
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			isFocus = true;
			switch (v.getId()) {
			case R.id.username:
				if (hasFocus
						&& !TextUtils.isEmpty(phoneEditText.getText()
								.toString())) {
					phoneClearButton.setVisibility(View.VISIBLE);
				} else {
					phoneClearButton.setVisibility(View.GONE);
				}
				break;
			case R.id.password:
				if (hasFocus
						&& !TextUtils.isEmpty(passwordEditText.getText()
								.toString())) {
					pwdClearButton.setVisibility(View.VISIBLE);
				} else {
					pwdClearButton.setVisibility(View.GONE);
				}
				break;
			case R.id.truename:
				if (hasFocus
						&& !TextUtils.isEmpty(truenameEditText.getText()
								.toString())) {
					nameClearButton.setVisibility(View.VISIBLE);
				} else {
					nameClearButton.setVisibility(View.GONE);
				}
				break;
			case R.id.verify_code:
				if (hasFocus
						&& !TextUtils.isEmpty(codeEditText.getText().toString())) {
					codeClearButton.setVisibility(View.VISIBLE);
				} else {
					codeClearButton.setVisibility(View.GONE);
				}
				break;
			case R.id.confirm_password:
				if (hasFocus
						&& !TextUtils.isEmpty(confirmPwdEditText.getText().toString())) {
					confirmPwdClearButton.setVisibility(View.VISIBLE);
				} else {
					confirmPwdClearButton.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		// The header's left button closes the screen without sending anything.
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		truenameEditText = (EditText) findViewById(R.id.truename);
		phoneEditText = (EditText) findViewById(R.id.username);
		codeEditText = (EditText) findViewById(R.id.verify_code);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);

		truenameEditText.setOnFocusChangeListener(focusChangeListener);
		phoneEditText.setOnFocusChangeListener(focusChangeListener);
		codeEditText.setOnFocusChangeListener(focusChangeListener);
		passwordEditText.setOnFocusChangeListener(focusChangeListener);
		confirmPwdEditText.setOnFocusChangeListener(focusChangeListener);

		// One watcher serves all five fields; it finds the edited field by focus, not by the
		// Editable it receives.
		truenameEditText.addTextChangedListener(textWatcher);
		phoneEditText.addTextChangedListener(textWatcher);
		codeEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		confirmPwdEditText.addTextChangedListener(textWatcher);

		getVerifyCodeButton = (TextView) findViewById(R.id.get_verifycode);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		InputUtil.nameInputCheck(truenameEditText, 8);
		InputUtil.passwordInputCheck(passwordEditText);

		loginButton = (TextView) findViewById(R.id.login);
		loginButton.setOnClickListener(this);

		checkbox_xieyi = (CheckBox) findViewById(R.id.checkbox_xieyi);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		// setFlags replaces every paint flag with just the underline flag, which also clears
		// anti-aliasing; the next line turns anti-aliasing back on.
		tv_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_xieyi.getPaint().setAntiAlias(true); 
		tv_xieyi.setOnClickListener(this);

		InputUtil.passwordInputCheck(confirmPwdEditText);

		nameClearButton = (ImageView) findViewById(R.id.name_clear);
		pwdClearButton = (ImageView) findViewById(R.id.pwd_clear);
		phoneClearButton = (ImageView) findViewById(R.id.phone_clear);
		codeClearButton = (ImageView) findViewById(R.id.code_clear);
		confirmPwdClearButton = (ImageView) findViewById(R.id.confirm_pwd_clear);

		// All five clear buttons share onClick; emptying a field fires textWatcher, which hides
		// that button if its field still has focus.
		nameClearButton.setOnClickListener(this);
		pwdClearButton.setOnClickListener(this);
		phoneClearButton.setOnClickListener(this);
		codeClearButton.setOnClickListener(this);
		confirmPwdClearButton.setOnClickListener(this);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fields are tested in a fixed order and only one view holds focus, so at most one
			// button changes per edit; a field changed while unfocused updates no button.
			if (isFocus) {
				if (truenameEditText.isFocused()) {
					if (TextUtils.isEmpty(truenameEditText.getText().toString())) {
						nameClearButton.setVisibility(View.GONE);
					} else {
						nameClearButton.setVisibility(View.VISIBLE);
					}
				} else if (phoneEditText.isFocused()) {
					if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
						phoneClearButton.setVisibility(View.GONE);
					} else {
						phoneClearButton.setVisibility(View.VISIBLE);
					}
				} else if (codeEditText.isFocused()) {
					if (TextUtils.isEmpty(codeEditText.getText().toString())) {
						codeClearButton.setVisibility(View.GONE);
					} else {
						codeClearButton.setVisibility(View.VISIBLE);
					}
				}else if (passwordEditText.isFocused()) {
					if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
						pwdClearButton.setVisibility(View.GONE);
					} else {
						pwdClearButton.setVisibility(View.VISIBLE);
					}
				}else if (confirmPwdEditText.isFocused()) {
					if (TextUtils.isEmpty(confirmPwdEditText.getText().toString())) {
						confirmPwdClearButton.setVisibility(View.GONE);
					} else {
						confirmPwdClearButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.name_clear:
			truenameEditText.setText("");
			break;
		case R.id.pwd_clear:
			passwordEditText.setText("");
			break;
		// Opens LoginActivity and finishes this screen so Back does not return to the registration
		// form.
		case R.id.login: // 登录
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.get_verifycode:
			getVerifyCode();
			break;
		// Shows the Links.REG_XIEYI page in CommonWebActivity with the INTENT_NO_SHARE and
		// INTENT_NO_TOOLBAR extras set to true.
		case R.id.tv_xieyi:
			Intent intent2 = new Intent(this, CommonWebActivity.class);
			intent2.putExtra(CommonWebActivity.INTENT_TITLE, "服务协议");
			intent2.putExtra(CommonWebActivity.INTENT_URL, Links.REG_XIEYI);
			intent2.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent2.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent2);
			break;
		case R.id.phone_clear:
			phoneEditText.setText("");
			break;
		case R.id.code_clear:
			codeEditText.setText("");
			break;
		case R.id.confirm_pwd_clear:
			confirmPwdEditText.setText("");
			break;
		}
	}

	/**
	 * Checks run in field order and stop at the first failure, so only one toast shows per tap.
	 * Name, phone, code, password and confirmation are trimmed.
	 */
	private void submit() {
		// info is filled field by field as each check passes; an early return drops it, and it
		// reaches RegisterTask only after every check and the checkbox pass.
		RegisterInfo info = new RegisterInfo();

		String realname = truenameEditText.getText().toString().trim();
		String mobile = phoneEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		String confirmPwd = confirmPwdEditText.getText().toString().trim();

		// 真实姓名
		if (TextUtils.isEmpty(realname)) {
			ActivityUtil.showToast(this, "请输入真实姓名");
			return;
		} else if (realname.length() < 2 || realname.length() > 8) {
			ActivityUtil.showToast(this, "姓名长度2-8个字符");
			return;
		} else {
			info.setRealname(realname);
		}
		// 手机号码
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, "请输入手机号码");
			return;
		} else if (!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
			return;
		}
		info.setPhone(mobile);
		// 验证码
		if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请输入验证码");
			return;
		} else {
			info.setCode(code);
		}
		// 密码
		if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请输入密码");
			return;
		} else if (password.length() < 6 || password.length() > 16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
			return;
		}
		// 确认密码
		if (TextUtils.isEmpty(confirmPwd)) {
			ActivityUtil.showToast(this, "请输入确认密码");
			return;
		} else if (!confirmPwd.equals(password)) {
			ActivityUtil.showToast(this, "两次输入的密码不一致");
			return;
		}
		// The password is stored only after the confirmation matches, and this trimmed value is
		// what RegisterTask later saves with setUserPass.
		info.setPassword(password);
		
		// The agreement checkbox is tested last, so its toast appears only when every field is
		// valid.
		if(!checkbox_xieyi.isChecked()){
			showToast("只有同意《服务协议》才能注册哦！");
			return;
		}
		
		new RegisterTask(this, info).execute();
	}

	/**
	 * The phone number is trimmed here, as in submit, before the format check.
	 */
	private void getVerifyCode() {
		String mobile = phoneEditText.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
			return;
		}
		if (!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
			return;
		}

		// A new counter is created for each request, bound to getVerifyCodeButton, and passed into
		// GetVerifyCodeTask rather than started here.
		verifyCodeCount = new VerifyCodeCount(60000, 1000, getVerifyCodeButton);

		new GetVerifyCodeTask(this, mobile, verifyCodeCount).execute();
	}
	/**
	 * Sends the collected RegisterInfo through HttpApi.register and acts on the returned
	 * LoginResultInfo; the constructor hands a loading-message resource to FYAsyncTask.
	 */
	class RegisterTask extends FYAsyncTask<LoginResultInfo> {
		private RegisterInfo info;

		public RegisterTask(Context context, RegisterInfo info) {
			super(context, R.string.msg_register_loading);
			this.info = info;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			// A null result shows the generic load-error toast; an errcode other than "0" shows
			// the server's errmsg and keeps the form open.
			if (r != null) {
				if ("0".equals(r.getErrcode())) {

					mApp.setUser(r.getData());
					// Credentials come from info, so the saved phone and password are the trimmed
					// values that passed validation.
					mApp.setUserPass(info.getPhone(), info.getPassword());

					// When push notifications are enabled, the existing pull service manager is
					// removed before a new push service is started for the newly registered user.
					if (mApp.isEnablePushNotification()) {
						mApp.removePullServiceManager();
						PushServiceUtil psnUtil = new PushServiceUtil();
						psnUtil.startPNService(context,
								(FyApplication) context.getApplicationContext());// 启动服务
					}

					Intent data = new Intent(
							"com.fangya.action.reg_success.sell");
					// This putExtra overload takes a Serializable or Parcelable, so
					// LoginResultInfo must be one of them for the whole result to travel in the
					// broadcast.
					data.putExtra(REG_LOGIN_RESULT_INFO, r);
					// setPackage limits delivery to receivers in this application's package.
					data.setPackage(RegisterActivity.this.getPackageName());
					RegisterActivity.this.sendBroadcast(data);
					ActivityUtil.showToast(context, "注册成功！");
					
					// The screen closes only on success; every failure path leaves the entered
					// data in place.
					RegisterActivity.this.finish();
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
			// mApp.getApi() is cast to HttpApi; the declared network, API and parse exceptions are
			// left to FYAsyncTask.
			return ((HttpApi) mApp.getApi()).register(info);
		}

	}
}
