package com.torlatec.producer.viewpage;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager; it is itself a page change listener of that pager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    /**
     * <p>Sets the listener for page change events of the ViewPager.</p>
     *
     * @param listener listener for events in the ViewPager.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setCurrentItem(int item);
}
