/*
 * Passes touches to the paging logic only when scrollable is true. With the default false, it
 * neither steals swipes from its pages nor pages itself, and pages change only through
 * setCurrentItem.
 */
package com.meltatec.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the home tabs. Swiping between pages is off unless setScrollable(true) (the pages
 * are H5 pages that scroll sideways themselves; the bottom navigation switches tabs), and
 * setCurrentItem jumps without the sliding animation.
 */
public class CustomScrollViewPager extends ViewPager {
    private boolean scrollable = false;

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets every touch reach the child page. The super call, which starts drag
        // tracking, is skipped while not scrollable.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming the event keeps the pager still even if a touch lands on it directly.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Only the one-argument form is redirected; setCurrentItem(item, true) still slides.
        super.setCurrentItem(item, false);
    }
}
