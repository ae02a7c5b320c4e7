/*
 * The home screen after login: one page at a time above a bottom bar of four tabs built with
 * TabFactory (0 home/rooms, 1 community, 2 messages, 3 me). It opens the tab named by the "page"
 * extra (also when started again while it runs), switches tabs on a tap or on a
 * Event.TabSelectEvent (banner actions), telling the pages when they are shown or hidden, and
 * passes the event's sub-tab on. It registers itself as ActivityUtil.homeActivity so logout can
 * close it, asks the young-mode status once, tells the user when a kick from a room brought them
 * here ("kickOffRoom"), and opens the room creation page when started with "appointCreate".
 * While a room is still joined (its screen closed without leaving), a CurrentRoomFloatingView
 * leads back into it.
 */
package com.almefen.pipiyuewan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.component.CurrentRoomFloatingView;
import com.almefen.pipiyuewan.component.TabFactory;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomInfo;
import com.almefen.pipiyuewan.core.room.YoungModeCore;
import com.almefen.pipiyuewan.event.Event;
import com.almefen.pipiyuewan.fragment.CommunityFragment;
import com.almefen.pipiyuewan.fragment.IViewpagerVisibleFragment;
import com.almefen.pipiyuewan.fragment.MeFragment;
import com.almefen.pipiyuewan.fragment.RoomFragment;
import com.almefen.pipiyuewan.fragment.message.MessageFragment;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.CommonToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends UmengBaseActivity {
    public static final int TAB_ROOM = 0;
    public static final int TAB_COMMUNITY = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_ME = 3;

    private static final int[] TAB_TITLES = {R.string.home_tab_room, R.string.home_tab_community,
            R.string.home_tab_message, R.string.home_tab_me};

    private final View[] tabViews = new View[TAB_TITLES.length];
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ActivityUtil.homeActivity = this;

        LinearLayout tabBar = findViewById(R.id.home_tab_bar);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            final int index = i;
            View tab = TabFactory.newInstance(this, tabBar, R.drawable.home_tab_icon, getString(TAB_TITLES[i]),
                    v -> selectTab(index));
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews[i] = tab;
        }

        handleExtras(getIntent());
        YoungModeCore.INSTANCE.queryYoungModelStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        CurrentRoomFloatingView floating = findViewById(R.id.current_room_floating_view);
        floating.setVisibility(VoiceRoomCore.INSTANCE.isJoinRoom() ? View.VISIBLE : View.GONE);
        VoiceRoomInfo room = VoiceRoomCore.INSTANCE.getCacheRoomInfo();
        if (room != null) {
            floating.updateRoomLogo(room.cover);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    private void handleExtras(Intent intent) {
        selectTab(intent.getIntExtra(ActivityUtil.BUNDLE_KEY_PAGE, TAB_ROOM));
        if (intent.getBooleanExtra("kickOffRoom", false)) {
            CommonToast.show("你已被請出房間");
        }
        if (!TextUtils.isEmpty(intent.getStringExtra(ActivityUtil.BUNDLE_KEY_JUMP_APPOINTMENT))) {
            ActivityUtil.gotoCreateRoomPage(this);
        }
    }

    /** The page of tab index. */
    private Fragment newTabFragment(int index) {
        switch (index) {
            case TAB_ROOM:
                return RoomFragment.newInstance();
            case TAB_COMMUNITY:
                return CommunityFragment.newInstance();
            case TAB_MESSAGE:
                return MessageFragment.newInstance();
            default:
                return MeFragment.newInstance();
        }
    }

    /** Shows tab index (out-of-range values open the first tab) and returns its page. */
    private IViewpagerVisibleFragment selectTab(int index) {
        if (index < 0 || index >= TAB_TITLES.length) {
            index = TAB_ROOM;
        }
        FragmentManager fm = getSupportFragmentManager();
        IViewpagerVisibleFragment target = (IViewpagerVisibleFragment) fm.findFragmentByTag(tabTag(index));
        if (index == currentTab) {
            return target;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        IViewpagerVisibleFragment previous = currentTab < 0 ? null
                : (IViewpagerVisibleFragment) fm.findFragmentByTag(tabTag(currentTab));
        if (previous != null) {
            transaction.hide(previous.asFragment());
            previous.onInvisible();
        }
        if (target == null) {
            Fragment page = newTabFragment(index);
            transaction.add(R.id.home_fragment_container, page, tabTag(index));
            target = (IViewpagerVisibleFragment) page;
        } else {
            transaction.show(target.asFragment());
        }
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        currentTab = index;
        target.onVisible();
        return target;
    }

    private static String tabTag(int index) {
        return "home_tab_" + index;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSelectEvent(Event.TabSelectEvent event) {
        selectTab(event.tabIndex).selectTab(event.subTabIndex);
    }

    @Override
    protected void onDestroy() {
        if (ActivityUtil.homeActivity == this) {
            ActivityUtil.homeActivity = null;
        }
        super.onDestroy();
    }
}
