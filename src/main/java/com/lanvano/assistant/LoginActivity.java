package com.lanvano.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.apn.PushServiceUtil;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.LoginResultInfo;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.user.RegisterActivity;

/**
 * 登录：用户名(手机号)和密码。登录成功后保存用户和密码、启动推送和IM、广播登录，
 * 然后进入MenuActivity；以startActivityForResult打开时返回RESULT_OK。
 */
public class LoginActivity extends BaseCommonActivity implements View.OnClickListener {
	private FyApplication mApp;
	private EditText usernameEditText;
	private EditText passwordEditText;

	/** 注册成功后以注册结果登录 */
	private BroadcastReceiver regReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoginResultInfo r = (LoginResultInfo) intent.getSerializableExtra(RegisterActivity.REG_LOGIN_RESULT_INFO);
			if (r != null && r.getData() != null) {
				onLogin(r.getData());
			}
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		mApp = (FyApplication) mApplication;
		IntentFilter regFilter = new IntentFilter("com.fangya.action.reg_success.sell");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(regReceiver, regFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(regReceiver, regFilter);
		}
	}

	@Override
	protected void initView() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		usernameEditText.setText(mApp.getUsername());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(regReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			String username = usernameEditText.getText().toString().trim();
			String password = passwordEditText.getText().toString();
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				showToast(R.string.text_login_empty);
			} else {
				new LoginTask(username, password).execute();
			}
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The user's id, IM account and screens after a login; a registration has already stored the
	 * user and started push.
	 */
	private void onLogin(Broker broker) {
		mApp.setUserId(broker.getUserId().toString());
		mApp.resetIMAccount();
		sendBroadcast(new Intent("com.fangya.action.refresh_user.sell"));
		if (getCallingActivity() != null) {
			setResult(RESULT_OK);
		} else {
			Intent tab = new Intent(MenuActivity.ACTION_LOGIN);
			tab.putExtra(MenuActivity.INTENT_TAB, "0");
			sendBroadcast(tab);
			Intent intent = new Intent(this, MenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	class LoginTask extends FYAsyncTask<Broker> {
		private String username;
		private String password;

		public LoginTask(String username, String password) {
			super(LoginActivity.this, R.string.text_login_loading);
			this.username = username;
			this.password = password;
		}

		@Override
		public Broker onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			HttpApi api = mApp.getApi();
			String userId = api.login(username, password, JPushInterface.getRegistrationID(context), true);
			return userId == null ? null : api.getBrokerInfo(userId);
		}

		@Override
		public void onAfterDoInBackgroup(Broker broker) {
			if (broker == null || broker.getUserId() == null) {
				showToast(R.string.text_login_failed);
			} else {
				mApp.setUser(broker);
				mApp.setUserPass(username, password);
				if (mApp.isEnablePushNotification()) {
					mApp.removePullServiceManager();
					new PushServiceUtil().startPNService(context, mApp);
				}
				onLogin(broker);
			}
		}
	}
}
