package com.ixtavio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker of the category dialog (ColorPickerDialog, layout dialog_category), written from
 * that caller: a strip with the default colour on the left and the current colour on the right,
 * above a grid of swatches. Tapping a swatch makes it the current colour; tapping the left half of
 * the strip goes back to the default colour. Colours are opaque ARGB ints.
 */
public class ColorPickerView extends View {

	private static final int COLUMNS = 6;
	private static final int[] COLORS = {
			0xFF000000, 0xFF757575, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
			0xFF00ACC1, 0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA, 0xFFD81B60, 0xFF6D4C41 };

	private int mCurrentColor = Color.BLACK;
	private int mDefaultColor = Color.BLACK;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mStripHeight;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStripHeight = (int) (36 * getResources().getDisplayMetrics().density);
	}

	public int getCurrentColor() {
		return mCurrentColor;
	}

	public void setCurrentColor(int color) {
		mCurrentColor = color;
		invalidate();
	}

	public void setDefaultColor(int color) {
		mDefaultColor = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int rows = (COLORS.length + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, mStripHeight + rows * (width / COLUMNS));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int cell = width / COLUMNS;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mDefaultColor);
		canvas.drawRect(0, 0, width / 2, mStripHeight, mPaint);
		mPaint.setColor(mCurrentColor);
		canvas.drawRect(width / 2, 0, width, mStripHeight, mPaint);
		int pad = cell / 8;
		for (int i = 0; i < COLORS.length; i++) {
			int left = (i % COLUMNS) * cell;
			int top = mStripHeight + (i / COLUMNS) * cell;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(COLORS[i]);
			canvas.drawRect(left + pad, top + pad, left + cell - pad, top + cell - pad, mPaint);
			if (COLORS[i] == mCurrentColor) {
				// the chosen swatch gets a grey frame
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(pad / 2f);
				mPaint.setColor(Color.GRAY);
				canvas.drawRect(left + pad / 4f, top + pad / 4f, left + cell - pad / 4f, top + cell - pad / 4f, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		int cell = getWidth() / COLUMNS;
		if (y < mStripHeight) {
			if (x < getWidth() / 2) {
				setCurrentColor(mDefaultColor);
			}
		} else if (cell > 0 && x < cell * COLUMNS) {
			int i = ((y - mStripHeight) / cell) * COLUMNS + x / cell;
			if (i < COLORS.length) {
				setCurrentColor(COLORS[i]);
			}
		}
		return true;
	}
}
