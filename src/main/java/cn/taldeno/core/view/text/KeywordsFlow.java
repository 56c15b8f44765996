/*
 * Scatters up to max keyword TextViews across a frame and animates them in and out as a group.
 * Callers queue strings with feedKeyword and then call go2Show. go2Show allows one run per
 * animDuration, chooses the in and out animation types, animates the current children out through
 * disapper and lays out new ones through show. show needs a known size, which onGlobalLayout
 * records before retrying a pending show. Each new view stores its position as an int[4] under the
 * keywordsflow_tag key; attach2Screen reads and adjusts it before adding the view with margins.
 */
package cn.taldeno.core.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.taldeno.core.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class KeywordsFlow<T> extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	public static final long ANIM_DURATION = 800;
	public static final int ANIMATION_IN = 1;
	public static final int ANIMATION_OUT = 2;
	public static final int CENTER_TO_LOCATION = 3;
	/**
	 * Indexes into the int[4] stored under the keywordsflow_tag key: x, y, measured text width,
	 * and vertical distance from the center.
	 */
	public static final int IDX_DIS_Y = 3;
	public static final int IDX_TXT_LENGTH = 2;
	public static final int IDX_X = 0;
	public static final int IDX_Y = 1;
	public static final int LOCATION_TO_CENTER = 4;
	public static final int LOCATION_TO_OUTSIDE = 2;
	public static final int OUTSIDE_TO_LOCATION = 1;
	public static final int TEXT_SIZE_MAX = 25;
	public static final int TEXT_SIZE_MIN = 15;
	/**
	 * Shared by every instance and replaced each time init runs; each animation set adds these
	 * same objects.
	 */
	private static AlphaAnimation animAlpha2Opaque = null;
	private static AlphaAnimation animAlpha2Transparent = null;
	private static ScaleAnimation animScaleLarge2Normal = null;
	private static ScaleAnimation animScaleNormal2Large = null;
	private static ScaleAnimation animScaleNormal2Zero = null;
	private static ScaleAnimation animScaleZero2Normal = null;
	private static Interpolator interpolator;
	private long animDuration;
	/**
	 * Set by go2Show and cleared by show, so a size change only lays out a round that go2Show
	 * requested.
	 */
	private boolean enableShow;
	private int height;
	private View.OnClickListener itemClickListener;
	private long lastStartAnimationTime;
	private Random random;
	private List<T> tagLists;
	private int[] textBackColors;
	private int[] textColors;
	private int txtAnimInType;
	private int txtAnimOutType;
	private Vector<String> vecKeywords;
	private int width;
	/**
	 * Cap checked by feedKeyword; its value at construction also sets the Vector's initial
	 * capacity.
	 */
	public int max = 20;

	public KeywordsFlow(Context context) {
		super(context);
		init();
	}

	public KeywordsFlow(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public KeywordsFlow(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}

	/**
	 * Places one half of the keywords, nearest to the center first. Each one is pulled toward the
	 * center, or toward the nearest x-overlapping keyword on its side, so the cloud stays compact.
	 */
	private void attach2Screen(LinkedList<TextView> list, int xCenter, int yCenter, int yItem) {
		int size = list.size();
		sortXYList(list, size);
		for (int index = 0; index < size; index++) {
			TextView textView = list.get(index);
			int[] xy = (int[]) textView.getTag(R.string.keywordsflow_tag);
			int disY = xy[IDX_Y] - yCenter;
			int absDisY = Math.abs(disY);
			int gap = absDisY;
			// 查找同侧且X方向重叠的前一个文字，取与它的Y间距
			int prev = index - 1;
			while (prev >= 0) {
				int[] prevXY = (int[]) list.get(prev).getTag(R.string.keywordsflow_tag);
				int prevLeft = prevXY[IDX_X];
				int prevRight = prevXY[IDX_X] + prevXY[IDX_TXT_LENGTH];
				// A product of 0 or less means the earlier item lies on the other side of the
				// center line or on it, so it does not count as a neighbour.
				if ((prevXY[IDX_Y] - yCenter) * disY <= 0 || !isXMixed(prevLeft, prevRight, xy[IDX_X], xy[IDX_X] + xy[IDX_TXT_LENGTH])) {
					prev--;
				} else {
					gap = Math.abs(xy[IDX_Y] - prevXY[IDX_Y]);
					// Items already within one row height of their neighbour stay where they are.
					if (gap <= yItem) {
						gap = 0;
					}
					break;
				}
			}
			if (gap > yItem) {
				int over = gap - yItem;
				// The item moves toward the center by a random amount of at least half the excess.
				// For example, yCenter 400, y 100 and yItem 80 with no neighbour give gap 300 and
				// over 220. The offset is then at least 110 in size, carrying the sign of disY
				// (-1), so y becomes at least 210.
				int offset = Math.max(this.random.nextInt(over), over >> 1) * disY / Math.abs(disY);
				xy[IDX_Y] = xy[IDX_Y] - offset;
				xy[IDX_DIS_Y] = Math.abs(xy[IDX_Y] - yCenter);
				// Re-sorts the first index + 1 entries by the new distance; entries after index
				// keep their order.
				sortXYList(list, index + 1);
			}
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The margins act as absolute coordinates.
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.leftMargin = xy[IDX_X];
			layoutParams.topMargin = xy[IDX_Y];
			addView(textView, layoutParams);
			textView.startAnimation(getAnimationSet(xy, xCenter, yCenter, this.txtAnimInType));
		}
	}

	private void disapper() {
		// Iterates from the last child, so removals do not shift the indexes still to be visited.
		for (int childCount = getChildCount() - 1; childCount >= 0; childCount--) {
			final TextView textView = (TextView) getChildAt(childCount);
			// Views hidden by an earlier disappearance are removed. The rest animate out and are
			// hidden when they finish.
			if (textView.getVisibility() == View.GONE) {
				removeView(textView);
			} else {
				LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
				// A three-entry array is enough because getAnimationSet reads only the x, y and
				// width entries.
				AnimationSet animationSet = getAnimationSet(new int[]{layoutParams.leftMargin, layoutParams.topMargin, textView.getWidth()}, this.width >> 1, this.height >> 1, this.txtAnimOutType);
				textView.startAnimation(animationSet);
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						textView.setOnClickListener(null);
						textView.setClickable(false);
						textView.setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
			}
		}
	}

	private void init() {
		this.lastStartAnimationTime = 0;
		this.animDuration = ANIM_DURATION;
		this.random = new Random();
		this.vecKeywords = new Vector<>(this.max);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator);
		animAlpha2Opaque = new AlphaAnimation(0.0f, 1.0f);
		animAlpha2Transparent = new AlphaAnimation(1.0f, 0.0f);
		animScaleLarge2Normal = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f);
		animScaleNormal2Large = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f);
		animScaleZero2Normal = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
		animScaleNormal2Zero = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
	}

	private boolean isXMixed(int left1, int right1, int left2, int right2) {
		// True when the closed ranges overlap, touching ends included; for example, 0–50 and 50–80
		// overlap.
		return (left2 >= left1 && left2 <= right1) || (right2 >= left1 && right2 <= right1) || (left1 >= left2 && left1 <= right2) || (right1 >= left2 && right1 <= right2);
	}

	private int[] randomXY(Random random, LinkedList<Integer> xList, LinkedList<Integer> yList, int xItem) {
		int[] xy = new int[4];
		// Removing each drawn entry means no two keywords in one round share an x slot or a y
		// slot; both lists must hold at least one entry.
		xy[IDX_X] = xList.remove(random.nextInt(xList.size()));
		xy[IDX_Y] = yList.remove(random.nextInt(yList.size()));
		return xy;
	}

	private boolean show() {
		// Returns false without changes until a size is known, keywords exist and go2Show has
		// armed it.
		if (this.width <= 0 || this.height <= 0 || this.vecKeywords == null || this.vecKeywords.size() <= 0 || !this.enableShow) {
			return false;
		}
		// Disarming here keeps a later layout pass from laying out the same round again.
		this.enableShow = false;
		this.lastStartAnimationTime = System.currentTimeMillis();
		int xCenter = this.width >> 1;
		int yCenter = this.height >> 1;
		int size = this.vecKeywords.size();
		// Slots divide the area evenly by keyword count: width 600, height 500 and 5 keywords give
		// xItem 120, yItem 100 and y slots 25, 125, 225, 325 and 425.
		int xItem = this.width / size;
		int yItem = this.height / size;
		Log.d("ANDROID_LAB", "--------------------------width=" + this.width + " height=" + this.height + "  xItem=" + xItem + " yItem=" + yItem + "---------------------------");
		LinkedList<Integer> xList = new LinkedList<>();
		LinkedList<Integer> yList = new LinkedList<>();
		for (int i = 0; i < size; i++) {
			xList.add(i * xItem);
			yList.add((i * yItem) + (yItem >> 2));
		}
		LinkedList<TextView> topList = new LinkedList<>();
		LinkedList<TextView> bottomList = new LinkedList<>();
		int index = 0;
		int lastColorIndex = 0;
		while (index < size) {
			String keyword = this.vecKeywords.get(index);
			int color;
			int backColor = 0;
			int colorIndex;
			if (this.textColors == null || this.textColors.length <= 0) {
				// Without a colour list, a random RGB value is used with its alpha byte forced to
				// opaque.
				color = 0xff000000 | this.random.nextInt(7864319);
				colorIndex = lastColorIndex;
			} else {
				// 避免与上一个文字使用相同的颜色
				colorIndex = this.random.nextInt(this.textColors.length);
				// lastColorIndex starts at 0, so the first keyword also avoids index 0 when there
				// is more than one colour; with a single colour the loop is skipped.
				while (this.textColors.length > 1 && colorIndex == lastColorIndex) {
					colorIndex = this.random.nextInt(this.textColors.length);
				}
				// Entries in textColors are colour resource IDs, resolved below. textBackColors is
				// read at the same index as drawable resource IDs, so it needs at least as many
				// entries.
				color = this.textColors[colorIndex];
				if (!(this.textBackColors == null || this.textBackColors.length <= 0)) {
					backColor = this.textBackColors[colorIndex];
				}
			}
			int[] xy = randomXY(this.random, xList, yList, xItem);
			int textSize = 15 + this.random.nextInt(11);
			TextView textView = new TextView(getContext());
			textView.setOnClickListener(this.itemClickListener);
			textView.setText(keyword);
			if (this.textColors == null || this.textColors.length <= 0) {
				textView.setTextColor(color);
			} else {
				textView.setTextColor(getResources().getColor(color));
			}
			textView.setTextSize(17.0f);
			textView.setGravity(Gravity.CENTER);
			if (backColor != 0) {
				textView.setBackgroundDrawable(getResources().getDrawable(backColor));
			}
			// Measured after the text size is set, so the width matches what is drawn.
			int ceil = (int) Math.ceil((double) textView.getPaint().measureText(keyword));
			xy[IDX_TXT_LENGTH] = ceil;
			// Text that would cross the width minus half a slot is pulled back. With width 600,
			// xItem 120 and text width 150, slot 480 gives 630 > 540, so x becomes 330 plus a
			// random value below 60. A keyword in slot 0 is moved right by at least a third of a
			// slot.
			if (xy[IDX_X] + ceil > this.width - (xItem >> 1)) {
				xy[IDX_X] = (this.width - ceil) - xItem + this.random.nextInt(xItem >> 1);
			} else if (xy[IDX_X] == 0) {
				xy[IDX_X] = Math.max(this.random.nextInt(xItem), xItem / 3);
			}
			xy[IDX_DIS_Y] = Math.abs(xy[IDX_Y] - yCenter);
			// A non-empty tagLists is indexed in step with the keywords, so it needs an entry for
			// each one; the position array is kept under a separate keyed tag.
			if (getTagLists() != null && getTagLists().size() > 0) {
				textView.setTag(getTagLists().get(index));
			}
			textView.setTag(R.string.keywordsflow_tag, xy);
			// Views strictly below the center go to the bottom half; those on or above it go to
			// the top half.
			if (xy[IDX_Y] > yCenter) {
				bottomList.add(textView);
			} else {
				topList.add(textView);
			}
			index++;
			lastColorIndex = colorIndex;
		}
		attach2Screen(topList, xCenter, yCenter, yItem);
		attach2Screen(bottomList, xCenter, yCenter, yItem);
		return true;
	}

	private void sortXYList(LinkedList<TextView> list, int count) {
		// Exchange sort of the first count entries by distance from the center, nearest first.
		for (int i = 0; i < count; i++) {
			for (int j = i + 1; j < count; j++) {
				if (((int[]) list.get(j).getTag(R.string.keywordsflow_tag))[IDX_DIS_Y] < ((int[]) list.get(i).getTag(R.string.keywordsflow_tag))[IDX_DIS_Y]) {
					TextView textView = list.get(i);
					list.set(i, list.get(j));
					list.set(j, textView);
				}
			}
		}
	}

	public boolean feedKeyword(String keyword) {
		// Returns false once max keywords are queued.
		if (this.vecKeywords.size() < this.max) {
			return this.vecKeywords.add(keyword);
		}
		return false;
	}

	public AnimationSet getAnimationSet(int[] xy, int xCenter, int yCenter, int type) {
		// Passing true makes the set's interpolator apply to every animation added to it.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(interpolator);
		if (type == OUTSIDE_TO_LOCATION) {
			animationSet.addAnimation(animAlpha2Opaque);
			animationSet.addAnimation(animScaleLarge2Normal);
			// OUTSIDE_TO_LOCATION starts at twice the item's offset from the center, so items fly
			// in from outside. For example, x 300, width 100 and xCenter 500 give a start of -300.
			animationSet.addAnimation(new TranslateAnimation((float) ((((xy[IDX_X] + (xy[IDX_TXT_LENGTH] >> 1)) - xCenter) << 1) / 1), 0.0f, (float) (((xy[IDX_Y] - yCenter) << 1) / 1), 0.0f));
		} else if (type == LOCATION_TO_OUTSIDE) {
			animationSet.addAnimation(animAlpha2Transparent);
			animationSet.addAnimation(animScaleNormal2Large);
			// Mirror of OUTSIDE_TO_LOCATION: the view ends at twice its center offset while it
			// fades and doubles in size.
			animationSet.addAnimation(new TranslateAnimation(0.0f, (float) (((xy[IDX_X] + (xy[IDX_TXT_LENGTH] >> 1)) - xCenter) << 1), 0.0f, (float) ((xy[IDX_Y] - yCenter) << 1)));
		} else if (type == LOCATION_TO_CENTER) {
			animationSet.addAnimation(animAlpha2Transparent);
			animationSet.addAnimation(animScaleNormal2Zero);
			// Moves the view's top-left corner onto the center point while it shrinks and fades.
			animationSet.addAnimation(new TranslateAnimation(0.0f, (float) ((-xy[IDX_X]) + xCenter), 0.0f, (float) ((-xy[IDX_Y]) + yCenter)));
		} else if (type == CENTER_TO_LOCATION) {
			animationSet.addAnimation(animAlpha2Opaque);
			animationSet.addAnimation(animScaleZero2Normal);
			// Starts with the top-left corner at the center point and returns to the laid-out
			// position.
			animationSet.addAnimation(new TranslateAnimation((float) ((-xy[IDX_X]) + xCenter), 0.0f, (float) ((-xy[IDX_Y]) + yCenter), 0.0f));
		}
		// Any other type leaves the set empty apart from this duration.
		animationSet.setDuration(this.animDuration);
		return animationSet;
	}

	public long getDuration() {
		return this.animDuration;
	}

	public Vector<String> getKeywords() {
		return this.vecKeywords;
	}

	public int getMaxShowItem() {
		return this.max;
	}

	public List<T> getTagLists() {
		return this.tagLists;
	}

	public int[] getTextBackColors() {
		return this.textBackColors;
	}

	public int[] getTextColors() {
		return this.textColors;
	}

	public boolean go2Show(int animType) {
		// Refuses a new round until animDuration has passed since the last one started;
		// lastStartAnimationTime changes only when show actually runs.
		if (System.currentTimeMillis() - this.lastStartAnimationTime <= this.animDuration) {
			return false;
		}
		this.enableShow = true;
		// ANIMATION_IN means in from outside and out to the center. ANIMATION_OUT means in from the
		// center and out to outside. Other values keep the previous types.
		if (animType == ANIMATION_IN) {
			this.txtAnimInType = OUTSIDE_TO_LOCATION;
			this.txtAnimOutType = LOCATION_TO_CENTER;
		} else if (animType == ANIMATION_OUT) {
			this.txtAnimInType = CENTER_TO_LOCATION;
			this.txtAnimOutType = LOCATION_TO_OUTSIDE;
		}
		// Current children start animating out before the new ones are added, so both groups
		// animate together.
		disapper();
		return show();
	}

	public void onGlobalLayout() {
		int newWidth = getWidth();
		int newHeight = getHeight();
		// Only a size change leads to a layout attempt, and show still does nothing unless go2Show
		// armed it.
		if (this.width != newWidth || this.height != newHeight) {
			this.width = newWidth;
			this.height = newHeight;
			show();
		}
	}

	public void rubAllViews() {
		removeAllViews();
	}

	public void rubKeywords() {
		// Clearing lets feedKeyword accept up to max new keywords; views already shown stay until
		// the next round.
		this.vecKeywords.clear();
	}

	public void setDuration(long animDuration) {
		this.animDuration = animDuration;
	}

	public void setMaxShowItem(int max) {
		this.max = max;
	}

	public void setOnItemClickListener(View.OnClickListener onClickListener) {
		this.itemClickListener = onClickListener;
	}

	public void setTagLists(List<T> tagLists) {
		this.tagLists = tagLists;
	}

	public void setTextBackColors(int[] textBackColors) {
		this.textBackColors = textBackColors;
	}

	public void setTextColors(int[] textColors) {
		this.textColors = textColors;
	}
}
