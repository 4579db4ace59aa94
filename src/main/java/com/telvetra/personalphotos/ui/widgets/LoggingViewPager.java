/*
 * ViewPager that logs its paging touch slop when inflated from XML, and logs the coordinates and
 * base-class result of each intercepted or handled touch event, without changing behaviour.
 */
package com.telvetra.personalphotos.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.telvetra.personalphotos.common.logger.Logger;

public class LoggingViewPager extends ViewPager {

    public LoggingViewPager(Context context) {
        // Unlike the XML constructor, this one logs no configuration.
        super(context);
    }

    public LoggingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paging touch slop is the drag distance in pixels before the pager treats a move as a
        // page swipe.
        Logger.d("SpecialLogConfig", "PagerConfig: { pageSlop: " + ViewConfiguration.get(getContext()).getScaledPagingTouchSlop() + " }");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The base result is captured before logging and returned unchanged.
        boolean returnVal = super.onInterceptTouchEvent(event);
        Logger.d("SpecialLogFlow", "ViewPager: onInterceptTouchEvent { x: " + event.getX() + " y : " + event.getY() + " }" + "  returning: " + returnVal);
        return returnVal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnVal = super.onTouchEvent(event);
        Logger.d("SpecialLogFlow", "ViewPager: onTouchEvent { x: " + event.getX() + " y : " + event.getY() + " }" + "  returning: " + returnVal);
        return returnVal;
    }

}
