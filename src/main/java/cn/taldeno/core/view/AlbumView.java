/*
 * A RelativeLayout album that shows a full-size ViewPager of zoomable images and, when the
 * useGallery attribute is true, a thumbnail Gallery pinned to the bottom. The XML attributes must
 * be read before init builds the children, because init reads the margin and gallery fields.
 * setAdapter wires one BaseAlbumAdapter into both the pager and the gallery, and it supplies the
 * ImageViewTouch for each position. One touch listener on the pager sends events to a gesture
 * detector for pan, double-tap zoom and the full-screen toggle, to a scale detector for pinch, and
 * to the pager itself for paging. The mOnScale and mOnPagerScoll flags are shared by these
 * listeners and a Handler, so panning and paging stay out of the way of a pinch.
 */
package cn.taldeno.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import cn.taldeno.core.R;
import cn.taldeno.core.adapter.BaseAlbumAdapter;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.touch.ImageViewTouch;
import cn.taldeno.core.touch.ScaleGestureDetector;

public class AlbumView extends RelativeLayout {
	/**
	 * Callbacks raised by this view: onFullScreen after a single tap toggles the controls, and
	 * onChange after the pager selects a page.
	 */
	public static interface AlumViewListener {
		public void onFullScreen(boolean isFullScreen,int index);
		public void onChange(int position);
	}

	private Gallery gallery;
	private ViewPager viewPager;
	private float gallerySpacing;
	private float galleryPaddingLeft;
	private float galleryPaddingTop;
	private float galleryPaddingRight;
	private float galleryPaddingBottom;
	private int galleryPosition;
	private boolean useGallery = false;
	private float galleryWidth;
	private float galleryHeight;
	private float pageMargin;
	private int pageMarginColor;
	/**
	 * A value of -1 means no margin drawable is set; init checks for that value.
	 */
	private int pageMarginDrawable = -1;
	private BaseAlbumAdapter adapter;
	/**
	 * prePos takes the old currPos each time setCurrentPosition runs, and onPageSelected compares
	 * against it.
	 */
	private int currPos, prePos;
	private Context context;
	protected BaseApplication application;
	// 检测是否正在 缩放
	private boolean mOnScale = false;
	/**
	 * True while the pager reports the dragging state. Any other state, every onPageScrolled call
	 * and every ACTION_UP clear it.
	 */
	private boolean mOnPagerScoll = false;
	
	private AlumViewListener alumViewListener;
	
	/**
	 * Any message clears mOnScale. onScaleEnd posts message 1 after 300 ms, and onScaleBegin
	 * removes it, so a new pinch inside that window keeps the flag set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mOnScale = false;
		}
	};

	private boolean isFullScreen = false;

	private AlphaAnimation showAnimation;
	private AlphaAnimation hideAnimation;
	/**
	 * 是否全屏，并隐藏其它控件，并不影响当前viewPager和其子控件
	 */
	public void setFullScreen(boolean isFullScreen){
		if (isFullScreen) {
			hideControls();
		} else {
			showControls();
		}
		this.isFullScreen = isFullScreen;
	}
	
	private void hideControls() {
		if (useGallery) {
			// The fade keeps its final alpha because fillAfter is set. gallery is only created
			// when useGallery is true, which is why every use is guarded.
			gallery.startAnimation(hideAnimation);
			gallery.setVisibility(View.GONE);
		}
		isFullScreen = true;
	}

	private void showControls() {
		if (useGallery) {
			gallery.startAnimation(showAnimation);
			gallery.setVisibility(View.VISIBLE);
		}
		isFullScreen = false;
	}

	/**
	 * getAttr uses these as indexes into R.styleable.AlbumView, alongside the literal indexes 6 to
	 * 11.
	 */
	public final static int LEFT = 0;
	public final static int TOP = 1;
	public final static int RIGHT = 2;
	public final static int BOTTOM = 3;
	public final static int CENTER_X = 4;
	public final static int CENTER_Y = 5;

	public AlbumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getAttr(context, attrs);
		init(context);
	}

	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttr(context, attrs);
		init(context);
	}

	public AlbumView(Context context) {
		super(context);
		// This constructor skips getAttr, so the fields keep their Java defaults: useGallery is
		// false and pageMarginDrawable is -1, while pageMargin and pageMarginColor are 0, so init
		// still applies them.
		init(context);
	}

	private void getAttr(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.AlbumView);
		// A default of -1 makes init fall back to MATCH_PARENT width and WRAP_CONTENT height,
		// because only positive sizes are used.
		galleryWidth = ta.getDimension(LEFT, -1);
		galleryHeight = ta.getDimension(TOP, -1);
		gallerySpacing = ta.getDimension(BOTTOM, 0);
		galleryPaddingLeft = ta.getDimension(CENTER_X, 0);
		galleryPaddingTop = ta.getDimension(CENTER_Y, 0);
		galleryPaddingRight = ta.getDimension(6, 0);
		galleryPaddingBottom = ta.getDimension(7, 0);
		// This -1 and the -1 defaults below act as "not set" markers that init tests for.
		pageMargin = ta.getDimension(8, -1);
		galleryPosition = ta.getInt(2, BOTTOM);
		pageMarginDrawable = ta.getResourceId(9, -1);
		pageMarginColor = ta.getColor(10, -1);
		useGallery=ta.getBoolean(11, false);
		ta.recycle();
	}
	
	public boolean isFullScreen() {
		return isFullScreen;
	}

	
	
	/**
	 * Must be called after construction, because viewPager already exists by then. A thumbnail
	 * click moves the pager to that position.
	 */
	public void setAdapter(BaseAlbumAdapter adapter){
		this.adapter=adapter;
		viewPager.setAdapter(adapter.getPageAdapter());
		if (useGallery) {
			gallery.setAdapter(adapter.getGalleryAdapter());
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					setCurrentPosition(position);
				}
			});
			adapter.setGallery(gallery);
		}
	}
	
	public void setAlbumViewListener (AlumViewListener alumViewListener){
		this.alumViewListener=alumViewListener;
	}
	
	/**
	 * Also called from onPageSelected, where setCurrentItem targets the page that is already
	 * current.
	 */
	public void setCurrentPosition(int position){
		prePos=currPos;
		currPos=position;
		viewPager.setCurrentItem(currPos);
		if (useGallery) {
			gallery.setSelection(currPos);
		}
	}
	

	/**
	 * adapter is dereferenced directly, so setAdapter must come first.
	 */
	public ImageViewTouch getCurrentImageView() {
		return adapter.getImageView(currPos);
	}

	public void init(Context context) {
		this.context=context;
		application=(BaseApplication)(context.getApplicationContext());
		viewPager = new ViewPager(context);
		viewPager.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (pageMarginDrawable != -1) {
			viewPager.setPageMarginDrawable(pageMarginDrawable);
		}
		// If both a drawable and a color are set, the color wins because it is applied second.
		if (pageMarginColor != -1) {
			viewPager.setPageMarginDrawable(new ColorDrawable(pageMarginColor));
		}
		if (pageMargin != -1) {
			viewPager.setPageMargin((int) pageMargin);
		}
		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setFillAfter(true);
		showAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		// The pager is added first, so the gallery draws above it.
		addView(viewPager);

		if (useGallery) {
			gallery = new Gallery(context);
			LayoutParams galParams = new LayoutParams(
					galleryWidth > 0 ? (int) galleryWidth
							: LayoutParams.MATCH_PARENT,
					galleryHeight > 0 ? (int) galleryHeight
							: LayoutParams.WRAP_CONTENT);
			galParams.addRule(ALIGN_PARENT_BOTTOM);
			gallery.setLayoutParams(galParams);
			gallery.setPadding((int) galleryPaddingLeft, (int) galleryPaddingTop,
					(int) galleryPaddingRight, (int) galleryPaddingBottom);
			gallery.setSpacing((int) gallerySpacing);
			addView(gallery);
		}
		viewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(viewPager);
	}

	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		// 无滚动，滚动到准备结束的状态，正在被拖拽中
		public void onPageScrollStateChanged(int state) {
			CorePreferences.DEBUG("state:" + state);
			// ViewPager states are 0 idle, 1 dragging and 2 settling. Only dragging sets the flag.
			if (state == 1)
				mOnPagerScoll = true;
			else if (state == 2)
				mOnPagerScoll = false;
			else
				mOnPagerScoll = false;

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			CorePreferences.DEBUG("mOnPagerScoll:" + mOnPagerScoll);
			// Each scroll callback clears the flag, so it stays true only from the start of a drag
			// until the first scroll callback.
			mOnPagerScoll = false;
		}

		public void onPageSelected(int position) {
			ImageViewTouch im = null;
			try {
				// When the selection moves to another page, that page's image is reset to its base
				// zoom. Any exception from the adapter is swallowed and im stays null.
				if ((prePos != position && prePos >= 0)) {
					im = adapter.getImageView(position);
				}
			} catch (Exception e) {
			}
			if (im != null) {
				im.setImageBitmapResetBase(im.mBitmapDisplayed.getBitmap(), true);
			}
			// currPos is set first, so setCurrentPosition copies the new value into prePos as
			// well. For example, a swipe from 2 to 3 leaves both at 3.
			currPos = position;
			setCurrentPosition(position);
			if (alumViewListener != null) {
				alumViewListener.onChange(currPos);
			}
		}
	};

	private boolean mPaused;

	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// During a pinch the scroll is consumed but ignored.
			if (mOnScale)
				return true;
			if (mPaused)
				return false;
			Log.d("MyGestureListener2", "e1:" + e1);
			ImageViewTouch im = getCurrentImageView();
			// The image pans opposite to the scroll distance and is then re-centred.
			im.panBy(-distanceX, -distanceY);
			im.center(true, true);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused)
				return false;
			ImageViewTouch im = getCurrentImageView();
			
			// An image shrunk to fit (base zoom below 1) toggles between 1x and 3x at the tap
			// point, with a threshold of 2. Otherwise it toggles around the midpoint of min and
			// max. For example, with min 1 and max 4 the midpoint is 2.5: a scale of 3 zooms out
			// to 1, and a scale of 2 zooms in to 4.
			if (im.mBaseZoom < 1.f) {
				if (im.getScale() > 2.f) {
					im.zoomTo(1.f);
				} else {
					im.zoomToPoint(3.f, e.getX(), e.getY());
				}
			} else {
				if (im.getScale() > (im.mMinZoom + im.mMaxZoom) / 2.0f) {
					im.zoomTo(im.mMinZoom);
				} else {
					im.zoomToPoint(im.mMaxZoom, e.getX(), e.getY());
				}
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Flips the controls, then reports the new state with the current position.
			if (isFullScreen) {
				showControls();
			} else {
				hideControls();
			}
			if (alumViewListener != null) {
				alumViewListener.onFullScreen(isFullScreen,currPos);
			}
			return true;
		}
	}

	private ScaleGestureDetector mScaleGestureDetector;

	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * The last scale and focus point are kept, so onScaleEnd can apply them again.
		 */
		float currentScale, currentMiddleX, currentMiddleY;

		@Override
		public boolean onScale(ScaleGestureDetector detector, float middleX,
				float middleY) {
			ImageViewTouch im = getCurrentImageView();
			// For example, a scale of 2 with a factor of 1.1 gives 2.2, which is then clamped to
			// the range [mMinZoom, mMaxZoom].
			currentScale = im.getScale() * detector.getScaleFactor();// 缩放后的大小
			currentMiddleX = middleX;
			currentMiddleY = middleY;
			CorePreferences.DEBUG("currentScale:" + currentScale + ",detector.isInProgress():"
					+ detector.isInProgress());
			if (detector.isInProgress()) {
				if (currentScale > im.mMaxZoom) {
					currentScale = im.mMaxZoom;
					im.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < im.mMinZoom) {
					currentScale = im.mMinZoom;
					im.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else
					im.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			handler.removeMessages(1);
			mOnScale = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch im = getCurrentImageView();
			if (currentScale > im.mMaxZoom) {
				currentScale = im.mMaxZoom;
				im.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else if (currentScale < im.mMinZoom) {
				currentScale = im.mMinZoom;
				im.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else
				im.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
			// Re-centres the image after the pinch ends.
			im.center(true, true);
			CorePreferences.DEBUG("mOnScale.close" + mOnScale);
			// mOnScale stays true for 300 ms after the pinch, so lifting the fingers does not pan
			// or page.
			handler.sendEmptyMessageDelayed(1, 300);
		}
	}

	private GestureDetector mGestureDetector;

	private void setupOnTouchListeners(View parent) {

		// The scale detector is only created on API 7 and later. The touch listener uses the same
		// guard before using it.
		if (Build.VERSION.SDK_INT >= 7) {
			mScaleGestureDetector = new ScaleGestureDetector(context,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(context,
				new MyGestureListener());
		parent.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting a finger always ends the paging state.
				if (event.getAction() == MotionEvent.ACTION_UP)
					mOnPagerScoll = false;
				try {

					CorePreferences.DEBUG("mOnScale:" + mOnScale + ",mOnPagerScoll:"
							+ mOnPagerScoll);
					// 在手指拖着图片期间不移动子view
					if (!mOnScale &&!mOnPagerScoll) {
						mGestureDetector.onTouchEvent(event);
					}

					// The pinch detector only sees events with two or more pointers, and none
					// while the pager is dragging.
					if (Build.VERSION.SDK_INT >= 7 && !mOnPagerScoll)
						if (event.getPointerCount() >= 2)
							mScaleGestureDetector.onTouchEvent(event);
					ImageViewTouch im = getCurrentImageView();
					if (!mOnScale) {
						Matrix imgViewMatrix = im.getImageViewMatrix();
						RectF bounds = null;
						// Without a bitmap, the bounds fall back to the screen size from the
						// application metrics.
						if (im.mBitmapDisplayed.getBitmap() != null)
							bounds = new RectF(0, 0, im.mBitmapDisplayed
									.getBitmap().getWidth(),
									im.mBitmapDisplayed.getBitmap().getHeight());
						else
							bounds = new RectF(0,0,application.getMetrics().widthPixels,application.getMetrics().heightPixels);
						// This converts the image bounds into view coordinates. For example, in a
						// 1080-wide view, left -50 and right 1200 both overflow, so only panning
						// happens. With left 0, the pager gets the event.
						imgViewMatrix.mapRect(bounds);
						// 图片未同时超出左右两边时，才交给viewPager翻页
						if (!(bounds.right > im.getWidth() + 0.1
								&& bounds.left < -0.1)) {
							try {
								// An ArrayIndexOutOfBoundsException from the pager is swallowed,
								// so the event is just dropped.
								viewPager.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e) {
							}
						}
					}
				} catch (Exception e) {
					CorePreferences.ERROR(e);
				}
				// Every event is consumed, whatever the detectors did with it.
				return true;
			}
		});
	}
}
