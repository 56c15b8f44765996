package com.lanvano.assistant.ui.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.taldeno.core.activity.BaseCommonFragment;

import com.lanvano.assistant.R;
import com.lanvano.assistant.ui.user.CityChangeActivity;

/**
 * 引导页的一页。点图片翻到下一页；最后一页的按钮和返回键一样，进入城市选择（isFirst=1）并关闭引导。
 */
public class GuidArrayListFragment extends BaseCommonFragment {
	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private Activity activity;
	private ViewPager vp;
	private int page;

	public static GuidArrayListFragment newInstance(Activity activity, ViewPager vp, int page) {
		GuidArrayListFragment f = new GuidArrayListFragment();
		f.activity = activity;
		f.vp = vp;
		f.page = page;
		return f;
	}

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		return R.layout.fragment_guide;
	}

	@Override
	protected void initView() {
		ImageView image = (ImageView) findViewById(R.id.iv_guide);
		image.setImageResource(PAGES[page % PAGES.length]);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(page + 1);
			}
		});
		View start = findViewById(R.id.btn_start);
		start.setVisibility(page == vp.getAdapter().getCount() - 1 ? View.VISIBLE : View.GONE);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CityChangeActivity.class);
				intent.putExtra("isFirst", 1);
				startActivity(intent);
				activity.finish();
			}
		});
	}

	@Override
	protected void initData() {
	}
}
