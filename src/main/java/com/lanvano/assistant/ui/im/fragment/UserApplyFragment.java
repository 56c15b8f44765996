/*
 * Friend requests, with type 1 in the completion broadcast: loaded with getInviteApplyfriendList,
 * agreed by the applicant's openid, and each row shows the applicant's name and note.
 */
package com.lanvano.assistant.ui.im.fragment;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.ui.im.model.IMUserApplyInfo;

import java.util.List;

/**
 * 好友申请: 别人加我为好友的申请, 可同意; 加载完发出ACTION_APPLY_LOAD_COMMPLETE(type 1)
 */
public class UserApplyFragment extends ApplyFragment<IMUserApplyInfo> {
	/**
	 * The position argument is ignored; every call gives a new fragment.
	 */
	public static Fragment newInstance(int position) {
		return new UserApplyFragment();
	}

	public UserApplyFragment() {
		super(1);
	}

	@Override
	protected List<IMUserApplyInfo> load(HttpApi api) throws NetworkUnavailableException, HtppApiException, HttpParseException {
		return api.getInviteApplyfriendList();
	}

	@Override
	protected CommonResultInfo agree(HttpApi api, IMUserApplyInfo info) throws NetworkUnavailableException, HtppApiException, HttpParseException {
		// Agreeing needs only the applicant's openid.
		return api.agreeFriend(info.getFopenid());
	}

	@Override
	protected boolean bind(IMUserApplyInfo info, TextView title, TextView desc) {
		title.setText(info.getUsername());
		desc.setText(info.getNote());
		// Type 1 counts as pending and enables the agree button; any other value shows it as done.
		return info.getType() == 1;
	}
}
