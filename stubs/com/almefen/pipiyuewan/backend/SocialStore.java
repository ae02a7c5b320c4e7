/*
 * Part of the backend stand-in (see BackendServer): who follows whom, friendships (both ways),
 * friend requests (pending, accepted or refused), each user's blacklist and the system messages
 * sent to a user (read or not). Users themselves live in the Store. All methods are synchronized
 * on this object (a Relation's on the relation).
 */
package com.almefen.pipiyuewan.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialStore {
    public static final int APPLY_PENDING = 0;
    public static final int APPLY_ACCEPTED = 1;
    public static final int APPLY_REFUSED = 2;

    /** A friend request from one user to another, with its note and result. */
    public static class Apply {
        public long id;
        public long fromUid;
        public long toUid;
        public String remark = "";
        public int result = APPLY_PENDING;
        public long createTime;
    }

    /** A system message to one user. */
    public static class SysMsg {
        public String name = "";
        public long createTime;
        public boolean read;
    }

    /** A one-way relation between users (who follows or blacklisted whom), in the order made. */
    public static class Relation {
        private final Map<Long, Set<Long>> sets = new HashMap<>();

        private Set<Long> of(long uid) {
            return sets.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        }

        public synchronized void add(long uid, long other) {
            of(uid).add(other);
        }

        public synchronized void remove(long uid, long other) {
            of(uid).remove(other);
        }

        public synchronized boolean has(long uid, long other) {
            return of(uid).contains(other);
        }

        /** How many users relate to other (of the follows: other's followers). */
        public synchronized int countTo(long other) {
            int n = 0;
            for (Set<Long> set : sets.values()) {
                n += set.contains(other) ? 1 : 0;
            }
            return n;
        }

        /** The users uid relates to, the latest first. */
        public synchronized List<Long> list(long uid) {
            List<Long> list = new ArrayList<>(of(uid));
            Collections.reverse(list);
            return list;
        }
    }

    public final Relation follows = new Relation();
    /** Kept both ways. */
    public final Relation friends = new Relation();
    public final Relation blacklists = new Relation();
    private final List<Apply> applies = new ArrayList<>();
    private final Map<Long, List<SysMsg>> sysMsgs = new HashMap<>();
    private long nextApplyId = 1;

    public void unfriend(long a, long b) {
        friends.remove(a, b);
        friends.remove(b, a);
    }

    /** A new pending request, or the pending one between the two with its note renewed. */
    public synchronized Apply apply(long fromUid, long toUid, String remark) {
        for (Apply a : applies) {
            if (a.fromUid == fromUid && a.toUid == toUid && a.result == APPLY_PENDING) {
                a.remark = remark;
                a.createTime = System.currentTimeMillis();
                return a;
            }
        }
        Apply a = new Apply();
        a.id = nextApplyId++;
        a.fromUid = fromUid;
        a.toUid = toUid;
        a.remark = remark;
        a.createTime = System.currentTimeMillis();
        applies.add(a);
        return a;
    }

    /** The requests sent to uid, the latest first. */
    public synchronized List<Apply> appliesTo(long uid) {
        List<Apply> list = new ArrayList<>();
        for (Apply a : applies) {
            if (a.toUid == uid) {
                list.add(0, a);
            }
        }
        return list;
    }

    /** Answers request id sent to uid: accepted makes the two friends. Null when uid got no such request. */
    public synchronized Apply answer(long uid, long id, boolean accept) {
        for (Apply a : applies) {
            if (a.id == id && a.toUid == uid) {
                a.result = accept ? APPLY_ACCEPTED : APPLY_REFUSED;
                if (accept) {
                    friends.add(a.fromUid, a.toUid);
                    friends.add(a.toUid, a.fromUid);
                }
                return a;
            }
        }
        return null;
    }

    /** Forgets every request sent to uid. */
    public synchronized void clearAppliesTo(long uid) {
        applies.removeIf(a -> a.toUid == uid);
    }

    // ---- system messages ----

    /** Sends uid a new, unread system message. */
    public synchronized SysMsg addSystemMessage(long uid, String name) {
        SysMsg m = new SysMsg();
        m.name = name;
        m.createTime = System.currentTimeMillis();
        sysMsgs.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
        return m;
    }

    /** The latest system message of uid, or null. */
    public synchronized SysMsg latestSystemMessage(long uid) {
        List<SysMsg> list = sysMsgs.get(uid);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized boolean hasUnreadSystemMessage(long uid) {
        for (SysMsg m : sysMsgs.getOrDefault(uid, new ArrayList<>())) {
            if (!m.read) {
                return true;
            }
        }
        return false;
    }
}
