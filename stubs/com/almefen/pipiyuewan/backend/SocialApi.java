/*
 * Part of the backend stand-in (see BackendServer): the messages tab's server side, answered from
 * the SocialStore for the logged-in user. The system-message row (sysmsg/checkunread: the latest
 * message and whether any is unread), follows, friends and friend requests, and the blacklist.
 * The follow and friend lists come a page at a time (pageNo from 1, PAGE_SIZE each) under
 * data.page.records; the actions answer in the presenter form (errorCode). A friend request and
 * its acceptance also reach the other user, when that user is the one connected to the IM
 * stand-in, as the ApplayFriendMessage the app listens for (result 0: a request, 1: accepted).
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.message.ApplayFriendMessage;

import java.util.Date;
import java.util.List;
import java.util.function.LongFunction;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class SocialApi {
    static final int PAGE_SIZE = 20;

    private final Store store;
    private final SocialStore social;

    SocialApi(Store store) {
        this.store = store;
        this.social = store.social;
    }

    private static JSONObject done() {
        return Reply.presenter(new JSONObject());
    }

    /** The uid of a parameter that names another existing user, or -1. */
    private long otherUser(Request request, String name, long self) {
        long uid = request.longParam(name, -1);
        return uid != self && store.user(uid) != null ? uid : -1;
    }

    /** A list row as FollowItemBean reads it: the user and the room it is in (0 when none). */
    private JSONObject row(long uid) {
        Store.UserRecord user = store.user(uid);
        JSONObject r = new JSONObject(true);
        r.put("uid", uid);
        r.put("nick", user.nick);
        r.put("avatar", user.avatar);
        r.put("intro", user.intro);
        long roomId = 0;
        for (RoomStore.Room room : store.rooms.all()) {
            if (room.members.contains(uid)) {
                roomId = room.roomId;
            }
        }
        r.put("roomId", roomId);
        return r;
    }

    /** Page pageNo (from 1) of all. */
    private static <T> List<T> pageOf(Request request, List<T> all) {
        int from = (int) Math.min(all.size(), Math.max(0, (request.longParam("pageNo", 1) - 1) * PAGE_SIZE));
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** Page pageNo of the users as data.page.records. */
    private JSONObject page(Request request, List<Long> uids) {
        JSONArray records = new JSONArray();
        for (long uid : pageOf(request, uids)) {
            records.add(row(uid));
        }
        JSONObject page = new JSONObject(true);
        page.put("records", records);
        JSONObject fields = new JSONObject();
        fields.put("page", page);
        return Reply.presenter(fields);
    }

    /** Delivers the request's state to uid over the IM stand-in, when uid is the one connected. */
    private static void tell(long uid, SocialStore.Apply apply) {
        if (!String.valueOf(uid).equals(RongIMClient.getInstance().getCurrentUserId())) {
            return;
        }
        ApplayFriendMessage message = new ApplayFriendMessage();
        message.setId(apply.id);
        message.setFromUid(apply.fromUid);
        message.setToUid(apply.toUid);
        message.setResult(apply.result);
        message.setRemark(apply.remark);
        message.setCreateTime(new Date(apply.createTime));
        long sender = uid == apply.toUid ? apply.fromUid : apply.toUid;
        RongIMClient.getInstance().simulateIncomingMessage(Conversation.ConversationType.PRIVATE,
                String.valueOf(sender), String.valueOf(sender), message);
    }

    /** Answers with action for the logged-in user, or refuses when no one is. */
    private JSONObject loggedIn(Request request, LongFunction<JSONObject> action) {
        Store.Session s = AuthApi.currentSession(store, request);
        return s == null ? AuthApi.notLoggedIn() : action.apply(s.uid);
    }

    /** Adds or removes (another existing user) in one of the user's relations. */
    private JSONObject change(Request request, String param, SocialStore.Relation relation, boolean add) {
        return loggedIn(request, uid -> {
            long other = otherUser(request, param, uid);
            if (other < 0) {
                return Reply.error(400, "無效的用戶");
            }
            if (add) {
                relation.add(uid, other);
            } else {
                relation.remove(uid, other);
            }
            return done();
        });
    }

    /** sysmsg/checkunread: hasUnread and the latest message (name, createTime) as sysMsg. */
    JSONObject checkUnread(Request request) {
        return loggedIn(request, uid -> {
            JSONObject data = new JSONObject(true);
            data.put("hasUnread", social.hasUnreadSystemMessage(uid));
            SocialStore.SysMsg latest = social.latestSystemMessage(uid);
            if (latest != null) {
                JSONObject msg = new JSONObject(true);
                msg.put("name", latest.name);
                msg.put("createTime", latest.createTime);
                data.put("sysMsg", msg);
            }
            return Reply.ok(data);
        });
    }

    /** follow/follows: pageNo. */
    JSONObject follows(Request request) {
        return loggedIn(request, uid -> page(request, social.follows.list(uid)));
    }

    /** follow/follow: toUid. */
    JSONObject follow(Request request) {
        return change(request, "toUid", social.follows, true);
    }

    /** follow/unfollow: toUid. */
    JSONObject unfollow(Request request) {
        return change(request, "toUid", social.follows, false);
    }

    /** friend/myFriends: pageNo. */
    JSONObject myFriends(Request request) {
        return loggedIn(request, uid -> page(request, social.friends.list(uid)));
    }

    /** friend/myFriendApplies: pageNo. The requests sent to the user as data.list. */
    JSONObject myFriendApplies(Request request) {
        return loggedIn(request, uid -> {
            JSONArray list = new JSONArray();
            for (SocialStore.Apply a : pageOf(request, social.appliesTo(uid))) {
                JSONObject item = new JSONObject(true);
                item.put("id", String.valueOf(a.id));
                item.put("fromUid", a.fromUid);
                item.put("fromUser", store.user(a.fromUid).toJson());
                item.put("remark", a.remark);
                item.put("result", a.result);
                list.add(item);
            }
            JSONObject fields = new JSONObject();
            fields.put("list", list);
            return Reply.presenter(fields);
        });
    }

    /** friend/addFriendApply: toUid, remark (may be absent). Friends already get errorCode 10000. */
    JSONObject addFriendApply(Request request) {
        return loggedIn(request, uid -> {
            long toUid = otherUser(request, "toUid", uid);
            if (toUid < 0) {
                return Reply.error(400, "無效的用戶");
            }
            if (social.friends.has(uid, toUid)) {
                JSONObject reply = done();
                reply.put("errorCode", 10000);
                reply.put("desc", "你們已經是好友了");
                return reply;
            }
            tell(toUid, social.apply(uid, toUid, request.param("remark")));
            return done();
        });
    }

    /** friend/updateApplyStatus: id, accept (true or false). */
    JSONObject updateApplyStatus(Request request) {
        return loggedIn(request, uid -> {
            SocialStore.Apply apply = social.answer(uid, request.longParam("id", -1), "true".equals(request.param("accept")));
            if (apply == null) {
                return Reply.error(404, "申請不存在");
            }
            if (apply.result == SocialStore.APPLY_ACCEPTED) {
                tell(apply.fromUid, apply);
            }
            return done();
        });
    }

    /** friend/cleanFreindApplies: forgets every request sent to the user. */
    JSONObject cleanFriendApplies(Request request) {
        return loggedIn(request, uid -> {
            social.clearAppliesTo(uid);
            return done();
        });
    }

    /** friend/deleteFriend: toUid; the friendship ends for both. */
    JSONObject deleteFriend(Request request) {
        return loggedIn(request, uid -> {
            social.unfriend(uid, request.longParam("toUid", -1));
            return done();
        });
    }

    /** user/getBlacklist: the blacklisted users as data.blackList. */
    JSONObject getBlacklist(Request request) {
        return loggedIn(request, uid -> {
            JSONArray blackList = new JSONArray();
            for (long blocked : social.blacklists.list(uid)) {
                blackList.add(store.user(blocked).toJson());
            }
            JSONObject data = new JSONObject();
            data.put("blackList", blackList);
            return Reply.ok(data);
        });
    }

    /** user/checkBlacklist: targetUid. data.check when either blacklists the other; type 1 when the target does. */
    JSONObject checkBlacklist(Request request) {
        return loggedIn(request, uid -> {
            long target = request.longParam("targetUid", -1);
            boolean blockedByTarget = social.blacklists.has(target, uid);
            JSONObject data = new JSONObject(true);
            data.put("check", blockedByTarget || social.blacklists.has(uid, target));
            data.put("type", blockedByTarget ? 1 : 2);
            return Reply.ok(data);
        });
    }

    /** user/addToBlacklist: blockId. */
    JSONObject addToBlacklist(Request request) {
        return change(request, "blockId", social.blacklists, true);
    }

    /** user/removeFromBlacklist: blockId. */
    JSONObject removeFromBlacklist(Request request) {
        return change(request, "blockId", social.blacklists, false);
    }
}
