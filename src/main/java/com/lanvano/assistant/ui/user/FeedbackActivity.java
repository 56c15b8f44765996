/*
 * Collects free-text feedback and submits it through the application's API in an FYAsyncTask. The
 * submit button trims the text and refuses an empty entry with a toast. Otherwise the task sends
 * it, and its callback shows the server's message and closes the screen on success.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.task.FYAsyncTask;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseCommonActivity {
	private EditText et_feedback;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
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
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means input of only spaces counts as empty and is not sent.
				String text = et_feedback.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					showToast("请填写您的意见");
				} else {
					new FeedbackTask(FeedbackActivity.this, text).execute();
				}
			}
		});
	}

	@Override
	protected void initData() {
	}

	/**
	 * result 1 为提交成功，关闭界面；其它显示服务器的消息。
	 */
	class FeedbackTask extends FYAsyncTask<CommonResultInfo> {
		private String text;

		public FeedbackTask(Context context, String text) {
			super(context, R.string.text_loading_apply);
			this.text = text;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// A null result means no usable response: a generic error toast is shown and the
			// screen stays open.
			if (r == null) {
				ActivityUtil.showToast(context, R.string.msg_load_error);
				return;
			}
			// The server's message is shown whatever the result, so success also produces a toast
			// before the screen closes.
			ActivityUtil.showToast(context, r.getMsg());
			if (r.getResult() == 1) {
				finish();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Sends the text captured at click time. feedback is reached on getApi()'s own type,
			// with no HttpApi cast.
			return ((FyApplication) mApplication).getApi().feedback(text);
		}
	}
}
