package com.ixtavio.android.view.viewpagerindicator;

/**
 * Supplies a drawable resource id for each adapter page, alongside the page count.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    public int getIconResId(int index);

    public int getCount();
}
