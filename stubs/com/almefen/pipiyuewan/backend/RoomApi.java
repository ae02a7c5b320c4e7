/*
 * Part of the backend stand-in (see BackendServer): voice rooms, answered from the RoomStore. A
 * user enters a room (a locked room wants the MD5 of its password), takes, keeps (heartbeat) and
 * leaves a guest seat and leaves the room; the room's info, seats, online count, managers and PK
 * are read back as the room screens parse them. What changes a room is also pushed into the room's
 * chat room as the "voiceRoomCmd" command the app applies (JSON, Base64), through the IM stand-in's
 * server hook. The ad groups, gift catalogue and package gifts the room screens list come from
 * here too.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Iterator;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;

/**
 * Answers voice-room requests from the shared RoomStore. Handlers that act for the caller first
 * resolve the session through AuthApi and return its not-logged-in reply when there is none.
 * Handlers that read or change a room look it up and work on it while holding the RoomStore's
 * monitor, so members, seats and managers change under that one lock. Each change is followed,
 * still inside the lock, by commands built with cmd and sent through broadcast, so the chat room
 * gets them in the order the changes were made. vacateSeat is shared by takeSeat, leaveSeat and
 * leaveVoiceRoom, so a freed seat is always announced the same way. The catalogue and list
 * handlers read the RoomStore without taking the lock.
 */
class RoomApi {
    /** The sender id the room commands come from. */
    static final String SERVER_SENDER = "system";

    private final Store store;
    private final RoomStore rooms;

    RoomApi(Store store) {
        this.store = store;
        this.rooms = store.rooms;
    }

    // ---- helpers ----

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pushes a room command into the room's chat room, as the IM server would. */
    static void broadcast(RoomStore.Room room, JSONObject cmd) {
        String data = Base64.getEncoder().encodeToString(cmd.toJSONString().getBytes(StandardCharsets.UTF_8));
        RongIMClient.getInstance().simulateIncomingMessage(Conversation.ConversationType.CHATROOM,
                String.valueOf(room.roomId), SERVER_SENDER, CommandMessage.obtain("voiceRoomCmd", data));
    }

    private static JSONObject cmd(String action) {
        JSONObject cmd = new JSONObject(true);
        cmd.put("action", action);
        return cmd;
    }

    /** A seated user as the app's VoiceRoomUserInfo reads it. */
    private JSONObject seatUser(long uid, int index) {
        Store.UserRecord user = store.user(uid);
        JSONObject u = new JSONObject(true);
        u.put("uid", uid);
        u.put("nick", user == null ? "" : user.nick);
        u.put("avatar", user == null ? "" : user.avatar);
        u.put("index", index);
        u.put("aperture", 0);
        u.put("decoration", "");
        return u;
    }

    private JSONObject roomJson(RoomStore.Room room) {
        JSONObject r = new JSONObject(true);
        r.put("roomId", room.roomId);
        r.put("roomNum", room.roomNum);
        r.put("owUid", room.owUid);
        r.put("title", room.title);
        r.put("intro", room.intro);
        r.put("cover", room.cover);
        r.put("catgory", room.catgory);
        r.put("status", 1);
        r.put("createTime", room.createTime);
        r.put("updateTime", room.createTime);
        r.put("count", room.members.size());
        r.put("isLive", room.members.contains(room.owUid) ? 1 : 0);
        r.put("chatStatus", room.chatStatus);
        r.put("locked", room.locked());
        r.put("themeId", room.themeId);
        r.put("theme", room.themeId > 0 ? rooms.ad(RoomStore.GROUP_THEMES, room.themeId) : null);
        r.put("microDecorates", room.microDecorates);
        return r;
    }

    private JSONObject countCmd(RoomStore.Room room) {
        JSONObject count = cmd("countUser");
        count.put("count", String.valueOf(room.members.size()));
        return count;
    }

    /** Frees uid's guest seat, if any, and tells the room. */
    private void vacateSeat(RoomStore.Room room, long uid) {
        RoomStore.Seat seat = room.seatOf(uid);
        if (seat != null) {
            seat.uid = 0;
            JSONObject leave = cmd("leaveSeat");
            leave.put("index", seat.index);
            leave.put("uid", uid);
            broadcast(room, leave);
        }
    }

    /** Puts uid's mount (group 1) and admission nameplate (group 3) in use, if any, into an entry. */
    private JSONObject inUse(JSONObject entry, long uid) {
        WalletStore.UserPrivilege mount = store.wallet.inUse(uid, 1);
        WalletStore.UserPrivilege nameplate = store.wallet.inUse(uid, 3);
        entry.put("mounts", mount == null ? null : WalletApi.privilege(store, mount));
        entry.put("admissionNameplate", nameplate == null ? null : WalletApi.privilege(store, nameplate));
        return entry;
    }

    // ---- room ----

    /**
     * room/enterVoiceRoom: nick, roomId, password (MD5 hex of what was typed). The room hears the
     * entry and the user gets its own notice, both with the mount and nameplate in use.
     */
    JSONObject enterVoiceRoom(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        Store.UserRecord user = store.user(s.uid);
        JSONObject data = new JSONObject(true);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            String password = request.param("password").trim();
            if (room.locked() && room.owUid != s.uid && !room.passwordMd5.equalsIgnoreCase(password)) {
                return Reply.error(401, password.isEmpty() || md5Hex("").equalsIgnoreCase(password)
                        ? "該房間已上鎖，請輸入密碼" : "房間密碼錯誤");
            }
            String nick = request.param("nick").isEmpty() ? user.nick : request.param("nick");
            String enterNotice = nick + " 進入了房間";
            if (room.members.add(s.uid)) {
                JSONObject enter = cmd("enterVoiceRoom");
                enter.put("uid", s.uid);
                enter.put("nick", nick);
                enter.put("enterNotice", enterNotice);
                broadcast(room, inUse(enter, s.uid));
                broadcast(room, countCmd(room));
                if (room.owUid == s.uid) {
                    JSONObject owEntry = seatUser(s.uid, 0);
                    owEntry.put("action", "owEntry");
                    broadcast(room, owEntry);
                }
            }
            JSONObject notice = new JSONObject(true);
            notice.put("nick", nick);
            notice.put("enterNotice", enterNotice);
            data.put("roomId", room.roomId);
            data.put("noticeContent", inUse(notice, s.uid).toJSONString());
        }
        return Reply.ok(data);
    }

    /** room/info: roomId (query). */
    JSONObject info(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        JSONObject data = new JSONObject(true);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            Long until = room.chatLockedUntil.get(s.uid);
            long left = until == null ? 0 : (until - System.currentTimeMillis() + 999) / 1000;
            data.put("room", roomJson(room));
            data.put("chatLockTimeInSeconds", Math.max(0, left));
        }
        return Reply.ok(data);
    }

    /** room/seatInfo: roomId. The owner's seat (0, while the owner is in the room) and seats 1..8. */
    JSONObject seatInfo(Request request) {
        JSONObject data = new JSONObject(true);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            JSONObject info = new JSONObject(true);
            info.put("seat_ow", room.members.contains(room.owUid) ? seatUser(room.owUid, 0) : null);
            JSONArray guests = new JSONArray();
            JSONObject rights = new JSONObject(true);
            for (int i = 1; i <= RoomStore.SEAT_COUNT; i++) {
                RoomStore.Seat seat = room.seats.get(i);
                if (seat.uid != 0) {
                    guests.add(seatUser(seat.uid, i));
                }
                JSONObject right = new JSONObject(true);
                right.put("roomId", room.roomId);
                right.put("index", i);
                right.put("block", seat.block);
                right.put("music", seat.music);
                right.put("mute", seat.mute);
                rights.put("seat_" + i, right);
            }
            info.put("seat_guest", guests);
            data.put("info", info);
            data.put("seatRightsMap", rights);
        }
        return Reply.ok(data);
    }

    /** room/takeSeat: uid, index (1..8), roomId. Moving from another seat frees that one. */
    JSONObject takeSeat(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        int index = (int) request.longParam("index", -1);
        JSONObject data = new JSONObject(true);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            if (!room.members.contains(s.uid)) {
                return Reply.error(403, "請先進入房間");
            }
            if (room.owUid == s.uid) {
                return Reply.error(400, "房主在主持麥位上");
            }
            RoomStore.Seat seat = room.seats.get(index);
            if (seat == null) {
                return Reply.error(400, "無效的麥位");
            }
            if (seat.uid == s.uid) {
                data.put("index", index);
                return Reply.ok(data);
            }
            if (seat.uid != 0) {
                return Reply.error(409, "該麥位已有人");
            }
            if (seat.block == 2) {
                return Reply.error(403, "該麥位已被鎖定");
            }
            vacateSeat(room, s.uid);
            seat.uid = s.uid;
            seat.lastHeartbeat = System.currentTimeMillis();
            JSONObject take = seatUser(s.uid, index);
            take.put("action", "takeSeat");
            broadcast(room, take);
            data.put("index", index);
        }
        return Reply.ok(data);
    }

    /** room/leaveSeat: index, roomId; the caller must sit there. */
    JSONObject leaveSeat(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            RoomStore.Seat seat = room.seats.get((int) request.longParam("index", -1));
            if (seat == null || seat.uid != s.uid) {
                return Reply.error(400, "你不在該麥位上");
            }
            vacateSeat(room, s.uid);
        }
        return Reply.ok(null);
    }

    /** room/seatHeartbeat: roomId, index. Tells whether the caller still sits there. */
    JSONObject seatHeartbeat(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        JSONObject data = new JSONObject(true);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            RoomStore.Seat seat = room.seats.get((int) request.longParam("index", -1));
            boolean seated = seat != null && seat.uid == s.uid;
            if (seated) {
                seat.lastHeartbeat = System.currentTimeMillis();
            }
            data.put("inSeat", seated);
        }
        return Reply.ok(data);
    }

    /** room/leaveVoiceRoom: uid, roomId. Frees the caller's seat and tells the room. */
    JSONObject leaveVoiceRoom(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            if (room.members.remove(s.uid)) {
                vacateSeat(room, s.uid);
                JSONObject leave = cmd("leaveVoiceRoom");
                leave.put("uid", String.valueOf(s.uid));
                broadcast(room, leave);
                broadcast(room, countCmd(room));
                if (room.owUid == s.uid) {
                    broadcast(room, cmd("owLeave"));
                }
            }
        }
        return Reply.ok(null);
    }

    /** room/count: roomId. */
    JSONObject count(Request request) {
        JSONObject data = new JSONObject(true);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            data.put("count", room.members.size());
        }
        return Reply.ok(data);
    }

    /** room/managerList: roomId. Managers whose time has not run out, with the ms left. */
    JSONObject managerList(Request request) {
        JSONObject data = new JSONObject(true);
        JSONArray roleList = new JSONArray();
        long now = System.currentTimeMillis();
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            for (Iterator<RoomStore.Manager> it = room.managers.iterator(); it.hasNext(); ) {
                RoomStore.Manager manager = it.next();
                if (manager.expireAt <= now) {
                    it.remove();
                    continue;
                }
                Store.UserRecord user = store.user(manager.uid);
                JSONObject role = new JSONObject(true);
                role.put("roomId", room.roomId);
                role.put("uid", manager.uid);
                role.put("role", 1);
                role.put("userNick", user == null ? "" : user.nick);
                role.put("userAvatar", user == null ? "" : user.avatar);
                role.put("leftTime", manager.expireAt - now);
                roleList.add(role);
            }
        }
        data.put("roleList", roleList);
        return Reply.ok(data);
    }

    /** roompk/getCurrentPkInfo: roomId. roomPk is null while no PK runs. */
    JSONObject getCurrentPkInfo(Request request) {
        JSONObject data = new JSONObject(true);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            data.put("roomPk", room.pk);
        }
        return Reply.ok(data);
    }

    // ---- lists the room screens read ----

    /** index/init: the home tabs and whether gifts are open. */
    JSONObject indexInit(Request request) {
        JSONObject data = new JSONObject(true);
        data.put("ads", rooms.ads(RoomStore.GROUP_HOME_TABS));
        data.put("open", rooms.giftOpen);
        return Reply.ok(data);
    }

    /** room/themeList: the room themes. */
    JSONObject themeList(Request request) {
        JSONObject data = new JSONObject(true);
        data.put("ads", rooms.ads(RoomStore.GROUP_THEMES));
        return Reply.ok(data);
    }

    /** ad/adList: groupId (query). */
    JSONObject adList(Request request) {
        JSONObject data = new JSONObject(true);
        data.put("ads", rooms.ads((int) request.longParam("groupId", -1)));
        return Reply.ok(data);
    }

    /** gift/giftInfo: roomId (query). Paid and free gifts. */
    JSONObject giftInfo(Request request) {
        JSONObject data = new JSONObject(true);
        data.put("gifts", rooms.gifts(1, false));
        data.put("freeGifts", rooms.gifts(2, false));
        return Reply.ok(data);
    }

    /** gift/packageGiftInfo: roomId (query). The magic gifts. */
    JSONObject packageGiftInfo(Request request) {
        JSONObject data = new JSONObject(true);
        data.put("packageGifts", rooms.gifts(0, true));
        return Reply.ok(data);
    }

    /** gift/userGifts: roomId (query). The caller's package gifts. */
    JSONObject userGifts(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        JSONObject data = new JSONObject(true);
        data.put("userGifts", rooms.packageGiftsOf(s.uid));
        return Reply.ok(data);
    }
}
