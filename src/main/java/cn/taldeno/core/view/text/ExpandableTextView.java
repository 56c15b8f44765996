/*
 * Collapses long text to a fixed number of lines and animates its height open and closed. On the
 * first draw after the text is laid out, onDraw records the full line count in maxLines. It then
 * sizes the view to the collapsed or full height, depending on showMax, and tells the
 * TextLineListener whether the text has more lines than the collapsed count. show and hide run
 * ExpandAnimation between the two heights, each computed as line count times line height plus
 * extend_height. Several overrides retry with the text as a plain String when the framework throws
 * ArrayIndexOutOfBoundsException.
 */
package cn.taldeno.core.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

/**
 * 可展开的折叠的TextView
 * 
 */
public class ExpandableTextView extends TextView {

	/**
	 * Extra pixels added to every computed height, both collapsed and expanded.
	 */
	private int extend_height = 5;
	/**
	 * Collapsed line count from the android:lines attribute; it is -1 when that attribute is
	 * absent or not an integer, and 0 with the one-argument constructor.
	 */
	int lines;
	int currentLine;
	/**
	 * Full line count; a value of 0 or less makes the next onDraw measure it from getLineCount.
	 */
	private int maxLines;

	public static final int STATE_SHOW = 1;
	public static final int STATE_HIDE = 0;
	int state = STATE_HIDE;
	private TextLineListener textLineListener;
	private boolean showMax = false;

	class ExpandAnimation extends Animation {
		private final int _startHeight;
		private final int _finishHeight;
		private final TextView _view;

		public ExpandAnimation(TextView view, int startHeight, int finishHeight) {
			this._view = view;
			this._startHeight = startHeight;
			this._finishHeight = finishHeight;
		}

		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			// Linear blend between the two heights; start 125, finish 285 and time 0.5 give 205.
			int height = (int) (((float) this._startHeight) + (((float) (_finishHeight - _startHeight)) * interpolatedTime));
			this._view.getLayoutParams().height = height;
			_view.requestLayout();
		}

		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * TextLine监听器
	 *
	 */
	public interface TextLineListener {
		/**
		 * 
		 * @param hasMore 是否有更多内容
		 * @param showMax 是否显示全部
		 */
		public void hasMore(boolean hasMore, boolean showMax);
	}

	public ExpandableTextView(Context context) {
		super(context);
	}

	public ExpandableTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		getLines(attributeSet);
	}

	public ExpandableTextView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		getLines(attributeSet);
	}

	private int getLines(AttributeSet attributeSet) {
		// A missing attribute yields null, which parseInt rejects with NumberFormatException, so
		// the fallback below covers that case too.
		String lines = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "lines");
		try {
			this.lines = Integer.parseInt(lines);
		} catch (NumberFormatException e) {
			this.lines = -1;
		}
		return this.lines;
	}

	public TextLineListener getTextLineListener() {
		return textLineListener;
	}

	public void hide(int duration) {
		this.state = STATE_HIDE;
		int collapsedHeight = (this.lines * getLineHeight()) + extend_height;
		int expandedHeight = (this.maxLines * getLineHeight()) + extend_height;
		ExpandAnimation expandAnimation = new ExpandAnimation(this, expandedHeight, collapsedHeight);
		expandAnimation.setDuration((long) duration);
		expandAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// The line limit is reduced only after the animation ends, so the hidden lines
				// stay drawn while the height shrinks.
				setLines(lines);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(expandAnimation);
	}

	public boolean isShowMax() {
		return this.showMax;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs once per measurement: afterwards maxLines is positive unless the text has no lines,
		// so later draws skip this block.
		if (this.maxLines <= 0) {
			boolean hasMore;
			this.maxLines = getLineCount();
			// A negative lines value means no collapsed limit, so the text is shown in full with
			// wrap-content height (-2).
			if (this.lines >= 0 && this.maxLines > this.lines) {
				hasMore = true;
				if (this.showMax) {
					setLines(this.maxLines);
					getLayoutParams().height = (this.maxLines * getLineHeight()) + this.extend_height;
				} else {
					setLines(this.lines);
					getLayoutParams().height = (this.lines * getLineHeight()) + this.extend_height;
				}
			} else {
				hasMore = false;
				setLines(this.maxLines);
				getLayoutParams().height = -2;
			}
			if (this.textLineListener != null) {
				this.textLineListener.hasMore(hasMore, this.showMax);
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (ArrayIndexOutOfBoundsException e) {
			// On this exception the text is replaced by its plain String form before measuring
			// again.
			setText(getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);
		} catch (ArrayIndexOutOfBoundsException e) {
			setText(getText().toString());
			super.setGravity(gravity);
		}
	}

	public void setMaxLines(int maxLines) {
		// Only stores the count, without calling the framework's setMaxLines; passing 0 makes
		// onDraw measure the text again.
		this.maxLines = maxLines;
	}

	public void setShowMax(boolean showMax) {
		this.showMax = showMax;
	}

	public void setText(CharSequence text, BufferType type) {
		try {
			super.setText(text, type);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Re-enters this override through setText(CharSequence), this time with the plain
			// String.
			setText(text.toString());
		}
	}

	public void setTextLineListener(TextLineListener textLineListener) {
		this.textLineListener = textLineListener;
	}

	public void show(int duration) {
		// Lines are widened before the animation starts, so the extra text is present while the
		// height grows.
		setLines(this.maxLines);
		this.state = STATE_SHOW;
		int height = (this.maxLines * getLineHeight()) + extend_height;
		ExpandAnimation expandAnimation = new ExpandAnimation(this, (this.lines * getLineHeight()) + extend_height, height);
		expandAnimation.setDuration((long) duration);
		startAnimation(expandAnimation);
	}
}
