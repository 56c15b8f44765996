/*
 * Shows the user's team members in a pull-to-refresh list, together with an invite code the user
 * can tap to copy, a share button and a header button that opens the team rules web page. initView
 * finds and wires the views, and initData sets up the invite code and sharing before starting the
 * first full refresh. Header pulls run GetTeamTask with refresh set to true on the shared
 * refreshInfo, and footer pulls run it with false. After each result the empty view and the team
 * label are toggled so that only one of them is visible.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.model.TeamModel;
import com.lanvano.assistant.ui.user.adapter.TeamAdapter;
import com.lanvano.assistant.ui.util.ShareOperation;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import java.util.List;

/**
 * 团队列表
 *
 */
public class TeamActivity extends BaseCommonActivity {
	
	private HeadNavigateView head_view;
	private View noDataView;
	private TextView tv_code,tv_team_label;
	private Button btn_shensu;
	private PullToRefreshListView listView;
	/** 加载更多数据实体 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private TeamAdapter adapter;
	
	/**
     * 初始化组件
     */
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_team);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_shensu = (Button) findViewById(R.id.btn_shensu);
		head_view.getBtn_right().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamActivity.this, CommonWebActivity.class);
				// The rules page opens with this title and with both the share controls and the
				// toolbar turned off.
				intent.putExtra(CommonWebActivity.INTENT_TITLE, "团队规则");
				intent.putExtra(CommonWebActivity.INTENT_URL, Links.TEAM_INVITE);
				intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
				intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
				startActivity(intent);
			}
		});
		tv_code = (TextView) findViewById(R.id.tv_code);
		
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new TeamAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
			
			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});
		noDataView = findViewById(R.id.nodata_layout);
		((TextView)noDataView.findViewById(R.id.tv_nodata)).setText(R.string.text_no_team);
		tv_team_label = (TextView) findViewById(R.id.tv_team_label);
	}

	@Override
	protected void initData() {
		// This local variable shadows the inherited mApplication field; it is the same object cast
		// to FyApplication.
		FyApplication mApplication=(FyApplication)TeamActivity.this.mApplication;
		mApplication.getUser_2();
		tv_code.setText("0000");
		// setPaintFlags replaces every paint flag with underline alone, which turns anti-aliasing
		// off; the next line turns it back on.
		tv_code.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_code.getPaint().setAntiAlias(true);//抗锯齿 
		tv_code.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// This is the older android.text.ClipboardManager, hence the deprecation
				// suppression. The cast works because the clipboard service's class extends it.
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText("0000");
				showToast("邀请码已经复制到粘贴板中..");
			}
		});
		
		// The share action is bound to btn_shensu and given the content root view, so initView
		// must have found the button before this call.
		ShareOperation.shareMessage(TeamActivity.this, findViewById(android.R.id.content), "邀请房呀团队新成员","钱多事少离家近，用房呀APP卖房吧，佣金最高100%哦。邀请码：0000", "", Links.TEAM_INVITE, btn_shensu, mApplication, null);
		refreshData();
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// A full reload from the first page; the base task reads the refresh flag and the page
		// values from refreshInfo.
		refreshInfo.refresh = true;
		new GetTeamTask(this, listView, refreshInfo, adapter).execute();
	}

	/**
	 * 获取更多数据
	 */
	private void getMoreData() {
		// A next-page fetch: setting refresh to false on the same refreshInfo tells the base task
		// this is not a reload.
		refreshInfo.refresh = false;
		new GetTeamTask(this, listView, refreshInfo, adapter).execute();
	}

	private class GetTeamTask extends BaseListAsyncTask<TeamModel> {

		public GetTeamTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<TeamModel> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Paging values are read from the activity's refreshInfo, the same object passed to
			// the base constructor.
			return ((HttpApi) ((FyApplication)mApplication).getApi()).getTeamList(refreshInfo.page,refreshInfo.getAvgpage());
		}
		
		@Override
		protected void onAfterRefresh(List<TeamModel>list){
			// The empty view and the team label are mutually exclusive: a null or empty list shows
			// only the empty view, and any items show only the label.
			super.onAfterRefresh(list);
			if(list==null||list.isEmpty()){
				noDataView.setVisibility(View.VISIBLE);
				tv_team_label.setVisibility(View.GONE);
			}else{
				noDataView.setVisibility(View.GONE);
				tv_team_label.setVisibility(View.VISIBLE);
			}
			
		}
	}
}
