/*
 * Implemented by the request helpers (AuthService, RoomService...): REST_SERVER is the base
 * address every path is appended to, taken from Env when the first helper is used.
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.app.Env;

public interface RestService {
    String REST_SERVER = Env.INSTANCE.getRestServer();
}
