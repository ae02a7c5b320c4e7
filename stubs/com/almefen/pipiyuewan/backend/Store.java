/*
 * Part of the backend stand-in (see BackendServer): everything the server knows, in memory and
 * lost on stop: users (found by uid, mobile or third-party account), login sessions (access token,
 * refresh token, expiry) and the SMS codes sent. Areas that need more state add it here next to
 * the users it refers to. All methods are synchronized on the store.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    static final long SESSION_MILLIS = 7L * 24 * 3600 * 1000;
    static final long SMS_CODE_MILLIS = 5L * 60 * 1000;

    /** A user as stored; toJson gives the keys the app's User bean reads. */
    public static class UserRecord {
        public long uid;
        public long userNum;
        public String mobile = "";
        public String secMobile = "";
        public String passwordMd5 = "";
        public String thirdType = "";
        public String thirdId = "";
        public String nick = "";
        public String avatar = "";
        public int sex;
        public long birthday;
        public String label = "";
        public String city = "";
        public String intro = "";
        public int height;
        public int userType;
        public String roomId = "";
        /** Until the new user has filled in the profile (nick, birthday, sex). */
        public boolean newUser = true;
        /** Diamonds bought and diamonds given (spent first); gold coins; charm earned from gifts. */
        public int chargeBalance;
        public int freeBalance;
        public int goldBalance;
        public BigDecimal commissionBalance = BigDecimal.ZERO;
        /** The push device id the app reported after its login (updateDeviceId). */
        public String deviceId = "";
        /** The album: picIds of one's uploaded pictures, in the order shown. */
        public final List<Long> album = new ArrayList<>();

        public JSONObject toJson() {
            JSONObject u = new JSONObject(true);
            u.put("uid", uid);
            u.put("userNum", userNum);
            u.put("nick", nick);
            u.put("avatar", avatar);
            u.put("sex", sex);
            u.put("birthday", birthday);
            u.put("label", label);
            u.put("city", city);
            u.put("intro", intro);
            u.put("height", height);
            u.put("userType", userType);
            u.put("roomId", roomId);
            u.put("newUser", newUser);
            return u;
        }
    }

    /** One login: the tokens handed out together and who they belong to. */
    public static class Session {
        public final long uid;
        public final String token;
        public final String refreshToken;
        public final long expireTime;
        public final String rongToken;

        Session(long uid, String token, String refreshToken, long expireTime, String rongToken) {
            this.uid = uid;
            this.token = token;
            this.refreshToken = refreshToken;
            this.expireTime = expireTime;
            this.rongToken = rongToken;
        }
    }

    private static class SmsCode {
        final String code;
        final long expireAt;

        SmsCode(String code, long expireAt) {
            this.code = code;
            this.expireAt = expireAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, UserRecord> users = new HashMap<>();
    private final Map<String, Session> sessionsByToken = new HashMap<>();
    private final Map<String, Session> sessionsByRefresh = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private long nextUid = 100001;
    /** "http://127.0.0.1:<port>/", the server's own address (for the urls it hands out). */
    public final String baseUrl;
    /** The voice rooms, ads and gifts (see RoomStore). */
    public final RoomStore rooms;
    /** The home tabs' banners and community articles (see HomeStore). */
    public final HomeStore home = new HomeStore();
    /** Reports of users and rooms, bug reports and suggestions, as received (report/submit). */
    public final List<JSONObject> reports = new ArrayList<>();
    /** Recharge orders, real-name, bank cards, withdraws, invitations, store (see WalletStore). */
    public final WalletStore wallet = new WalletStore();
    /** Follows, friends and requests, blacklists and system messages (see SocialStore). */
    public final SocialStore social = new SocialStore();
    private final Map<Long, Picture> pictures = new HashMap<>();
    private long nextPicId = 1;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        rooms = new RoomStore(this);
    }

    /** An uploaded picture: whose it is and the address it was given. */
    public static class Picture {
        public final long picId;
        public final long ownerUid;
        public final String url;
        public final byte[] bytes;

        Picture(long picId, long ownerUid, String url, byte[] bytes) {
            this.picId = picId;
            this.ownerUid = ownerUid;
            this.url = url;
            this.bytes = bytes;
        }
    }

    // ---- SMS codes ----

    /** Makes a new 6-digit code for mobile, replacing an older one, and prints it (the SMS). */
    public synchronized String sendSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, new SmsCode(code, System.currentTimeMillis() + SMS_CODE_MILLIS));
        BackendServer.log("SMS to " + mobile + ": your code is " + code);
        return code;
    }

    /** The code last sent to mobile and still unused, or null (what the SMS showed). */
    public synchronized String lastSmsCode(String mobile) {
        SmsCode sms = smsCodes.get(mobile);
        return sms == null ? null : sms.code;
    }

    /** True and the code is used up when it matches the unexpired code sent to mobile. */
    public synchronized boolean useSmsCode(String mobile, String code) {
        SmsCode sms = smsCodes.get(mobile);
        if (sms == null || sms.expireAt < System.currentTimeMillis() || !sms.code.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ---- users ----

    public synchronized UserRecord newUser() {
        UserRecord u = new UserRecord();
        u.uid = nextUid++;
        u.userNum = 10_000_000 + u.uid;
        users.put(u.uid, u);
        return u;
    }

    public synchronized UserRecord user(long uid) {
        return users.get(uid);
    }

    /** Every user, in no order. */
    public synchronized List<UserRecord> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized UserRecord userByMobile(String mobile) {
        for (UserRecord u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized UserRecord userByThirdAccount(String thirdType, String thirdId) {
        for (UserRecord u : users.values()) {
            if (!thirdId.isEmpty() && thirdType.equals(u.thirdType) && thirdId.equals(u.thirdId)) {
                return u;
            }
        }
        return null;
    }

    // ---- pictures ----

    /** Keeps an uploaded picture of ownerUid under a new id; its url is urlBase + id + ".jpg". */
    public synchronized Picture addPicture(long ownerUid, String urlBase, byte[] bytes) {
        long id = nextPicId++;
        Picture p = new Picture(id, ownerUid, urlBase + id + ".jpg", bytes);
        pictures.put(id, p);
        return p;
    }

    public synchronized Picture picture(long picId) {
        return pictures.get(picId);
    }

    /** The address of a placeholder picture of one colour (0xRRGGBB), served next to the uploads. */
    public String placeholderUrl(int rgb) {
        return baseUrl + "upload/pic/" + String.format("%06x", rgb) + ".png";
    }

    /** The address of the animation file (SVGA) that mounts, mic expressions and magic gifts play. */
    public String animationUrl() {
        return baseUrl + "upload/svga/effect.svga";
    }

    // ---- sessions ----

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A new login for uid; the IM token names the user before its ':' as the IM reads it. */
    public synchronized Session openSession(long uid) {
        Session s = new Session(uid, randomToken(), randomToken(),
                System.currentTimeMillis() + SESSION_MILLIS, uid + ":" + randomToken());
        sessionsByToken.put(s.token, s);
        sessionsByRefresh.put(s.refreshToken, s);
        return s;
    }

    /** The unexpired session of an access token, or null. */
    public synchronized Session session(String token) {
        Session s = sessionsByToken.get(token);
        return s != null && s.expireTime >= System.currentTimeMillis() ? s : null;
    }

    /**
     * Ends the session whose refresh token (and access token, when given) match and returns its
     * user, for a new session to replace it; null when they match none. A refresh token works once.
     */
    public synchronized UserRecord useRefreshToken(String token, String refreshToken) {
        Session old = sessionsByRefresh.get(refreshToken);
        if (old == null || (!token.isEmpty() && !token.equals(old.token))) {
            return null;
        }
        closeSession(old);
        return users.get(old.uid);
    }

    public synchronized void closeSession(Session s) {
        sessionsByToken.remove(s.token);
        sessionsByRefresh.remove(s.refreshToken);
    }
}
