/*
 * Base for loading grouped data into a pull-to-refresh expandable list off the main thread.
 * onPreExecute shows an optional loading dialog and prepares the list. doInBackground calls the
 * subclass's onDoInBackgroup and turns its three checked failures into result codes. onPostExecute
 * dismisses the dialog, ends the refresh state, and then either shows an error toast or hands the
 * groups to ViewUtil. State set in the constructor is read by all three steps.
 */
package cn.taldeno.core.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cn.taldeno.core.R;
import cn.taldeno.core.adapter.BaseExpandableListAdapter;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.bean.Group;
import cn.taldeno.core.bean.common.CommonTaskInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.util.TimeUtil;
import cn.taldeno.core.util.ViewUtil;
import cn.taldeno.core.view.LoadingDialog;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshExpandableListView;

import java.util.List;

public abstract class BaseExpandableListAsyncTask<T, E> extends AsyncTask<Object, Object, Object> {

	protected LoadingDialog loadingDialog;

	protected Context context;

	protected BaseApplication mApplication;

	protected int loadingresid;

	private PullToRefreshExpandableListView listView;

	protected RefreshInfo listRefresh;

	private BaseExpandableListAdapter adapter;

	public BaseExpandableListAsyncTask(Context context, int loadingresid,
			PullToRefreshExpandableListView listView, RefreshInfo listRefresh,
			BaseExpandableListAdapter adapter) {
		this.context = context;
		this.loadingresid = loadingresid;
		this.listView = listView;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
		// The context must be an Activity, since it is cast to reach the application; any other
		// Context throws ClassCastException.
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
	}

	/**
	 * Leaves loadingresid at 0, so no loading dialog is shown or dismissed.
	 */
	public BaseExpandableListAsyncTask(Context context, PullToRefreshExpandableListView listView,
			RefreshInfo listRefresh, BaseExpandableListAdapter adapter) {
		this.context = context;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
		this.listView = listView;
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
	}

	@Override
	protected CommonTaskInfo<List<Group<T, E>>> doInBackground(final Object... params) {
		List<Group<T, E>> list = null;
		CommonTaskInfo<List<Group<T, E>>> info = new CommonTaskInfo<List<Group<T, E>>>();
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

	protected void onAfterRefresh(List<Group<T, E>> list) {

	}

	protected void onDialogCancel() {
	}

	public abstract List<Group<T, E>> onDoInBackgroup() throws NetworkUnavailableException,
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

		CommonTaskInfo<List<Group<T, E>>> info = (CommonTaskInfo<List<Group<T, E>>>) result;

		// On a failure code the list leaves its refreshing state. A pull refresh gets the current
		// time in seconds as its label, for example 12345678 ms becomes 12345, and a load-more
		// completes without one. The matching toast is shown afterwards.
		if (info.getResult() == 1) {
			if (listRefresh.refresh) {
				listView.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
			} else {
				listView.onRefreshComplete();
			}
			onNetworkUnavailable();
		} else {
			if (info.getResult() == 2) {
				if (listRefresh.refresh) {
					listView.onRefreshComplete(TimeUtil.toDateAndTime(System
							.currentTimeMillis() / 1000));
				} else {
					listView.onRefreshComplete();
				}
				onHttpRequestError();
			} else {
				if (info.getResult() == 3) {
					if (listRefresh.refresh) {
						listView.onRefreshComplete(TimeUtil.toDateAndTime(System
								.currentTimeMillis() / 1000));
					} else {
						listView.onRefreshComplete();
					}
					onParseError();
				} else {

					// Success path, code 0: the subclass's returned list, possibly empty, is
					// passed with the adapter and list view to ViewUtil.
					List<Group<T, E>> data = (List<Group<T, E>>) info.getData();
					if (listRefresh != null) {

						if (listView != null) {
							ViewUtil.onExpandableListDataComplete(context, data, listRefresh,
									adapter, listView);
						} else {
							ViewUtil.onExpandableListDataComplete(context, data, listRefresh,
									adapter, listView);
						}

						// onAfterRefresh runs only for a pull refresh, not for a load-more, and
						// only after ViewUtil has been given the data.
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
		// Without listRefresh the list is not prepared here, and the success path in onPostExecute
		// skips ViewUtil as well.
		if (listRefresh != null) {
			ViewUtil.onPreLoadingExpandableListData(listRefresh, listView);
		}
	}

}
