/*
 * Shows the user's cards in a pull-to-refresh list and hands the tapped card back to the calling
 * screen as an activity result. The first load and header pulls call refreshData, and footer pulls
 * call getMoreData. Both methods set the refresh flag on the shared refreshInfo and then start a
 * GetCardListTask that reads its page values. A broadcast receiver, registered in preparedCreate
 * and unregistered in onDestroy, reloads the list when its action arrives. The right header button
 * opens AddCardActivity.
 */
package com.lanvano.assistant.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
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
import com.lanvano.assistant.model.CardInfo;
import com.lanvano.assistant.ui.user.adapter.CardAdapter;

import java.util.List;

/**
 * 选择卡列表
 */
public class SelectCardListActivity extends BaseCommonActivity {
	
	/**
	 * Extra key under which the chosen CardInfo is placed in the result intent.
	 */
	public static final String RESULT_CARD = "card";
	/** header导航视图 */
	private HeadNavigateView head_view;
	/** 下拉刷新列表 */
	private PullToRefreshListView listView;
	/** 列表适配器 */
	private CardAdapter adapter;
	/** 数据列表无内容时,显示数据文字 */
	private TextView nodataTexView;
	/** 数据列表无内容时,显示内容 */
	private View nodata_layout;
    /** 加载更多数据实体 */
	private RefreshInfo refreshInfo=new RefreshInfo();
	
	/** 监听刷新卡列表 **/
	BroadcastReceiver refreshDataReceiver= new BroadcastReceiver() {
       @Override
        public void onReceive(Context context, Intent intent) {
           refreshData();
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_card_list);
		// This registration must stay paired with the unregisterReceiver call in onDestroy;
		// otherwise Android reports a leaked receiver when the activity is destroyed.
		registerReceiver(refreshDataReceiver, new IntentFilter("com.fangya.action.refresh_card_list.sell"));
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
		head_view.getBtn_right().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(SelectCardListActivity.this,AddCardActivity.class);
				 startActivity(intent);
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new CardAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position goes straight to adapter.getItem. Passing CardInfo to putExtra
				// compiles only because it is Serializable or Parcelable.
				CardInfo cardInfo = (CardInfo) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra(RESULT_CARD, cardInfo);
				// The caller receives RESULT_OK together with the card, and then this screen
				// closes.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Both loaders change the same refreshInfo just before starting a task, and the task reads
		// page and page size from it when the request runs.
		refreshInfo.refresh = true;
		new GetCardListTask(this, listView, refreshInfo, adapter).execute();
	}
	/**
	 * 获取更多数据
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetCardListTask(this, listView, refreshInfo, adapter).execute();
	}

	/**
	 * 加载列表数据
	 */
	class GetCardListTask extends BaseListAsyncTask<CardInfo> {
		

		public GetCardListTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<CardInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// Paging values come from the activity's refreshInfo field, the same object passed to
			// the base constructor.
			return ((HttpApi) ((FyApplication)mApplication).getApi()).getCardList(refreshInfo.page,refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<CardInfo>list){
			// The base handling runs first. Then a null or empty list shows the no-card message,
			// and any items hide the empty view.
			super.onAfterRefresh(list);
			if(list==null||list.isEmpty()){
				showNodataView();
			}else{
				nodata_layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initData() {
		// The first load is a full refresh rather than a next-page fetch.
		refreshData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshDataReceiver);
	}
	
	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		nodataTexView.setText(R.string.text_no_card);
	}
}
