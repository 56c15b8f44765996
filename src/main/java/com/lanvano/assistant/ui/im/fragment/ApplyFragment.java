/*
 * Shared list of join requests; a subclass supplies how to load them, how to agree to one, how to
 * draw a row, and its type number. initData runs LoadTask, which replaces the list and then
 * broadcasts the type and whether any request is left. A row's agree button runs AgreeTask, which
 * toasts the server's message and reruns LoadTask, so the buttons and the broadcast follow every
 * change.
 */
package com.lanvano.assistant.ui.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.task.FYAsyncTask;

import java.util.List;

/**
 * 申请列表(好友/群组), 可同意; 加载完发出ACTION_APPLY_LOAD_COMMPLETE(type, has)
 */
abstract class ApplyFragment<T> extends BaseCommonFragment {
	/**
	 * Sent as the broadcast's "type" extra: UserApplyFragment passes 1, GroupApplyFragment 2.
	 */
	private final int type;
	private BaseListAdapter<T> adapter;
	private TextView tv_empty;

	ApplyFragment(int type) {
		this.type = type;
	}

	/**
	 * Runs inside LoadTask's onDoInBackgroup; a null return shows an empty list.
	 */
	protected abstract List<T> load(HttpApi api) throws NetworkUnavailableException, HtppApiException, HttpParseException;

	/**
	 * Runs inside AgreeTask; the message of the returned result is toasted.
	 */
	protected abstract CommonResultInfo agree(HttpApi api, T info) throws NetworkUnavailableException, HtppApiException, HttpParseException;

	/** 填标题和说明, 返回申请是否待同意 */
	protected abstract boolean bind(T info, TextView title, TextView desc);

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		return R.layout.fragment_im_list;
	}

	@Override
	protected void initView() {
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		adapter = new BaseListAdapter<T>(thisInstance) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(thisInstance, R.layout.item_im_row, null);
				}
				final T info = getItem(position);
				boolean waiting = bind(info, (TextView) convertView.findViewById(R.id.tv_title),
						(TextView) convertView.findViewById(R.id.tv_desc));
				Button bt = (Button) convertView.findViewById(R.id.bt_action);
				// A pending request shows an enabled agree button; any other shows the added text
				// on a disabled button, so its listener cannot fire.
				bt.setText(waiting ? R.string.im_agree : R.string.im_added);
				bt.setEnabled(waiting);
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AgreeTask(thisInstance, info).execute();
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}

	@Override
	protected void initData() {
		new LoadTask(thisInstance).execute();
	}

	class LoadTask extends FYAsyncTask<List<T>> {
		public LoadTask(Context context) {
			super(context, 0);
		}

		@Override
		public List<T> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return load(((FyApplication) mApplication).getApi());
		}

		@Override
		public void onAfterDoInBackgroup(List<T> result) {
			// The list is replaced, not appended to; null leaves it empty.
			adapter.clear();
			if (result != null) {
				adapter.addAll(result);
			}
			adapter.notifyDataSetChanged();
			tv_empty.setText(adapter.isEmpty() ? getString(R.string.im_empty) : "");
			// Sent after every load, including the one after each agree; "has" is false whenever
			// the list ended up empty, failed loads included.
			Intent intent = new Intent(ActionCode.ACTION_APPLY_LOAD_COMMPLETE);
			intent.putExtra("type", type);
			intent.putExtra("has", !adapter.isEmpty());
			context.sendBroadcast(intent);
		}
	}

	class AgreeTask extends FYAsyncTask<CommonResultInfo> {
		private T info;

		public AgreeTask(Context context, T info) {
			super(context, R.string.text_loading);
			this.info = info;
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return agree(((FyApplication) mApplication).getApi(), info);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// The server's message is toasted whatever the result code; null gives a generic
			// error.
			ActivityUtil.showToast(context, r != null ? r.getMsg() : getString(R.string.msg_load_error));
			// Reloading refreshes the button states and sends the completion broadcast again.
			new LoadTask(context).execute();
		}
	}
}
