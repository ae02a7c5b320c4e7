/*
 * Part of the backend stand-in (see BackendServer): the home tabs, read from the shared Store.
 * Room categories are the home-tab ad group of the RoomStore (a room's catgory is one of its ids);
 * each lists its rooms newest first, PAGE_SIZE a page. room/index gives the room screen's two tabs
 * (entertainment, then the hot grid) with page 1 of every category; room/listLatestWithBanner gives
 * the banners and a page of every category, the asked one (0: the first) selected. article/list
 * pages the community articles; user/searchByUserNum and room/search find users and rooms; the
 * diamond ranks sum the worth of the gifts each user received or sent, this week (from Monday
 * 00:00) or ever, with the logged-in user's place and how many places it rose since the period
 * before; room/myRoomInfo gives the logged-in user's own room. Lists answer in the presenter form.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HomeApi {
    static final int PAGE_SIZE = 10;
    static final int RANK_SIZE = 50;

    private final Store store;

    HomeApi(Store store) {
        this.store = store;
    }

    private static <T> List<T> page(List<T> all, long pageNo) {
        int from = (int) Math.max(0, (pageNo - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** A room in the form of the app's RoomBean, its owner included. */
    private JSONObject roomBean(RoomStore.Room room) {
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
        r.put("startedTime", System.currentTimeMillis() - room.createTime);
        r.put("count", room.members.size());
        r.put("isLive", room.members.contains(room.owUid) ? 1 : 0);
        r.put("chatStatus", room.chatStatus);
        r.put("locked", room.locked());
        Store.UserRecord owner = store.user(room.owUid);
        r.put("owner", owner == null ? null : owner.toJson());
        return r;
    }

    /** The rooms of a category, newest first. */
    private List<RoomStore.Room> roomsOf(int catgory) {
        List<RoomStore.Room> list = new ArrayList<>();
        for (RoomStore.Room room : store.rooms.all()) {
            if (room.catgory == catgory) {
                list.add(room);
            }
        }
        list.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime)
                : Integer.compare(b.roomId, a.roomId));
        return list;
    }

    /** Every category with page pageNo of its rooms; catgory (0: the first) is the selected one. */
    private JSONArray categories(long catgory, long pageNo) {
        JSONArray tabs = new JSONArray();
        for (Object o : store.rooms.ads(RoomStore.GROUP_HOME_TABS)) {
            JSONObject ad = (JSONObject) o;
            int id = ad.getIntValue("id");
            JSONObject tab = new JSONObject(true);
            tab.put("tabId", id);
            tab.put("title", ad.getString("name"));
            tab.put("style", 1);
            tab.put("selected", catgory == 0 ? tabs.isEmpty() : catgory == id);
            JSONArray rooms = new JSONArray();
            for (RoomStore.Room room : page(roomsOf(id), pageNo)) {
                rooms.add(roomBean(room));
            }
            tab.put("rooms", rooms);
            tabs.add(tab);
        }
        return tabs;
    }

    private JSONArray banners() {
        JSONArray banners = new JSONArray();
        for (HomeStore.Banner b : store.home.banners()) {
            JSONObject banner = new JSONObject(true);
            banner.put("img", b.img);
            banner.put("link", b.link);
            banners.add(banner);
        }
        return banners;
    }

    /** room/index: the room screen's tabs. */
    JSONObject index(Request request) {
        JSONArray list = new JSONArray();
        String[] titles = {"娛樂", "熱門"};
        for (int i = 0; i < titles.length; i++) {
            JSONObject tab = new JSONObject(true);
            tab.put("tabId", i + 1);
            tab.put("title", titles[i]);
            tab.put("banners", banners());
            tab.put("subTabs", categories(0, 1));
            list.add(tab);
        }
        JSONObject fields = new JSONObject();
        fields.put("list", list);
        return Reply.presenter(fields);
    }

    /** room/listLatestWithBanner: catgory, pageNo. */
    JSONObject listLatestWithBanner(Request request) {
        long catgory = request.longParam("catgory", 0);
        JSONObject pageData = new JSONObject(true);
        pageData.put("tabId", catgory);
        pageData.put("banners", banners());
        pageData.put("subTabs", categories(catgory, request.longParam("pageNo", 1)));
        JSONObject fields = new JSONObject();
        fields.put("pageData", pageData);
        return Reply.presenter(fields);
    }

    /** article/list: pageNo. */
    JSONObject articleList(Request request) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        JSONArray articles = new JSONArray();
        for (HomeStore.Article a : page(store.home.articles(), request.longParam("pageNo", 1))) {
            JSONObject article = new JSONObject(true);
            Store.UserRecord user = store.user(a.uid);
            article.put("uid", a.uid);
            article.put("user", user == null ? null : user.toJson());
            article.put("title", a.title);
            article.put("content", a.content);
            article.put("formatTime", format.format(new Date(a.createTime)));
            article.put("tags", a.tags);
            article.put("imgs", a.imgs);
            articles.add(article);
        }
        JSONObject fields = new JSONObject();
        fields.put("articles", articles);
        return Reply.presenter(fields);
    }

    /** user/searchByUserNum: userNum. */
    JSONObject searchByUserNum(Request request) {
        long userNum = request.longParam("userNum", -1);
        for (Store.UserRecord user : store.users()) {
            if (user.userNum == userNum) {
                JSONObject fields = new JSONObject();
                fields.put("user", user.toJson());
                return Reply.presenter(fields);
            }
        }
        return Reply.error(404, "用戶不存在");
    }

    /**
     * room/search: keyword, found in a room's title or number and in a user's nick or number; a
     * search that finds nothing is refused with a text, as user/searchByUserNum is.
     */
    JSONObject search(Request request) {
        String keyword = request.param("keyword").trim();
        JSONArray rooms = new JSONArray();
        JSONArray users = new JSONArray();
        if (!keyword.isEmpty()) {
            for (RoomStore.Room room : store.rooms.all()) {
                if (room.title.contains(keyword) || String.valueOf(room.roomNum).equals(keyword)) {
                    rooms.add(roomBean(room));
                }
            }
            for (Store.UserRecord user : store.users()) {
                if (user.nick.contains(keyword) || String.valueOf(user.userNum).equals(keyword)) {
                    users.add(user.toJson());
                }
            }
        }
        if (rooms.isEmpty() && users.isEmpty()) {
            return Reply.error(404, "沒有找到相關的房間或用戶");
        }
        JSONObject fields = new JSONObject();
        fields.put("rooms", rooms);
        fields.put("users", users);
        return Reply.presenter(fields);
    }

    /** Users by the worth of the gifts they received (or sent) in [from, to), most first. */
    private List<Map.Entry<Long, Long>> ranking(boolean received, long from, long to) {
        Map<Long, Long> sums = new HashMap<>();
        for (RoomStore.GiftSend send : store.rooms.giftSends()) {
            if (send.time >= from && send.time < to) {
                sums.merge(received ? send.toUid : send.fromUid, send.value, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> list = new ArrayList<>(sums.entrySet());
        list.sort((a, b) -> !a.getValue().equals(b.getValue()) ? Long.compare(b.getValue(), a.getValue())
                : Long.compare(a.getKey(), b.getKey()));
        return list;
    }

    /** 1-based place of uid, 0 when not ranked. */
    private static int place(List<Map.Entry<Long, Long>> ranking, long uid) {
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).getKey() == uid) {
                return i + 1;
            }
        }
        return 0;
    }

    private JSONObject rank(Request request, boolean received, boolean weekly) {
        long now = System.currentTimeMillis();
        ZoneId zone = ZoneId.systemDefault();
        LocalDate monday = LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        long weekStart = monday.atStartOfDay(zone).toInstant().toEpochMilli();
        long lastWeekStart = monday.minusWeeks(1).atStartOfDay(zone).toInstant().toEpochMilli();
        List<Map.Entry<Long, Long>> ranking = ranking(received, weekly ? weekStart : 0, now + 1);
        List<Map.Entry<Long, Long>> before = ranking(received, weekly ? lastWeekStart : 0, weekStart);
        JSONArray rank = new JSONArray();
        for (Map.Entry<Long, Long> e : ranking.subList(0, Math.min(RANK_SIZE, ranking.size()))) {
            JSONObject item = new JSONObject(true);
            Store.UserRecord user = store.user(e.getKey());
            item.put("uid", e.getKey());
            item.put("coinSum", e.getValue());
            item.put("user", user == null ? null : user.toJson());
            rank.add(item);
        }
        Store.Session s = AuthApi.currentSession(store, request);
        int userRank = s == null ? 0 : place(ranking, s.uid);
        int placeBefore = s == null ? 0 : place(before, s.uid);
        JSONObject data = new JSONObject(true);
        data.put("rank", rank);
        data.put("userRank", userRank);
        data.put("changed", userRank > 0 && placeBefore > 0 ? placeBefore - userRank : 0);
        return Reply.presenter(data);
    }

    JSONObject weeklyReceiveDiamonRank(Request request) {
        return rank(request, true, true);
    }

    JSONObject receiveDiamonRank(Request request) {
        return rank(request, true, false);
    }

    JSONObject weeklySendDiamonRank(Request request) {
        return rank(request, false, true);
    }

    JSONObject sendDiamonRank(Request request) {
        return rank(request, false, false);
    }

    /** room/myRoomInfo: the logged-in user's own room under "room", none when it has none. */
    JSONObject myRoomInfo(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        JSONObject data = new JSONObject();
        for (RoomStore.Room room : store.rooms.all()) {
            if (room.owUid == s.uid) {
                data.put("room", roomBean(room));
            }
        }
        return Reply.ok(data);
    }
}
