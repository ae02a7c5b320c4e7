/*
 * Drives HomeActivity's message tab under Robolectric against the test backend and the IM client,
 * and checks conversations, follows, friend requests, friends and the blacklist on screen and in
 * the backend store. setUp creates two users and logs the app in as the first, and tearDown clears
 * the app user and statics so no test inherits another's login. messageTab builds the home screen,
 * page switches the tab's ViewPager and finds the shown child fragment by type, and
 * profileFromSearch walks search to a profile whose action tabs the tests tap. Replies arrive
 * asynchronously, so tests poll with TestBackend.await, and each launched screen is built from the
 * intent its caller started via nextStarted.
 */
package com.almefen.pipiyuewan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.almefen.pipiyuewan.testutil.Screens.laidOut;
import static com.almefen.pipiyuewan.testutil.Screens.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.BlacklistActivity;
import com.almefen.pipiyuewan.activity.ConversationActivity;
import com.almefen.pipiyuewan.activity.EditRequestActivity;
import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.activity.NewProfileActivity;
import com.almefen.pipiyuewan.activity.RequestAddFriendActivity;
import com.almefen.pipiyuewan.activity.SearchActivity;
import com.almefen.pipiyuewan.adapter.AbstractListAdapter;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.bean.FollowItemBean;
import com.almefen.pipiyuewan.bean.room.FriendApplayItemBean;
import com.almefen.pipiyuewan.fragment.message.FollowListFragment;
import com.almefen.pipiyuewan.fragment.message.FriendsListFragment;
import com.almefen.pipiyuewan.fragment.message.MessageFragment;
import com.almefen.pipiyuewan.fragment.message.MessageListFragment;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.Screens;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.util.ActivityUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * HomeActivity's message tab against the backend and IM stand-ins: the conversation list with its
 * system-message row and a private chat, follows, friend requests and friends, the blacklist.
 */
@RunWith(AppTestRunner.class)
public class MessageTabTest {
    /**
     * The backend's shared store; tests seed follows, blacklists and system messages straight into
     * it and check its state after the UI acts.
     */
    private Store store;
    private Store.UserRecord me;
    private Store.UserRecord other;
    /**
     * Set by messageTab and replaced on each call; profileFromSearch and the chat and request
     * screens read the next started intent from it, so messageTab must run first.
     */
    private HomeActivity home;

    /**
     * The backend is started once for the class and keeps running across tests, so each test works
     * with the users setUp creates for it.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void setUp() {
        store = TestBackend.get().store();
        me = Screens.user(store, "我");
        other = Screens.user(store, "小紅");
        // Logging in before any activity is built means every screen starts with a server session,
        // a current user and a connected IM.
        loginAs(me);
    }

    @After
    public void tearDown() throws Exception {
        // Without this the next test's screens would start with this test's user before its own
        // loginAs runs.
        UserInfoManager.getInstance().setUser(null);
        TestBackend.resetAppStatics();
    }

    /** The app (server session, user, IM) as u. */
    private void loginAs(Store.UserRecord u) {
        // Screens.login opens a server session for u, and its IM token connects the client with no
        // callback; idling the main looper runs the connection work posted to the main thread
        // before the caller builds screens.
        RongIMClient.getInstance().connect(Screens.login(store, u).rongToken, null);
        ShadowLooper.idleMainLooper();
    }

    private MessageFragment messageTab() {
        // setup runs the activity through create, start and resume; the third tab-bar child is the
        // message tab, and its fragment is tagged with that same index.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // laid out, as before a user's swipe
        return (MessageFragment) home.getSupportFragmentManager().findFragmentByTag("home_tab_2");
    }

    /** Shows the tab's page and returns it. */
    private static <T extends Fragment> T page(MessageFragment tab, int index, Class<T> type) {
        // Idling lets the pager's pending fragment work run, so the loop can see the page; the
        // first child fragment of the requested type is returned, or the test fails with an
        // AssertionError.
        tab.viewPager.setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The nicks of a follow/friend list (friends: after its request row). */
    private static List<String> nicks(Fragment listPage) {
        // Reads the adapter's data rather than the drawn rows, so rows not yet laid out still
        // count; gives an empty list while no adapter is set.
        List<String> nicks = new ArrayList<>();
        RecyclerView list = listPage.getView().findViewById(R.id.room_list_view);
        if (list.getAdapter() != null) {
            for (Object row : ((AbstractListAdapter<?>) list.getAdapter()).getDatas()) {
                // The friend page's first row is an AddFriendReq for the requests entry, which is
                // left out so only people's nicks are listed.
                if (row instanceof FollowItemBean && !(row instanceof FriendsListFragment.AddFriendReq)) {
                    nicks.add(((FollowItemBean) row).getNick());
                }
            }
        }
        return nicks;
    }

    private static void awaitToast(String text) {
        // Compares only the latest toast, so a toast shown afterwards would hide the awaited one.
        TestBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The tab's search (shown on the follow and friend pages) finds u by number; its profile opens. */
    private NewProfileActivity profileFromSearch(MessageFragment tab, Store.UserRecord u) {
        // The bar's right button opens SearchActivity, built here from the intent home started.
        tab.bar.findViewById(R.id.room_bar_right).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(home)).setup().get();
        ((EditText) search.findViewById(R.id.search_content)).setText(String.valueOf(u.userNum));
        search.findViewById(R.id.find_btn).performClick();
        // Waits for exactly one result, the user whose number was searched, before opening its
        // row.
        TestBackend.await(() -> laidOut(search.getWindow().getDecorView(), R.id.recycler_view).getChildCount() == 1);
        laidOut(search.getWindow().getDecorView(), R.id.recycler_view).getChildAt(0).performClick();
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class, nextStarted(search)).setup().get();
        // The profile loads the user asynchronously; its action tabs depend on that data.
        TestBackend.await(() -> profile.getUserInfo() != null);
        return profile;
    }

    /** The profile's action tab with this text. */
    private static View action(NewProfileActivity profile, String text) {
        // Labels change with state (加關注 becomes 已關注 after following), so callers pass the label
        // currently shown; no match fails the test.
        ViewGroup tabs = profile.findViewById(R.id.ctrl_layout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (text.equals(((TextView) tabs.getChildAt(i).findViewById(R.id.widget_tab_text)).getText().toString())) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no action " + text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void conversationListShowsTheSystemRowAndChatsByNickAndAChatSendsText() {
        // Seeded before the tab is built so the first load of the conversation list shows it.
        store.social.addSystemMessage(me.uid, "歡迎來到語音房");
        // connected as after the login screen: the IM's user-info provider asks user/userInfo
        Bundle referer = new Bundle();
        referer.putInt(ActivityUtil.BUNDLE_KEY_TYPE, ActivityUtil.REFERER_TYPE_JUMP);
        referer.putSerializable(ActivityUtil.BUNDLE_KEY_CLASS, HomeActivity.class);
        // A fresh session token, the current user and a JUMP referer to HomeActivity reproduce the
        // post-login path that registers the IM's user-info provider.
        ActivityUtil.gotoRefererActivity(null, store.openSession(me.uid).rongToken, UserInfoManager.getInstance().getUser(),
                null, Robolectric.buildActivity(HomeActivity.class).setup().get(), referer);
        ShadowLooper.idleMainLooper();
        // Target and sender are both the other user's uid, so this arrives as the other user's
        // private chat with me.
        RongIMClient.getInstance().simulateIncomingMessage(Conversation.ConversationType.PRIVATE,
                String.valueOf(other.uid), String.valueOf(other.uid), TextMessage.obtain("你好呀"));
        MessageListFragment conversations = page(messageTab(), 0, MessageListFragment.class);
        View tab = conversations.getView();
        // The system row is a separate view above the chat list and shows the seeded text with its
        // unread marker.
        TestBackend.await(() -> "歡迎來到語音房".equals(((TextView) tab.findViewById(R.id.tv_system_msg_content)).getText().toString()));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fl_system_msg_unread_view).getVisibility());

        // The IM kit draws the chats as a ListView inside this container; first digs it out.
        ListView chats = first(tab.findViewById(R.id.fl_conversation_list_container), ListView.class);
        assertEquals(1, chats.getAdapter().getCount());
        // Polled because the row's nick comes from an asynchronous user-info lookup.
        TestBackend.await(() -> first(chats.getAdapter().getView(0, null, chats), TextView.class).getText().toString().startsWith(other.nick));
        // Null view and zero id are enough to fire the list's item-click handler for row 0.
        chats.performItemClick(null, 0, 0);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, nextStarted(home)).setup().get();
        // MeTabTest.text returns a view under the action bar with that text, or null when none has
        // it.
        assertTrue(MeTabTest.text(chat.findViewById(R.id.action_bar), other.nick) != null); // the title
        View page = chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        ListView messages = first(page, ListView.class);
        // The first message is the simulated incoming text.
        assertEquals("你好呀", ((TextMessage) ((Message) messages.getAdapter().getItem(0)).getContent()).getContent());
        first(page, EditText.class).setText("晚安");
        // The first Button on the page is taken as send; the sent text becomes item 1 once the
        // list reaches two entries.
        first(page, Button.class).performClick();
        TestBackend.await(() -> messages.getAdapter().getCount() == 2);
        assertEquals("晚安", ((TextMessage) ((Message) messages.getAdapter().getItem(1)).getContent()).getContent());
    }

    @Test
    public void theImGetsTheNickOfAUserWithoutAvatar() {
        other.avatar = null; // user/userInfo then has no avatar field
        Bundle referer = new Bundle();
        referer.putInt(ActivityUtil.BUNDLE_KEY_TYPE, ActivityUtil.REFERER_TYPE_JUMP);
        referer.putSerializable(ActivityUtil.BUNDLE_KEY_CLASS, HomeActivity.class);
        ActivityUtil.gotoRefererActivity(null, store.openSession(me.uid).rongToken, UserInfoManager.getInstance().getUser(),
                null, Robolectric.buildActivity(HomeActivity.class).setup().get(), referer);
        String id = String.valueOf(other.uid);
        // The name is fetched asynchronously through the provider, so this polls until the IM has
        // any user info for that id.
        TestBackend.await(() -> RongIM.getInstance().getUserInfo(id) != null);
        assertEquals(other.nick, RongIM.getInstance().getUserInfo(id).getName());
    }

    @Test
    public void aFollowedUserIsOnTheFollowPageUntilUnfollowed() {
        MessageFragment tab = messageTab();
        FollowListFragment follows = page(tab, 1, FollowListFragment.class);
        NewProfileActivity profile = profileFromSearch(tab, other);
        // The follow page is already created, so the test checks that it reloads, not that it
        // first loads, with the new follow.
        action(profile, "加關注").performClick();
        TestBackend.await(profile::isFollow);
        // Switching to page 0 and back makes the follow page load again; the test relies on that
        // to see the change.
        page(tab, 0, MessageListFragment.class);
        page(tab, 1, FollowListFragment.class);
        TestBackend.await(() -> nicks(follows).contains(other.nick));

        action(profile, "已關注").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> !profile.isFollow());
        page(tab, 0, MessageListFragment.class);
        page(tab, 1, FollowListFragment.class);
        // With no follows left, the page shows its error layout as the empty state.
        TestBackend.await(() -> follows.getView().findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theFollowPageAppendsTheNextPageWhenItsEndIsReached() {
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 21; i++) { // a page holds 20
            Store.UserRecord u = Screens.user(store, "關注" + i + "號");
            store.social.follows.add(me.uid, u.uid);
            // Inserting at the front builds the newest-first order: 關注20號 first, 關注0號 last.
            newestFirst.add(0, u.nick);
        }
        FollowListFragment follows = page(messageTab(), 1, FollowListFragment.class);
        // Rows must be laid out before reaching the end can append; 21 nicks means the second
        // page's one follow was added after the first 20.
        TestBackend.await(() -> laidOut(follows.getView(), R.id.room_list_view).getChildCount() > 0
                && nicks(follows).size() == 21);
        assertEquals(newestFirst, nicks(follows));
    }

    /** Sends a request to the backend stand-in as u, as u's own app would. */
    private void callAs(Store.UserRecord u, String path) throws Exception {
        // A plain GET with a Bearer token from a new session for u, the way u's own app would send
        // it; getResponseCode sends it and anything but 200 fails.
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.get().baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + store.openSession(u.uid).token);
        assertEquals(200, c.getResponseCode());
    }

    private static FriendApplayItemBean apply(RecyclerView requests, int i) {
        // Reads the adapter's data for row i, not the drawn view.
        return (FriendApplayItemBean) ((AbstractListAdapter<?>) requests.getAdapter()).getItemData(i);
    }

    @Test
    public void aFriendRequestWithANoteIsAcceptedOnTheOtherSideThenIgnoredAndClearedRequests() throws Exception {
        MessageFragment tab = messageTab();
        FriendsListFragment myFriends = page(tab, 2, FriendsListFragment.class);
        NewProfileActivity profile = profileFromSearch(tab, other);
        action(profile, "加好友").performClick();
        // The add-friend tab opens EditRequestActivity, whose remark travels with the request.
        EditRequestActivity note = Robolectric.buildActivity(EditRequestActivity.class, nextStarted(profile)).setup().get();
        note.remark.setText("我是你同學");
        note.findViewById(R.id.next_step).performClick();
        awaitToast("申請成功");

        // Reconnects the IM and opens a session as the other user; the next messageTab builds a
        // new HomeActivity as them.
        loginAs(other);
        MessageFragment otherTab = messageTab();
        FriendsListFragment otherFriends = page(otherTab, 2, FriendsListFragment.class);
        TestBackend.await(() -> laidOut(otherFriends.getView(), R.id.room_list_view).getChildCount() > 0);
        laidOut(otherFriends.getView(), R.id.room_list_view).getChildAt(0).performClick(); // the requests row
        RequestAddFriendActivity requests = Robolectric.buildActivity(RequestAddFriendActivity.class, nextStarted(home)).setup().get();
        View page = requests.getWindow().getDecorView();
        TestBackend.await(() -> laidOut(page, R.id.recycler_view).getChildCount() == 1);
        RecyclerView list = laidOut(page, R.id.recycler_view);
        assertEquals("我是你同學", apply(list, 0).getRemark());
        list.getChildAt(0).findViewById(R.id.receive).performClick();
        // Accepting sets the request's result to 1; ignoring sets it to 2.
        TestBackend.await(() -> apply(laidOut(page, R.id.recycler_view), 0).getResult() == 1);
        page(otherTab, 0, MessageListFragment.class);
        page(otherTab, 2, FriendsListFragment.class);
        TestBackend.await(() -> nicks(otherFriends).contains(me.nick));

        // a request arriving over the IM while the list is open shows at once; ignore it, clear all
        Store.UserRecord third = Screens.user(store, "小藍");
        // Sent over HTTP while the requests screen is still open; the new request shows at index
        // 0, ahead of the accepted one.
        callAs(third, "friend/addFriendApply?toUid=" + other.uid);
        TestBackend.await(() -> laidOut(page, R.id.recycler_view).getChildCount() == 2);
        assertEquals(third.uid, apply(list, 0).getFromUid());
        laidOut(page, R.id.recycler_view).getChildAt(0).findViewById(R.id.ignore).performClick();
        TestBackend.await(() -> apply(laidOut(page, R.id.recycler_view), 0).getResult() == 2);
        // The action bar's right text clears every request, after which the empty layout shows.
        requests.findViewById(R.id.action_bar_right_tv).performClick();
        awaitToast("清空完畢！");
        TestBackend.await(() -> page.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        // Back as me, my first tab's friend page is reloaded by switching away and back.
        loginAs(me);
        page(tab, 0, MessageListFragment.class);
        page(tab, 2, FriendsListFragment.class);
        TestBackend.await(() -> nicks(myFriends).contains(other.nick));
    }

    @Test
    public void aUserBlacklistedFromTheProfileIsListedUntilRemoved() {
        MessageFragment tab = messageTab();
        page(tab, 1, FollowListFragment.class);
        NewProfileActivity profile = profileFromSearch(tab, other);
        // The more menu opens a dialog whose blacklist item blacklists the profile's user.
        profile.findViewById(R.id.action_bar_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_menu_blacklist).performClick();
        TestBackend.await(profile::isBlackLi);

        // Built without an intent; the list comes from the backend for the logged-in user.
        BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        View page = blacklist.getWindow().getDecorView();
        TestBackend.await(() -> laidOut(page, R.id.room_list_view).getChildCount() == 1);
        View row = laidOut(page, R.id.room_list_view).getChildAt(0);
        assertEquals(other.nick, ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.black_cancel).performClick();
        awaitToast("移除黑名單成功");
        // The row is gone from the adapter and from the store.
        assertEquals(0, laidOut(page, R.id.room_list_view).getAdapter().getItemCount());
        assertFalse(store.social.blacklists.has(me.uid, other.uid));
    }

    @Test
    public void twoUsersRemovedQuicklyFromTheBlacklistAreBothRemoved() throws Exception {
        Store.UserRecord third = Screens.user(store, "小明");
        store.social.blacklists.add(me.uid, other.uid);
        store.social.blacklists.add(me.uid, third.uid);
        View page = Robolectric.buildActivity(BlacklistActivity.class).setup().get().getWindow().getDecorView();
        TestBackend.await(() -> laidOut(page, R.id.room_list_view).getChildCount() == 2);
        RecyclerView list = laidOut(page, R.id.room_list_view);
        // The second row's button is held from the two-row layout, as a quick second tap would hit
        // it before the list updates.
        View second = list.getChildAt(1).findViewById(R.id.black_cancel);
        list.getChildAt(0).findViewById(R.id.black_cancel).performClick();
        TestBackend.awaitLastRequests(); // answered, not yet shown
        // Tapped after the first removal was answered but before the list redrew; the test expects
        // both users removed.
        second.performClick();
        TestBackend.await(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(store.social.blacklists.list(me.uid).isEmpty());
    }
}
