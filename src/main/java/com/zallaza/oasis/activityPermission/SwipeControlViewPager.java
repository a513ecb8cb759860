/*
 * Drops touch input while pagingEnabled is false, so the user cannot drag from page to page, but
 * code can still move the pager; a change by setPagingEnabled applies from the next touch event.
 */
package com.zallaza.oasis.activityPermission;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still changes the page.
 */
public class SwipeControlViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SwipeControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, the event goes unconsumed without ViewPager seeing it, so no drag is
        // tracked.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here also keeps the pager from taking touches away from its child views
        // while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
