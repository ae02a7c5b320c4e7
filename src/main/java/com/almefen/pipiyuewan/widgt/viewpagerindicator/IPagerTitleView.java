package com.almefen.pipiyuewan.widgt.viewpagerindicator;

/**
 * A title of the CommonNavigator's tab strip; the navigator tells it when its page becomes the
 * selected one and when it stops being it. Implementations are Views.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
