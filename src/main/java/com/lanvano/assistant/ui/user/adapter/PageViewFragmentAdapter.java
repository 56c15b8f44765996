/*
 * Supplies a fixed number of pages to a ViewPager, each a GuidArrayListFragment built for its
 * position.
 */
package com.lanvano.assistant.ui.user.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lanvano.assistant.ui.user.fragment.GuidArrayListFragment;

import java.util.HashMap;
import java.util.Map;

public class PageViewFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Keyed by position. getItem overwrites any earlier entry, so this map holds the latest
     * fragment created for each position.
     */
    Map<Integer, GuidArrayListFragment> map = new HashMap<Integer, GuidArrayListFragment>();
    private Activity activity;
    private ViewPager vp;
    private int count;

    public PageViewFragmentAdapter(FragmentManager fm, ViewPager _vp, Activity context, int _count) {
        super(fm);
        activity = context;
        vp = _vp;
        count = _count;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Builds a new fragment whenever the pager asks for this position and records it in map before
     * returning it.
     */
    @Override
    public Fragment getItem(int position) {
        GuidArrayListFragment f = GuidArrayListFragment.newInstance(activity, vp, position);
        map.put(position, f);
        return f;
    }
}
