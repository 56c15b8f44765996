/*
 * View pager base over a list of items of type T. instantiateItem asks getAdapterView for a page's
 * view, adds it to the container and uses the view itself as the page key; destroyItem removes it
 * again. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager drop
 * and rebuild every live page. That is how changes made through addAll, addItem, remove or clear
 * reach the screen. Image loads share one AsyncImageLoader per adapter.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.image.AsyncImageLoader;
import cn.taldeno.core.image.CacheImageUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCacheListPagerAdapter<T> extends PagerAdapter {
	protected Context context;
	protected BaseApplication application;
	protected AsyncImageLoader mAil;
	protected final List<T> list;

	public BaseCacheListPagerAdapter(Context context) {
		list = new ArrayList<T>();
		this.context = context;
		application = (BaseApplication) context.getApplicationContext();
		mAil = new AsyncImageLoader(context);
	}

	public boolean addAll(List<? extends T> list) {
		return this.list.addAll(list);
	}

	public void addItem(T item) {
		list.add(item);
	}

	public void clear() {
		list.clear();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only removes the view from the pager; nothing else is released here.
		container.removeView((View) object);
	}

	/**
	 * The second argument is the pager container, not a recycled page. The returned view must have
	 * no parent yet, since instantiateItem adds it to the container, and ViewGroup.addView rejects
	 * a child that already has a parent.
	 */
	public abstract View getAdapterView(PagerAdapter adapter, View v, int position);

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public T getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is the position itself, so it changes for every item after an insert or remove
		// earlier in the list.
		return position;
	}

	@Override
	public int getItemPosition(Object object) {
		// With POSITION_NONE the pager treats every existing page as gone and builds it again
		// through instantiateItem.
		return POSITION_NONE;
	}

	public List<T> getList() {
		return list;
	}

	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = getAdapterView(this, container, position);
		container.addView(v);
		return v;
	}

	public boolean isEmpty() {
		return list == null ? true : list.isEmpty();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	public T remove(int position) {
		return list.remove(position);
	}

	public void setCacheImage(ImageView iv, String bitURL, int defImgResId, int target) {
		CacheImageUtil.setCacheImage(iv, bitURL, defImgResId, target, mAil);
	}

	public void setCacheImage(ImageView iv, String bitURL, int defImgResId, int target, ImageView.ScaleType scaleType) {
		// Same as the four-argument form, but the ScaleType is passed on too.
		CacheImageUtil.setCacheImage(iv, bitURL, defImgResId, target, mAil, scaleType);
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
