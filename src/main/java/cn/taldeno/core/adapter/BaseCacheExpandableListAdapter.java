/*
 * Adds image loading to the expandable list adapter. Each instance creates its own
 * AsyncImageLoader from the context, and every setCacheImage variant hands an ImageView, a URL, a
 * default resource id and a target to CacheImageUtil together with that loader.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.image.AsyncImageLoader;
import cn.taldeno.core.image.CacheImageUtil;

public abstract class BaseCacheExpandableListAdapter<T, R> extends BaseExpandableListAdapter<T, R> {
	protected Context context;
	private BaseApplication mApplication;
	private AsyncImageLoader mAil;

	public BaseCacheExpandableListAdapter(Context context) {
		super();
		this.context = context;
		mApplication = (BaseApplication) context.getApplicationContext();
		mAil = new AsyncImageLoader(context);
	}

	@Override
	public void clear() {
		super.clear();
	}

	public void setCacheImage(ImageView iv, String bitURL, int defImgResId, int target) {
		CacheImageUtil.setCacheImage(iv, bitURL, defImgResId, target, mAil);
	}

	public void setCacheImageWithImageOper(ImageView iv, String bitURL, int defImgResId, int target,
			CacheImageUtil.ImageOperate imageOperate) {
		// Unlike setCacheImage, this variant also passes the context's Resources and the given
		// ImageOperate on to CacheImageUtil.
		CacheImageUtil
				.setCacheImageWithImageOper(iv, bitURL, imageOperate, context.getResources(), defImgResId, target, mAil);
	}

	public void setCacheImageWithoutDef(ImageView iv, String bitURL, int defImgResId) {
		CacheImageUtil.setCacheImageWithoutDef(iv, bitURL, defImgResId, mAil);
	}
}
