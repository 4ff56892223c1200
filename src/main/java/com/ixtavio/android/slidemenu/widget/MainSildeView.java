/*
 * Stacks two FrameLayout panes, left and right, under a full-size SlideWorkSpace. It listens to
 * the workspace so that only the pane on the side being revealed is visible. The right pane is
 * offset by SlideWorkSpace.slideWidth. The screen position comes from the workspace's static
 * index, where 1 is the middle screen.
 */
package com.ixtavio.android.slidemenu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MainSildeView extends RelativeLayout implements
		SlideWorkSpace.ScreenChanagedListener {

	private SlideWorkSpace slide;
	private FrameLayout left;
	private FrameLayout right;

	public MainSildeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		left = new FrameLayout(context);
		right = new FrameLayout(context);
		slide = new SlideWorkSpace(context, null, 0);

		left.setBackgroundDrawable(null);
		right.setBackgroundDrawable(null);

		LayoutParams leftParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		LayoutParams rightRarams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		LayoutParams slideParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// Starts the right pane slideWidth pixels in from the left, which is 85 unless that static
		// value is changed.
		rightRarams.setMargins(SlideWorkSpace.slideWidth, 0, 0, 0);

		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);

		// Views added later draw on top, so adding the workspace last makes it cover both panes.
		addView(left, leftParams);
		addView(right, rightRarams);
		addView(slide, slideParams);
		slide.setScreenListener(this);
	}

	public int getScreen() {
		return SlideWorkSpace.getCurrentScreen();
	}

	final public void setLeftView(View view) {
		left.removeAllViews();
		left.addView(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	final public void setRightView(View view) {
		right.removeAllViews();
		right.addView(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	public void initMainView(View decorView) {
		slide.initMainView(decorView);
	}

	public void switchView(View decorView) {
		slide.switchView(decorView);
	}

	@Override
	public void switchScreen(SlideWorkSpace workSpace, int type) {
		// -1 reveals the left pane and 1 the right one; any other value leaves visibility
		// unchanged.
		if (type == -1) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.INVISIBLE);
		} else if (type == 1) {
			right.setVisibility(View.VISIBLE);
			left.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Goes through setCurrentScreen, which animates the scroll rather than jumping.
	 */
	public void toMidView() {
		slide.setCurrentScreen(1);
	}

	public void toLeftView() {
		// Only slides from the middle screen (1); on screen 0 or 2 the call does nothing.
		if (SlideWorkSpace.getCurrentScreen() == 1)
			slide.scrollLeft();
	}

	public void toRightView() {
		if (SlideWorkSpace.getCurrentScreen() == 1)
			slide.scrollRight();
	}
}
