/*
 * Requests about users: profile reads and edits, pictures and avatar, tags, balance, bank card,
 * privileges, blacklist and login phone. Each posts a form to REST_SERVER and hands the JSON reply
 * to the callback (null allowed where the caller needs no answer); the few synchronous ones
 * return the reply on the calling thread.
 */
package com.almefen.pipiyuewan.remote;

import android.net.Uri;

import com.almefen.pipiyuewan.util.FileUtil;
import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UserService implements RestService {

    private static FormBody form(String... keyValues) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.add(keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    private static RequestBody fileForm(Uri uri) {
        File file = new File(uri.getPath());
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(),
                        RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file))
                .build();
    }

    /** data.user of one user. */
    public static void getUserInfo(String uid, boolean isAnchor, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/userInfo",
                form("targetUid", uid, "isAnchor", String.valueOf(isAnchor)), callback);
    }

    /** The same reply as text, on the calling thread; null when it failed. */
    public static String getUserInfo(String uid) {
        Response response = OkHttpClientUtil.doPostSync(REST_SERVER + "user/userInfo",
                form("targetUid", uid, "isAnchor", "false"), null);
        if (response == null || response.body() == null) {
            return null;
        }
        try {
            return response.body().string();
        } catch (IOException e) {
            return null;
        } finally {
            response.close();
        }
    }

    /** data: the user's detail (user, album, friend and follow state...). */
    public static void getUserDetailInfo(String uid, boolean isAnchor, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/userDetailInfo",
                form("targetUid", uid, "isAnchor", String.valueOf(isAnchor), "withAlbum", "true"), callback);
    }

    /** The logged-in user's card; data.album when withAlbum. */
    public static void getUserCard(boolean withAlbum, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/userCard", form("withAlbum", String.valueOf(withAlbum)), callback);
    }

    /** Sets one profile field (nick, intro, sex, birthday, label...). */
    public static void updateUserInfo(String key, String value, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/userEdit", form(key, value), callback);
    }

    public static void batchUpdateUserInfo(Map<String, String> params, RestRequestCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.add(e.getKey(), e.getValue());
        }
        OkHttpClientUtil.doPost(REST_SERVER + "user/userEdit", builder.build(), callback);
    }

    /** data.tags: the tags a user may pick. */
    public static void getTags(RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/tags", form(), callback);
    }

    /** Adds a picture to the album; data.url and data.picId. */
    public static void uploadPicture(Uri uri, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/uploadPicture", fileForm(uri), callback);
    }

    /** The same, on the calling thread; null when the request failed. */
    public static Response uploadPicture(Uri uri) {
        return OkHttpClientUtil.doPostSync(REST_SERVER + "user/uploadPicture", fileForm(uri), null);
    }

    public static void deletePicture(String picId, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/deletePicture", form("picId", picId), callback);
    }

    /** Uploads a picture and makes it the avatar; data.url. */
    public static void uploadAvatar(Uri uri, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/uploadAvatar", fileForm(uri), callback);
    }

    /** Makes an uploaded album picture the avatar. */
    public static void uploadAvatar(int picId, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/uploadAvatar", form("picId", String.valueOf(picId)), callback);
    }

    /** data.balance, data.freeBalance, data.commissionBalance. */
    public static void myMoney(RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/myMoney", form(), callback);
    }

    /** data.userBank. */
    public static void getMyBankInfo(RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/getMyBankInfo", form(), callback);
    }

    public static void saveMyBankInfo(String bankAccount, String userName, String bankName, String subBranchName,
                                      String province, String city, String verifyCode, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/saveMyBankInfo", form("bankAccount", bankAccount,
                "userName", userName, "bankName", bankName, "subBranchName", subBranchName,
                "province", province, "city", city, "code", verifyCode), callback);
    }

    /** data: the privileges shown on a user's page. */
    public static void queryUserPagePrivilegeInfo(long uid, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "privilege/userPagePrivilegeInfo", form("uid", String.valueOf(uid)), callback);
    }

    /** data.userPrivilegeMap: the privileges in use, for the given groups. */
    public static void listMyInUsePrivilegesByGroupIds(int[] groupIds, RestRequestCallback callback) {
        StringBuilder ids = new StringBuilder();
        for (int id : groupIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        OkHttpClientUtil.doPost(REST_SERVER + "privilege/listMyInUsePrivileges", form("groupIds", ids.toString()), callback);
    }

    public static void setPrivilegeUse(int pid, boolean use, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "privilege/setUse", form("pid", String.valueOf(pid), "use", use ? "1" : "0"), callback);
    }

    /** data.check: whether either side blocks the other; data.type 1 when the target blocks me. */
    public static void checkBlacklist(String targetUid, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/checkBlacklist", form("targetUid", targetUid), callback);
    }

    public static void removeFromBlacklist(String blockId, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/removeFromBlacklist", form("blockId", blockId), callback);
    }

    /** data.loginMobile. */
    public static void getMyLoginMobile(RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/getMyLoginMobile", form(), callback);
    }

    public static void bindLoginPhone(String mobile, String code, String version, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/bindLoginPhone", form("mobile", mobile, "code", code, "version", version), callback);
    }

    public static void searchByUserNum(long userNum, RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "user/searchByUserNum", form("userNum", String.valueOf(userNum)), callback);
    }
}
