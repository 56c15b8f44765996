package cn.taldeno.core.image;

import android.graphics.Bitmap;

/**
 * Progress of one AsyncImageLoader load, called on the main thread.
 */
public interface ImageViewLoadListener {
	void imageLoading();

	void imageLoadedFailure();

	void imageLoaded(Bitmap bitmap, String url);
}
