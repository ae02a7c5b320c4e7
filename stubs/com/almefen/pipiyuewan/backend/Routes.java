/*
 * Part of the backend stand-in (see BackendServer): the route table, every path the server
 * answers (without leading slash, query apart) and its handler. Handlers are grouped per area in
 * their own *Api files over the shared Store; a new path is one line here.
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

        UserApi user = new UserApi(store);
        r.put("user/userDetailInfo", user::userDetailInfo);
        r.put("user/getMySecMobile", user::getMySecMobile);
        r.put("user/uploadPicture", user::uploadPicture);
        r.put("user/setAvatar", user::setAvatar);
        r.put("user/userEdit", user::userEdit);

        return r;
    }
}
