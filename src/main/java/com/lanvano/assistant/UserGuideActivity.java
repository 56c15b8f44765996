package com.lanvano.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.view.viewpager.CirclePageIndicator;

import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.user.CityChangeActivity;
import com.lanvano.assistant.ui.user.adapter.PageViewFragmentAdapter;

import java.util.List;

public class UserGuideActivity extends BaseCommonActivity {
    private ViewPager vp;
	private CirclePageIndicator mIndicator ;
	private List<View> views;
	private PageViewFragmentAdapter vpAdapter;
	private FyApplication mApplication;
	

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.userguide);
        mApplication = (FyApplication)getApplication();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back event, not key repeats, leaves the guide. It opens
    	// CityChangeActivity with isFirst=1 and finishes instead of going back.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		Intent intent = new Intent(UserGuideActivity.this, CityChangeActivity.class);
			intent.putExtra("isFirst", 1);
			startActivity(intent);
			UserGuideActivity.this.finish();
		}
    	// Returns false for every key without calling super, so the default key handling never
    	// runs in this activity.
    	return false;
    }
    
	@Override
	protected void initView() {
		vp = (ViewPager) findViewById(R.id.viewPager);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				CorePreferences.ERROR("pagechange" + index);
				}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				CorePreferences.ERROR("onPageScrolled" + arg0);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The adapter is given the pager and a page count of 3. The indicator below is bound to
		// this same pager.
		vpAdapter=new PageViewFragmentAdapter(getSupportFragmentManager(), vp, this, 3);
		vp.setAdapter(vpAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(vp);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				CorePreferences.ERROR("pagechange" + index);

			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void initData() {
		
	}
}
