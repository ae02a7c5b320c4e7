/*
 * Part of the backend stand-in (see BackendServer): user data. userDetailInfo answers in the
 * presenter form (errorCode, fields at the top level, as the UserDetail bean reads them).
 * Uploaded pictures are served back under upload/pic/, beside placeholder pictures of one colour.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;

import javax.imageio.ImageIO;

class UserApi {
    private final Store store;

    UserApi(Store store) {
        this.store = store;
    }

    /** user/userInfo: targetUid. data.user, as the IM user-info provider and UserInfoManager read it. */
    JSONObject userInfo(Request request) {
        if (AuthApi.currentSession(store, request) == null) {
            return AuthApi.notLoggedIn();
        }
        Store.UserRecord user = store.user(request.longParam("targetUid", -1));
        if (user == null) {
            return Reply.error(404, "用戶不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("user", user.toJson());
        return Reply.ok(data);
    }

    /** user/userDetailInfo: targetUid, withAlbum. */
    JSONObject userDetailInfo(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        Store.UserRecord user = store.user(request.longParam("targetUid", -1));
        if (user == null) {
            return Reply.error(404, "用戶不存在");
        }
        JSONObject fields = new JSONObject(true);
        fields.put("user", user.toJson());
        fields.put("album", ProfileApi.album(store, user));
        fields.put("friend", store.social.friends.has(s.uid, user.uid));
        fields.put("subscrible", store.social.follows.has(s.uid, user.uid));
        fields.put("isBlack", store.social.blacklists.has(s.uid, user.uid));
        fields.put("fansCount", store.social.follows.countTo(user.uid));
        fields.put("giftCounts", ProfileApi.giftWall(store, user.uid));
        fields.put("isLiving", false);
        fields.put("roomId", 0);
        return Reply.presenter(fields);
    }

    /** user/getMySecMobile: the security mobile bound to the logged-in account; 404 when none. */
    JSONObject getMySecMobile(Request request) {
        return myMobile(request, u -> u.secMobile, "userMobile", "未綁定密保手機");
    }

    /** user/getMyLoginMobile: data.loginMobile, the account's login phone; 404 when none. */
    JSONObject getMyLoginMobile(Request request) {
        return myMobile(request, u -> u.mobile, "loginMobile", "未綁定登錄手機");
    }

    /** The logged-in account's mobile of the kind given, as data's key; 404 with missing when none. */
    private JSONObject myMobile(Request request, Function<Store.UserRecord, String> mobile, String key, String missing) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        String number = mobile.apply(store.user(s.uid));
        if (number.isEmpty()) {
            return Reply.error(404, missing);
        }
        JSONObject data = new JSONObject();
        data.put(key, number);
        return Reply.ok(data);
    }

    /** user/uploadPicture: upload/uploadFile's upload, and the picture joins the album. */
    JSONObject uploadPicture(Request request) {
        JSONObject reply = uploadFile(request);
        if (reply.getIntValue("code") == 200) {
            long uid = AuthApi.currentSession(store, request).uid;
            synchronized (store) {
                store.user(uid).album.add(reply.getJSONObject("data").getLongValue("picId"));
            }
        }
        return reply;
    }

    /** upload/uploadFile: one file (multipart "fileData"); answers its url and picId. */
    JSONObject uploadFile(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        Request.FilePart file = request.file("fileData");
        if (file == null || file.bytes.length == 0) {
            return Reply.error(400, "請選擇圖片");
        }
        String host = request.header("Host");
        Store.Picture picture = store.addPicture(s.uid, "http://" + (host == null ? "127.0.0.1" : host) + "/upload/pic/", file.bytes);
        JSONObject data = new JSONObject(true);
        data.put("url", picture.url);
        data.put("picId", picture.picId);
        return Reply.ok(data);
    }

    /**
     * upload/pic/<picId>.jpg (the url uploadFile gives): the picture's bytes as uploaded;
     * upload/pic/<rrggbb>.png (Store.placeholderUrl): a 64 x 64 picture of that one colour.
     */
    JSONObject picture(Request request) {
        String name = request.path().substring(request.path().lastIndexOf('/') + 1);
        if (name.matches("[0-9a-f]{6}\\.png")) {
            int rgb = Integer.parseInt(name.substring(0, 6), 16);
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++) {
                image.setRGB(i % 64, i / 64, rgb);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Reply.file("image/png", png.toByteArray());
        }
        Store.Picture picture = name.matches("\\d+\\.jpg") ? store.picture(Long.parseLong(name.replace(".jpg", ""))) : null;
        return picture == null ? Reply.error(404, "圖片不存在") : Reply.file("image/jpeg", picture.bytes);
    }

    /**
     * user/uploadAvatar: picId of one's own uploaded picture, or a file (multipart "fileData")
     * uploaded here, becomes the avatar; answers its url.
     */
    JSONObject setAvatar(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        long picId = request.longParam("picId", -1);
        if (request.file("fileData") != null) {
            JSONObject uploaded = uploadFile(request);
            if (uploaded.getIntValue("code") != 200) {
                return uploaded;
            }
            picId = uploaded.getJSONObject("data").getLongValue("picId");
        }
        Store.Picture picture = store.picture(picId);
        if (picture == null || picture.ownerUid != s.uid) {
            return Reply.error(404, "圖片不存在");
        }
        synchronized (store) {
            store.user(s.uid).avatar = picture.url;
        }
        JSONObject data = new JSONObject(true);
        data.put("url", picture.url);
        return Reply.presenter(data);
    }

    /**
     * user/userEdit: any of nick, birthday (yyyy-MM-dd), sex, city, intro, height, label, picIds (the
     * album's order). An account with nick, birthday and sex filled in is no longer new.
     */
    JSONObject userEdit(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        synchronized (store) {
            Store.UserRecord user = store.user(s.uid);
            if (!request.param("nick").trim().isEmpty()) {
                user.nick = request.param("nick").trim();
            }
            if (!request.param("birthday").isEmpty()) {
                try {
                    java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
                    df.setLenient(false);
                    user.birthday = df.parse(request.param("birthday")).getTime();
                } catch (java.text.ParseException e) {
                    return Reply.error(400, "生日格式錯誤");
                }
            }
            if (!request.param("sex").isEmpty()) {
                user.sex = (int) request.longParam("sex", user.sex);
            }
            if (!request.param("city").isEmpty()) {
                user.city = request.param("city");
            }
            if (!request.param("intro").isEmpty()) {
                user.intro = request.param("intro");
            }
            if (!request.params("label").isEmpty()) { // sent empty: no tags
                user.label = request.param("label");
            }
            if (!request.param("picIds").isEmpty()) {
                ProfileApi.orderAlbum(user, request.param("picIds"));
            }
            if (!request.param("height").isEmpty()) {
                user.height = (int) request.longParam("height", user.height);
            }
            if (!user.nick.isEmpty() && user.birthday != 0 && user.sex != 0) {
                user.newUser = false;
            }
            return Reply.ok(user.toJson());
        }
    }
}
