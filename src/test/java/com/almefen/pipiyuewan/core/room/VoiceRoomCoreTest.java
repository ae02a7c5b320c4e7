/*
 * Runs VoiceRoomCore against the TestBackend server and the RongIM client as a fresh user in each
 * test. A room is entered with a REST call, then joinRoom loads the room info and seats and joins
 * the IM chat room; the tests wait on VoiceRoomCore's getters, the server's room records and the
 * IM client's chat-room state. Server commands are injected as Base64 CommandMessages into the
 * room's chat room, and their effects are read from VoiceRoomCore and from the EventBus events
 * gathered in events. Login state and the singleton's room are reset in tearDown.
 */
package com.almefen.pipiyuewan.core.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.BackendServer;
import com.almefen.pipiyuewan.backend.RoomStore;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicState;
import com.almefen.pipiyuewan.core.event.VoiceRoomManagerListUpdateEvent;
import com.almefen.pipiyuewan.core.room.event.VoiceRoomChatLockStateChangeEvent;
import com.almefen.pipiyuewan.event.Event;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RoomService;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.apache.DigestUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.almefen.pipiyuewan.testutil.AppTestRunner;

/**
 * The voice room as the app joins it: enter through the backend stand-in, VoiceRoomCore joins
 * (seats, room info, the IM chat room), seats are taken and left, rooms switched and left, and
 * the server's room commands arrive through the IM stand-in.
 */
@RunWith(AppTestRunner.class)
public class VoiceRoomCoreTest {
    /**
     * Server from TestBackend.get(); its room store is checked against what the app believes.
     */
    private BackendServer backend;
    /**
     * The test's own user record on the server; its uid is the one logged in with REST, the IM and
     * UserInfoManager.
     */
    private Store.UserRecord me;
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // A new user per test with an opened session: its token becomes the REST JWT and its IM
        // token connects RongIM, so REST and the IM both act as this user.
        backend = TestBackend.get();
        me = backend.store().newUser();
        me.nick = "聽眾" + me.uid;
        Store.Session session = backend.store().openSession(me.uid);
        RestJWTAuthInterceptor.JWT = session.token;
        UserInfoManager.getInstance().setUser(new User(me.uid));
        RongIM.connect(session.rongToken, null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Leaves whatever room the singleton is in, even when the test already left, before the
        // statics are reset.
        VoiceRoomCore.INSTANCE.leaveRoom(null, 0L);
        EventBus.getDefault().unregister(this);
        UserInfoManager.getInstance().setUser(null);
        TestBackend.resetAppStatics();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private <T> T lastEvent(Class<T> type) {
        // Scans from the end, so the newest event of that type wins; null when none arrived.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        return null;
    }

    private RoomStore.Room newRoom(String title) {
        // The room is owned by a second user, so the test's user joins as a member and not as the
        // owner.
        Store.UserRecord owner = backend.store().newUser();
        return backend.store().rooms.create(owner.uid, title, "", 1);
    }

    /** room/enterVoiceRoom as the app posts it (the password's MD5); the reply's code. */
    private int enter(RoomStore.Room room, String password) {
        // A one-slot array the callback fills; the wait ends once it is set.
        final JSONObject[] reply = new JSONObject[1];
        // The password is sent as its MD5 hex, so an empty password is hashed too.
        RoomService.sendEntryVoiceRoomNotify(me.nick, String.valueOf(room.roomId),
                DigestUtils.md5Hex(password.getBytes()), callback(reply));
        TestBackend.await(() -> reply[0] != null);
        // The reply's code: 200 when entry is allowed, 401 when the password's hash does not match
        // the room's.
        return reply[0].getIntValue("code");
    }

    /**
     * A request failure throws an AssertionError, so it fails the test.
     */
    private static RestRequestCallback callback(JSONObject[] reply) {
        return new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                throw new AssertionError(e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                reply[0] = jsonObject;
            }
        };
    }

    /** Enters and joins the room as the room screen does. */
    private void join(RoomStore.Room room) {
        // Entry must succeed on the server before joinRoom. The wait needs all three parts of the
        // join: room info, seat info and the chat room.
        assertEquals(200, enter(room, ""));
        VoiceRoomCore.INSTANCE.joinRoom(String.valueOf(room.roomId), me.uid);
        TestBackend.await(() -> VoiceRoomCore.INSTANCE.getCacheRoomInfo() != null
                && VoiceRoomCore.INSTANCE.getCacheRoomSeatInfo() != null
                && RongIMClient.getInstance().isInChatRoom(String.valueOf(room.roomId)));
    }

    @Test
    public void joinARoomGivesItsSeatsInfoAndChatRoom_aLockedRoomWantsItsPassword() {
        RoomStore.Room locked = newRoom("鎖著的房");
        // Locks the room by storing the MD5 of "1234", the same hashing enter applies.
        locked.passwordMd5 = DigestUtils.md5Hex("1234".getBytes());
        // Both the empty password and a wrong one are refused with 401.
        assertEquals(401, enter(locked, ""));
        assertEquals(401, enter(locked, "999"));

        RoomStore.Room room = newRoom("開放的房");
        join(room);
        Event.QueryRoomInfoResultEvent info = lastEvent(Event.QueryRoomInfoResultEvent.class);
        assertEquals(200, info.code);
        assertEquals("開放的房", info.mRoomInfo.title);
        assertEquals(room.owUid, VoiceRoomCore.INSTANCE.getRoomOwId());
        Event.QueryRoomSeatInfoResultEvent seats = lastEvent(Event.QueryRoomSeatInfoResultEvent.class);
        assertEquals(200, seats.code);
        // The seat info holds rights for 8 seats.
        assertEquals(8, seats.mVoiceRoomSeatInfo.getSeatRightsMap().size());
        assertTrue(VoiceRoomCore.INSTANCE.isJoinRoom());
        // Joining alone does not seat the user.
        assertFalse(VoiceRoomCore.INSTANCE.isMyInSeat());
    }

    @Test
    public void takeAndLeaveASeat() {
        RoomStore.Room room = newRoom("麥位房");
        join(room);
        JSONObject[] reply = new JSONObject[1];
        // Asks for seat 3. Only the command coming back through the chat room updates
        // VoiceRoomCore, so the wait below is on isMyInSeat.
        VoiceRoomCore.INSTANCE.takeSeat(me.uid, 3, null, callback(reply));
        // the server's takeSeat command comes back through the chat room
        TestBackend.await(() -> VoiceRoomCore.INSTANCE.isMyInSeat());
        assertEquals(200, reply[0].getIntValue("code"));
        assertEquals(3, VoiceRoomCore.INSTANCE.getMySeatIndex());
        assertEquals(3, VoiceRoomCore.INSTANCE.getUserSeatIndex(me.uid));
        // The server's seat 3 also holds this user.
        assertEquals(me.uid, room.seats.get(3).uid);

        // Starts a track so the test can check below that leaving the seat stops it.
        BgMusicCore.INSTANCE.playMusic(new VoiceRoomBgMusicInfo(7, "歌", "1mb", "", "", 0, 0, "/none.mp3", "",
                VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY));

        // Cleared so the code checked next is leaveSeat's reply and not takeSeat's.
        reply[0] = null;
        VoiceRoomCore.INSTANCE.leaveSeat(me.uid, 3, null, callback(reply));
        TestBackend.await(() -> !VoiceRoomCore.INSTANCE.isMyInSeat());
        assertEquals(200, reply[0].getIntValue("code"));
        assertNull("leaving the seat stops the music", BgMusicCore.INSTANCE.getCurrentPlayingMusicInfo());
        // -1 means the user holds no seat; the server's seat goes back to uid 0.
        assertEquals(-1, VoiceRoomCore.INSTANCE.getUserSeatIndex(me.uid));
        assertEquals(0, room.seats.get(3).uid);
    }

    @Test
    public void switchingRoomsLeavesTheFirstAndJoinsTheSecond() {
        RoomStore.Room first = newRoom("第一間");
        RoomStore.Room second = newRoom("第二間");
        join(first);
        // Entry to the second room is granted while the app is still in the first.
        assertEquals(200, enter(second, ""));

        VoiceRoomCore.INSTANCE.joinRoom(String.valueOf(second.roomId), me.uid);
        String secondId = String.valueOf(second.roomId);
        // Waits until the current room id, the cached room info and the chat room all belong to
        // the second room.
        TestBackend.await(() -> secondId.equals(VoiceRoomCore.INSTANCE.getCurrentRoomId())
                && VoiceRoomCore.INSTANCE.getCacheRoomInfo() != null
                && RongIMClient.getInstance().isInChatRoom(secondId));
        assertEquals("第二間", VoiceRoomCore.INSTANCE.getCacheRoomInfo().title);
        // Switching quit the first chat room and removed the user from the first room's members on
        // the server.
        assertFalse(RongIMClient.getInstance().isInChatRoom(String.valueOf(first.roomId)));
        assertFalse(first.members.contains(me.uid));
    }

    @Test
    public void leavingARoomFreesTheSeatAndQuitsTheChatRoom() {
        RoomStore.Room room = newRoom("要離開的房");
        join(room);
        // Takes seat 1 first, so leaving the room has a seat to free; the reply is not checked.
        VoiceRoomCore.INSTANCE.takeSeat(me.uid, 1, null, callback(new JSONObject[1]));
        TestBackend.await(() -> VoiceRoomCore.INSTANCE.isMyInSeat());

        VoiceRoomCore.INSTANCE.leaveRoom(null, 0L);
        // Waits on the server's member set; after that the seat, the current room and the chat
        // room are checked as cleared.
        TestBackend.await(() -> !room.members.contains(me.uid));
        assertFalse(VoiceRoomCore.INSTANCE.isJoinRoom());
        assertFalse(VoiceRoomCore.INSTANCE.isMyInSeat());
        assertNull(VoiceRoomCore.INSTANCE.getCurrentRoomId());
        assertEquals(0, room.seats.get(1).uid);
        assertFalse(RongIMClient.getInstance().isInChatRoom(String.valueOf(room.roomId)));
    }

    @Test
    public void aRoomCommandFromTheServerUpdatesTheRoomState() {
        RoomStore.Room room = newRoom("命令房");
        join(room);
        assertFalse(VoiceRoomCore.INSTANCE.isChatLock());
        String cmd = "{\"action\":\"lockRoomChat\",\"lock\":true}";
        // The command is JSON, Base64-encoded with NO_WRAP, wrapped as a "voiceRoomCmd"
        // CommandMessage and delivered from "system" into the room's chat room.
        RongIMClient.getInstance().simulateIncomingMessage(Conversation.ConversationType.CHATROOM,
                String.valueOf(room.roomId), "system",
                CommandMessage.obtain("voiceRoomCmd", Base64.encodeToString(cmd.getBytes(), Base64.NO_WRAP)));
        // The state is checked only after the lock event arrives.
        TestBackend.await(() -> lastEvent(VoiceRoomChatLockStateChangeEvent.class) != null);
        assertTrue(VoiceRoomCore.INSTANCE.isChatLock());
    }

    @Test
    public void aManagerSetTwiceAndThenRemovedIsNoLongerAManager() {
        RoomStore.Room room = newRoom("管理房");
        join(room);
        // Joining loads the manager list and posts one update; waiting for it first makes the
        // baseline count include that one.
        TestBackend.await(() -> lastEvent(VoiceRoomManagerListUpdateEvent.class) != null); // the list as joining loads it
        long before = events.stream().filter(e -> e instanceof VoiceRoomManagerListUpdateEvent).count();
        // Set, set again, then remove: each command posts one update, hence the wait for before +
        // 3. The user ends up not a manager, so one remove undoes both sets.
        for (String action : new String[] {"roomRoleSetManagerTime", "roomRoleSetManagerTime", "roomRoleRemoveManagerTime"}) {
            String cmd = "{\"action\":\"" + action + "\",\"role\":{\"uid\":" + me.uid + "}}";
            RongIMClient.getInstance().simulateIncomingMessage(Conversation.ConversationType.CHATROOM,
                    String.valueOf(room.roomId), "system",
                    CommandMessage.obtain("voiceRoomCmd", Base64.encodeToString(cmd.getBytes(), Base64.NO_WRAP)));
        }
        TestBackend.await(() -> events.stream().filter(e -> e instanceof VoiceRoomManagerListUpdateEvent).count() == before + 3);
        assertFalse(VoiceRoomCore.INSTANCE.isRoomManager(me.uid));
    }

    @Test
    public void aFailedChatRoomJoinIsRetried() {
        // Logging out of the IM first makes the chat-room join fail, while the REST parts of
        // joining still succeed.
        RongIM.getInstance().logout();
        RoomStore.Room room = newRoom("重試房");
        assertEquals(200, enter(room, ""));
        VoiceRoomCore.INSTANCE.joinRoom(String.valueOf(room.roomId), me.uid);
        // Room info arrives, but the chat room is not joined.
        TestBackend.await(() -> VoiceRoomCore.INSTANCE.getCacheRoomInfo() != null);
        assertFalse(RongIMClient.getInstance().isInChatRoom(String.valueOf(room.roomId)));
        // the IM connection comes back before the retries run out
        RongIM.connect(backend.store().openSession(me.uid).rongToken, null);
        // Each check advances the main looper by 100 ms, so delayed retries of the chat-room join
        // run now that the IM is connected again.
        TestBackend.await(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return RongIMClient.getInstance().isInChatRoom(String.valueOf(room.roomId));
        });
    }
}
