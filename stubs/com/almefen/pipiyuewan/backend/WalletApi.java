/*
 * Part of the backend stand-in (see BackendServer): the wallet's server side over the WalletStore
 * and the users' balances. Recharge: the diamond packs and an order for one, whose charge the app
 * hands to WeChat or Alipay; nothing pays it here, so the balance stays. Withdraw: the real-name
 * certification (submitted with three uploaded pictures and the security phone's SMS code, then
 * under review), the bank card (with the province and city lists), a withdraw order taken from the
 * charm (commission) balance and its history; charm to diamonds exchange. Invitations: binding an
 * inviter by user number, the users one invited, and the store where invitation coins buy
 * privileges that are then set in use or not. Every changing call that names a "code" needs the
 * code last sent to the caller's security phone.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

class WalletApi {
    static final int PAGE_SIZE = 20;
    /** pid, province, short name, then its cities. */
    private static final String[][] LOCATIONS = {
            {"1", "廣東省", "廣東", "廣州", "深圳", "珠海"},
            {"2", "浙江省", "浙江", "杭州", "寧波"},
            {"3", "四川省", "四川", "成都", "綿陽"},
            {"4", "北京市", "北京", "北京"},
    };

    private final Store store;

    WalletApi(Store store) {
        this.store = store;
    }

    /** The caller's security phone must have been sent this code; false when not. */
    private boolean secCodeOk(Store.Session s, Request request) {
        String mobile = store.user(s.uid).secMobile;
        return !mobile.isEmpty() && store.useSmsCode(mobile, request.param("code").trim());
    }

    private static JSONObject badCode() {
        return Reply.error(400, "驗證碼錯誤或已過期");
    }

    private static <T> List<T> page(List<T> all, Request request) {
        int from = (int) Math.max(0, (request.longParam("pageNo", 1) - 1) * PAGE_SIZE);
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()));
    }

    private static JSONObject data(String key, Object value) {
        JSONObject data = new JSONObject(true);
        data.put(key, value);
        return Reply.ok(data);
    }

    // ---- recharge ----

    /** recharge/products: data.list, as ProductItem reads it. */
    JSONObject products(Request request) {
        JSONArray list = new JSONArray();
        for (WalletStore.Product p : store.wallet.products) {
            JSONObject item = new JSONObject(true);
            item.put("id", p.id);
            item.put("name", p.diamonds + "鑽石");
            item.put("type", 1);
            item.put("chargeMoney", p.chargeMoney);
            item.put("freeCoin", p.freeCoin);
            list.add(item);
        }
        return data("list", list);
    }

    /**
     * recharge/genProductOrder: payChannel (weixinpay or alipay), productId. data.charge holds what
     * the channel's SDK is given: the WeChat PayReq fields, or credential.alipay.orderInfo.
     */
    JSONObject genProductOrder(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        WalletStore.Product product = store.wallet.product(request.longParam("productId", -1));
        String channel = request.param("payChannel");
        if (product == null || !(channel.equals("weixinpay") || channel.equals("alipay"))) {
            return Reply.error(400, "無效的商品或支付方式");
        }
        WalletStore.RechargeOrder order = store.wallet.newRechargeOrder(s.uid, product.id, channel);
        JSONObject charge = new JSONObject(true);
        charge.put("orderNo", order.orderNo);
        if (channel.equals("weixinpay")) {
            charge.put("appid", "YOUR_WECHAT_APP_ID");
            charge.put("partnerid", "stand-in");
            charge.put("prepayid", order.orderNo);
            charge.put("noncestr", Long.toHexString(System.nanoTime()));
            charge.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            charge.put("package", "Sign=WXPay");
            charge.put("sign", "");
            charge.put("signType", "MD5");
        } else {
            JSONObject alipay = new JSONObject();
            alipay.put("orderInfo", "out_trade_no=" + order.orderNo + "&total_amount=" + product.chargeMoney
                    + "&subject=" + product.diamonds);
            JSONObject credential = new JSONObject();
            credential.put("alipay", alipay);
            charge.put("credential", credential);
        }
        return data("charge", charge);
    }

    // ---- real-name certification ----

    /** realAuth/info: data.realAuth, absent when none was submitted. */
    JSONObject realAuthInfo(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        return data("realAuth", store.wallet.realAuth(s.uid));
    }

    /** realAuth/submit: realName, idCard (18 characters), the three picture urls, code. */
    JSONObject realAuthSubmit(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        WalletStore.RealAuth old = store.wallet.realAuth(s.uid);
        if (old != null && old.verifyStatus != 2) {
            return Reply.error(400, old.verifyStatus == 1 ? "已通過實名認證" : "實名認證審核中");
        }
        WalletStore.RealAuth auth = new WalletStore.RealAuth();
        auth.realName = request.param("realName").trim();
        auth.idCard = request.param("idCard").trim();
        auth.idCardFront = request.param("idCardFront");
        auth.idCardBack = request.param("idCardBack");
        auth.idCardHand = request.param("idCardHand");
        if (auth.realName.isEmpty() || auth.idCard.length() != 18 || auth.idCardFront.isEmpty()
                || auth.idCardBack.isEmpty() || auth.idCardHand.isEmpty()) {
            return Reply.error(400, "實名認證信息不完整");
        }
        if (!secCodeOk(s, request)) {
            return badCode();
        }
        store.wallet.submitRealAuth(s.uid, auth);
        return Reply.ok(null);
    }

    // ---- bank card and places ----

    /** user/getMyBankInfo: data.userBank; 404 when no card is bound. */
    JSONObject getMyBankInfo(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        WalletStore.BankCard card = store.wallet.bankCard(s.uid);
        if (card == null) {
            return Reply.error(404, "未綁定銀行卡");
        }
        JSONObject bank = (JSONObject) JSONObject.toJSON(card);
        bank.put("uid", s.uid);
        return data("userBank", bank);
    }

    /**
     * user/saveMyBankInfo: bankAccount, userName, bankName, subBranchName, province, city, code.
     * Only a user whose certification passed binds a card.
     */
    JSONObject saveMyBankInfo(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        WalletStore.RealAuth auth = store.wallet.realAuth(s.uid);
        if (auth == null || auth.verifyStatus != 1) {
            return Reply.error(403, "請先通過實名認證");
        }
        WalletStore.BankCard card = new WalletStore.BankCard();
        card.account = request.param("bankAccount").trim();
        card.userName = request.param("userName").trim();
        card.bankName = request.param("bankName").trim();
        card.subBankName = request.param("subBranchName").trim();
        card.province = request.param("province");
        card.city = request.param("city");
        card.createTime = System.currentTimeMillis();
        if (!card.account.matches("\\d{12,19}") || card.userName.isEmpty() || card.bankName.isEmpty()
                || card.province.isEmpty() || card.city.isEmpty()) {
            return Reply.error(400, "銀行卡信息有誤");
        }
        if (!secCodeOk(s, request)) {
            return badCode();
        }
        store.wallet.bindBankCard(s.uid, card);
        return Reply.ok(null);
    }

    /** location/provinces: data.provinces. */
    JSONObject provinces(Request request) {
        JSONArray list = new JSONArray();
        for (String[] p : LOCATIONS) {
            JSONObject item = new JSONObject(true);
            item.put("pid", Integer.parseInt(p[0]));
            item.put("provinceid", p[0]);
            item.put("province", p[1]);
            item.put("shortName", p[2]);
            list.add(item);
        }
        return data("provinces", list);
    }

    /** location/cities: pid; data.cities of that province. */
    JSONObject cities(Request request) {
        JSONArray list = new JSONArray();
        for (String[] p : LOCATIONS) {
            if (p[0].equals(request.param("pid"))) {
                for (int i = 3; i < p.length; i++) {
                    JSONObject item = new JSONObject(true);
                    item.put("cid", Integer.parseInt(p[0]) * 100 + i - 2);
                    item.put("cityid", String.valueOf(Integer.parseInt(p[0]) * 100 + i - 2));
                    item.put("city", p[i]);
                    item.put("pid", Integer.parseInt(p[0]));
                    item.put("provinceid", p[0]);
                    list.add(item);
                }
            }
        }
        return data("cities", list);
    }

    // ---- withdraw and exchange ----

    /** balance/withdraw: amount (whole yuan, at most the charm balance), code; needs a bank card. */
    JSONObject withdraw(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        if (store.wallet.bankCard(s.uid) == null) {
            return Reply.error(403, "請先綁定銀行卡");
        }
        long amount = request.longParam("amount", 0);
        if (amount <= 0) {
            return Reply.error(400, "請輸入有效的整數金額");
        }
        if (!secCodeOk(s, request)) {
            return badCode();
        }
        synchronized (store) {
            Store.UserRecord user = store.user(s.uid);
            if (BigDecimal.valueOf(amount).compareTo(user.commissionBalance) > 0) {
                return Reply.error(400, "超過最大提現金額");
            }
            user.commissionBalance = user.commissionBalance.subtract(BigDecimal.valueOf(amount));
        }
        WalletStore.WithdrawOrder order = new WalletStore.WithdrawOrder();
        order.uid = s.uid;
        order.amount = (int) amount;
        order.createTime = System.currentTimeMillis();
        store.wallet.addWithdrawOrder(order);
        return Reply.ok(null);
    }

    /** balance/myWithdrawOrders: pageNo, type; data.transferOrders, newest first. */
    JSONObject myWithdrawOrders(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        JSONArray orders = new JSONArray();
        for (WalletStore.WithdrawOrder o : page(store.wallet.withdrawOrders(s.uid), request)) {
            orders.add(JSONObject.toJSON(o));
        }
        return data("transferOrders", orders);
    }

    /**
     * balance/exchangeToDiamon: productId, code; the pack's price leaves the charm balance, in the
     * exchange page's red diamonds (ten to a unit of the balance).
     */
    JSONObject exchangeToDiamon(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        WalletStore.Product product = store.wallet.product(request.longParam("productId", -1));
        if (product == null) {
            return Reply.error(400, "無效的商品");
        }
        if (!secCodeOk(s, request)) {
            return badCode();
        }
        synchronized (store) {
            Store.UserRecord user = store.user(s.uid);
            BigDecimal price = BigDecimal.valueOf(product.chargeMoney, 1);
            if (price.compareTo(user.commissionBalance) > 0) {
                return Reply.error(400, "紅鑽不足");
            }
            user.commissionBalance = user.commissionBalance.subtract(price);
            user.chargeBalance += product.diamonds;
        }
        return Reply.ok(null);
    }

    // ---- invitations and store ----

    /** userinvitation/invitationBaseInfo: data.voiceCoin, the caller's invitation coins. */
    JSONObject invitationBaseInfo(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        return data("voiceCoin", store.wallet.voiceCoin(s.uid));
    }

    /** userinvitation/setPrivilegeUse: inviterUserNum; binds the caller's inviter, once. */
    JSONObject bindInviter(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        long userNum = request.longParam("inviterUserNum", -1);
        Store.UserRecord inviter = null;
        for (Store.UserRecord u : store.users()) {
            if (u.userNum == userNum) {
                inviter = u;
            }
        }
        if (inviter == null || inviter.uid == s.uid) {
            return Reply.error(404, "邀請碼無效");
        }
        synchronized (store.wallet) {
            if (store.wallet.invitationOf(s.uid) != null) {
                return Reply.error(400, "已綁定過邀請人");
            }
            store.wallet.addInvitation(inviter.uid, s.uid);
        }
        return Reply.ok(null);
    }

    /** userinvitation/getMyInvitations: pageNo; data.userInvitations, the users the caller invited. */
    JSONObject getMyInvitations(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        JSONArray list = new JSONArray();
        for (WalletStore.Invitation i : page(store.wallet.invitedBy(s.uid), request)) {
            Store.UserRecord u = store.user(i.invitedUid);
            JSONObject item = new JSONObject(true);
            item.put("nick", u.nick);
            item.put("avatar", u.avatar);
            item.put("commision", 0);
            // an invitation earns for 30 days from its binding
            item.put("leftDays", Math.max(0, 30 - (System.currentTimeMillis() - i.createTime) / (24 * 3600 * 1000L)));
            list.add(item);
        }
        return data("userInvitations", list);
    }

    /** userinvitation/exchangeGiftList: pageNo; data.privileges, the store's items. */
    JSONObject exchangeGiftList(Request request) {
        JSONArray list = new JSONArray();
        for (WalletStore.StoreItem item : page(store.wallet.storeItems, request)) {
            JSONObject json = (JSONObject) JSONObject.toJSON(item);
            json.put("type", item.groupId);
            list.add(pictures(store, json, item));
        }
        return data("privileges", list);
    }

    /** userinvitation/exchangePrivileges: pid, a store item; its price leaves the caller's coins. */
    JSONObject exchangePrivileges(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        WalletStore.StoreItem item = store.wallet.storeItem(request.longParam("pid", -1));
        if (item == null) {
            return Reply.error(404, "商品不存在");
        }
        synchronized (store.wallet) {
            long coins = store.wallet.voiceCoin(s.uid);
            if (coins < item.price) {
                return Reply.error(400, "皮皮幣不足");
            }
            store.wallet.setVoiceCoin(s.uid, coins - item.price);
            store.wallet.addPrivilege(s.uid, item);
        }
        return Reply.ok(null);
    }

    /**
     * Puts the store item's placeholder picture of its own colour into json's img, and into its link
     * what shows in use: a mount's entry animation (Store.animationUrl), else the picture.
     */
    static JSONObject pictures(Store store, JSONObject json, WalletStore.StoreItem item) {
        json.put("img", store.placeholderUrl(item.rgb));
        json.put("link", item.groupId == 1 ? store.animationUrl() : store.placeholderUrl(item.rgb));
        return json;
    }

    /** A privilege as MyRewardItemInfo and the in-use privilege beans read it. */
    static JSONObject privilege(Store store, WalletStore.UserPrivilege p) {
        JSONObject item = new JSONObject(true);
        item.put("pid", p.pid);
        item.put("uid", p.uid);
        item.put("groupId", p.item.groupId);
        item.put("name", p.item.name);
        item.put("type", p.item.groupId);
        item.put("leftDays", (p.endTime - System.currentTimeMillis() + 24 * 3600 * 1000L - 1) / (24 * 3600 * 1000L));
        pictures(store, item, p.item);
        item.put("startTime", p.startTime);
        item.put("endTime", p.endTime);
        item.put("createdTime", p.startTime);
        item.put("useStatus", p.inUse);
        return item;
    }

    /** userinvitation/getMyExchangeGifts: pageNo; data.userPrivileges, as MyRewardItemInfo reads them. */
    JSONObject getMyExchangeGifts(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        JSONArray list = new JSONArray();
        for (WalletStore.UserPrivilege p : page(store.wallet.privileges(s.uid), request)) {
            list.add(privilege(store, p));
        }
        return data("userPrivileges", list);
    }

    /** privilege/listMyInUsePrivileges: groupIds ("5,6,7"); data.userPrivilegeMap, group id -> the one in use. */
    JSONObject listMyInUsePrivileges(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        JSONObject map = new JSONObject(true);
        for (WalletStore.UserPrivilege p : store.wallet.privileges(s.uid)) {
            if (p.inUse && ("," + request.param("groupIds") + ",").contains("," + p.item.groupId + ",")) {
                map.put(String.valueOf(p.item.groupId), privilege(store, p));
            }
        }
        return data("userPrivilegeMap", map);
    }

    /** privilege/setUse: pid of one's own privilege, use (1 or 0); one in use per group. */
    JSONObject setPrivilegeUse(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (store.wallet) {
            List<WalletStore.UserPrivilege> mine = store.wallet.privileges(s.uid);
            for (WalletStore.UserPrivilege p : mine) {
                if (p.pid == request.longParam("pid", -1)) {
                    boolean use = request.param("use").equals("1");
                    for (WalletStore.UserPrivilege other : mine) {
                        if (use && other.item.groupId == p.item.groupId) {
                            other.inUse = false;
                        }
                    }
                    p.inUse = use;
                    return Reply.ok(null);
                }
            }
        }
        return Reply.error(404, "特權不存在");
    }
}
