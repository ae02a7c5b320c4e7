package com.almefen.pipiyuewan.widgt.viewpagerindicator;

import android.graphics.RectF;

import java.util.List;

/**
 * The mark drawn behind the CommonNavigator's titles. It gets the content bounds of every title
 * (in the strip's coordinates) after each layout and follows the pager's events to move between
 * them. Implementations are Views.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<RectF> titleContentRects);
}
