/*
 * Callback a page implements to update its UI from the result Intent of a finished charge.
 */
package com.almefen.pipiyuewan.component;

import android.content.Intent;

public interface ChargeCallback {
    /**
     * 充值完成，交给页面处理充值结果的UI逻辑
     *
     * @param data
     */
    void onChargeResult(Intent data);
}
