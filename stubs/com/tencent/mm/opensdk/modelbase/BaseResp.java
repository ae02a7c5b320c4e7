/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a billing service here: WeChat's
 * answer to a request. errCode 0 is success, -2 cancelled by the user (see WXAPIFactory).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
}
