/*
 * Searches either users or groups by keyword and lets the user ask to join each hit. The search
 * type comes from the intent once; each press of the search button runs SearchTask with the
 * trimmed keyword, and its result replaces the adapter's items. Rows are drawn by each item's
 * runtime type, and the row button starts ApplyFriendTask for a user or ApplyGroupTask for a
 * group. initData is empty, so the list stays empty until the first search.
 */
package com.lanvano.assistant.ui.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.im.client.dto.UserDto;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.im.group.model.IMGroupInfo;
import com.lanvano.assistant.ui.im.task.ApplyFriendTask;
import com.lanvano.assistant.ui.im.task.ApplyGroupTask;

import java.util.List;

/**
 * 搜索好友(search_type为1)或群组, 申请加好友或入群
 */
public class IMFriendOrGroupSearchActivity extends BaseCommonActivity {
	/**
	 * 1, the default when the extra is missing, searches users with getUserList; any other value
	 * searches groups.
	 */
	private int searchType;
	private EditText et_keyword;
	private TextView tv_empty;
	private BaseListAdapter<Object> adapter;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_im_search);
		searchType = getIntent().getIntExtra("search_type", 1);
	}

	@Override
	protected void initView() {
		((HeadNavigateView) findViewById(R.id.head_view)).getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is trimmed; an empty one is still sent.
				new SearchTask(thisInstance, et_keyword.getText().toString().trim()).execute();
			}
		});
		adapter = new BaseListAdapter<Object>(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(thisInstance, R.layout.item_im_row, null);
				}
				// Items are told apart by runtime type: a UserDto is a user, anything else is cast
				// to IMGroupInfo.
				final Object item = getItem(position);
				TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				Button bt = (Button) convertView.findViewById(R.id.bt_action);
				if (item instanceof UserDto) {
					tv_title.setText(((UserDto) item).getShowName());
					tv_desc.setText(((UserDto) item).getPosition());
					bt.setText(R.string.im_add);
				} else {
					tv_title.setText(((IMGroupInfo) item).getGroupname());
					tv_desc.setText(((IMGroupInfo) item).getGroupdesc());
					bt.setText(R.string.im_apply_join);
				}
				// Set on every bind, so a recycled row's button acts on the item it now shows.
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item instanceof UserDto) {
							// Appending "" turns the openid into a String whatever its type; the
							// note is empty and no completion listener is given.
							new ApplyFriendTask(thisInstance, ((UserDto) item).getOpenid() + "", "", null).execute();
						} else {
							new ApplyGroupTask(thisInstance, ((IMGroupInfo) item).getGroupid(), "", null).execute();
						}
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}

	@Override
	protected void initData() {
	}

	class SearchTask extends FYAsyncTask<List<?>> {
		private String keyword;

		public SearchTask(Context context, String keyword) {
			super(context, R.string.text_loading);
			this.keyword = keyword;
		}

		@Override
		public List<?> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			FyApplication app = (FyApplication) mApplication;
			if (searchType == 1) {
				return app.getApi().getUserList(keyword);
			}
			// Only page 1 is fetched, with CorePreferences.avgpage as the page size.
			return app.getApi().getIMGroupList(keyword, 1, CorePreferences.avgpage);
		}

		@Override
		public void onAfterDoInBackgroup(List<?> result) {
			// Each search replaces the previous results; a null result leaves the list empty and
			// shows the empty text.
			adapter.clear();
			if (result != null) {
				adapter.addAll(result);
			}
			adapter.notifyDataSetChanged();
			tv_empty.setText(adapter.isEmpty() ? getString(R.string.im_empty) : "");
		}
	}
}
