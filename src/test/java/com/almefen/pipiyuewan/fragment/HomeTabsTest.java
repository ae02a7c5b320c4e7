/*
 * Exercises HomeActivity's room tab, community tab and create-room button, plus the search and
 * ranking activities they open, against the backend that TestBackend starts once for the class.
 * Each test writes users, rooms, gifts or articles straight into the shared Store and builds
 * HomeActivity with Robolectric. It then polls with TestBackend.await until the lists, which load
 * asynchronously, reach the expected state, and asserts on adapters, views and started intents.
 * setUp logs in a user named 我 before every test, and tearDown clears the login and app statics
 * afterwards. Small helpers find nested fragments by tag or type and read item counts from
 * adapters.
 */
package com.almefen.pipiyuewan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.almefen.pipiyuewan.testutil.Screens.laidOut;
import static com.almefen.pipiyuewan.testutil.Screens.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.activity.RankTopInfoActivity;
import com.almefen.pipiyuewan.activity.SearchActivity;
import com.almefen.pipiyuewan.adapter.AbstractListAdapter;
import com.almefen.pipiyuewan.apache.DigestUtils;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.BackendServer;
import com.almefen.pipiyuewan.backend.RoomStore;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.bean.room.CommunityItemBean1;
import com.almefen.pipiyuewan.bean.room.RoomBean;
import com.almefen.pipiyuewan.fragment.message.RankListFragment;
import com.almefen.pipiyuewan.fragment.room.EntertainmentFragment;
import com.almefen.pipiyuewan.testutil.Screens;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.voiceroom.CreateVoiceRoomActivity;
import com.almefen.pipiyuewan.voiceroom.NewVoiceRoomActivity;
import com.almefen.pipiyuewan.widgt.refreshlayout.VHRefreshLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tabs as HomeActivity shows them, against the backend stand-in: the room tab (server
 * tabs, banners, a page of rooms, the next page on pulling up, entering rooms), search, the
 * ranking page, the community tab and the create-room button.
 */
@RunWith(AppTestRunner.class)
public class HomeTabsTest {
    /**
     * The running backend's Store, fetched in setUp; tests seed records into it and read them back
     * after the app has acted.
     */
    private Store store;
    /**
     * The user logged in for the current test; owning-a-room and search tests key off its uid.
     */
    private Store.UserRecord me;
    /**
     * Set only by startHome, and read by roomTab and the tests, so startHome must run before any
     * of them.
     */
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start(); // VactorApplication reads its address as it starts
    }

    @Before
    public void setUp() {
        BackendServer backend = TestBackend.get();
        store = backend.store();
        me = Screens.user(store, "我");
        Screens.login(store, me);
    }

    @After
    public void tearDown() throws Exception {
        // The backend stays up for the whole class, so clearing the logged-in user and the app
        // statics here keeps one test's state from reaching the next.
        UserInfoManager.getInstance().setUser(null);
        TestBackend.resetAppStatics();
    }

    private RoomStore.Room room(long owUid, String title) {
        // Rooms left by earlier tests stay in the same store, so the nanoTime suffix keeps every
        // title distinct.
        return store.rooms.create(owUid, title + System.nanoTime(), "", 1);
    }

    private HomeActivity startHome() {
        // setup() takes the activity through create, start and resume, so the tab fragments exist
        // on return; their data still arrives later.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home;
    }

    /**
     * Scans the parent's child fragments in order and returns the first instance of type, or null
     * when there is none.
     */
    private Fragment child(Fragment parent, Class<? extends Fragment> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private RoomFragment roomTab() {
        // Home tabs are found by the tag "home_tab_" plus their index: 0 is the room tab here, 1
        // the community tab and 3 the me tab in the other tests.
        return (RoomFragment) home.getSupportFragmentManager().findFragmentByTag("home_tab_0");
    }

    /** The rooms list of the entertainment page whose category (sub tab) is the first, 1. */
    private RecyclerView firstCategoryRooms() {
        Fragment entertainment = child(roomTab(), EntertainmentFragment.class);
        // The entertainment fragment's first child is taken as the page of the first category.
        Fragment page = entertainment.getChildFragmentManager().getFragments().get(0);
        return laidOut(page.getView(), R.id.room_list);
    }

    /** How many rooms the first category shows; 0 while its page isn't made yet. */
    private int shownRooms() {
        Fragment entertainment = child(roomTab(), EntertainmentFragment.class);
        // Each step can still be missing right after startup, so this returns 0 instead of
        // throwing; that lets TestBackend.await poll it from the moment the activity starts.
        List<Fragment> pages = entertainment == null ? null : entertainment.getChildFragmentManager().getFragments();
        return pages == null || pages.isEmpty() || pages.get(0).getView() == null ? 0 : count(firstCategoryRooms());
    }

    private int count(RecyclerView list) {
        // A list with no adapter yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void roomTabShowsServerTabsBannersAndAPageOfRoomsAndPullingUpLoadsTheNext() {
        Store.UserRecord owner = Screens.user(store, "房主");
        RoomStore.Room newest = null;
        // Twelve rooms are more than the first page of 10 asserted below, so a second page exists;
        // newest ends up as the last room created.
        for (int i = 0; i < 12; i++) {
            newest = room(owner.uid, "房間");
        }
        startHome();
        // The first page arrives asynchronously, so the test waits until at least one room is
        // listed.
        TestBackend.await(() -> shownRooms() > 0);

        ViewGroup tabs = roomTab().bar.findViewById(R.id.room_bar_tabs);
        assertEquals("娛樂", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("熱門", ((TextView) tabs.getChildAt(1)).getText().toString());
        EntertainmentFragment entertainment = (EntertainmentFragment) child(roomTab(), EntertainmentFragment.class);
        assertEquals(View.VISIBLE, entertainment.mBannerView.getVisibility());
        RecyclerView rooms = firstCategoryRooms();
        assertEquals(10, count(rooms));
        List<RoomBean> shown = ((AbstractListAdapter<RoomBean>) rooms.getAdapter()).getDatas();
        // The list is ordered newest first, so the last room created heads it.
        assertEquals(newest.roomId, shown.get(0).getRoomId());

        ((VHRefreshLayout) ((View) rooms.getParent()).findViewById(R.id.lp_refresh_layout)).startLoadMore();
        // Earlier tests may have left rooms in the store, so the expected total is counted from it
        // and capped at 20, two pages of 10; with no earlier rooms this gives min(20, 12) = 12.
        int all = Math.min(20, store.rooms.all().stream().mapToInt(r -> r.catgory == 1 ? 1 : 0).sum());
        TestBackend.await(() -> shownRooms() == all);
        // shown was fetched before loading more and is read again here; counting distinct room ids
        // against all checks that the second page was added without repeats.
        Set<Long> ids = new HashSet<>();
        for (RoomBean r : shown) {
            ids.add(r.getRoomId());
        }
        assertEquals(all, ids.size());
    }

    @Test
    public void tappingARoomEntersItAndALockedRoomAsksForItsPassword() {
        Store.UserRecord owner = Screens.user(store, "房主");
        RoomStore.Room open = room(owner.uid, "開放");
        // locked is created after open, so newest-first order puts locked at position 0 and open
        // at position 1.
        RoomStore.Room locked = room(owner.uid, "上鎖");
        // The room stores only the MD5 hex of the password 1234.
        locked.passwordMd5 = DigestUtils.md5Hex("1234".getBytes());
        startHome();
        // Both rooms must be listed so that positions 0 and 1 have view holders to click.
        TestBackend.await(() -> shownRooms() > 1);

        firstCategoryRooms().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent entered = nextStarted(home);
        assertEquals(NewVoiceRoomActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals(String.valueOf(open.roomId), entered.getStringExtra("roomId"));

        firstCategoryRooms().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the pending main-thread work so the password dialog fragment is committed before it
        // is looked up by its tag.
        ShadowLooper.idleMainLooper();
        View dialog = ((android.support.v4.app.DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("CommonInputDialog")).getView();
        // Confirming with an empty input must show a toast and start no activity.
        dialog.findViewById(R.id.widget_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("密碼不能為空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.widget_dialog_input)).setText("1234");
        dialog.findViewById(R.id.widget_dialog_ok).performClick();
        // With 1234 typed, confirming enters the locked room.
        assertEquals(String.valueOf(locked.roomId), nextStarted(home).getStringExtra("roomId"));
    }

    private RecyclerView search(Intent intent, String text) {
        // Builds SearchActivity from the given intent, types text and presses find; the returned
        // list fills asynchronously, so callers await its count.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_content)).setText(text);
        search.findViewById(R.id.find_btn).performClick();
        return search.findViewById(R.id.recycler_view);
    }

    @Test
    public void searchFindsUsersByNumberAndRoomsAndUsersByKeyword() {
        // The unique word means only this test's user and room can match the keyword.
        String word = "星星" + System.nanoTime();
        Store.UserRecord star = Screens.user(store, word);
        room(star.uid, word);
        startHome();
        // room_bar_right opens search; the intent it starts is passed on so SearchActivity is
        // built with the same extras.
        roomTab().bar.findViewById(R.id.room_bar_right).performClick();
        Intent byKeyword = shadowOf(home).getNextStartedActivity();

        RecyclerView found = search(byKeyword, word);
        // A keyword search matching both lists two items: the room first, then the user.
        TestBackend.await(() -> count(found) == 2);
        assertTrue(((AbstractListAdapter<?>) found.getAdapter()).getItemData(0) instanceof RoomBean);
        assertTrue(((AbstractListAdapter<?>) found.getAdapter()).getItemData(1) instanceof User);

        // A plain intent with the user's number finds exactly that user.
        RecyclerView byNumber = search(new Intent(home, SearchActivity.class), String.valueOf(star.userNum));
        TestBackend.await(() -> count(byNumber) == 1);
        assertEquals(star.uid, ((User) ((AbstractListAdapter<?>) byNumber.getAdapter()).getItemData(0)).getUid());
    }

    /**
     * Returns null while the list is empty, so await can poll it; otherwise the first item is a
     * TopRankUser whose first top user is the leader.
     */
    private String topNick(RankListFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        if (count(list) == 0) {
            return null;
        }
        RankListFragment.TopRankUser top = (RankListFragment.TopRankUser) ((AbstractListAdapter<?>) list.getAdapter()).getItemData(0);
        return top.topUsers.get(0).getUser().getNick();
    }

    @Test
    public void rankingPageShowsWeeklyAndTotalDiamondRanks() {
        Store.UserRecord giver = Screens.user(store, "土豪");
        Store.UserRecord thisWeek = Screens.user(store, "本周");
        Store.UserRecord before = Screens.user(store, "往日");
        long now = System.currentTimeMillis();
        // Both gifts use gift 3; thisWeek gets 100 now and before gets 150 eight days ago (8 × 24
        // × 3600 × 1000 = 691,200,000 ms back), outside the last week.
        store.rooms.recordGiftSend(giver.uid, thisWeek.uid, 3, 100, now);
        store.rooms.recordGiftSend(giver.uid, before.uid, 3, 150, now - 8L * 24 * 3600 * 1000);
        startHome();
        // room_bar_left opens the ranking page.
        roomTab().bar.findViewById(R.id.room_bar_left).performClick();
        RankTopInfoActivity ranks = Robolectric.buildActivity(RankTopInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // The activity's first fragment holds the rank pages as children: 0 the weekly list, 1 the
        // total list.
        Fragment receive = ranks.getSupportFragmentManager().getFragments().get(0);
        List<Fragment> pages = receive.getChildFragmentManager().getFragments();
        RankListFragment weekly = (RankListFragment) pages.get(0);
        RankListFragment total = (RankListFragment) pages.get(1);
        TestBackend.await(() -> topNick(weekly) != null && topNick(total) != null);
        // Only the recent gift counts for the week, while the total ranks 150 above 100.
        assertEquals(thisWeek.nick, topNick(weekly));
        assertEquals(before.nick, topNick(total));
        assertEquals("周榜", weekly.getTitle());
    }

    @Test
    public void rankingPageComesBackAfterBeingRecreated() {
        startHome();
        roomTab().bar.findViewById(R.id.room_bar_left).performClick();
        ActivityController<RankTopInfoActivity> ranks = Robolectric.buildActivity(RankTopInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ranks.recreate(); // e.g. on rotation; the pages come back from the saved state
        // After recreate, ranks.get() is the new activity instance, so the fragments are read from
        // it.
        Fragment receive = ranks.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("周榜", ((RankListFragment) receive.getChildFragmentManager().getFragments().get(0)).getTitle());
    }

    @Test
    public void communityTabListsArticles() {
        Store.UserRecord writer = Screens.user(store, "作者");
        store.home.addArticle(writer.uid, "舊文", "內容", "", "");
        // 新文 is added after 舊文 and is expected at the top of the list.
        store.home.addArticle(writer.uid, "新文", "內容", "", "");
        startHome();
        ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(1).performClick();
        CommunityFragment community = (CommunityFragment) home.getSupportFragmentManager().findFragmentByTag("home_tab_1");
        TestBackend.await(() -> count(laidOut(community.getView(), R.id.room_list)) > 0);

        AbstractListAdapter<?> articles = (AbstractListAdapter<?>) laidOut(community.getView(), R.id.room_list).getAdapter();
        assertEquals("新文", ((CommunityItemBean1) articles.getItemData(0)).getTitle());
        assertEquals(writer.nick, ((CommunityItemBean1) articles.getItemData(0)).getUser().getNick());
        assertNull(articles.getItemData(articles.getItemCount() - 1)); // the load-more footer
    }

    @Test
    public void createRoomButtonOpensTheCreatePageOrTheUsersOwnRoom() {
        // The user is marked as having bound a secondary phone before the activity starts.
        UserInfoManager.getInstance().setHasBindSecPhone(true);
        startHome();
        View create = roomTab().bar.findViewById(R.id.create_room);
        // The user owns no room yet, so the button opens CreateVoiceRoomActivity.
        create.performClick();
        assertEquals(CreateVoiceRoomActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        RoomStore.Room mine = room(me.uid, "我的房間");
        // Once the user owns a room, the same button enters that room instead.
        create.performClick();
        Intent entered = nextStarted(home);
        assertEquals(NewVoiceRoomActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals(String.valueOf(mine.roomId), entered.getStringExtra("roomId"));
    }
}
