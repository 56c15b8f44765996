/*
 * Fragment pager base over a list of items of type T. Subclasses supply the fragment for a
 * position through getAdapterFragment. The list changes only through addAll, addItem, remove and
 * clear, and the pager sees those changes after notifyDataSetChanged. Because ids follow each item
 * object and every page reports POSITION_NONE, FragmentPagerAdapter finds each item's stored
 * fragment again by its id after a change. The class also forwards image loads to CacheImageUtil
 * with its own loader.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ImageView;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.image.AsyncImageLoader;
import cn.taldeno.core.image.CacheImageUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCacheListFragmentPagerAdapter<T> extends FragmentPagerAdapter {
	protected Context context;
	protected BaseApplication application;
	protected AsyncImageLoader mAil;
	protected final List<T> list;

	public BaseCacheListFragmentPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		list = new ArrayList<T>();
		this.context = context;
		application = (BaseApplication) context.getApplicationContext();
		mAil = new AsyncImageLoader(context);
	}

	public boolean addAll(List<? extends T> list) {
		// New items go to the end, so existing positions and ids stay the same.
		return this.list.addAll(list);
	}

	public void addItem(T item) {
		list.add(item);
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Called from getItem with this adapter and the position. FragmentPagerAdapter calls getItem
	 * only when no fragment is stored yet for the item's id, so this should build a new fragment.
	 */
	public abstract Fragment getAdapterFragment(FragmentPagerAdapter adapter, int position);

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Fragment getItem(int position) {
		return getAdapterFragment(this, position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the item object, not its place, so after a remove or insert each item finds
		// the fragment made for it, and a new item gets a new one.
		return System.identityHashCode(list.get(position));
	}

	/**
	 * After notifyDataSetChanged every page is placed again by getItemId.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public List<T> getList() {
		return list;
	}

	public T getListItem(int position) {
		return list.get(position);
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isEmpty() {
		// The list is final and set in the constructor, so this comes down to list.isEmpty().
		return list == null ? true : list.isEmpty();
	}

	public T remove(int position) {
		// Returns the removed item. Later items shift down one position, but their ids stay the
		// same because ids follow the objects.
		return list.remove(position);
	}

	public void setCacheImage(ImageView iv, String bitURL, int defImgResId, int target) {
		CacheImageUtil.setCacheImage(iv, bitURL, defImgResId, target, mAil);
	}

	public void setCacheImageWithImageOper(ImageView iv, String bitURL, int defImgResId, int target,
			CacheImageUtil.ImageOperate imageOperate) {
		CacheImageUtil
				.setCacheImageWithImageOper(iv, bitURL, imageOperate, context.getResources(), defImgResId, target, mAil);
	}

	public void setCacheImageWithoutDef(ImageView iv, String bitURL, int defImgResId) {
		CacheImageUtil.setCacheImageWithoutDef(iv, bitURL, defImgResId, mAil);
	}
}
