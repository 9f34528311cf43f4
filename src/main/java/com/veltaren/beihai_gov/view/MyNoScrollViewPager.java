/*
 * A ViewPager with touch paging turned off: it neither intercepts nor consumes touches, so swipes
 * go to the children or to the parent, and pages change only through setCurrentItem.
 */
package com.veltaren.beihai_gov.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能手动滑动的ViewPager(只能通过setCurrentItem切换页面)
 */
public class MyNoScrollViewPager extends ViewPager {

    public MyNoScrollViewPager(Context context) {
        super(context);
    }

    public MyNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming the event stops the pager from dragging pages.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves every touch to the child views of the current page.
        return false;
    }
}
