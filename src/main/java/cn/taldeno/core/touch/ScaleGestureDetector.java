package cn.taldeno.core.touch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch detection. Unlike the platform's detector, onScale also receives the point
 * midway between the first two fingers. The scale factor is the finger distance now over the
 * distance at the last accepted onScale (or at the start).
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		/** true accepts this step, so the next factor is measured from here */
		boolean onScale(ScaleGestureDetector detector, float middleX, float middleY);

		/** true starts the pinch */
		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);
	}

	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector, float middleX, float middleY) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private static final float MIN_SPAN = 10f;

	private final OnScaleGestureListener listener;
	private boolean inProgress;
	private float previousSpan;
	private float scaleFactor = 1f;

	public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean twoFingers = event.getPointerCount() >= 2;
		if (!inProgress) {
			if (twoFingers && (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE)) {
				previousSpan = span(event);
				scaleFactor = 1f;
				if (previousSpan > MIN_SPAN) {
					inProgress = listener.onScaleBegin(this);
				}
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && twoFingers) {
			float current = span(event);
			scaleFactor = current / previousSpan;
			if (listener.onScale(this, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2)) {
				previousSpan = current;
			}
		} else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			listener.onScaleEnd(this);
			inProgress = false;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public boolean isInProgress() {
		return inProgress;
	}
}
