/*
 * Wraps the voice-room, gift, seat, PK, manager, youth-mode and decoration HTTP endpoints as
 * static calls. Each call builds one request and hands it, with the caller's RestRequestCallback,
 * to OkHttpClientUtil. Most methods POST a URL-encoded form body to REST_SERVER plus an endpoint
 * path. The gift-list and room-info calls instead use GET, with roomId placed in the query string.
 * The class holds no state, so calls can come in any order, and every result or failure reaches
 * the caller only through the callback. The youth-mode calls read the device id from
 * VactorApplication, and the use-time report also reads the logged-in user id from
 * UserInfoManager.
 */
package com.almefen.pipiyuewan.remote;

import com.orhanobut.logger.Logger;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

public class RoomService implements RestService {


    /**
     * Posts roomId as the only form field to room/vactors; the reply is handled by
     * OkHttpClientUtil and reported through callback, as in every method here.
     */
    public static void getRoomVactors(String roomId, RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/vactors", requestBody, callback);
    }

    /**
     * The form carries only roomId; no user id is added by this method.
     */
    public static void isRoomManager(String roomId, RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/isManager", requestBody, callback);
    }

    /**
     * Same one-field roomId form as getRoomVactors, posted to room/count.
     */
    public static void countRoomUsers(String roomId, RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/count", requestBody, callback);
    }

    /**
     * 发送进入房间通知
     */
    public static void sendEntryNotify(String uid, String roomId, RestRequestCallback callback){
        // Takes uid as a String from the caller, unlike reportYoungModelUseTime, which reads a
        // long uid from UserInfoManager itself.
        FormBody requestBody = new FormBody.Builder()
                .add("uid", uid)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/sendEntryNotify", requestBody, callback);
    }

    /**
     * 发送进入语聊房通知
     * */
    public static void sendEntryVoiceRoomNotify(String nick, String roomId, String password,RestRequestCallback callback){
        // The room password travels as a plain form field next to nick and roomId; for a room with
        // no password the caller chooses what string to pass.
        FormBody requestBody = new FormBody.Builder()
                .add("nick", nick)
                .add("roomId", roomId)
                .add("password", password)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/enterVoiceRoom", requestBody, callback);
    }

    /**
     * Counterpart of sendEntryVoiceRoomNotify, but identifies the user by uid rather than nick and
     * sends no password.
     */
    public static void sendLeaveVoiceRoomNotify(String uid, String roomId, RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("uid", uid)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/leaveVoiceRoom", requestBody, callback);
    }

    /**
     * 拿房间的座位信息
     *
     */
    public static void getVoiceRoomSeatInfo(String roomId, RestRequestCallback callback){
        // Reads seat information for roomId by POST rather than GET, unlike the gift-list reads
        // below.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/seatInfo", requestBody, callback);
    }

    /**
     * index is a String sent as given, unlike blockSeat and seatHeartbeat, which take an int and
     * convert it with String.valueOf.
     */
    public static void takeSeat(String uid, String index, String roomId, RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("uid", uid)
                .add("index", index)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/takeSeat", requestBody, callback);
    }

    /**
     * No uid is sent, only the seat index and roomId.
     */
    public static void leaveSeat(String index, String roomId, RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("index", index)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/leaveSeat", requestBody, callback);
    }

    /**
     * 功能：语聊房获取礼物包信息
     */
    public static void voiceRoomMagicGifts(String roomId, RestRequestCallback callback){
        // GET request; roomId is concatenated onto the gift/packageGiftInfo query string as given.
        OkHttpClientUtil.doGet(REST_SERVER + "gift/packageGiftInfo?roomId=" + roomId, callback);
     }

    /**
     * 【包裹】语聊房获取包裹礼物列表
     */
    public static void voiceRoomPackageGifts(String roomId, RestRequestCallback callback){
        // Same GET pattern as voiceRoomMagicGifts, against gift/userGifts.
        OkHttpClientUtil.doGet(REST_SERVER + "gift/userGifts?roomId=" + roomId, callback);
    }

    /**
     * 功能：语聊房获取礼物列表
     */
    public static void voiceRoomGifts(String roomId, RestRequestCallback callback){
        // Same GET pattern, against gift/giftInfo.
        OkHttpClientUtil.doGet(REST_SERVER + "gift/giftInfo?roomId=" + roomId, callback);
    }

    /**
     * 模块：语聊房
     * 功能：语聊房赠送礼物
     */
    public static void sendGift(String toUid, int giftId, int num, String vactorId, String roomId, RestRequestCallback callback){
        // giftId and num are ints turned into text by string concatenation, so giftId 12 and num 3
        // become the fields "12" and "3".
        FormBody requestBody = new FormBody.Builder()
                .add("toUid", toUid)
                .add("giftId", "" + giftId)
                .add("num", "" + num)
                .add("vactorId", vactorId)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/sendGift", requestBody, callback);

    }

    /**
     * 模块：语聊房
     * 功能：语聊房赠送礼物--赠送多个人用
     */
    public static void sendGifts(List<Long> toUids, int giftId, int num, String vactorId, String roomId, boolean isUserGift, RestRequestCallback callback){
        // The builder stays open so the loop can add a variable number of fields before build() is
        // called at the end.
        FormBody.Builder formBody = new FormBody.Builder();
        // Adds one toUids field per recipient, repeating the key; for toUids [7, 9] the body
        // carries toUids=7 and toUids=9. An empty list sends no toUids field at all. A null list
        // or null element throws a NullPointerException before any request is made.
        for( Long toUid : toUids) {
            formBody.add("toUids", toUid.toString());
        }
        formBody.add("giftId", "" + giftId);
        formBody.add("num", "" + num);
        formBody.add("vactorId", vactorId);
        formBody.add("roomId", roomId);
        // Maps the flag to its wire value: true sends userGiftType "2", false sends "1".
        formBody.add("userGiftType", isUserGift ? "2" : "1");
        OkHttpClientUtil.doPost(REST_SERVER + "room/sendGifts", formBody.build(), callback);

    }
    /**
     * Keeps the shorter signature by delegating with isUserGift false, so userGiftType is always
     * "1" on this path.
     */
    public static void sendGifts(List<Long> toUids, int giftId, int num, String vactorId, String roomId, RestRequestCallback callback){
        sendGifts(toUids, giftId, num, vactorId, roomId, false, callback);
    }

    /**
     * 模块：进入语聊房
     * 功能：获取房间基本信息
     *
     */
    public static void getRoomInfo(String roomId, RestRequestCallback callback){
        // String.format with %s puts roomId into the query, so a null roomId becomes the text
        // "null".
        OkHttpClientUtil.doGet(REST_SERVER + String.format("room/info?roomId=%s", roomId), callback);
    }

    /**
     * index and isMute are both Strings passed straight through; this method does no parsing or
     * checking of them.
     */
    public static void userMute(String index, String isMute, String roomId, RestRequestCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("index", index)
                .add("isMute", isMute)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/userMute", requestBody, callback);
    }

    /**
     * Only roomId is sent; no user or seat index is included.
     */
    public static void playDice(String roomId, RestRequestCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/playDice", requestBody, callback);
    }

    /**
     * page is sent as decimal text, so 2 becomes "2"; no paging bounds are checked here.
     */
    public static void list(int page, RestRequestCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("page", "" + page)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/list", requestBody, callback);
    }

    /**
     * category goes out under the form key catgory, spelled exactly as written; renaming that key
     * changes what the endpoint receives.
     */
    public static void createRoom(String name, String intro, int category, RestRequestCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("name", name)
                .add("intro", intro)
                .add("catgory", String.valueOf(category))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/create", requestBody, callback);
    }

    /**
     * The page number goes out under the key pageNo, not page as in list.
     */
    public static void queryGiftRecord(String roomId, int pageNo, RestRequestCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("pageNo", String.valueOf(pageNo))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/roomGiftList", requestBody, callback);
    }

    /**
     * Generic POST with an empty form body for endpoints that need no parameters; REST_SERVER and
     * path are joined with no separator added, so the caller's path must fit the prefix exactly.
     */
    public static void request(String path, RestRequestCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + path, requestBody, callback);
    }


    /**
     * Posts an empty body; the only parameter is the fixed roomId already written into the URL's
     * query string, so the caller cannot choose the room.
     */
    public static void queryRoomThemeList(RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "/room/themeList?roomId=10003", requestBody, callback);
    }


    /**
     * 设置房间主题
     */
    public static void setRoomThemeId(String roomId, String themeId, RestRequestCallback callback){
        // Both ids are Strings sent unchanged to room/setTheme.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("themeId", themeId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/setTheme", requestBody, callback);
    }

    /**
     * 房间tab列表
     */
    public static void queryRoomTabInfoList(RestRequestCallback callback){
        // No parameters: an empty form body is posted to the /index/init path.
        FormBody requestBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "/index/init", requestBody, callback);
    }

    /**
     * Uses the same ad/adList endpoint as queryRoomMicDecorationList, but with the group id fixed
     * in the URL instead of passed in.
     */
    public static void queryRoomMicExpressionList(RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "ad/adList?groupId=10004", requestBody, callback);
    }

    /**
     * Fields are added as roomId, index, iconId, while the parameters come as roomId, iconId,
     * index; callers must pass iconId second or the two Strings swap keys.
     */
    public static void sendMicExpression(String roomId, String iconId, String index, RestRequestCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("index", index)
                .add("iconId", iconId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/setMicIcon", requestBody, callback);
    }

    public static void queryYoungModelStatus(RestRequestCallback callback) {
        // The device id comes from the application singleton, so VactorApplication must be set up
        // before any youth-mode call; the value is sent under the key hdid.
        String deviceId =  VactorApplication.getInstance().getDeviceId_2();
        FormBody requestBody = new FormBody.Builder()
                .add("hdid", deviceId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "youngermodel/status", requestBody, callback);
    }

    public static void openYoungerModel(RestRequestCallback callback,String pwd){
        // Parameters come as callback then pwd, the reverse of most methods in this class; pwd is
        // sent as a plain form field next to hdid.
        String deviceId =  VactorApplication.getInstance().getDeviceId_2();
        FormBody requestBody = new FormBody.Builder()
                .add("hdid", deviceId)
                .add("pwd",pwd)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "youngermodel/openYoungerModel", requestBody, callback);
    }

    public static void clearViewTime(RestRequestCallback callback,String pwd){
        // Same hdid plus pwd form as openYoungerModel, posted to youngermodel/clearViewTime.
        String deviceId =  VactorApplication.getInstance().getDeviceId_2();
        FormBody requestBody = new FormBody.Builder()
                .add("hdid", deviceId)
                .add("pwd",pwd)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "youngermodel/clearViewTime", requestBody, callback);
    }

    public static void resetPwd(RestRequestCallback callback,String pwd,String code){
        // Arguments come as callback, pwd, code; swapping the two Strings would still compile but
        // send each under the other's key.
        String deviceId =  VactorApplication.getInstance().getDeviceId_2();
        FormBody requestBody = new FormBody.Builder()
                .add("hdid", deviceId)
                .add("pwd",pwd)
                .add("code",code)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "youngermodel/resetPwd", requestBody, callback);
    }

    public static void closeYoungerModel(RestRequestCallback callback,String pwd){
        // Same form shape as openYoungerModel, sent to youngermodel/closeYoungerModel.
        String deviceId = VactorApplication.getInstance().getDeviceId_2();
        FormBody requestBody = new FormBody.Builder()
                .add("hdid", deviceId)
                .add("pwd",pwd)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "youngermodel/closeYoungerModel", requestBody, callback);
    }

    public static void reportYoungModelUseTime(RestRequestCallback callback,long millTime){
        // The only youth-mode call that also sends uid, taken from UserInfoManager's logged-in
        // user id and converted to text. millTime is a long sent as decimal text, so 60000 becomes
        // "60000".
        long uid = UserInfoManager.getInstance().getLoginUserId();
        String deviceId =  VactorApplication.getInstance().getDeviceId_2();
        FormBody requestBody = new FormBody.Builder()
                .add("uid", String.valueOf(uid))
                .add("hdid", deviceId)
                .add("millTime", String.valueOf(millTime))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "youngermodel/reportUseTime", requestBody, callback);
    }

    /**
     * 房主查看自己房间的基本信息
     *
     */
    public static void queryMyRoomInfo(RestRequestCallback callback){
        // Empty body; the request names no room, only the endpoint room/myRoomInfo.
        FormBody requestBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/myRoomInfo", requestBody, callback);
    }

    /**
     * roomId-only form posted to room/members.
     */
    public static void queryOnlineUserList(String roomId, RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/members", requestBody, callback);
    }

    /**
     * index is an int here and converted with String.valueOf, so seat 3 is sent as "3".
     */
    public static void seatHeartbeat(String roomId,int index, RestRequestCallback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("index", String.valueOf(index))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/seatHeartbeat", requestBody, callback);
    }


    /**
     * 获取麦头装饰情况
     *
     */
    public static void queryRoomMicDecorationList(int groupId, RestRequestCallback callback){
        // Empty body; groupId is appended to the URL as decimal text, so groupId 7 gives
        // ad/adList?groupId=7.
        FormBody requestBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "ad/adList?groupId="+groupId, requestBody, callback);
    }

    /**
     * 设置麦头装饰
     */
    public static void setRoomMicDecoration(String roomId, int[] decorationIds,int[] decorationIndexes,RestRequestCallback callback) {
        // The form body stays empty; every value for this request travels in the URL built below.
        FormBody.Builder requestBody = new FormBody.Builder();
        StringBuilder url = new StringBuilder();
        url.append(REST_SERVER + "room/setMicroDecorate");
        url.append("?roomId=");
        url.append(roomId);
        // Always writes exactly nine slots, 0 through 8. Both arrays need at least nine entries,
        // or an ArrayIndexOutOfBoundsException is thrown before any request is sent. Entries past
        // index 8 are ignored.
        for (int i = 0; i < 9; i++) {
            // Locale.ENGLISH keeps the digits ASCII. For example, i=0 with id 5 yields
            // "&microDecorates[0].id=5".
            url.append(String.format(Locale.ENGLISH, "&microDecorates[%d].id=%d", i, decorationIds[i]));
            // Each slot gets one id parameter and one index parameter, so the finished URL carries
            // 18 indexed parameters after roomId.
            url.append(String.format(Locale.ENGLISH, "&microDecorates[%d].index=%d", i, decorationIndexes[i]));
        }

        String urlStr = url.toString();
        // Logs the full URL, including roomId and every slot value, at debug level.
        Logger.d("setRoomMicDecoration url = " + urlStr);

        OkHttpClientUtil.doPost(urlStr, requestBody.build(), callback);
    }


    public static void setRoomPassword(String roomId, String password, RestRequestCallback callback) {
        // The password is a plain form field posted with roomId to room/setPassword.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("password", password)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/setPassword", requestBody, callback);
    }

    /**
     * 上麦后锁麦
     *
     */
    public static void blockSeat(String roomId, int index, boolean isBlock, RestRequestCallback callback) {
        // The boolean is sent as text via String.valueOf, so isBlock true becomes "true" and false
        // becomes "false".
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("index", String.valueOf(index))
                .add("isBlock", String.valueOf(isBlock))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/blockSeat", requestBody, callback);
    }

    /**
     * 上麦后切歌
     *
     */
    public static void switchMusic(String roomId, int index, boolean isOpen, RestRequestCallback callback){
        // isOpen uses the same "true"/"false" text as blockSeat.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("index", String.valueOf(index))
                .add("isOpen", String.valueOf(isOpen))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/switchMusic", requestBody, callback);
    }

    /**
     * 上主播下麦
     *
     */
    public static void owTakeOffSeat(String roomId, int index, RestRequestCallback callback){
        // Seat index only, with no target uid, so the seat is identified by index and roomId
        // alone.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("index", String.valueOf(index))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/owTakeOffSeat", requestBody, callback);
    }

    /**
     * 主播将用户请离房间
     */
    public static void owTakeOffRoom(String roomId, long targetUid, RestRequestCallback callback){
        // targetUid is a long turned into decimal text.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(targetUid))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/owTakeOffRoom", requestBody, callback);
    }

    /**
     * 房间锁公屏
     *
     */
    public static void lockRoomChat(String roomId, boolean lock, RestRequestCallback callback){
        // lock is sent as "true" or "false", so the same call both locks and unlocks the room
        // chat.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("lock", String.valueOf(lock))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/lockRoomChat", requestBody, callback);
    }


    /**
     * 房间禁言一个人
     *
     */
    public static void lockRoomUserChat(String roomId, long lockUid, boolean lock, long lockSeconds, RestRequestCallback callback){
        // lockSeconds is sent as given, including zero or negative values; this method does no
        // range check.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("lockUid", String.valueOf(lockUid))
                .add("lock", String.valueOf(lock))
                .add("lockSeconds", String.valueOf(lockSeconds))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/lockRoomUserChat", requestBody, callback);
    }


    /**
     * 判断一个人是否禁言
     *
     */
    public static void getRoomUserChatLockTimeInSeconds(String roomId, long targetUid, RestRequestCallback callback){
        // Same roomId plus targetUid form as owTakeOffRoom, sent to a different path.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(targetUid))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/getRoomUserChatLockTimeInSeconds", requestBody, callback);
    }


    /**
     *主播抱麦,这个接口只给主播干！
     *
     */
    public static void owPullSeat(String roomId,long userNum,int index, RestRequestCallback callback){
        // The user is identified under the key userNum rather than a uid key, and index picks the
        // seat.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("userNum", String.valueOf(userNum))
                .add("index", String.valueOf(index))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/owPullSeat", requestBody, callback);
    }

    /**
     * 开始房间PK
     * @param roomId 房间id
     * @param type PK类型
     * @param seconds 时长
     * @param groupAUids a组队友id
     * @param groupBUids b组队友id
     * @param callback {@link com.almefen.pipiyuewan.remote.RestRequestCallback}
     */
    public static void startPk(String roomId, final int type, final int seconds, String groupAUids, String groupBUids, RestRequestCallback callback){
        // type and seconds become decimal text; groupAUids and groupBUids are already single
        // Strings, so any joining of several ids into one value happens in the caller.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("type", String.valueOf(type))
                .add("seconds", String.valueOf(seconds))
                .add("groupAUids", groupAUids)
                .add("groupBUids", groupBUids)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "roompk/startPk", requestBody, callback);
    }


    /**
     * 获取当前房间pk信息
     * @param roomId
     * @param callback
     */
    public static void getCurrentPkInfo(String roomId, RestRequestCallback callback){
        // roomId-only form posted to roompk/getCurrentPkInfo.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "roompk/getCurrentPkInfo", requestBody, callback);
    }


    /**
     * pk历史战绩
     * @param roomId
     * @param pageNo
     * @param count
     * @param callback
     */
    public static void queryRoomPkHistory(String roomId,int pageNo, int count, RestRequestCallback callback) {
        // pageNo and count become decimal text; for pageNo 2 and count 20 the form holds pageNo=2
        // and count=20.
        FormBody requestFormBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("pageNo", String.valueOf(pageNo))
                .add("count", String.valueOf(count))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "roompk/roomPkList", requestFormBody, callback);
    }


    /**
     * 增加房间成员管理员
     * @param roomId
     * @param targetUid
     * @param timeout
     * @param callback
     */
    public static void setManager(String roomId, long targetUid, long timeout, RestRequestCallback callback){
        // timeout is a long sent as decimal text; this method does not set or convert its unit.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(targetUid))
                .add("timeout", String.valueOf(timeout))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/setManager", requestBody, callback);
    }


    /**
     * 查看房间管理员列表
     * @param roomId
     * @param callback
     */
    public static void queryManagerList(String roomId, RestRequestCallback callback){
        // roomId-only form posted to room/managerList.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/managerList", requestBody, callback);
    }

    /**
     * 移除房间管理员
     * @param roomId
     * @param targetUid
     * @param callback
     */
    public static void removeManager(String roomId, long targetUid, RestRequestCallback callback){
        // Same fields as owTakeOffRoom, sent to room/removeManager.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(targetUid))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/removeManager", requestBody, callback);
    }

    /**
     * 给房间管理员添加管理时间
     * @param roomId
     * @param targetUid
     * @param addtime
     * @param callback
     */
    public static void addManagerTime(String roomId, long targetUid, int addtime, RestRequestCallback callback){
        // addtime is an int, not a long like the timeout in setManager, and is converted with
        // String.valueOf(int).
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(targetUid))
                .add("addtime", String.valueOf(addtime))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/addManagerTime", requestBody, callback);
    }


    /**
     * 房间内查看活动
     *
     * @param roomId
     * @param callback
     */
    public static void roomActList(String roomId, RestRequestCallback callback){
        // roomId-only form posted to room/activity/list.
        FormBody requestBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/activity/list", requestBody, callback);
    }
}
