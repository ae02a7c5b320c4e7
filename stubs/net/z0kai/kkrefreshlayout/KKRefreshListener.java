/*
 * Stand-in for the listener of the pull-to-refresh layout library (net.z0kai.kkrefreshlayout),
 * which no registry serves: told when a refresh or a load of more starts.
 */
package net.z0kai.kkrefreshlayout;

public interface KKRefreshListener {

    void onRefresh();

    void onLoadMore();
}
