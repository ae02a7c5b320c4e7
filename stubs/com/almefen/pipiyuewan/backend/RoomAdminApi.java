/*
 * Part of the backend stand-in (see BackendServer): what the owner and the managers do to a room,
 * answered from the RoomStore: create a room or edit its name and topic, lock it with a password
 * (sent RSA-encrypted under the app's public key; kept as the MD5 hex the entry compares) and
 * unlock it, list who is in it, kick a user, pull a user onto a seat or take one off, mute a
 * seat's mic, block a seat, take or give back a seat's music right, close the public chat, ban
 * one user's chat for a time, and set, extend and remove managers. Each change is also pushed
 * into the room's chat room as the "voiceRoomCmd" command the app applies (RoomApi.broadcast).
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

class RoomAdminApi {
    /** The private half of the key pair whose public half the app's RSAUtils encrypts with. */
    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAM9gAYC20LtfMyGs2NwjhkiXzJvoh4Wkmh/W/o12maPg1jqdvhCiEqHzuVK81r9rh1Udg/6CGvblk37cTf4B/tWeTEQjiifDgmLUK5UlC79dGjmR8NCz/m+jPuuqQjzcpQLndz6Hv38+Gi/Tnv0roDGfnpAbL7ZVMA8sLxVz+CodAgMBAAECgYAgL8qL69QiAPiytV1DbdAd3FHJsSG3wICbiIch9dKK+Q7HMkyZ0E4MDQQqr1y1gT8UGuytyAvfXmqyOgdw8WZYAh6/fwdQwyGo4e0oIqNLDxj5OAYNKiAOEcdlExn2AYRajc8+OBB5ZpIJ8QwzZhHS5e8Z0FAnBsWpH2uEWxlKAQJBAOijWBfYydkg5V8LlflxQE2XhtiruK1a2o21kDc28yur3gNUE312HigLV+OH/jGJFSV9xvrkTMiA0tPWWXccyqECQQDkMzMscKRsLqbxf/uNKmjadRmU8mpEhPlni2ZCPoAQwBAzHe7B1pSNQ3rxcf01Wm8hyp6opqJ0TjGlpNhpPEn9AkEAwTGNYdhl4Awij6jWdl1nkkhI8rzA1C4EG/Tw+/mFPfovmEIFIYarCoRJC6qPHWIDDqyCRy662TOqYcO7bmCZoQJBAJTEwDbXlImmfFVyrybfoA3TS4Mr6pWS7xlO6rKDFnBVFfqNKAscfin99ReUzZNLyqmH85lVURFrrLglWKR6lm0CQQC1vbMJxfPlBXyLf20b9VvMc//f0b29pnFxwsHUVQDa3kBTwbJ6FHQameIFrEFhoRr/I4M2rKmuq/Qui5Htsma8";

    private final Store store;
    private final RoomStore rooms;

    RoomAdminApi(Store store) {
        this.store = store;
        this.rooms = store.rooms;
    }

    // ---- helpers ----

    private static JSONObject cmd(String action) {
        JSONObject cmd = new JSONObject(true);
        cmd.put("action", action);
        return cmd;
    }

    private static boolean isManager(RoomStore.Room room, long uid) {
        long now = System.currentTimeMillis();
        for (RoomStore.Manager manager : room.managers) {
            if (manager.uid == uid && manager.expireAt > now) {
                return true;
            }
        }
        return false;
    }

    /** The owner, or a manager when managers may do it too. */
    private static boolean mayManage(RoomStore.Room room, long uid, boolean managerToo) {
        return room.owUid == uid || (managerToo && isManager(room, uid));
    }

    private static JSONObject denied() {
        return Reply.error(403, "沒有權限");
    }

    private static JSONObject noRoom() {
        return Reply.error(404, "房間不存在");
    }

    /** The room as the app's VoiceRoomInfo reads it (the fields an edit changes, and the rest). */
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
        r.put("count", room.members.size());
        r.put("chatStatus", room.chatStatus);
        r.put("locked", room.locked());
        r.put("themeId", room.themeId);
        r.put("theme", room.themeId > 0 ? rooms.ad(RoomStore.GROUP_THEMES, room.themeId) : null);
        r.put("isLive", room.members.contains(room.owUid) ? 1 : 0);
        r.put("microDecorates", room.microDecorates);
        return r;
    }

    private JSONObject role(RoomStore.Room room, RoomStore.Manager manager) {
        Store.UserRecord user = store.user(manager.uid);
        JSONObject role = new JSONObject(true);
        role.put("roomId", room.roomId);
        role.put("uid", manager.uid);
        role.put("role", 2);
        role.put("userNick", user == null ? "" : user.nick);
        role.put("userAvatar", user == null ? "" : user.avatar);
        role.put("leftTime", manager.expireAt - System.currentTimeMillis());
        return role;
    }

    /** The plain text of an RSA-encrypted, Base64 value; null when it does not decrypt. */
    static String decrypt(String base64) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- the room itself ----

    /**
     * room/create: name, intro, catgory. The caller's own room when there is one gets the new name
     * and topic (and the room is told); otherwise a new room is made. An empty name is refused.
     */
    JSONObject create(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        String name = request.param("name").trim();
        if (name.isEmpty()) {
            return Reply.error(400, "房間名稱不能為空");
        }
        JSONObject data = new JSONObject(true);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(store.user(s.uid).roomId);
            if (room != null && room.owUid == s.uid) {
                room.title = name;
                room.intro = request.param("intro");
                JSONObject update = cmd("updateRoomInfo");
                update.put("roomInfo", roomJson(room).toJSONString());
                RoomApi.broadcast(room, update);
            } else {
                room = rooms.create(s.uid, name, request.param("intro"), (int) request.longParam("catgory", 1));
            }
            data.put("room", roomJson(room));
        }
        return Reply.ok(data);
    }

    /** room/setPassword: roomId, password (RSA, Base64; "" unlocks). Owner only. */
    JSONObject setPassword(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, false)) {
                return denied();
            }
            String sent = request.param("password").trim();
            if (sent.isEmpty()) {
                room.passwordMd5 = "";
            } else {
                String password = decrypt(sent);
                if (password == null || password.isEmpty()) {
                    return Reply.error(400, "密碼無效");
                }
                room.passwordMd5 = RoomApi.md5Hex(password);
            }
        }
        return Reply.ok(null);
    }

    /** room/members: roomId. The users in the room. */
    JSONObject members(Request request) {
        if (AuthApi.currentSession(store, request) == null) {
            return AuthApi.notLoggedIn();
        }
        JSONArray members = new JSONArray();
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            for (long uid : room.members) {
                Store.UserRecord user = store.user(uid);
                if (user != null) {
                    members.add(user.toJson());
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("members", members);
        return Reply.ok(data);
    }

    /**
     * room/owTakeOffRoom: roomId, targetUid. Owner or manager; the owner and managers stay. The room
     * is told of the kick and that the user has left it.
     */
    JSONObject owTakeOffRoom(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        long target = request.longParam("targetUid", -1);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, true) || target == room.owUid || (isManager(room, target) && s.uid != room.owUid)) {
                return denied();
            }
            if (!room.members.remove(target)) {
                return Reply.error(400, "用戶不在房間");
            }
            RoomStore.Seat seat = room.seatOf(target);
            if (seat != null) {
                seat.uid = 0;
                JSONObject leave = cmd("leaveSeat");
                leave.put("index", seat.index);
                leave.put("uid", target);
                RoomApi.broadcast(room, leave);
            }
            JSONObject kick = cmd("owTakeOffRoom");
            kick.put("uid", target);
            RoomApi.broadcast(room, kick);
            JSONObject left = cmd("leaveVoiceRoom");
            left.put("uid", String.valueOf(target));
            RoomApi.broadcast(room, left);
            JSONObject count = cmd("countUser");
            count.put("count", String.valueOf(room.members.size()));
            RoomApi.broadcast(room, count);
        }
        return Reply.ok(null);
    }

    // ---- seats ----

    /** room/owPullSeat: roomId, userNum, index. Owner or manager puts a user in the room on a free seat. */
    JSONObject owPullSeat(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        long userNum = request.longParam("userNum", -1);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, true)) {
                return denied();
            }
            Store.UserRecord user = null;
            for (long uid : room.members) {
                Store.UserRecord u = store.user(uid);
                if (u != null && u.userNum == userNum) {
                    user = u;
                }
            }
            if (user == null || user.uid == room.owUid) {
                return Reply.error(400, "用戶不在房間");
            }
            RoomStore.Seat seat = room.seats.get((int) request.longParam("index", -1));
            if (seat == null) {
                return Reply.error(400, "無效的麥位");
            }
            if (seat.uid != 0 && seat.uid != user.uid) {
                return Reply.error(409, "該麥位已有人");
            }
            RoomStore.Seat old = room.seatOf(user.uid);
            if (old != null && old != seat) {
                old.uid = 0;
                JSONObject leave = cmd("leaveSeat");
                leave.put("index", old.index);
                leave.put("uid", user.uid);
                RoomApi.broadcast(room, leave);
            }
            seat.uid = user.uid;
            seat.lastHeartbeat = System.currentTimeMillis();
            JSONObject pull = cmd("owPullSeat");
            pull.put("uid", user.uid);
            pull.put("nick", user.nick);
            pull.put("avatar", user.avatar);
            pull.put("index", seat.index);
            pull.put("aperture", 0);
            pull.put("decoration", "");
            RoomApi.broadcast(room, pull);
        }
        return Reply.ok(null);
    }

    /** room/owTakeOffSeat: roomId, index. Owner or manager takes whoever sits there off the seat. */
    JSONObject owTakeOffSeat(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, true)) {
                return denied();
            }
            RoomStore.Seat seat = room.seats.get((int) request.longParam("index", -1));
            if (seat == null || seat.uid == 0) {
                return Reply.error(400, "該麥位沒有人");
            }
            JSONObject leave = cmd("leaveSeat");
            leave.put("index", seat.index);
            leave.put("uid", seat.uid);
            seat.uid = 0;
            RoomApi.broadcast(room, leave);
        }
        return Reply.ok(null);
    }

    /** room/userMute: index, isMute, roomId. The user on the seat, the owner or a manager. */
    JSONObject userMute(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        boolean mute = Boolean.parseBoolean(request.param("isMute").trim());
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            RoomStore.Seat seat = room.seats.get((int) request.longParam("index", -1));
            if (seat == null) {
                return Reply.error(400, "無效的麥位");
            }
            if (seat.uid != s.uid && !mayManage(room, s.uid, true)) {
                return denied();
            }
            seat.mute = mute;
            JSONObject cmd = cmd("mute");
            cmd.put("index", seat.index);
            cmd.put("isMute", mute);
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    /** room/blockSeat: roomId, index, isBlock. Owner or manager; block 2 locked, 1 open. */
    JSONObject blockSeat(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, true)) {
                return denied();
            }
            RoomStore.Seat seat = room.seats.get((int) request.longParam("index", -1));
            if (seat == null) {
                return Reply.error(400, "無效的麥位");
            }
            seat.block = Boolean.parseBoolean(request.param("isBlock").trim()) ? 2 : 1;
            JSONObject cmd = cmd("blockSeat");
            cmd.put("index", seat.index);
            cmd.put("block", seat.block);
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    /** room/switchMusic: roomId, index, isOpen. Owner; music 2 allowed, 1 the right is taken away. */
    JSONObject switchMusic(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, false)) {
                return denied();
            }
            RoomStore.Seat seat = room.seats.get((int) request.longParam("index", -1));
            if (seat == null) {
                return Reply.error(400, "無效的麥位");
            }
            seat.music = Boolean.parseBoolean(request.param("isOpen").trim()) ? 2 : 1;
            JSONObject cmd = cmd("switchMusic");
            cmd.put("index", seat.index);
            cmd.put("music", seat.music);
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    // ---- chat ----

    /** room/lockRoomChat: roomId, lock. Owner or manager closes or opens the public chat. */
    JSONObject lockRoomChat(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        boolean lock = Boolean.parseBoolean(request.param("lock").trim());
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, true)) {
                return denied();
            }
            room.chatStatus = lock ? 2 : 1;
            JSONObject cmd = cmd("lockRoomChat");
            cmd.put("lock", lock);
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    /** room/lockRoomUserChat: roomId, lockUid, lock, lockSeconds. Owner or manager; not the owner. */
    JSONObject lockRoomUserChat(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        long target = request.longParam("lockUid", -1);
        boolean lock = Boolean.parseBoolean(request.param("lock").trim());
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, true) || target == room.owUid) {
                return denied();
            }
            if (lock) {
                room.chatLockedUntil.put(target, System.currentTimeMillis() + request.longParam("lockSeconds", 0) * 1000);
            } else {
                room.chatLockedUntil.remove(target);
            }
            JSONObject cmd = cmd("lockRoomUserChat");
            cmd.put("lock", lock);
            cmd.put("lockUid", target);
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    /** room/getRoomUserChatLockTimeInSeconds: roomId, targetUid. 0 when the user may chat. */
    JSONObject getRoomUserChatLockTimeInSeconds(Request request) {
        if (AuthApi.currentSession(store, request) == null) {
            return AuthApi.notLoggedIn();
        }
        JSONObject data = new JSONObject(true);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            Long until = room.chatLockedUntil.get(request.longParam("targetUid", -1));
            long left = until == null ? 0 : (until - System.currentTimeMillis() + 999) / 1000;
            data.put("chatLockTimeInSeconds", Math.max(0, left));
        }
        return Reply.ok(data);
    }

    // ---- managers (the owner's) ----

    private RoomStore.Manager manager(RoomStore.Room room, long uid) {
        for (RoomStore.Manager manager : room.managers) {
            if (manager.uid == uid) {
                return manager;
            }
        }
        return null;
    }

    /** Now plus seconds, or (0) with no end. */
    private static long expiry(long seconds) {
        return seconds <= 0 ? Long.MAX_VALUE / 2 : System.currentTimeMillis() + seconds * 1000;
    }

    /** room/setManager: roomId, targetUid, timeout (seconds, 0 for no end). */
    JSONObject setManager(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        long target = request.longParam("targetUid", -1);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, false)) {
                return denied();
            }
            if (store.user(target) == null) {
                return Reply.error(404, "用戶不存在");
            }
            if (target == room.owUid) {
                return Reply.error(400, "房主不能設為管理員");
            }
            if (isManager(room, target)) {
                return Reply.error(409, "該用戶已是管理員");
            }
            RoomStore.Manager old = manager(room, target);
            if (old != null) {
                room.managers.remove(old);
            }
            RoomStore.Manager manager = new RoomStore.Manager();
            manager.uid = target;
            manager.expireAt = expiry(request.longParam("timeout", 0));
            room.managers.add(manager);
            JSONObject cmd = cmd("roomRoleSetManagerTime");
            cmd.put("role", role(room, manager));
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    /** room/addManagerTime: roomId, targetUid, addtime (seconds). */
    JSONObject addManagerTime(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, false)) {
                return denied();
            }
            long target = request.longParam("targetUid", -1);
            RoomStore.Manager manager = isManager(room, target) ? manager(room, target) : null;
            if (manager == null) {
                return Reply.error(404, "該用戶不是管理員");
            }
            manager.expireAt = Math.min(Long.MAX_VALUE / 2, manager.expireAt + request.longParam("addtime", 0) * 1000);
            JSONObject cmd = cmd("roomRoleAddManagerTime");
            cmd.put("role", role(room, manager));
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    /** room/removeManager: roomId, targetUid. */
    JSONObject removeManager(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return noRoom();
            }
            if (!mayManage(room, s.uid, false)) {
                return denied();
            }
            RoomStore.Manager manager = manager(room, request.longParam("targetUid", -1));
            if (manager == null) {
                return Reply.error(404, "該用戶不是管理員");
            }
            room.managers.remove(manager);
            JSONObject cmd = cmd("roomRoleRemoveManagerTime");
            cmd.put("role", role(room, manager));
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }
}
