/*
 * Posts a like or a comment on item tid through the application's API off the UI thread, then
 * reports back. A result of 1 goes to the caller's callback, any other result shows the server's
 * message, and no result at all shows a failure toast worded for likes or for comments.
 */
package com.lanvano.assistant.task;

import android.content.Context;
import android.widget.Toast;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.util.CommonCallbackListener;

public class AddCommentTask extends FYAsyncTask<CommonResultInfo>{
	private String tid;
	private String content;
    private int type; //0点赞1评论
	/**
	 * These values are passed unchanged to addComment as its type argument; any value other than
	 * TYPE_LIKE gets the comment failure text.
	 */
	public static final int TYPE_LIKE =0;
	public static final int TYPE_COMMENT =1;
	private CommonCallbackListener callback;

	public AddCommentTask(Context context, int loadingStr, String tid,
			int type, String content, CommonCallbackListener callback) {
		super(context, loadingStr);
		this.tid = tid;
		this.content = content;
		this.type = type;
		this.callback = callback;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		if(result!=null){
			// callback is invoked without a null check, so callers must supply one.
			if(result.getResult()==1){
				// 执行回调
				callback.callback(result);
			}else{
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}else{
			if(type==TYPE_LIKE){
				Toast.makeText(context, R.string.text_add_like_failure, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, R.string.text_add_comment_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return ((FyApplication)mApplication).getApi().addComment(tid, type, content);
	}
}
