/*
 * Sends a friend request with a note on a background thread through the application's API. When
 * the call finishes, it shows a toast with the server's message, or a generic load-error text when
 * no result came back. It then notifies the optional listener.
 */
package com.lanvano.assistant.ui.im.task;

import android.content.Context;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.task.FYAsyncTask;

public class ApplyFriendTask extends FYAsyncTask<CommonResultInfo> {

	OnTaskCompleteListener listener;
	private String fopenid;
	private String note;

	public ApplyFriendTask(Context context, String fopenid, String note,OnTaskCompleteListener listener) {
		super(context, R.string.text_loading);
		this.fopenid=fopenid;
		this.note=note;
		this.listener=listener;
	}
	
	@Override
	public void onAfterDoInBackgroup(CommonResultInfo r) {
		// A null result gets the fixed error string instead of a server message.
		if(r!=null){
			ActivityUtil.showToast(context, r.getMsg());
		}else{
			ActivityUtil.showToast(context, R.string.msg_load_error);
		}
		// The listener runs whether or not the request succeeded, so callers get no success flag
		// from it.
		if(listener!=null){
			listener.onComplete();
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
		return ((FyApplication)mApplication).getApi().applyFriend(fopenid,note);
	}
	
	/**
	 * Also used by ApplyGroupTask as its callback type.
	 */
	public interface OnTaskCompleteListener{
		public void onComplete();
	}

}
