/*
 * Robolectric tests of the room screen over the test backend. Each test logs in afresh, builds
 * rooms in the store and enters them through a HomeActivity kept in home. It then acts on views,
 * dialogs and popups and checks both the stored room and VoiceRoomCore's cached state. The backend
 * starts once per class; login runs before each test and RoomScreens.leave() after it, so room
 * state is reset between tests. The helpers find dialogs by fragment tag after idling the main
 * looper, open activities from the last started intent, and lay out recycler views so their rows
 * exist before they are searched or tapped.
 */
package com.almefen.pipiyuewan.voiceroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.almefen.pipiyuewan.testutil.RoomScreens.find;
import static com.almefen.pipiyuewan.testutil.RoomScreens.nextStarted;
import static com.almefen.pipiyuewan.testutil.RoomScreens.openRoom;
import static com.almefen.pipiyuewan.testutil.RoomScreens.shows;
import static com.almefen.pipiyuewan.testutil.RoomScreens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.apache.DigestUtils;
import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.RoomStore;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RoomService;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.RoomScreens;
import com.almefen.pipiyuewan.testutil.Screens;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.voiceroom.widget.RoomUserManagerDialog;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The room screen as the app opens it, entered as the home screen enters rooms: creating a room,
 * chatting, the owner's room settings, seats and mic, online users, chat bans, managers,
 * minimising to the home screen and leaving.
 */
@RunWith(AppTestRunner.class)
public class VoiceRoomScreenTest {
    private Store store;
    private Store.UserRecord me;
    /**
     * Set only by enter(); the minimise and leave tests resume it to check the floating room view.
     */
    private ActivityController<HomeActivity> home;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void setUp() {
        store = TestBackend.get().store();
        me = RoomScreens.login(store);
    }

    @After
    public void tearDown() throws Exception {
        RoomScreens.leave();
    }

    /** A room of owUid with guests already in it. */
    private RoomStore.Room room(long owUid, Store.UserRecord... guests) {
        // The name's suffix is nanoTime modulo 1000, between 0 and 999, which varies names between
        // rooms. Guests are added as members only, without seats.
        RoomStore.Room room = store.rooms.create(owUid, "房" + (System.nanoTime() % 1000), "話題", 1);
        for (Store.UserRecord guest : guests) {
            room.members.add(guest.uid);
        }
        return room;
    }

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        // The target class is asserted before the activity is built, so a wrong screen fails here
        // rather than with a cast.
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        RoomScreens.layout(list);
        return list;
    }

    /** Enters the room from a new home screen, kept in home. */
    private NewVoiceRoomActivity enter(RoomStore.Room room) {
        // A new HomeActivity is set up for each entry and kept, so a test can later resume it.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return RoomScreens.enter(home, room.roomId);
    }

    /** The view of the dialog fragment shown under tag. */
    private static View dialog(Activity activity, String tag) {
        // Idling runs the pending show, so the fragment can be found; its view is the dialog's
        // content.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void confirm(Activity activity) {
        // CommonOkCancelDialog is the shared confirmation dialog, and widget_dialog_ok confirms
        // it.
        dialog(activity, "CommonOkCancelDialog").findViewById(R.id.widget_dialog_ok).performClick();
    }

    private static void roomMenu(NewVoiceRoomActivity screen, String item) {
        screen.findViewById(R.id.button_room_func).performClick();
        // The owner and other users get different function dialogs, chosen by comparing the
        // logged-in uid with the room owner's id.
        tap(dialog(screen, UserInfoManager.getInstance().getLoginUserId() == VoiceRoomCore.INSTANCE.getRoomOwId()
                ? "RoomOwFuncDialog" : "NormalUserFuncDialog"), item);
    }

    private static View seat(NewVoiceRoomActivity screen, int index) {
        // Seat numbers start at 1 and adapter positions at 0, so seat 3 is position 2. The list is
        // laid out first so that the view holder exists.
        return laidOut(screen.findViewById(R.id.voice_room_seat_list)).findViewHolderForAdapterPosition(index - 1).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void createARoomAndEnterIt_anEmptyNameIsRefused() {
        // A topic without a name is refused with a toast and starts nothing. With a name, the room
        // is created for me and the create screen finishes.
        CreateVoiceRoomActivity create = Robolectric.buildActivity(CreateVoiceRoomActivity.class).setup().get();
        View go = create.findViewById(R.id.tv_button_create_room);
        ((EditText) create.findViewById(R.id.et_room_topic)).setText("聊天");
        go.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("房間名不能為空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());

        String name = "新房" + (me.uid % 1000);
        ((EditText) create.findViewById(R.id.et_room_name)).setText(name);
        go.performClick();
        Intent started = nextStarted(create);
        assertEquals(NewVoiceRoomActivity.class.getName(), started.getComponent().getClassName());
        // The new room's id is read from the started intent's roomId extra.
        RoomStore.Room room = store.rooms.room(started.getStringExtra("roomId"));
        assertEquals(me.uid, room.owUid);
        assertTrue(create.isFinishing());

        // Opening that intent shows the name as the title and makes me the owner in VoiceRoomCore.
        NewVoiceRoomActivity screen = openRoom(started);
        assertEquals(name, text(screen, R.id.tv_room_title));
        assertEquals(me.uid, VoiceRoomCore.INSTANCE.getRoomOwId());
    }

    @Test
    public void aChatLineSentShowsInTheChatList_aFilteredWordIsRefused() throws Exception {
        NewVoiceRoomActivity screen = enter(room(Screens.user(store, "房主").uid));
        RecyclerView chat = screen.findViewById(R.id.voice_room_chat);

        screen.findViewById(R.id.tv_button_send_text).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_voice_room_text);
        // The filtered word is caught even with a hyphen inside, and the toast quotes it as typed.
        input.setText("你 賭-博");
        dialog.findViewById(R.id.button_voice_room_text_sent).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("內容含有敏感詞「賭-博」，無法發送", ShadowToast.getTextOfLatestToast());

        input.setText("大家好");
        dialog.findViewById(R.id.button_voice_room_text_sent).performClick();
        TestBackend.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shows(laidOut(chat), "大家好");
        });
        // The refused line never reached the chat list.
        assertFalse(shows(chat, "賭"));
    }

    @Test
    public void anEmptyChatLineFromAnotherUserShowsWithTheLinesAfterIt() {
        Store.UserRecord owner = Screens.user(store, "房主");
        RoomStore.Room room = room(owner.uid);
        NewVoiceRoomActivity screen = enter(room);
        RecyclerView chat = screen.findViewById(R.id.voice_room_chat);
        // An empty line followed by 大家好, both from the owner. The await passes only if the empty
        // message does not keep the later line from showing.
        for (String line : new String[]{"", "大家好"}) {
            RongIMClient.getInstance().simulateIncomingMessage(Conversation.ConversationType.CHATROOM,
                    String.valueOf(room.roomId), String.valueOf(owner.uid), TextMessage.obtain(line));
        }
        TestBackend.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shows(laidOut(chat), "大家好");
        });
    }

    @Test
    public void theOwnerEditsNameAndTopic() {
        NewVoiceRoomActivity screen = enter(room(me.uid));
        roomMenu(screen, "修改房間信息");
        EditVoiceRoomInfoActivity edit = open(EditVoiceRoomInfoActivity.class, screen);
        ((EditText) edit.findViewById(R.id.et_room_name)).setText("新名字");
        ((EditText) edit.findViewById(R.id.et_room_topic)).setText("新話題");
        // Confirming saves both fields. The edit screen finishes, and the room screen's title and
        // topic update.
        edit.findViewById(R.id.tv_button_edit_room_info_confirm).performClick();

        TestBackend.await(() -> edit.isFinishing() && "新名字".equals(text(screen, R.id.tv_room_title)));
        assertEquals("新話題", text(screen, R.id.tv_voice_room_topic));
    }

    @Test
    public void theOwnerLocksTheRoomWithAPasswordAndUnlocksIt() {
        RoomStore.Room room = room(me.uid);
        NewVoiceRoomActivity screen = enter(room);
        View lockIcon = screen.findViewById(R.id.iv_room_lock_state);
        roomMenu(screen, "房間加鎖");
        View input = dialog(screen, "CommonInputDialog");
        ((EditText) input.findViewById(R.id.widget_dialog_input)).setText("1234");
        input.findViewById(R.id.widget_dialog_ok).performClick();
        TestBackend.await(() -> lockIcon.getVisibility() == View.VISIBLE);
        assertEquals(DigestUtils.md5Hex("1234".getBytes()), room.passwordMd5);

        // Unlocking hides the lock icon and clears the stored lock.
        roomMenu(screen, "房間解鎖");
        TestBackend.await(() -> lockIcon.getVisibility() == View.GONE);
        assertFalse(room.locked());
    }

    @Test
    public void takeASeatMuteOwnMicAndRoomAudioThenLeaveTheSeat() {
        // The bound secondary phone and the RECORD_AUDIO grant are in place before any seat is
        // tapped.
        UserInfoManager.getInstance().setHasBindSecPhone(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        RoomStore.Room room = room(Screens.user(store, "房主").uid);
        room.seats.get(4).block = 2; // locked by the owner
        NewVoiceRoomActivity screen = enter(room);

        // Tapping the blocked seat 4 gives the block toast and no seat. Seat 3 then seats me and
        // opens the mic with a nonzero recording volume.
        seat(screen, 4).performClick();
        TestBackend.await(() -> ShadowToast.showedToast("該麥位已被封禁"));
        seat(screen, 3).performClick();
        AgoraChannelCore agora = AgoraChannelCore.INSTANCE;
        TestBackend.await(() -> room.seats.get(3).uid == me.uid && agora.isMicOpen() && agora.getRecordingSignalVolume() > 0);
        View mic = screen.findViewById(R.id.iv_button_my_mic_control);
        assertTrue(mic.isClickable());
        // The mic button switches the recording volume between 0 and a positive value; the room
        // audio button switches muting of all audio.
        mic.performClick();
        assertEquals(0, agora.getRecordingSignalVolume());
        mic.performClick();
        assertTrue(agora.getRecordingSignalVolume() > 0);
        View audio = screen.findViewById(R.id.iv_button_room_audio_control);
        audio.performClick();
        assertTrue(agora.isMuteAllAudio());
        audio.performClick();
        assertFalse(agora.isMuteAllAudio());

        // Tapping one's own seat opens UserSelfManagerDialog. Its 下座 frees seat 3 in the store and
        // in VoiceRoomCore.
        seat(screen, 3).performClick();
        tap(dialog(screen, "UserSelfManagerDialog"), "下座");
        TestBackend.await(() -> room.seats.get(3).uid == 0 && !VoiceRoomCore.INSTANCE.isMyInSeat());
        assertFalse(shows(seat(screen, 3), me.nick));
    }

    private static TextView lockButton(int index, NewVoiceRoomActivity screen) {
        // Each call taps the seat again and returns the lock button of the newest popup, so the
        // label is read from a freshly opened menu.
        seat(screen, index).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_mic_lock_button);
    }

    @Test
    public void theOwnerPullsAnOnlineUserOntoASeatLocksAnotherAndKicksAUser() {
        Store.UserRecord pulled = Screens.user(store, "甲");
        Store.UserRecord kicked = Screens.user(store, "乙");
        RoomStore.Room room = room(me.uid, pulled, kicked);
        NewVoiceRoomActivity screen = enter(room);

        // An empty seat's popup offers tv_baoren_button, which opens the online user list as a
        // picker for seat 2.
        seat(screen, 2).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_baoren_button).performClick();
        VoiceRoomOnlineUserListActivity pick = open(VoiceRoomOnlineUserListActivity.class, screen);
        RecyclerView pickList = pick.findViewById(R.id.room_online_user_list);
        TestBackend.await(() -> shows(laidOut(pickList), kicked.nick));
        assertFalse(shows(pickList, me.nick)); // the owner can't be pulled
        tap(pickList, pulled.nick);
        // Picking a user puts them on seat 2 and finishes the picker.
        TestBackend.await(() -> room.seats.get(2).uid == pulled.uid && pick.isFinishing());
        TestBackend.await(() -> shows(seat(screen, 2), pulled.nick));
        // Seat 4's lock button reads 封麥 before locking and 解封 after it. After locking, both the
        // store and the cached seat right hold block 2.
        assertEquals("封麥", lockButton(4, screen).getText().toString());
        lockButton(4, screen).performClick();
        TestBackend.await(() -> room.seats.get(4).block == 2 && VoiceRoomCore.INSTANCE.getSeatRightInfo(4).getBlock() == 2);
        assertEquals("解封", lockButton(4, screen).getText().toString());

        screen.findViewById(R.id.ll_room_user_count).performClick();
        VoiceRoomOnlineUserListActivity online = open(VoiceRoomOnlineUserListActivity.class, screen);
        RecyclerView list = online.findViewById(R.id.room_online_user_list);
        // Three online users are expected: me, pulled and kicked.
        TestBackend.await(() -> laidOut(list).getAdapter().getItemCount() == 3);
        View row = find(list, kicked.nick);
        // find returns the view that shows the nick. Climbing its parents up to the list's direct
        // child gives the row that holds the kick button.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_kick_off_user_button).performClick();
        confirm(online);
        // The kick removes kicked from the members and the list, while pulled stays.
        TestBackend.await(() -> !room.members.contains(kicked.uid) && !shows(laidOut(list), kicked.nick));
        assertTrue(room.members.contains(pulled.uid));
    }

    @Test
    public void anIdTooLongForANumberFindsNobodyToPullOntoASeat() {
        NewVoiceRoomActivity screen = enter(room(me.uid));
        seat(screen, 2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_baoren_button).performClick();
        VoiceRoomOnlineUserListActivity pick = open(VoiceRoomOnlineUserListActivity.class, screen);
        pick.findViewById(R.id.iv_search_user).performClick();
        View input = dialog(pick, "CommonInputDialog");
        ((EditText) input.findViewById(R.id.widget_dialog_input)).setText("12345678901234567890");
        input.findViewById(R.id.widget_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("沒有找到這個用戶", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUserMenuPullsItsOwnUserOntoASeatWhenAnotherUsersDetailComesLater() throws Exception {
        Store.UserRecord guest = Screens.user(store, "客");
        Store.UserRecord other = Screens.user(store, "他");
        RoomStore.Room room = room(me.uid, guest, other);
        NewVoiceRoomActivity screen = enter(room);
        RoomUserManagerDialog.show(screen, screen.getSupportFragmentManager(), guest.uid); // a tap on the guest's nick in the chat
        View menu = dialog(screen, "RoomUserManagerDialog");
        // The menu's own user-detail request completes first. Another user's detail is then
        // requested and completes, and the pull must still take guest, the menu's user, not other.
        TestBackend.awaitLastRequests();
        UserInfoManager.getInstance().getUserDetailInfo(other.uid, false); // e.g. another user's card
        TestBackend.awaitLastRequests();
        ShadowLooper.idleMainLooper();
        tap(menu, "抱TA上麥");
        // Any user on seat 1 ends the wait; the assertion then checks that it is guest.
        TestBackend.await(() -> room.seats.get(1).uid != 0);
        assertEquals(guest.uid, room.seats.get(1).uid);
    }

    @Test
    public void theOwnerBansAUsersChatAndClosesThePublicChat() {
        Store.UserRecord guest = Screens.user(store, "客");
        RoomStore.Room room = room(me.uid, guest);
        room.seats.get(1).uid = guest.uid;
        NewVoiceRoomActivity screen = enter(room);

        TestBackend.await(() -> shows(seat(screen, 1), guest.nick));
        seat(screen, 1).performClick();
        // The seated guest's card leads to RoomUserManagerDialog through tv_user_card_manage.
        dialog(screen, "BasicUserInfoCard").findViewById(R.id.tv_user_card_manage).performClick();
        View menu = dialog(screen, "RoomUserManagerDialog");
        TestBackend.await(() -> ((View) find(menu, "禁止公屏發言").getParent()).hasOnClickListeners()); // after the lock query
        tap(menu, "禁止公屏發言");
        // A ban stores an end time per uid, and the await needs that time to lie in the future.
        TestBackend.await(() -> room.chatLockedUntil.getOrDefault(guest.uid, 0L) > System.currentTimeMillis());

        roomMenu(screen, "關閉公屏");
        // Closing the public chat sets chatStatus 2 in the store and the chat lock in
        // VoiceRoomCore.
        TestBackend.await(() -> room.chatStatus == 2 && VoiceRoomCore.INSTANCE.isChatLock());
    }

    @Test
    public void aGuestCannotChatWhileBannedNorOnceTheOwnerClosesThePublicChat() throws Exception {
        Store.UserRecord owner = Screens.user(store, "房主");
        RoomStore.Room room = room(owner.uid);
        // me is banned for 90 s from now before entering, so the first send is refused with a
        // countdown toast.
        room.chatLockedUntil.put(me.uid, System.currentTimeMillis() + 90_000);
        NewVoiceRoomActivity screen = enter(room);
        View send = screen.findViewById(R.id.tv_button_send_text);
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您被禁言，倒計時："));

        String myToken = RestJWTAuthInterceptor.JWT;
        RestJWTAuthInterceptor.JWT = store.openSession(owner.uid).token; // the owner, on another phone
        // done stays false on failure, so a failing call never satisfies the await below.
        boolean[] done = new boolean[1];
        RoomService.lockRoomChat(String.valueOf(room.roomId), true, new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject reply) {
                done[0] = reply.getIntValue("code") == 200;
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
        TestBackend.await(() -> done[0] && VoiceRoomCore.INSTANCE.isChatLock());
        // The token is restored before the send, so the refusal below is for me as a guest and
        // names the closed public chat.
        RestJWTAuthInterceptor.JWT = myToken;
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("房主關閉了公屏，無法發言", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerAddsAManagerByUserNumberWithATimeListsAndRemovesIt() {
        Store.UserRecord manager = Screens.user(store, "管");
        RoomStore.Room room = room(me.uid);
        NewVoiceRoomActivity screen = enter(room);
        roomMenu(screen, "設置管理員");
        tap(dialog(screen, "AddManagerModeSelectDialog"), "搜索ID");
        RoomManagerSettingActivity setting = open(RoomManagerSettingActivity.class, screen);
        ((EditText) setting.findViewById(R.id.et_user_num)).setText(String.valueOf(manager.userNum));
        setting.findViewById(R.id.et_manager_time).performClick();
        tap(dialog(setting, "ManagerTimeSelectDialog"), "3小時");
        setting.findViewById(R.id.tv_set_room_manager_confirm).performClick();
        TestBackend.await(() -> room.managers.size() == 1);
        // 3 hours is 10,800,000 ms. The lower bound of 10,700,000 leaves 100 s for the time
        // between setting the manager and this check.
        long left = room.managers.get(0).expireAt - System.currentTimeMillis();
        assertEquals(manager.uid, room.managers.get(0).uid);
        assertTrue(left > 10_700_000 && left <= 10_800_000);

        screen.findViewById(R.id.iv_button_more_func).performClick();
        laidOut(screen.findViewById(R.id.func_recycler_list));
        // The more-functions list is laid out first, so its 管理員 entry can be found and tapped.
        tap(screen.findViewById(R.id.voice_room_more_func_component), "管理員");
        RoomManagerListActivity managers = open(RoomManagerListActivity.class, screen);
        RecyclerView list = managers.findViewById(R.id.room_manager_list);
        TestBackend.await(() -> shows(laidOut(list), manager.nick));
        // Removing the first row's manager and confirming empties both the stored managers and the
        // list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_remove_manager_button).performClick();
        confirm(managers);
        TestBackend.await(() -> room.managers.isEmpty() && laidOut(list).getAdapter().getItemCount() == 0);
    }

    @Test
    public void minimiseTheRoomAndReturnThroughTheFloatingView() {
        RoomStore.Room room = room(Screens.user(store, "房主").uid);
        NewVoiceRoomActivity screen = enter(room);
        // Back finishes the room screen, yet me stays a member, and the resumed home screen shows
        // the floating room view.
        screen.findViewById(R.id.button_back).performClick();
        assertTrue(screen.isFinishing());
        home.resume();
        View floating = home.get().findViewById(R.id.current_room_floating_view);
        assertEquals(View.VISIBLE, floating.getVisibility());

        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 50 ms apart, tap the floating view, which starts the room
        // screen again for the same room id.
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent back = nextStarted(home.get());
        assertEquals(String.valueOf(room.roomId), back.getStringExtra("roomId"));
        assertTrue(room.members.contains(me.uid));
        openRoom(back);
    }

    @Test
    public void goingToAnotherRoomFromTheRoomScreenJoinsThatRoom() {
        RoomStore.Room first = room(Screens.user(store, "房主").uid);
        RoomStore.Room second = room(Screens.user(store, "房主二").uid);
        NewVoiceRoomActivity screen = enter(first);
        // As a profile opened over the room does for the room its user is in; the room screen,
        // single-task, gets the new intent.
        ActivityUtil.gotoNewVoiceRoomActivity(screen, String.valueOf(second.roomId), "");
        // Handing the started intent back to onNewIntent must move me from first to second in the
        // store and make second VoiceRoomCore's current room.
        screen.onNewIntent(nextStarted(screen));
        TestBackend.await(() -> second.members.contains(me.uid) && !first.members.contains(me.uid));
        assertEquals(String.valueOf(second.roomId), VoiceRoomCore.INSTANCE.getCurrentRoomId());
    }

    @Test
    public void leaveTheRoom() {
        RoomStore.Room room = room(Screens.user(store, "房主").uid);
        NewVoiceRoomActivity screen = enter(room);
        // Leaving through the menu finishes the screen and ends the join at once. The store's
        // membership change is awaited, and the resumed home screen then hides the floating view.
        roomMenu(screen, "退出房間");
        assertTrue(screen.isFinishing());
        assertFalse(VoiceRoomCore.INSTANCE.isJoinRoom());
        TestBackend.await(() -> !room.members.contains(me.uid));
        home.resume();
        assertEquals(View.GONE, home.get().findViewById(R.id.current_room_floating_view).getVisibility());
    }
}
