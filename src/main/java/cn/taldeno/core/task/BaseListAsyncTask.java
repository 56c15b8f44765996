/*
 * Base for paged loading into a pull-to-refresh list off the main thread. onPreExecute shows an
 * optional dialog and prepares the list. doInBackground calls onDoInBackgroup, maps its three
 * checked failures to codes 1 to 3, and then steps back the page of a failed load-more.
 * onPostExecute dismisses the dialog, completes the list view, and either runs an error hook or
 * hands the items to ViewUtil. Every error hook ends in commonDealError.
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
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public abstract class BaseListAsyncTask<T> extends AsyncTask<Object, Object, Object> {

	protected LoadingDialog loadingDialog;

	protected Context context;

	protected BaseApplication mApplication;

	protected int loadingresid;

	private PullToRefreshListView pullListView;

	private ListFooterView footerView;

	protected RefreshInfo listRefresh;

	private BaseListAdapter adapter;

	public BaseListAsyncTask(Context context) {
		this.context = context;
		// The context must be an Activity because it is cast. With this constructor listRefresh
		// and pullListView stay null, so view work is skipped and the page is never stepped back.
		mApplication = (BaseApplication) ((Activity) context).getApplication();
	}

	public BaseListAsyncTask(Context context, int loadingresid, PullToRefreshListView pullListView,
			RefreshInfo listRefresh, BaseListAdapter adapter) {
		this.context = context;
		this.loadingresid = loadingresid;
		this.pullListView = pullListView;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
	}

	public BaseListAsyncTask(Context context, PullToRefreshListView pullListView,
			RefreshInfo listRefresh, BaseListAdapter adapter) {
		this.context = context;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
		this.pullListView = pullListView;
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
	}

	/**
	 * Runs on the background thread. A failed load-more steps the page back so the same page is
	 * requested again, for example page 3 fails and becomes 2. A failed refresh keeps the page as
	 * it is, and so does a task without listRefresh.
	 */
	private void pageDecrement(boolean doError) {
		if (doError && listRefresh != null && !listRefresh.refresh) {
			listRefresh.page--;
		}
	}

	/**
	 * Empty hook that each of the three error hooks calls after its toast, giving subclasses one
	 * place for shared error handling.
	 */
	protected void commonDealError() {

	}

	@Override
	protected CommonTaskInfo<List<T>> doInBackground(final Object... params) {
		// Set by any of the three caught failures so pageDecrement can roll back a failed
		// load-more.
		boolean doError = false;
		List<T> list = null;
		CommonTaskInfo<List<T>> info = new CommonTaskInfo<List<T>>();
		// 任务执行结果，0表示成功，1表示网络未连接，2表示http请求错误，3表示解析错误
		info.setResult(0);
		try {
			list = onDoInBackgroup();
		} catch (NetworkUnavailableException e) {
			CorePreferences.ERROR(e);
			info.setResult(1);
			doError = true;
		} catch (HtppApiException e) {
			CorePreferences.ERROR(e);
			info.setResult(2);
			doError = true;
		} catch (HttpParseException e) {
			CorePreferences.ERROR(e);
			info.setResult(3);
			doError = true;
		}
		// Runs before onPostExecute, so the page has already been rolled back when the error
		// branches run.
		pageDecrement(doError);
		info.setData(list);
		return info;
	}

	/**
	 * Created once and reused, so the dismiss in onPostExecute closes the same dialog that
	 * onPreExecute showed.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, R.style.dialog, this.loadingresid);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}

	/**
	 * Returns the list view, which is null when the one-argument constructor was used.
	 */
	public PullToRefreshListView getPullListView() {
		return pullListView;
	}

	protected void onAfterRefresh(List<T> list) {

	}

	protected void onDialogCancel() {
	}

	public abstract List<T> onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException;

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

		// Error branches complete the list view only when it is present. A refresh stamps the
		// current time in seconds, and a load-more passes false.
		if (info.getResult() == 1) {
			// Codes 1 to 3 complete the view the same way and differ only in the error hook, each
			// of which shows a toast and then calls commonDealError.
			if (listRefresh != null && pullListView != null && listRefresh.refresh) {
				pullListView.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
			} else if (pullListView != null) {
				pullListView.onRefreshComplete(false);
			}
			onNetworkUnavailable();
		} else {
			if (info.getResult() == 2) {
				if (listRefresh != null && pullListView != null && listRefresh.refresh) {
					pullListView.onRefreshComplete(TimeUtil.toDateAndTime(System
							.currentTimeMillis() / 1000));
				} else if (pullListView != null) {
					pullListView.onRefreshComplete(false);
				}
				onHttpRequestError();
			} else {
				if (info.getResult() == 3) {
					if (listRefresh != null && pullListView != null && listRefresh.refresh) {
						pullListView.onRefreshComplete(TimeUtil.toDateAndTime(System
								.currentTimeMillis() / 1000));
					} else if (pullListView != null) {
						pullListView.onRefreshComplete(false);
					}
					onParseError();
				} else {

					// Success path, code 0: the subclass's returned list, possibly empty, goes to
					// ViewUtil with the adapter, but only when a list view exists.
					List<T> data = (List<T>) info.getData();
					if (listRefresh != null) {

						if (pullListView != null) {
							ViewUtil.onListDataComplete(context, data, listRefresh, adapter,
									pullListView);
						}

						// onAfterRefresh runs for a pull refresh even without a list view, and
						// never for a load-more.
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
		// Both listRefresh and the list view are needed before ViewUtil prepares the list with the
		// adapter.
		if (listRefresh != null && pullListView != null) {
			ViewUtil.onPreLoadingListData(listRefresh, pullListView, adapter);
		}
	}

}
