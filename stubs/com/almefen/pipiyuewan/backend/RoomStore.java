/*
 * Part of the backend stand-in (see BackendServer): the voice rooms it holds, next to the users of
 * the Store: each room's owner, title, password (its MD5 hex, "" for none), chat status, theme,
 * who is in it, its eight guest seats (occupant, mute, block, music right, last heartbeat), its
 * managers and its running PK; plus the ad groups (home tabs, themes, mic expressions and
 * decorations), the gift catalogue and each user's package gifts the room screens read, and the
 * log of gifts sent (the diamond ranks sum it).
 * All methods are synchronized on this object.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomStore {
    public static final int SEAT_COUNT = 8;

    /** Ad groups the app asks for by id. */
    public static final int GROUP_HOME_TABS = 10001;
    public static final int GROUP_THEMES = 10003;
    public static final int GROUP_MIC_EXPRESSIONS = 10004;
    public static final int GROUP_MIC_DECORATIONS = 10005;

    /** One guest seat (index 1..8); uid 0 when free. */
    public static class Seat {
        public final int index;
        public long uid;
        public boolean mute;
        /** 1 open, 2 blocked (the app's values). */
        public int block = 1;
        /** 2 music allowed, 1 taken away (the app's values). */
        public int music = 2;
        public long lastHeartbeat;

        Seat(int index) {
            this.index = index;
        }
    }

    /** A room manager until expireAt (ms). */
    public static class Manager {
        public long uid;
        public long expireAt;
    }

    public static class Room {
        public int roomId;
        public long roomNum;
        public long owUid;
        public String title = "";
        public String intro = "";
        public String cover = "";
        public int catgory;
        public String passwordMd5 = "";
        /** 1 chat open, 2 locked. */
        public int chatStatus = 1;
        public int themeId;
        public long createTime;
        public final Set<Long> members = new LinkedHashSet<>();
        public final Map<Integer, Seat> seats = new HashMap<>();
        public final List<Manager> managers = new ArrayList<>();
        /** The running PK in the form the app's VoiceRoomPkInfo reads, or null. */
        public JSONObject pk;
        /** Mic decorations in the form the app's VoiceRoomMicDecorationInfo reads. */
        public final JSONArray microDecorates = new JSONArray();
        /** uid -> time (ms) until which that user may not chat in the room. */
        public final Map<Long, Long> chatLockedUntil = new HashMap<>();

        Room() {
            for (int i = 1; i <= SEAT_COUNT; i++) {
                seats.put(i, new Seat(i));
            }
        }

        public boolean locked() {
            return !passwordMd5.isEmpty();
        }

        /** The guest seat uid sits on, or null. */
        public Seat seatOf(long uid) {
            for (Seat seat : seats.values()) {
                if (seat.uid == uid) {
                    return seat;
                }
            }
            return null;
        }
    }

    /** One gift send: who gave how many of which gift to whom, their worth (price × num), when (ms). */
    public static class GiftSend {
        public long fromUid;
        public long toUid;
        public long giftId;
        public int num;
        public long value;
        public long time;
    }

    private final Store store;
    private final Map<Integer, Room> rooms = new HashMap<>();
    private final List<GiftSend> giftSends = new ArrayList<>();
    private final Map<Integer, JSONArray> adGroups = new HashMap<>();
    private final JSONArray giftCatalogue = new JSONArray();
    /** uid -> giftId -> count of package gifts owned. */
    private final Map<Long, Map<Long, Integer>> packageGifts = new HashMap<>();
    private int nextRoomId = 10001;
    /** Whether the gift function is open (index/init "open"). */
    public boolean giftOpen = true;

    RoomStore(Store store) {
        this.store = store;
        addAd(GROUP_HOME_TABS, 1, "推薦", "", "");
        addAd(GROUP_HOME_TABS, 2, "交友", "", "");
        addAd(GROUP_HOME_TABS, 3, "點唱", "", "");
        addAd(GROUP_THEMES, 11, "星空", picture(0x1a237e), "{\"groupId\":" + GROUP_MIC_DECORATIONS + "}");
        addAd(GROUP_THEMES, 12, "海洋", picture(0x00838f), "{\"groupId\":" + GROUP_MIC_DECORATIONS + "}");
        addAd(GROUP_MIC_EXPRESSIONS, 21, "鼓掌", picture(0xffb300), "");
        addAd(GROUP_MIC_EXPRESSIONS, 22, "愛心", picture(0xe91e63), "");
        addAd(GROUP_MIC_DECORATIONS, 31, "光環", picture(0xfdd835), "");
        addAd(GROUP_MIC_DECORATIONS, 32, "花環", picture(0x43a047), "");
        addGift(1, "玫瑰", 1, 1, false, 0xd50000);
        addGift(2, "愛心", 10, 1, false, 0xff4081);
        addGift(3, "跑車", 520, 1, false, 0x2962ff);
        addGift(4, "棒棒糖", 0, 2, false, 0xff6d00);
        addGift(5, "魔法棒", 99, 1, true, 0xaa00ff);
    }

    private String picture(int rgb) {
        return store.placeholderUrl(rgb);
    }

    /** img is the picture lists show; link the one a theme or decoration draws (an expression's is the SVGA file). */
    private void addAd(int groupId, int id, String name, String img, String info) {
        JSONArray group = adGroups.get(groupId);
        if (group == null) {
            group = new JSONArray();
            adGroups.put(groupId, group);
        }
        JSONObject ad = new JSONObject(true);
        ad.put("id", id);
        ad.put("groupId", groupId);
        ad.put("name", name);
        ad.put("img", img);
        ad.put("link", groupId == GROUP_MIC_EXPRESSIONS ? store.animationUrl() : img);
        ad.put("info", info);
        ad.put("orderIndex", group.size() + 1);
        group.add(ad);
    }

    /** type 1: bought with diamonds; type 2: free. */
    private void addGift(long giftId, String name, int price, int type, boolean magic, int rgb) {
        JSONObject gift = new JSONObject(true);
        gift.put("giftId", giftId);
        gift.put("name", name);
        gift.put("image", picture(rgb));
        gift.put("icon", picture(rgb));
        gift.put("price", price);
        gift.put("unit", "鑽石");
        gift.put("type", type);
        gift.put("state", 1);
        gift.put("isMagic", magic);
        giftCatalogue.add(gift);
    }

    /** A new room owned by owUid. */
    public synchronized Room create(long owUid, String title, String intro, int catgory) {
        Room room = new Room();
        room.roomId = nextRoomId++;
        room.roomNum = room.roomId;
        room.owUid = owUid;
        room.title = title;
        room.intro = intro;
        room.catgory = catgory;
        room.createTime = System.currentTimeMillis();
        rooms.put(room.roomId, room);
        Store.UserRecord owner = store.user(owUid);
        if (owner != null) {
            owner.roomId = String.valueOf(room.roomId);
        }
        return room;
    }

    /** The room of an id as the app sends it, or null. */
    public synchronized Room room(String roomId) {
        try {
            return rooms.get(Integer.parseInt(roomId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Every room, in no order. */
    public synchronized List<Room> all() {
        return new ArrayList<>(rooms.values());
    }

    public synchronized JSONArray ads(int groupId) {
        JSONArray group = adGroups.get(groupId);
        return group == null ? new JSONArray() : (JSONArray) group.clone();
    }

    public synchronized JSONObject ad(int groupId, int id) {
        for (Object o : ads(groupId)) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Catalogue gifts of a type (1 paid, 2 free) or, with magic, the magic ones. */
    public synchronized JSONArray gifts(int type, boolean magic) {
        JSONArray result = new JSONArray();
        for (Object o : giftCatalogue) {
            JSONObject gift = (JSONObject) o;
            if (magic ? gift.getBooleanValue("isMagic") : gift.getIntValue("type") == type && !gift.getBooleanValue("isMagic")) {
                result.add(gift.clone());
            }
        }
        return result;
    }

    /** Logs num of a catalogue gift given by fromUid to toUid at time, worth its price × num. */
    public synchronized GiftSend recordGiftSend(long fromUid, long toUid, long giftId, int num, long time) {
        GiftSend send = new GiftSend();
        send.fromUid = fromUid;
        send.toUid = toUid;
        send.giftId = giftId;
        send.num = num;
        send.time = time;
        for (Object o : giftCatalogue) {
            JSONObject gift = (JSONObject) o;
            if (gift.getLongValue("giftId") == giftId) {
                send.value = gift.getLongValue("price") * num;
            }
        }
        giftSends.add(send);
        return send;
    }

    /** Every gift send logged, oldest first. */
    public synchronized List<GiftSend> giftSends() {
        return new ArrayList<>(giftSends);
    }

    /** Gives uid count more of a catalogue gift to send from the package. */
    public synchronized void addPackageGift(long uid, long giftId, int count) {
        Map<Long, Integer> owned = packageGifts.get(uid);
        if (owned == null) {
            owned = new HashMap<>();
            packageGifts.put(uid, owned);
        }
        owned.merge(giftId, count, Integer::sum);
    }

    /** The package gifts uid owns, each with its giftCount. */
    public synchronized JSONArray packageGiftsOf(long uid) {
        JSONArray result = new JSONArray();
        Map<Long, Integer> owned = packageGifts.get(uid);
        if (owned == null) {
            return result;
        }
        for (Object o : giftCatalogue) {
            JSONObject gift = (JSONObject) o;
            Integer count = owned.get(gift.getLongValue("giftId"));
            if (count != null && count > 0) {
                JSONObject item = gift.clone();
                item.put("giftCount", count);
                item.put("isPackage", true);
                result.add(item);
            }
        }
        return result;
    }
}
