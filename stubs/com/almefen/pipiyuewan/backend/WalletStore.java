/*
 * Part of the backend stand-in (see BackendServer): the wallet side of each user, next to the
 * balances kept on the Store's UserRecord. Recharge orders (made, never paid here: no payment
 * service reaches this machine), the real-name certification and its review state, the bound bank
 * card, withdraw orders, the inviter a user bound and the coins earned by invitations, and the
 * store's privileges exchanged for those coins. The products and store items are fixed lists.
 * All methods are synchronized on this object.
 */
package com.almefen.pipiyuewan.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class WalletStore {

    /** A diamond pack: its price in yuan (chargeMoney) and the diamonds it gives. */
    public static class Product {
        public final int id;
        public final int chargeMoney;
        public final int diamonds;
        public final int freeCoin;

        Product(int id, int chargeMoney, int diamonds, int freeCoin) {
            this.id = id;
            this.chargeMoney = chargeMoney;
            this.diamonds = diamonds;
            this.freeCoin = freeCoin;
        }
    }

    public static class RechargeOrder {
        public String orderNo;
        public long uid;
        public int productId;
        public String payChannel;
    }

    /** verifyStatus: 0 under review, 1 passed, 2 refused. */
    public static class RealAuth {
        public String realName = "";
        public String idCard = "";
        public String idCardFront = "";
        public String idCardBack = "";
        public String idCardHand = "";
        public int verifyStatus;
    }

    public static class BankCard {
        public String account = "";
        public String userName = "";
        public String bankName = "";
        public String subBankName = "";
        public String province = "";
        public String city = "";
        public long createTime;
    }

    /** status: 0 waiting, 1 paid out, 2 under way, 3 refused (reason says why). */
    public static class WithdrawOrder {
        public long uid;
        public int amount;
        public int status;
        public String reason = "";
        public long createTime;
    }

    /**
     * A store item: a privilege of a group (1 mount, 2 medal, 3 admission nameplate ... 7 mic) lasting
     * days, for price coins; its placeholder picture has the colour rgb.
     */
    public static class StoreItem {
        public final int id;
        public final int groupId;
        public final String name;
        public final int price;
        public final int days;
        public final int rgb;

        StoreItem(int id, int groupId, String name, int price, int days, int rgb) {
            this.id = id;
            this.groupId = groupId;
            this.name = name;
            this.price = price;
            this.days = days;
            this.rgb = rgb;
        }
    }

    /** A privilege a user owns (from the store), with its time and whether it is in use. */
    public static class UserPrivilege {
        public int pid;
        public long uid;
        public StoreItem item;
        public long startTime;
        public long endTime;
        public boolean inUse;
    }

    public static class Invitation {
        public long inviterUid;
        public long invitedUid;
        public long createTime;
    }

    public final List<Product> products = new ArrayList<>();
    public final List<StoreItem> storeItems = new ArrayList<>();
    private final List<RechargeOrder> rechargeOrders = new ArrayList<>();
    private final Map<Long, RealAuth> realAuths = new HashMap<>();
    private final Map<Long, BankCard> bankCards = new HashMap<>();
    private final List<WithdrawOrder> withdrawOrders = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<UserPrivilege> privileges = new ArrayList<>();
    /** uid -> coins earned by invitations (the store's currency). */
    private final Map<Long, Long> voiceCoins = new HashMap<>();
    private long nextOrderNo = 1;
    private int nextPrivilegeId = 1;

    WalletStore() {
        products.add(new Product(1, 6, 60, 0));
        products.add(new Product(2, 30, 300, 10));
        products.add(new Product(3, 98, 980, 50));
        products.add(new Product(4, 298, 2980, 200));
        products.add(new Product(5, 648, 6480, 500));
        products.add(new Product(6, 1998, 19980, 2000));
        storeItems.add(new StoreItem(1, 1, "跑車", 300, 7, 0x3949ab));
        storeItems.add(new StoreItem(2, 2, "新人勳章", 100, 30, 0x8d6e63));
        storeItems.add(new StoreItem(3, 4, "星光光圈", 200, 7, 0x00bcd4));
        storeItems.add(new StoreItem(4, 6, "金色昵稱", 500, 7, 0xc0ca33));
        storeItems.add(new StoreItem(5, 3, "星耀銘牌", 200, 7, 0x26a69a));
        storeItems.add(new StoreItem(6, 5, "萌新銘牌", 150, 30, 0x546e7a));
    }

    public synchronized Product product(long id) {
        List<Product> found = where(products, p -> p.id == id);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized StoreItem storeItem(long id) {
        List<StoreItem> found = where(storeItems, i -> i.id == id);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized RechargeOrder newRechargeOrder(long uid, int productId, String payChannel) {
        RechargeOrder order = new RechargeOrder();
        order.orderNo = String.format("R%010d", nextOrderNo++);
        order.uid = uid;
        order.productId = productId;
        order.payChannel = payChannel;
        rechargeOrders.add(order);
        return order;
    }

    public synchronized List<RechargeOrder> rechargeOrders(long uid) {
        return where(rechargeOrders, o -> o.uid == uid);
    }

    private static <T> List<T> where(List<T> all, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : all) {
            if (keep.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** The user's certification, or null when none was submitted. */
    public synchronized RealAuth realAuth(long uid) {
        return realAuths.get(uid);
    }

    synchronized void submitRealAuth(long uid, RealAuth auth) {
        realAuths.put(uid, auth);
    }

    /** The reviewer's decision on a submitted certification. */
    public synchronized void review(long uid, boolean passed) {
        realAuths.get(uid).verifyStatus = passed ? 1 : 2;
    }

    public synchronized BankCard bankCard(long uid) {
        return bankCards.get(uid);
    }

    synchronized void bindBankCard(long uid, BankCard card) {
        bankCards.put(uid, card);
    }

    synchronized void addWithdrawOrder(WithdrawOrder order) {
        withdrawOrders.add(0, order);
    }

    /** The user's withdraw orders, newest first. */
    public synchronized List<WithdrawOrder> withdrawOrders(long uid) {
        return where(withdrawOrders, o -> o.uid == uid);
    }

    public synchronized Invitation invitationOf(long invitedUid) {
        List<Invitation> found = where(invitations, i -> i.invitedUid == invitedUid);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized void addInvitation(long inviterUid, long invitedUid) {
        Invitation i = new Invitation();
        i.inviterUid = inviterUid;
        i.invitedUid = invitedUid;
        i.createTime = System.currentTimeMillis();
        invitations.add(0, i);
    }

    /** The users inviterUid invited, newest first. */
    public synchronized List<Invitation> invitedBy(long inviterUid) {
        return where(invitations, i -> i.inviterUid == inviterUid);
    }

    public synchronized long voiceCoin(long uid) {
        return voiceCoins.getOrDefault(uid, 0L);
    }

    public synchronized void setVoiceCoin(long uid, long coins) {
        voiceCoins.put(uid, coins);
    }

    public synchronized UserPrivilege addPrivilege(long uid, StoreItem item) {
        UserPrivilege p = new UserPrivilege();
        p.pid = nextPrivilegeId++;
        p.uid = uid;
        p.item = item;
        p.startTime = System.currentTimeMillis();
        p.endTime = p.startTime + item.days * 24L * 3600 * 1000;
        privileges.add(0, p);
        return p;
    }

    /** The user's privileges not yet ended, newest first. */
    public synchronized List<UserPrivilege> privileges(long uid) {
        long now = System.currentTimeMillis();
        return where(privileges, p -> p.uid == uid && p.endTime > now);
    }

    /** The user's privilege of the group that is in use, or null. */
    public synchronized UserPrivilege inUse(long uid, int groupId) {
        List<UserPrivilege> found = where(privileges(uid), p -> p.inUse && p.item.groupId == groupId);
        return found.isEmpty() ? null : found.get(0);
    }
}
