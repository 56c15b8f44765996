/*
 * Keeps one list of image URL strings and drives two views from it. A Gallery strip is fed through
 * GalleryAdapter, which receives the same URLs on addAll and clear. A ViewPager is fed through the
 * inner AlubmPagerAdapter, which builds one zoomable ImageViewTouch per page. Built pages are
 * remembered by position through soft references, so getImageView can hand back a live page. The
 * zoom, default image and background set here are read only when a page is built, so they affect
 * later pages, not those already shown.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import cn.taldeno.core.R;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.image.AsyncImageLoader;
import cn.taldeno.core.image.CacheImageUtil;
import cn.taldeno.core.touch.ImageViewTouch;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseAlbumAdapter {
	private Context context;
	protected final List<String> list;
	private GalleryAdapter galleryAdapter;
	private AlubmPagerAdapter pageAdapter;
	protected BaseApplication application;
	protected AsyncImageLoader mAil;
	private int img_def_big = R.drawable.img_default_big;
	private float mInitialMaxZoom = 3;
	private int resBg;

	public BaseAlbumAdapter(Context context) {
		this.context = context;
		list = new ArrayList<String>();
		application = (BaseApplication) context.getApplicationContext();
		mAil = new AsyncImageLoader(context);
		pageAdapter = new AlubmPagerAdapter();
		galleryAdapter = new GalleryAdapter(context);
	}

	/**
	 * The URLs go to the gallery adapter first and then to this list; the returned boolean reports
	 * only the change to this list.
	 */
	public boolean addAll(List<String> list) {
		galleryAdapter.addAll(list);
		return this.list.addAll(list);
	}

	public void clear() {
		galleryAdapter.clear();
		list.clear();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public GalleryAdapter getGalleryAdapter() {
		return galleryAdapter;
	}

	/**
	 * Gives the page built for this position while it lives. It gives null if the page was never
	 * built, was removed by destroyItem, or its soft reference was cleared under memory pressure.
	 */
	public ImageViewTouch getImageView(int position) {
		SoftReference<ImageViewTouch> ref = pageAdapter.views.get(position);
		return ref == null ? null : ref.get();
	}

	public String getItem(int position) {
		return list.get(position);
	}

	public AlubmPagerAdapter getPageAdapter() {
		return pageAdapter;
	}

	public int getResBg() {
		return resBg;
	}

	/**
	 * Both adapters must be told of a change. The pager side rebuilds every page because
	 * getItemPosition returns POSITION_NONE.
	 */
	public void notifyDataSetChanged() {
		galleryAdapter.notifyDataSetChanged();
		pageAdapter.notifyDataSetChanged();
	}

	public void setGallery(Gallery gallery) {
		galleryAdapter.setGallery(gallery);
	}

	/**
	 * Later addAll, clear, setGallery and notifyDataSetChanged calls go to the new adapter; items
	 * already added are not copied into it.
	 */
	public void setGalleryAdapter(GalleryAdapter galleryAdapter) {
		this.galleryAdapter = galleryAdapter;
	}

	public void setImg_def_big(int img_def_big) {
		this.img_def_big = img_def_big;
	}

	public void setInitialMaxZoom(float initialMaxZoom) {
		mInitialMaxZoom = initialMaxZoom;
	}

	/**
	 * The new pager adapter has its own views map, so getImageView only sees pages built by it.
	 */
	public void setPageAdapter(AlubmPagerAdapter pageAdapter) {
		this.pageAdapter = pageAdapter;
	}

	/**
	 * Zero means no background resource; instantiateItem then paints the page black instead.
	 */
	public void setResBg(int resBg) {
		this.resBg = resBg;
	}

	public void setTouchImage(ImageViewTouch imageViewTouch, String url, int defImgResId, int target) {
		CacheImageUtil.setTouchImage(imageViewTouch, url, context.getResources(), defImgResId, target, mAil);
	}

	public class AlubmPagerAdapter extends PagerAdapter {
		/**
		 * Maps page position to its view; entries are added in instantiateItem and removed in
		 * destroyItem.
		 */
		public HashMap<Integer, SoftReference<ImageViewTouch>> views;

		AlubmPagerAdapter() {
			views = new HashMap<Integer, SoftReference<ImageViewTouch>>();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The map entry is dropped first so getImageView stops returning this page. Then the
			// displayed bitmap and the view's state are released, and the view is taken out of the
			// pager.
			views.remove(position);
			ImageViewTouch sea = (ImageViewTouch) object;
			sea.mBitmapDisplayed.recycle();
			sea.clear();
			((ViewPager) container).removeView(sea);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return BaseAlbumAdapter.this.getCount();
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes the ViewPager destroy and rebuild every page on notifyDataSetChanged, so a
			// page never keeps a URL from before the list changed.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageViewTouch iv = new ImageViewTouch(context);
			iv.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
			// Zoom, background and default image are read now, so setter calls made later do not
			// reach this page.
			iv.setInitialMaxZoom(mInitialMaxZoom);
			if (resBg != 0) {
				setTouchImage(iv, "", resBg, 4);
			} else {
				iv.setBackgroundColor(Color.BLACK);
			}
			String bitURL = getItem(position);
			setTouchImage(iv, bitURL, img_def_big, -1);
			((ViewPager) container).addView(iv);
			// Recorded after the view is added, so getImageView(position) finds it from here on.
			views.put(position, new SoftReference<ImageViewTouch>(iv));
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the view itself, so identity is the match.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept; restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

}
