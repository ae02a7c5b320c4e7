/*
 * Walks the wallet screens reached from the me tab (recharge, withdrawal, charm exchange,
 * invitations and the store with its rewards) and checks each against the backend's WalletStore
 * and user record. Each test logs in with MeTabTest.logIn, seeds balances or wallet data directly,
 * opens MyBalanceActivity or AppShareActivity from a me-tab row and follows every launched screen
 * through open, which checks the started class before building it. Helpers type into fields, fetch
 * the SMS code the backend recorded for a mobile, answer gallery picks with a generated PNG and
 * hand chooser results back to the caller. tearDown clears the user and the bound-phone flag so no
 * later test starts logged in or with a bound phone.
 */
package com.almefen.pipiyuewan.fragment;

import static com.almefen.pipiyuewan.fragment.MeTabTest.homeOnMeTab;
import static com.almefen.pipiyuewan.fragment.MeTabTest.meTab;
import static com.almefen.pipiyuewan.fragment.MeTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.AppShareActivity;
import com.almefen.pipiyuewan.activity.BindBankInfoActivity;
import com.almefen.pipiyuewan.activity.CharmValueExchangeActivity;
import com.almefen.pipiyuewan.activity.ChooseProvinceCityActivity;
import com.almefen.pipiyuewan.activity.EditNumberActivity;
import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.activity.MyBalanceActivity;
import com.almefen.pipiyuewan.activity.NewIDCertificationActivity;
import com.almefen.pipiyuewan.activity.WithDrawActivity;
import com.almefen.pipiyuewan.activity.WithDrawHistoryActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.backend.WalletStore;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet from HomeActivity's me tab against the backend stand-in: recharge, withdraw, exchange, invitations, store. */
@RunWith(AppTestRunner.class)
public class WalletTest {
    /**
     * The logged-in user's backend record; tests set its balances and security phone directly and
     * read them back after the UI acts.
     */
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
        // The recharge test sets this flag; clearing it keeps later tests from starting with a
        // bound phone.
        UserInfoManager.getInstance().setHasBindSecPhone(false);
        TestBackend.resetAppStatics();
    }

    /** The page a me tab menu row opens. */
    private static <T extends Activity> T openFromMeTab(String menu, Class<T> type) {
        // MeTabTest builds the home screen on the me tab, and row finds the menu row by its label.
        HomeActivity home = homeOnMeTab();
        row(meTab(home), menu).performClick();
        return open(home, type);
    }

    private static MyBalanceActivity openBalance() {
        return openFromMeTab("我的账户", MyBalanceActivity.class);
    }

    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // Polled because screens often start after an asynchronous reply; getNextStartedActivity
        // removes the intent it returns, so each call sees a newer one, and the array carries the
        // value out of the lambda.
        TestBackend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the activity the last one started, checking its class. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        // Fails with the class name if the tap led elsewhere, before building anything.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the code button and types the code the stand-in sent to mobile into the code box. */
    private static void smsCode(Activity a, int button, String mobile, int box) {
        a.findViewById(button).performClick();
        // The code is read only after the backend has recorded one for this mobile.
        TestBackend.await(() -> TestBackend.get().store().lastSmsCode(mobile) != null);
        type(a, box, TestBackend.get().store().lastSmsCode(mobile));
    }

    /** Taps the area, picks "album" in the menu, answers the gallery with a picture and awaits its upload (label says "重新..."). */
    private static void pickPicture(Activity a, int area, int label) throws Exception {
        // Granted up front so opening the gallery is not stopped by a permission prompt.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(area).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_menu_confirm).performClick();
        Intent[] pick = new Intent[1];
        TestBackend.await(() -> (pick[0] = shadowOf(a).getNextStartedActivity()) != null);
        // Named by area id so the three ID pictures get separate files.
        File png = new File(a.getCacheDir(), "id" + area + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request as if the user picked this file; the page then uploads it
        // and relabels the area.
        shadowOf(a).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestBackend.await(() -> ((TextView) a.findViewById(label)).getText().toString().startsWith("重新"));
    }

    /** Opens the chooser the area starts, picks its first row and hands the pick back. */
    private static void choosePlace(Activity a, int area) {
        a.findViewById(area).performClick();
        Intent request = nextStarted(a);
        ChooseProvinceCityActivity chooser = Robolectric.buildActivity(ChooseProvinceCityActivity.class, request).setup().get();
        RecyclerView list = chooser.findViewById(R.id.province_city_list);
        TestBackend.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Hands the chooser's own result code and intent back to the calling page as its activity
        // result.
        shadowOf(a).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void rechargeNeedsTheAgreementAndEndsUnpaid() {
        // Checked unchanged at the end, since neither payment completes.
        me.chargeBalance = 5;
        MyBalanceActivity balance = openBalance();
        RecyclerView products = balance.findViewById(R.id.recycler_view);
        TestBackend.await(() -> products.getChildCount() > 0);
        products.getChildAt(0).performClick();
        View charge = balance.findViewById(R.id.charge_btn);

        // no security phone: the page offers to bind one
        charge.performClick();
        // The bind-phone dialog is a fragment commit; running pending transactions makes it
        // findable by tag.
        balance.getSupportFragmentManager().executePendingTransactions();
        assertTrue(balance.getSupportFragmentManager().findFragmentByTag("CommonOkCancelDialog") != null);
        // Binding is set both in the backend record and in the app's flag, so the next tap passes
        // the phone check.
        me.secMobile = "13900000001";
        UserInfoManager.getInstance().setHasBindSecPhone(true);

        charge.performClick();
        // Without the agreement ticked the page stops at a toast and creates no order.
        assertTrue(ShadowToast.showedToast("請先勾選同意協議內容"));
        assertTrue(wallet.rechargeOrders(me.uid).isEmpty());

        // WeChat (the default channel): its answer comes back through WXPayEntryActivity, cancelled
        balance.findViewById(R.id.privacy_icon_layout).performClick();
        charge.performClick();
        Intent answer = nextStarted(balance);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Creating the entry activity from the page's own intent delivers the payment answer, here
        // a cancellation.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        TestBackend.await(() -> ShadowToast.showedToast("支付已取消"));

        // Alipay
        balance.findViewById(R.id.zfb_btn).performClick();
        charge.performClick();
        TestBackend.await(() -> ShadowToast.showedToast("支付失敗"));

        List<WalletStore.RechargeOrder> orders = wallet.rechargeOrders(me.uid);
        // One order per attempt: WeChat first, Alipay second.
        assertEquals(2, orders.size());
        assertEquals("alipay", orders.get(1).payChannel);
        assertEquals(5, me.chargeBalance);
    }

    @Test
    public void withdrawWalksSecurityPhoneRealNameAndBankCardThenShowsInTheHistory() throws Exception {
        String mobile = "13900000002";
        me.commissionBalance = BigDecimal.valueOf(100);
        MyBalanceActivity balance = openBalance();
        View withdraw = balance.findViewById(R.id.tv_button_goto_withdraw);

        // Each tap opens the first missing step: security phone, then real name, then bank card,
        // and only then the withdraw page.
        withdraw.performClick();
        EditNumberActivity phone = open(balance, EditNumberActivity.class);
        type(phone, R.id.phone, mobile);
        smsCode(phone, R.id.get_code, mobile, R.id.code);
        phone.findViewById(R.id.commit).performClick();
        TestBackend.await(phone::isFinishing);

        withdraw.performClick();
        NewIDCertificationActivity cert = open(balance, NewIDCertificationActivity.class);
        pickPicture(cert, R.id.ll_id_card_font_area, R.id.tv_upload_id_card_font);
        pickPicture(cert, R.id.ll_id_card_back_area, R.id.tv_upload_id_card_back);
        pickPicture(cert, R.id.ll_id_card_hold_area, R.id.tv_upload_id_card_hold);
        type(cert, R.id.et_my_name, "王小明");
        type(cert, R.id.et_my_id_num, "11010519491231002X");
        smsCode(cert, R.id.tv_phone_verify_code_button, mobile, R.id.et_phone_verify_code);
        cert.findViewById(R.id.tv_start_id_certification_button).performClick();
        TestBackend.await(() -> wallet.realAuth(me.uid) != null);
        // Approves the real-name request in the wallet store, so the next tap moves on to the bank
        // card.
        wallet.review(me.uid, true);

        withdraw.performClick();
        BindBankInfoActivity bank = open(balance, BindBankInfoActivity.class);
        type(bank, R.id.et_bank_userName, "王小明");
        type(bank, R.id.et_bank_account, "6222020200112233445");
        type(bank, R.id.et_bank_name, "工商銀行");
        choosePlace(bank, R.id.bank_open_province_area);
        // Province and city each take the chooser's first row; the city asserted below is what
        // these picks give.
        choosePlace(bank, R.id.bank_open_city_area);
        type(bank, R.id.et_bank_open_subbranch, "天河支行");
        smsCode(bank, R.id.tv_phone_verify_code_button, mobile, R.id.et_phone_verify_code);
        bank.findViewById(R.id.tv_agreement_selected).performClick();
        bank.findViewById(R.id.tv_button_commit_bank_info).performClick();
        TestBackend.await(bank::isFinishing);
        assertEquals("廣州", wallet.bankCard(me.uid).city);

        withdraw.performClick();
        WithDrawActivity draw = open(balance, WithDrawActivity.class);
        TestBackend.await(() -> ((TextView) draw.findViewById(R.id.tv_remain_money_value)).getText().toString().contains("100"));
        type(draw, R.id.et_withdraw_value, "30");
        smsCode(draw, R.id.tv_phone_verify_code_button, mobile, R.id.et_phone_verify_code);
        draw.findViewById(R.id.tv_button_commit_withdraw_request).performClick();
        // 100 minus the 30 withdrawn leaves 70.
        TestBackend.await(() -> me.commissionBalance.intValue() == 70);

        draw.findViewById(R.id.tv_button_withdraw_history).performClick();
        WithDrawHistoryActivity history = open(draw, WithDrawHistoryActivity.class);
        // MeTabTest.text returns a view in the list whose text matches, or null.
        TestBackend.await(() -> MeTabTest.text(history.findViewById(R.id.recycler_view), "金額：30") != null);
    }

    @Test
    public void charmValueExchangesForDiamondsWithTheSmsCode() {
        String mobile = "13900000003";
        me.secMobile = mobile;
        // A commission of 50 shows as 500 available on this page.
        me.commissionBalance = BigDecimal.valueOf(50);
        MyBalanceActivity balance = openBalance();
        balance.findViewById(R.id.tv_button_goto_excharge).performClick();
        CharmValueExchangeActivity exchange = open(balance, CharmValueExchangeActivity.class);
        TextView available = exchange.findViewById(R.id.tv_current_available_value);
        RecyclerView products = exchange.findViewById(R.id.charm_value_exchange_product_list);
        TestBackend.await(() -> "500".equals(available.getText().toString()) && products.getChildCount() > 0);
        products.getChildAt(2).performClick(); // the pack of 98 red diamonds, of the 500 shown

        exchange.findViewById(R.id.tv_charm_value_exchange_commit).performClick();
        // Committing opens the SMS code dialog and sends a code; both must exist before typing.
        TestBackend.await(() -> exchange.getSupportFragmentManager().findFragmentByTag("CommonSmsCodeInputDialog") != null
                && TestBackend.get().store().lastSmsCode(mobile) != null);
        ViewGroup boxes = exchange.getSupportFragmentManager().findFragmentByTag("CommonSmsCodeInputDialog")
                .getView().findViewById(R.id.verify_code_input);
        String code = TestBackend.get().store().lastSmsCode(mobile);
        // One character per box; no confirm tap follows, so the test relies on the filled boxes to
        // submit the exchange.
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        TestBackend.await(() -> "402".equals(available.getText().toString())); // 500 - 98
        // The diamonds land in the charge balance.
        assertEquals(980, me.chargeBalance);
    }

    @Test
    public void invitationsPageBindsAnInviterCodeAndListsTheInvitedUsers() {
        Store store = TestBackend.get().store();
        // The inviter is bound below by its user number, and the store must record its uid.
        Store.UserRecord inviter = store.newUser();
        Store.UserRecord invited = store.newUser();
        invited.nick = "受邀" + invited.uid;
        wallet.addInvitation(me.uid, invited.uid); // invited entered my code before
        AppShareActivity share = openFromMeTab("邀请好友送大礼~", AppShareActivity.class);
        TestBackend.await(() -> MeTabTest.text(share.findViewById(R.id.my_invite_user_list), invited.nick) != null);

        type(share, R.id.et_bind_user_id, String.valueOf(inviter.userNum));
        share.findViewById(R.id.tv_bind_share_user).performClick();
        TestBackend.await(() -> ShadowToast.showedToast("綁定成功!"));
        assertEquals(inviter.uid, wallet.invitationOf(me.uid).inviterUid);
    }

    @Test
    public void storeExchangesAnItemForCoinsAndMyRewardsSetsItInUseAndCancels() {
        // Coins seeded in the wallet store; the page shows them after a colon.
        wallet.setVoiceCoin(me.uid, 350);
        AppShareActivity share = openFromMeTab("邀请好友送大礼~", AppShareActivity.class);
        share.findViewById(R.id.tv_page_select_store).performClick();
        RecyclerView items = share.findViewById(R.id.store_item_list_view);
        TextView coins = share.findViewById(R.id.tv_my_cy_coin_value);
        TestBackend.await(() -> items.getChildCount() > 0 && coins.getText().toString().endsWith(":350"));

        items.getChildAt(0).findViewById(R.id.tv_store_product_exchange_button).performClick(); // 跑車, 300
        share.getSupportFragmentManager().executePendingTransactions();
        share.getSupportFragmentManager().findFragmentByTag("CommonOkCancelDialog").getView()
                .findViewById(R.id.widget_dialog_ok).performClick();
        // 350 minus the item's 300 leaves 50.
        TestBackend.await(() -> coins.getText().toString().endsWith(":50"));

        // The rewards tab lists the exchanged item with a use button.
        share.findViewById(R.id.tv_my_reward_tab).performClick();
        RecyclerView rewards = share.findViewById(R.id.my_reward_list_view);
        TestBackend.await(() -> MeTabTest.text(rewards, "跑車") != null);
        MeTabTest.text(rewards, "使用").performClick();
        // Using the item flips its button to 取消 and marks it in use in the store; tapping 取消
        // reverts both.
        TestBackend.await(() -> MeTabTest.text(rewards, "取消") != null);
        assertTrue(wallet.privileges(me.uid).get(0).inUse);
        MeTabTest.text(rewards, "取消").performClick();
        TestBackend.await(() -> MeTabTest.text(rewards, "使用") != null);
        assertFalse(wallet.privileges(me.uid).get(0).inUse);
    }
}
