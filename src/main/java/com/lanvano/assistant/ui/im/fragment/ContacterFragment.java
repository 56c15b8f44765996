/*
 * Lists the phone's contacts and marks which are registered users. LoadTask reads the contacts,
 * uploads their numbers as one comma-joined string, then fetches the registered users and indexes
 * them by phone. Each row looks its contact up in that index to choose the button text and whether
 * it can send a friend request.
 */
package com.lanvano.assistant.ui.im.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.contact.ContactUtil;
import cn.taldeno.core.util.contact.ContacterInfo;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.model.User;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.im.task.ApplyFriendTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录: 手机联系人, 号码上传到服务器(im.createMobileContact)后取回其中已注册的用户(im.getMobileContact), 可加为好友
 */
public class ContacterFragment extends BaseCommonFragment {
	private BaseListAdapter<ContacterInfo> adapter;
	private Map<String, User> users = new HashMap<String, User>();// 号码 -> 已注册的用户
	private TextView tv_empty;

	public static ContacterFragment newInstance() {
		return new ContacterFragment();
	}

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		return R.layout.fragment_im_list;
	}

	@Override
	protected void initView() {
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		adapter = new BaseListAdapter<ContacterInfo>(thisInstance) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(thisInstance, R.layout.item_im_row, null);
				}
				ContacterInfo contact = getItem(position);
				// Lookup is by exact phone string, so the contact's number must match the user's
				// u_phone character for character.
				final User user = users.get(contact.getContact_phone());
				((TextView) convertView.findViewById(R.id.tv_title)).setText(contact.getContact_name());
				((TextView) convertView.findViewById(R.id.tv_desc)).setText(contact.getContact_phone());
				Button bt = (Button) convertView.findViewById(R.id.bt_action);
				// Three states: not a user, a user whose u_isfriend is 1 (the added text), or a
				// user who can be added.
				bt.setText(user == null ? R.string.im_not_user : user.getU_isfriend() == 1 ? R.string.im_added : R.string.im_add);
				// Enabled only for a registered non-friend, so user is non-null whenever the click
				// can fire.
				bt.setEnabled(user != null && user.getU_isfriend() != 1);
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ApplyFriendTask(thisInstance, user.getU_openId(), "", null).execute();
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

	class LoadTask extends FYAsyncTask<List<User>> {
		/**
		 * Filled in onDoInBackgroup and shown in onAfterDoInBackgroup.
		 */
		private List<ContacterInfo> contacts;

		public LoadTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public List<User> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			contacts = ContactUtil.getContact(thisInstance, null);
			StringBuilder phones = new StringBuilder();
			for (ContacterInfo contact : contacts) {
				// Numbers are joined with commas and no trailing comma, e.g. "123,456".
				phones.append(phones.length() > 0 ? "," : "").append(contact.getContact_phone());
			}
			HttpApi api = ((FyApplication) mApplication).getApi();
			// With no phone numbers the upload is skipped, but the registered list is still
			// fetched.
			if (!TextUtils.isEmpty(phones)) {
				api.uploadMobileContact(phones.toString());
			}
			return api.getMobileContact();
		}

		@Override
		public void onAfterDoInBackgroup(List<User> result) {
			// Rebuilt on each load; if two users share a phone, the later one in the result wins.
			users.clear();
			if (result != null) {
				for (User user : result) {
					users.put(user.getU_phone(), user);
				}
			}
			adapter.clear();
			adapter.addAll(contacts);
			adapter.notifyDataSetChanged();
			tv_empty.setText(adapter.isEmpty() ? getString(R.string.im_empty) : "");
		}
	}
}
