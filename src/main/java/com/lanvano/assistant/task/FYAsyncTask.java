/*
 * Base for the app's tasks: wraps CommonAsyncTask and attaches the app's progress dialog only when
 * given a nonzero text resource and a context that is not a finishing activity.
 */
package com.lanvano.assistant.task;

import android.app.Activity;
import android.content.Context;

import cn.taldeno.core.task.CommonAsyncTask;

import com.lanvano.assistant.R;
import com.lanvano.assistant.ui.view.CustomProgressDialog;

public abstract class FYAsyncTask<V> extends CommonAsyncTask<V>{
	CustomProgressDialog dialog;

	public FYAsyncTask(Context con, int loadStr) {
		super(con);
		dialog = new CustomProgressDialog(context, R.style.dialog);
		this.loadingresid = loadStr;
		initLoadDialog(loadingresid);
	}
	
	private void initLoadDialog(int resid){
		// Zeroing both ids means a finishing activity never gets a dialog shown on it.
		if (context instanceof Activity && ((Activity)context).isFinishing()){
			loadingresid = 0;
			resid = 0;
		}
		if (resid != 0 ){
			dialog.setResId(resid);
			setLoadingDialog(dialog);
		}
	}

}
