package cn.taldeno.core.view;

import android.app.ProgressDialog;
import android.content.Context;

/** 带进度条的对话框 */
public class ProgressBarDialog extends ProgressDialog {
	public ProgressBarDialog(Context context) {
		super(context);
	}
}
