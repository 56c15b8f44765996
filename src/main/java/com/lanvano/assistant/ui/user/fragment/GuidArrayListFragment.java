/*
 * Shows one guide image per page. newInstance stores the page number both in a field and in the
 * arguments Bundle, and preparedCreate reads it back before the layout is built.
 */
package com.lanvano.assistant.ui.user.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.taldeno.core.activity.BaseCommonFragment;

import com.lanvano.assistant.R;

/**
 * 引导页的一页：一张图。
 */
public class GuidArrayListFragment extends BaseCommonFragment {
	/**
	 * Page numbers wrap over these three images: page 3 shows guide_1 and page 4 shows guide_2.
	 */
	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private int page;

	public static GuidArrayListFragment newInstance(Activity activity, ViewPager vp, int page) {
		GuidArrayListFragment f = new GuidArrayListFragment();
		f.page = page;
		Bundle args = new Bundle();
		args.putInt("page", page);
		f.setArguments(args);
		return f;
	}

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			// Arguments survive fragment recreation while the field resets to 0, so the Bundle
			// value wins, with the field as the fallback.
			page = args.getInt("page", page);
		}
		return R.layout.fragment_guide;
	}

	@Override
	protected void initView() {
		((ImageView) findViewById(R.id.iv_guide)).setImageResource(PAGES[page % PAGES.length]);
	}

	@Override
	protected void initData() {
	}
}
