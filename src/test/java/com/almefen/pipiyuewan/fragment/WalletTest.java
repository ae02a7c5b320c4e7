package com.almefen.pipiyuewan.fragment;

import static com.almefen.pipiyuewan.fragment.MeTabTest.homeOnMeTab;
import static com.almefen.pipiyuewan.fragment.MeTabTest.meTab;
import static com.almefen.pipiyuewan.fragment.MeTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.activity.MyBalanceActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.backend.WalletStore;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.wxapi.WXPayEntryActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The wallet from HomeActivity's me tab against the backend stand-in: recharge, withdraw, exchange, invitations, store. */
@RunWith(AppTestRunner.class)
public class WalletTest {
    private Store.UserRecord me;
    private WalletStore wallet;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void setUp() {
        me = MeTabTest.logIn();
        wallet = TestBackend.get().store().wallet;
    }

    @After
    public void tearDown() throws Exception {
        UserInfoManager.getInstance().setUser(null);
        UserInfoManager.getInstance().setHasBindSecPhone(false);
        TestBackend.resetAppStatics();
    }

    /** The account page ("我的账户") opened from the me tab. */
    private MyBalanceActivity openBalance() {
        HomeActivity home = homeOnMeTab();
        row(meTab(home), "我的账户").performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MyBalanceActivity.class, opened).setup().get();
    }

    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        TestBackend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void rechargeNeedsTheAgreementAndEndsUnpaid() {
        me.secMobile = "13900000001";
        UserInfoManager.getInstance().setHasBindSecPhone(true);
        me.chargeBalance = 5;
        MyBalanceActivity balance = openBalance();
        RecyclerView products = balance.findViewById(R.id.recycler_view);
        TestBackend.await(() -> products.getChildCount() > 0);
        products.getChildAt(0).performClick();
        View charge = balance.findViewById(R.id.charge_btn);

        charge.performClick();
        assertTrue(ShadowToast.showedToast("請先勾選同意協議內容"));
        assertTrue(wallet.rechargeOrders(me.uid).isEmpty());

        // WeChat (the default channel): its answer comes back through WXPayEntryActivity, cancelled
        balance.findViewById(R.id.privacy_icon_layout).performClick();
        charge.performClick();
        Intent answer = nextStarted(balance);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        TestBackend.await(() -> ShadowToast.showedToast("支付已取消"));

        // Alipay
        balance.findViewById(R.id.zfb_btn).performClick();
        charge.performClick();
        TestBackend.await(() -> ShadowToast.showedToast("支付失敗"));

        List<WalletStore.RechargeOrder> orders = wallet.rechargeOrders(me.uid);
        assertEquals(2, orders.size());
        assertEquals("alipay", orders.get(1).payChannel);
        assertEquals(5, me.chargeBalance);
    }
}
