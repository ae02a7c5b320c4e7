/*
 * Base fragment of the home tabs and the room's parts. It stays registered with EventBus from
 * onCreate to onDestroy, so subclasses only declare their @Subscribe methods, and it takes the
 * calls of the screen or pager that holds it: onVisible/onInvisible when it is shown or hidden,
 * selectTab to open one of its sub-tabs, asFragment for the pager adapter. The defaults do
 * nothing; subclasses override what they need and call super.
 */
package com.almefen.pipiyuewan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.almefen.pipiyuewan.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UmengBaseFragment extends Fragment implements IViewpagerVisibleFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus refuses to register a class without @Subscribe methods; this one gives every
     * subclass one, as UmengBaseActivity does for the activities.
     */
    @Subscribe
    public void noEvent(Event forceEvent) {

    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public void selectTab(int subTabPosition) {

    }
}
