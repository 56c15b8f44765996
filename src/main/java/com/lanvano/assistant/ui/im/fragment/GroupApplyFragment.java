/*
 * Group join requests, with type 2 in the completion broadcast: loaded with getInviteJoinMTagList,
 * agreed with the group id and the applicant's openid, and each row shows the group name and note.
 */
package com.lanvano.assistant.ui.im.fragment;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.ui.im.model.IMGroupApplyInfo;

import java.util.List;

/**
 * 群组申请: 加入我的群的申请, 可同意; 加载完发出ACTION_APPLY_LOAD_COMMPLETE(type 2)
 */
public class GroupApplyFragment extends ApplyFragment<IMGroupApplyInfo> {
	/**
	 * The position argument is ignored; every call gives a new fragment.
	 */
	public static Fragment newInstance(int position) {
		return new GroupApplyFragment();
	}

	public GroupApplyFragment() {
		super(2);
	}

	@Override
	protected List<IMGroupApplyInfo> load(HttpApi api) throws NetworkUnavailableException, HtppApiException, HttpParseException {
		return api.getInviteJoinMTagList();
	}

	@Override
	protected CommonResultInfo agree(HttpApi api, IMGroupApplyInfo info) throws NetworkUnavailableException, HtppApiException, HttpParseException {
		// Agreeing needs both the group and the applicant's openid from the request.
		return api.agreeUserJoinGroup(info.getGroupid(), info.getAgreeopenid());
	}

	@Override
	protected boolean bind(IMGroupApplyInfo info, TextView title, TextView desc) {
		title.setText(info.getGroupname());
		desc.setText(info.getNote());
		// Type 1 counts as pending and enables the agree button; any other value shows it as done.
		return info.getType() == 1;
	}
}
