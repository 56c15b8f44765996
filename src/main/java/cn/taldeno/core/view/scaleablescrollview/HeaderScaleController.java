/*
 * Drives a pull-down stretch effect for a header placed above a HeaderScaleScrollView. setHeader
 * must run first: it builds the gesture detector, stores the header and scroll view, and registers
 * this controller so each scroll change comes back through onScrollViewScrollChanged, which lifts
 * the header at half the scroll speed. Every touch passes through dispatchTouchEvent, which hands
 * events in the header's visible band to the header and feeds the rest to doTouchEvent, while
 * onInterceptTouchEvent records the down point and the header's rest bounds. When pulled down from
 * the top, doActionMove moves header and content by hand, and on release rollBackAnimation slides
 * both back and may call OnTurnListener.
 */
package cn.taldeno.core.view.scaleablescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class HeaderScaleController extends RelativeLayout {

	private enum State {
		UP, DOWN, NORMAL;
	}

	/**
	 * The header must end more than this many pixels below its rest top for onTurn to fire; at the
	 * quarter-speed drag that takes over 400 px of finger travel.
	 */
	private static final int TURN_DISTANCE = 100;
	private static final float SCROLL_RATIO = 0.5f;

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// True only when the vertical step beats the horizontal one; no other callback is
			// overridden, so the rest keep SimpleOnGestureListener's false.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}

	private View mHeader;
	private View containerView;
	/**
	 * The content view's rest bounds, captured when a pull starts; empty means not captured yet,
	 * and rollBackAnimation empties it again.
	 */
	private Rect mContentRect = new Rect();
	/**
	 * While true, dispatchTouchEvent consumes events without passing them on to the child views.
	 */
	private boolean mEnableTouch = false;
	private boolean isMoving = false;
	private boolean isTop = false;
	private State mState = State.NORMAL;
	private float mTouchDownY;

	private GestureDetector mGestureDetector;
	private int mHeaderVisibleHeight;
	private boolean mIsVerFling = false;
	private boolean mIsInHeaderViewEvent = false;

	private int mCurrentTop;
	private int mCurrentBottom;
	private int mInitTop;
	private int mInitBottom;

	private OnTurnListener mOnTurnListener;

	private void doActionMove(MotionEvent event) {
		//设置滚动状态
		if (scrollView.getScrollY() == 0) {
			mState = State.NORMAL;
			if (isTop) {
				isTop = false;
				// Re-anchors the pull at the point where the scroll reached the top rather than at
				// the original down point.
				mTouchDownY = event.getY();
			}
		}
		//获取移动距离
		float currentDis = event.getY() - mTouchDownY;
		//如果滚动状态为正常则根据滚动距离设置滚动状态
		if (currentDis < 0 && mState == State.NORMAL) {
			mState = State.UP;
		} else if (currentDis > 0 && mState == State.NORMAL) {
			mState = State.DOWN;
		}
		if (mState == State.UP) {
			//如果向上滚动，则进行原处理，不拦截事件
			isMoving = false;
			if (mIsInHeaderViewEvent) {
				//如果本次事件起始点是在header上，则开始接受From headerView的事件
				mEnableTouch = true;
			} else {
				//如果本次事件起始点是不在header上，则HeaderController不接受事件
				mEnableTouch = false;
			}
		} else if (mState == State.DOWN) {
			if(scrollView.getScrollY()<=currentDis){
				//下拉的仍在scrollView范围内，则接受事件，进行下拉header处理
				mEnableTouch = true;
				isMoving = true;
			}
			
			
			// The clamp keeps a finger that moves back above the down point from pushing header or
			// content above their rest positions.
			if (currentDis < 0) {
				currentDis = 0;
			}
		}
		if (isMoving) {
			if (mContentRect.isEmpty()) {
				mContentRect.set(scrollView.getmContentView().getLeft(),
						scrollView.getmContentView().getTop(), scrollView
								.getmContentView().getRight(),
						scrollView.getmContentView().getBottom());
			}
			float scale = 1;
			if (mState == State.DOWN) {
				scale = 1 / 4f;
			}
			// Example: a 200 px pull moves the header 50 px at quarter speed and the content 100
			// px through SCROLL_RATIO.
			float scaledDis = currentDis * scale;
			mCurrentTop = (int) (mInitTop + scaledDis);
			mCurrentBottom = (int) (mInitBottom + scaledDis);
			float currentDis2 = currentDis * SCROLL_RATIO;
			int headeTop = mCurrentBottom - mHeaderVisibleHeight;
			int currentTop2 = (int) (mContentRect.top + currentDis2);
			int currentBottom2 = (int) (mContentRect.bottom + currentDis2);
			if (mState == State.DOWN) {
				scrollView
						.getmContentView()
						.layout(mContentRect.left, currentTop2,
								mContentRect.right, currentBottom2);
			}
			Log.d("pull", "headeTop:" + (mInitTop - mHeaderVisibleHeight) + ",mCurrentTop:"
					+ mCurrentTop);
			mHeader.layout(mHeader.getLeft(), mCurrentTop,
					mHeader.getRight(), mCurrentBottom);

		}
	}

	public HeaderScaleController(Context context) {
		super(context);
		this.context=context ;
	}

	public HeaderScaleController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context ;
	}

	public HeaderScaleController(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context ;
	}

	private Context context;
	private boolean doTouchEvent(MotionEvent event) {
		boolean flag=false ;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			doActionMove(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:{
			if (isNeedAnimation()) {
				flag=true ;
				rollBackAnimation();
			}
			else 
				flag=false ;
			if (scrollView.getScrollY() == 0) {
				mState = State.NORMAL;
			}
			isMoving = false;
			// Clearing this lets the next gesture's events reach the child views again.
			mEnableTouch = false;
			break;
		}
		}
		return flag ;
	}

	private boolean isNeedAnimation() {
		return !mContentRect.isEmpty() && isMoving && mState == State.DOWN;
	}

	private void rollBackAnimation() {
		// The header is laid out back at rest at once; the animation starts it drawn at the
		// dragged offset and slides it to 0 over 800 ms.
		TranslateAnimation ty = new TranslateAnimation(0, 0,
				Math.abs(mInitTop - mCurrentTop), 0);
		ty.setDuration(800);
		mHeader.startAnimation(ty);
		mHeader.layout(mHeader.getLeft(), mInitTop, mHeader.getRight(),
				mInitBottom);
		ty = new TranslateAnimation(0, 0, scrollView.getmContentView().getTop(),
				mContentRect.top);
		ty.setDuration(500);
		scrollView.getmContentView().startAnimation(ty);
		scrollView.getmContentView().layout(mContentRect.left,
				mContentRect.top, mContentRect.right, mContentRect.bottom);
		mContentRect.setEmpty();
		
		// Example: a 420 px pull left mCurrentTop 105 px below mInitTop, past TURN_DISTANCE, so
		// onTurn fires; the layout reset above does not change mCurrentTop.
		if (mCurrentTop > mInitTop + TURN_DISTANCE && mOnTurnListener != null) {
			mOnTurnListener.onTurn();
		}
		
		
	}

	private HeaderScaleScrollView scrollView;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		boolean headerHandled = false;// 这里用于判断header内容区域是否处理事件
		mIsVerFling = mGestureDetector.onTouchEvent(event);
		if (!mIsVerFling) {
			// Header band: with a visible height of 300 and scrollY 100, touches with y up to 200
			// go to the header.
			if (scrollView.getScrollY() <= mHeaderVisibleHeight
					&& event.getY() <= mHeaderVisibleHeight
							- scrollView.getScrollY()) {
				headerHandled = mHeader.dispatchTouchEvent(event);//如果在headerView可见第范围内，且不为快速滑动，则把事件传递给headerView处理
			} else {
				// On ACTION_DOWN this flag still belongs to the previous gesture, because
				// onInterceptTouchEvent updates it only later, inside super.dispatchTouchEvent.
				if (mIsInHeaderViewEvent) {
					mHeader.dispatchTouchEvent(event);//起始点在headerView，但在headerView外的区域，确保headerView能收到一系列事件
				}
			}
		}
		if (scrollView.getmContentView() != null) {
			if (!mIsVerFling) {
				// ACTION_UP and ACTION_CANCEL always reach doTouchEvent, so the rollback and state
				// reset run even when the header consumed the event.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					doTouchEvent(event);
				} else {
					if (!headerHandled) {
						doTouchEvent(event);
					}
				}
			} else {
				doTouchEvent(event);
			}
		}
		// Short-circuits: if either of the first two holds, super.dispatchTouchEvent is skipped
		// and the scroll view gets nothing, as with every move of a gesture that began in the
		// header.
		return mEnableTouch || isEnableScrollViewTouch(event)
				|| super.dispatchTouchEvent(event);
	}

	public boolean isCannotDispatchTouchUpEvent() {
		return isNeedAnimation();
	}

	public boolean isEnableScrollViewTouch(MotionEvent event) {

		return event.getAction() == MotionEvent.ACTION_MOVE
				&& mIsInHeaderViewEvent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchDownY = event.getY();
			if (scrollView.getScrollY() == 0) {
				// Rest bounds are taken only at scroll 0, because elsewhere
				// onScrollViewScrollChanged has already shifted the header.
				mCurrentTop = mInitTop = mHeader.getTop();
				mCurrentBottom = mInitBottom = mHeader.getBottom();
			}
			if (scrollView.getScrollY() <= mHeaderVisibleHeight) {
				if (mTouchDownY <= mHeaderVisibleHeight
						- scrollView.getScrollY()) {//标记是否在Header中
					mIsInHeaderViewEvent = true;
				} else {
					mIsInHeaderViewEvent = false;
				}
			} else {
				mIsInHeaderViewEvent = false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	public void onScrollViewScrollChanged(int l, int t, int oldl, int oldt) {

		if (scrollView.getScrollY() == 0) {
			isTop = true;
		}

		// Parallax: the header rises by half the scroll, so scrollY 200 lifts it 100 px; past the
		// visible height it stays where it was last placed.
		if (scrollView.getScrollY() <= mHeaderVisibleHeight) {
			mHeader.layout(mHeader.getLeft(), mInitTop
					- (int) (scrollView.getScrollY() * 0.5f), mHeader.getRight(),
					(int) (mInitBottom - scrollView.getScrollY() * 0.5f));
		}

	}

	public void setHeader(View mHeader, HeaderScaleScrollView scrollView, View containerView,
			int mHeaderVisibleHeight) {
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
		this.mHeader = mHeader;
		this.mHeaderVisibleHeight = mHeaderVisibleHeight;
		this.scrollView = scrollView;
		this.scrollView.setController(this);
		this.containerView=containerView ;
		// containerView must carry LinearLayout.LayoutParams or this cast throws; the top margin
		// reserves the header's visible height above the container.
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) this.containerView.getLayoutParams() ;
		lp.topMargin=mHeaderVisibleHeight ;
	}

	public void setOnTurnListener(OnTurnListener mOnTurnListener) {
		this.mOnTurnListener = mOnTurnListener;
	}

	public interface OnTurnListener {
		public void onTurn();

	}
}
