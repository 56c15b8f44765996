/*
 * Shows one user's card. The openid arrives as an extra of either type and is turned into a string
 * once; initData runs VCardTask, which calls getUserInfo with it and, on result 1, parses the data
 * as a User and fills the name, gender, phone, shop and avatar views.
 */
package com.lanvano.assistant.ui.im;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.view.HeadNavigateView;

import com.alibaba.fastjson.JSON;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.User;
import com.lanvano.assistant.task.FYAsyncTask;

/**
 * 名片：按 intent_fopenid 取用户的名片（im.getVCardDetail）并显示。
 */
public class IMUserInfoActivity extends BaseCommonActivity {
	/**
	 * Extra key under which callers pass the user's openid.
	 */
	public static final String INTENT_FOPENID = "intent_fopenid";

	private String fopenid;
	private ImageView iv_face;
	private TextView tv_name, tv_gender, tv_phone, tv_store;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// String.valueOf below gives the same text for either caller type; an absent extra becomes
		// the string "null".
		setContentView(R.layout.activity_im_user_info);
		// 调用者传 Long 或 String
		fopenid = String.valueOf(getIntent().getSerializableExtra(INTENT_FOPENID));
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
		iv_face = (ImageView) findViewById(R.id.iv_face);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_store = (TextView) findViewById(R.id.tv_store);
	}

	@Override
	protected void initData() {
		new VCardTask(this).execute();
	}

	/**
	 * Fills the card from the parsed User; a null or empty gender shows as 未知.
	 */
	private void fill(User u) {
		tv_name.setText(u.getU_realname());
		tv_gender.setText(TextUtils.isEmpty(u.getU_gender()) ? "未知" : u.getU_gender());
		tv_phone.setText(u.getU_phone());
		tv_store.setText(u.getU_shopname());
		setImage(iv_face, u.getU_avater(), R.drawable.header_user_default, 4);
	}

	class VCardTask extends FYAsyncTask<CommonResultInfo> {
		public VCardTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// Null gives a load error toast; result 1 parses the data as a User and shows it; any
			// other result shows the server's message.
			if (r == null) {
				showToast(R.string.msg_load_error);
			} else if (r.getResult() == 1) {
				fill(JSON.parseObject(r.getData(), User.class));
			} else {
				showToast(r.getMsg());
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi().getUserInfo(fopenid);
		}
	}
}
