/*
 * This is the view side that list presenters call: they toggle the spinner, show empty or no-more
 * states, pass page data, and reach the Fragment through asFragment.
 */
package com.almefen.pipiyuewan.fragment.message;

import android.support.v4.app.Fragment;

import com.almefen.pipiyuewan.bean.FollowDataBean;
import com.almefen.pipiyuewan.fragment.IViewpagerVisibleFragment;

public interface IMessageView extends IViewpagerVisibleFragment {

	void setRefreshing(boolean isRefresh);

	void showEmptyView();

	String getTitle();

	void update(FollowDataBean dataBean);

	Fragment asFragment();

	void showNoMoreView();
}
