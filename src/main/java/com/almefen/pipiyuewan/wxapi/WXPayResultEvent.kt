package com.almefen.pipiyuewan.wxapi

/**
 * Result of a WeChat payment, posted on the EventBus: errCode 0 is success, -2 a cancel by the
 * user, anything else a failure.
 */
data class WXPayResultEvent(var errCode: Int)
