package com.almefen.pipiyuewan.fragment.message;

/**
 * A message view that also shows balance values.
 */
public interface IBalanceView extends IMessageView{

    void updateValue(String value);

    /**
     * The secondary balances, as MyBalanceActivity reads them from the balance reply.
     */
    void updateSecValue(double giftCommissionBalance, double inviteCommissionBalance, double roomCommissionBalance, double roomGiftCommission,double lastWeekCharmCount);
}
