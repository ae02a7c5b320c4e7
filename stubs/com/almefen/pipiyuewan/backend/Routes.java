/*
 * Part of the backend stand-in (see BackendServer): the route table, every path the server
 * answers (without leading slash, query apart; "<folder>/*" for the files under a folder) and its
 * handler. Handlers are grouped per area in their own *Api files over the shared Store; a new path
 * is one line here.
 */
package com.almefen.pipiyuewan.backend;

import java.util.HashMap;
import java.util.Map;

final class Routes {
    private Routes() {
    }

    static Map<String, Handler> table(Store store) {
        Map<String, Handler> r = new HashMap<>();

        AuthApi auth = new AuthApi(store);
        r.put("loginCode", auth::loginCode);
        r.put("verifyCode", auth::verifyCode);
        r.put("register", auth::register);
        r.put("refreshLoginToken", auth::refreshLoginToken);
        r.put("logout", auth::logout);
        r.put("updateDeviceId", auth::updateDeviceId);

        UserApi user = new UserApi(store);
        r.put("user/userInfo", user::userInfo);
        r.put("user/userDetailInfo", user::userDetailInfo);
        r.put("user/getMyLoginMobile", user::getMyLoginMobile);
        r.put("upload/pic/*", user::picture);
        r.put("user/getMySecMobile", user::getMySecMobile);
        r.put("user/uploadPicture", user::uploadPicture);
        r.put("user/uploadAvatar", user::setAvatar);
        r.put("user/userEdit", user::userEdit);

        RoomApi room = new RoomApi(store);
        r.put("room/enterVoiceRoom", room::enterVoiceRoom);
        r.put("room/info", room::info);
        r.put("room/seatInfo", room::seatInfo);
        r.put("room/takeSeat", room::takeSeat);
        r.put("room/leaveSeat", room::leaveSeat);
        r.put("room/seatHeartbeat", room::seatHeartbeat);
        r.put("room/leaveVoiceRoom", room::leaveVoiceRoom);
        r.put("room/count", room::count);
        r.put("room/managerList", room::managerList);
        r.put("roompk/getCurrentPkInfo", room::getCurrentPkInfo);
        r.put("index/init", room::indexInit);
        r.put("room/themeList", room::themeList);
        r.put("ad/adList", room::adList);
        r.put("gift/giftInfo", room::giftInfo);
        r.put("gift/packageGiftInfo", room::packageGiftInfo);
        r.put("gift/userGifts", room::userGifts);

        RoomAdminApi roomAdmin = new RoomAdminApi(store);
        r.put("room/create", roomAdmin::create);
        r.put("room/setPassword", roomAdmin::setPassword);
        r.put("room/members", roomAdmin::members);
        r.put("room/owTakeOffRoom", roomAdmin::owTakeOffRoom);
        r.put("room/owPullSeat", roomAdmin::owPullSeat);
        r.put("room/owTakeOffSeat", roomAdmin::owTakeOffSeat);
        r.put("room/userMute", roomAdmin::userMute);
        r.put("room/blockSeat", roomAdmin::blockSeat);
        r.put("room/switchMusic", roomAdmin::switchMusic);
        r.put("room/lockRoomChat", roomAdmin::lockRoomChat);
        r.put("room/lockRoomUserChat", roomAdmin::lockRoomUserChat);
        r.put("room/getRoomUserChatLockTimeInSeconds", roomAdmin::getRoomUserChatLockTimeInSeconds);
        r.put("room/setManager", roomAdmin::setManager);
        r.put("room/addManagerTime", roomAdmin::addManagerTime);
        r.put("room/removeManager", roomAdmin::removeManager);

        RoomPlayApi play = new RoomPlayApi(store);
        r.put("room/sendGifts", play::sendGifts);
        r.put("room/roomGiftList", play::roomGiftList);
        r.put("user/myMoney", play::myMoney);
        r.put("room/setTheme", play::setTheme);
        r.put("room/setMicroDecorate", play::setMicroDecorate);
        r.put("room/setMicIcon", play::setMicIcon);
        r.put("roompk/startPk", play::startPk);
        r.put("roompk/roomPkList", play::roomPkList);
        r.put("music/search", play::musicSearch);
        r.put("music/file/*", play::musicFile);
        r.put("upload/svga/effect.svga", play::animation);
        r.put("room/activity/list", play::activityList);

        HomeApi home = new HomeApi(store);
        r.put("room/index", home::index);
        r.put("room/listLatestWithBanner", home::listLatestWithBanner);
        r.put("article/list", home::articleList);
        r.put("user/searchByUserNum", home::searchByUserNum);
        r.put("room/search", home::search);
        r.put("diamonrank/weeklyReceiveDiamonRank", home::weeklyReceiveDiamonRank);
        r.put("diamonrank/receiveDiamonRank", home::receiveDiamonRank);
        r.put("diamonrank/weeklySendDiamonRank", home::weeklySendDiamonRank);
        r.put("diamonrank/sendDiamonRank", home::sendDiamonRank);
        r.put("room/myRoomInfo", home::myRoomInfo);

        SettingsApi settings = new SettingsApi(store);
        r.put("system/checkVersion", settings::checkVersion);
        r.put("system/apk/*", settings::apk);
        r.put("user/sendSecMobileVerifyCode", settings::sendSecMobileVerifyCode);
        r.put("user/verifySecMobile", settings::verifySecMobile);
        r.put("user/changeSecMobile", settings::changeSecMobile);
        r.put("user/bindLoginPhone", settings::bindLoginPhone);
        r.put("report/submit", settings::reportSubmit);
        r.put("youngermodel/status", settings::status);
        r.put("youngermodel/openYoungerModel", settings::openYoungerModel);
        r.put("youngermodel/closeYoungerModel", settings::closeYoungerModel);
        r.put("youngermodel/clearViewTime", settings::clearViewTime);
        r.put("youngermodel/resetPwd", settings::resetPwd);
        r.put("youngermodel/reportUseTime", settings::reportUseTime);

        ProfileApi profile = new ProfileApi(store);
        r.put("user/deletePicture", profile::deletePicture);
        r.put("gift/myReceivedGifts", profile::myReceivedGifts);
        r.put("gift/mySentGifts", profile::mySentGifts);
        r.put("privilege/userPagePrivilegeInfo", profile::userPagePrivilegeInfo);

        WalletApi wallet = new WalletApi(store);
        r.put("recharge/products", wallet::products);
        r.put("recharge/genProductOrder", wallet::genProductOrder);
        r.put("realAuth/info", wallet::realAuthInfo);
        r.put("realAuth/submit", wallet::realAuthSubmit);
        r.put("upload/uploadFile", user::uploadFile);
        r.put("user/getMyBankInfo", wallet::getMyBankInfo);
        r.put("user/saveMyBankInfo", wallet::saveMyBankInfo);
        r.put("location/provinces", wallet::provinces);
        r.put("location/cities", wallet::cities);
        r.put("balance/withdraw", wallet::withdraw);
        r.put("balance/myWithdrawOrders", wallet::myWithdrawOrders);
        r.put("balance/exchangeToDiamon", wallet::exchangeToDiamon);
        r.put("userinvitation/invitationBaseInfo", wallet::invitationBaseInfo);
        r.put("userinvitation/setPrivilegeUse", wallet::bindInviter);
        r.put("userinvitation/getMyInvitations", wallet::getMyInvitations);
        r.put("userinvitation/exchangeGiftList", wallet::exchangeGiftList);
        r.put("userinvitation/exchangePrivileges", wallet::exchangePrivileges);
        r.put("userinvitation/getMyExchangeGifts", wallet::getMyExchangeGifts);
        r.put("privilege/setUse", wallet::setPrivilegeUse);
        r.put("privilege/listMyInUsePrivileges", wallet::listMyInUsePrivileges);

        SocialApi social = new SocialApi(store);
        r.put("sysmsg/checkunread", social::checkUnread);
        r.put("follow/follows", social::follows);
        r.put("follow/follow", social::follow);
        r.put("follow/unfollow", social::unfollow);
        r.put("friend/myFriends", social::myFriends);
        r.put("friend/myFriendApplies", social::myFriendApplies);
        r.put("friend/addFriendApply", social::addFriendApply);
        r.put("friend/updateApplyStatus", social::updateApplyStatus);
        r.put("friend/cleanFreindApplies", social::cleanFriendApplies);
        r.put("friend/deleteFriend", social::deleteFriend);
        r.put("user/getBlacklist", social::getBlacklist);
        r.put("user/checkBlacklist", social::checkBlacklist);
        r.put("user/addToBlacklist", social::addToBlacklist);
        r.put("user/removeFromBlacklist", social::removeFromBlacklist);

        return r;
    }
}
