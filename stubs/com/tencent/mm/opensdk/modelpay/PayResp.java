/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a billing service here: the result
 * of a PayReq, naming its prepay order (see WXAPIFactory).
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;
    public String extData;
}
