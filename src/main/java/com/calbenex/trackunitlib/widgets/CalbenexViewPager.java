/*
 * Gates ViewPager's touch handling on one flag. When paging is off, both touch methods return
 * false without calling the superclass, so the pager neither takes over nor handles a gesture.
 */
package com.calbenex.trackunitlib.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping can be turned off; setCurrentItem still moves it.
 */
public class CalbenexViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CalbenexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the superclass never sees touches while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
