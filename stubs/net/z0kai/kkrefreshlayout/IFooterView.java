/*
 * Stand-in for the footer contract of the pull-to-refresh layout library
 * (net.z0kai.kkrefreshlayout), which no registry serves: the view shown below the content while
 * it is pulled up. Sizes are in pixels.
 */
package net.z0kai.kkrefreshlayout;

import android.view.View;

public interface IFooterView {

    View getView();

    /** Farthest the content can be pulled up. */
    int getMaxSize();

    /** Pull distance past which releasing starts loading more. */
    int getMinLoadMoreSize();

    /** Height held open while loading more. */
    int getLoadingSize();

    /** The distance the content is pulled up now. */
    void onScroll(float dy);

    void showLoading();

    /** Shown when load more is off: there is nothing more to load. */
    void showNoMore();

    /** Load more starts by itself once the content is scrolled this close to its end; below 0 never. */
    int autoLoadOnEndSize();
}
