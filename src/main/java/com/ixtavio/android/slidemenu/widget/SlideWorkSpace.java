/*
 * A horizontal scrolling container with two children. Child 0 is width minus slideWidth wide and
 * child 1, the main content, is a full width beside it, so scrolling leaves a slideWidth strip of
 * the other child in view. Touches are intercepted once a horizontal move passes the touch slop,
 * then dragged in onTouchEvent and settled by fling. fling starts a Scroller animation that
 * computeScroll steps through, and when it ends mNextScreen is committed to mCurrentScreen. The
 * current screen is static, so it is shared by every instance and read by other classes. A
 * ScreenChanagedListener gets -1 or 1 depending on which side of child 0's right edge the scroll
 * lies.
 */
package com.ixtavio.android.slidemenu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.ixtavio.android.util.AppUtil;
import com.ixtavio.android.util.LogUtil;

public class SlideWorkSpace extends ViewGroup {

	private static final int INVALID_SCREEN = -1;

	/**
	 * The velocity at which a fling gesture will cause us to snap to the next
	 * screen
	 */
	private static final int SNAP_VELOCITY = 1000;

	/**
	 * Static, so all instances and MainSildeView share one index; the touch code treats it as 0, 1
	 * or 2.
	 */
	private static int mCurrentScreen;
	/**
	 * The target of the running fling, or INVALID_SCREEN when none is pending; scrollLeft and
	 * scrollRight only act when it is INVALID_SCREEN.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	private boolean mFirstLayout = true;

	private ScreenChanagedListener listener;

	/**
	 * if the user slide finger if large than mTouchSlop, start slide the
	 * workspace screen
	 */
	private float mLastMotionX;
	private float mLastMotionY;

	private int mTouchSlop;
	private int mMaximumVelocity;

	/**
	 * Taken from the display width at construction, not the view's measured width; used for the
	 * first scroll and for the release-tap test.
	 */
	public int screenWidth;
	
	private boolean mIsBeingDragged = false;

	public interface ScreenChanagedListener {
		public void switchScreen(SlideWorkSpace workSpace, int type);
	}

	public SlideWorkSpace(Context context) {
		super(context);
		screenWidth = AppUtil.getScreenResolution(context).x;
		initWorkspace();
	}

	public SlideWorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = AppUtil.getScreenResolution(context).x;
		initWorkspace();
	}

	public SlideWorkSpace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		screenWidth = AppUtil.getScreenResolution(context).x;
		initWorkspace();
	}

	/**
	 * Two empty FrameLayouts are added so that the two-child checks in onMeasure and onLayout pass
	 * before initMainView replaces child 1.
	 */
	private void initWorkspace() {
		mScroller = new Scroller(getContext());
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setWillNotDraw(false);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		
		FrameLayout framelayout1 = new FrameLayout(getContext());
		FrameLayout framelayout2 = new FrameLayout(getContext());
		addView(framelayout1);
		addView(framelayout2);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (listener != null) {
				// A positive difference means child 0 is still partly in view and is reported as
				// -1; a negative one is reported as 1; exactly zero reports nothing.
				if (getChildAt(0).getRight() - mScroller.getCurrX() > 0){
					listener.switchScreen(this, -1);
				}else if (getChildAt(0).getRight() - mScroller.getCurrX() < 0){
					listener.switchScreen(this, 1);
				}
			}
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame, so computeScroll keeps being called until the Scroller
			// finishes.
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			// Runs once after the animation ends, clamped to the child range; for example, 5
			// becomes 1 with two children.
			mCurrentScreen = Math.max(0,
					Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
		}
	}

	/**
	 * While true, move events neither start a drag in onInterceptTouchEvent nor get handled in
	 * onTouchEvent.
	 */
	public static boolean isFiling = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		final int action = ev.getAction();
		// Once a drag has begun, every further move goes straight to onTouchEvent.
		if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
			return true;
		}
		// On screen 0 a touch left of width minus slideWidth, and on screen 2 a touch right of
		// slideWidth, returns false. mIsBeingDragged is still set true if an animation is running.
		if((ev.getX()<(getWidth()-slideWidth))&&(mCurrentScreen==0)){
			mIsBeingDragged = mScroller.isFinished()? false : true;
		}else if((ev.getX()>(slideWidth))&&(mCurrentScreen==2)){
			mIsBeingDragged = mScroller.isFinished()? false : true;
		}else{
			final float x = ev.getX();
			final float y = ev.getY();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionX = x;
					mLastMotionY = y;
					// A down event during an animation counts as a drag, so the user can catch the
					// moving view.
					mIsBeingDragged = mScroller.isFinished()? false : true;
					break;
				case MotionEvent.ACTION_MOVE:
					if(!isFiling){
						final int xDiff = (int) Math.abs(x - mLastMotionX);
						final int yDiff = (int) Math.abs(y - mLastMotionY);
						// A drag starts only when horizontal travel beats both the slop and the
						// vertical travel; for example, dx 20 and dy 5 with a slop of 16
						// qualifies.
						if(xDiff>mTouchSlop && xDiff > yDiff){
							mIsBeingDragged = true;
							if (getParent() != null) {
								// Stops ancestors from intercepting the rest of this gesture.
								getParent().requestDisallowInterceptTouchEvent(true);
							}
							break;
						}
						
					}else{
						return flag;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Releasing over the strip of child 1 still showing on screen 0 jumps to
					// screen 1 and consumes the event.
					if((x>(screenWidth-slideWidth))&&(mCurrentScreen==0)){
						LogUtil.v("dddd", x+"--------"+mCurrentScreen);
						setCurrentScreen(1);
						return true;
					}
					mIsBeingDragged = false;
					break;
			}
			flag = mIsBeingDragged;
		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Refuses down events flagged as touching a screen edge, and refuses every event while
		// isFiling is set.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
			return false;
		}
		if(isFiling){
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction();
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaX means the finger moved left, so the content scrolls toward higher
			// screens.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			if (mIsBeingDragged) {
				if (deltaX < 0) {
					if (getScrollX() > 0) {
						if (listener != null && mCurrentScreen == 1
								&& getChildAt(0).getRight() - getScrollX() > 0)
							listener.switchScreen(this, -1);
						// The clamp keeps scrollX at 0 or above; for example, scrollX 30 with
						// deltaX -50 scrolls by only -30.
						scrollBy(Math.max(-getScrollX(), deltaX), 0);
					}
				} else if (deltaX > 0) {
					// The room left before the last child's right edge meets this view's right
					// edge; each step is capped to it.
					final int availableToScroll = getChildAt(getChildCount() - 1)
							.getRight() - getScrollX() - getWidth();
					if (availableToScroll > 0) {
						if (listener != null && mCurrentScreen == 1
								&& getChildAt(0).getRight() - getScrollX() < 0)
							listener.switchScreen(this, 1);
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Computes velocity in pixels per second, capped at the system maximum fling
				// speed.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

				int velocityX = (int) velocityTracker.getXVelocity();
				// A swipe right faster than 1000 px/s goes to the previous screen and a fast swipe
				// left to the next one, up to 2; slower releases snap to the nearest screen.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					fling(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY
						&& mCurrentScreen < 2) {
					fling(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}
			break;
		}
		// On the middle screen every event is consumed; on other screens the default ViewGroup
		// handling decides.
		if(mCurrentScreen == 1)
			return true;
		else
			return super.onTouchEvent(ev);
	}

	private void snapToDestination() {
		final int screenWidth = getWidth() - slideWidth;
		// Rounds to the nearest screen. For example, with width 480 the spacing is 395, and scrollX
		// 300 gives (300 + 197) / 395 = 1.
		final int whichScreen = (getScrollX() + (screenWidth / 2))
				/ screenWidth;
		fling(whichScreen);
	}

	public void fling(int whichScreen) {
		// Does nothing while an animation is still running, so a second fling cannot interrupt the
		// first.
		if (mScroller.isFinished()) {
			final int newX = Math.max(0,
					Math.min(whichScreen, getChildCount() - 1));
			final boolean changingScreens = newX != mCurrentScreen;
			mNextScreen = newX;
			final View focusedChild = getFocusedChild();
			// Focus is cleared only from the child being left, and only when the screen actually
			// changes.
			if (focusedChild != null && changingScreens
					&& focusedChild == getChildAt(mCurrentScreen)) {
				focusedChild.clearFocus();
			}
			// Screen n sits at scrollX n times (width minus slideWidth). The duration is twice the
			// distance in milliseconds, so a 395-pixel move lasts 790 ms.
			final int newX1 = newX*(getWidth()-slideWidth);
			final int newDelta = newX1 - getScrollX();
			mScroller.startScroll(getScrollX(), 0, newDelta, 0,
					Math.abs(newDelta) * 2);
			invalidate();
		}
	}

	/**
	 * The width of the strip left showing; MainSildeView also reads it for the right pane's
	 * margin.
	 */
	public static int slideWidth = 85;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() != 2) {
			throw new IllegalStateException(
					"the SlideWorkSpace must contains three child views");
		}
		final int measuredWidth = getMeasuredWidth();
		final View right = getChildAt(0);
		final View mid = getChildAt(1);
		// Child 0 spans 0 to width minus slideWidth, and child 1, a full width wide, starts where
		// child 0 ends; width 480 gives 0–395 and 395–875.
		right.layout(0, 0, measuredWidth-slideWidth, getMeasuredHeight());
		mid.layout(measuredWidth - slideWidth, 0, 2*measuredWidth-slideWidth, getMeasuredHeight());
	
		// This always-true listener consumes every touch delivered to child 1 before that child's
		// own onTouchEvent runs.
		getChildAt(1).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() != 2) {
			throw new IllegalStateException(
					"the SlideWorkSpace must contains three child views");
		}
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final View leftChild = getChildAt(0);
		final View rightChild = getChildAt(1);
		final int halfScreenSize = width - slideWidth;
		// Child 0 is measured slideWidth narrower than the given width, and child 1 at the full
		// width.
		leftChild.measure(MeasureSpec.makeMeasureSpec(halfScreenSize, widthMode),
				heightMeasureSpec);
		rightChild.measure(widthMeasureSpec, heightMeasureSpec);
		if (mFirstLayout) {
			// On the first measure, scrolls to screenWidth minus the literal 85, which is child
			// 1's left edge when the view spans the display and slideWidth is 85.
			scrollTo(screenWidth-85, 0);
			mFirstLayout = false;
		}
	}

	public final void setScreenListener(ScreenChanagedListener listener) {
		this.listener = listener;
	}

	public void scrollLeft() {
		if (mNextScreen == INVALID_SCREEN && mCurrentScreen > 0
				&& mScroller.isFinished()) {
				// The listener is told the direction right after the fling starts, without waiting
				// for the animation to finish.
				fling(mCurrentScreen - 1);
			if (listener != null)
				listener.switchScreen(this, -1);
		}
	}

	public void scrollRight() {
		if (mNextScreen == INVALID_SCREEN
				&& mCurrentScreen < getChildCount() - 1
				&& mScroller.isFinished()) {
			fling(mCurrentScreen + 1);
			if (listener != null)
				listener.switchScreen(this, 1);
		}
	}

	final public void initMainView(View view) {
		// Swaps child 1 without scrolling; switchView does the same and then flings to screen 1.
		removeViewAt(1);
		addView(view, 1);
	}

	final public void switchView(View view) {
		removeViewAt(1);
		addView(view, 1);
		fling(1);
	}

	public void setCurrentScreen(int page) {
		// Pages outside 0 to 2 are ignored. The index is set before fling runs, so fling sees no
		// change of screen and leaves focus alone.
		if (page > -1 && page < 3) {
			mCurrentScreen = page;
			fling(mCurrentScreen);
		}
	}
	
	public static void setCurrentScreen1(int page) {
		// Sets the shared index without scrolling, so the index and the position shown can differ
		// until the next fling.
		mCurrentScreen = page;
	}

	public static int getCurrentScreen() {
		return mCurrentScreen;
	}
}
