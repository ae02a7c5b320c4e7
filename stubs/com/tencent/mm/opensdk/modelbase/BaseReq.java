/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a billing service here: a request
 * the app sends to WeChat (see WXAPIFactory).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
