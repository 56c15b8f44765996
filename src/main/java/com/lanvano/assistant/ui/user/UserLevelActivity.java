/*
 * Shows the user's credit level and total from the application's cached user, plus a paged
 * pull-to-refresh list of credit records filtered by a type chosen in a radio group. Each filter
 * change and header pull calls refreshData, while a footer pull calls getMoreData. Both run
 * GetCreditInfoTask with the shared refreshInfo, whose refresh flag and page travel with each
 * request. An empty or null refreshed list shows the no-data view.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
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
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.model.CreditInfo;
import com.lanvano.assistant.model.LevelTotalInfo;
import com.lanvano.assistant.ui.user.adapter.UserCreditAdapter;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import java.util.List;

public class UserLevelActivity extends BaseCommonActivity{

	private HeadNavigateView head_view;
	private TextView tv_level;
	private TextView tv_level_point;
	private RadioGroup radioGroup;  
	private PullToRefreshListView listView;
	
	private UserCreditAdapter adapter;
	private View nodata_layout;
	private TextView nodataTexView;
	
	/**
	 * Shared by every task: refresh is set just before each task starts, and its page and
	 * getAvgpage values are passed to the API.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	
	/**
	 * Credit type filter sent to the API: -2 for all, 1 for good, 0 for middle and -1 for bad, set
	 * by the radio buttons below.
	 */
	private int type = -2;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// The layout set here is what the findViewById calls in initView search.
		setContentView(R.layout.activity_user_level);
	}
	
	@Override
	protected void initView() {
		
		 head_view=(HeadNavigateView) this.findViewById(R.id.head_view);
		
		 head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					UserLevelActivity.this.finish();
					
				}
			});
		 // Opens the credit rules page in the web activity with sharing and the toolbar turned
		 // off.
		 head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserLevelActivity.this, CommonWebActivity.class);
					intent.putExtra(CommonWebActivity.INTENT_TITLE, "信用规则");
					intent.putExtra(CommonWebActivity.INTENT_URL, Links.CREDIT);
					intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
					intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
					startActivity(intent);
				}
			});
		
		tv_level=(TextView) this.findViewById(R.id.tv_level);
		tv_level_point=(TextView) this.findViewById(R.id.tv_level_point);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);  
	        // 监听事件  
	     radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
	  
	    	 //checkedId:表示你选中的那一个按钮的id
	            @Override  
	            public void onCheckedChanged(RadioGroup group, int checkedId) {  
	                // Each matching choice stores the filter and reloads the list; an unmatched id
	                // does nothing.
	                switch (checkedId) {  
	                case R.id.radioTypeAll:
	                	type = -2;
	                	refreshData();
	                    break;
	                case R.id.radioTypeGood:
	                	type = 1;
	                	refreshData();
	                    break;
	                case R.id.radioTypeMiddle:
	                	type = 0;
	                	refreshData();
	                    break;
	                case R.id.radioTypeBad:
	                	type = -1;
	                	refreshData();
	                    break;
	                }  
	            }  
	        });  
	        
	     listView=(PullToRefreshListView) this.findViewById(R.id.list);
	     nodata_layout = findViewById(R.id.nodata_layout);
	     nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
	     adapter = new UserCreditAdapter(this);
	     listView.setAdapter(adapter);
	     listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onFooterRefresh() {
				getMoreData();
				
			}

			@Override
			public void onHeaderRefresh() {
				refreshData();
				
			}});
	}

	@Override
	protected void initData() {
		LevelTotalInfo credit = ((FyApplication) mApplication).getUser_2().getCreditinfo();
		// Appending an empty string turns the value into text, so setText is not handed an int
		// that it would read as a string resource id.
		tv_level.setText(credit.getLevel() + "");
		tv_level_point.setText(credit.getTotalcredit() + "");

		// Loads the list with the initial all-types filter of -2.
		refreshData();
		
	}
	
	private void refreshData(){
		refreshInfo.refresh = true;
		new GetCreditInfoTask(this, listView, refreshInfo, adapter).execute();
	}

	
	private void getMoreData(){
		refreshInfo.refresh = false;
		new GetCreditInfoTask(this, listView, refreshInfo, adapter).execute();
	}
	
	private void showNodataView(){
		
		nodata_layout.setVisibility(View.VISIBLE);
		nodataTexView.setText(R.string.text_no_credit);
	
	}
	
	class GetCreditInfoTask extends BaseListAsyncTask<CreditInfo> {

		public GetCreditInfoTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<CreditInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads type and the page fields when the task runs, so the filter selected last is
			// the one sent.
			return ((HttpApi) ((FyApplication) mApplication).getApi()).getCreditList(type,refreshInfo.page,refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<CreditInfo> v) {
			super.onAfterRefresh(v);
			if (v == null || v.isEmpty()) {
				showNodataView();
			}else{
				nodata_layout.setVisibility(View.GONE);
			}
		}
	}

}
