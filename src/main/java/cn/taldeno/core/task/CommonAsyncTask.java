/*
 * Runs a subclass's onDoInBackgroup off the main thread and wraps its value in a CommonTaskInfo
 * with a status code. Back on the main thread, onPostExecute sends that code either to one of
 * three error hooks or to onAfterDoInBackgroup. A positive loadingresid makes onPreExecute show a
 * lazily built LoadingDialog, which onPostExecute then dismisses. Once the Activity context is
 * finishing, both UI steps stop early, so no dialog or result callback runs.
 */
package cn.taldeno.core.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.taldeno.core.R;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.bean.common.CommonTaskInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.LoadingDialog;

public abstract class CommonAsyncTask<V> extends AsyncTask<Object, Object, Object> {
	
	protected Context context;
	protected LoadingDialog loadingDialog;
	protected int loadingresid;
	protected BaseApplication mApplication;

	/**
	 * A non-Activity context must itself be a BaseApplication, otherwise the cast throws
	 * ClassCastException.
	 */
	public CommonAsyncTask(Context context) {
		this.context = context;

		if (context instanceof Activity) {
			mApplication = (BaseApplication) ((Activity)context).getApplication();
		} else {
			mApplication=(BaseApplication)context;
		}
	}

	/**
	 * loadingresid is passed to the LoadingDialog constructor, and any value above zero turns the
	 * loading dialog on.
	 */
	public CommonAsyncTask(Context context, int loadingresid) {
		this.context = context;
		this.loadingresid = loadingresid;

		if (context instanceof Activity) {
			mApplication = (BaseApplication) ((Activity)context).getApplication();
		} else {
			mApplication=(BaseApplication)context;
		}
	}

	/**
	 * Called after each of the three default error hooks shows its toast; empty by default.
	 */
	protected void commonDealError() {

	}

	@Override
	protected CommonTaskInfo<V> doInBackground(Object... params) {
		V obj = null;
		final CommonTaskInfo<V> resultInfo = new CommonTaskInfo<V>();
		// Codes are 0 for success, 1 for NetworkUnavailableException, 2 for HtppApiException and 3
		// for HttpParseException, and onPostExecute checks the same numbers.
		resultInfo.setResult(0);

		// Only these three checked exceptions are mapped; a runtime exception escapes
		// doInBackground. After a mapped failure the data stays null.
		try {
			obj = onDoInBackgroup();
		} catch (NetworkUnavailableException e) {
			CorePreferences.ERROR(e);
			resultInfo.setResult(1);
		} catch (HtppApiException e) {
			CorePreferences.ERROR(e);
			resultInfo.setResult(2);
		} catch (HttpParseException e) {
			CorePreferences.ERROR(e);
			resultInfo.setResult(3);
		}
		resultInfo.setData(obj);
		return resultInfo;
	}

	public LoadingDialog getLoadingDialog() {
		// Built once and reused; cancelling it calls onDialogCancel.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, R.style.dialog,loadingresid);
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					onDialogCancel();
				}
			});
		}
		return loadingDialog;
	}

	public int getLoadingresid() {
		return loadingresid;
	}

	public abstract void onAfterDoInBackgroup(V result);

	protected void onDialogCancel() {

	}

	public abstract V onDoInBackgroup()
			throws NetworkUnavailableException, HtppApiException,
			HttpParseException;

	protected void onHttpRequestError() {
		ActivityUtil.showToast(context, R.string.text_http_request_error);
		commonDealError();
	}

	protected void onNetworkUnavailable() {
		ActivityUtil.showToast(context, R.string.text_network_unavailable);
		commonDealError();
	}

	protected void onParseError() {
		ActivityUtil.showToast(context, R.string.text_http_parse_error);
		commonDealError();
	}

	@Override
	protected void onPostExecute(Object result) {

		// Both conditions must hold, because with loadingresid 0 onPreExecute never showed a
		// dialog.
		if (loadingresid > 0 && loadingDialog != null) {
			loadingDialog.dismiss();
		}

		// 发现Activity被finish，则不再处理结果
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}
		CommonTaskInfo<V> resultinfo = (CommonTaskInfo<V>) result;
		// Example: onDoInBackgroup throws HttpParseException, so doInBackground stores 3. This
		// chain then calls onParseError, which toasts and calls commonDealError, and
		// onAfterDoInBackgroup is skipped.
		if (resultinfo.getResult() == 1) {
			onNetworkUnavailable();
		} else if (resultinfo.getResult() == 2) {
			onHttpRequestError();
		} else if (resultinfo.getResult() == 3) {
			onParseError();
		} else {
			onAfterDoInBackgroup(resultinfo.getData());
		}


	}

	@Override
	protected void onPreExecute() {

		// 发现Activity被finish，则不再显示对话框
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}

		// loadingresid is read here, so it must be set before execute(); UpgradeTask sets it in
		// its constructor.
		if (loadingresid > 0) {
			if (getLoadingDialog() != null) {
				getLoadingDialog().show();
			}
		}

	}

	public void setLoadingDialog(LoadingDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}

	public void setLoadingresid(int loadingresid) {
		this.loadingresid = loadingresid;
	}
}
