/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a billing service. WeChat pays in
 * its own app, which this machine doesn't have, so no payment is ever made here. The IWXAPI made
 * here answers a PayReq as WeChat answers a payment left unpaid: it starts the app's
 * <package>.wxapi.WXPayEntryActivity with a PayResp of errCode -2 (cancelled) for that prepay
 * order, and handleIntent hands that answer to the activity's handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    static final String EXTRA_PAY_ERR_CODE = "_wxapi_payresp_errcode";
    static final String EXTRA_PAY_PREPAY_ID = "_wxapi_payresp_prepayid";
    static final String EXTRA_PAY_EXT_DATA = "_wxapi_payresp_extdata";
    static final int ERR_USER_CANCEL = -2;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                Intent answer = new Intent()
                        .setComponent(new ComponentName(context.getPackageName(),
                                context.getPackageName() + ".wxapi.WXPayEntryActivity"))
                        .putExtra(EXTRA_PAY_ERR_CODE, ERR_USER_CANCEL)
                        .putExtra(EXTRA_PAY_PREPAY_ID, pay.prepayId)
                        .putExtra(EXTRA_PAY_EXT_DATA, pay.extData)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_PAY_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR_CODE, ERR_USER_CANCEL);
                resp.prepayId = intent.getStringExtra(EXTRA_PAY_PREPAY_ID);
                resp.extData = intent.getStringExtra(EXTRA_PAY_EXT_DATA);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
