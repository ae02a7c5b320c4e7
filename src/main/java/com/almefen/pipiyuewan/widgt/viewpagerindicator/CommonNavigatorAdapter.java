package com.almefen.pipiyuewan.widgt.viewpagerindicator;

import android.content.Context;

/**
 * Supplies a CommonNavigator with its number of tabs, a title view for each tab and the indicator
 * drawn behind them.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
