package cn.taldeno.core.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An image that can be zoomed and panned. The base matrix fits the bitmap into the view
 * (centred, mBaseZoom is its scale); the user's zoom and pan are kept in a second matrix whose
 * scale getScale() returns, between mMinZoom (1, the fitted size) and mMaxZoom.
 */
public class ImageViewTouch extends ImageView {

	/** The bitmap shown. recycle() lets go of it (the image cache may still hold it). */
	public static class DisplayedBitmap {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void recycle() {
			bitmap = null;
		}
	}

	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	public float mMaxZoom = 3f;

	private float mInitialMaxZoom = -1f;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private Runnable mOnLayoutRunnable;

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	/** The largest zoom; when not set it is 3, or twice the bitmap's own size if that is more. */
	public void setInitialMaxZoom(float maxZoom) {
		mInitialMaxZoom = maxZoom;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		} else if (mBitmapDisplayed.bitmap != null) {
			setBaseMatrix(mBitmapDisplayed.bitmap);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Shows bitmap fitted into the view; resetSupp also drops the user's zoom and pan. Before the
	 * view has a size the fitting waits for the first layout.
	 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		mBitmapDisplayed.bitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		if (bitmap != null) {
			setBaseMatrix(bitmap);
		} else {
			mBaseMatrix.reset();
			mBaseZoom = 1f;
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		mMaxZoom = maxZoom();
	}

	public void clear() {
		mOnLayoutRunnable = null;
		setImageBitmapResetBase(null, true);
	}

	private void setBaseMatrix(Bitmap bitmap) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		mBaseZoom = Math.min(viewWidth / w, viewHeight / h);
		mBaseMatrix.reset();
		mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
		mBaseMatrix.postTranslate((viewWidth - w * mBaseZoom) / 2f, (viewHeight - h * mBaseZoom) / 2f);
	}

	private float maxZoom() {
		if (mInitialMaxZoom > 0) {
			return mInitialMaxZoom;
		}
		Bitmap bitmap = mBitmapDisplayed.bitmap;
		if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			return 3f;
		}
		float natural = Math.max(bitmap.getWidth() / (float) getWidth(), bitmap.getHeight() / (float) getHeight());
		return Math.max(3f, natural * 2);
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Moves the image back so that it fills the view where it can and is centred where it is smaller. */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.bitmap;
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = 0, dy = 0;
		if (vertical) {
			dy = offset(rect.top, rect.bottom, getHeight());
		}
		if (horizontal) {
			dx = offset(rect.left, rect.right, getWidth());
		}
		panBy(dx, dy);
	}

	private static float offset(float start, float end, int size) {
		float length = end - start;
		if (length < size) {
			return (size - length) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	/** Zooms about the centre of the view (at most to mMaxZoom) and centres. */
	public void zoomTo(float scale) {
		zoomToNoCenter(Math.min(scale, mMaxZoom), getWidth() / 2f, getHeight() / 2f);
		center(true, true);
	}

	/** Zooms so that the point (x, y) comes to the middle of the view. */
	public void zoomToPoint(float scale, float x, float y) {
		panBy(getWidth() / 2f - x, getHeight() / 2f - y);
		zoomTo(scale);
	}

	/** Zooms about (centerX, centerY) to exactly scale, without centring. */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		zoomToNoCenter(scale, centerX, centerY);
	}

	/** Zooms about (centerX, centerY) to scale, without centring. */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}
}
