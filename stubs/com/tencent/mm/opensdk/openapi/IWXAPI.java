/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a billing service here: the app's
 * handle on WeChat (see WXAPIFactory).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Sends the request to WeChat; its answer comes back later to the app's entry activity. */
    boolean sendReq(BaseReq req);

    /** Hands the answer an entry activity was started with to the handler; false if none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
