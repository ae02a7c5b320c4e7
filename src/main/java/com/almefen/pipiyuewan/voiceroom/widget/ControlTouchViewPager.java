/*
 * Wraps ViewPager with a switch that turns off its touch handling. It also catches exceptions
 * thrown by the base touch methods and reports them as unhandled.
 */
package com.almefen.pipiyuewan.voiceroom.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlTouchViewPager extends ViewPager {
    private static final String TAG = "ControlTouchViewPager";

    private boolean isCanScroll = true;

    public ControlTouchViewPager(Context context) {
        super(context);
    }

    public ControlTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // With scrolling off, both this method and onInterceptTouchEvent return false. The
            // pager then neither swipes nor takes touches away from its children.
            if (!isCanScroll) {
                return false;
            }
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!isCanScroll) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
}
