/*
 * Asks the server to send a verification code to mobile and drives the supplied VerifyCodeCount. A
 * result of 1 starts it. A rejected result, a missing result, or any network, HTTP or parse error
 * calls its onFinish directly.
 */
package com.lanvano.assistant.task;

import android.content.Context;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.tools.VerifyCodeCount;

public class GetVerifyCodeTask extends FYAsyncTask<CommonResultInfo>{
	private String mobile;
	private VerifyCodeCount codeCount;
	/**
	 * The loading text is fixed to the validate-loading string rather than chosen by the caller.
	 */
	public GetVerifyCodeTask(Context context,String mobile,VerifyCodeCount codeCount) {
		super(context, R.string.msg_get_validate_loading);
		this.mobile = mobile;
		this.codeCount = codeCount;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo r) {
		if(r != null){
			if(r.getResult() == 1){
				ActivityUtil.showToast(context, r.getMsg());
				codeCount.start();
			}else{
				ActivityUtil.showToast(context, r.getMsg());
				codeCount.onFinish();
			}
		}else{
			ActivityUtil.showToast(context, R.string.msg_load_error);
			codeCount.onFinish();
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup()
			throws NetworkUnavailableException, HtppApiException,
			HttpParseException {
		return ((FyApplication)mApplication).getApi().getVerifyCode(mobile);
	}

	@Override
	protected void onHttpRequestError() {
		// The base error handling runs first, then codeCount.onFinish is called just as for a
		// rejected result.
		super.onHttpRequestError();
		codeCount.onFinish();
	}

	@Override
	protected void onNetworkUnavailable() {
		super.onNetworkUnavailable();
		codeCount.onFinish();
	}

	@Override
	protected void onParseError() {
		super.onParseError();
		codeCount.onFinish();
	}
}
