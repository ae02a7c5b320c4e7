/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a billing service here: what
 * IWXAPI.handleIntent hands a request or an answer from WeChat to (see WXAPIFactory).
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
