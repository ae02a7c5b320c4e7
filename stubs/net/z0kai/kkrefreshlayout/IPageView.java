/*
 * Stand-in for the page-view contract of the pull-to-refresh layout library
 * (net.z0kai.kkrefreshlayout), which no registry serves: an optional view laid over the content
 * (an empty or error page), shown while it is VISIBLE.
 */
package net.z0kai.kkrefreshlayout;

import android.view.View;

public interface IPageView {

    View getView();
}
