/*
 * Shows the user's work experience in a pull-to-refresh list; pulling the header reloads and
 * pulling the footer loads more, both through loadData. loadData sets the refresh flag on the one
 * shared RefreshInfo and starts a GetExperienceTask. That task asks the API for refreshInfo's page
 * and page size and passes the result to its base task along with the adapter; afterwards the
 * empty-state view is toggled. ExperienceAdapter renders each entry as a period, a company with
 * its description, and a position.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseCacheListAdapter;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.ExperienceInfo;

import java.util.List;

/**
 * 工作经历列表（my.getWorkExpList），下拉刷新、上拉加载更多。
 */
public class ExperienceActivity extends BaseCommonActivity {
	private PullToRefreshListView listView;
	private ExperienceAdapter adapter;
	private View nodata_layout;
	/**
	 * One instance for the whole screen, passed to every task and read for each request, so paging
	 * state lives here rather than in a task.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_experience);
	}

	@Override
	protected void initView() {
		HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		((TextView) nodata_layout.findViewById(R.id.tv_nodata)).setText(R.string.text_no_experience);
		// Created once and handed to every task, so every load works on the same list contents.
		adapter = new ExperienceAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				loadData(true);
			}

			@Override
			public void onFooterRefresh() {
				loadData(false);
			}
		});
	}

	@Override
	protected void initData() {
		// The first load is a full refresh, the same as a header pull.
		loadData(true);
	}

	private void loadData(boolean refresh) {
		// Only the flag is set here; the task reads the page from this same object when it builds
		// the request.
		refreshInfo.refresh = refresh;
		new GetExperienceTask(this, listView, refreshInfo, adapter).execute();
	}

	class GetExperienceTask extends BaseListAsyncTask<ExperienceInfo> {

		public GetExperienceTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				@SuppressWarnings("rawtypes") BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<ExperienceInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads the outer refreshInfo field rather than the listRefresh argument. loadData
			// passes that same object, so the two agree.
			return ((HttpApi) ((FyApplication) mApplication).getApi()).getExperienceList(refreshInfo.page,
					refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<ExperienceInfo> v) {
			super.onAfterRefresh(v);
			// Runs after the base handling. A null or empty result shows the no-experience
			// message, and any rows hide it.
			nodata_layout.setVisibility(v == null || v.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	static class ExperienceAdapter extends BaseCacheListAdapter<ExperienceInfo> {
		private LayoutInflater inflater;

		public ExperienceAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// No view holder, so each bind repeats the three lookups. The layout is shared
				// with the credit and point record lists.
				convertView = inflater.inflate(R.layout.item_user_record, null);
			}
			// The title joins start and end with " - ", so a start of A and an end of B give "A -
			// B". The content is the company name, two spaces, then the description, and the
			// number column holds the position.
			ExperienceInfo info = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getStarttime() + " - "
					+ info.getEndtime());
			((TextView) convertView.findViewById(R.id.tv_content)).setText(info.getCompany_name() + "  "
					+ info.getDesc());
			((TextView) convertView.findViewById(R.id.tv_num)).setText(info.getCompany_position());
			return convertView;
		}
	}
}
