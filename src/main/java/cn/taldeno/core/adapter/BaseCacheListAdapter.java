/*
 * Pairs BaseListAdapter's item handling with a per-adapter AsyncImageLoader. Every setCacheImage
 * variant forwards to CacheImageUtil with that loader, and clearImageCache asks that loader to
 * clear its cache. The class also holds a first-scroll flag and an onScrollIdle hook whose body is
 * empty here, so subclasses decide what to do when scrolling stops.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.image.AsyncImageLoader;
import cn.taldeno.core.image.CacheImageUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {
	protected BaseApplication application;
	protected Context context;
	protected AsyncImageLoader mAil;
	/**
	 * Starts false and changes only through setHasFirstScrolled.
	 */
	private boolean hasFirstScrolled = false;

	public Map<Integer, Object> viewReferences = new HashMap<Integer, Object>();

	public BaseCacheListAdapter(Context context) {
		super(context);
		this.context = context;
		application = (BaseApplication) context.getApplicationContext();
		mAil = new AsyncImageLoader(context);
	}

	@Override
	public void clear() {
		super.clear();
	}

	public void clearImageCache() {
		// mAil is set in the constructor, but it is protected, so the check covers a subclass that
		// has set it to null.
		if (mAil != null) {
			mAil.clearCacheImage();
		}
	}

	public boolean hasFirstScrolled() {
		return hasFirstScrolled;
	}

	/**
	 * Empty by default; mStart and mEnd are ignored unless a subclass overrides this.
	 */
	public void onScrollIdle(int mStart, int mEnd) {

	}

	public void setCacheImage(ImageView iv, String bitURL, int defImgResId, int target) {
		CacheImageUtil.setCacheImage(iv, bitURL, defImgResId, target, mAil);
	}

	public void setCacheImage(ImageView iv, String bitURL, int defImgResId, int target, ImageView.ScaleType scaleType) {
		// Same as the four-argument form, but the ScaleType is passed on too.
		CacheImageUtil.setCacheImage(iv, bitURL, defImgResId, target, mAil, scaleType);
	}

	public void setCacheImageFromLocalFile(ImageView iv, String bitURL, int defImgResId, int target) {
		// Forwards to CacheImageUtil.setCacheImageFromLocalFile with the same arguments and this
		// adapter's loader.
		CacheImageUtil.setCacheImageFromLocalFile(iv, bitURL, defImgResId, target, mAil);
	}

	public void setCacheImageWithImageOper(ImageView iv, String bitURL, int defImgResId, int target,
			CacheImageUtil.ImageOperate imageOperate) {
		CacheImageUtil
				.setCacheImageWithImageOper(iv, bitURL, imageOperate, context.getResources(), defImgResId, target, mAil);
	}

	public void setCacheImageWithoutDef(ImageView iv, String bitURL, int defImgResId) {
		CacheImageUtil.setCacheImageWithoutDef(iv, bitURL, defImgResId, mAil);
	}

	public void setHasFirstScrolled(boolean hasFirstScrolled) {
		this.hasFirstScrolled = hasFirstScrolled;
	}
}
