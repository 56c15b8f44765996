/*
 * Shows friend applications and group applications as two tabs, using a ViewPager with a tab
 * indicator. Load results arrive as broadcasts with a type extra (1 for friends, 2 for groups) and
 * a has extra, and the receiver records a per-type loaded flag and has flag. Once both types have
 * reported, the screen jumps to the group tab if only groups have applications and the user has
 * not picked a tab yet. The receiver is registered in preparedCreate and unregistered in
 * onDestroy.
 */
package com.lanvano.assistant.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.viewpager.TabPageIndicator;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.im.fragment.GroupApplyFragment;
import com.lanvano.assistant.ui.im.fragment.UserApplyFragment;

public class IMApplyActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	TabPageIndicator indicator;
	private String[] CONTENT = new String[] { "好友申请", "群组申请"};
	private FyApplication mApp;
	/**
	 * This becomes true on any page selection and blocks the automatic tab switch from then on.
	 */
	private boolean hasSelectTab=false;
	/**
	 * These flags are filled in only by applyDataLoadReceiver; the Has flags hold each list's
	 * result and the Load flags record that the result has arrived.
	 */
	private boolean userApplyHas=false;
	private boolean groupApplyHas=false;
	private boolean isUserLoad=false;
	private boolean isGroupLoad=false;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_im_apply);
		mApp = (FyApplication) mApplication;
		// Registered when the activity is created; the matching unregister is in onDestroy.
		registerReceiver(applyDataLoadReceiver, new IntentFilter(
				"com.fangya.action.apply_load_compelte.sell"));
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ApplyFragmentAdapter adapter = new ApplyFragmentAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				  hasSelectTab=true;
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				
			}
			
		});
	}

	@Override
	protected void initData() {

	}
	
	private BroadcastReceiver applyDataLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type defaults to 1, so it counts as the friend result. Any value other
			// than 1 or 2 changes no flag but still runs the check below.
			int type=intent.getIntExtra("type", 1);
			boolean has=intent.getBooleanExtra("has", false);
			// Example: friend broadcast with has=false, then group broadcast with has=true, and no
			// tab chosen. Both loaded flags are now true, so setCurrentItem(1) runs. If has were
			// true for friends, the screen would stay on tab 0.
			if(type==1){
				isUserLoad=true;
				userApplyHas=has;
			}else if(type==2){
				isGroupLoad=true;
				groupApplyHas=has;
			}
			// switch to the group tab when only group applications exist and the user hasn't picked a tab
			if(!hasSelectTab&&isUserLoad&&isGroupLoad&&groupApplyHas&&!userApplyHas){
				// Index 1 is the group tab, because getItem returns GroupApplyFragment for every
				// position other than 0.
				indicator.setCurrentItem(1);
			}
		
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(applyDataLoadReceiver);
	}

	/**
	 * Position 0 maps to UserApplyFragment and every other position maps to GroupApplyFragment;
	 * the page count comes from CONTENT, which has two entries.
	 */
	class ApplyFragmentAdapter extends FragmentPagerAdapter {
		public ApplyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if(position == 0){
				return UserApplyFragment.newInstance(position);
			}else{
				return GroupApplyFragment.newInstance(position);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT. toUpperCase leaves the Chinese titles
			// unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
