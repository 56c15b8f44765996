package com.lanvano.assistant.ui.view;

import android.content.Context;

import cn.taldeno.core.view.LoadingDialog;

import com.lanvano.assistant.R;

/**
 * The app's loading dialog: the framework's LoadingDialog whose text is set by resource id.
 */
public class CustomProgressDialog extends LoadingDialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme, R.string.loading);
	}

	public void setResId(int resId) {
		setMessage(getContext().getString(resId));
	}
}
