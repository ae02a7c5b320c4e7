/*
 * Part of the backend stand-in (see BackendServer): what is done in a voice room besides sitting
 * in it, over the RoomStore and the users of the Store. Gifts (room/sendGifts) are paid from the
 * sender's diamonds (given ones first, then bought ones) or from the sender's package, add their
 * worth to each receiver's charm (commissionBalance, user/myMoney) and are pushed into the room's
 * chat room as a "VA:RoomGift" message through the IM stand-in; room/roomGiftList reads them back
 * page by page. The owner sets the room theme (0 turns it off) and the mic decorations, a seated
 * user shows a mic expression; these reach the room as "voiceRoomCmd" commands. A PK (roompk/startPk)
 * runs for its seconds, counts the gifts to each group (type 1: distinct senders, else diamonds),
 * tells the room of every change and its end, and is then listed by roompk/roomPkList. The songs
 * of music/search (their files under music/file/, served as silent MP3s) and the activities of
 * room/activity/list are held here as well, and the one animation file (upload/svga/effect.svga)
 * that mic expressions, mounts and magic gifts (named in their gift message) play.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.almefen.pipiyuewan.message.RoomGiftMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class RoomPlayApi {
    static final int GIFT_PAGE_SIZE = 20;
    /** The page of the one room activity. */
    static final String ACTIVITY_PAGE = "about:blank#room-activity";

    private final Store store;
    private final RoomStore rooms;
    /** roomId -> the room's gift sends, each as VoiceRoomGiftRecordInfo reads it, newest first. */
    private final Map<Integer, List<JSONObject>> giftRecords = new HashMap<>();
    /** roomId -> ended PKs, newest first. */
    private final Map<Integer, List<JSONObject>> pkHistory = new HashMap<>();
    /** roomId -> senders counted per group in the running PK (type 1). */
    private final Map<Integer, Set<String>> pkSenders = new HashMap<>();
    private final Timer pkTimer = new Timer("backend-pk", true);
    private long nextPkId = 1;
    private final JSONArray songs = new JSONArray();
    private final JSONArray activities = new JSONArray();

    RoomPlayApi(Store store) {
        this.store = store;
        this.rooms = store.rooms;
        addSong(1, "小幸運", "田馥甄", 4_200_000L);
        addSong(2, "告白氣球", "周杰倫", 3_600_000L);
        addSong(3, "演員", "薛之謙", 4_800_000L);
        JSONObject act = new JSONObject(true);
        act.put("img", "");
        // A tap opens the page in the room's web bar (authority WebActBar, path /Room, type 2: a
        // bottom dialog h high); the room reads url as a query parameter and decodes it once more.
        act.put("link", "app://WebActBar/Room?type=2&h=50%25&cancleable=1&url="
                + URLEncoder.encode(URLEncoder.encode(ACTIVITY_PAGE, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        activities.add(act);
    }

    private void addSong(long id, String title, String author, long size) {
        JSONObject song = new JSONObject(true);
        song.put("id", id);
        song.put("title", title);
        song.put("author", author);
        song.put("size", size);
        JSONObject user = new JSONObject(true);
        user.put("nick", "系統");
        song.put("user", user);
        song.put("createTime", System.currentTimeMillis());
        song.put("url", "music/file/" + id + ".mp3");
        songs.add(song);
    }

    private static JSONObject cmd(String action) {
        JSONObject cmd = new JSONObject(true);
        cmd.put("action", action);
        return cmd;
    }

    private JSONObject userJson(long uid) {
        Store.UserRecord user = store.user(uid);
        return user == null ? new JSONObject() : user.toJson();
    }

    static JSONObject catalogueGift(RoomStore rooms, long giftId) {
        for (boolean magic : new boolean[]{false, true}) {
            for (int type = 0; type <= 2; type++) {
                for (Object o : rooms.gifts(type, magic)) {
                    if (((JSONObject) o).getLongValue("giftId") == giftId) {
                        return (JSONObject) o;
                    }
                }
            }
        }
        return null;
    }

    // ---- gifts ----

    /** room/sendGifts: toUids (repeated), giftId, num, vactorId, roomId, userGiftType (2: package). */
    JSONObject sendGifts(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        List<Long> toUids = new ArrayList<>();
        for (String uid : request.params("toUids")) {
            toUids.add(Long.parseLong(uid.trim()));
        }
        long giftId = request.longParam("giftId", -1);
        int num = (int) request.longParam("num", 0);
        boolean fromPackage = "2".equals(request.param("userGiftType"));
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            JSONObject gift = catalogueGift(rooms, giftId);
            if (gift == null || toUids.isEmpty() || num <= 0) {
                return Reply.error(400, "禮物或收禮人無效");
            }
            Store.UserRecord sender = store.user(s.uid);
            int price = gift.getIntValue("price");
            int cost = price * num * toUids.size();
            if (fromPackage) {
                int owned = 0;
                for (Object o : rooms.packageGiftsOf(s.uid)) {
                    if (((JSONObject) o).getLongValue("giftId") == giftId) {
                        owned = ((JSONObject) o).getIntValue("giftCount");
                    }
                }
                if (owned < num * toUids.size()) {
                    return Reply.error(402, "背包禮物數量不足");
                }
                rooms.addPackageGift(s.uid, giftId, -num * toUids.size());
            } else {
                if (sender.freeBalance + sender.chargeBalance < cost) {
                    return Reply.error(402, "餘額不足，請先充值");
                }
                int fromFree = Math.min(cost, sender.freeBalance);
                sender.freeBalance -= fromFree;
                sender.chargeBalance -= cost - fromFree;
            }
            long now = System.currentTimeMillis();
            StringBuilder nickTo = new StringBuilder();
            StringBuilder toUidText = new StringBuilder();
            JSONObject giftCountMap = new JSONObject(true);
            List<JSONObject> records = giftRecords.computeIfAbsent(room.roomId, k -> new ArrayList<>());
            for (long toUid : toUids) {
                RoomStore.GiftSend send = rooms.recordGiftSend(s.uid, toUid, giftId, num, now);
                Store.UserRecord receiver = store.user(toUid);
                if (receiver != null) {
                    receiver.commissionBalance = receiver.commissionBalance.add(BigDecimal.valueOf(send.value));
                }
                JSONObject record = new JSONObject(true);
                record.put("amount", num);
                record.put("createTime", now);
                record.put("fromUid", s.uid);
                record.put("fromUser", userJson(s.uid));
                record.put("gift", gift);
                record.put("giftId", giftId);
                record.put("giftType", fromPackage ? 2 : 1);
                record.put("hostUid", room.owUid);
                record.put("hostUser", userJson(room.owUid));
                record.put("roomId", room.roomId);
                record.put("toUid", toUid);
                record.put("toUser", userJson(toUid));
                record.put("total", send.value);
                records.add(0, record);
                nickTo.append(nickTo.length() == 0 ? "" : ",").append(receiver == null ? "" : receiver.nick);
                toUidText.append(toUidText.length() == 0 ? "" : ",").append(toUid);
                JSONObject counted = gift.clone();
                counted.put("count", num);
                JSONArray list = new JSONArray();
                list.add(counted);
                giftCountMap.put(String.valueOf(toUid), list);
                countForPk(room, s.uid, toUid, send.value);
            }
            JSONObject message = new JSONObject(true);
            message.put("nickFrom", sender.nick);
            message.put("nickTo", nickTo.toString());
            message.put("unit", gift.getString("unit"));
            message.put("num", num);
            message.put("gift", gift.getString("name"));
            message.put("icon", gift.getString("icon"));
            message.put("hit", 1);
            message.put("fromUid", s.uid);
            message.put("toUid", toUids.get(0));
            message.put("toUids", toUidText.toString());
            message.put("animationResUrl", gift.getBooleanValue("isMagic") ? store.animationUrl() : "");
            message.put("count", toUids.size());
            message.put("giftCountMap", giftCountMap.toJSONString());
            RongIMClient.getInstance().simulateIncomingMessage(Conversation.ConversationType.CHATROOM,
                    String.valueOf(room.roomId), String.valueOf(s.uid),
                    new RoomGiftMessage(message.toJSONString().getBytes(StandardCharsets.UTF_8)));
        }
        return Reply.ok(null);
    }

    /** room/roomGiftList: roomId, pageNo (from 0). */
    JSONObject roomGiftList(Request request) {
        int page = (int) Math.max(0, request.longParam("pageNo", 0));
        JSONArray list = new JSONArray();
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            List<JSONObject> records = giftRecords.getOrDefault(room.roomId, new ArrayList<>());
            for (int i = page * GIFT_PAGE_SIZE; i < Math.min(records.size(), (page + 1) * GIFT_PAGE_SIZE); i++) {
                list.add(records.get(i));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("giftList", list);
        return Reply.ok(data);
    }

    /** user/myMoney: the caller's diamonds, gold coins and charm. */
    JSONObject myMoney(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        Store.UserRecord user = store.user(s.uid);
        JSONObject balance = new JSONObject(true);
        balance.put("chargeBalance", user.chargeBalance);
        balance.put("freeBalance", user.freeBalance);
        JSONObject gold = new JSONObject(true);
        gold.put("balance", user.goldBalance);
        JSONObject data = new JSONObject(true);
        data.put("balance", balance);
        data.put("freeBalance", gold);
        data.put("commissionBalance", user.commissionBalance);
        return Reply.ok(data);
    }

    // ---- theme, mic decorations, mic expressions ----

    private RoomStore.Room ownRoom(Store.Session s, Request request) {
        RoomStore.Room room = rooms.room(request.param("roomId"));
        return room != null && room.owUid == s.uid ? room : null;
    }

    /** room/setTheme: roomId, themeId (0: off). Owner only. */
    JSONObject setTheme(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        int themeId = (int) request.longParam("themeId", -1);
        synchronized (rooms) {
            RoomStore.Room room = ownRoom(s, request);
            if (room == null) {
                return Reply.error(403, "只有房主可以設置主題");
            }
            JSONObject theme = themeId == 0 ? new JSONObject() : rooms.ad(RoomStore.GROUP_THEMES, themeId);
            if (theme == null) {
                return Reply.error(400, "主題不存在");
            }
            theme.put("id", themeId);
            room.themeId = themeId;
            room.microDecorates.clear();
            JSONObject cmd = cmd("setTheme");
            cmd.put("themeInfo", theme.toJSONString());
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    /** room/setMicroDecorate: roomId, microDecorates[i].id and .index (query). Owner only; id 0 clears. */
    JSONObject setMicroDecorate(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (rooms) {
            RoomStore.Room room = ownRoom(s, request);
            if (room == null) {
                return Reply.error(403, "只有房主可以設置麥位裝飾");
            }
            room.microDecorates.clear();
            for (int i = 0; !request.param("microDecorates[" + i + "].id").isEmpty(); i++) {
                int id = (int) request.longParam("microDecorates[" + i + "].id", 0);
                JSONObject ad = rooms.ad(RoomStore.GROUP_MIC_DECORATIONS, id);
                if (id != 0 && ad != null) {
                    JSONObject decorate = new JSONObject(true);
                    decorate.put("index", request.longParam("microDecorates[" + i + "].index", i));
                    decorate.put("id", id);
                    decorate.put("ad", ad);
                    room.microDecorates.add(decorate);
                }
            }
            JSONObject cmd = cmd("setMicroDecorate");
            cmd.put("microDecorates", room.microDecorates.toJSONString());
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    /** room/setMicIcon: roomId, index (the caller's seat, 0 for the owner), iconId. */
    JSONObject setMicIcon(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        int index = (int) request.longParam("index", -1);
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            RoomStore.Seat seat = room.seats.get(index);
            boolean seated = index == 0 ? room.owUid == s.uid : seat != null && seat.uid == s.uid;
            if (!seated) {
                return Reply.error(403, "請先上麥");
            }
            JSONObject icon = rooms.ad(RoomStore.GROUP_MIC_EXPRESSIONS, (int) request.longParam("iconId", -1));
            if (icon == null) {
                return Reply.error(400, "表情不存在");
            }
            JSONObject cmd = cmd("setMicIcon");
            cmd.put("iconInfo", icon.toJSONString());
            cmd.put("index", index);
            RoomApi.broadcast(room, cmd);
        }
        return Reply.ok(null);
    }

    // ---- PK ----

    private static List<Long> uids(String text) {
        List<Long> uids = new ArrayList<>();
        for (String uid : text.split(",")) {
            if (!uid.trim().isEmpty()) {
                uids.add(Long.parseLong(uid.trim()));
            }
        }
        return uids;
    }

    private JSONArray users(List<Long> uids) {
        JSONArray users = new JSONArray();
        for (long uid : uids) {
            users.add(userJson(uid));
        }
        return users;
    }

    private static boolean inGroup(JSONObject pk, String group, long uid) {
        for (Object o : pk.getJSONArray(group)) {
            if (((JSONObject) o).getLongValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    private JSONObject pkCmd(String action, JSONObject pk) {
        JSONObject cmd = cmd(action);
        cmd.put("groupAScore", pk.getIntValue("groupAScore"));
        cmd.put("groupBScore", pk.getIntValue("groupBScore"));
        cmd.put("leftSeconds", pk.getIntValue("leftSeconds"));
        return cmd;
    }

    /** Adds a gift to the running PK's score of the receiver's group and tells the room. */
    private void countForPk(RoomStore.Room room, long fromUid, long toUid, long value) {
        JSONObject pk = room.pk;
        if (pk == null) {
            return;
        }
        String group = inGroup(pk, "groupAUsers", toUid) ? "A" : inGroup(pk, "groupBUsers", toUid) ? "B" : null;
        if (group == null) {
            return;
        }
        long add = pk.getIntValue("type") == 1
                ? (pkSenders.computeIfAbsent(room.roomId, k -> new HashSet<>()).add(group + fromUid) ? 1 : 0)
                : value;
        pk.put("group" + group + "Score", pk.getIntValue("group" + group + "Score") + add);
        pk.put("leftSeconds", Math.max(0, pk.getIntValue("seconds")
                - (int) ((System.currentTimeMillis() - pk.getLongValue("startTime")) / 1000)));
        RoomApi.broadcast(room, pkCmd("roompk_update", pk));
    }

    /** roompk/startPk: roomId, type, seconds, groupAUids, groupBUids (comma-separated). Owner only. */
    JSONObject startPk(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        int seconds = (int) request.longParam("seconds", 0);
        List<Long> groupA = uids(request.param("groupAUids"));
        List<Long> groupB = uids(request.param("groupBUids"));
        final JSONObject pk = new JSONObject(true);
        final RoomStore.Room room;
        synchronized (rooms) {
            room = ownRoom(s, request);
            if (room == null) {
                return Reply.error(403, "只有房主可以發起PK");
            }
            if (room.pk != null) {
                return Reply.error(409, "PK進行中");
            }
            if (seconds <= 0 || groupA.isEmpty() || groupB.isEmpty()) {
                return Reply.error(400, "PK設置無效");
            }
            pk.put("id", nextPkId++);
            pk.put("roomId", room.roomId);
            pk.put("roomNum", room.roomNum);
            pk.put("type", (int) request.longParam("type", 1));
            pk.put("groupAScore", 0);
            pk.put("groupBScore", 0);
            pk.put("groupAUsers", users(groupA));
            pk.put("groupBUsers", users(groupB));
            pk.put("seconds", seconds);
            pk.put("leftSeconds", seconds);
            pk.put("startTime", System.currentTimeMillis());
            room.pk = pk;
            pkSenders.remove(room.roomId);
            RoomApi.broadcast(room, pkCmd("roompk_start", pk));
        }
        pkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (rooms) {
                    if (room.pk != pk) {
                        return;
                    }
                    room.pk = null;
                    pk.put("leftSeconds", 0);
                    pkHistory.computeIfAbsent(room.roomId, k -> new ArrayList<>()).add(0, pk);
                    RoomApi.broadcast(room, pkCmd("roompk_stop", pk));
                }
            }
        }, seconds * 1000L);
        return Reply.ok(null);
    }

    /** roompk/roomPkList: roomId, pageNo (from 1), count. Ended PKs, newest first. */
    JSONObject roomPkList(Request request) {
        int page = (int) Math.max(1, request.longParam("pageNo", 1));
        int count = (int) Math.max(1, request.longParam("count", 30));
        JSONArray list = new JSONArray();
        synchronized (rooms) {
            RoomStore.Room room = rooms.room(request.param("roomId"));
            if (room == null) {
                return Reply.error(404, "房間不存在");
            }
            List<JSONObject> history = pkHistory.getOrDefault(room.roomId, new ArrayList<>());
            for (int i = (page - 1) * count; i < Math.min(history.size(), page * count); i++) {
                list.add(history.get(i));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("roomPks", list);
        return Reply.ok(data);
    }

    // ---- music, activities ----

    /** music/search: roomId, keyWord (empty: every song), pageNo (from 1, ten a page). */
    JSONObject musicSearch(Request request) {
        String keyWord = request.param("keyWord").trim();
        int page = (int) Math.max(1, request.longParam("pageNo", 1));
        String base = "http://" + request.header("Host") + "/";
        List<JSONObject> found = new ArrayList<>();
        for (Object o : songs) {
            JSONObject song = (JSONObject) o;
            if (keyWord.isEmpty() || song.getString("title").contains(keyWord) || song.getString("author").contains(keyWord)) {
                JSONObject copy = song.clone();
                copy.put("url", base + song.getString("url"));
                found.add(copy);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
            list.add(found.get(i));
        }
        JSONObject data = new JSONObject(true);
        data.put("musicList", list);
        return Reply.ok(data);
    }

    /** music/file/<id>.mp3 (the url music/search gives): the song's file, one second of silence. */
    JSONObject musicFile(Request request) {
        String name = request.path().substring(request.path().lastIndexOf('/'));
        for (Object o : songs) {
            if (((JSONObject) o).getString("url").endsWith(name)) {
                return Reply.file("audio/mpeg", silentMp3(1));
            }
        }
        return Reply.error(404, "沒有這首歌");
    }

    /**
     * Seconds of silence as MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: frames of 417 bytes
     * (1152 samples each), a 4-byte header followed by zero side information and no audio data.
     */
    static byte[] silentMp3(int seconds) {
        int frameLength = 144 * 128000 / 44100;
        int frames = (seconds * 44100 + 1151) / 1152;
        byte[] mp3 = new byte[frames * frameLength];
        for (int i = 0; i < mp3.length; i += frameLength) {
            mp3[i] = (byte) 0xFF; // sync
            mp3[i + 1] = (byte) 0xFB; // sync, MPEG-1, Layer III, no CRC
            mp3[i + 2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz, no padding
            mp3[i + 3] = (byte) 0xC0; // mono
        }
        return mp3;
    }

    /**
     * upload/svga/effect.svga (Store.animationUrl): the animation of mounts, mic expressions and
     * magic gifts, a 1.x SVGA file (a zip) whose movie.spec holds the movie's header alone: 100 x
     * 100, 20 fps, 40 frames (two seconds). The SVGA stand-in reads no more and draws nothing.
     */
    JSONObject animation(Request request) {
        ByteArrayOutputStream svga = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(svga)) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write("{\"movie\":{\"viewBox\":{\"width\":100,\"height\":100},\"fps\":20,\"frames\":40}}"
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Reply.file("application/octet-stream", svga.toByteArray());
    }

    /** room/activity/list: roomId. The activities shown in the room's bar. */
    JSONObject activityList(Request request) {
        JSONObject data = new JSONObject(true);
        data.put("ads", activities.clone());
        return Reply.ok(data);
    }
}
