package com.almefen.pipiyuewan.fragment.message;

/**
 * A message view that also shows balance values.
 */
public interface IBalanceView extends IMessageView{

    void updateValue(String value);

    /**
     * Five numeric values whose meaning is defined by the implementation.
     */
    void updateSecValue(double d, double d1, double d2, double d3,double d4);
}
