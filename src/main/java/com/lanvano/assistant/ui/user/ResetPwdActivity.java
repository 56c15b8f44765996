/*
 * Lets the signed-in user change their password through three fields (old, new and confirm), each
 * with its own clear icon, and a submit button. preparedCreate sets the layout and caches the
 * application object. initView and initData then find views in that layout and read the intent, so
 * they assume preparedCreate has already run. The focus listener and the text watcher share the
 * isFocus flag, and between them they show each clear icon only while its field has focus and
 * holds text. Submitting validates the fields locally, then runs ResetPwdTask, which on success
 * stores the new password through the application object and closes the screen.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.CommonResultInfo;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.tools.InputUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 修改密码
 */
public class ResetPwdActivity extends BaseCommonActivity implements OnClickListener{

	/** 界面跳转类型，为 1 时标题显示修改密码 */
	public final static String INTENT_TYPE="type";
	/** 界面头部  */
	private HeadNavigateView head_view;
	/**  旧密码编辑框*/
    private EditText oldPasswordEditText;
    /**  密码编辑框*/
    private EditText passwordEditText;
    /**  确认密码编辑框*/
    private EditText confirmPwdEditText;
	/**  应用对象*/
	private FyApplication mApp;
	/**  密码清除按钮*/
	private ImageView pwdClearButton;
	/**  旧密码清除按钮*/
	private ImageView phoneClearButton;
	/**  确认密码清除按钮*/
	private ImageView confirmPwdClearButton;
	
	/**  界面类型*/
	private int type;
    
    /**  EditText是否获得焦点*/
    private boolean isFocus=false;
	
	/**
	 * 初始化组件
	 */
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// API 19 is the first level that has FLAG_TRANSLUCENT_STATUS, so on older devices the
		// status bar is left as it is.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_select);// 通知栏所需颜色
		}
		setContentView(R.layout.activity_reset_password);
		// mApplication comes from the base class. The cast assumes the app runs under
		// FyApplication, and both initData and ResetPwdTask rely on mApp.
		mApp=(FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view=(HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		oldPasswordEditText=(EditText)findViewById(R.id.old_password);
	    passwordEditText = (EditText)findViewById(R.id.password);
	    confirmPwdEditText =(EditText)findViewById(R.id.confirm_password);
	    // One listener and one watcher serve all three fields. The listener tells the fields apart
	    // by view id, and the watcher by which field currently has focus.
	    oldPasswordEditText.setOnFocusChangeListener(focusChangeListener);
	    passwordEditText.setOnFocusChangeListener(focusChangeListener);
	    confirmPwdEditText.setOnFocusChangeListener(focusChangeListener);
	    
	    oldPasswordEditText.addTextChangedListener(textWatcher);
	    passwordEditText.addTextChangedListener(textWatcher);
	    confirmPwdEditText.addTextChangedListener(textWatcher);
		findViewById(R.id.submit).setOnClickListener(this);
		 // 密码输入校验
        InputUtil.passwordInputCheck(passwordEditText);
        // Only the new and confirm fields get this input check; the old password field accepts
        // input as typed.
        InputUtil.passwordInputCheck(confirmPwdEditText);
        pwdClearButton = (ImageView)  findViewById(R.id.pwd_clear);
        // Despite its name, phoneClearButton clears the old password field, as the onClick switch
        // shows.
        phoneClearButton = (ImageView)  findViewById(R.id.phone_clear);
        confirmPwdClearButton=(ImageView)findViewById(R.id.confirm_pwd_clear);
        pwdClearButton.setOnClickListener(this);
        phoneClearButton.setOnClickListener(this);
        confirmPwdClearButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mApp.getUser_2();
		if(this.getIntent()!=null){
			// A missing extra defaults to 0, which keeps the layout's own title; only a value of 1
			// switches to the change-password title.
			type=this.getIntent().getIntExtra(INTENT_TYPE, 0);
		}
		if(type==1){
			head_view.setTvTitleText(R.string.text_change_password);
		}
	}
	
	@Override
	public void onClick(View v) {
		// A single handler serves the submit button and the three clear icons. Setting a field's
		// text to empty fires the text watcher, which hides that field's icon only if the field is
		// focused.
		switch(v.getId()){
		case R.id.submit:
			resetPassword();
			break;
		case R.id.pwd_clear:
            passwordEditText.setText("");
            break;
		case R.id.phone_clear:
            oldPasswordEditText.setText("");
            break;
		case R.id.confirm_pwd_clear:
            confirmPwdEditText.setText("");
            break;
		}
	}
	
	private OnFocusChangeListener focusChangeListener =
            new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                   // isFocus is set on any focus change, whether focus is gained or lost. Until
                   // some field has changed focus once, the text watcher ignores typing.
                   isFocus=true;
                	switch (v.getId()){
                        case R.id.password:
                            // The icon appears only when the field gains focus with text in it.
                            // Losing focus always hides it, whatever the field contains.
                            if (hasFocus && !TextUtils.isEmpty(passwordEditText.getText().toString())) {
                                pwdClearButton.setVisibility(View.VISIBLE);
                            } else {
                            	pwdClearButton.setVisibility(View.GONE);
                            }
                            break;
                        case R.id.confirm_password:
                            if (hasFocus && !TextUtils.isEmpty(confirmPwdEditText.getText().toString())) {
                            	confirmPwdClearButton.setVisibility(View.VISIBLE);
                            } else {
                            	confirmPwdClearButton.setVisibility(View.GONE);
                            }
                            break;
                        case R.id.old_password:
                            if (hasFocus && !TextUtils.isEmpty(oldPasswordEditText.getText().toString())) {
                                phoneClearButton.setVisibility(View.VISIBLE);
                            } else {
                            	phoneClearButton.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            
     /**
	 * 内容改变监听事件
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only the icon of the currently focused field is updated. A text change in a field
			// without focus leaves that field's icon as it was.
			if(isFocus){
				if(oldPasswordEditText.isFocused()){
					if (TextUtils.isEmpty(oldPasswordEditText.getText().toString())) {
						phoneClearButton.setVisibility(View.GONE);
					} else {
						phoneClearButton.setVisibility(View.VISIBLE);
					}
				}else if(passwordEditText.isFocused()){
					if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
						pwdClearButton.setVisibility(View.GONE);
					} else {
						pwdClearButton.setVisibility(View.VISIBLE);
					}
				}else if(confirmPwdEditText.isFocused()){
					if (TextUtils.isEmpty(confirmPwdEditText.getText().toString())) {
						confirmPwdClearButton.setVisibility(View.GONE);
					} else {
						confirmPwdClearButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	
    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast: old password
     * present, new password present, new length between 6 and 14 inclusive, confirm present,
     * confirm equal to new. For example, a new password "abc12" has length 5, so it fails the
     * length rule before the confirm field is even checked. The task starts only when every check
     * passes.
     */
    private void resetPassword() {
		final String oldpass = oldPasswordEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        final String confirmPwd=confirmPwdEditText.getText().toString();
        if (TextUtils.isEmpty(oldpass)) {
        	ActivityUtil.showToast(this,"请填写您的原密码");
        } else if (TextUtils.isEmpty(password)) {
        	ActivityUtil.showToast(this,"请填写您的新密码");
        } else if (password.length() < 6 || password.length() > 14) {
        	ActivityUtil.showToast(this, "密码长度不符（6-14个字符）");
        } else if (TextUtils.isEmpty(confirmPwd)) {
        	ActivityUtil.showToast(this,"请填写确认密码");
        } else if(!confirmPwd.equals(password)){
        	ActivityUtil.showToast(this,"两次输入的密码不一致");
        } else {
        	new ResetPwdTask(this, oldpass,password,confirmPwd).execute();
        }
    }

	/**
	 * Runs the reset request through FYAsyncTask, passing a loading-message resource to the base
	 * constructor. onDoInBackgroup produces the result and onAfterDoInBackgroup handles it.
	 */
	class ResetPwdTask extends FYAsyncTask<CommonResultInfo> {
		
		private String oldpass,password,comfimpass;

		public ResetPwdTask(Context context,String oldpass, String password,String comfimpass) {
			super(context,R.string.msg_reset_loading);
			this.oldpass=oldpass;
			this.password=password;
			this.comfimpass=comfimpass;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// A null result shows the generic load-error message. A non-null result counts as
			// success only when errcode equals "0"; any other code shows the server's errmsg.
			if (result != null) {
				if(result.getErrcode().equals("0")){
					// The application object keeps the new password for the current username
					// before the screen closes.
					mApp.setUserPass(mApp.getUsername(),password );
					finish();
					ActivityUtil.showToast(context, "密码修改成功!");
				}else{
					ActivityUtil.showToast(context, result.getErrmsg());
				}
			}else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// The username is read from the application object when the request runs, not when the
			// task was created.
			return ((HttpApi) mApp.getApi()).resetPassword(oldpass,password,comfimpass,mApp.getUsername());
		}
	}
}
