/*
 * Part of the backend stand-in (see BackendServer): what a profile page shows beside the user's
 * fields. The album is the user's uploaded pictures in the order kept by user/userEdit's picIds;
 * user/deletePicture takes one out. The gift wall sums the gifts a user received per gift (count
 * and worth) from the log of gift sends; gift/myReceivedGifts and gift/mySentGifts page that log
 * for the logged-in user. privilege/userPagePrivilegeInfo answers a user's honour level (from the
 * diamonds the user gave in gifts, LEVEL_SCORE a level) and, of the privileges owned (see
 * WalletStore), the medals (group 2) and mounts (group 1).
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileApi {
    static final int GIFT_RECORD_PAGE_SIZE = 20;
    static final long LEVEL_SCORE = 1000;

    private final Store store;

    ProfileApi(Store store) {
        this.store = store;
    }

    /** The user's album as AlbumItem reads it. */
    static JSONArray album(Store store, Store.UserRecord user) {
        JSONArray album = new JSONArray();
        synchronized (store) {
            for (long picId : user.album) {
                Store.Picture picture = store.picture(picId);
                JSONObject item = new JSONObject(true);
                item.put("picId", picId);
                item.put("uid", user.uid);
                item.put("url", picture.url);
                album.add(item);
            }
        }
        return album;
    }

    /** Keeps the album's pictures named in picIds ("7,3,9"), in that order; others stay last. */
    static void orderAlbum(Store.UserRecord user, String picIds) {
        List<Long> ordered = new ArrayList<>();
        for (String id : picIds.split(",")) {
            try {
                long picId = Long.parseLong(id.trim());
                if (user.album.contains(picId) && !ordered.contains(picId)) {
                    ordered.add(picId);
                }
            } catch (NumberFormatException ignored) {
                // not a picture id
            }
        }
        for (long picId : user.album) {
            if (!ordered.contains(picId)) {
                ordered.add(picId);
            }
        }
        user.album.clear();
        user.album.addAll(ordered);
    }

    /** The gifts uid received, one entry per gift as UserGiftInfoItem reads it (count, allamount). */
    static JSONArray giftWall(Store store, long uid) {
        Map<Long, JSONObject> wall = new LinkedHashMap<>();
        for (RoomStore.GiftSend send : store.rooms.giftSends()) {
            JSONObject gift = send.toUid == uid ? RoomPlayApi.catalogueGift(store.rooms, send.giftId) : null;
            if (gift != null) {
                JSONObject item = wall.computeIfAbsent(send.giftId, id -> gift);
                item.put("count", item.getIntValue("count") + send.num);
                item.put("allamount", item.getLongValue("allamount") + send.value);
            }
        }
        return new JSONArray(new ArrayList<>(wall.values()));
    }

    /** user/deletePicture: picId of a picture in one's own album. */
    JSONObject deletePicture(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (store) {
            if (!store.user(s.uid).album.remove((Long) request.longParam("picId", -1))) {
                return Reply.error(404, "圖片不存在");
            }
        }
        return Reply.presenter(new JSONObject());
    }

    /** gift/myReceivedGifts: pageNo (from 1). The gifts the logged-in user got, newest first. */
    JSONObject myReceivedGifts(Request request) {
        return giftRecords(request, false);
    }

    /** gift/mySentGifts: pageNo (from 1). The gifts the logged-in user gave, newest first. */
    JSONObject mySentGifts(Request request) {
        return giftRecords(request, true);
    }

    private JSONObject giftRecords(Request request, boolean sent) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        List<RoomStore.GiftSend> sends = store.rooms.giftSends();
        Collections.reverse(sends);
        JSONArray list = new JSONArray();
        int skip = (int) (Math.max(1, request.longParam("pageNo", 1)) - 1) * GIFT_RECORD_PAGE_SIZE;
        for (RoomStore.GiftSend send : sends) {
            if ((sent ? send.fromUid : send.toUid) != s.uid || skip-- > 0) {
                continue;
            }
            if (list.size() == GIFT_RECORD_PAGE_SIZE) {
                break;
            }
            JSONObject record = new JSONObject(true);
            record.put("fromUid", send.fromUid);
            record.put("fromUser", store.user(send.fromUid).toJson());
            record.put("toUid", send.toUid);
            record.put("toUser", store.user(send.toUid).toJson());
            record.put("giftId", send.giftId);
            record.put("gift", RoomPlayApi.catalogueGift(store.rooms, send.giftId));
            record.put("amount", send.num);
            record.put("total", send.value);
            record.put("createTime", send.time);
            list.add(record);
        }
        JSONObject data = new JSONObject(true);
        data.put("giftList", list);
        return Reply.presenter(data);
    }

    /** privilege/userPagePrivilegeInfo: uid. Level, medals and mounts, as UserPrivilegeInfo reads them. */
    JSONObject userPagePrivilegeInfo(Request request) {
        if (AuthApi.currentSession(store, request) == null) {
            return AuthApi.notLoggedIn();
        }
        Store.UserRecord user = store.user(request.longParam("uid", -1));
        if (user == null) {
            return Reply.error(404, "用戶不存在");
        }
        Map<Long, Long> given = new LinkedHashMap<>();
        for (Store.UserRecord u : store.users()) {
            given.put(u.uid, 0L);
        }
        for (RoomStore.GiftSend send : store.rooms.giftSends()) {
            given.merge(send.fromUid, send.value, Long::sum);
        }
        long score = given.get(user.uid);
        int below = 0;
        for (long other : given.values()) {
            below += other < score ? 1 : 0;
        }
        int level = (int) (score / LEVEL_SCORE) + 1;
        JSONObject data = new JSONObject(true);
        data.put("userLevel", level(level, below * 100 / given.size()));
        data.put("nextUserLevelEnum", level(level + 1, 0));
        data.put("distanceScore", level * LEVEL_SCORE - score);
        JSONArray medals = new JSONArray();
        JSONArray mounts = new JSONArray();
        for (WalletStore.UserPrivilege p : store.wallet.privileges(user.uid)) {
            if (p.item.groupId == 1 || p.item.groupId == 2) {
                JSONObject privilege = new JSONObject(true);
                privilege.put("uid", p.uid);
                privilege.put("pid", p.pid);
                privilege.put("groupid", p.item.groupId);
                privilege.put("name", p.item.name);
                privilege.put("useStatus", p.inUse);
                privilege.put("leftDays", (p.endTime - System.currentTimeMillis() + 24 * 3600 * 1000L - 1) / (24 * 3600 * 1000L));
                (p.item.groupId == 1 ? mounts : medals).add(WalletApi.pictures(store, privilege, p.item));
            }
        }
        data.put("medal", medals);
        data.put("mounts", mounts);
        return Reply.ok(data);
    }

    private static JSONObject level(int level, int beyondPercent) {
        JSONObject l = new JSONObject(true);
        l.put("topLevel", (level - 1) / 5 + 1);
        l.put("subLevel", (level - 1) % 5 + 1);
        l.put("name", "Lv." + level);
        l.put("beyondPercent", beyondPercent);
        l.put("min", (level - 1) * LEVEL_SCORE);
        l.put("max", level * LEVEL_SCORE);
        l.put("icon", "");
        return l;
    }
}
