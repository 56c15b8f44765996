/*
 * Reloads the current user's profile from the server, using the id taken from the application's
 * getUser_2. On success it replaces the application's user with the returned data before calling
 * the callback. An error code shows the server message, and a missing result shows a generic
 * loading error.
 */
package com.lanvano.assistant.task;

import android.content.Context;
import android.widget.Toast;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.LoginResultInfo;
import com.lanvano.assistant.ui.util.CommonCallbackListener;

/**
 * @Description:获取用户信息
 *
 */
public class GetUserInfoTask extends FYAsyncTask<LoginResultInfo>{
	private CommonCallbackListener callback;

	public GetUserInfoTask(Context context, int loadStr, CommonCallbackListener callback) {
		super(context, loadStr);
		this.callback = callback;
	}

	@Override
	public void onAfterDoInBackgroup(LoginResultInfo result) {
		if(result != null){
			// Only the string "0" counts as success; comparing from the literal side means a null
			// errcode falls through to the message toast.
			if("0".equals(result.getErrcode())){
				FyApplication mApp = (FyApplication)mApplication;
				mApp.setUser(result.getData());
				// The callback receives null and must itself be non-null.
				callback.callback(null);
			}else{
				Toast.makeText(context, result.getErrmsg(), Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(context, R.string.text_loading_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
		FyApplication mApp = (FyApplication)mApplication;
		return ((FyApplication)mApplication).getApi().getUserInfo(mApp.getUser_2().getUserId());
	}

}
