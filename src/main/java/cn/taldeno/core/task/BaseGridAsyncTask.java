/*
 * Base for loading a flat list of items into a pull-to-refresh grid off the main thread.
 * onPreExecute shows an optional loading dialog and prepares the grid. doInBackground calls the
 * subclass's onDoInBackgroup and maps its three checked failures to codes 1 to 3. onPostExecute
 * dismisses the dialog, completes the grid and either shows an error toast or passes the items to
 * ViewUtil. Each view step checks for a missing grid or listRefresh, so the one-argument
 * constructor also works.
 */
package cn.taldeno.core.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cn.taldeno.core.R;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.bean.common.CommonTaskInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.util.TimeUtil;
import cn.taldeno.core.util.ViewUtil;
import cn.taldeno.core.view.ListFooterView;
import cn.taldeno.core.view.LoadingDialog;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshGridView;

import java.util.List;

public abstract class BaseGridAsyncTask<T> extends AsyncTask<Object, Object, Object> {

	protected LoadingDialog loadingDialog;

	protected Context context;

	protected BaseApplication mApplication;

	protected int loadingresid;

	private PullToRefreshGridView pullListView;

	private ListFooterView footerView;

	protected RefreshInfo listRefresh;

	private BaseListAdapter adapter;

	public BaseGridAsyncTask(Context context) {
		this.context = context;
		// Leaves listRefresh and pullListView null. onPreExecute, the success path and the error
		// branches then skip view work.
		mApplication = (BaseApplication) ((Activity) context).getApplication();
	}

	public BaseGridAsyncTask(Context context, int loadingresid, PullToRefreshGridView pullListView,
			RefreshInfo listRefresh, BaseListAdapter adapter) {
		this.context = context;
		this.loadingresid = loadingresid;
		this.pullListView = pullListView;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
		// The context must be an Activity, since it is cast to reach the application; any other
		// Context throws ClassCastException.
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
	}

	/**
	 * Leaves loadingresid at 0, so no loading dialog is shown or dismissed.
	 */
	public BaseGridAsyncTask(Context context, PullToRefreshGridView pullListView,
			RefreshInfo listRefresh, BaseListAdapter adapter) {
		this.context = context;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
		this.pullListView = pullListView;
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
	}

	@Override
	protected CommonTaskInfo<List<T>> doInBackground(final Object... params) {
		List<T> list = null;
		CommonTaskInfo<List<T>> info = new CommonTaskInfo<List<T>>();
		// 任务执行结果，0表示成功，1表示网络未连接，2表示http请求错误，3表示解析错误
		info.setResult(0);
		try {
			list = onDoInBackgroup();
		} catch (NetworkUnavailableException e) {
			CorePreferences.ERROR(e);
			info.setResult(1);
		} catch (HtppApiException e) {
			CorePreferences.ERROR(e);
			info.setResult(2);
		} catch (HttpParseException e) {
			CorePreferences.ERROR(e);
			info.setResult(3);
		}
		info.setData(list);
		return info;
	}

	public LoadingDialog getLoadingDialog() {
		// Created once and reused, so the dismiss in onPostExecute closes the same dialog that
		// onPreExecute showed.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, R.style.dialog, this.loadingresid);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}

	protected void onAfterRefresh(List<T> list) {

	}

	protected void onDialogCancel() {
	}

	public abstract List<T> onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException;

	protected void onHttpRequestError() {
		ActivityUtil.showToast(context, R.string.text_http_request_error);
	}

	protected void onNetworkUnavailable() {
		ActivityUtil.showToast(context, R.string.text_network_unavailable);
	}

	protected void onParseError() {
		ActivityUtil.showToast(context, R.string.text_http_parse_error);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(final Object result) {
		// Dismissed before the finishing check, so the dialog is closed even when the rest of the
		// method is skipped.
		if (this.loadingresid > 0) {
			getLoadingDialog().dismiss();
		}
		if ((context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
			return;
		}

		CommonTaskInfo<List<T>> info = (CommonTaskInfo<List<T>>) result;

		// Error branches complete the grid view only when it is present. A refresh stamps the
		// current time in seconds.
		if (info.getResult() == 1) {
			// Codes 1, 2 and 3 differ only in the toast hook called afterwards:
			// onNetworkUnavailable, onHttpRequestError or onParseError.
			if (listRefresh != null && pullListView != null && listRefresh.refresh) {
				pullListView.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
			} else if (pullListView != null) {
				pullListView.onRefreshComplete();
			}
			onNetworkUnavailable();
		} else {
			if (info.getResult() == 2) {
				if (listRefresh != null && pullListView != null && listRefresh.refresh) {
					pullListView.onRefreshComplete(TimeUtil.toDateAndTime(System
							.currentTimeMillis() / 1000));
				} else if (pullListView != null) {
					pullListView.onRefreshComplete();
				}
				onHttpRequestError();
			} else {
				if (info.getResult() == 3) {
					if (listRefresh != null && pullListView != null && listRefresh.refresh) {
						pullListView.onRefreshComplete(TimeUtil.toDateAndTime(System
								.currentTimeMillis() / 1000));
					} else if (pullListView != null) {
						pullListView.onRefreshComplete();
					}
					onParseError();
				} else {

					// Success path, code 0: the subclass's returned list, possibly empty, goes to
					// ViewUtil with the adapter, but only when a grid view exists.
					List<T> data = (List<T>) info.getData();
					if (listRefresh != null) {
						if (pullListView != null) {
							ViewUtil.onGridDataComplete(context, data, listRefresh, adapter, pullListView);
						}
						// onAfterRefresh runs for a pull refresh even when no grid view was given,
						// so subclasses still see the data.
						if (listRefresh.isRefresh()) {
							onAfterRefresh(data);
						}
					}
				}
			}
		}

	}

	@Override
	protected void onPreExecute() {
		if (this.loadingresid > 0) {
			getLoadingDialog().show();
		}
		// Both listRefresh and the grid view are needed before ViewUtil prepares the grid with the
		// adapter.
		if (listRefresh != null && pullListView != null) {
			ViewUtil.onPreLoadingGridData(listRefresh, pullListView, adapter);
		}
	}

}
