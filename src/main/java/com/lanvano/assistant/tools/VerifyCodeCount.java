/*
 * Runs a send-code button through a countdown. The original label is captured at construction, and
 * each tick disables the button and shows the remaining whole seconds. Finishing restores the
 * label and re-enables the button.
 */
package com.lanvano.assistant.tools;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.lanvano.assistant.R;

/**
 * 验证码倒计时：计时中按钮不可用并显示剩余秒数，结束后恢复按钮原来的文字。
 */
public class VerifyCodeCount extends CountDownTimer {
	private TextView button;
	private CharSequence text;

	public VerifyCodeCount(long millisInFuture, long countDownInterval, TextView button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division truncates, so 4999 ms shows as 4.
		button.setText(button.getContext().getString(R.string.text_verify_code_count, millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
