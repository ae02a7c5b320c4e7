/*
 * CoordinatorLayout behaviour that pins a RelativeLayout to the bottom edge of an AppBarLayout and
 * fades two avatar images inside it as the bar scrolls up. layoutDependsOn caches the toolbar
 * height; onDependentViewChanged then moves the child and derives the fade from how far the bar
 * has moved.
 */
package com.almefen.pipiyuewan.component;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.luck.picture.lib.R;

public class AvatarImageBehavior extends CoordinatorLayout.Behavior<RelativeLayout> {
    private int toolbarHeight;
    private float startPosition;

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RelativeLayout child, View dependency) {
        // Looked up once; if the toolbar still measures 0 here, the lookup repeats on later calls.
        if (toolbarHeight == 0) {
            View toolbar = parent.findViewById(R.id.toolbar);
            toolbarHeight = toolbar.getHeight();
        }
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RelativeLayout child, View dependency) {
        //当前的Y位置-父布局滑动了多少，就等于子View现在所在的位置需要设定的新的Y坐标
        child.setY(dependency.getY() + dependency.getHeight() - child.getHeight());
        // Scroll distance over which alpha drops from 1 to 0: the bar height minus the toolbar,
        // the status bar and a third of the child.
        int maxScorll = dependency.getHeight() - toolbarHeight - getStatusBarHeight() - child.getHeight()/3;

        // dependency.getY() is 0 when the bar is expanded and negative as it scrolls up; with a
        // 600 bar, 100 toolbar, 50 status bar and 150 child, maxScorll is 400, so getY of -200
        // gives alpha 0.5, which becomes 127.
        float alpha = 1.0F - (0 - dependency.getY()) / maxScorll;
        // Clamped at 0 so setAlpha never gets a negative value once the bar scrolls past
        // maxScorll.
        alpha=(alpha<=0?0:alpha);
        ImageView mineAvatar = (ImageView) child.findViewById(com.almefen.pipiyuewan.R.id.mine_avatar);
        mineAvatar.getBackground().setAlpha((int)(alpha*255));
        mineAvatar.getDrawable().setAlpha((int)(alpha*255));
        ((ImageView)child.findViewById(com.almefen.pipiyuewan.R.id.avatar_set)).getDrawable().setAlpha((int)(alpha*255));

        return true;
    }

    private final Context mContext;

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 if the
        // resource is absent.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

}
