/*
 * Lets the user edit nickname, ID number and sex, prefilled from the application's stored user,
 * and sends them through the HTTP API in an EditUserTask. The submit click checks the nickname and
 * starts the task. The task's result callback either shows an error toast, or saves the returned
 * user, broadcasts a refresh action and closes the screen.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.LoginResultInfo;
import com.lanvano.assistant.task.FYAsyncTask;

/**
 * 编辑资料：昵称、身份证号和性别（my.updateInfo）。成功后保存返回的用户并广播刷新。
 */
public class EditUserActivity extends BaseCommonActivity {
	private FyApplication mApp;
	private EditText et_nickname, et_idnum;
	private RadioButton radio_male;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_user);
		// Cast once here so initData and the task can both reach the app's user and API.
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_idnum = (EditText) findViewById(R.id.et_idnum);
		radio_male = (RadioButton) findViewById(R.id.radio_male);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = et_nickname.getText().toString().trim();
				// Only the nickname is required; an empty ID number is still sent, as an empty
				// string.
				if (TextUtils.isEmpty(nickname)) {
					showToast("请填写昵称");
					return;
				}
				// The sex string sent is 男 when the male button is checked, otherwise 女.
				new EditUserTask(EditUserActivity.this, nickname, et_idnum.getText().toString().trim(),
						radio_male.isChecked() ? "男" : "女").execute();
			}
		});
	}

	@Override
	protected void initData() {
		// Only nickname and sex are prefilled and the ID number field starts empty. With no stored
		// user, nothing is filled.
		Broker user = mApp.getUser_2();
		if (user != null) {
			et_nickname.setText(user.getName());
			// Any sex other than 女, including null, checks the male button.
			radio_male.setChecked(!"女".equals(user.getSex()));
		}
	}

	/**
	 * Inner class, so the callback can reach mApp, sendBroadcast and finish of this screen.
	 */
	class EditUserTask extends FYAsyncTask<LoginResultInfo> {
		private String nickname, idnum, gender;

		public EditUserTask(Context context, String nickname, String idnum, String gender) {
			super(context, R.string.msg_edit_loading);
			this.nickname = nickname;
			this.idnum = idnum;
			this.gender = gender;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			// A null result shows the generic load error. Errcode "0" counts as success, and any
			// other code shows the server's errmsg with the screen left open.
			if (r == null) {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			} else if ("0".equals(r.getErrcode())) {
				mApp.setUser(r.getData());
				ActivityUtil.showToast(context, R.string.text_update_success);
				sendBroadcast(new Intent("com.fangya.action.refresh_user.sell"));
				finish();
			} else {
				ActivityUtil.showToast(context, r.getErrmsg());
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Uses the values captured at click time, so edits made while the request runs do not
			// affect it.
			return ((HttpApi) mApp.getApi()).updateUserInfo(nickname, idnum, gender);
		}
	}
}
