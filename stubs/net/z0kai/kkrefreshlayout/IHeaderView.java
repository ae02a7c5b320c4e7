/*
 * Stand-in for the header contract of the pull-to-refresh layout library
 * (net.z0kai.kkrefreshlayout), which no registry serves: the view shown above the content while
 * it is pulled down. Sizes are in pixels.
 */
package net.z0kai.kkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /** Pull distance past which releasing starts a refresh. */
    int getMinRefreshSize();

    /** Height held open while refreshing. */
    int getRefreshingSize();

    /** The distance the content is pulled down now. */
    void onScroll(float dy);

    void startRefresh();

    void stopRefresh();
}
