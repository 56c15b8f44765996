/*
 * Loads bitmaps from memory, then the application's disk cache, then HTTP or a local file, sampled
 * to a requested size. The asynchronous path (load) answers memory hits at once. Otherwise it
 * decodes on a shared pool of three threads and posts the result to the main thread, which caches
 * it and calls the listener. The synchronous path (loadImageFromUrl) also writes downloaded bytes
 * to the disk cache. The memory cache is per loader and locked on itself, because worker threads
 * and the main thread both touch it.
 */
package cn.taldeno.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.store.DiskCache;
import cn.taldeno.core.util.store.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread: memory cache of this loader, then the application's disk
 * cache, then the network (or a local file). The target is a size code: -1 the original size,
 * otherwise the image is sampled down to about a 1/target of the screen width (1 big, 4 small).
 */
public class AsyncImageLoader {

	/**
	 * It must return a fresh stream on each call, because getBitMapFromStream opens the source
	 * twice.
	 */
	public interface BitMapInputStream {
		InputStream getInputStream() throws IOException;
	}

	/**
	 * Static, so every loader shares the same three worker threads; further loads wait in the
	 * queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final BaseApplication application;
	/**
	 * Results are posted here so listener callbacks and view checks run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Soft references let the garbage collector reclaim cached bitmaps under memory pressure; a
	 * cleared entry reads as a miss.
	 */
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public AsyncImageLoader(Context context) {
		// Throws ClassCastException if the application object is not a BaseApplication.
		application = (BaseApplication) context.getApplicationContext();
	}

	public BaseApplication getApplication() {
		return application;
	}

	public Bitmap loadDrawable(ImageView imageView, String url, ImageViewLoadListener listener, int target) {
		return load(imageView, url, false, listener, target);
	}

	public Bitmap loadDrawableByLocalFile(ImageView imageView, String path, ImageViewLoadListener listener, int target) {
		return load(imageView, path, true, listener, target);
	}

	/**
	 * Returns the cached image at once (the listener is not called), else null and the listener
	 * gets the result later.
	 */
	public Bitmap loadDrawableFromUrl(String url, ImageViewLoadListener listener, int target) {
		Bitmap cached = getCachedBitMap(url);
		return cached != null ? cached : load(null, url, false, listener, target);
	}

	/**
	 * A memory hit calls imageLoaded on the caller's thread and returns the bitmap. A miss calls
	 * imageLoading, queues the work and returns null.
	 */
	private Bitmap load(final ImageView imageView, final String url, final boolean local,
			final ImageViewLoadListener listener, final int target) {
		if (imageView != null) {
			// The tag records which URL the view wants now; the posted result is dropped if the
			// tag has changed.
			imageView.setTag(url);
		}
		Bitmap cached = getCachedBitMap(url);
		if (cached != null) {
			listener.imageLoaded(cached, url);
			return cached;
		}
		listener.imageLoading();
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					// Local paths are decoded straight from the file and skip the disk cache;
					// remote ones go through loadImageFromUrl with both sizes at 0, so target sets
					// the size.
					bitmap = local ? getBitMapFromStream(new BitMapInputStream() {
						public InputStream getInputStream() throws IOException {
							return new FileInputStream(url);
						}
					}, 0, 0, target) : loadImageFromUrl(url, 0, 0, target);
				} catch (Throwable e) {
					CorePreferences.ERROR("image load failed: " + url, e);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						// a recycled list row may show another image by now
						if (imageView != null && !url.equals(imageView.getTag())) {
							// A stale result gets no callback at all, not even a failure.
							return;
						}
						if (result == null) {
							if (imageView != null) {
								imageView.setTag(null);
							}
							listener.imageLoadedFailure();
						} else {
							// For remote loads loadImageFromUrl has already cached this bitmap, so
							// this replaces the entry with the same one.
							putCacheBitmap(url, result);
							listener.imageLoaded(result, url);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * Synchronous load through the caches; null when the image cannot be had.
	 */
	public Bitmap loadImageFromUrl(String url, int width, int height, int target) {
		Bitmap bitmap = getCachedBitMap(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			final DiskCache diskCache = application.getDiskCache();
			final byte[] data;
			// The disk cache is keyed by the URL string; on a hit the network is not used.
			if (diskCache.exists(url)) {
				data = readAll(diskCache.getInputStream(url));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// The finally block still disconnects on this early return, and nothing is
						// written to the disk cache.
						return null;
					}
					data = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				// The raw downloaded bytes are stored before decoding, so they are cached even if
				// decoding then fails.
				diskCache.store(url, new ByteArrayInputStream(data));
			}
			// Each call wraps the same byte array in a new stream, which allows the two decode
			// passes.
			bitmap = getBitMapFromStream(new BitMapInputStream() {
				public InputStream getInputStream() throws IOException {
					return new ByteArrayInputStream(data);
				}
			}, width, height, target);
			// BitmapFactory returns null for data it cannot decode; null is not cached.
			if (bitmap != null) {
				putCacheBitmap(url, bitmap);
			}
		} catch (IOException e) {
			CorePreferences.ERROR("image load failed: " + url, e);
		}
		return bitmap;
	}

	/**
	 * Closes the stream even when reading fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return IOUtil.toByteArray(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes the stream, sampled down to the given size (when above 0) or to the target's size.
	 * The stream is opened twice: once for the bounds, once for the pixels.
	 */
	public Bitmap getBitMapFromStream(BitMapInputStream source, int width, int height, int target) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		InputStream in = source.getInputStream();
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		int maxW = width;
		int maxH = height;
		if (maxW <= 0 && maxH <= 0 && target > 0) {
			// Uses 480 when the screen width is not known (0 or less).
			int screen = application.getScreenWidth() > 0 ? application.getScreenWidth() : 480;
			// E.g. a 720-pixel screen with target 4 gives a 180 x 180 bound; target -1 leaves no
			// bound, so sample stays 1.
			maxW = screen / target;
			maxH = maxW;
		}
		int sample = 1;
		if (maxW > 0 || maxH > 0) {
			// Doubles the sample while half the current result would still reach a bound on either
			// side. E.g. 1600 wide with bound 180: 800, 400 and 200 all reach 180, so sample
			// becomes 8; at 16 the width would be 100, so the loop stops.
			while ((maxW > 0 && opts.outWidth / (sample * 2) >= maxW)
					|| (maxH > 0 && opts.outHeight / (sample * 2) >= maxH)) {
				sample *= 2;
			}
		}
		// A fresh Options object, so inJustDecodeBounds is false and the pixels are decoded.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		in = source.getInputStream();
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	public Bitmap getCachedBitMap(String key) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(key);
			Bitmap bitmap = ref == null ? null : ref.get();
			// A recycled bitmap cannot be drawn, so its entry is removed and treated as a miss.
			if (bitmap != null && bitmap.isRecycled()) {
				imageCache.remove(key);
				return null;
			}
			return bitmap;
		}
	}

	public void putCacheBitmap(String key, Bitmap bitmap) {
		synchronized (imageCache) {
			// Replaces any earlier entry for the key.
			imageCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}

	/** 清除该url的内存和磁盘缓存 */
	public void invalidate(String url) {
		synchronized (imageCache) {
			imageCache.remove(url);
		}
		application.getDiskCache().invalidate(url);
	}

	/**
	 * Only the memory cache is cleared; the disk cache keeps its files.
	 */
	public void clearCacheImage() {
		synchronized (imageCache) {
			imageCache.clear();
		}
	}
}
