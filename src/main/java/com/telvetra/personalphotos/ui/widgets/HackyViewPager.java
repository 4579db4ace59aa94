/*
 * ViewPager that catches IllegalArgumentException thrown by the base intercept logic, prints the
 * stack trace and reports that it did not intercept, so the touch event goes on to the child view
 * instead of crashing the app.
 */
package com.telvetra.personalphotos.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false when the exception is caught, which leaves the event with the child view.
        boolean isIntercept = false;
        try {

            isIntercept = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return isIntercept;
    }
}
