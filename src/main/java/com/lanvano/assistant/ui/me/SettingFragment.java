/*
 * Account section that inflates activity_me and wires the about, reset-password and logout rows to
 * one click handler. Logout, once confirmed, blanks the stored password, clears the user and user
 * id on the application, sends two refresh broadcasts, stops push pulling, clears and disconnects
 * the IM account, then opens LoginActivity. Reset password and about need a non-null
 * getUserId_2(); without it they show a toast. onActivityResult turns results for the two
 * selection request codes into toasts.
 */
package com.lanvano.assistant.ui.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.im.client.IMManager;
import cn.taldeno.im.client.dto.UserDto;

import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.model.StatisticPerformance;
import com.lanvano.assistant.tools.CustomDialogUtil;
import com.lanvano.assistant.ui.user.ResetPwdActivity;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import java.util.List;

public class SettingFragment extends BaseCommonFragment implements View.OnClickListener{
	/**
	 * Request codes that onActivityResult checks; nothing in this class starts a request with
	 * them.
	 */
	public static final int REQ_SELECT_ONE = 1;
	public static final int REQ_SELECT_MANY = 2;
	private FyApplication mApp;
	private TextView about_us;
	private TextView reset_pwd;
	private HeadNavigateView head_view;
	private View logout;
	/**
	 * Never assigned, so it stays 0 and differs from REQ_SELECT_ONE and REQ_SELECT_MANY.
	 */
	private int REQUEST_LOGIN;
	@Override
	public void onDestroy() {		
		super.onDestroy();
	}
	

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		mApp = (FyApplication)mApplication;
		return R.layout.activity_me;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView)findViewById(R.id.head_view);
		about_us = (TextView)findViewById(R.id.about_us);
		reset_pwd = (TextView)findViewById(R.id.reset_pwd);
		logout = findViewById(R.id.logout);
		about_us.setOnClickListener(this);
		reset_pwd.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Repeats the same cast as preparedCreate, so mApp holds the same object either way.
		mApp = (FyApplication) mApplication;
	}
	

	public void fillView(StatisticPerformance sperf) {
		
	}
	
	
	/**
	 * Starts LoginActivity for a result under REQUEST_LOGIN, and onActivityResult ignores that
	 * result.
	 */
	private void needLogin(){
		Intent intent = new Intent(getActivity(),LoginActivity.class);
		startActivityForResult(intent,REQUEST_LOGIN);
	}

	@Override
	public void onClick(View v) {
		 // Read once per click. Only the reset_pwd and about_us branches use it.
		 String user = mApp.getUserId_2();
		switch (v.getId()) {
		case R.id.logout:
			CustomDialogUtil.showCustomerDialog(getActivity(), R.string.title_prompt, R.string.title_logout_comfirm, R.string.text_apply_submit, R.string.text_apply_cancel, new ConfirmDialogListener() {
				
				@Override
				public void onPositive(DialogInterface dialog) {
					//退出登录时，将密码设置为空
					mApp.setUserPass(mApp.getUsername(), "");
					// User and id are cleared before the broadcasts, so receivers that reload the
					// user see the logged-out state.
					mApp.setUser(null);
					mApp.setUserId(null);
					Intent intent = new Intent("com.fangya.action.refresh_user.sell");
					sendBroadcast(intent);
					Intent logoutintent = new Intent("com.fangya.action.refresh_user.logout.sell");
					sendBroadcast(logoutintent);
					mApp.removePullServiceManager();
					// The IM account is cleaned before the connection is closed.
					IMManager.getIMManager().cleanAccount();
					IMManager.getIMManager().disconnect();
					// LoginActivity is opened on top; this fragment's activity is not finished
					// here.
					Intent intent2 = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent2);
				}
				
				@Override
				public void onNegative(DialogInterface dialog) {
					
				}
			});
			break;
			case R.id.reset_pwd:
				if (user != null){
					Intent intent = new Intent(getActivity(),ResetPwdActivity.class);
					startActivity(intent);
				}else {
					showToast("请先登录哦!");
				}
				
				break;
			case R.id.about_us:
				if (user != null){
					Intent i = new Intent(getActivity(),CommonWebActivity.class);
					i.putExtra(CommonWebActivity.INTENT_URL, Links.ABOUT_US);
					i.putExtra(CommonWebActivity.INTENT_TITLE, "关于我们");
					startActivity(i);
				}else {
					showToast("请先登录哦!");
				}
				
				break;
			default:
				break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for REQUEST_LOGIN are ignored. For the two selection codes with RESULT_OK, the
		// "select_result" extra holds either one UserDto, whose username is shown, or a list whose
		// size is shown; a list of three shows "3".
		if(requestCode != REQUEST_LOGIN){
			if (requestCode == REQ_SELECT_ONE && resultCode == Activity.RESULT_OK) {
				UserDto user = (UserDto) data.getSerializableExtra("select_result");
				showToast(user.getUsername());
			} else if (requestCode == REQ_SELECT_MANY && resultCode == Activity.RESULT_OK) {
				@SuppressWarnings("unchecked")
				List<UserDto> users = (List<UserDto>) data.getSerializableExtra("select_result");
				showToast(users.size() + "");
			}
		}
	}

}
