package cn.taldeno.core.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.taldeno.core.R;

/** 加载中对话框：一行文字 */
public class LoadingDialog extends Dialog {
	private TextView message;

	public LoadingDialog(Context context, int theme, int messageRes) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
		message = (TextView) findViewById(R.id.loading_message);
		message.setText(messageRes);
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
