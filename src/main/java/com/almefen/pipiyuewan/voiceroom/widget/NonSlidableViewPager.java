/*
 * Adds to ControlTouchViewPager a flag, on by default, that makes the pager report it cannot
 * scroll horizontally in either direction.
 */
package com.almefen.pipiyuewan.voiceroom.widget;

import android.content.Context;
import android.util.AttributeSet;

public class NonSlidableViewPager extends ControlTouchViewPager {

    private boolean isNoSlidable = true;

    public NonSlidableViewPager(Context context) {
        super(context);
    }

    public NonSlidableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // The direction argument is ignored, so both directions get the same answer.
        if (isNoSlidable) {
            return false;
        }
        return true;
    }

    public void setNoSlidable(boolean noSlidable) {
        isNoSlidable = noSlidable;
    }
}
