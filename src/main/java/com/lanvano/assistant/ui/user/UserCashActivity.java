/*
 * Lets the broker ask to withdraw part of their balance to a chosen bank card, confirmed with a
 * verification code. initData reads the balance from the application's user. The card row starts
 * SelectCardListActivity, and onActivityResult stores the card it returns. submit checks the
 * inputs and starts ApplyCashTask, which sends the amount, the code and the card fields, and
 * closes the screen on success.
 */
package com.lanvano.assistant.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.CardInfo;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.task.GetVerifyCodeTask;
import com.lanvano.assistant.tools.VerifyCodeCount;

public class UserCashActivity extends BaseCommonActivity implements
		OnClickListener {

	/**
	 * Request code for the card picker; onActivityResult matches on it.
	 */
	public static final int REQUEST_SELECT_CARD = 1;

	private FyApplication mApp;
	private Broker user;
	/**
	 * Balance shown on screen and used as the upper bound in submit(), read from the broker.
	 */
	int allmoney;
	private HeadNavigateView head_view;
	private EditText et_money, et_verify_code;
	private TextView tv_card,tv_allmoney;
	private Button getVerifyCodeButton;
	private VerifyCodeCount verifyCodeCount;
	/**
	 * Null until a card is picked; submit will not start ApplyCashTask while it is null, and the
	 * task relies on that.
	 */
	private CardInfo cardInfo;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_cash);
		mApp = (FyApplication) mApplication;
	}

	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_money = (EditText) findViewById(R.id.et_money);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);

		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

	}

	protected void initData() {
		user = mApp.getUser_2();
		// Held as an int and compared in submit against the parsed double, so 50.5 against a
		// balance of 50 fails the balance check.
		allmoney = user.getMoney();
		tv_allmoney.setText(allmoney + "元");
		tv_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCashActivity.this,
						SelectCardListActivity.class);
				startActivityForResult(intent, REQUEST_SELECT_CARD);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			submit();
		} else if (v.getId() == R.id.get_verifycode) {
			getVerifyCode();
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown. Empty amount, then balance,
	 * then the 10000 single-withdrawal limit, then card, then code. For example, 12000 against a
	 * balance of 11000 reports the balance message, not the limit. Text that is not a number, such
	 * as ".", reports 请输入正确的提现金额.
	 */
	private void submit() {
		String money = et_money.getText().toString().trim();
		String code = et_verify_code.getText().toString().trim();

		if (TextUtils.isEmpty(money)) {
			ActivityUtil.showToast(this, "请输入提现金额");
		} else {
			double getmoney;
			try {
				// Double.parseDouble also accepts forms such as 1e3, which then passes the checks
				// as 1000.
				getmoney = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				showToast("请输入正确的提现金额");
				return;
			}
			if (getmoney > allmoney) {
				showToast("您提现金额超出了账户金额");
			} else if (getmoney > 10000) {
				showToast("您提现金额超出了单笔提现限额");
			} else if (cardInfo == null) {
				showToast("请添加提现银行卡信息");
			} else if (TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
			} else {
				new ApplyCashTask(this).execute();
			}
		}
	}

	private void getVerifyCode() {
		// 60 s countdown, ticking every second
		verifyCodeCount = new VerifyCodeCount(
				60000L,
				1000L,
				getVerifyCodeButton);
		// Sends to the username of the user read in initData, so this needs initData to have run;
		// each tap builds a new counter on the same button.
		new GetVerifyCodeTask(this, user.getUsername(), verifyCodeCount)
				.execute();
	}

	/**
	 * Sends the withdrawal request and reports its outcome.
	 */
	class ApplyCashTask extends FYAsyncTask<CommonResultInfo> {
		public ApplyCashTask(Context context) {
			super(context, R.string.text_loading_apply);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				// Only result 1 counts as success and closes the screen; any other value shows the
				// server's message, and a null result shows a generic load error.
				if (result.getResult() == 1) {
					ActivityUtil.showToast(context, "申请提现成功！");
					finish();
				} else {
					ActivityUtil.showToast(context, result.getMsg());
				}

			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads both fields again when the task runs rather than reusing the strings submit
			// checked; cardInfo is non-null here because submit starts the task only after that
			// check.
			return ((HttpApi) mApp.getApi())
					.applyCash(et_money.getText().toString().trim(), et_verify_code
							.getText().toString().trim(), cardInfo.getName(),
							cardInfo.getDepositname(), cardInfo
									.getBanknumber());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_CARD:
				// The picker returns a serialized CardInfo under the extra "card"; the label shows
				// its name, deposit name and last four digits.
				cardInfo = (CardInfo) data.getSerializableExtra("card");
				tv_card.setText(cardInfo.getName() + "  "+ cardInfo.getDepositname() + "  尾号:"+ cardInfo.getEndFourNum());
				break;
			default:
				break;
			}
		}

	}

}
