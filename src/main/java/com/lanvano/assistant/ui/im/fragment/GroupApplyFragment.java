package com.lanvano.assistant.ui.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.im.model.IMGroupApplyInfo;

import java.util.List;

/**
 * 群组申请: 加入我的群的申请, 可同意; 加载完发出ACTION_APPLY_LOAD_COMMPLETE(type 2)
 */
public class GroupApplyFragment extends BaseCommonFragment {
	private BaseListAdapter<IMGroupApplyInfo> adapter;
	private TextView tv_empty;

	public static Fragment newInstance(int position) {
		return new GroupApplyFragment();
	}

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		return R.layout.fragment_im_list;
	}

	@Override
	protected void initView() {
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		adapter = new BaseListAdapter<IMGroupApplyInfo>(thisInstance) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(thisInstance, R.layout.item_im_row, null);
				}
				final IMGroupApplyInfo info = getItem(position);
				((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getGroupname());
				((TextView) convertView.findViewById(R.id.tv_desc)).setText(info.getNote());
				Button bt = (Button) convertView.findViewById(R.id.bt_action);
				bt.setText(info.getType() == 1 ? R.string.im_agree : R.string.im_added);
				bt.setEnabled(info.getType() == 1);
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AgreeTask(thisInstance, info.getGroupid(), info.getAgreeopenid()).execute();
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

	class LoadTask extends FYAsyncTask<List<IMGroupApplyInfo>> {
		public LoadTask(Context context) {
			super(context, 0);
		}

		@Override
		public List<IMGroupApplyInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return ((FyApplication) mApplication).getApi().getInviteJoinMTagList();
		}

		@Override
		public void onAfterDoInBackgroup(List<IMGroupApplyInfo> result) {
			adapter.clear();
			if (result != null) {
				adapter.addAll(result);
			}
			adapter.notifyDataSetChanged();
			tv_empty.setText(adapter.isEmpty() ? getString(R.string.im_empty) : "");
			Intent intent = new Intent(ActionCode.ACTION_APPLY_LOAD_COMMPLETE);
			intent.putExtra("type", 2);
			intent.putExtra("has", !adapter.isEmpty());
			context.sendBroadcast(intent);
		}
	}

	class AgreeTask extends FYAsyncTask<CommonResultInfo> {
		private String groupid;
		private String agreeopenid;

		public AgreeTask(Context context, String groupid, String agreeopenid) {
			super(context, R.string.text_loading);
			this.groupid = groupid;
			this.agreeopenid = agreeopenid;
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return ((FyApplication) mApplication).getApi().agreeUserJoinGroup(groupid, agreeopenid);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			ActivityUtil.showToast(context, r != null ? r.getMsg() : getString(R.string.msg_load_error));
			new LoadTask(context).execute();
		}
	}
}
