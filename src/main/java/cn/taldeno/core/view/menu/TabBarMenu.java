/*
 * Builds a horizontal tab bar from XML attributes: the bar's width and height must be given in dp,
 * and the titles come as one comma-separated string. A ScrollerView holds the selection indicator
 * image behind a row of equally weighted title TextViews. Touches drag the indicator through a
 * GestureDetector, and on release it snaps to the nearest tab. Handler messages
 * MSG_ANIMATION_START and MSG_ANIMATION_END bracket each snap: they set mAnimating, which blocks
 * touches, then restyle the titles and notify the TabBarChangeListener. initAttributes must run
 * before initContent, because it sets tab_num, the sizes and the colors that initContent uses.
 */
package cn.taldeno.core.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldeno.core.R;
import cn.taldeno.core.view.common.ScrollerView;

import java.util.ArrayList;
import java.util.List;

public class TabBarMenu extends RelativeLayout {
	private Context mContext;
	private float tab_bar_width;
	private float tab_bar_height;
	private int tab_color;
	/**
	 * Width of one tab in pixels, tab_bar_width divided by tab_num and rounded; it sizes the
	 * indicator and is the step between tab positions.
	 */
	private int tabBarWitdh = 0;
	private TabBarChangeListener tabBarChangeListener;

	/**
	 * onChangeBefore receives the target index and the animation duration in milliseconds;
	 * onChangeAfter receives the index once the snap has finished.
	 */
	public interface TabBarChangeListener {
		public void onChangeBefore(int index, int duration);

		public void onChangeAfter(int index);
	}

	public TabBarMenu(Context context) {
		super(context);
		mContext = context;
	}

	public TabBarMenu(Context context, AttributeSet attrs) throws Exception {
		super(context, attrs);
		mContext = context;
		this.initAttributes(context, attrs);
		this.initContent(context);
	}

	public TabBarMenu(Context context, AttributeSet attrs, int defStyle) throws Exception {
		super(context, attrs, defStyle);
		mContext = context;
		this.initAttributes(context,attrs);
		this.initContent(context);
	}

	/**
	 * Reads the bar size from the android namespace attributes and converts it to pixels, then
	 * reads the styling from the FlowTabBarView styleable by position.
	 */
	private void initAttributes(Context context, AttributeSet attrs) throws Exception {
		String tab_bar_width_string = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
				"layout_width");
		String tab_bar_height_string = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
				"layout_height");
		if (!(isDip(tab_bar_width_string) && isDip(tab_bar_height_string))) {
			throw new Exception("layout_width or layout_height muse be dip");
		}
			
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);

		tab_bar_width = getPixOfDip(metrics, tab_bar_width_string);
		tab_bar_height = getPixOfDip(metrics, tab_bar_height_string);

		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.FlowTabBarView);

		// Indices 0 to 4 are the selected background resource, the normal color, the selected
		// color, the text size (default 14) and the title text.
		tab_selected_background = typedArray.getResourceId(0, 0);
		tab_color = typedArray.getColor(1, 0);
		tab_selected_color = typedArray.getColor(2, 0);

		tab_textsize = typedArray.getFloat(3, 14);
		CharSequence csq = typedArray.getText(4);
		if (csq != null) {
			tab_text = csq.toString();
			// Parsing the titles also sets tab_num, which initContent then uses to size and create
			// the tabs.
			tab_text_arrays = init_tabtitle(tab_text);
		}
		typedArray.recycle();

		// A zero height falls back to WRAP_CONTENT, which is later cast to int for the layout
		// params.
		if (tab_bar_height == 0) {
			tab_bar_height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * Strips the unit and scales by density, e.g. "48dip" becomes "48", and at density 2.0 that
	 * gives 96.
	 */
	private int getPixOfDip(DisplayMetrics metrics, String tab_bar_width_string) {
		tab_bar_width_string = tab_bar_width_string.replaceAll("dip", "");
		tab_bar_width_string = tab_bar_width_string.replaceAll("dp", "");
		return dip2pix(metrics, Float.parseFloat(tab_bar_width_string));
	}

	public static int dip2pix(DisplayMetrics metrics, float inDp) {
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative values, e.g.
		// 1.5 * 33 = 49.5 becomes 50.
		return (int) (metrics.density * inDp + 0.5f);
	}

	public int getCurrIndex() {
		return currIndex;
	}

	public int getTabnum() {
		return tab_num;
	}

	private String tab_text;
	private String[] tab_text_arrays;
	private int tab_num;
	private float tab_textsize;

	private boolean isDip(String value) {
		// The unit must appear after at least one character, so "48dp" passes, while
		// "match_parent" and a bare "dp" fail.
		return value.indexOf("dip") > 0 || value.indexOf("dp") > 0;
	}

	private ScrollerView tabselectedImage;
	private int tab_selected_background;
	private int tab_selected_color;

	/**
	 * One TextView per tab, in tab order; setTitle and setCurrentStyle walk it by position.
	 */
	private List<TextView> tabTitleViewList = new ArrayList<TextView>();
	private int currIndex = 0;
	private GestureDetector mGesture = null;
	/**
	 * True between the start and end messages; while it is set, dispatchTouchEvent swallows every
	 * touch.
	 */
	private boolean mAnimating = false;
	private final int MSG_ANIMATION_END = 2000;
	private final int MSG_ANIMATION_START = 1000;
	/**
	 * Milliseconds of animation per pixel of distance.
	 */
	private int animationFactor = 5;

	private void initContent(Context context) {
		mGesture = new GestureDetector(mContext, new MyGestureListener());
		mGesture.isLongpressEnabled();
		this.setClickable(true);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) tab_bar_width, (int)tab_bar_height);
		this.setLayoutParams(lp);
		
		// E.g. a 300 px bar with 3 tabs gives 100 px per tab.
		tabBarWitdh = Math.round(tab_bar_width / tab_num);

		tabselectedImage = new ScrollerView(context);
		tabselectedImage.setLayoutParams(new RelativeLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		tabselectedImage.setBackgroundResource(android.R.color.transparent);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(
				tabBarWitdh, (int) tab_bar_height));
		imageView.setBackgroundResource(tab_selected_background);
		// The indicator container is added before the title row, so the RelativeLayout draws it
		// underneath the titles.
		tabselectedImage.addView(imageView);
		addView(tabselectedImage);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.getWidth();
		// Each title gets weight 1 out of a sum of tab_num, so the tabs share the width equally.
		linearLayout.setWeightSum(tab_num);
		addView(linearLayout);

		if (tab_num > 0) {
			for (int i = 0; i < tab_num; i++) {
				TextView textView = new TextView(context);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						tabBarWitdh, (int) tab_bar_height, 1);
				textView.setLayoutParams(linearParams);
				textView.setTextColor(tab_color);
				textView.setTextSize(tab_textsize);
				textView.setGravity(Gravity.CENTER);
				textView.setText(tab_text_arrays[i]);
				// The view id equals the tab index.
				textView.setId(i);
				linearLayout.addView(textView);
				tabTitleViewList.add(textView);

				if (i == currIndex) {
					textView.setTextColor(tab_selected_color);
				} else {
					textView.setTextColor(tab_color);
				}

			}
		}
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Centers the indicator under the finger, e.g. a touch at x 170 with 100 px tabs gives
			// lastX 120; the negative scrollTo moves the content to the right.
			lastX = (int) (e.getX() - tabBarWitdh / 2);
			lastX = ensureX(lastX);
			tabselectedImage.scrollTo(-lastX, 0);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e2.getAction() == MotionEvent.ACTION_MOVE) {
				// distanceX is the previous x minus the current x, so subtracting it makes the
				// indicator follow the finger.
				lastX = Math.round(lastX - distanceX);
				lastX = ensureX(lastX);
				tabselectedImage.scrollTo(-lastX, 0);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
	}

	private int lastX;

	// Keeps the selection indicator inside the bar's width.
	private int ensureX(int nx) {
		// The allowed range is 0 to tab_bar_width minus one tab width, e.g. 0 to 200 for a 300 px
		// bar with 100 px tabs.
		nx = nx < 0 ? 0 : nx;
		nx = nx > (tab_bar_width - tabBarWitdh) ? (int) (tab_bar_width - tabBarWitdh)
				: nx;
		return nx;
	}

	private String[] init_tabtitle(String tab_text) {
		String[] arrays = null;
		if (tab_text != null) {
			// Titles are split only when a comma appears after the first character; a single title
			// or a leading comma returns null and leaves tab_num unchanged.
			if (tab_text.indexOf(",") > 0) {
				arrays = tab_text.split(",");
				tab_num = arrays.length;
			}
		}
		return arrays;
	}

	/**
	 * Only relabels the existing TextViews, up to whichever is shorter; init_tabtitle may change
	 * tab_num, but no views are added or removed.
	 */
	public void setTabTitle(String tab_title) {
		tab_text_arrays = init_tabtitle(tab_title);
		int i = 0;
		for (TextView textView : tabTitleViewList) {
			if (tab_text_arrays == null || i >= tab_text_arrays.length) {
				break;
			}
			textView.setText(tab_text_arrays[i]);
			i++;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!mAnimating) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Set only when the parent is a FrameLayout, so that the touched bar draws above
				// overlapping siblings.
				if (mBringToFront) {
					bringToFront();
				}
				break;
			}
			// The snap runs only for UP or CANCEL events that the gesture detector reports as
			// unhandled.
			if (mGesture != null && !mGesture.onTouchEvent(event)) {
				switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Snap the indicator to the nearest tab.
					currIndex = (int) Math.round((lastX / (double) tabBarWitdh));
					// E.g. lastX 120 with 100 px tabs rounds to index 1, so desX is 100, the
					// distance is 20 and the time is 20 * 5 = 100 ms.
					int desX = currIndex * tabBarWitdh;
					int distanceOfIndexAndX = Math.abs(lastX - desX);
					int time = distanceOfIndexAndX
							* animationFactor;

					animatingHandler.sendMessage(animatingHandler.obtainMessage(
							MSG_ANIMATION_START, time));
					
					tabselectedImage.beginScroll(lastX - desX, 0, time);
					lastX = lastX - desX;

					// The end message is delayed by the animation time, so mAnimating stays true
					// until the scroll should be done.
					animatingHandler.sendEmptyMessageDelayed(MSG_ANIMATION_END,
							time);
					break;
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// Touches that arrive during an animation are consumed and never reach the children.
		return true;
	}

	/**
	 * Gives the title at currIndex the selected color and every other title the normal color.
	 */
	public void setCurrentStyle() {
		int index = 0;
		for (TextView textView : tabTitleViewList) {
			if (index == currIndex) {
				textView.setTextColor(tab_selected_color);
			} else {
				textView.setTextColor(tab_color);
			}
			index++;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewParent vp = getParent();
		if (vp != null && vp instanceof FrameLayout) {
			mBringToFront = true;
		}
	}

	private boolean mBringToFront;

	/**
	 * The messages go to the looper of the thread that built the view, so listener calls happen
	 * there.
	 */
	private Handler animatingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ANIMATION_START:
				mAnimating = true;
				if (tabBarChangeListener != null) {
					tabBarChangeListener.onChangeBefore(currIndex,
							(Integer) msg.obj);
				}
				break;
			case MSG_ANIMATION_END:
				mAnimating = false;
				int desX = currIndex * tabBarWitdh;
				// If the scroll did not land exactly on the tab, a short 30 ms correction scroll
				// closes the gap before the titles are restyled.
				int nowX = Math.abs(tabselectedImage.getScrollX());
				boolean doAni = desX != nowX;
				if (doAni) {
					tabselectedImage.beginScroll(nowX - desX, 0, 30);
				} 
				setCurrentStyle();
				
				if (tabBarChangeListener != null) {
					tabBarChangeListener.onChangeAfter(currIndex);
				}
			}
		};
	};
	
	/**
	 * desX here is the old position and nowX the new one, e.g. moving from tab 0 to tab 2 with 100
	 * px tabs scrolls 200 px over 1000 ms.
	 */
	public void setCurrIndex(int currIndex) {
		int desX = this.currIndex * tabBarWitdh;
		int nowX = currIndex * tabBarWitdh;
		int distanceOfIndexAndX = Math.abs(desX - nowX);
		int time = distanceOfIndexAndX
				* animationFactor;

		animatingHandler.sendMessage(animatingHandler.obtainMessage(
				MSG_ANIMATION_START, time));
		
		tabselectedImage.beginScroll(desX - nowX, 0, time);

		animatingHandler.sendEmptyMessageDelayed(MSG_ANIMATION_END,
				time);
		// The start message is handled only after this method returns when it runs on the
		// handler's thread, so onChangeBefore already sees the new index.
		this.currIndex = currIndex;
	}

	public void setAnimationFactor(int animationFactor) {
		this.animationFactor = animationFactor;
	}

	public int getAnimationFactor() {
		return animationFactor;
	}

	public TabBarChangeListener getTabBarChangeListener() {
		return tabBarChangeListener;
	}

	public void setTabBarChangeListener(TabBarChangeListener tabBarChangeListener) {
		this.tabBarChangeListener = tabBarChangeListener;
	}

	/**
	 * initContent reads tab_num only during construction, so changing it later does not rebuild
	 * the tabs.
	 */
	public void setTabnum(int tab_num) {
		this.tab_num = tab_num;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<TextView> getTabTitleViewList() {
		return tabTitleViewList;
	}
	
}
