/*
 * Lets a holder be given the ChargeCallback that charge results are handed to.
 */
package com.almefen.pipiyuewan.component;

public interface ChargeContainer {
    void setChargeCallback(ChargeCallback callback);
}
