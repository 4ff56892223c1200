/*
 * Declares what a pager indicator must do: follow page changes, bind to a ViewPager at an optional
 * starting page, pass events on, and refresh when its data changes.
 */
package com.ixtavio.android.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();

}
