/*
 * RecyclerView that changes no behaviour but logs its touch slop when constructed and, for each
 * intercepted or handled touch event, the event coordinates and the result from the base class.
 * Configuration goes to the "SpecialLogConfig" tag and event flow to "SpecialLogFlow".
 */
package com.telvetra.personalphotos.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.telvetra.personalphotos.common.logger.Logger;

public class LoggingRecyclerView extends RecyclerView {
    public LoggingRecyclerView(Context context) {
        super(context);
        // The scaled touch slop is the distance in pixels a touch must move before it counts as a
        // scroll.
        Logger.d("SpecialLogConfig", "RecyclerViewConfig: { scrollSlop: " + ViewConfiguration.get(getContext()).getScaledTouchSlop() + " }");
    }

    public LoggingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.d("SpecialLogConfig", "RecyclerViewConfig: { scrollSlop: " + ViewConfiguration.get(getContext()).getScaledTouchSlop() + " }");
    }

    public LoggingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Logger.d("SpecialLogConfig", "RecyclerViewConfig: { scrollSlop: " + ViewConfiguration.get(getContext()).getScaledTouchSlop() + " }");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The base class is called first so the logged value is exactly the value returned.
        boolean returnVal = super.onInterceptTouchEvent(event);
        Logger.d("SpecialLogFlow", "RecyclerView: onInterceptTouchEvent { x: " + event.getX() + " y : " + event.getY() + " }" + "  returning: " + returnVal);
        return returnVal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logged after the base class handles the event, so the log order follows the real
        // processing order.
        boolean returnVal = super.onTouchEvent(event);
        Logger.d("SpecialLogFlow", "RecyclerView: onTouchEvent { x: " + event.getX() + " y : " + event.getY() + " }" + "  returning: " + returnVal);
        return returnVal;
    }
}
